/*
 * Shows a queue of NewsMediaEntity items as play-list rows. Each row has a dotted title, an
 * @-prefixed announcer, a month-and-date label, a count and a play icon. The title colour and the
 * icon follow each item's isPlay state. setData swaps the queue without notifying the list view,
 * and a null queue counts as empty.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.utils.DateUtil;

import java.util.List;

public class MusicAdapter extends BaseAdapter {
    private static final String TAG = MusicAdapter.class.getSimpleName();
    /**
     * Package-private, so other classes in this package can read or replace the queue directly.
     */
    List<NewsMediaEntity> mQueue;
    private Context mContext;

    public MusicAdapter(Context mContext, List<NewsMediaEntity> list) {
        this.mQueue = list;
        this.mContext = mContext;
    }

    public void setData(List<NewsMediaEntity> data) {
        this.mQueue = data;
    }

    @Override
    public int getCount() {
        // A null queue gives zero rows, so getView, which reads mQueue without a check, is not
        // called for it.
        return mQueue == null ? 0 : mQueue.size();
    }

    @Override
    public Object getItem(int i) {
        return mQueue == null ? null : mQueue.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_name;
        TextView tv_time;
        TextView tv_num;
        ImageView iv_play;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_play_list, null);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.iv_play = (ImageView) view.findViewById(R.id.iv_play);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        NewsMediaEntity data = mQueue.get(i);
        viewHolder.tv_title.setText("· " + data.getTitle());
        viewHolder.tv_name.setText("@" + data.getAnnouncer());
        // The time string goes through DateUtil.getLong before being formatted as month and date.
        viewHolder.tv_time.setText(DateUtil.getMonthAndDate(DateUtil.getLong(data.getTime())));
        // Concatenating with an empty string turns the count into a String, so setText shows it as
        // text.
        viewHolder.tv_num.setText(data.getAcount() + "");
        // States 0 and 2 share the play icon and differ only in title colour, while state 1
        // switches to the playing icon.
        switch (data.getIsPlay()) {
            case 0:
                //未播放
                viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.black_33));
                viewHolder.iv_play.setImageResource(R.drawable.icon_play_book);
                break;
            case 1:
                //正在播放
                viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
                viewHolder.iv_play.setImageResource(R.drawable.icon_is_playing);
                break;
            case 2:
                //已播放
                viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.gray_99));
                viewHolder.iv_play.setImageResource(R.drawable.icon_play_book);
                break;
        }
        return view;
    }

}
