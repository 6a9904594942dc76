/*
 * Lets the user pick a destination, either from saved history or from an AMap keyword POI search
 * in the user's selected city, then asks for a route from the located position and shows it on the
 * map. Typing brings the list back into view, and clearing the text reloads history. A search
 * fills poiAddresses and the result adapter, and a tap on either list ends in routeLine. Route
 * results come back as EventBus events, handled in onCallback on the main thread, so the activity
 * registers in onCreate and unregisters in onDestroy. currNavAddressEntity and currNaviRouteBean
 * carry the chosen destination and route between the list click, the event and the map panel.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.adapter.DestinationResultAdapter;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.nav.db.NavAddressDao;
import com.belroria.roadleader.net.AmapRouteProtocol;
import com.belroria.roadleader.net.TextToSpeechProtocol;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.AlertIOSDialog;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.TrafficView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 目的地搜索
 */
public class SearchDestinationActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private static final String TAG = SearchDestinationActivity.class.getSimpleName();
    private User user;
    private TextView tv_search;
    private ImageView iv_back;
    private EditText et_address;
    private ImageView iv_clear;
    private RelativeLayout rl_nav_title;
    private ListView lv_info;
    private MapView mapview;

    /**
     * Latest accepted search result; each new result from the current query replaces it.
     */
    private PoiResult poiResult;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Items of the latest accepted search, kept in the order the search returned them.
     */
    private List<PoiItem> poiItems;
    /**
     * Entities built from poiItems; stays null until the first accepted search, so selectItem can
     * only run once the result list has been set.
     */
    private ArrayList<NavAddressEntity> poiAddresses;
    /**
     * History rows from the DAO; when non-empty, one blank entity is appended as the last row, and
     * navSearchAdapterListener treats that row as the clear-history action.
     */
    private List<NavAddressEntity> listHistory;
    private AMap aMap; // 地图对象

    /**
     * Created on the first call to setNaviView and only moved after that, so repeated routes reuse
     * one marker.
     */
    private Marker marker;
    LinearLayout ll_map_result;
    private TextView tv_start;
    private LinearLayout ll_start;
    private ImageView line;
    private TextView tv_end;
    private LinearLayout ll_end;
    private LinearLayout ll_address;
    private TrafficView amap_traffic_view;
    private TextView tv_amap_time;
    private TextView tv_amap_distance;
    private TextView tv_amap_traffic_lights;
    private TextView tv_amap_text_block;
    private TextView tv_amap_block;
    private TextView tv_amap_text_gridlocked;
    private TextView tv_amap_gridlocked;
    private RelativeLayout rl_amap_route_info;

    private Context mContext;

    /**
     * Set by route events in onCallback and read by the choose-destination click.
     */
    private NaviRouteBean currNaviRouteBean;
    private TextView tv_choose_Destination;
    private NavSearchAdapter navSearchAdapter;
    private DestinationResultAdapter destinationResultAdapter;


    /**
     * user is read before initView because initView calls reloadHistoryData, which needs the uid.
     * initView must also run before getMap because it looks up mapview. EventBus registration
     * comes last so that route events can reach onCallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_des_result);
        mContext = this;
        user = RoadApplication.getInstance().mUser;
        initView();
        aMap = mapview.getMap();
        mapview.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        EventBus.getDefault().register(this);
    }


    /**
     * Looks up views and wires listeners. lv_info must be found before reloadHistoryData runs, and
     * it is, so history shows as soon as the screen opens.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        //地址编辑框输入地址 切换搜索按钮
        et_address = (EditText) findViewById(R.id.et_address);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires textWatcher, which with empty text already hides the buttons and
                // reloads history. The adapter is detached first.
                et_address.setText("");
                lv_info.setAdapter(null);
                reloadHistoryData();
            }
        });
        rl_nav_title = (RelativeLayout) findViewById(R.id.rl_nav_title);
        lv_info = (ListView) findViewById(R.id.lv_info);
        // From here on, every edit to the field, including setText from code, runs textWatcher.
        et_address.addTextChangedListener(textWatcher);
        reloadHistoryData();
        mapview = (MapView) findViewById(R.id.mapview);
        tv_start = (TextView) findViewById(R.id.tv_start);
        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        line = (ImageView) findViewById(R.id.line);
        tv_end = (TextView) findViewById(R.id.tv_end);
        ll_end = (LinearLayout) findViewById(R.id.ll_end);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        amap_traffic_view = (TrafficView) findViewById(R.id.amap_traffic_view);
        tv_amap_time = (TextView) findViewById(R.id.tv_amap_time);
        tv_amap_distance = (TextView) findViewById(R.id.tv_amap_distance);
        tv_amap_traffic_lights = (TextView) findViewById(R.id.tv_amap_traffic_lights);
        tv_amap_text_block = (TextView) findViewById(R.id.tv_amap_text_block);
        tv_amap_block = (TextView) findViewById(R.id.tv_amap_block);
        tv_amap_text_gridlocked = (TextView) findViewById(R.id.tv_amap_text_gridlocked);
        tv_amap_gridlocked = (TextView) findViewById(R.id.tv_amap_gridlocked);
        rl_amap_route_info = (RelativeLayout) findViewById(R.id.rl_amap_route_info);
        ll_map_result = (LinearLayout) findViewById(R.id.layout_map_result);
        tv_choose_Destination = (TextView) findViewById(R.id.tv_choose_destination);
        tv_choose_Destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the chosen destination in the application, asks the current route bean
                // for road info and starts speech for it. currNaviRouteBean comes from a
                // successful route event, and setNaviView makes this button unclickable when
                // routing fails. The dialog stays up until an event handled in onCallback hides it
                // or closes the screen.
                RoadApplication.setDesNavAddressEntity(currNavAddressEntity);
                currNaviRouteBean.getRoadInfo(false);
                new TextToSpeechProtocol(currNaviRouteBean, true).execute(true);
                showTipDialog("路况定制中....");
            }
        });
    }

    /**
     * After any edit the map result panel is hidden and the list is shown again. This is why the
     * history and POI click paths detach the watcher around their own setText calls.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            ll_map_result.setVisibility(View.GONE);
            lv_info.setVisibility(View.VISIBLE);
            // Empty text hides the clear and search buttons and shows history. Non-empty text only
            // reveals the buttons; no search starts until the search button is tapped.
            if (TextUtils.isEmpty(s.toString())) {
                iv_clear.setVisibility(View.GONE);
                tv_search.setVisibility(View.GONE);
                reloadHistoryData();
            } else {
                iv_clear.setVisibility(View.VISIBLE);
                tv_search.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * 开始进行poi搜索
     */

    protected void doSearchQuery(String query) {
        // The query is stored in this.query so that onPoiSearched can tell results of the latest
        // search from those of an earlier one.
        this.query = new PoiSearch.Query(query, "", user.getSelectedCity());
        // keyWord表示搜索字符串，testPoiType Poi
        // 搜索类型二者可以同时为空,cityCode 表示 POI 搜索区域，城市区号 或者 城市名称
        this.query.setPageSize(40);// 设置每页最多返回多少条poiitem
        this.query.setPageNum(0);// 设置查第一页

        // A new PoiSearch is built on every call; its result arrives later, asynchronously, in
        // onPoiSearched.
        poiSearch = new PoiSearch(this, this.query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * Trims the input before the check, so "  Park " searches "Park". Input that is only spaces
     * shows a toast and starts no search.
     */
    private void submit() {
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "输入目的地", Toast.LENGTH_SHORT).show();
        } else {
            doSearchQuery(address);
        }
    }

    /**
     * Handles only code 1000 with a non-null result whose query equals the latest one. Anything
     * else, including a late result from a search that has since been replaced, is ignored and
     * leaves the list as it was.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得poiitem数据
                    if (poiItems != null) {
                        // poiAddresses and the adapter's poiItems are built in the same order, so a
                        // list position maps straight to an index in poiAddresses in selectItem.
                        poiAddresses = new ArrayList<NavAddressEntity>();
                        for (int j = 0; j < poiItems.size(); j++) {
                            PoiDetailBean bean = new PoiDetailBean();
                            bean.setAddress(poiItems.get(j).getTitle());
                            bean.setCity(poiItems.get(j).getCityName());
                            bean.setCityCode(poiItems.get(j).getCityCode());
                            bean.setLongitude(poiItems.get(j).getLatLonPoint().getLongitude());
                            bean.setLatitude(poiItems.get(j).getLatLonPoint().getLatitude());
                            // The detail text joins city name, district name and snippet with no
                            // separators. Both detail fields get the same string.
                            bean.setAddressDetail(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());
                            bean.setDetail_address(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());
                            bean.setType(3);//poi

                            // The user is read again for each item. When there is no located
                            // position, the distance is left unset.
                            User user = RoadApplication.getInstance().mUser;
                            if (user.getLocatedCityGPS() != null) {
                                // Straight-line metres divided by 1000, so 2500 m gives 2.5 km.
                                float distanceKm = AMapUtils.calculateLineDistance(user.getLocatedCityGPS(), new LatLng(bean.getLatitude(), bean.getLongitude())) / 1000;
                                bean.setDistance(distanceKm);
                            }
                            poiAddresses.add(bean);
                        }

                        // The adapter is created once and then handed the new items. Setting it
                        // and its click listener on lv_info replaces the history adapter and the
                        // history click handling.
                        if (destinationResultAdapter == null) {
                            destinationResultAdapter = new DestinationResultAdapter(this, poiItems);
                        } else {
                            destinationResultAdapter.setPoiItems(poiItems);
                        }
                        lv_info.setAdapter(destinationResultAdapter);
                        lv_info.setOnItemClickListener(destinationResultItemClickedListener);

                    }
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {

    }


    /**
     * When the DAO returns null, lv_info keeps its current adapter and listener. Otherwise the
     * history adapter is created once and then reused with the new list.
     */
    private void reloadHistoryData() {
        listHistory = NavAddressDao.getDestinationAddressEntityListSortDesc(user.getUid());
        if (listHistory != null) {
            if (listHistory.size() > 0) {
                // The blank row goes last and only when there is history, so an empty history
                // shows no clear-history row.
                listHistory.add(new NavAddressEntity(null, "", ""));
            }
            if (navSearchAdapter == null) {
                navSearchAdapter = new NavSearchAdapter(this, listHistory, true);
            } else {
                navSearchAdapter.setPoiHistoryBeen(listHistory);
            }
            lv_info.setAdapter(navSearchAdapter);
            lv_info.setOnItemClickListener(navSearchAdapterListener);
        }
    }

    /**
     * Positions from the POI result list are used as indexes into poiAddresses.
     */
    private AdapterView.OnItemClickListener destinationResultItemClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectItem(i);
        }
    };

    private AdapterView.OnItemClickListener navSearchAdapterListener = new AdapterView.OnItemClickListener() {// 历史记录列表点击

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last position is the appended blank row. Confirming the dialog deletes the
            // stored destinations, empties listHistory and refreshes the adapter.
            if (position == listHistory.size() - 1) {
                new AlertIOSDialog(mContext).builder().setMsg("确定清空历史记录").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavAddressDao.deleteDestination();
                        listHistory.clear();
                        navSearchAdapter.notifyDataSetChanged();
                    }
                }).show();
            } else {
                NavAddressEntity navHistoryBeen = listHistory.get(position);
                // The watcher is detached during setText so that filling in the address does not
                // hide the map panel or reload history while routing starts. A history pick is not
                // saved to the database again.
                et_address.removeTextChangedListener(textWatcher);
                et_address.setText(listHistory.get(position).getAddress());
                et_address.addTextChangedListener(textWatcher);
                routeLine(navHistoryBeen);
            }
        }
    };

    /**
     * Saves the picked POI to the user's history before routing, so it appears the next time
     * history loads.
     */
    private void selectItem(int position) {
        NavAddressEntity next = poiAddresses.get(position);
        NavAddressDao.intoDatabase(next, user.getUid());
        et_address.removeTextChangedListener(textWatcher);
        et_address.setText(next.getAddress());
        et_address.addTextChangedListener(textWatcher);
        routeLine(next);
    }

    private NavAddressEntity currNavAddressEntity;

    /**
     * The destination is kept in currNavAddressEntity so setNaviView and the later events can use
     * it. Both points are sent as "longitude,latitude". While the located position is unknown no
     * route is asked for and the user is told the location failed.
     */
    private void routeLine(NavAddressEntity navHistoryBeen) {
        if (user.getLocatedCityGPS() == null) {
            ToastUtils.showStringToast(this, "定位失败");
            return;
        }
        showTipDialog("路径规划中...");
        currNavAddressEntity = navHistoryBeen;
        // The route request is asynchronous; this method returns as soon as the request starts,
        // with the tip dialog showing.
        new AmapRouteProtocol(user.getLocatedCityGPS().longitude + "," + user.getLocatedCityGPS().latitude,
                navHistoryBeen.longitude + "," + navHistoryBeen.latitude, 4).execute(true);
    }

    /**
     * Runs on the main thread, so it can update views directly. Three ids are handled and any
     * other is ignored: 10177 shows the NaviRouteBean it carries, 10178 shows the failed state,
     * and 10192 stores the destination, reposts its NaviRouteBean under id 10189 and closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 10177) {
            currNaviRouteBean = (NaviRouteBean) baseEvent.getObject();
            setNaviView(currNaviRouteBean);
            hideTipDialog();
        } else if (baseEvent.getEventId() == 10178) {
            hideTipDialog();
            setNaviView(null);
            ToastUtils.showStringToast(this, "路径规划失败");
        } else if (baseEvent.getEventId() == 10192) {
            //缓存目的地
            RoadApplication.setDesNavAddressEntity(currNavAddressEntity);
            currNaviRouteBean = (NaviRouteBean) baseEvent.getObject();
            BaseEvent baseEvent1 = new BaseEvent();
            baseEvent1.setEventId(10189);
            baseEvent1.setObject(currNaviRouteBean);
            // The bean is posted again before finish, so any subscriber to id 10189 receives it as
            // this screen closes.
            EventBus.getDefault().post(baseEvent1);
            finish();
        }
    }

    /**
     * Needs currNavAddressEntity set by routeLine. Moves the marker and camera to the destination
     * at zoom 15, swaps the list for the result panel and fills in the route figures. A null bean
     * shows zero values and makes the choose button unclickable.
     */
    private void setNaviView(NaviRouteBean currNaviRouteBean) {
        if (marker == null) {
            marker = addMarker(R.drawable.mk_bg_red);
        }
        marker.setPosition(new LatLng(currNavAddressEntity.latitude, currNavAddressEntity.longitude));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currNavAddressEntity.latitude, currNavAddressEntity.longitude), 15));
        lv_info.setVisibility(View.GONE);
        tv_search.setVisibility(View.GONE);
        ll_map_result.setVisibility(View.VISIBLE);
        // The end label copies the field text, which the click paths set to the chosen address
        // just before routing.
        tv_end.setText(et_address.getText());
        rl_amap_route_info.setVisibility(View.VISIBLE);


        if (currNaviRouteBean == null) {

            tv_choose_Destination.setText("路况规划失败");
            tv_choose_Destination.setClickable(false);
            amap_traffic_view.setNaviRouteBean(currNaviRouteBean);
            tv_amap_time.setText("0分钟");
            tv_amap_distance.setText("0.0公里");
            tv_amap_traffic_lights.setText("0个");
            tv_amap_block.setText("0.0公里");
            tv_amap_gridlocked.setText("0.0公里");
        } else {
            tv_choose_Destination.setText("开启路况定制");
            tv_choose_Destination.setClickable(true);
            amap_traffic_view.setNaviRouteBean(currNaviRouteBean);
            tv_amap_time.setText(DateUtil.getHM(currNaviRouteBean.getTime()));
            // Metres become kilometres before NumberUtil.floatOne formats them: 12345 / 1000 gives
            // 12.345.
            tv_amap_distance.setText(String.format("%s公里", NumberUtil.floatOne(currNaviRouteBean.getDistance() / 1000.0f)));
            tv_amap_traffic_lights.setText(String.format("%d个", currNaviRouteBean.getTraffic_lights()));
            tv_amap_block.setText(String.format("%s公里", NumberUtil.floatOne(currNaviRouteBean.block / 1000.0f)));
            tv_amap_gridlocked.setText(String.format("%s公里", NumberUtil.floatOne(currNaviRouteBean.grid_block / 1000.0f)));
            // Called after the texts are set because setTextStyle reads the labels back and styles
            // their current text.
            setTextStyle();
        }

    }

    public Marker addMarker(int drawale) {
        // The drawable resource is decoded to a bitmap and used as the icon. The marker has no
        // position until setPosition is called.
        Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawale))));
        return marker;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle call passed on to it, here and in onPause and
        // onDestroy.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no route event is delivered after the map is destroyed.
        EventBus.getDefault().unregister(this);
        mapview.onDestroy();
        super.onDestroy();
    }

    /**
     * 设置文字样式
     */
    private void setTextStyle() {
        // Enlarges the number part of each label 1.5x by leaving out its unit suffix: two
        // characters for 公里 and one for 个, so in "12.3公里" the span covers indexes 0 to 4. This
        // depends on the exact suffixes written in setNaviView, and the time text must contain 分钟.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        SpannableString distanceText = new SpannableString(tv_amap_distance.getText().toString().trim());
        distanceText.setSpan(sizeSpan, 0, tv_amap_distance.getText().toString().trim().length() - 2, 0);
        tv_amap_distance.setText(distanceText);

        SpannableString trafficLightsText = new SpannableString(tv_amap_traffic_lights.getText().toString().trim());
        trafficLightsText.setSpan(sizeSpan, 0, tv_amap_traffic_lights.getText().toString().trim().length() - 1, 0);
        tv_amap_traffic_lights.setText(trafficLightsText);

        String time = tv_amap_time.getText().toString().trim();
        SpannableString timeText = new SpannableString(time);
        if (time.contains("时")) {
            // For "1时20分钟", 时 is at index 1, so the spans cover 0 to 1 ("1") and 2 to 4 ("20").
            timeText.setSpan(sizeSpan, 0, time.indexOf("时"), 0);
            timeText.setSpan(sizeSpan, time.indexOf("时") + 1, time.indexOf("分钟"), 0);
        } else {
            timeText.setSpan(sizeSpan, 0, time.indexOf("分钟"), 0);
        }
        tv_amap_time.setText(timeText);

    }


    private CustomTipDialog customTipDialog;

    /**
     * The dialog is built on first use with that call's message. Later calls only show the
     * existing dialog and do not pass their message to it.
     */
    private void showTipDialog(String msg) {
        if (customTipDialog == null) {
            customTipDialog = new CustomTipDialog(this, msg, R.drawable.progress_nav);
            customTipDialog.setTextColor(Color.parseColor("#16916a"));
        }
        if (!customTipDialog.isShowing()) {
            customTipDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void hideTipDialog() {
        if (customTipDialog != null && customTipDialog.isShowing()) {
            customTipDialog.dismiss();
        }
    }

}
