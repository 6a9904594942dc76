/*
 * Shows highway resources, live-stream points and planned routes on an AMap map, with a scrolling
 * list of resources along the bottom. onCreateView and onHiddenChanged(false) call initMap, which
 * centers the map and asks for the stream list and nearby resources. The network results come back
 * as EventBus events, which onTrafficCallBack turns into markers and list items through
 * setDataToBottom. Picking a road opens RestRouteNavActivity; the RoutePlanEvent it produces draws
 * the route and requests traffic for the saved road codes. The markers list matches resEntities by
 * index, and markerSel (the highlighted marker) is shared by marker taps, list scrolling and item
 * clicks.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.HighListA;
import com.belroria.roadleader.activity.ImageInfoDialog;
import com.belroria.roadleader.activity.RestRouteNavActivity;
import com.belroria.roadleader.activity.SearchActivity;
import com.belroria.roadleader.activity.VideoInfoDialog;
import com.belroria.roadleader.adapter.ResRecyclerAdapter;
import com.belroria.roadleader.bean.HighTagEvent;
import com.belroria.roadleader.bean.HotTagEvent;
import com.belroria.roadleader.bean.SpanMenuEvent;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.bean.eventbus.RoutePlanEvent;
import com.belroria.roadleader.dao.RoadListDao;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.RoadEntity;
import com.belroria.roadleader.entity.TagEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.HighIndexNet;
import com.belroria.roadleader.net.StreamListNet;
import com.belroria.roadleader.net.TrafficNet;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc： 高速
 */
public class HighFragment extends BaseFragment {

    /**
     * Resources shown as markers and list items; index i here matches index i in markers. Event
     * 1030 refills this same list, while event 1051 and initData swap in a new list object.
     */
    private ArrayList<HighResEntity> resEntities;
    private String TAG = HighFragment.class.getSimpleName();

    /**
     * The current query, as a point search (tag true) or a road (tag false). onSearchCallBack
     * compares against it to skip repeated searches, and HighListA receives it.
     */
    private HighTagEvent highTagEvent;

    /**
     * Live-stream entries from event 1060. They stay cached while hidden, so initMap redraws them
     * instead of fetching again.
     */
    private ArrayList<HighResEntity> streamList;
    /**
     * Markers built from streamList; null or empty tells showStreamMarkers to rebuild them.
     */
    private List<Marker> markersStream;

    /**
     * markerSearch is the temporary pin at a searched point, removed by runnable; markerStream is
     * the last tapped live-stream marker.
     */
    private Marker markerSearch, markerStream;
    /**
     * One marker per resEntities entry in the same order, so a list position can be used directly
     * as an index here.
     */
    private List<Marker> markers;

    private List<RoadEntity> roadEntities;

    /**
     * Holds the code of the last chosen road; sent to TrafficNet once the planned route arrives.
     */
    private List<String> codeList = new ArrayList<>();

    /**
     * Sent as the "type" extra to HighListA to choose between the video and image lists.
     */
    public final static int MODE_VIDEO = 1000;
    public final static int MODE_IMAGE = 2000;

    /**
     * A highlighted marker uses the higher z-index (15 versus 10) so it draws above the others.
     */
    private float ZIndex_Top = 15;
    private float ZIndex_Bottom = 10;

    /**
     * Search radius in kilometres for HighIndexNet, recomputed after each camera move.
     */
    private float radius = 90;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Events reach this object only while registered; onHiddenChanged unregisters on hide and
        // registers again on show.
        EventBus.getDefault().register(this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return view;
    }

    @Override
    void initView() {
        super.initView();
        initMap();

    }


