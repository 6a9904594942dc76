/*
 * Shows one list row per guide step of a planned route, with a start row first, an end row last,
 * and turn-by-turn rows between them. The constructor pads the caller's guide list with one extra
 * entry at each end. getView then treats index 0 and the last index as the start and end rows,
 * whatever guide data they hold. Every middle row gets an icon and a sentence built from the
 * guide's length, icon type and road name. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.belroria.roadleader.nav.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviGuide;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.List;

/**
 * 读取路线规划结果
 */

public class RoutePlanInfoAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Shared with the caller and grown by two entries in each constructor. The entries at index 0
     * and size-1 are placeholder rows for the start and end.
     */
    private List<AMapNaviGuide> mMapNaviGuides;
    private String start_address; //起点
    private String end_address; //终点
    private static final String DRIVER = "行驶";

    /**
     * Requires a non-empty, modifiable list. It inserts a copy of the first guide at index 0 and
     * appends a copy of the last, so a 3-step list becomes 5 rows with the real steps at positions
     * 1 to 3.
     */
    public RoutePlanInfoAdapter(Activity context, List<AMapNaviGuide> mapNaviGuides, String start, String end) {
        this.mContext = context;
        this.mMapNaviGuides = mapNaviGuides;
        this.start_address = start;
        this.end_address = end;
        mapNaviGuides.add(0, mapNaviGuides.get(0));
        mapNaviGuides.add(mapNaviGuides.size(), mapNaviGuides.get(mapNaviGuides.size() - 1));
    }

    /**
     * Pads the list the same way as the four-argument constructor, with the start label fixed to
     * the current-location text.
     */
    public RoutePlanInfoAdapter(Activity context, List<AMapNaviGuide> mapNaviGuides, String end) {
        this.mContext = context;
        this.mMapNaviGuides = mapNaviGuides;
        this.end_address = end;
        this.start_address = "我的位置";
        mapNaviGuides.add(0, mapNaviGuides.get(0));
        mapNaviGuides.add(mapNaviGuides.size(), mapNaviGuides.get(mapNaviGuides.size() - 1));
    }

    @Override
    public int getCount() {
        return mMapNaviGuides == null ? 0 : mMapNaviGuides.size();
    }

    @Override
    public Object getItem(int position) {
        return mMapNaviGuides == null ? null : mMapNaviGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // On first use it inflates the row and caches its three child views in a ViewHolder set as
        // the tag. Recycled rows read the holder back instead of searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nav_detatil, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.view = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AMapNaviGuide mapNaviGuide = mMapNaviGuides.get(position);
        int km = mapNaviGuide.getLength();
        // Lengths up to and including 1000 stay in metres. Above that the value is divided by
        // 1000f (2350 becomes 2.35f) and passed to NumberUtil with 1 as the precision argument,
        // then given the kilometre unit.
        String resultKM = km + "米";
        if (km > 1000) {
            resultKM = NumberUtil.getFloatFromFloatRoundHalfUp(km / 1000f, 1) + "公里";
        }
        // The padded first and last rows ignore their guide data and show only the start or end
        // label.
        if (position == 0) {
            viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_begin);
            viewHolder.tv_detail.setText("起点（" + start_address + "）");
            viewHolder.view.setVisibility(View.GONE);
        } else if (position == mMapNaviGuides.size() - 1) {
            viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_end);
            viewHolder.tv_detail.setText("终点(" + end_address + ")");
            viewHolder.view.setVisibility(View.GONE);
        } else {
            int type = mapNaviGuide.getIconType();
            viewHolder.view.setVisibility(View.GONE);
            // Middle rows start from the driving prefix plus the distance and append a turn phrase
            // chosen by icon type. Unknown types fall back to the straight-ahead icon and phrase.
            String name = DRIVER + resultKM;
            if (type == AMapNaviGuide.IconTypeLeft) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_left);
                name += "后向左转";
            } else if (type == AMapNaviGuide.IconTypeRight) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_right);
                name += "后向右转，进入";
            } else if (type == AMapNaviGuide.IconTypeLeftFront) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_leftfront);
                name += "后向左前方转弯，进入";
            } else if (type == AMapNaviGuide.IconTypeRightFront) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_rightfront);
                name += "后向右前方转弯，进入";
            } else if (type == AMapNaviGuide.IconTypeLeftBack) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_leftandaround);
                name += "后向左后方，进入";
            } else if (type == AMapNaviGuide.IconTypeRightBack) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_rightandaround);
                name += "后向后右方，进入";
            } else if (type == AMapNaviGuide.IconTypeLeftAndAround) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_leftandaround);
                name += "后向左转掉头，进入";
            } else if (type == AMapNaviGuide.IconTypeStraight) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_front);
                name += "后直行，进入";
            } else if (type == AMapNaviGuide.IconTypeArrivedDestination) {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_front);
                name += "后到达终点附近";
            } else {
                viewHolder.iv_icon.setImageResource(R.drawable.nav_detail_front);
                name += "后直行，进入";
            }
            // Appends the road name and inserts the connector only when the turn phrase lacks it.
            // A 300 m left turn onto road X gives the prefix, 300米, 后向左转, then ，进入 and X.
            if (mapNaviGuide.getName() != null) {
                name += (name.endsWith("，进入") ? "" : "，进入") + mapNaviGuide.getName();
            }
            viewHolder.tv_detail.setText(name);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_detail;
        View view;
    }
}
