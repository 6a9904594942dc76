/*
 * Shows highway events on an AMap map that belongs to the surrounding HighSpeedActivity, whose
 * views this fragment looks up and wires; its own inflated layout is only returned. Event data
 * comes from cached HighEventEntity statics, or from the network helpers it starts, and the
 * BaseEvents it handles carry either a list or a HighSpeedEntity that becomes highEntities.
 * addData derives counts, per-getRn() groups and the bottom list from highEntities, and showMark
 * rebuilds one marker list per kind (0 to 6). Marker visibility then follows the check states in
 * popSelect, the camera zoom, and the type argument, which when not -1 focuses the nearest event
 * of one kind.
 */
package com.belroria.roadleader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sd.util.SPUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.HighSpeedActivity;
import com.belroria.roadleader.adapter.HighEventAdapter;
import com.belroria.roadleader.adapter.HighSpeedAdapter;
import com.belroria.roadleader.bean.PopViewCheckEvent;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighSpeedAlertContentEntity;
import com.belroria.roadleader.entity.HighSpeedEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.NavSearchA;
import com.belroria.roadleader.net.HighEventNet;
import com.belroria.roadleader.net.HighSpeedAlertContentNet;
import com.belroria.roadleader.net.HighSpeedIndexProtocol;
import com.belroria.roadleader.utils.AnimationUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.HighPopView;
import com.belroria.roadleader.view.HighSelectPopView;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus from onCreate to onDestroy. dataCallBack, setView and onRequestCallback
 * all subscribe to BaseEvent, so every BaseEvent posted, including those this fragment posts to
 * itself, reaches all three and each acts only on its own ids; a new id must not collide with a
 * case handled by another of them.
 */
