/*
 * Lets the user pick a destination by moving the map. Each time the camera stops, searchPoint
 * records the new centre and starts a reverse geocode. When the address comes back,
 * getRegeocodeAddress builds a list head for the centre and starts a nearby POI search.
 * onPoiSearched shows that head followed by the POIs. selectPoint and query hold the latest
 * request, so replies to points the user has already moved past are dropped.
 */
package com.belroria.roadleader.nav;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.nav.adapter.HighMapPoiAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a destination on the map: where the map stops, its centre is looked up and listed first,
 * followed by the POIs within 1000 m. A row's button plans the route there.
 */
public class HighMapPoiActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, GeocodeUtil.OnGeocodeSearchListenerResult {
    private MapView mapView;
    private AMap aMap;
    private ListView listView;
    private GeocodeUtil geocodeUtil;
    /**
     * The latest map centre; a geocode reply is used only if its point equals this one.
     */
    private LatLonPoint selectPoint;
    /**
     * The latest POI query; a search result is shown only if its query equals this one.
     */
    private PoiSearch.Query query;
    /**
     * Built from the geocoded address and always placed at the top of the list.
     */
    private PoiItem centerItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView has to receive the activity's lifecycle calls, here and in onResume,
        // onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // GeocodeUtil comes from getInstance, so its result listener is set again on every search
        // in case another screen replaced it.
        geocodeUtil = GeocodeUtil.getInstance(this);
        // Starts on the user's centre at zoom 15; once this move finishes, the first search runs
        // through the listener below.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RoadApplication.getInstance().mUser.getCenterLatLng(), 15));
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Searching only on finish, not on every change, sends one request per pan.
                searchPoint(cameraPosition.target);
            }
        });
    }

    private void searchPoint(LatLng latLng) {
        selectPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        geocodeUtil.setOnGeocodeSearchListenerResult(this);
        geocodeUtil.getAddressListener(selectPoint);
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress address, LatLonPoint latLonPoint) {
        // Only the reply for the latest centre is used.
        if (selectPoint.equals(latLonPoint)) {
            // The centre item's title is the geocoded street and its snippet is the formatted
            // address.
            centerItem = new PoiItem("", selectPoint, address.getStreetNumber().getStreet(), address.getFormatAddress());
            query = new PoiSearch.Query("", "", "");
            query.setPageSize(20);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits the search to a 1000 m radius around the selected centre.
            poiSearch.setBound(new PoiSearch.SearchBound(selectPoint, 1000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Required by the listener interface; forward geocoding is not used here.
     */
    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Code 1000 is the AMap services success code. When it is not 1000, the result is null or
        // the query is stale, and the list keeps its old contents.
        if (rCode == 1000 && result != null && query.equals(result.getQuery())) {
            List<PoiItem> list = new ArrayList<>();
            list.add(centerItem);
            // When no POIs are found, the list still shows the centre item alone.
            if (result.getPois() != null) {
                list.addAll(result.getPois());
            }
            listView.setAdapter(new HighMapPoiAdapter(this, list));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
