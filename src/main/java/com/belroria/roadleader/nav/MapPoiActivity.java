/*
 * Lets the user pick a point on the map and save it as the home or company address. Each time the
 * camera stops, its centre becomes selectPoint and is reverse geocoded. The reply's street name
 * and formatted address then drive a POI search within 1000 m, whose results fill the list behind
 * a first row for the point itself. When an existing address is passed in, the list is hidden and
 * the replies only refresh the address panel. The set button stores the street name and
 * coordinates on the user and returns them to the caller.
 */
package com.belroria.roadleader.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.nav.adapter.MapPoiAdapter;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MapPoiActivity extends Activity implements OnPoiSearchListener, GeocodeUtil.OnGeocodeSearchListenerResult, OnClickListener {
    /**
     * Result codes set by the set button: RESULT_HOME when action is home, RESULT_COMPANY for any
     * other action.
     */
    public static final int RESULT_HOME = 1000;
    public static final int RESULT_COMPANY = 2000;
    public static final int RESULT_SELECT = 3000;
    private String TAG = MapPoiActivity.class.getSimpleName();

    private Context context;
    private ImageView iv_back, iv_set;
    private ListView listView;
    private LinearLayout ll_set, ll_set_btn;
    private TextView tv_site, tv_site_detail, tv_set;
    private MapView mapView;
    private AMap aMap;
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索

    /**
     * Cleared when a list row moves the camera. The next camera stop then skips reverse geocoding
     * and only sets the flag back, so the list stays in place; every other stop starts a new
     * lookup.
     */
    private boolean isMove = true;

    String formatAddress;
    private NavAddressEntity navAddressEntity;
    private String action;// 当前状态 是home还是company
    /**
     * Rows in selection mode: index 0 is the synthetic entry for the selected point and the rest
     * are POI results. It stays null while a passed address is being edited.
     */
    private List<PoiItem> list;
    MapPoiAdapter adapter;
    private LatLonPoint selectPoint;// 地图上选择的点
    private GeocodeUtil geocodeUtil;
    /**
     * Read from the location extra and passed only to MapPoiAdapter.
     */
    private boolean isSet;
    private User user;
    /**
     * Street name of the selected point, first taken from the passed address. The set button saves
     * it and returns it.
     */
    String choseRoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        context = this;
        listView = (ListView) findViewById(R.id.listView);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_site_detail = (TextView) findViewById(R.id.tv_detail_site);
        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        ll_set_btn = (LinearLayout) findViewById(R.id.ll_set_btn);
        tv_set = (TextView) findViewById(R.id.tv_set);
        iv_set = (ImageView) findViewById(R.id.iv_set);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_set_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        action = getIntent().getStringExtra("action");
        navAddressEntity = (NavAddressEntity) getIntent().getSerializableExtra("address");
        isSet = getIntent().getBooleanExtra("location", false);

        geocodeUtil = GeocodeUtil.getInstance(this);
        user = RoadApplication.getInstance().mUser;

        // With an address passed in, the screen edits that address: the list is hidden, the set
        // panel is shown and the camera is centred on the address at zoom 15. Otherwise the camera
        // starts at the user's centre.
        if (navAddressEntity != null) {
            listView.setVisibility(View.GONE);
            ll_set.setVisibility(View.VISIBLE);
            tv_site.setText(navAddressEntity.address);
            tv_site_detail.setText(navAddressEntity.detail_address);
            LatLng latLng = new LatLng(navAddressEntity.getLatitude(), navAddressEntity.getLongitude());
            selectPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            choseRoad = navAddressEntity.address;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

            // action must be non-null here, and any value other than home is treated as company.
            if (action.equals("home")) {
                iv_set.setImageResource(R.drawable.icon_home);
                tv_set.setText("设为家庭地址");
            } else {
                iv_set.setImageResource(R.drawable.icon_company);
                tv_set.setText("设为公司地址");
            }

        } else
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getCenterLatLng(), 15));

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Every finished camera move reverse-geocodes the new centre, except the one
                // caused by a row tap.
                if (isMove) {
                    GeocodeSearch(cameraPosition.target);
                } else
                    isMove = true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the camera moves, so the stop that follows keeps this list instead of
                // searching again.
                isMove = false;
                PoiItem poi = list.get(position);
                LatLng latLng = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
    }

    /**
     * Makes the camera centre the new selectPoint, asks geocodeUtil for its address with this
     * activity as the listener and, in selection mode, empties the current rows until new results
     * arrive.
     */
    private void GeocodeSearch(LatLng latLng) {
        selectPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        geocodeUtil.getAddressListener(selectPoint);
        geocodeUtil.setOnGeocodeSearchListenerResult(this);

        // adapter is assigned together with list in onPoiSearched, so a non-null list means
        // notifyDataSetChanged has an adapter to call.
        if (navAddressEntity == null && list != null) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 开始搜索结果，首页展示
     */
    protected void doSearchQuery(String keyWord) {
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(20); // 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // With no selected point, no search is started and query is simply replaced.
        if (selectPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(selectPoint, 1000, true));// 设置搜索区域为以selectPoint为圆心，半径1000米的范围
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * MapView has to receive each lifecycle call of its host activity, so onResume, onPause,
     * onSaveInstanceState and onDestroy all forward to it.
     */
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

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        LogUtils.d(TAG, "onPoiSearched");
        // Only result code 1000 is handled. A result whose query differs from the latest query
        // field is dropped, so a late reply for an earlier camera position cannot replace newer
        // rows.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得搜索到的poiitems有分页
                    poiResult.getSearchSuggestionCitys();

                    // Synthetic row for the selected point itself, titled with the street name
                    // from reverse geocoding.
                    PoiItem poiItem = new PoiItem("", selectPoint, "[位置] " + choseRoad, null);

                    // In edit mode only the panel text is refreshed, and the hidden list is left
                    // alone.
                    if (navAddressEntity != null) {
                        tv_site.setText(choseRoad);
                        tv_site_detail.setText(formatAddress);
                    } else {
                        list = new ArrayList<>();
                        list.add(poiItem);
                        if (poiItems != null && poiItems.size() > 0) {
                            list.addAll(poiItems);
                        }

                        // A new adapter is built over the new list each time, and row taps read
                        // that same list by index.
                        adapter = new MapPoiAdapter(this, list, isSet, action);
                        listView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress address, LatLonPoint latLonPoint) {
        // A reply for a point other than the current selectPoint is ignored. The formatted address
        // then becomes the keyword of the nearby POI search, and the street name becomes the title
        // of the first row.
        if (selectPoint.equals(latLonPoint)) {
            choseRoad = address.getStreetNumber().getStreet();
            LogUtils.e(TAG, "choseRoad=" + choseRoad);
            formatAddress = address.getFormatAddress();
            LogUtils.e(TAG, "getFormatAddress=" + formatAddress);
            doSearchQuery(formatAddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_set_btn:
                Intent intent = new Intent();
                // The caller receives the street name under the address extra. The coordinates are
                // saved on the user as text such as 30.5,114.3.
                intent.putExtra("address", choseRoad);

                // selectPoint starts at the passed address and then follows each camera stop.
                double latitude = selectPoint.getLatitude();
                double longitude = selectPoint.getLongitude();

                if (action.equals("home")) {
                    user.setHomeAddress(choseRoad, context);
                    user.setHomeLatlng(latitude + "," + longitude, context);
                    setResult(RESULT_HOME, intent);
                } else {
                    user.setCompanyAddress(choseRoad, context);
                    user.setCompanyLatlng(latitude + "," + longitude, context);
                    setResult(RESULT_COMPANY, intent);
                }
                finish();
                break;
        }
    }
}
