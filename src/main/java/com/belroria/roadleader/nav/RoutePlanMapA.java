/*
 * Shows the planned driving routes stored in RoutePlanningDao on an AMap, with a gallery of route
 * summaries at the bottom and a horizontal card list of traffic items along the chosen route.
 * Choosing a gallery entry draws that route's overlay. The first time each route is chosen, its
 * traffic points are requested. The reply comes back through a per-route relay Handler into
 * handler, which caches the list by route index and draws markers only if that route is still
 * selected. initMapData turns cached items into markers and cards, and marker clicks, card
 * scrolling and map clicks keep the highlighted marker and the visible card in step. The gallery
 * adapter's click actions either start navigation or open the route's details screen.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.sd.widget.recycleView.J_CardLinearSnapHelper;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.TrafficMainAdapter;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.nav.adapter.RoutePlanningAdapter;
import com.belroria.roadleader.nav.bean.ItemPm;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.nav.utils.RoadSubscribeUtil;
import com.belroria.roadleader.nav.utils.RoutePlanningUtil;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.net.GetSubTrafficNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Route index 0 or 1 is used throughout: it picks the gallery entry, the path in aMapNaviPaths,
 * the guide, the driverMode entry and which of the two item and marker caches is used.
 */
public class RoutePlanMapA extends NavBaseActivity implements View.OnClickListener {
    private static final String TAG = RoutePlanMapA.class.getSimpleName();
    /**
     * Traffic items cached per route. Each stays null until the first reply for that route
     * arrives, and RoutePlan checks this to choose between fetching and redrawing.
     */
    private List<ItemPm> itemPmList1;
    private List<ItemPm> itemPmList2;
    /**
     * Items of the route currently drawn, indexed the same as its cards and markers (nPos).
     */
    List<ItemMovie> listTraffic;
    /**
     * Markers drawn for route 0 and route 1; handler creates each list when that route's items
     * first arrive.
     */
    public List<Marker> markerList1;
    public List<Marker> markerList2;
    /**
     * One entry per route; passed as driver_type to the next screen, and its length sizes
     * polyLines.
     */
    private int driverMode[] = new int[]{4, 2};
    /**
     * Only its length is read, in initMapAndNavi.
     */
    private Polyline[] polyLines = new Polyline[driverMode.length];
    private RouteOverLay mRouteOverLay;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ImageView iv_back;
    private FancyCoverFlow gallery_flow;
    private RoutePlanningAdapter mRoutePlanAdapter;
    /**
     * Start-to-end bounds built in onMapLoaded; null until then.
     */
    private LatLngBounds bounds;
    List<NaviLatLng> naviLatLngList;
    private LatLng myEndLocation;
    private LatLng myLocation;
    private String endAddressName;
    private List<AMapNaviPath> aMapNaviPaths;
    private ImageView ib_minus;
    private ImageView ib_add;
    private ImageView ib_location;
    /**
     * Gallery height in pixels, also used as extra bottom padding when fitting the camera.
     */
    private int height;

    private Context mContext;
    /**
     * selectedMarker is the highlighted traffic marker, paired with selectedMarkerIndex into
     * listTraffic.
     */
    private Marker mGPSMarker, selectedMarker;

    private List<RouteLinePlanBean> routeLinePlanBeansList = new ArrayList<>();
    /**
     * 统计滚动的距离
     */
    private int mCurrentItemOffset;
    private double left;//左右空出比例为10%

    /**
     * Removes the markers of the route that is not selected. With selectedRoute 0 it clears
     * markerList2, and with any other value, including the initial -1, it clears markerList1. Each
     * list is emptied as well as taken off the map, so a later initMapData can refill it.
     */
    void clearMapData() {
        if (selectedRoute == 0) {
            if (markerList2 != null) {
                for (Marker m : markerList2)
                    m.remove();
                markerList2.clear();
            }
        } else {
            if (markerList1 != null) {
                for (Marker m : markerList1)
                    m.remove();
                markerList1.clear();
            }
        }
    }

