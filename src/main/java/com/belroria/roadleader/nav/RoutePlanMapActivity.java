/*
 * Shows two precomputed driving routes on a map and lets the user compare them, open one's details
 * or start navigating it. Start and end points and the route paths come from RoutePlanningDao in
 * getData, which must run before initMapAndNavi and selectPolyLine because both index into
 * aMapNaviPaths. initMapAndNavi fills the two route cards, and selectPolyLine with RoutePlan draws
 * the chosen route and requests its traffic data. That data returns through routeCallback's relay
 * handler into handler, which caches it per route. Route index 0 is the fast card and index 1 the
 * short card throughout, matching driverMode.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.bean.ItemPm;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.nav.utils.RoadSubscribeUtil;
import com.belroria.roadleader.nav.utils.RoutePlanningUtil;
import com.belroria.roadleader.net.GetSubTrafficNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoutePlanMapActivity extends NavBaseActivity implements View.OnClickListener{
    private static final String TAG = RoutePlanMapActivity.class.getSimpleName();
    /**
     * Planning mode for each route index, sent on as driver_type: index 0 is the fast card, index
     * 1 the short card. Its length also sizes polyLines.
     */
    private int[] driverMode = new int[]{4, 2};
    /**
     * Only its length is read, to find the last route index after which the cards are filled.
     */
    private Polyline[] polyLines = new Polyline[driverMode.length];
    private Context mContext;
    private Marker mGPSMarker, planMarker;
    private List<AMapNaviPath> aMapNaviPaths;
    private List<RouteLinePlanBean> routeLinePlanBeansList = new ArrayList<>();
    private String endAddressName;

    private ImageView iv_back;
    private LinearLayout ll_detail, ll_nav;
    private View ll_fast, ll_short;
    private TextView tv_fast, tv_short, fast_time, short_time, fast_dis, short_dis,
            fast_dis_unit, short_dis_unit, fast_result, short_result, fast_way, short_way;
    private LatLng myEndLocation, myLocation;
    private LinearLayout ll_bottom;
    /**
     * Stays -1 until onCreate selects route 0; after that it is 0 or 1 and picks both the
     * driverMode entry and the bean that onClick sends on.
     */
    private int selectedRoute = -1;
    private String startAddress;

    // 添加、删除标志物的时候,使用。不是一个更好的方法
    public List<Marker> markerList1;
    public List<Marker> markerList2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_plan_map);
        mContext = this;
        // getData must come first: initMapAndNavi and selectPolyLine read myLocation and
        // aMapNaviPaths, which are still null before it runs.
        getData();
        initMap(savedInstanceState);
        initView();
        initMapAndNavi();
        // Route 0 is selected by default, so the overlay, plan marker and card colors start on the
        // fast route before the user can click.
        selectPolyLine(0);
    }

    /**
     * 获取上一个界面得到的数据
     */
    private void getData() {
        myEndLocation = RoutePlanningDao.getEndLatLng();
        myLocation = RoutePlanningDao.getStartLatLng();
        endAddressName = getIntent().getStringExtra("endAddress");
        startAddress = getIntent().getStringExtra("startAddress");
        // The paths come from the DAO, not the intent; their order decides which route is shown as
        // fast (0) and which as short (1).
        aMapNaviPaths = RoutePlanningDao.getaMapNaviPathList();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        ll_nav = (LinearLayout) findViewById(R.id.ll_nav);
        ll_fast = findViewById(R.id.ll_fast);
        ll_short = findViewById(R.id.ll_short);
        tv_fast = (TextView) ll_fast.findViewById(R.id.tv_type);
        fast_time = (TextView) ll_fast.findViewById(R.id.tv_time);
        fast_dis = (TextView) ll_fast.findViewById(R.id.tv_dis);
        fast_dis_unit = (TextView) ll_fast.findViewById(R.id.tv_dis_unit);
        fast_result = (TextView) ll_fast.findViewById(R.id.tv_result);
        fast_way = (TextView) ll_fast.findViewById(R.id.tv_wayof);

        tv_short = (TextView) ll_short.findViewById(R.id.tv_type);
        short_time = (TextView) ll_short.findViewById(R.id.tv_time);
        short_dis = (TextView) ll_short.findViewById(R.id.tv_dis);
        short_dis_unit = (TextView) ll_short.findViewById(R.id.tv_dis_unit);
        short_result = (TextView) ll_short.findViewById(R.id.tv_result);
        short_way = (TextView) ll_short.findViewById(R.id.tv_wayof);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        iv_back.setOnClickListener(this);
        ll_detail.setOnClickListener(this);
        ll_nav.setOnClickListener(this);
        ll_fast.setOnClickListener(this);
        ll_short.setOnClickListener(this);

    }

    private void initMapAndNavi() {
        mGPSMarker = addMarker(R.drawable.mk_location);
        planMarker = addMarker(R.drawable.navi_new_1_selected);
        // planMarker is only placed later by RoutePlan, which also swaps its icon to match the
        // selected route.
        mGPSMarker.setPosition(myLocation);
        // One bean is built per path, in path order, so routeLinePlanBeansList matches
        // aMapNaviPaths by index; RoutePlanningDao.getGuides() must hold at least as many entries
        // as there are paths.
        for (int i = 0; i < aMapNaviPaths.size(); i++) {
            // The traffic figure is read from aMapNavi and stored in the bean together with path
            // i.
            double state = RoutePlanningUtil.getRouteTraffic(aMapNavi);
            RouteLinePlanBean bean = RoutePlanningUtil.setRouteLineInfo(aMapNaviPaths.get(i), state);
            String name = RoutePlanningUtil.getPassingPoint(RoutePlanningDao.getGuides().get(i));
            bean.setByWay(name);
            routeLinePlanBeansList.add(bean);
            // The cards are filled once, on the pass for index 1 (polyLines.length - 1 with two
            // modes), and only when both beans exist; with a single path they keep their layout
            // text.
            if (i == polyLines.length - 1) {
                if (routeLinePlanBeansList.size() > 1) {
                    RouteLinePlanBean fastBean = routeLinePlanBeansList.get(0);
                    RouteLinePlanBean shortBean = routeLinePlanBeansList.get(1);
                    tv_fast.setText("最快速度");
                    // 时间以分钟计，转换为秒后格式化
                    String time = DateUtil.formatDownLoadVideoTime((NumberUtil.parseInt(fastBean.getTime(), 0)) * 60);
                    SpannableString builder = new SpannableString(time);
                    // The last character of the formatted time is drawn at 12sp. For example, a
                    // bean time of 90 minutes is passed to the formatter as 5400 seconds.
                    builder.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(12, mContext)), time.length() - 1, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (time.contains("小时")) {
                        // The end bound is exclusive, so indexOf("时") + 1 makes the 12sp span
                        // cover 时 itself as well as 小.
                        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(12, mContext)), time.indexOf("小"), time.indexOf("时") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    fast_time.setText(builder);
                    fast_dis.setText(fastBean.getKm());
                    fast_way.setText(fastBean.getByWay());

                    tv_short.setText("最短距离");
                    // Same formatting as the fast card, applied to the bean at index 1.
                    String time_short = DateUtil.formatDownLoadVideoTime((NumberUtil.parseInt(shortBean.getTime(), 0)) * 60);
                    SpannableString builder_short = new SpannableString(time_short);
                    builder_short.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(12, mContext)), time_short.length() - 1, time_short.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (time_short.contains("小时")) {
                        builder_short.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(12, mContext)), time_short.indexOf("小"), time_short.indexOf("时") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    short_time.setText(builder_short);
                    short_dis.setText(shortBean.getKm());
                    short_way.setText(shortBean.getByWay());
                }
            }
        }
    }

    /**
     * 选择路线
     *
     * @param position 哪一个路线
     */

    private void selectPolyLine(int position) {
        // selectedRoute is set before drawing, so clearMapData, reached from RoutePlan when cached
        // traffic exists, knows which route's markers to keep.
        selectedRoute = position;
        RoutePlan(position);
    }

    private RouteOverLay mRouteOverLay;
    List<NaviLatLng> naviLatLngList;

    private void RoutePlan(int plan) {
        // Only one overlay is kept: the previous route's overlay is removed before the new one is
        // built.
        if (mRouteOverLay != null)
            mRouteOverLay.removeFromMap();
        AMapNaviPath naviPath = aMapNaviPaths.get(plan);
        // A null path returns with the old overlay already removed, the marker and card colors
        // unchanged and no traffic request made.
        if (naviPath == null) {
            return;
        }

        naviLatLngList = naviPath.getCoordList();
        // The plan marker sits one third of the way along the coordinate list; for example, 90
        // coordinates give index 30. An empty list would make get(0) throw.
        LatLng latLng = RoutePlanningUtil.NaviLatLngToLatLng(naviLatLngList.get(naviLatLngList.size() / 3));
        if (plan == 0) {
            planMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_new_1_selected)));
        } else {
            planMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_new_2_selected)));
        }
        planMarker.setPosition(latLng);

        mRouteOverLay = new RouteOverLay(aMap, naviPath, this);
        mRouteOverLay.setTrafficLine(true);
        mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_mk_start));
        mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_mk_end));
        mRouteOverLay.addToMap();
        if (plan == 0) {
            // Traffic data is fetched only on the first selection of each route. After that the
            // cached list is reused. The result reaches handler, which stores it under the route
            // that requested it.
            if (itemPmList1 == null) {
                // The callback is bound to route 0 and this route's coordinates, so a late reply
                // still lands in itemPmList1 even if the user has switched to route 1.
                RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(naviLatLngList, routeCallback(0, naviLatLngList));
            } else {
                initMapData();
            }
            // Highlights the fast card and greys out the short one.
            setTextColor(true);
        } else {
            if (itemPmList2 == null) {
                // Same as above but bound to route 1, so the reply is stored in itemPmList2.
                RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(naviLatLngList, routeCallback(1, naviLatLngList));
            } else {
                initMapData();
            }
            setTextColor(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                RoutePlanningDao.clearData();
                finish();
                break;
            case R.id.ll_fast:
                selectPolyLine(0);
                break;
            case R.id.ll_short:
                selectPolyLine(1);
                break;
            case R.id.ll_detail:
                // selectedRoute is always 0 or 1 here, because onCreate has already selected route
                // 0.
                RouteLinePlanBean bean = routeLinePlanBeansList.get(selectedRoute);
                Intent intent = new Intent(mContext, RoutePlanInfoA.class);
                intent.putExtra("bean", bean);
                intent.putExtra("start_address", startAddress);
                intent.putExtra("end_address", endAddressName);
                // driverMode[selectedRoute] tells the next screen which planning mode produced
                // this route, using the same index as the bean.
                intent.putExtra("driver_type", driverMode[selectedRoute]);
                intent.putExtra("start_latitude", myLocation.latitude);
                intent.putExtra("start_longitude", myLocation.longitude);
                intent.putExtra("end_latitude", myEndLocation.latitude);
                intent.putExtra("end_longitude", myEndLocation.longitude);
                startActivity(intent);
                break;
            case R.id.ll_nav:
                // The navigator is stopped and destroyed, and this activity then finishes, so
                // aMapNavi must not be used after this branch.
                if (aMapNavi != null) {
                    aMapNavi.stopNavi();
                    aMapNavi.stopGPS();
                    aMapNavi.destroy();
                }

                Intent intent1 = new Intent(mContext, NavigationA.class);
                // Only the mode and the two endpoints are sent here, with no path or bean.
                intent1.putExtra("driver_type", driverMode[selectedRoute]);
                intent1.putExtra("start_latitude", myLocation.latitude);
                intent1.putExtra("start_longitude", myLocation.longitude);
                intent1.putExtra("end_latitude", myEndLocation.latitude);
                intent1.putExtra("end_longitude", myEndLocation.longitude);
                startActivity(intent1);
                this.finish();
                break;
        }
    }

    /**
     * Removes the markers of the route that is not selected: route 0 clears markerList2, any other
     * value clears markerList1. A list that handler has not created yet is skipped, and a cleared
     * list is emptied but kept.
     */
    void clearMapData() {
        if (selectedRoute == 0) {
            if (markerList2 != null) {
                for (Marker marker : markerList2) {
                    marker.remove();
                }
                markerList2.clear();
            }
        } else {
            if (markerList1 != null) {
                for (Marker marker : markerList1) {
                    marker.remove();
                }
                markerList1.clear();
            }
        }
    }

    /**
     * Called when traffic arrives or a route's cached traffic is reused; it performs only
     * clearMapData.
     */
    void initMapData() {
        clearMapData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressDialogHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private LatLngBounds bounds;

    @Override
    public void onMapLoaded() {
        if (mRouteOverLay != null) {
            // zoomToSpan runs only when a route overlay has been drawn.
            mRouteOverLay.zoomToSpan();
        }
        if (aMapNavi != null) {
            bounds = new LatLngBounds.Builder().include(myEndLocation)
                    .include(myLocation).build();
        }
        // Measuring with UNSPECIFIED specs gives the bottom panel's natural height even if layout
        // has not run yet, so the bottom padding can keep the route clear of the panel.
        final int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        ll_bottom.measure(width, height);
        int bottomPanelHeight = ll_bottom.getMeasuredHeight();
        LogUtils.d(TAG, "height: "+bottomPanelHeight);
        // The padding is 150 px on the left, right and top, and the panel height plus 50 at the
        // bottom; for example, a 300 px panel gives 350. Route 0's bounds are used whichever route
        // is selected.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(aMapNaviPaths.get(0).getBoundsForPath(), 150, 150, 150, bottomPanelHeight + 50));
    }
    /**
     * The selected card is drawn in green_a2 and the other in black_45. All six text views of a
     * card change together, so any new card field must be added to both branches.
     */
    private void setTextColor(boolean isFast){
        if (isFast){
            tv_short.setTextColor(getResources().getColor(R.color.black_45));
            short_time.setTextColor(getResources().getColor(R.color.black_45));
            short_dis.setTextColor(getResources().getColor(R.color.black_45));
            short_dis_unit.setTextColor(getResources().getColor(R.color.black_45));
            short_result.setTextColor(getResources().getColor(R.color.black_45));
            short_way.setTextColor(getResources().getColor(R.color.black_45));
            tv_fast.setTextColor(getResources().getColor(R.color.green_a2));
            fast_time.setTextColor(getResources().getColor(R.color.green_a2));
            fast_dis.setTextColor(getResources().getColor(R.color.green_a2));
            fast_dis_unit.setTextColor(getResources().getColor(R.color.green_a2));
            fast_result.setTextColor(getResources().getColor(R.color.green_a2));
            fast_way.setTextColor(getResources().getColor(R.color.green_a2));
        }else{
            tv_fast.setTextColor(getResources().getColor(R.color.black_45));
            fast_time.setTextColor(getResources().getColor(R.color.black_45));
            fast_dis.setTextColor(getResources().getColor(R.color.black_45));
            fast_dis_unit.setTextColor(getResources().getColor(R.color.black_45));
            fast_result.setTextColor(getResources().getColor(R.color.black_45));
            fast_way.setTextColor(getResources().getColor(R.color.black_45));
            tv_short.setTextColor(getResources().getColor(R.color.green_a2));
            short_time.setTextColor(getResources().getColor(R.color.green_a2));
            short_dis.setTextColor(getResources().getColor(R.color.green_a2));
            short_dis_unit.setTextColor(getResources().getColor(R.color.green_a2));
            short_result.setTextColor(getResources().getColor(R.color.green_a2));
            short_way.setTextColor(getResources().getColor(R.color.green_a2));
        }
    }

    /**
     * Cached traffic per route, null until handler stores a reply; RoutePlan reuses a non-null
     * list instead of fetching again.
     */
    private List<ItemPm> itemPmList1;
    private List<ItemPm> itemPmList2;
    /**
     * The handler is created on the main thread, so the traffic results are applied there. Each
     * result carries in arg1 the route that requested it and is stored under that route.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unchecked cast: whatever the sender put in obj must be a List<ItemPm>.
            List<ItemPm> itemPms = (List<ItemPm>) msg.obj;
            // An arg1 other than 0 or 1 stores nothing but still reaches initMapData.
            switch (msg.arg1) {
                case 0:
                    itemPmList1 = itemPms;
                    markerList1 = new ArrayList<Marker>();
                    break;
                case 1:
                    itemPmList2 = itemPms;
                    markerList2 = new ArrayList<Marker>();
                    break;
            }
            // Runs with the current selectedRoute, which may differ from arg1 if the user switched
            // routes while the request was pending.
            initMapData();
        }
    };


    /**
     * Builds a traffic callback bound to one route, so its result is stored under that route.
     */
    private RoadSubscribeUtil.JsonArrayCallback routeCallback(final int route, final List<NaviLatLng> coords) {
        final Handler routeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Forwards what and obj unchanged and stamps arg1 with the route index, so handler
                // can tell the two replies apart.
                handler.obtainMessage(msg.what, route, 0, msg.obj).sendToTarget();
            }
        };
        return new RoadSubscribeUtil.JsonArrayCallback() {
            @Override
            public void callback(boolean success, List<String> pointsBlocks, List symbolPointsBlocks, JSONArray array) {
                // A null array starts no request, so that route's list stays null and the next
                // selection of the route asks again.
                if (array != null) {
                    new GetSubTrafficNet(array, coords, routeHandler).execute(true);
                }
            }
        };
    }


}
