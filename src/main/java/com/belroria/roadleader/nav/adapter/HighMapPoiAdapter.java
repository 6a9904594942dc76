/*
 * Adapter listing map POIs by title and snippet, where each row's set button records the place in
 * search history under the current uid, opens RoutePlanningDialog with its coordinates and title,
 * and finishes the hosting activity. The list passed in is kept by reference and read on every
 * call.
 */
package com.belroria.roadleader.nav.adapter;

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
        // Returns the position itself rather than the PoiItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_poi_map, null);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_info);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_set = (TextView) view.findViewById(R.id.tv_set);

        final PoiItem poiItem = poiItems.get(position);

        tv_title.setText(poiItem.getTitle());
        tv_address.setText(poiItem.getSnippet());
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = RoadApplication.getInstance().mUser.getUid();
                // An empty uid falls back to "0", the same key the search screen uses for history.
                if (StringUtils.isEmpty(uid)) {
                    uid = "0";
                }
                String address = poiItem.getTitle();
                // The first row stores its snippet as the history address while the others store
                // the title; the intent below always sends the title.
                if (position == 0) {
                    address = poiItem.getSnippet();
                }
                PoiHistoryEvent poiHistoryEvent = new PoiHistoryEvent(poiItem.getCityName(), poiItem.getCityCode(), address,
                        poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), uid);
                PoiHistoryDao.addPoiBean(poiHistoryEvent);

                Intent intent = new Intent(context, RoutePlanningDialog.class);
                intent.putExtra("lat", poiItem.getLatLonPoint().getLatitude());
                intent.putExtra("lon", poiItem.getLatLonPoint().getLongitude());
                intent.putExtra("address", poiItem.getTitle());
                context.startActivity(intent);
                // Finishing the host removes it from the back stack, so leaving route planning
                // does not return to this list.
                context.finish();
            }
        });


        return view;
    }
}
