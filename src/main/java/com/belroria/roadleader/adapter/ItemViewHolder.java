/*
 * Holds the views of one item_res row for ResRecyclerAdapter and fixes each row's width so that
 * ResRecyclerAdapter.ITEM_NUM rows span the screen.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;

class ItemViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView drawer_layout;
    TextView  tv_as, tv_address, tv_distance;
    ImageView iv_play;
    LinearLayout rl_address;
    RelativeLayout rl_view;
    RelativeLayout rl_bg;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Tags itself on the item view so the holder can be fetched from the view alone.
        itemView.setTag(this);
        drawer_layout = (SimpleDraweeView) itemView.findViewById(R.id.drawer_layout);
        iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
        // tv_as is bound to the tv_speed view.
        tv_as = (TextView) itemView.findViewById(R.id.tv_speed);
        tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        tv_distance= (TextView) itemView.findViewById(R.id.tv_distance);
        rl_address = (LinearLayout) itemView.findViewById(R.id.rl_address);
        rl_view = (RelativeLayout) itemView.findViewById(R.id.rl_view);
        rl_bg = (RelativeLayout) itemView.findViewById(R.id.rl_bg);
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width comes from RoadApplication.displayMetrics: 5 pixels are taken off and the rest is
        // split into ITEM_NUM (3) parts. For example, on 1080 pixels, (1080 − 5) / 3 = 358 with
        // integer division. Height wraps content.
        layoutParams.width= (RoadApplication.displayMetrics.widthPixels-5)/ResRecyclerAdapter.ITEM_NUM;
        rl_view.setLayoutParams(layoutParams);
    }
}