    private void initMap() {
        // Falls back to the user's center point when no located-city position is known.
        LatLng gps = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (gps == null) {
            gps = RoadApplication.getInstance().mUser.getCenterLatLng();
        }

        aMap.setTrafficEnabled(true);
        showMyPosition();
        aMapNewLatLngZoom(gps, 7f);

        roadEntities = RoadListDao.getCityList();

        LogUtils.e(TAG, "roadEntities=" + roadEntities.size());

        // The stream list is requested only while nothing is cached; after a hide/show, clearMap
        // has dropped the markers, so the cached list is drawn again.
        if (streamList == null) {
            new StreamListNet(user.getUid(), gps.latitude + "," + gps.longitude).execute(true);
        } else {
            showStreamMarkers();
        }

        initData();

    }

    /**
     * Starts a new empty resource list, resets the query to a point search at the user's center,
     * and requests resources within 5 around that center; the result returns as event 1030 or
     * 1051.
     */
    private void initData() {

        if (roadEntities != null) {
            tagGroup.setTags(roadEntities);
        }
        //默认拥有这些
        resEntities = new ArrayList<>();
        highTagEvent = new HighTagEvent();
        highTagEvent.setTag(true);
        highTagEvent.setGps(GPSHelper.getGPSString(user.getCenterLatLng()));
        new HighIndexNet(user.getCenterLatLng(), 5, user.getUid()).execute(true);
        tv_search.setText(getResources().getString(R.string.fmain_search));
        tv_title_tag.setText(getResources().getString(R.string.fmain_selectHigh));


        initClickListener();


    }

