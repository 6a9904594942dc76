/*
 * Binds a list of comment entries into RecyclerView rows that show an avatar, nickname, time,
 * content and a map-source label. The list comes in through setData, which keeps the first list it
 * is given and appends every later batch to it, so pages build up into one list. getItemCount
 * reports 0 until the first call.
 */
package com.belroria.roadleader.nav.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.GetCommentsResultBean;
import com.belroria.roadleader.utils.DateUtil;

import java.util.List;

public class NaviEvaluateInfoAdapter extends RecyclerView.Adapter<NaviEvaluateInfoAdapter.VH> {
    private static final String TAG = NaviEvaluateInfoAdapter.class.getSimpleName();

    private List<GetCommentsResultBean.ListBean> data;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_evaluate, parent, false);
        VH vh = new VH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.sdv_header.setImageURI(getData().get(position).getHead());
        // A mid of 1 or 2 picks the first or second label text; any other value, including 0,
        // shows the third.
        if (getData().get(position).getMid() == 1){
            holder.tv_map_name.setText("高德地图");
        }else if (getData().get(position).getMid() == 2){
            holder.tv_map_name.setText("百度地图");
        }else{
            holder.tv_map_name.setText("腾讯地图");
        }
        holder.tv_time.setText(DateUtil.getDateToString(getData().get(position).getTs()));
        holder.tv_name.setText(getData().get(position).getNick());
        // A disLike of 0 marks the map label as selected and any other value clears it, so the
        // state is set on every bind of a recycled holder.
        if (getData().get(position).getDisLike() == 0) {
            holder.tv_map_name.setSelected(true);
        } else {
            holder.tv_map_name.setSelected(false);
        }
        holder.tv_evaluate.setText(getData().get(position).getContent());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before data arrives.
        return data != null ? data.size() : 0;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public SimpleDraweeView sdv_header;
        public TextView tv_name;
        public TextView tv_time;
        public LinearLayout ll_info;
        public TextView tv_evaluate;
        public TextView tv_map_name;

        public VH(View rootView) {
            super(rootView);
            sdv_header = (SimpleDraweeView) rootView.findViewById(R.id.sdv_header);
            tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            ll_info = (LinearLayout) rootView.findViewById(R.id.ll_info);
            tv_evaluate = (TextView) rootView.findViewById(R.id.tv_evaluate);
            tv_map_name = (TextView) rootView.findViewById(R.id.tv_map_name);
        }
    }

    /**
     * The first list is held by reference, so later addAll calls also grow the caller's original
     * list object; nothing is notified here, so callers must call a notify method for new rows to
     * appear.
     */
    public void setData(List<GetCommentsResultBean.ListBean> data) {
        if (this.data == null)
            this.data = data;
        else
            this.data.addAll(data);
    }

    public List<GetCommentsResultBean.ListBean> getData() {
        return data;
    }
}
