/*
 * Shows a fixed set of placeholder rows for upcoming draws and uses no data list. Each row makes
 * its tv_view_number visible, and tapping it opens an OneBuyViewNumberDialog. All rows share one
 * dialog field. Every bind replaces that field, so a tap shows whichever dialog was created by the
 * most recent bind, not necessarily one made for the tapped row. The holder looks up many child
 * views, but only tv_view_number is used here.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.view.OneBuyViewNumberDialog;

public class OneBuyUpcomingAdapter extends RecyclerView.Adapter<OneBuyUpcomingAdapter.ViewHolder> {

    /**
     * Replaced with a new dialog on every bind; click handlers read it when the tap happens, not
     * when they were set.
     */
    private OneBuyViewNumberDialog oneBuyViewNumberDialog;
    /**
     * Needed to build each dialog, since binding does not receive a Context.
     */
    private Context context;

    public OneBuyUpcomingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null root means the layout_ attributes on the item layout's root view are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uncomming, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A new dialog is created each time any row is bound, including when rows scroll back into
        // view.
        oneBuyViewNumberDialog = new OneBuyViewNumberDialog(context);

        // Set on every bind, so a recycled row always shows the control.
        holder.tv_view_number.setVisibility(View.VISIBLE);
        holder.tv_view_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog stored in the field at tap time, which is the one from the last
                // bind.
                oneBuyViewNumberDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the constant 15, not the size of any data.
        return 15;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView img_rv_playrcord;
        public TextView tv_goods_name;
        public RelativeLayout rl;
        public TextView tv_lv_mygainedgoods_product;
        public TextView playrecord_winner;
        public TextView tv_lv_winnername;
        public TextView tv_lv_mybuyrecord_winTime;
        public TextView tv_luckcode;
        public TextView tv_open_time;
        public TextView tv_open_time_value;
        public TextView tv_total_join_times;
        public TextView tv_total_join_times_value;
        public RelativeLayout status2;
        public TextView tv_open_down_value;
        public TextView tv_open_down;
        public ImageView iv_seconds_on;
        public ImageView iv_right;
        public TextView tv_view_number;
        public View rootView;

        /**
         * Each findViewById result is stored as is; an id missing from item_uncomming gives null
         * for that field.
         */
        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.img_rv_playrcord = (SimpleDraweeView) rootView.findViewById(R.id.img_rv_playrcord);
            this.tv_goods_name = (TextView) rootView.findViewById(R.id.tv_goods_name);
            this.rl = (RelativeLayout) rootView.findViewById(R.id.rl);
            this.tv_lv_mygainedgoods_product = (TextView) rootView.findViewById(R.id.tv_lv_mygainedgoods_product);
            this.playrecord_winner = (TextView) rootView.findViewById(R.id.playrecord_winner);
            this.tv_lv_winnername = (TextView) rootView.findViewById(R.id.tv_lv_winnername);
            this.tv_lv_mybuyrecord_winTime = (TextView) rootView.findViewById(R.id.tv_lv_mybuyrecord_winTime);
            this.tv_luckcode = (TextView) rootView.findViewById(R.id.tv_luckcode);
            this.tv_open_time = (TextView) rootView.findViewById(R.id.tv_open_time);
            this.tv_open_time_value = (TextView) rootView.findViewById(R.id.tv_open_time_value);
            this.tv_total_join_times = (TextView) rootView.findViewById(R.id.tv_total_join_times);
            this.tv_total_join_times_value = (TextView) rootView.findViewById(R.id.tv_total_join_times_value);
            this.status2 = (RelativeLayout) rootView.findViewById(R.id.status2);
            this.tv_open_down_value = (TextView) rootView.findViewById(R.id.tv_open_down_value);
            this.tv_open_down = (TextView) rootView.findViewById(R.id.tv_open_down);
            this.iv_seconds_on = (ImageView) rootView.findViewById(R.id.iv_seconds_on);
            this.iv_right = (ImageView) rootView.findViewById(R.id.iv_right);
            this.tv_view_number = (TextView) rootView.findViewById(R.id.tv_view_number);
        }

    }

}