    private void initClickListener() {
        iv_group.setOnClickListener(HighFragment.this);
        // Passing null removes any map click listener, so map taps do nothing here.
        aMap.setOnMapClickListener(null);

        tagGroup.setOnTagClickListener(this);
        // Markers that carry an object are live-stream markers (showStreamMarkers attaches the
        // entity); markers without one are resource markers. Both kinds of earlier highlight are
        // reset first, so only one marker looks selected. Returning false leaves the tap to the
        // map's default handling as well.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (markerStream != null) {//直播小标
                    markerStream.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_live_nor));
                }
                if (markerSel != null) {
                    markerSel.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_video));
                    markerSel.setZIndex(ZIndex_Bottom);
                }

                if (marker.getObject() != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_live_select));
                    markerStream = marker;
                    HighResEntity highResEntity = (HighResEntity) marker.getObject();
                    Intent intent = new Intent(context, VideoInfoDialog.class);
                    intent.putExtra("entity", highResEntity);
                    startActivity(intent);

                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_video_sel));
                    marker.setZIndex(ZIndex_Top);
                    markerSel = marker;
                }


                return false;
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Converts the top-middle screen pixel (x = width / 2, y = 0) to a coordinate. The
                // distance in metres from there to the camera center, divided by 1000, becomes the
                // radius: 45000 m gives a radius of 45.
                LatLng target = GPSHelper.xy2latlng(aMap, RoadApplication.displayMetrics.widthPixels / 2, 0);
                radius = AMapUtils.calculateLineDistance(target, cameraPosition.target) / 1000;
            }
        });
    }


    /**
     * Ignored while hidden. A query equal to the current one is skipped only when results are
     * already loaded, so an empty result can be retried. Point searches reload resources, and road
     * queries start route planning.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchCallBack(HighTagEvent tagEvent) {
        if (isHidden()) {
            return;
        }

        if (!StringUtils.isEmpty(tagEvent.getName())) {
            tv_search.setText(tagEvent.getName());
        }

        //原来的与现在的相等
        if (tagEvent.equals(highTagEvent) && resEntities.size() > 0) {
            return;
        }

        this.highTagEvent = tagEvent;
        if (tagEvent.isTag()) {
            changeTagData(tagEvent.getName(), tagEvent.getGps());
        } else {
            changeTagRoadData(tagEvent.getStartGps(), tagEvent.getEndGps(), tagEvent.getMidGps(), tagEvent.getName(), tagEvent.getCode());
        }

    }

    @Override
    public void onTagClick(TagEntity tagEntity) {
        // Setting direction 100 makes onSpanMenuChange show the search bar and hide the hot panel.
        super.onTagClick(tagEntity);
        spanMenu.setDirection(100);
        if (tagEntity != null) {
            if (!StringUtils.isEmpty(tagEntity.name)) {
                tv_search.setText(tagEntity.name);
            }

            user.setSelectHigh(tagEntity.name);
            // The tags were filled from roadEntities in initData, so each clicked tag is treated
            // as a RoadEntity.
            RoadEntity roadEntity = (RoadEntity) tagEntity;
            changeTagRoadData(roadEntity.startGps, roadEntity.endGps, roadEntity.midGps, roadEntity.name, roadEntity.code);
        }
    }

    /**
     * Opens route planning with start, end and an optional middle point; the computed route
     * returns through a RoutePlanEvent. The current query is updated in place to road mode, and
     * codeList is replaced by this single code, so the later traffic request covers only this
     * road.
     */
    private void changeTagRoadData(String startGps, String endGps, String midGps, String name, String code) {
        Intent intent = new Intent(getActivity(), RestRouteNavActivity.class);
        LogUtils.d(TAG, "midGps=" + midGps);
        if (!StringUtils.isEmpty(midGps)) {
            intent.putExtra("midGps", midGps);
        }

        intent.putExtra("start", startGps);
        intent.putExtra("end", endGps);
        startActivityForResult(intent, Local.INTO_PLAN);

        highTagEvent.setTag(false);
        highTagEvent.setStartGps(startGps);
        highTagEvent.setEndGps(endGps);
        highTagEvent.setName(name);
        highTagEvent.setMidGps(midGps);
        codeList = new ArrayList<>();
        codeList.add(code);


    }


    /**
     * Clears the map, drops a search pin that disappears after 3 seconds, requests resources
     * within the current radius around the point, and zooms to level 10 there.
     */
    private void changeTagData(String name, String gps) {
        //移除原本的
        clearMap();

        // Puts the map's center anchor back at the middle of the screen, so the search point ends
        // up centered.
        aMap.setPointToCenter(RoadApplication.displayMetrics.widthPixels / 2, RoadApplication.displayMetrics.heightPixels / 2);
        markerSearch = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_search))
                .position(GPSHelper.getGPSLatLng(gps, ",")));

        highTagEvent.setTag(true);
        highTagEvent.setGps(gps);
        highTagEvent.setName(name);

        handler.postDelayed(runnable, 3 * 1000);
        new HighIndexNet(GPSHelper.getGPSLatLng(gps, ","), radius, user.getUid()).execute(true);

        if (!StringUtils.isEmpty(gps)) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GPSHelper.getGPSLatLng(gps, ","), 10), null);
        }

    }


    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (markerSearch != null) {
                markerSearch.remove();
                markerSearch = null;
            }
        }
    };
    /**
     * A no-argument Handler runs its posts on the looper of the thread that builds this object,
     * here the thread creating the fragment.
     */
    Handler handler = new Handler();

    /**
     * Builds the markers only when none exist, so calling this several times adds no duplicates;
     * clearMap nulls the list to force a rebuild. An anchor of (0.5, 0.9) puts the coordinate near
     * the bottom middle of the icon. Each entity is attached to its marker, which is how the
     * marker click listener recognizes live-stream markers.
     */
    private void showStreamMarkers() {
        if (markersStream == null || markersStream.size() <= 0) {
            if (streamList != null && streamList.size() > 0) {
                markersStream = new ArrayList<>();
                for (int i = 0; i < streamList.size(); i++) {
                    HighResEntity highResEntity = streamList.get(i);
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(GPSHelper.getGPSLatLng(highResEntity.getGps(), ","))
                            .anchor(0.5f, 0.9f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_live_nor)));
                    marker.setObject(highResEntity);
                    markersStream.add(marker);

                }


            }
        }
    }

    /**
     * Handles network events by id. 1030 and 1051 bring resource lists; 1031 and 1052 are failures
     * that only show a toast; 1033 and 1050 show the loading dialog; 1060 brings the stream list.
     * Results and failures also dismiss the loading dialog. Events are ignored while hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrafficCallBack(BaseEvent baseEvent) {
        if (isHidden()) {
            return;
        }
        switch (baseEvent.getEventId()) {
            case 1030:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                List<HighResEntity> resList = (List<HighResEntity>) baseEvent.getObject();
                // Clearing and refilling keeps the same list object, so anyone holding it from
                // getResEntities sees the new data.
                resEntities.clear();
                resEntities.addAll(resList);
                setDataToBottom();
                break;
            case 1031:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showStringToast(getActivity(), "数据请求失败");
                break;
            case 1033:
            case 1050:
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                break;

            case 1051:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Unlike 1030, this replaces the list object itself.
                resEntities = (ArrayList<HighResEntity>) baseEvent.getObject();
                setDataToBottom();
                break;
            case 1052:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showStringToast(getActivity(), getString(R.string.toast_get_data_fail));
                break;
            case 1060:
                streamList = (ArrayList<HighResEntity>) baseEvent.getObject();
                showStreamMarkers();
                break;
        }
    }

    /**
     * Removes the old resource markers, then forces the menu to direction 100. An empty result
     * ends here, leaving the list as it was. Otherwise it rebuilds the markers in resEntities
     * order, puts in a new adapter, and highlights the second item when there are at least two.
     * With 3 results, index 1 is highlighted and the camera moves to it.
     */
    private void setDataToBottom() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
                marker.destroy();
            }

        }
        if (spanMenu.getDirection() != 100) {
            spanMenu.setDirection(100);
        }

        if (resEntities.size() == 0) {
            return;
        }
        showStreamMarkers();
        markers = new ArrayList<>();
        for (int i = 0; i < resEntities.size(); i++) {
            HighResEntity highResEntity = resEntities.get(i);
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(GPSHelper.getGPSLatLng(highResEntity.getGps(), ","))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_video)));
            markers.add(marker);

        }
        recyclerView.setVisibility(View.VISIBLE);

        adapter = new ResRecyclerAdapter(getActivity(), resEntities);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ResRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An item click highlights its marker, then opens ImageInfoDialog with the whole
                // list and the clicked position.
                setSelectMarker(position);

                Intent intent = new Intent(getActivity(), ImageInfoDialog.class);
                intent.putExtra("position", position);
                intent.putExtra("entity", resEntities);
                startActivity(intent);

            }
        });


        if (resEntities.size() > 1) {
            setSelectMarker(1);
        }


    }

    /**
     * The highlighted resource marker; it is put back to the normal icon and lower z-index before
     * another one is highlighted.
     */
    private Marker markerSel;

    @Override
    public void onScrollChanged(RecyclerView recyclerView, int curPosition) {
        if (isHidden()) {
            return;
        }
        setSelectMarker(curPosition);

    }

    /**
     * Highlights markers[curPosition] when it is in range. When it is not, markerSel stays on the
     * earlier marker and the camera recenters on that one: position 5 with 3 markers moves the
     * camera back to the old selection.
     */
    private void setSelectMarker(int curPosition) {
        if (markerSel != null) {
            markerSel.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_video));
            markerSel.setZIndex(ZIndex_Bottom);
        }

        if (curPosition < markers.size()) {
            Marker marker = markers.get(curPosition);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_video_sel));
            marker.setZIndex(ZIndex_Top);
            markerSel = marker;
        }


        aMap.animateCamera(CameraUpdateFactory.changeLatLng(markerSel.getPosition()));

    }

    /**
     * Last direction received from a SpanMenuEvent: 100 search, 101 hot panel, 102 no change while
     * the list is visible.
     */
    private int directionBtn = 100;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotTagChange(HotTagEvent hotTagEvent) {
        if (isHidden()) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpanMenuChange(SpanMenuEvent spanMenuEvent) {
        if (isHidden()) {
            return;
        }
        directionBtn = spanMenuEvent.getDirection();
        if (recyclerView.getVisibility() == View.VISIBLE) {
            if (directionBtn == 101) {
                recyclerView.setVisibility(View.GONE);
            }

            if (directionBtn == 102) {
                return;
            }

        }

        if (directionBtn == 101) {
            rl_hot.setVisibility(View.VISIBLE);
            rl_search.setVisibility(View.GONE);
        } else if (directionBtn == 100) {
            rl_hot.setVisibility(View.GONE);
            rl_search.setVisibility(View.VISIBLE);
        }

        if (spanMenu.getDirection() == 100) {
            setDataToBottom();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalculateMultipleRoutesSuccess(RoutePlanEvent planEvent) {
        if (isHidden()) {
            return;
        }
        clearMap();
        showStreamMarkers();
        showMyPosition();
        AMapNaviPath paths = planEvent.getPaths();
        if (paths != null) {
            showStreamMarkers();
            drawRoutes(paths);
        }

        if (codeList.size() > 0) {
            new TrafficNet(user.getUid(), codeList, planEvent.getStartStr(), planEvent.getEndStr(), 1).execute(true);
        }


    }

    /**
     * The drawn route; nulled by clearMap because aMap.clear already removes it from the map.
     */
    RouteOverLay routeOverLay;

    /**
     * Start and end both use the mk_end image, and waypoints use a transparent image so middle
     * points don't show; the route line is drawn with traffic colouring.
     */
    private void drawRoutes(AMapNaviPath path) {
        routeOverLay = new RouteOverLay(aMap, path, getActivity());
        routeOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_end));
        routeOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_end));
        routeOverLay.setTrafficLine(true);
        routeOverLay.setWayPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_transparent));
        routeOverLay.addToMap();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            EventBus.getDefault().unregister(this);
            clearMap();
            myLocMarker = null;
            aMap.setPointToCenter(RoadApplication.displayMetrics.widthPixels / 2, RoadApplication.displayMetrics.heightPixels / 2);

        } else {
            EventBus.getDefault().register(this);
            initMap();

        }
    }

    /**
     * aMap.clear removes every overlay, so the marker lists and route reference are dropped to
     * match. The resource list is emptied in place and the bottom list hidden.
     */
    private void clearMap() {
        //移除标注
        aMap.clear();
        if (markers != null) {
            markers.clear();
            markers = null;
        }
        if (markersStream != null) {
            markersStream.clear();
            markersStream = null;
        }

        if (routeOverLay != null) {
            routeOverLay = null;
        }

        if (resEntities != null) {
            recyclerView.setVisibility(View.GONE);
            resEntities.clear();
        }

    }


    @Override
    public void onClick(View v) {
        // Search opens SearchActivity for a result. The video and image buttons open HighListA
        // with the current resources and query and differ only in type. The group button switches
        // the menu between 100 and 101 and leaves any other direction as it is.
        switch (v.getId()) {
            case R.id.tv_search:
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), Local.INTO_SEARCH);
                break;
            case R.id.tv_video:
                Intent intent = new Intent(getActivity(), HighListA.class);
                intent.putExtra("entity", getResEntities());
                intent.putExtra("event", getHighTagEvent());
                intent.putExtra("type", MODE_VIDEO);
                startActivity(intent);
                break;
            case R.id.tv_image:
                Intent intentImage = new Intent(getActivity(), HighListA.class);
                intentImage.putExtra("entity", getResEntities());
                intentImage.putExtra("event", getHighTagEvent());
                intentImage.putExtra("type", MODE_IMAGE);
                startActivity(intentImage);
                break;
            case R.id.iv_group:
                if (spanMenu.getDirection() == 100) {
                    spanMenu.setDirection(101);
                } else if (spanMenu.getDirection() == 101) {
                    spanMenu.setDirection(100);
                }
                break;
        }


    }

    /**
     * Returns the live list, not a copy; it can be replaced or cleared by later events.
     */
    public ArrayList<HighResEntity> getResEntities() {
        return resEntities;
    }

    /**
     * Returns the live query object, which changeTagData and changeTagRoadData change in place.
     */
    public HighTagEvent getHighTagEvent() {
        return highTagEvent;
    }
}
