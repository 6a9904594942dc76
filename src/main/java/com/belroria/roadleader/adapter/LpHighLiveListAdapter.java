/*
 * Binds a list of HighLiveEntity.HighLive records to rows of item_lp_high_list, one row per
 * record. Each row shows a logo built by HighLogoView from the record's code and name, the code
 * and name joined as a title, and a camera count. Rows are recycled through a ViewHolder kept in
 * the view tag. setData swaps the backing list without notifying the list view.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HighLiveEntity;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

public class LpHighLiveListAdapter extends BaseAdapter {
    private static final String TAG = LpHighLiveListAdapter.class.getSimpleName();

    private Context mContext;
    private List<HighLiveEntity.HighLive> list;

    public LpHighLiveListAdapter(Context context, List<HighLiveEntity.HighLive> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getView for a row, since
        // getView reads the list without a null check.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a record when setData changes the
        // list.
        return i;
    }

    public void setData(List<HighLiveEntity.HighLive> list) {
        // Only the reference is replaced, so the caller must call notifyDataSetChanged for the
        // list view to redraw.
        this.list = list;
    }


    class ViewHolder {
        RelativeLayout rl_high_logo;
        TextView tv_title;
        TextView tv_direction;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lp_high_list, null);
            viewHolder.rl_high_logo = (RelativeLayout) view.findViewById(R.id.rl_high_logo);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_direction = (TextView) view.findViewById(R.id.tv_direction);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The flag argument is true when hc_code contains a "G". The code and name are passed on
        // unchanged for HighLogoView to build the logo.
        View logoView = HighLogoView.getView(mContext, list.get(i).getHc_code().contains("G"), list.get(i).getHc_code(), list.get(i).getHc_name());
        // Earlier logos are cleared from rl_high_logo before this add, so recycled rows show one.
        viewHolder.rl_high_logo.removeAllViews();
        viewHolder.rl_high_logo.addView(logoView);
        viewHolder.tv_title.setText(list.get(i).getHc_code() + list.get(i).getHc_name());
        // Appends the Chinese word for cameras, so a cam_num of 4 shows as 4 followed by that
        // suffix.
        viewHolder.tv_direction.setText(list.get(i).getCam_num() + "个摄像头");
        return view;
    }
}
