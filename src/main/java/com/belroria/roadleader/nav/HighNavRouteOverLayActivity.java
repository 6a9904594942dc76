/*
 * Shows the driving routes saved in RoutePlanningDao on an AMap map, lets the user pick one in a
 * cover-flow gallery, and marks the highway events that lie near the picked route. getData starts
 * the event request, and its result arrives in dataCallBack through EventBus. Picking a route runs
 * selectPolyLine, then RoutePlan, then filterData: the route is redrawn with traffic colours, and
 * a worker thread finds the events near it. A Handler then adds their markers on the main thread.
 * selectedRoute and olderPosition tie these steps together, and the per-route arrays cache the
 * filter results so each route is filtered only once.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.EventDetailsActivity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.adapter.RoutePlanningAdapter;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.nav.utils.RoutePlanningUtil;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.net.HighEventNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.HighLogoView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighNavRouteOverLayActivity extends NavBaseActivity implements View.OnClickListener {
    private static final String TAG = HighNavRouteOverLayActivity.class.getSimpleName();
    private ImageView ib_minus, ib_location, ib_add;
    private ImageView iv_back;
    private FancyCoverFlow gallery_flow;
    private Context mContext;
    /**
     * One entry per route slot, indexed by gallery position. Each value is passed on as
     * "driver_type" and "type" when a route is opened, and the array's length also sizes polyLines
     * and the adapter.
     */
    private int[] driverMode = new int[]{4, 2};
    /**
     * Only the length is read here. In initMapAndNavi, reaching index length - 1 (that is, 1) is
     * what makes the gallery visible and hands the beans to the adapter.
     */
    private Polyline[] polyLines = new Polyline[driverMode.length];
    private List<AMapNaviPath> aMapNaviPaths;
    private RouteOverLay mRouteOverLay;
    private RoutePlanningAdapter mRoutePlanAdapter;
    private List<RouteLinePlanBean> routeLinePlanBeansList = new ArrayList<>();
    private Marker mGPSMarker;
    private Marker planMarker;
    private LatLng myLocation;
    private LatLngBounds boundsForPath, bounds;
    /**
     * Index of the route chosen in the gallery. The camera listener and the marker Handler read it
     * to decide which route's markers to show.
     */
    private int selectedRoute;
    /**
     * Stays -1 until the first gallery selection. It filters out repeat selections of the same
     * item, names the route whose markers filterData hides, and tells dataCallBack that a route
     * was chosen before the events arrived.
     */
    private int olderPosition = -1;
    private String endAddressName;
    private LatLng myEndLocation;
    private boolean isMapLoad = false;
    /**
     * Both arrays have two slots and are created only in dataCallBack, so they are null before the
     * events load. highEntities[i] holds the events inside route i's bounding box and is written
     * by the worker thread. trueList[i] holds the events near route i and is written only by the
     * Handler.
     */
    private List<HighEventEntity>[] highEntities, trueList;

    List<HighEventEntity> highEventEntityList;

    /**
     * eventList markers are events of any type except 5 and 6. otherList markers are types 5 and
     * 6, whose visibility also follows the zoom level.
     */
    List<Marker> eventList1 = new ArrayList<>(), eventList2 = new ArrayList<>();
    List<Marker> otherList1 = new ArrayList<>(), otherList2 = new ArrayList<>();
    /**
     * The filtered events for route 0 and route 1. They are passed to HighNavInfoActivity and stay
     * empty until that route's filter result has arrived.
     */
    private ArrayList<HighEventEntity> highEventList1 = new ArrayList<>();
    private ArrayList<HighEventEntity> highEventList2 = new ArrayList<>();

    private View rl_event;
    private TextView tv_title, tv_describe, tv_time, tv_high_pn;
    private ImageView iv_type;
    RelativeLayout ll_high_logo;
    private LinearLayout ll_right;

    /**
     * The last clicked event marker and its entity, kept so its icon can be reset to the
     * unselected view on the next marker click or map tap.
     */
    private HighEventEntity lastHighEvent;
    private Marker lastMarker;

    HighEventEntity selectEvent;

    /**
     * Zoom from the last finished camera move, and 0 before any move finishes. Markers of types 5
     * and 6 that the Handler creates while it is below 10 start hidden.
     */
    private float zoom;
    /**
     * Gallery height in pixels, also reused as the bottom camera padding so that the route is not
     * drawn under the gallery.
     */
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus is registered before getData starts the event request, so the result event
        // already has a subscriber. initMap runs before initView because initView attaches
        // listeners to aMap. initMapAndNavi comes last because it needs the locations and paths
        // that getData loads.
        setContentView(R.layout.activity_nav_map);
        EventBus.getDefault().register(this);
        mContext = this;
        getData();
        initMap(savedInstanceState);
        initView();
        initMapAndNavi();
    }

    private void getData() {
        // The start point, end point and route paths all come from RoutePlanningDao; only the end
        // address name and the "list" extra come from the intent.
        myEndLocation = RoutePlanningDao.getEndLatLng();
        myLocation = RoutePlanningDao.getStartLatLng();
        endAddressName = getIntent().getStringExtra("endAddress");
        aMapNaviPaths = RoutePlanningDao.getaMapNaviPathList();

        List<String> list = getIntent().getStringArrayListExtra("list");

        String uid = RoadApplication.getInstance().mUser.getUid();
        // An empty user id is sent as "0". The response is not returned here; it comes back as a
        // BaseEvent in dataCallBack.
        if (StringUtils.isEmpty(uid)) uid = "0";
        new HighEventNet(uid, list, 0).execute(true);
    }

    private void initView() {
        ib_minus = (ImageView) findViewById(R.id.ib_minus);
        ib_location = (ImageView) findViewById(R.id.ib_location);
        ib_add = (ImageView) findViewById(R.id.ib_add);
        gallery_flow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_event = findViewById(R.id.rl_event);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_high_pn = (TextView) findViewById(R.id.tv_high_pn);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_high_logo = (RelativeLayout) findViewById(R.id.ll_high_logo);
        findViewById(R.id.tv_list).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery_flow.getLayoutParams();
        // 120 dp becomes the gallery's pixel height. The gallery stays invisible until
        // initMapAndNavi has route beans to show.
        height = DensityUtil.dip2px(this, 120);
        params.height = height;
        gallery_flow.setLayoutParams(params);
        gallery_flow.setSpacing(30);
        gallery_flow.setVisibility(View.INVISIBLE);
        iv_back.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_location.setOnClickListener(this);
        ib_minus.setOnClickListener(this);
        mRoutePlanAdapter = new RoutePlanningAdapter(driverMode, this);
        gallery_flow.setAdapter(mRoutePlanAdapter);
        gallery_flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Re-selecting the current item does nothing. olderPosition is updated only after
                // selectPolyLine, so filterData still sees the previous route and can hide its
                // markers.
                if (position != olderPosition) {
                    selectedRoute = position;
                    selectPolyLine(position);
                    // This camera move to the start-to-end bounds, with 150 px padding, replaces
                    // the fit to the path that RoutePlan has just made.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                    olderPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mRoutePlanAdapter.setOnClickListener(new RoutePlanningAdapter.OnClickListener() {
            @Override
            public void onClick(int action, int position) {
                switch (action) {
                    case 1://进行导航
                        // The navigator is stopped and destroyed before NavigationA starts; it
                        // gets the route's driverMode value and both endpoints, and this screen
                        // then finishes.
                        if (aMapNavi != null) {
                            aMapNavi.stopNavi();//stopNavi
                            aMapNavi.stopGPS();
                            aMapNavi.destroy();
                        }
                        Intent intent = new Intent(mContext, NavigationA.class);
                        intent.putExtra("driver_type", driverMode[position]);
                        intent.putExtra("start_latitude", myLocation.latitude);
                        intent.putExtra("start_longitude", myLocation.longitude);
                        intent.putExtra("end_latitude", myEndLocation.latitude);
                        intent.putExtra("end_longitude", myEndLocation.longitude);
                        startActivity(intent);
                        finish();
                        break;
                    case 2://列表
                        if (routeLinePlanBeansList == null || routeLinePlanBeansList.size() <= 0) {
                            break;
                        }
                        RouteLinePlanBean bean = routeLinePlanBeansList.get(position);
                        Intent intent2 = new Intent(mContext, HighNavInfoActivity.class);
                        intent2.putExtra("bean", bean);
                        // Route 0 sends highEventList1 and any other position sends
                        // highEventList2. A list sent before that route's filter has finished is
                        // still empty.
                        if (position == 0) {
                            intent2.putParcelableArrayListExtra("data", highEventList1);
                        } else {
                            intent2.putParcelableArrayListExtra("data", highEventList2);
                        }
                        intent2.putExtra("position", position);
                        intent2.putExtra("end_address", endAddressName);
                        intent2.putExtra("driver_type", driverMode[position]);
                        intent2.putExtra("start_latitude", myLocation.latitude);
                        intent2.putExtra("start_longitude", myLocation.longitude);
                        intent2.putExtra("end_latitude", myEndLocation.latitude);
                        intent2.putExtra("end_longitude", myEndLocation.longitude);
                        intent2.putExtra("type", driverMode[position]);
                        startActivity(intent2);
                        break;
                }
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map swaps the event card back for the gallery. lastMarker is not
                // cleared, so later taps reset the same marker's icon again.
                rl_event.setVisibility(View.GONE);
                gallery_flow.setVisibility(View.VISIBLE);
                if (lastMarker != null) {//清楚上一次选中的覆盖物
                    lastMarker.setIcon(BitmapDescriptorFactory.fromView(lastHighEvent.getIconView(mContext, lastHighEvent.getType(), false)));
                }
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // The previous selection is un-highlighted first, so at most one marker shows the
                // selected icon at a time.
                if (lastMarker != null) {
                    lastMarker.setIcon(BitmapDescriptorFactory.fromView(lastHighEvent.getIconView(mContext, lastHighEvent.getType(), false)));
                }
                Object object = marker.getObject();
                // Only markers that carry a HighEventEntity (set by the Handler in filterData)
                // open the event card. The GPS and route-label markers fall through to the default
                // handling, because the method returns false.
                if (object != null) {
                    HighEventEntity highEntity = (HighEventEntity) object;
                    rl_event.setVisibility(View.VISIBLE);
                    gallery_flow.setVisibility(View.GONE);
                    setData(highEntity);
                    marker.setIcon(BitmapDescriptorFactory.fromView(highEntity.getIconView(mContext, highEntity.getType(), true)));
                    marker.setToTop();
                    lastMarker = marker;
                    lastHighEvent = highEntity;
                }
                // marker 对象被点击时回调的接口
                // 返回 true 则表示接口已响应事件，否则返回false
                return false;
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

                // The stored zoom is also read by showMarker and by the Handler. The thresholds
                // differ: here 9 shows camera-type markers, while new markers start hidden below
                // 10. At 9.5, for example, a marker created now stays hidden until the next camera
                // move finishes.
                zoom = cameraPosition.zoom;
                // Only the currently selected route (selectedRoute) is updated. The other route's camera-type
                // markers keep whatever visibility they had, which showMarker(olderPosition,
                // false) set when the selection changed.
                if (zoom >= 9) {//显示摄像头 监控等覆盖物
                    if (selectedRoute == 0) {
                        for (Marker marker : otherList1) {
                            marker.setVisible(true);
                        }
                    } else if (selectedRoute == 1) {
                        for (Marker marker : otherList2) {
                            marker.setVisible(true);
                        }
                    }
                } else {//不显示
                    if (selectedRoute == 0) {
                        for (Marker marker : otherList1) {
                            marker.setVisible(false);
                        }
                    } else if (selectedRoute == 1) {
                        for (Marker marker : otherList2) {
                            marker.setVisible(false);
                        }
                    }
                }
            }
        });
    }

    public void setData(HighEventEntity highEventEntity) {
        // The event is kept in selectEvent so that a tap on rl_event can open its details.
        selectEvent = highEventEntity;
        tv_title.setText(highEventEntity.getT());
        tv_describe.setText(highEventEntity.getC());
        tv_describe.setTextColor(getResources().getColor(R.color.popview_gray));
        // The logo view gets a flag for whether the road code contains "G", together with the code
        // and the road name.
        View logoView = HighLogoView.getView(this, highEventEntity.getRc().contains("G"), highEventEntity.getRc(), highEventEntity.getRn());
        ll_high_logo.removeAllViews();
        ll_high_logo.addView(logoView);
        iv_type.setImageResource(highEventEntity.getTypeResId());

        final int type = highEventEntity.getType();
        // Types 5, 6 and 1 show the right-hand column with getPn(). Type 5 shows the distance from
        // the user's located city to the event. Types 6 and 1 take their text and status from the
        // box.
        if (type == 5 || type == 6 || type == 1) {
            //显示右边的
            ll_right.setVisibility(View.VISIBLE);
            tv_high_pn.setText(highEventEntity.getPn());
            if (type == 5) {//监控
                tv_time.setText("距您" + GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(), GPSHelper.getGPSLatLng(highEventEntity.getG(), ",")) + "公里");
            } else {
                HighEventEntity.Box box = highEventEntity.getBox();
                if (box != null) {
                    tv_describe.setText(box.getD1_c());
                    String aType = box.getA_type();
                    // Only an a_type of exactly "正常" is drawn green with the distance. Any other
                    // value, including an empty or invalid one, counts as congestion and shows how
                    // long it has lasted. For example, a pt 30 minutes in the past gives 1,800,000
                    // ms to formatCarLocuStopTime.
                    if (StringUtils.isValid(aType) && aType.equals("正常")) {//正常
                        tv_describe.setTextColor(getResources().getColor(R.color.green));
                        tv_time.setText("距您" + GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(), GPSHelper.getGPSLatLng(highEventEntity.getG(), ",")) + "公里");
                    } else {//拥挤
                        long curTime = System.currentTimeMillis();
                        long time = curTime - DateUtil.getLong(box.getPt());//持续时间
                        String stopTime = DateUtil.formatCarLocuStopTime(time);
                        tv_time.setText("已持续" + stopTime);
                        tv_describe.setTextColor(getResources().getColor(R.color.popview_red));
                    }
                } else {
                    // With no box the method returns here, before rl_event's click listener is
                    // set.
                    ll_right.setVisibility(View.GONE);
                    return;
                }

            }
        } else {
            ll_right.setVisibility(View.GONE);
        }
        rl_event.setOnClickListener(this);
    }

    private void initMapAndNavi() {
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // Both markers are created once and reused. The location marker stays at the stored start
        // point, and RoutePlan moves planMarker onto the chosen route.
        mGPSMarker = addMarker(R.drawable.mk_location);
        planMarker = addMarker(R.drawable.navi_new_1_selected);
        mGPSMarker.setPosition(myLocation);
        if (aMapNaviPaths != null) {
            for (int i = 0; i < aMapNaviPaths.size(); i++) {
                // Traffic state comes from aMapNavi, not from the path at index i, so every bean
                // gets the same state.
                double state = RoutePlanningUtil.getRouteTraffic(aMapNavi);
                RouteLinePlanBean bean = RoutePlanningUtil.setRouteLineInfo(aMapNaviPaths.get(i), state);
                String name = RoutePlanningUtil.getPassingPoint(RoutePlanningDao.getGuides().get(i));
                bean.setByWay(name);
                routeLinePlanBeansList.add(bean);
                if (i == polyLines.length - 1) {
                    gallery_flow.setVisibility(View.VISIBLE);
                    if (routeLinePlanBeansList.size() > 0 && mRoutePlanAdapter != null) {
                        mRoutePlanAdapter.setListInfo(routeLinePlanBeansList);
                    }
                }
            }
        }
    }

    private void selectPolyLine(int position) {
        RoutePlan(position);
    }

    /**
     * 路线规划
     */
    private void RoutePlan(int plan) {
        // The previous overlay is removed so that only the chosen route is drawn.
        if (mRouteOverLay != null) {
            mRouteOverLay.removeFromMap();
        }
        AMapNaviPath naviPath = aMapNaviPaths.get(plan);
        if (naviPath == null) return;
        List<NaviLatLng> naviLatLngList = naviPath.getCoordList();
        // The route label sits at the coordinate one third of the way along the list; for example,
        // 90 points gives index 30.
        LatLng latLng = RoutePlanningUtil.NaviLatLngToLatLng(naviLatLngList.get(naviLatLngList.size() / 3));
        if (plan == 0) {
            planMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_new_1_selected)));
        } else {
            planMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_new_2_selected)));
        }
        planMarker.setPosition(latLng);
        mRouteOverLay = new RouteOverLay(aMap, naviPath, this);
        mRouteOverLay.setTrafficLine(true);
        RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
        // Unknown and smooth traffic share the green line, while jam and very-jam share the red
        // one.
        routeOverlayOptions.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.nav_line_green));
        routeOverlayOptions.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.nav_line_green));
        routeOverlayOptions.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.nav_line_yellow));
        routeOverlayOptions.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.nav_line_red));
        routeOverlayOptions.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.nav_line_red));
        mRouteOverLay.setRouteOverlayOptions(routeOverlayOptions);
        // setWidth can throw AMapNaviException. It is only logged, and the overlay is still added
        // at its default width.
        try {
            mRouteOverLay.setWidth(20);
        } catch (AMapNaviException e) {
            e.printStackTrace();
        }
        mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_mk_start));
        mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_mk_end));
        mRouteOverLay.addToMap();
        // The path is fitted with 150 px on the left, top and right, and height + 100 at the
        // bottom so it clears the gallery. For example, a 360 px gallery gives a bottom padding of
        // 460 px.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(naviPath.getBoundsForPath(), 150, 150, 150, height + 100));
        boundsForPath = naviPath.getBoundsForPath();

        //开始过滤路线上的事件点
        filterData(naviLatLngList, selectedRoute, boundsForPath);
    }

    //将路径上的事件点过滤出来
    /*
    * 先取路线范围内的事件点，路线上的线段超过4公里则取线段的终点，与事件点求距离　小于３公里的即为要显示的事件点。
    * */
    Handler handler;

    /**
     * Does nothing until the events have loaded. It hides the previous route's markers and then
     * either shows the cached markers for the selected route or filters again on a worker thread.
     * The Handler is created on the first call. It is bound to the calling thread's looper, so it
     * needs to be created from the UI flow that draws the markers.
     */
    void filterData(final List<NaviLatLng> naviLatLngList, final int selectPosition, final LatLngBounds latLngBounds) {
        if (highEventEntityList != null) {
            //将不该显示的覆盖物隐藏
            if (olderPosition >= 0) {
                showMarker(olderPosition, false);
            }
            //显示处于选中的覆盖物  如果集合不为空即已经过滤过了则使用内存数据，反之则数据计算
            if (trueList[selectPosition] != null) {
                showMarker(selectPosition, true);
            } else {
                if (handler == null) {
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // A route chosen again before its first filter finished has a second
                            // thread; only the first result to arrive is drawn.
                            if (msg.obj != null && trueList[msg.arg1] == null) {
                                List<HighEventEntity> rightList = (List<HighEventEntity>) msg.obj;
                                trueList[msg.arg1] = rightList;
                                for (HighEventEntity event : rightList) {
                                    // Each event gets a marker anchored near its bottom centre,
                                    // drawn with the unselected icon. The entity is attached to
                                    // the marker so that onMarkerClick can rebuild the event card
                                    // from it.
                                    final Marker marker = aMap.addMarker(new MarkerOptions()
                                            .position(GPSHelper.getGPSLatLng(event.getG(), ","))
                                            .anchor(0.5F, 0.9F)
                                            .icon(BitmapDescriptorFactory
                                                    .fromView(event.getIconView(mContext, event.getType(), false))));
                                    marker.setObject(event);
                                    //将覆盖物存入集合，用于隐藏使用
                                    if (msg.arg1 == 0) {//第一条路线
                                        // Types 6 and 5 go into the zoom-controlled list, and all
                                        // other types go into the plain list. Every event is also
                                        // added to that route's event list for the list screen.
                                        if (event.getType() == 6 || event.getType() == 5) {//监控
                                            if (zoom < 10) {//不显示
                                                marker.setVisible(false);
                                            }
                                            otherList1.add(marker);
                                        } else {
                                            eventList1.add(marker);
                                        }
                                        highEventList1.add(event);
                                    } else {//第二条路线
                                        if (event.getType() == 6 || event.getType() == 5) {//监控
                                            if (zoom < 10) {//不显示
                                                marker.setVisible(false);
                                            }
                                            otherList2.add(marker);
                                        } else {
                                            eventList2.add(marker);
                                        }
                                        highEventList2.add(event);
                                    }
                                }
                                // A route left before its filter finished keeps its markers hidden.
                                if (msg.arg1 != selectedRoute) {
                                    showMarker(msg.arg1, false);
                                }
                            }
                        }
                    };
                }
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The bounding-box pass runs once per route. Events whose coordinates
                        // parse with a latitude or longitude of 0 are skipped, and the rest are
                        // kept if they fall inside the route's bounds.
                        if (highEntities[selectPosition] == null) {//如果第一次没有取过值则将所有指定路线上的事件点取出来 只取一次
                            List<HighEventEntity> list = new ArrayList<>();
                            for (int i = 0; i < highEventEntityList.size(); i++) {
                                LatLng latLng = GPSHelper.getGPSLatLng(highEventEntityList.get(i).getG(), ",");
                                if (latLng.latitude != 0 && latLng.longitude != 0) {
                                    if (latLngBounds.contains(latLng)) {//该点在路线范围内
                                        list.add(highEventEntityList.get(i));
                                    }
                                }
                            }
                            highEntities[selectPosition] = list;
                        }
                        List<HighEventEntity> list = highEntities[selectPosition];//路线范围内的事件点
                        List<HighEventEntity> rightList = new ArrayList<>();//这个线段上正确的点
                        LatLng aLatLng = new LatLng(naviLatLngList.get(0).getLatitude(), naviLatLngList.get(0).getLongitude());
                        // Sample points are taken about 4 km apart. aLatLng moves only when a
                        // point lies more than 4000 m in a straight line from it, and only that
                        // new point is tested against events. For example, with points at 0, 1.5,
                        // 3 and 4.5 km along a straight road, only the 4.5 km point is tested. The
                        // first coordinate itself is never a test point.
                        for (int i = 1; i < naviLatLngList.size(); i++) {
                            LatLng bLatLng = new LatLng(naviLatLngList.get(i).getLatitude(), naviLatLngList.get(i).getLongitude());
                            float disSegment = AMapUtils.calculateLineDistance(aLatLng, bLatLng);//线段长度
                            if (disSegment > 4000) {//一段线段超过 4 公里则需要进行过滤
                                aLatLng = bLatLng;
                                for (int j = 0; j < list.size(); j++) {
                                    LatLng position = GPSHelper.getGPSLatLng(list.get(j).getG(), ",");
                                    float dis = AMapUtils.calculateLineDistance(position, aLatLng);
                                    // An event within 3000 m of several tested points is added
                                    // once, at its first match.
                                    if (dis < 3000 && !rightList.contains(list.get(j))) {
                                        rightList.add(list.get(j));
                                    }
                                }
                            }
                        }

                        // Results go back through the Handler because markers and the trueList
                        // write must happen on the thread that created the Handler. arg1 carries
                        // the route index, since selectedRoute may have changed before the message arrives.
                        Message msg = new Message();
                        msg.obj = rightList;
                        msg.arg1 = selectPosition;
                        handler.sendMessage(msg);
                    }
                }.start();

            }
        }
    }

    /**
     * Only positions 0 and 1 are handled. Camera-type markers change only when the zoom is 9 or
     * more; below that they keep the state the camera listener gave them. For example, hiding
     * route 0 at zoom 8 leaves otherList1 untouched.
     */
    void showMarker(int position, boolean isVisible) {
        if (position == 0) {
            //显示摄像头 监控等覆盖物
            if (otherList1.size() > 0) {
                if (zoom >= 9) {//满足显示条件则显示
                    for (Marker marker : otherList1) {
                        marker.setVisible(isVisible);
                    }
                }
            }
            if (eventList1.size() > 0) {
                for (Marker marker : eventList1) {
                    marker.setVisible(isVisible);
                }
            }
        }
        if (position == 1) {
            //显示摄像头 监控等覆盖物
            if (otherList2.size() > 0) {
                if (zoom >= 9) {//满足显示条件则显示
                    for (Marker marker : otherList2) {
                        marker.setVisible(isVisible);
                    }
                }
            }
            if (eventList2.size() > 0) {
                for (Marker marker : eventList2) {
                    marker.setVisible(isVisible);
                }
            }
        }
    }


    /**
     * 监听自定义控件的操作
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Going back clears the saved route data in RoutePlanningDao before the screen
                // closes.
                RoutePlanningDao.clearData();
                finish();
                break;
            case R.id.rl_event:
                // The selected event is handed over as the current entity, and
                // EventDetailsActivity is started without any extras.
                HighEventEntity.setCurHighEventEntity(selectEvent);
                Intent intent = new Intent(mContext, EventDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_location://定位
                centerToMyLocation();
                break;
            case R.id.ib_minus://缩小
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.ib_add://放大
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                }
                break;
        }
    }

    private void centerToMyLocation() {
        // The marker and camera go back to the saved start point, not to a live position, and the
        // zoom is kept.
        if (myLocation != null) {
            mGPSMarker.setPosition(myLocation);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(myLocation));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog still showing is hidden whenever the screen pauses.
        progressDialogHide();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so no events are delivered
        // after the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMapLoaded() {

        // The start-to-end bounds, which the gallery selection uses for its camera move, are built
        // only when aMapNavi exists. The first camera fit uses path 0 with height + 50 as the
        // bottom padding.
        if (aMapNavi != null) {
            bounds = new LatLngBounds.Builder()
                    .include(myEndLocation)
                    .include(myLocation)
                    .build(); //起点和终点所在的区域
        }
        isMapLoad = true;
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(aMapNaviPaths.get(0).getBoundsForPath(), 150, 150, 150, height + 50));
    }


    /**
     * POSTING mode is required because the handler calls cancelEventDelivery, which EventBus
     * allows only in posting-thread subscribers. Priority 100 makes this subscriber run before
     * lower-priority ones, which then receive none of these events.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.POSTING)
    public void dataCallBack(final BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case Local.HIGH_LIST_EVENT_SUCCESS:
                LogUtils.e(TAG, "isLoad" + isMapLoad);
                highEventEntityList = (List<HighEventEntity>) baseEvent.getObject();
                // New arrays reset both per-route caches, so each route is filtered again on its
                // next selection.
                highEntities = new ArrayList[2];
                trueList = new ArrayList[2];
                // A route chosen before the events arrived is filtered now.
                if (olderPosition >= 0) {
                    filterData(aMapNaviPaths.get(selectedRoute).getCoordList(), selectedRoute, boundsForPath);
                }
                break;
            case Local.HIGH_EVENT_FAIL:
                ToastUtils.showLongToast(mContext, mContext.getString(R.string.toast_get_data_fail));
                break;
        }
        // Delivery is cancelled for every event this method receives, whatever its id.
        EventBus.getDefault().cancelEventDelivery(baseEvent);
    }

}
