/*
 * Binds a list of NewsMediaEntity items to rows of item_music_list, showing title, nick, a count,
 * a download state and a play or delete icon. Each getView call works out the download state from
 * files under Local.VIDEO_MUSICDATA named by the item's mid, then picks which of three download
 * views is visible. Tapping the download icon on a not-downloaded item posts a BaseEvent on the
 * default EventBus and marks the item as downloading. The list and the type flag are replaced
 * together through setData.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownAdapter extends BaseAdapter {

    private List<NewsMediaEntity> mQueue;
    private Context mContext;
    private static final String TAG = DownAdapter.class.getSimpleName();
    /**
     * Chooses the icon for rows that are not playing: 1 gives the play icon, any other value gives
     * the delete icon.
     */
    private int type;

    public DownAdapter(Context context, List<NewsMediaEntity> queues, int type) {
        mQueue = queues;
        mContext = context;
        this.type = type;
    }

    /**
     * Swaps the list and type but does not call notifyDataSetChanged, so the caller must do that
     * for the rows to redraw.
     */
    public void setData(List<NewsMediaEntity> data, int type) {
        mQueue = data;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mQueue == null ? 0 : mQueue.size();
    }

    @Override
    public Object getItem(int i) {
        return mQueue == null ? null : mQueue.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle; its child views are looked
        // up once and kept in a ViewHolder on the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_music_list, null);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_download = (TextView) view.findViewById(R.id.tv_download);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.iv_play = (ImageView) view.findViewById(R.id.iv_play);
            holder.iv_download = (ImageView) view.findViewById(R.id.iv_download);
            holder.pgBar = (ProgressBar) view.findViewById(R.id.pgBar);
            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();
        final NewsMediaEntity newsMediaEntity = mQueue.get(i);
        holder.tv_title.setText("· " + newsMediaEntity.getTitle());
        holder.tv_name.setText(newsMediaEntity.getNick());
        // status 3: downloaded, 2: downloading, 1: not downloaded
        if (FileUtils.isExist(Local.VIDEO_MUSICDATA + newsMediaEntity.getMid()))
            newsMediaEntity.setDownloadStatus(3);
        else if (FileUtils.isExist(Local.VIDEO_MUSICDATA + newsMediaEntity.getMid() + ".temp"))
            newsMediaEntity.setDownloadStatus(2);
        // The file checks above run on every bind. A file named by the mid alone sets status 3;
        // failing that, a file with the .temp suffix sets 2; otherwise the stored status is kept.
        // For mid "42", having both "42" and "42.temp" gives 3, because the complete file is
        // checked first.
        if (newsMediaEntity.getDownloadStatus() == 3) {
            holder.tv_download.setVisibility(View.VISIBLE);
            holder.pgBar.setVisibility(View.GONE);
            holder.iv_download.setVisibility(View.GONE);
        } else if (newsMediaEntity.getDownloadStatus() == 2) {
            holder.tv_download.setVisibility(View.GONE);
            holder.iv_download.setVisibility(View.GONE);
            holder.pgBar.setVisibility(View.VISIBLE);
        } else {
            holder.pgBar.setVisibility(View.GONE);
            holder.tv_download.setVisibility(View.GONE);
            holder.iv_download.setVisibility(View.VISIBLE);
            holder.iv_download.setImageResource(R.drawable.icon_download);
        }
        // The listener is set again on every bind, so a recycled row acts on its current entity.
        // Only status 1 posts the event, with the url as the object and the mid as the message.
        // The status becomes 2 before posting, so a repeated tap posts nothing, though the row's
        // views change only on the next bind.
        holder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsMediaEntity.getDownloadStatus() == 1) {
                    BaseEvent event = new BaseEvent();
                    event.setEventId(10284);
                    event.setObject(newsMediaEntity.getUrl());
                    event.setMsg(newsMediaEntity.getMid());
                    newsMediaEntity.setDownloadStatus(2);
                    EventBus.getDefault().post(event);
                }
            }
        });
        // Concatenating with an empty string turns the int into text; passing the int straight to
        // setText would make it be read as a string resource id.
        holder.tv_num.setText("" + newsMediaEntity.getAcount());
        // isPlay 0 and 2 differ only in title colour, while 1 highlights both texts and shows the
        // playing icon whatever the type. Any other value leaves the colours and icon from the
        // row's previous binding.
        switch (newsMediaEntity.getIsPlay()) {
            case 0:
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.black_33));
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_99));
                if (type == 1) {
                    holder.iv_play.setImageResource(R.drawable.icon_play_book);
                } else {
                    holder.iv_play.setImageResource(R.drawable.icon_del_book);
                }
                break;
            case 2:
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.gray_99));
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_99));
                if (type == 1) {
                    holder.iv_play.setImageResource(R.drawable.icon_play_book);
                } else {
                    holder.iv_play.setImageResource(R.drawable.icon_del_book);
                }
                break;
            case 1:
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.blue_popularize));
                holder.iv_play.setImageResource(R.drawable.icon_is_playing);
                break;
        }
        return view;
    }

    class ViewHolder {
        TextView tv_num;
        TextView tv_title;
        TextView tv_name;
        ImageView iv_play, iv_download;
        TextView tv_download;
        ProgressBar pgBar;
    }
}
