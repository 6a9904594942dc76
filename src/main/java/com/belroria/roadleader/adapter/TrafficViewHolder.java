/*
 * Holds the views of one traffic row: a Fresco image, the speed, time and address labels, and a
 * play icon, each looked up once by id. It stores itself in the item view's tag, so code that has
 * only the view can reach the holder.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;

class TrafficViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView drawer_layout;
    TextView tv_speed;
    TextView tv_time;
    TextView tv_address;
    ImageView iv_play;
    public TrafficViewHolder(View convertView) {
        super(convertView);
        itemView.setTag(this);
        drawer_layout= (SimpleDraweeView) convertView.findViewById(R.id.drawer_layout);
        tv_speed= (TextView) convertView.findViewById(R.id.tv_speed);
        tv_time= (TextView) convertView.findViewById(R.id.tv_time);
        tv_address= (TextView) convertView.findViewById(R.id.tv_address);
        iv_play= (ImageView) convertView.findViewById(R.id.iv_play);
    }

}
