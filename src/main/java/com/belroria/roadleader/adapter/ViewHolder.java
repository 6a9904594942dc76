/*
 * Holds the views of one video card in a RecyclerView row and sizes that card once, when the
 * holder is created. The constructor tags the item view with this holder and looks up the preview
 * image, play button, text labels, video container, error and loading views and fullscreen button
 * by id. It then gives the root layout a width of 80% of the screen, a content-wrapping height and
 * a fixed background drawable.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;

/**
 * 首页视频0展示数据设置Holder
 */
class ViewHolder extends RecyclerView.ViewHolder{

    LinearLayout rl_root;

    Context mContext;

    com.facebook.drawee.view.SimpleDraweeView drawer_layout;//视频首帧
    android.widget.ImageView iv_play;//播放或者暂停按钮
    TextView tv_as;//“正在进行事件：”后的的事件类型
    TextView tv_address;//处理事件地点
    com.belroria.roadleader.view.TextViewDesc tv_distance;//距离当前位置距离
    TextView tv_direction;//上报此视频用户对此事件的处理意见


    RelativeLayout rl_videoView;
    RelativeLayout rl_error;
    ProgressBar pb_loading;
    ImageView iv_fullscreen;

    LinearLayout ll_speed;

    public ViewHolder(View itemView, Context context) {
        super(itemView);

        // Tagging the item view with its holder lets code that only has the row view get this
        // holder back.
        itemView.setTag(this);

        rl_root = (LinearLayout)itemView.findViewById(R.id.rl_root);

        drawer_layout = (com.facebook.drawee.view.SimpleDraweeView)itemView.findViewById(R.id.drawer_layout);
        iv_play = (android.widget.ImageView)itemView.findViewById(R.id.iv_play);
        tv_as = (TextView)itemView.findViewById(R.id.tv_is);
        tv_address = (TextView)itemView.findViewById(R.id.tv_address);
        tv_distance = (com.belroria.roadleader.view.TextViewDesc)itemView.findViewById(R.id.tv_distance);
        tv_direction = (TextView)itemView.findViewById(R.id.tv_direction);

        rl_videoView = (RelativeLayout)itemView.findViewById(R.id.rl_videoView);
        rl_error = (RelativeLayout)itemView.findViewById(R.id.rl_error);
        pb_loading = (ProgressBar)itemView.findViewById(R.id.pb_loading);
        iv_fullscreen = (ImageView)itemView.findViewById(R.id.iv_fullscreen);


        // Both dimensions start as MATCH_PARENT but are overwritten just below, so only the
        // computed width and WRAP_CONTENT height take effect.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The cast truncates the product: a 1080-pixel-wide screen gives 864, and a 1081-pixel one
        // gives 864.8, cut to 864.
        int availableWidth = (int)(RoadApplication.displayMetrics.widthPixels*0.8);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = availableWidth;
        rl_root.setLayoutParams(layoutParams);
        rl_root.setBackgroundResource(R.drawable.shape_green_dark);
    }
}
