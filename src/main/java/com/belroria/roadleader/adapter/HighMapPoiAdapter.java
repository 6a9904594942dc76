/*
 * Lists map POI search results, one row per PoiItem showing its title and snippet. Tapping a row's
 * set button records the place in the POI history for the current user, opens RoutePlanningDialog
 * at its coordinates and finishes the hosting activity.
 */
package com.belroria.roadleader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiHistoryDao;
import com.belroria.roadleader.nav.RoutePlanningDialog;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class HighMapPoiAdapter extends BaseAdapter {

    private String TAG = HighMapPoiAdapter.class.getSimpleName();
    private List<PoiItem> poiItems;
    /**
     * An Activity rather than a plain Context, because a row tap finishes it.
     */
    private Activity context;

    public HighMapPoiAdapter(Activity context, List<PoiItem> poiItems) {
        this.poiItems = poiItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and does not reuse convertView.
        View root = LayoutInflater.from(context).inflate(R.layout.item_poi_map, null);
        TextView tv_address = (TextView) root.findViewById(R.id.tv_info);
        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        TextView tv_set = (TextView) root.findViewById(R.id.tv_set);

        final PoiItem poiItem = poiItems.get(position);
        tv_title.setText(poiItem.getTitle());
        tv_address.setText(poiItem.getSnippet());
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = RoadApplication.getInstance().mUser.getUid();
                String cid = "0";
                // An empty uid becomes "0", so every history entry carries an owner id.
                if (StringUtils.isEmpty(uid)) {
                    uid = cid;
                }
                String address = poiItem.getTitle();
                // The first row saves its snippet as the history address and other rows save their
                // title; the route screen always receives the title.
                if (position == 0) {
                    address = poiItem.getSnippet();
                }
                PoiHistoryDao.addPoiBean(new PoiHistoryEvent(poiItem.getCityName(), poiItem.getCityCode(), address, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), uid));
                Intent intent = new Intent(context, RoutePlanningDialog.class);
                intent.putExtra("lat", poiItem.getLatLonPoint().getLatitude());
                intent.putExtra("lon", poiItem.getLatLonPoint().getLongitude());
                intent.putExtra("address", poiItem.getTitle());
                context.startActivity(intent);
                // The list's activity is finished once route planning starts, so going back skips
                // it.
                context.finish();
            }
        });
        return root;
    }
}
