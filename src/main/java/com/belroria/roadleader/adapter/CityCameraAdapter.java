/*
 * Feeds a RecyclerView with comment rows built from item_camera_evaluate, each showing the avatar,
 * nickname, time and text of a CommentBean.Comment. Data arrives through setData, which keeps the
 * first list it gets and appends later batches to it, so pages accumulate. The count stays zero
 * until setData is first called. setData does not notify the RecyclerView, so the caller has to
 * trigger a refresh after each call.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.CommentBean;
import com.belroria.roadleader.nav.adapter.NaviEvaluateInfoAdapter;

import java.util.List;

public class CityCameraAdapter extends RecyclerView.Adapter<CityCameraAdapter.VH> {
    private static final String TAG = NaviEvaluateInfoAdapter.class.getSimpleName();
    private List<CommentBean.Comment> data;
    private LinearLayout ll_info;
    private SimpleDraweeView sdv_header;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_evaluate;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_evaluate,parent, false);
        return new VH(v);
    }

    /**
     * Reads each field from getData() at the position. The holder's views were looked up once in
     * VH, so binding only sets content.
     */
    @Override
    public void onBindViewHolder(VH holder, final int position) {
        holder.sdv_header.setImageURI(getData().get(position).getHead());
        holder.tv_time.setText(getData().get(position).getTime());
        holder.tv_name.setText(getData().get(position).getNick());
        holder.tv_evaluate.setText(getData().get(position).getComm());

    }

    @Override
    public int getItemCount() {
        return data !=null ? data.size():0;
    }

    /**
     * The first call stores the list object itself, so later addAll calls also grow the caller's
     * list. For example, a first batch of 10 followed by a batch of 5 gives a count of 15.
     */
    public void setData(List<CommentBean.Comment> data) {
        if (this.data == null){
            this.data = data;
        }else {
            this.data.addAll(data);
        }
    }
    public List<CommentBean.Comment> getData() {
        return data;
    }

    /**
     * Looks up the child views once per inflated row, so each bind only sets content.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public SimpleDraweeView sdv_header;
        public TextView tv_name;
        public TextView tv_time;
        public LinearLayout ll_info;
        public TextView tv_evaluate;

        public VH(View rootView) {
            super(rootView);
            this.sdv_header = (SimpleDraweeView) rootView.findViewById(R.id.sdv_header);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.ll_info = (LinearLayout) rootView.findViewById(R.id.ll_info);
            this.tv_evaluate = (TextView) rootView.findViewById(R.id.tv_evaluate);
        }
    }
}
