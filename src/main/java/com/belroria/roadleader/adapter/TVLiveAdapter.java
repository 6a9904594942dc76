/*
 * Binds CityCamEntity items to item_tv_live rows. The entity's loc text becomes the row name, and
 * its isLive flag decides whether the live icon shows and which colour the name takes. Rows are
 * recycled through a ViewHolder kept in the view tag. Which entity is live is stored in the
 * entities, so switching channel means changing their flags and refreshing the list.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CityCamEntity;

import java.util.List;

/**
 * Channel list of the TV live screen: one row per camera channel, the playing one (isLive)
 * highlighted.
 */
public class TVLiveAdapter extends BaseAdapter {

    private Context mContext;
    private List<CityCamEntity> camEntityList;

    public TVLiveAdapter(Context context, List<CityCamEntity> camEntityList) {
        this.mContext = context;
        this.camEntityList = camEntityList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return camEntityList != null ? camEntityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return camEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_ attributes on the layout's root are not applied, and
            // the list supplies default params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tv_live, null);
            holder.iv_live = (ImageView) convertView.findViewById(R.id.iv_live);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityCamEntity entity = camEntityList.get(position);
        holder.tv_name.setText(entity.getLoc());
        // INVISIBLE keeps the icon's space, so names line up whether or not a row is live.
        holder.iv_live.setVisibility(entity.isLive() ? View.VISIBLE : View.INVISIBLE);
        // A colour is set in both states, so a recycled row drops the colour of the entity it
        // showed before.
        holder.tv_name.setTextColor(mContext.getResources().getColor(entity.isLive() ? R.color.green_dark : R.color.gray_9e));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_live;
        TextView tv_name;
    }
}
