/*
 * Binds a list of road entities to rows that each show a road logo, the road's name and its camera
 * count. getView recycles row views through a ViewHolder stored as the view's tag, so each row is
 * inflated and its subviews looked up only once. Every bind rebuilds the logo through
 * HighLogoView.getView from the entity's code and name.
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
import com.belroria.roadleader.entity.RoadEntity;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

public class HighOverViewAdapter extends BaseAdapter {

    private static final String TAG = HighOverViewAdapter.class.getSimpleName();
    private List<RoadEntity> roadEntities;
    private Context mContext;

    public HighOverViewAdapter(Context context, List<RoadEntity> roadEntityList) {
        this.mContext = context;

        this.roadEntities = roadEntityList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position and never
        // reaches the unchecked get() call below.
        return roadEntities == null ? 0 : roadEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return roadEntities == null ? null : roadEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row exists yet, so the layout is inflated once and
        // its looked-up subviews are cached in a fresh holder.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_over_view, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.ll_high_logo = (RelativeLayout) convertView.findViewById(R.id.ll_high_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RoadEntity rentity = roadEntities.get(position);
        // Road codes containing "G" are shown with the national highway logo style
        View view = HighLogoView.getView(mContext, rentity.code.contains("G"), rentity.code, rentity.name);


        // Recycled rows still hold the logo of whatever road they showed before, so the container
        // is emptied before the new logo is added; without this the logos would pile up.
        viewHolder.ll_high_logo.removeAllViews();
        viewHolder.ll_high_logo.addView(view);
        viewHolder.tv_title.setText(rentity.name);
        // The label is the entity's camera count followed by a fixed Chinese suffix for cameras.
        viewHolder.tv_num.setText(rentity.getCamNum() + "个摄像头");
        return convertView;
    }

    /**
     * Holds the subviews of one inflated row so rebinding skips repeated findViewById lookups.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_num;
        RelativeLayout ll_high_logo;
    }


}