public class HighEventFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HighEventFragment.class.getSimpleName();
    private Activity mContext;
    private TextureMapView mapView;
    private View view;
    private AMap aMap;
    protected LoadingDialog dialog;
    private LatLng myLocation;
    private User user;
    private RelativeLayout rl_title;
    private ImageView iv_rotate;
    private ImageView iv_location;
    private RotateAnimation rotateAnimation;
    private TranslateAnimation translateAnimation;
    /**
     * True while a refresh started from iv_rotate is running; it blocks a second refresh and is
     * cleared, together with the spinning animation, by ids 10218, 10219, 7019 and STOPROTATE.
     */
    private boolean isFresh = false;
    /**
     * Ids the fragment posts to itself: VIEW updates the counters in setView, INDEX makes
     * dataCallBack draw markers for the current type, SHOW opens the nearest-event popup, and
     * STOPROTATE stops the refresh spinner.
     */
    private static final int VIEW = 0;
    private static final int INDEX = 1;
    private static final int SHOW = 2;
    private static final int STOPROTATE = 3;
    private TextView tv_title;
    private TextView tv_navigation;
    /**
     * Camera saved when the fragment is hidden and restored when it is shown again, because the
     * shared map is cleared in between.
     */
    private CameraPosition mCameraPositionBackup;
    /**
     * Current event set, replaced by each data event and read by addData, showMark and the VIEW
     * counters, so it has to be assigned before those run.
     */
    private List<HighEventEntity> highEntities = new ArrayList<>();
    private HighPopView popView;
    /**
     * Selected marker; lastHighEvent holds its entity, whose type picks the normal icon when the
     * highlight is removed, so the two are assigned together.
     */
    private Marker lastMarker;
    private HighEventEntity lastHighEvent;
    /**
     * Set when dismissDialog closes the popup; it lets the next tap on the same marker reopen the
     * popup instead of toggling it shut.
     */
    private boolean isDisMiss = false;
    /**
     * Entry chosen in near mode (first after sorting); showMapData draws it highlighted, and
     * hiding the fragment clears it.
     */
    private HighEventEntity highNearEvent;
    /**
     * Marker kind from the "type" argument, or -1 for the normal view; any other value means near
     * mode, which setViewVisible ends by resetting it to -1.
     */
    private int type;
    private List<HighEventEntity> highNearEventList;
    /**
     * Read once when the class is first loaded, so later changes to the located city do not move
     * it; the close button recenters on it.
     */
    private static final LatLng locatedCity = RoadApplication.getInstance().mUser.getLocatedCityGPS();
    private LinearLayout ll_event_run;
    private LinearLayout ll_event_station;
    private TextView tv_event_run;
    private TextView tv_event_station;
    private List<HighEventEntity> highEventList;
    private List<HighEventEntity> highStations;
    private LinearLayout ll_tip;
    private TextView tv_type;
    private TextView tv_close;
    private LinearLayout ll_right;
    private TextView tv_num;
    private TextView tv_high;
    private HighSelectPopView highSelectPopView;
    private PopupWindow popupWindow;
    private List<PopViewCheckEvent> popSelect;
    private ListView list;
    private HighEventAdapter highEventAdapter;
    private HighSpeedEntity highSpeedEntity;
    /**
     * Entries shown in the bottom list: all entries after addData, or one getRn() group after a
     * choice in the route popup.
     */
    private List<HighEventEntity> showHighEvent;
    private Marker myLocMarker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        user = RoadApplication.getInstance().mUser;
        // The map, like most views used here, belongs to the activity layout; this fragment
        // forwards the map lifecycle calls (onCreate, onResume, onPause, onDestroy) that AMap map
        // views need to render and release resources.
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);

        mapView.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_high_event, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key gives -1; with no arguments at all, type keeps its field
            // default 0, which differs from -1 and so takes the near branch below.
            type = bundle.getInt("type", -1);
        }
        // Order matters: initView assigns aMap and popSelect, which initListener, showMyPosition
        // and initData use, and initData may fill highEntities at once, which the camera fit below
        // then reads.
        initView();
        initListener();
        showMyPosition();
        initData();
        if (type != -1) {
            // Near mode sorts the shared list by its natural order and takes the first entry, so
            // the list must be non-empty. Type 5 zooms to 9, the level from which showMarks lets
            // kinds 5 and 6 appear; every other type uses 7.8.
            highNearEventList = HighEventEntity.getHighEventEntityList();
            Collections.sort(highNearEventList);
            highNearEvent = highNearEventList.get(0);
            if (type == 5) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GPSHelper.getGPSLatLng(highNearEvent.getG(), ","), 9));
            } else {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GPSHelper.getGPSLatLng(highNearEvent.getG(), ","), 7.8f));
            }
        } else {
            // Normal mode fits the camera around every entry whose G string passes
            // GPSHelper.hasGps with a comma separator, using 5 px padding; entries without
            // coordinates are skipped.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (HighEventEntity highEntity : highEntities) {
                if (GPSHelper.hasGps(highEntity.getG(), ",")) {
                    LatLng latLng = GPSHelper.getGPSLatLng(highEntity.getG(), ",");
                    builder.include(latLng);
                }
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
        }
        return view;
    }

    /**
     * Looks up the activity views, attaches click handlers and builds the filter popup whose check
     * list drives marker visibility; it also starts the alert request when the stored timestamp is
     * old enough.
     */
    private void initView() {
        dialog = new LoadingDialog(getActivity());
        aMap = mapView.getMap();
        aMap.setTrafficEnabled(true);
        rl_title = (RelativeLayout) getActivity().findViewById(R.id.rl_title);
        tv_title = (TextView) getActivity().findViewById(R.id.tv_title);
        tv_navigation = (TextView) getActivity().findViewById(R.id.tv_navigation);
        iv_rotate = (ImageView) getActivity().findViewById(R.id.iv_rotate);
        iv_location = (ImageView) getActivity().findViewById(R.id.iv_location);
        iv_back = (ImageView) getActivity().findViewById(R.id.iv_back);
        popView = (HighPopView) getActivity().findViewById(R.id.pop_view);
        ll_event_run = (LinearLayout) getActivity().findViewById(R.id.ll_event_run);
        ll_event_station = (LinearLayout) getActivity().findViewById(R.id.ll_event_station);
        tv_event_run = (TextView) getActivity().findViewById(R.id.tv_num_run);
        tv_event_station = (TextView) getActivity().findViewById(R.id.tv_num_station);
        ll_tip = (LinearLayout) getActivity().findViewById(R.id.ll_tip);
        tv_type = (TextView) getActivity().findViewById(R.id.tv_type);
        tv_close = (TextView) getActivity().findViewById(R.id.tv_close);
        ll_right = (LinearLayout) getActivity().findViewById(R.id.ll_r);
        tv_num = (TextView) getActivity().findViewById(R.id.tv_num);
        tv_high = (TextView) getActivity().findViewById(R.id.tv_high);
        list = (ListView) getActivity().findViewById(R.id.list);
        tv_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展示高速列表
                initPopWindow();
            }
        });
        getActivity().findViewById(R.id.rl_top).setOnClickListener(this);

        highSelectPopView = new HighSelectPopView(mContext);
        // The camera listener reads positions 5 and 6 of this list for the service and
        // toll-station markers, while showMark uses each entry's getType() to build that kind's
        // markers.
        popSelect = highSelectPopView.getSelect();
        getActivity().findViewById(R.id.ll_loc).setVisibility(View.VISIBLE);
        rotateAnimation = AnimationUtil.rotateAnimation(500, -1);

        iv_back.setOnClickListener(this);
        ll_event_run.setOnClickListener(this);
        ll_event_station.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        // 距上次弹框超过1440000毫秒时重新拉取一次弹框消息
        long preAlertTimestamp = SPUtils.getLong(mContext, "preAlertTimestamp", 0);
        // The timestamp is written only after onRequestCallback shows an alert, so a reply without
        // a message leaves it unchanged and the request runs again next time; with nothing stored
        // the default 0 makes the difference larger than the limit, so the first run fetches.
        long timeLength = System.currentTimeMillis() - preAlertTimestamp;
        long oneDay = 1440000L;
        if (timeLength > oneDay) {
            // 获取弹框信息
            new HighSpeedAlertContentNet("").execute(true);
        }
    }

    /**
     * 功能描述 初始化数据
     */
    private void initData() {
        // Three paths: no cached HighSpeedEntity starts the index request behind a tip dialog; a
        // cached one with a located province containing 山东 starts the event request instead;
        // otherwise the cached full list is used directly, addData fills counters and list, and
        // INDEX makes dataCallBack draw markers for the current type.
        if (HighEventEntity.getHighSpeedEntity() == null) {
            ((HighSpeedActivity) getActivity()).showTipDialog("获取高速事件中...");
            new HighSpeedIndexProtocol(
                    RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                    "", RoadApplication.getInstance().mUser.getLocatedProvince(),
                    0, false).execute(true);
        } else {
            highSpeedEntity = HighEventEntity.getHighSpeedEntity();
            if (RoadApplication.getInstance().mUser.getLocatedProvince().contains("山东")) {
                ((HighSpeedActivity) getActivity()).showTipDialog("获取高速事件中...");
                new HighEventNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                        GPSHelper.getGPSString(RoadApplication.getInstance().mUser.getLocatedCityGPS()),
                        RoadApplication.getInstance().mUser.getFreshRadius(), 0, false).execute(true);
            } else {
                highEntities.addAll(HighEventEntity.getAllHighEventList());
                if (highEntities != null && highEntities.size() > 0) {
                    addData();
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setEventId(INDEX);
                    EventBus.getDefault().post(baseEvent);
                }
            }
        }
    }

    /**
     * 功能描述 给按钮和地图添加监听
     */
    private void initListener() {
        // Listeners are attached here and again in onHiddenChanged, after the map has been
        // cleared.
        iv_rotate.setOnClickListener(this);
        iv_location.setOnClickListener(this);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers carrying a HighEventEntity react; others, such as the location
                // marker, pass through. The previous selection first gets its normal icon back. A
                // second tap on the same marker while its popup is still open closes it; after
                // dismissDialog (isDisMiss true), or for another marker, the tapped one gets the
                // highlighted icon, is raised above the others and opens its popup.
                if (!(marker.getObject() instanceof HighEventEntity)) {
                    return false;
                }
                if (lastMarker != null) {
                    lastMarker.setIcon(BitmapDescriptorFactory.fromView
                            (lastHighEvent.getIconView(mContext, lastHighEvent.getType(), false)));
                }
                if (marker.equals(lastMarker) && !isDisMiss) {
                    popView.setVisibility(View.INVISIBLE);
                    setViewVisible();
                    Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
                    popView.setAnimation(scaleAnimation);
                    lastMarker = null;
                } else {
                    HighEventEntity highEventEntity = (HighEventEntity) marker.getObject();
                    marker.setIcon(BitmapDescriptorFactory.fromView(highEventEntity.getIconView(mContext, highEventEntity.getType(), true)));
                    marker.setToTop();
                    showDialog(highEventEntity);
                    lastMarker = marker;
                    lastHighEvent = highEventEntity;
                    isDisMiss = false;
                }
                // Returning false keeps AMap's default marker-click handling.
                return false;
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Cached so showMarks can hold back kinds 5 and 6 below zoom 9. In the normal
                // view, checked service and toll-station markers appear from zoom 9 up and hide
                // below it: zooming from 8.5 to 9.2 shows them, back to 8 hides them. Near mode
                // leaves them as they are.
                zoom = cameraPosition.zoom;
                if (type == -1) {
                    if (zoom >= 9) {
                        if (popSelect.get(5).isCheck()) {
                            showMark(markersService);
                        }
                        if (popSelect.get(6).isCheck()) {
                            showMark(markersTollStation);
                        }
                    } else {
                        if (popSelect.get(5).isCheck()) {
                            hiddenMark(markersService);
                        }
                        if (popSelect.get(6).isCheck()) {
                            hiddenMark(markersTollStation);
                        }
                    }

                }

            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes the popup, which also ends near mode.
                dismissDialog();
            }
        });
    }

    /**
     * 功能描述 展示 我的定位
     */
    private void showMyPosition() {
        // Adds the location marker at the located city's coordinates, or nothing when none are
        // known; aMap.clear() removes it and each call here adds a new one.
        myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            myLocMarker = aMap.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
        }
    }

    /**
     * 功能描述 移动到我的定位
     *
     * @param isZoom 是否同时缩放
     */
    private void moveMyPosition(boolean isZoom) {
        // isZoom true animates to zoom 15 on the located city; false only recenters at the current
        // zoom. The location marker is then added again through showMyPosition.
        myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            if (isZoom) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
            } else {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
            }

        }
        showMyPosition();
    }

    /**
     * One list per kind 0 to 6, replaced by markList on each rebuild and filled by showMapData;
     * hiddenMark and showMark skip a list that is still null because its kind was never built.
     */
    private List<Marker> markersConstruction;
    private List<Marker> markersAccident;
    private List<Marker> markersControl;
    private List<Marker> markersRepair;
    private List<Marker> markersCongestion;
    private List<Marker> markersService;
    private List<Marker> markersTollStation;
    /**
     * Last finished camera zoom; it stays 0 until the first camera change finishes, so before that
     * showMarks never shows kinds 5 or 6.
     */
    private float zoom;

    /**
     * Adds one hidden marker per entry with coordinates and files it under its kind's list, so
     * visibility is decided later by showMarks or hiddenMark; the caller must run markList for
     * that kind first. The entry equal to highNearEvent gets the highlighted icon, becomes the
     * selection and posts SHOW for its popup. Anchor 0.5/0.9 places the point at the horizontal
     * centre, 90% down the icon. Kinds outside 0 to 6 get markers but no list.
     */
    private void showMapData(List<HighEventEntity> highEntities, int type) {
        if (isHidden()) return;
        if (highEntities != null && highEntities.size() > 0) {
            LogUtils.d(TAG, "size: " + highEntities.size());
            for (int i = 0; i < highEntities.size(); i++) {
                Marker marker;
                HighEventEntity highEntity = highEntities.get(i);
                if (GPSHelper.hasGps(highEntity.getG(), ",")) {
                    LatLng latLng = GPSHelper.getGPSLatLng(highEntity.getG(), ",");
                    if (highNearEvent != null && highNearEvent.equals(highEntity)) {
                        marker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromView(highEntity.getIconView(mContext, type, true))));
                        marker.setToTop();
                        lastMarker = marker;
                        lastHighEvent = highNearEvent;
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setEventId(SHOW);
                        EventBus.getDefault().post(baseEvent);
                    } else {
                        marker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromView(highEntity.getIconView(mContext, type, false))));
                    }
                    marker.setObject(highEntity);
                    marker.setVisible(false);
                    highEntity.setMarker(marker);
                    switch (type) {
                        case 0:
                            markersAccident.add(marker);
                            break;
                        case 1:
                            markersControl.add(marker);
                            break;
                        case 2:
                            markersRepair.add(marker);
                            break;
                        case 3:
                            markersConstruction.add(marker);
                            break;
                        case 4:
                            markersCongestion.add(marker);
                            break;
                        case 5:
                            markersService.add(marker);
                            break;
                        case 6:
                            markersTollStation.add(marker);
                            break;

                    }
                }
            }
        }
    }

    private ImageView iv_back;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
                startActivity(new Intent(getActivity(), NavSearchA.class));
                break;
            case R.id.iv_back:
                // Back first closes an open popup; only with no popup showing does it finish the
                // activity.
                if (popView.getVisibility() == View.VISIBLE) {
                    dismissDialog();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.ll_event_run:
                // Stores the chosen list in HighEventEntity's shared slot before the activity
                // handles the click: kinds 0 to 4 for the run button, the filtered kind 1 list
                // from addData for the station button.
                HighEventEntity.setHighEventEntityList(highEventList);
                ((HighSpeedActivity) getActivity()).onClick(ll_event_run);
                break;
            case R.id.ll_event_station:
                HighEventEntity.setHighEventEntityList(highStations);
                ((HighSpeedActivity) getActivity()).onClick(ll_event_station);
                break;
            case R.id.tv_close:
                // Returns to the located city read at class load, at zoom 6.8, then closes the
                // popup, which also leaves near mode.
                if (locatedCity != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locatedCity, 6.8f));
                }
                dismissDialog();
                break;
            case R.id.iv_rotate:
                // isFresh lets repeated taps start only one request. A province that is null or
                // contains 山东 uses the event request around the located city; any other uses the
                // index request for that province and its id.
                if (!isFresh) {
                    isFresh = true;
                    dismissDialog();
                    iv_rotate.startAnimation(rotateAnimation);
                    String province = user.getProvince();
                    int proId = user.getProId();
                    if (province != null && !province.contains("山东")) {
                        new HighSpeedIndexProtocol(
                                user.getJ_Usr().getId(),
                                "", province,
                                proId, false).execute(true);
                    } else {
                        new HighEventNet(user.getUid(), GPSHelper.getGPSString(user.getLocatedCityGPS()), user.getFreshRadius(), 0).execute(true);
                    }
                }
                break;
            case R.id.iv_location:
                // When a located city is named, its coordinates become the selected-city
                // coordinates; either way the camera then recenters without changing zoom.
                if (user.getSelectedCity() != null && user != null) {
                    if (StringUtils.isEmpty(user.getLocatedCity())) {
                        user.setSelectCityGPS(GPSHelper.getGPSString(user.getSelectCityGPS()));
                    } else {
                        user.setSelectCityGPS(GPSHelper.getGPSString(user.getLocatedCityGPS()));
                    }
                    moveMyPosition(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 功能描述 展示弹框
     *
     * @param highEventEntity
     */
    private void showDialog(HighEventEntity highEventEntity) {
        // Popup content is always replaced, but the slide-in animation plays only when the popup
        // was not visible, so moving from one marker to another swaps content without animating
        // again.
        popView.setData(highEventEntity);
        if (popView.getVisibility() != View.VISIBLE) {
            popView.setVisibility(View.VISIBLE);
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
            popView.setAnimation(scaleAnimation);
        }
    }

    /**
     * Always restores the side panels through setViewVisible, even with no popup open. Only a
     * visible popup is hidden, sets isDisMiss and gives the selected marker its normal icon back;
     * lastMarker itself stays assigned.
     */
    private void dismissDialog() {
        setViewVisible();
        if (popView.getVisibility() == View.VISIBLE) {
            isDisMiss = true;
            popView.setVisibility(View.INVISIBLE);
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
            popView.setAnimation(scaleAnimation);
            if (lastMarker != null) {
                lastMarker.setIcon(BitmapDescriptorFactory.fromView(lastHighEvent.getIconView(mContext, lastHighEvent.getType(), false)));
            }
        }
    }

    /**
     * Undoes the near-mode layout: shows ll_right, hides the tip and, when a near type is active,
     * makes all kinds 0 to 6 visible (showMarks still holds back 5 and 6 below zoom 9), then sets
     * type to -1 so this runs once.
     */
    private void setViewVisible() {
        if (ll_right.getVisibility() == View.GONE) {
            ll_right.setVisibility(View.VISIBLE);
        }
        if (ll_tip.getVisibility() == View.VISIBLE) {
            ll_tip.setVisibility(View.GONE);
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
            ll_tip.setAnimation(scaleAnimation);
        }
        if (type != -1) {
            for (int i = 0; i < 7; i++) {
                showMarks(i);
            }
            type = -1;
        }
    }

    /**
     * 功能描述
     *
     * @return 获取标题栏高度
     */
    private int getY() {
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int y = frame.top + rl_title.getHeight();
        return y;
    }

    /**
     * Ignored while hidden. Ids 7017 and 10220 carry a list of HighEventEntity: the spinner is
     * stopped via STOPROTATE, the map is wiped, the activity gets its mode list, then addData and
     * showMark(-1) redraw every checked kind. 10218 only stops the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        if (isHidden()) return;
        switch (baseEvent.getEventId()) {
            case INDEX:
                showMark(type);
                break;
            case 7017:
            case 10220:
                BaseEvent stop = new BaseEvent();
                stop.setEventId(STOPROTATE);
                EventBus.getDefault().post(stop);
                highEntities = (List<HighEventEntity>) baseEvent.getObject();
                aMap.clear();
                // Six 1 values go to the activity's setMode for this data source, where the 10219
                // case passes the mod list from the HighSpeedEntity.
                List<Integer> mode = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    mode.add(1);
                }
                ((HighSpeedActivity) getActivity()).setMode(mode);
                addData();
                showMark(-1);
                //移除提示框
                ((HighSpeedActivity) getActivity()).hideTipDialog();
                break;
            case 10218:
                if (isFresh) {
                    iv_rotate.clearAnimation();
                    isFresh = false;
                }
                break;
            case 10219:
                if (isFresh) {
                    iv_rotate.clearAnimation();
                    isFresh = false;
                }
                // Carries a HighSpeedEntity whose getEvent() becomes highEntities. When the title
                // contains 山东, the event request is started again and nothing is drawn here;
                // otherwise the entity's mode list goes to the activity, the tip dialog closes and
                // the markers are rebuilt.
                highSpeedEntity = (HighSpeedEntity) baseEvent.getObject();
                highEntities = highSpeedEntity.getEvent();
                if (tv_title.getText().toString().trim().contains("山东")) {
                    new HighEventNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                            GPSHelper.getGPSString(RoadApplication.getInstance().mUser.getLocatedCityGPS()),
                            RoadApplication.getInstance().mUser.getFreshRadius(), 0, false).execute(true);
                } else {
                    ((HighSpeedActivity) getActivity()).setMode(highSpeedEntity.getMod());
                    ((HighSpeedActivity) getActivity()).hideTipDialog();
                    aMap.clear();
                    addData();
                    showMark(-1);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Filter toggles from the popup: checking a kind shows its markers (kinds 5 and 6 still need
     * zoom 9) and unchecking hides them; markers are only hidden here, not removed, so toggling
     * needs no rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popSelect(PopViewCheckEvent popViewCheckEvent) {
        if (popViewCheckEvent.isCheck()) {
            showMarks(popViewCheckEvent.getType());
        } else {
            switch (popViewCheckEvent.getType()) {
                case 0:
                    hiddenMark(markersAccident);
                    break;
                case 1:
                    hiddenMark(markersControl);
                    break;
                case 2:
                    hiddenMark(markersRepair);
                    break;
                case 3:
                    hiddenMark(markersConstruction);
                    break;
                case 4:
                    hiddenMark(markersCongestion);
                    break;
                case 5:
                    hiddenMark(markersService);
                    break;
                case 6:
                    hiddenMark(markersTollStation);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Id 7062 carries a HighSpeedAlertContentEntity; with a message present it shows a custom
     * dialog with its title and content, whose "more" button closes it and opens the message URL
     * in BrowserActivity. The dialog object is created either way but shown only with a message,
     * and recording the time then throttles the request in initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 7062:
                final HighSpeedAlertContentEntity entity = (HighSpeedAlertContentEntity) baseEvent.getObject();
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                if (entity != null && entity.getMsg() != null) {
                    View alertView = LayoutInflater.from(mContext).inflate(R.layout.alert_high_speed, null, false);
                    TextView title = (TextView) alertView.findViewById(R.id.highSpeedAlert_title);
                    TextView content = (TextView) alertView.findViewById(R.id.highSpeedAlert_content);
                    title.setText(entity.getMsg().getTitle());
                    content.setText(entity.getMsg().getContent());
                    alertView.findViewById(R.id.highSpeedAlert_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            mContext.startActivity(new Intent(mContext, BrowserActivity.class).putExtra("url", entity.getMsg().getUrl()));
                        }
                    });
                    alertView.findViewById(R.id.highSpeedAlert_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setView(alertView);
                    // A transparent window background leaves only the inflated layout visible.
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertDialog.show();

                    SPUtils.putLong(mContext, "preAlertTimestamp", System.currentTimeMillis());
                }
                break;
        }
    }

    /**
     * Null or empty lists are skipped, covering kinds whose list markList has not built yet.
     */
    private void hiddenMark(List<Marker> markers) {
        if (markers != null && markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                marker.setVisible(false);
            }
        }
    }

    /**
     * Returns while hidden, so nothing becomes visible then; hiddenMark has no such check.
     */
    private void showMark(List<Marker> markers) {
        if (isHidden()) return;
        if (markers != null && markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                marker.setVisible(true);
            }
        }
    }

    /**
     * Gate for kinds 5 and 6: below zoom 9 they stay hidden even when checked; at zoom 8,
     * showMarks(5) does nothing while showMarks(0) shows kind 0's list.
     */
    private void showMarks(int type) {
        if ((type == 5 || type == 6) && zoom < 9) {
            return;
        }
        switch (type) {
            case 0:
                showMark(markersAccident);
                break;
            case 1:
                showMark(markersControl);
                break;
            case 2:
                showMark(markersRepair);
                break;
            case 3:
                showMark(markersConstruction);
                break;
            case 4:
                showMark(markersCongestion);
                break;
            case 5:
                showMark(markersService);
                break;
            case 6:
                showMark(markersTollStation);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces one kind's list with an empty one without touching the old markers, so the map has
     * to be cleared first, as showMark does.
     */
    private void markList(int type) {
        switch (type) {
            case 0:
                markersAccident = new ArrayList<>();
                break;
            case 1:
                markersControl = new ArrayList<>();
                break;
            case 2:
                markersRepair = new ArrayList<>();
                break;
            case 3:
                markersConstruction = new ArrayList<>();
                break;
            case 4:
                markersCongestion = new ArrayList<>();
                break;
            case 5:
                markersService = new ArrayList<>();
                break;
            case 6:
                markersTollStation = new ArrayList<>();
                break;
            default:
                break;
        }
    }


    /**
     * Derives everything but markers from highEntities; it ends by posting VIEW so setView updates
     * the three counters.
     */
    private void addData() {
        highEventList = new ArrayList<>();
        highStations = new ArrayList<>();
        List<HighEventEntity> highEventControl = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            highEventList.addAll(HighEventEntity.getEventList(highEntities, i));
            // Kind 1 is also collected on its own; entries whose getEt() equals 交通管制 are gathered
            // and then removed, so highStations keeps the rest of kind 1.
            if (i == 1) {
                highStations = HighEventEntity.getEventList(highEntities, i);
                for (int j = 0; j < highStations.size(); j++) {
                    HighEventEntity highEventEntity = highStations.get(j);
                    if (highEventEntity.getEt().equals("交通管制")) {
                        highEventControl.add(highEventEntity);
                    }
                }
                highStations.removeAll(highEventControl);
            }
        }
        // The existing list is cleared and reused rather than replaced.
        if (showHighEvent == null) {
            showHighEvent = new ArrayList<>();
        } else {
            showHighEvent.clear();
        }
        List<HighEventEntity> listAll = new ArrayList<>();
        listAll.addAll(highEntities);
        // LinkedHashMap keeps insertion order, so the all-entries key comes first in the route
        // popup, followed by each getRn() value in first-seen order. Example: e1 (A), e2 (B), e3
        // (A) gives {全部高速路: [e1, e2, e3], A: [e1, e3], B: [e2]}.
        eventEntityMap.clear();
        eventEntityMap.put("全部高速路", listAll);
        for (HighEventEntity highEntity : highEntities) {
            if (!eventEntityMap.containsKey(highEntity.getRn())) {
                eventEntityMap.put(highEntity.getRn(), new ArrayList<HighEventEntity>());
            }
            eventEntityMap.get(highEntity.getRn()).add(highEntity);
        }
        showHighEvent.addAll(eventEntityMap.get("全部高速路"));
        // A new adapter on each call resets the bottom list to all entries.
        highEventAdapter = new HighEventAdapter(getActivity(), showHighEvent);
        list.setAdapter(highEventAdapter);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(VIEW);
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * Ignored while hidden. Each id updates only part of the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setView(BaseEvent baseEvent) {
        if (isHidden()) return;
        switch (baseEvent.getEventId()) {
            // Counts of kinds 0 to 4, of the filtered kind 1 list, and of all entries.
            case VIEW:
                tv_event_run.setText(highEventList.size() + "");
                tv_event_station.setText(highStations.size() + "");
                tv_num.setText(highEntities.size() + "");
                break;
            case SHOW:
                // Opens the popup for highNearEvent and swaps the side panel for the tip, labelled
                // by type: 0, 4, 5 and 6 have texts, any other type keeps the previous label.
                showDialog(highNearEvent);
                ll_right.setVisibility(View.GONE);
                ll_tip.setVisibility(View.VISIBLE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
                ll_tip.setAnimation(scaleAnimation);
                switch (type) {
                    case 0:
                        tv_type.setText(mContext.getString(R.string.tv_near_traffic));
                        break;
                    case 5:
                        tv_type.setText(mContext.getString(R.string.tv_near_service));
                        break;
                    case 6:
                        tv_type.setText(mContext.getString(R.string.tv_near_station));
                        break;
                    case 4:
                        tv_type.setText(mContext.getString(R.string.tv_near_congestion));
                        break;
                }
                break;
            // STOPROTATE and 7019 both stop the spinner; 7019 also shows the failure toast.
            case STOPROTATE:
                if (isFresh) {
                    iv_rotate.clearAnimation();
                    isFresh = false;
                }
                break;
            case 7019:
                if (isFresh) {
                    iv_rotate.clearAnimation();
                    isFresh = false;
                }
                ToastUtils.showLongToast(mContext, mContext.getString(R.string.toast_get_data_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Full marker rebuild: wipes the map (the location marker too), then for each filter entry
     * rebuilds that kind's list with hidden markers. With -1 every checked kind is shown; with a
     * kind number that kind ends up shown whether checked or not, and the near selection is
     * raised. The camera then animates to fit all entries with coordinates, 5 px padding.
     */
    private void showMark(int type) {
        if (isHidden()) return;
        aMap.clear();
        for (int i = 0; i < popSelect.size(); i++) {
            PopViewCheckEvent pop = popSelect.get(i);
            List<HighEventEntity> highEvents = HighEventEntity.getEventList(highEntities, pop.getType());
            markList(pop.getType());
            showMapData(highEvents, pop.getType());
            if (type == -1) {
                if (pop.isCheck()) {
                    showMarks(pop.getType());
                }
            } else {
                if (lastMarker != null) {
                    lastMarker.setToTop();
                }
                showMarks(type);
            }
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (HighEventEntity highEntity : highEntities) {
            if (GPSHelper.hasGps(highEntity.getG(), ",")) {
                LatLng latLng = GPSHelper.getGPSLatLng(highEntity.getG(), ",");
                builder.include(latLng);
            }
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    /**
     * Hiding saves the camera, drops the near selection, hides the popup and clears the map.
     * Showing restores the camera, reattaches the map listeners and reposts the last data, the
     * list as 10220 when the title contains 山东 and the HighSpeedEntity as 10219 otherwise, so
     * dataCallBack redraws through its usual path.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mCameraPositionBackup = aMap.getCameraPosition();
            highNearEvent = null;
            if (popView.isShown()) {
                popView.setVisibility(View.GONE);
            }
            aMap.clear();
        } else {
            aMap.clear();
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPositionBackup));

            initListener();
            BaseEvent baseEvent = new BaseEvent();
            if (tv_title.getText().toString().contains("山东")) {
                baseEvent.setObject(highEntities);
                baseEvent.setEventId(10220);
            } else {
                baseEvent.setObject(highSpeedEntity);
                baseEvent.setEventId(10219);
            }
            EventBus.getDefault().post(baseEvent);
        }

    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();

    }

    /**
     * Closes the filter popup, any route popup and the event popup; dismissDialog also ends near
     * mode through setViewVisible.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        highSelectPopView.dismiss();
        dismissDialog();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onPause();
    }

    /**
     * Unregistering here matches the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private List<String> highSpeedName = new ArrayList<>();
    private ListPopupWindow listPopupWindow;

    /**
     * Builds a new list popup on each tap from eventEntityMap's keys in insertion order; an empty
     * map gives an empty list.
     */
    private void initPopWindow() {

        listPopupWindow = new ListPopupWindow(getActivity());
        highSpeedName = new ArrayList<String>(eventEntityMap.keySet());
        listPopupWindow.setAdapter(new HighSpeedAdapter(highSpeedName, getActivity()));
        listPopupWindow.setWidth(DensityUtil.dip2px(getActivity(), 150));
        listPopupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setModal(true);
        // Points showHighEvent at the chosen group's list, refreshes the adapter and shows the
        // chosen key on tv_high.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHighEvent = eventEntityMap.get(highSpeedName.get(position));
                highEventAdapter.setData(showHighEvent);
                highEventAdapter.notifyDataSetChanged();
                listPopupWindow.dismiss();
                tv_high.setText(highSpeedName.get(position));
            }
        });
        listPopupWindow.setAnchorView(tv_high);
        listPopupWindow.setDropDownGravity(Gravity.CENTER_HORIZONTAL);
        listPopupWindow.show();

    }

    /**
     * Grouping filled by addData: all entries under the first key, then one list per distinct
     * getRn() value.
     */
    Map<String, List<HighEventEntity>> eventEntityMap = new LinkedHashMap<>();

    /**
     * An empty list until a HighSpeedEntity has been cached or received.
     */
    public List<HighSpeedEntity.ProvBean> getProvs() {
        return highSpeedEntity == null ? new ArrayList<HighSpeedEntity.ProvBean>() : highSpeedEntity.getProv();
    }
}
