/*
 * RecyclerView holder for a single Fresco SimpleDraweeView, found by the id drawer_layout. It
 * stores itself in the item view's tag, so code that holds only the view can get the holder back.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;

class PicViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView drawer_layout;

    public PicViewHolder(View convertView) {
        super(convertView);
        itemView.setTag(this);
        drawer_layout = (SimpleDraweeView) convertView.findViewById(R.id.drawer_layout);
    }

}