    private TrafficMainAdapter adapter;

    /**
     * This runs after selectedRoute has been set, so clearMapData removes the other route's
     * markers and the new markers go into the list for the selected route. Each movie.nPos equals
     * its index in listTraffic. A marker click uses it to scroll the card list to the matching
     * card.
     */
    void initMapData(List<ItemPm> list) {
        clearMapData();
        // This also replaces the card adapter, so cards and markers share indexes.
        listTraffic = initBottomData(list);
        for (int i = 0; i < listTraffic.size(); i++) {
            ItemMovie movie = listTraffic.get(i);
            movie.setDataType(2);
            movie.nPos = i;
            // Anchor 0.5, 0.9 puts the point near the bottom centre of the icon view. The
            // unselected icon (false) is used until setItemSelect highlights one.
            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromView(movie.getIconView(context, 2, false)))
                    .position(movie.gps));
            // The ItemMovie travels with the marker so the click listener can read nPos.
            marker.setObject(movie);
            movie.addMarker(marker);
            if (selectedRoute == 0)
                markerList1.add(marker);
            else
                markerList2.add(marker);
        }
    }

    /**
     * Copies the ItemPm fields onto a new ItemMovie each; as is cast to int, dropping any
     * fraction.
     */
    private List<ItemMovie> initBottomData(List<ItemPm> list) {
        List<ItemMovie> listTmp = new ArrayList<>();
        ItemMovie movie;
        for (ItemPm pm : list) {
            movie = new ItemMovie();
            movie.gps = pm.gps;
            movie.as = (int) pm.as;
            movie.fBearing = pm.fBearing;
            movie.rt = pm.nRT;
            movie.street = pm.rs;
            movie.u = pm.u;
            movie.tu = pm.strImgUrl;
            movie.time = pm.t;
            listTmp.add(movie);
        }

        if (listTmp != null) {
            // A new adapter shows the card list from its start, so the accumulated scroll offset
            // is zeroed with it to keep the index computed in onScrollStateChanged in step.
            adapter = new TrafficMainAdapter(this, listTmp);
            recyclerView.setAdapter(adapter);
            mCurrentItemOffset = 0;
        }
        return listTmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_map);
        mContext = this;
        // getData runs first because initMapAndNavi reads the paths and start point it loads.
        // initMap runs before initView, which attaches listeners to aMap and sets up the gallery
        // that initMapAndNavi then fills.
        getData();
        // 初始化地图
        initMap(savedInstanceState);
        initView();
        initMapAndNavi();
    }


    private void getData() {
        // All route data comes from state stored in RoutePlanningDao; the back button clears it.
        myEndLocation = RoutePlanningDao.getEndLatLng();
        myLocation = RoutePlanningDao.getStartLatLng();
        endAddressName = getIntent().getStringExtra("endAddress");
        aMapNaviPaths = RoutePlanningDao.getaMapNaviPathList();
    }

    private void initView() {
        ib_minus = (ImageView) findViewById(R.id.ib_minus);
        ib_location = (ImageView) findViewById(R.id.ib_location);
        ib_add = (ImageView) findViewById(R.id.ib_add);
        gallery_flow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        //显示模式
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // In show mode the card list is made 300 dp tall.
        if (RoadApplication.isShowMode)
            recyclerView.getLayoutParams().height = DensityUtil.dip2px(this, 300);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//横向
        recyclerView.setLayoutManager(linearLayoutManager);
        // Cards take 80% of the screen width and each side gets the remaining 10%; on a 1080 px
        // screen left is (1080 - 864) / 2 = 108.
        left = ((double) RoadApplication.displayMetrics.widthPixels - (RoadApplication.displayMetrics.widthPixels * 0.8)) / 2;
        //间距由左边距决定
        recyclerView.addItemDecoration(new SpacesItemDecoration(20, left, left));

        J_CardLinearSnapHelper mLinearSnapHelper = new J_CardLinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(recyclerView);
        findViewById(R.id.tv_list).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery_flow.getLayoutParams();
        // Kept in height so onMapLoaded can keep the route clear of the gallery.
        height = DensityUtil.dip2px(this, 120);
        params.height = height;
        gallery_flow.setLayoutParams(params);
        gallery_flow.setSpacing(30);
        // Stays invisible until initMapAndNavi has summaries for it.
        gallery_flow.setVisibility(View.INVISIBLE);

        //设置监听
        iv_back.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_location.setOnClickListener(this);
        ib_minus.setOnClickListener(this);
        mRoutePlanAdapter = new RoutePlanningAdapter(driverMode, RoutePlanMapA.this);
        gallery_flow.setAdapter(mRoutePlanAdapter);
        gallery_flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedRoute starts at -1, so the first selection reported for any position
                // draws that route; reselecting the route already shown does nothing.
                if (position != selectedRoute) {
                    selectPolyLine(position);
                    // Uses bounds, which onMapLoaded sets. Before the map loads it is still null
                    // and the camera is left for onMapLoaded to place.
                    if (bounds != null)
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRoutePlanAdapter.setOnClickListener(new RoutePlanningAdapter.OnClickListener() {
            @Override
            public void onClick(int action, int position) {
                // Action 1 starts navigation on the route at position, and action 2 opens its
                // details. position indexes both driverMode and routeLinePlanBeansList.
                switch (action) {
                    case 1:
                        // This screen's navigator is stopped and destroyed before the navigation
                        // screen starts, and finish removes this activity from the back stack.
                        if (aMapNavi != null) {
                            aMapNavi.stopNavi();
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
                    case 2:
                        // Nothing opens until the summaries exist.
                        if (routeLinePlanBeansList != null && routeLinePlanBeansList.size() > 0) {
                            RouteLinePlanBean planBean = routeLinePlanBeansList.get(position);
                            intent = new Intent(mContext, RoutePlanInfoA.class);
                            intent.putExtra("bean", planBean);
                            intent.putExtra("end_address", endAddressName);
                            intent.putExtra("driver_type", driverMode[position]);
                            intent.putExtra("start_latitude", myLocation.latitude);
                            intent.putExtra("start_longitude", myLocation.longitude);
                            intent.putExtra("end_latitude", myEndLocation.latitude);
                            intent.putExtra("end_longitude", myEndLocation.longitude);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });

        recyclerView.addOnScrollListener(onScrollListener);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only traffic markers carry an ItemMovie, so clicks on the location and route
                // markers do nothing. Returning true marks every marker click as handled.
                if (marker.getObject() != null) {
                    ItemMovie item = (ItemMovie) marker.getObject();
                    moveToPosition(item.nPos);
                    // Cards replace the gallery while a traffic marker is in focus.
                    recyclerView.setVisibility(View.VISIBLE);
                    gallery_flow.setVisibility(View.GONE);
                }
                return true;
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                recyclerView.setVisibility(View.GONE);
                gallery_flow.setVisibility(View.VISIBLE);
                // Puts back the unselected icon of the last highlighted marker. It is looked up by
                // selectedMarkerIndex in the current listTraffic.
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromView(listTraffic.get(selectedMarkerIndex).getIconView(context, 2, false)));
                }
                selectedMarkerIndex = -1;
                selectedMarker = null;
            }
        });
    }

    private void initMapAndNavi() {
        // mGPSMarker marks the start point and planMarker labels the selected route; RoutePlan
        // moves it and changes its icon.
        mGPSMarker = addMarker(R.drawable.mk_location);
        planMarker = addMarker(R.drawable.navi_new_1_selected);
        mGPSMarker.setPosition(myLocation);
        RouteLinePlanBean routeLinePlanBean = null;
        // One summary per path. Guides are read at the same index, so the stored guide list must
        // be at least as long as the path list.
        for (int i = 0; i < aMapNaviPaths.size(); i++) {
            double roadCondition = RoutePlanningUtil.getRouteTraffic(aMapNavi);
            routeLinePlanBean = RoutePlanningUtil.setRouteLineInfo(aMapNaviPaths.get(i), roadCondition);
            String passingPoint = RoutePlanningUtil.getPassingPoint(RoutePlanningDao.getGuides().get(i));
            routeLinePlanBean.setByWay(passingPoint);
            routeLinePlanBeansList.add(routeLinePlanBean);
            // When the loop reaches index polyLines.length - 1, i.e. 1, the gallery is shown and
            // handed the list, which by then holds both summaries.
            if (i == (polyLines.length - 1)) {
                gallery_flow.setVisibility(View.VISIBLE);
                if (routeLinePlanBeansList.size() > 0 && mRoutePlanAdapter != null) {
                    mRoutePlanAdapter.setListInfo(routeLinePlanBeansList);
                }
            }
        }
    }

    private Marker planMarker;
    /**
     * -1 means no route has been chosen yet; selectPolyLine sets it.
     */
    private int selectedRoute = -1;
    /**
     * Card index last highlighted. Scrolling compares against it so that the same card is not
     * selected again.
     */
    private int lastPosition = -1;

    private void selectPolyLine(int position) {
        // Set before RoutePlan so that initMapData and handler see the new route.
        selectedRoute = position;
        RoutePlan(position);
    }


    private void RoutePlan(int i) {
        // Only one route overlay is on the map at a time.
        if (mRouteOverLay != null) {
            mRouteOverLay.removeFromMap();
        }
        AMapNaviPath path = aMapNaviPaths.get(i);
        if (null != path) {
            naviLatLngList = path.getCoordList();
            // The route label sits a third of the way along the coordinates; with 300 points it
            // uses index 100.
            LatLng latLng = RoutePlanningUtil.NaviLatLngToLatLng(naviLatLngList.get(naviLatLngList.size() / 3));
            // Route 0 gets the first label image and every other index gets the second.
            if (i == 0)
                planMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_new_1_selected)));
            else
                planMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_new_2_selected)));
            planMarker.setPosition(latLng);
            mRouteOverLay = new RouteOverLay(aMap, path, this);
            mRouteOverLay.setTrafficLine(true);
            mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_mk_start));
            mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_mk_end));
            mRouteOverLay.addToMap();

            // The first time a route is shown, its coordinates are sent for traffic data; after
            // that the cached list is redrawn with no request.
            if (i == 0) {
                if (itemPmList1 == null) {
                    RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(naviLatLngList, trafficCallback(0, naviLatLngList));
                } else {
                    initMapData(itemPmList1);
                }
            } else {
                if (itemPmList2 == null) {
                    RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(naviLatLngList, trafficCallback(1, naviLatLngList));
                } else {
                    initMapData(itemPmList2);
                }
            }
        }
    }

    private RoadSubscribeUtil.JsonArrayCallback trafficCallback(final int route, final List<NaviLatLng> coords) {
        // Handler() binds to the looper of the thread that builds it, here the UI thread since
        // RoutePlan runs from the gallery listener. It forwards each message to handler with arg1
        // set to route, keeping what and obj, so the reply is tagged with the route that asked for
        // it even if the user has switched since.
        final Handler routeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handler.obtainMessage(msg.what, route, 0, msg.obj).sendToTarget();
            }
        };
        return new RoadSubscribeUtil.JsonArrayCallback() {
            @Override
            public void callback(boolean success, List<String> janks, List symbolPointsBlocks, JSONArray blocks_jsonArray) {
                // With no block array nothing is fetched and the cache stays null, so showing the
                // route again sends a new request.
                if (blocks_jsonArray != null) {
                    new GetSubTrafficNet(blocks_jsonArray, coords, routeHandler).execute(true);
                }
            }
        };
    }

    /**
     * Route 0 stores into itemPmList1 and markerList1, route 1 into itemPmList2 and markerList2.
     * Replacing the marker list drops references to old markers without removing them from the
     * map, so this branch only runs the first time a route's data arrives, when the cached list is
     * still null. The result goes to the route named by msg.arg1, and is drawn only if that route
     * is still the one selected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not read here; only arg1 and obj are used.
            List<ItemPm> itemPmList = (List<ItemPm>) msg.obj;
            switch (msg.arg1) {
                case 0:
                    if (itemPmList1 != null)
                        return;
                    itemPmList1 = itemPmList;
                    markerList1 = new ArrayList<>();
                    break;
                case 1:
                    if (itemPmList2 != null)
                        return;
                    itemPmList2 = itemPmList;
                    markerList2 = new ArrayList<>();
                    break;
            }
            if (msg.arg1 == selectedRoute)
                initMapData(itemPmList);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving this screen drops the stored route data.
                RoutePlanningDao.clearData();
                finish();
                break;
            case R.id.ib_location:
                centerToMyLocation();
                break;
            case R.id.ib_minus:
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.ib_add:
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                }
                break;

        }
    }

    private void centerToMyLocation() {
        if (myLocation != null) {
            mGPSMarker.setPosition(myLocation);
            // changeLatLng recentres without changing the zoom.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(myLocation));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        progressDialogHide();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // zoomToSpan fits the current overlay, then the moveCamera below sets the final view to
        // the start and end points.
        if (mRouteOverLay != null)
            mRouteOverLay.zoomToSpan();
        if (aMapNavi != null)
            bounds = new LatLngBounds.Builder().include(myEndLocation).include(myLocation).build();
        // Padding is 150 px on three sides and height + 50 at the bottom, so the points stay above
        // the gallery; if height is 360 px the bottom padding is 410.
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngBoundsRect(bounds, 150, 150, 150, height + 50));
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtils.d(TAG, "onScrollStateChanged newState:" + newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The card index is the accumulated offset divided by one card's width, so offset
                // 1500 with width 700 gives 2. Only a change of index highlights a marker.
                int position = mCurrentItemOffset / adapter.getItemStdWidth();
                if (position != lastPosition) {
                    lastPosition = position;
                    setItemSelect(lastPosition);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dx adds up every scroll step. Clamping at 0 stops overscroll to the left from giving
            // a negative index.
            mCurrentItemOffset += dx;
            if (mCurrentItemOffset < 0) {
                mCurrentItemOffset = 0;
            }
        }
    };
    /**
     * Index into listTraffic of the highlighted marker, or -1 for none; map clicks reset it.
     */
    private int selectedMarkerIndex = -1;

    private void moveToPosition(int n) {
        lastPosition = n;
        // Sets the offset directly so the next idle computation gives n: width 700, n 3 and left
        // 108 give 2208, and 2208 / 700 = 3.
        mCurrentItemOffset = (int) (adapter.getItemStdWidth() * n + left);
        // Puts card n left px from the list's start edge.
        linearLayoutManager.scrollToPositionWithOffset(n, (int) left);
        setItemSelect(n);
    }

    private void setItemSelect(int position) {
        if (listTraffic != null) {
            int pos = position;
            // Clamps to the last card, so with 5 items a position of 7 becomes 4. An empty list
            // gives -1 and returns.
            if (pos >= listTraffic.size()) {
                pos = listTraffic.size() - 1;
            }
            if (pos < 0)
                return;
            ItemMovie item = listTraffic.get(pos);
            Marker marker = item.getMarker();
            if (marker == null) {
                return;
            }
            marker.setIcon(BitmapDescriptorFactory.fromView(item.getIconView(context, 2, true)));
            // The highlighted marker is drawn above overlapping ones and the camera glides to it.
            marker.setToTop();
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
            // The previous marker gets its plain icon back only when a different index is chosen,
            // so re-selecting the same card keeps the highlight.
            if (selectedMarker != null && pos != selectedMarkerIndex) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromView(listTraffic.get(selectedMarkerIndex).getIconView(context, 2, false)));
            }
            if (adapter != null)
                adapter.clearVideoView();
            selectedMarkerIndex = pos;
            selectedMarker = marker;
        }
    }
}
