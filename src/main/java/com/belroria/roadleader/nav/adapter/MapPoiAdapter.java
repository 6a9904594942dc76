/*
 * Lists AMap POI search results by title, and when a row's set button is tapped, hands the chosen
 * point back to the hosting Activity and finishes it. With isSet true, the point is saved on the
 * application's user as the home address when action equals "home" and as the company address
 * otherwise, and the result code tells which. With isSet false, the address and coordinates go
 * back with RESULT_SELECT.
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
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.MapPoiActivity;

import java.util.List;

public class MapPoiAdapter extends BaseAdapter {
    private String TAG=MapPoiAdapter.class.getSimpleName();
    private Activity context;
    private List<PoiItem> poiItems;
    private boolean isSet;
    private String action;

    /**
     * @param context 上下文
     * @param isSet 是否设置常用地址回调，否则为目的地搜索回调
     * @param action home 家，否则为公司
     */
    public MapPoiAdapter(Activity context,List<PoiItem> poiItems,boolean isSet,String action){
        this.poiItems=poiItems;
        this.context=context;
        this.isSet=isSet;
        this.action=action;
    }
    @Override
    public int getCount() {
        // The row count follows the list passed to the constructor.
        return poiItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the PoiItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call; convertView is not reused.
        View root= LayoutInflater.from(context).inflate(R.layout.item_poi,null);
        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        TextView tv_set= (TextView) root.findViewById(R.id.tv_set);
        final PoiItem poiItem = poiItems.get(position);
        tv_title.setText(poiItem.getTitle());
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = poiItem.getTitle();
                // The first row's title has its first four characters dropped before it is used as
                // the address, so that title needs at least four characters.
                if (position == 0)
                    address = address.substring(4);
                double latitude = poiItem.getLatLonPoint().getLatitude();
                double longitude = poiItem.getLatLonPoint().getLongitude();
                Intent intent=new Intent();
                if (isSet){
                    intent.putExtra("address",address);
                    User user = RoadApplication.getInstance().mUser;
                    // action must be non-null in set mode because equals is called on it; any
                    // value other than "home" counts as company.
                    if(action.equals("home")) {
                        user.setHomeAddress(address,context);
                        // Coordinates are stored as one "lat,lon" string; for example, 30.5 and
                        // 114.3 become "30.5,114.3".
                        user.setHomeLatlng(latitude +","+ longitude, context);
                        context.setResult(MapPoiActivity.RESULT_HOME,intent);
                    }
                    else {
                        user.setCompanyAddress(address,context);
                        user.setCompanyLatlng(latitude +","+ longitude,context);
                        context.setResult(MapPoiActivity.RESULT_COMPANY,intent);
                    }
                }else {
                    intent.putExtra("address",address);
                    intent.putExtra("lat",latitude);
                    intent.putExtra("lon",longitude);
                    context.setResult(MapPoiActivity.RESULT_SELECT,intent);
                }
                // The hosting Activity finishes in every branch, so one tap both chooses and
                // closes.
                context.finish();
            }
        });
        return root;
    }
}
