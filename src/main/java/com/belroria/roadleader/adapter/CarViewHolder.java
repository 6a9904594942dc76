/*
 * Holds the views of one car mode card for CarListAdapter. The constructor looks each view up by
 * id and tags the item view with the holder. It then sets the root layout's width to the screen
 * width divided by 1.15, keeping the other params the layout file gave it.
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
import com.belroria.roadleader.view.TextViewDesc;

class CarViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView drawer_layout;
    TextView tv_unit;
    /**
     * A TextViewDesc, which CarListAdapter fills through setTextEx rather than setText.
     */
    TextViewDesc tv_time;
    TextView tv_start;
    TextView tv_stop;
    TextView tv_num;
    TextView tv_speed;
    TextView direction;
    LinearLayout rl_root;
    ImageView iv_top_icon;
    RelativeLayout layout_bottom;
    public CarViewHolder(View view) {
        super(view);
        itemView.setTag(this);
        tv_start = (TextView) view.findViewById(R.id.textViewAddrStart);
        tv_stop = (TextView) view.findViewById(R.id.textViewAddrStop);
        tv_time = (TextViewDesc) view.findViewById(R.id.textViewTM);
        tv_speed = (TextView) view.findViewById(R.id.textViewASpeed);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        direction = (TextView) view.findViewById(R.id.textViewDirection);
        rl_root = (LinearLayout) view.findViewById(R.id.rl_root);
        iv_top_icon = (ImageView) view.findViewById(R.id.iv_top_icon);
        layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        drawer_layout = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
        // For example, 1080 / 1.15 = 939.13, which truncates to 939 px.
        int w = (int) (RoadApplication.displayMetrics.widthPixels / 1.15);
        // Reuses the params rl_root received from its parent in the layout, changing only their
        // width.
        ViewGroup.LayoutParams lp = rl_root.getLayoutParams();
        lp.width = w;
        rl_root.setLayoutParams(lp);
    }
}
