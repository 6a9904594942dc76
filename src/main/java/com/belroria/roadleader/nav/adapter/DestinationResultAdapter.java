/*
 * Renders one row per POI of a destination search. Each row shows the title, an address built from
 * the city, district name and snippet, and the straight-line distance from the user's located
 * position. The list can be swapped with setPoiItems, which also redraws the list.
 */
package com.belroria.roadleader.nav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.List;

/**
 * Lists the POIs found for a destination search: name, address and the distance from the
 * located position.
 */
public class DestinationResultAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> poiItems;

    public DestinationResultAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    /**
     * notifyDataSetChanged makes the list redraw with the new items.
     */
    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is used when one is given, so every field is set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_destination_result, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        PoiItem poiItem = poiItems.get(position);
        tv_name.setText(poiItem.getTitle());
        tv_address.setText(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
        User user = RoadApplication.getInstance().mUser;
        // The distance is shown only when both positions are known; otherwise the text is cleared,
        // so a reused row does not keep an old distance.
        if (user != null && user.getLocatedCityGPS() != null && poiItem.getLatLonPoint() != null) {
            // calculateLineDistance gives metres, and dividing by 1000 gives km; for example,
            // 12345 m becomes 12.345 before NumberUtil.floatOne formats it.
            float km = AMapUtils.calculateLineDistance(user.getLocatedCityGPS(),
                    new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude())) / 1000;
            tv_distance.setText(NumberUtil.floatOne(km) + "km");
        } else {
            tv_distance.setText("");
        }
        return convertView;
    }
}
