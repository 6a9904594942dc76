/*
 * Runs the main map screen: an AMap view with live traffic and markers for city cameras, for map
 * entities held by the user object, and for clustered nearby users, plus buttons that open the
 * app's other screens. Network requests are started with execute(true), and their results come
 * back as EventBus events that onBaseEvent turns into marker redraws, panel updates or toasts. The
 * map-loaded callback posts event 10261, so map-entity markers are drawn only after the map is
 * ready. The tapped map-entity marker is kept in selectMapMarker, which the marker click handler,
 * the bottom panel buttons, the report dialog and the report result events all read.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Usr;
import com.sd.widget.J_InteractiveWidget;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityCameraActivity;
import com.belroria.roadleader.activity.CitySelectActivity;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.FriendShipActivity;
import com.belroria.roadleader.activity.HighSpeedActivity;
import com.belroria.roadleader.activity.OneBuyMyActivity;
import com.belroria.roadleader.activity.ReportTrafficActivity;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.bean.MapEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.NavSearchA;
import com.belroria.roadleader.net.GetCityCamNet;
import com.belroria.roadleader.net.GetFmListNet;
import com.belroria.roadleader.net.GetUserInfoNet;
import com.belroria.roadleader.net.GetUserListByGpsNet;
import com.belroria.roadleader.net.NewVersionIndexProtocol;
import com.belroria.roadleader.net.TrafficReportsErrorProtocol;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.utils.AnimationUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.GlideCircleImageBitmapTransformation;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.map.Cluster;
import com.belroria.roadleader.utils.map.ClusterClickListener;
import com.belroria.roadleader.utils.map.ClusterItem;
import com.belroria.roadleader.utils.map.ClusterOverlay;
import com.belroria.roadleader.utils.map.FriendClusterOverlay;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.NewVersionIndexBottomView;
import com.belroria.roadleader.view.ShowCommentView;
import com.belroria.roadleader.view.interphone.UserInfoCardWidget;
import com.belroria.roadleader.view.interphone.UserListCardWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for view clicks, marker taps, camera moves, room data updates,
 * user-list card taps and cluster taps, so onClick exists in two overloads: one for View clicks
 * and one for cluster clicks.
 */
public class FMMapFragment extends Fragment implements View.OnClickListener,
        AMap.OnMarkerClickListener, FMDataDao.OnDataUpdateLister,
        AMap.OnCameraChangeListener,
        UserListCardWidget.OnUserListCardItemClickListener,
        ClusterClickListener {
    private final String TAG = FMMapFragment.class.getSimpleName();

    private TextureMapView mapView;
    private ImageView iv_location, iv_traffic;//定位按钮
    private AMap mAMap;
    private UserInfoCardWidget vUserInfoCard;
    private UserListCardWidget vUserListCard;
    private Marker myLocMarker;
    /**
     * Maps each camera entity to its marker. The key set is the list sent to RoadLiveActivity, and
     * the values are removed from the map on refresh.
     */
    private HashMap<CityCamEntity, Marker> mCameraEntities;
    private HashMap<String, FriendEntity> mFriendEntities;
    /**
     * Maps each map entity to its marker. It is emptied and rebuilt by addMapEntityMarkers.
     */
    private HashMap<MapEntity, Marker> mMapEntities = new HashMap<>();
    /**
     * Clustered overlay of nearby users. addAllFriendMarkers builds a new one each time it runs,
     * and this fragment forwards camera moves and unclaimed marker taps to it.
     */
    private FriendClusterOverlay mFriendClusterOverlay;
    private ShowCommentView showCommentView;
    private Context mContext;
    private User mUser;
    private ClusterOverlay mClusterOverlay;
    /**
     * Target of the last finished camera move. It is null until onCameraChangeFinish first runs
     * and is used as the centre for nearby-user requests.
     */
    private LatLng target;
    ImageView vAvatar;
    private ImageView vUnreadMessageTips;
    TextView vCityName;
    private RotateAnimation rotateAnimation;
    private TextView tv_traffic_loading;
    private NewVersionIndexBottomView bottom_layout;
    /**
     * Marker whose entity is shown in the bottom panel. Its object is always a MapEntity, and
     * every report handler casts it without a null check, so a marker must be selected before
     * those handlers run.
     */
    private Marker selectMapMarker;
    private boolean isDisMiss;
    /**
     * Report-error dialog. It is built on first use, reused afterwards, and also closed when a
     * report result event arrives.
     */
    AlertDialog alertDialog;
    /**
     * Nearby users received with event 42011. While it is null or empty, the friend buttons
     * request it again instead of opening the list screen.
     */
    private List<SwipeEntity> list;
    J_Usr mJ_usr;
    ImageView vRefreshBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's own context and does not attach to the container, since the
        // fragment manager adds the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_fm_map,
                container, false);
        this.mContext = getActivity();
        mapView = (TextureMapView) view.findViewById(R.id.map);
        // The map view must get the saved state before initView calls getMap on it.
        mapView.onCreate(savedInstanceState);
        mUser = RoadApplication.getInstance().mUser;
        // Both user objects come from the application singleton. mJ_usr may be null, and onResume
        // and onMessageReceive check for that.
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();

        // Registers before initView and initData start their requests, so the events those
        // requests post can reach this fragment.
        EventBus.getDefault().register(this);

        initView(view);
        initData();
        return view;
    }


    private void initView(View view) {
        // On API 21 and later, pushes the top bar below the status bar by setting its top margin
        // to the system status_bar_height dimension. It falls back to 24dp when that resource is
        // missing or resolves to 0. The cast assumes the container's parent is a RelativeLayout.
        if (Build.VERSION.SDK_INT >= 21) {
            LinearLayout fm_navBarContainer = (LinearLayout) view.findViewById(R.id.fm_navBarContainer);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fm_navBarContainer.getLayoutParams();
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            if (statusBarHeight == 0) {
                statusBarHeight = DensityUtil.dip2px(getActivity(), 24);
            }
            layoutParams.topMargin = statusBarHeight;
        }
        iv_location = (ImageView) view.findViewById(R.id.iv_location);
        //初始化地图控制器对象
        mAMap = mapView.getMap();
        // Turning off zoom buttons, tilt and rotate gestures keeps the map flat and north-up.
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setTiltGesturesEnabled(false);
        mAMap.getUiSettings().setRotateGesturesEnabled(false);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnCameraChangeListener(this);
        mAMap.setTrafficEnabled(true);//开启实时路况
        // 地图加载完成后发出初始化完成事件
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(10261);
                EventBus.getDefault().post(baseEvent);
            }
        });

        iv_location.setOnClickListener(this);

        vUserInfoCard = (UserInfoCardWidget) view.findViewById(R.id.interphone_userInfoCard);
        vUserInfoCard.setOnClickListener(this);
        vUserListCard = (UserListCardWidget) view.findViewById(R.id.interphone_userListCard);
        vUserListCard.setOnUserListCardItemClickListener(this);
        showCommentView = (ShowCommentView) view.findViewById(R.id.view_show_comment);
        vAvatar = (ImageView) view.findViewById(R.id.fm_avatar);
        vUnreadMessageTips = (ImageView) view.findViewById(R.id.my_messageUnReadTip);
        vCityName = (TextView) view.findViewById(R.id.fmMap_cityName);
        // bottom_layout and iv_road_friend are looked up in the host activity, not in this
        // fragment's view, so the host layout must contain them. Tapping the panel hides it.
        bottom_layout = (NewVersionIndexBottomView) getActivity().findViewById(R.id.bottom_layout);
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        iv_traffic = (ImageView) view.findViewById(R.id.iv_traffic);
        tv_traffic_loading = (TextView) view.findViewById(R.id.tv_traffic_loading);

        view.findViewById(R.id.fm_navSearch).setOnClickListener(this);
        view.findViewById(R.id.fmMap_selectCity).setOnClickListener(this);
        view.findViewById(R.id.iv_traffic).setOnClickListener(this);
        view.findViewById(R.id.iv_friends).setOnClickListener(this);
        view.findViewById(R.id.iv_report_traffic).setOnClickListener(this);
        view.findViewById(R.id.iv_highSpeed).setOnClickListener(this);
        view.findViewById(R.id.fmMap_avatarContainer).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_road_friend).setOnClickListener(this);

        // Spinner for the refresh icon. It starts on the rl_refresh click and is cleared by events
        // 1090 and 10261.
        rotateAnimation = AnimationUtil.rotateAnimation(500, -1);
        vRefreshBtn = (ImageView) view.findViewById(R.id.iv_rotate);
        view.findViewById(R.id.rl_refresh).setOnClickListener(this);

        // Marks the selected report as useful. If the entity was already rated, it shows a toast
        // and returns. Otherwise it shows a progress tip and sends code 1. The result comes back
        // as event 10265 or 10266.
        bottom_layout.findViewById(R.id.tv_report_useful).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MapEntity) selectMapMarker.getObject()).isComment) {
                    ToastUtils.showStringToast(mContext, "您已评价，请勿重复提交");
                    return;
                } else

                    CustomTipDialog.showTipDialog(getActivity(), ("信息汇报中...."));
                new TrafficReportsErrorProtocol(mUser.getUid(),
                        ((MapEntity) selectMapMarker.getObject()).getType(),
                        1, ((MapEntity) selectMapMarker.getObject()).getId())
                        .execute(true);
            }
        });

        // An entity that was already rated is refused. Otherwise the report-error dialog opens,
        // and its three options send codes 4, 2 and 3.
        bottom_layout.findViewById(R.id.tv_report_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MapEntity) selectMapMarker.getObject()).isComment) {
                    ToastUtils.showStringToast(mContext, "您已评价，请勿重复提交");
                    return;
                } else
                    showReportError();
            }
        });
    }

    private void initData() {
        // The first camera position is the user's search GPS at zoom 12.35.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                mUser.getSearchGps(), 12.35f));
        mCameraEntities = new HashMap<>();
        List<CityCamEntity> list = mUser.getCameraList(
                mUser.getInitCityCode(), 1);
        if (list != null && list.size() > 0) {
        }
        mFriendEntities = new HashMap<>();
        FMDataDao.addOnDataUpdateLister(this);
        // Starts the nearby-user request centred on the search position.
        new GetUserListByGpsNet(mUser.getUid(), 50,GPSHelper.getGPSString(mUser.getSearchGps())).execute(true);


        // The traffic button shows only when the current city is found in the city list DAO. The
        // loading label is hidden in both branches. onResume and refreshView repeat this check.
        if (CityListDao.getCityEntity(mUser.getNowCity()) == null) {
            iv_traffic.setVisibility(View.GONE);
            tv_traffic_loading.setVisibility(View.GONE);
        } else {
            iv_traffic.setVisibility(View.VISIBLE);
            tv_traffic_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both friend buttons share this case. With a loaded list, it sorts by the entities'
            // natural order and passes the list as a serializable extra. Otherwise it requests the
            // list again around the last camera target, which is null until a camera move has
            // finished.
            case R.id.iv_road_friend:
            case R.id.iv_friends://路友
                if (list != null && list.size() > 0) {
                    Collections.sort(list);
                    Intent friend = new Intent(getActivity(), FriendShipActivity.class);
                    friend.putExtra("data", (Serializable) list);
                    startActivity(friend);
                } else {
                    new GetUserListByGpsNet(mUser.getUid(), 50, GPSHelper.getGPSString(target)).execute(true);
                }
                break;
            case R.id.iv_location://定位按钮
                // Two checks run in order: the GPS provider must be enabled, then a located
                // position must exist. A null position, or a latitude or longitude of exactly 0,
                // counts as not located and shows the permission hint. Otherwise the camera
                // animates there at zoom 14.
                if (checkGPSIsOpen()) {
                    if (mUser.getLocatedCityGPS() == null || mUser.getLocatedCityGPS().latitude == 0 || mUser.getLocatedCityGPS().longitude == 0) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("使用定位功能需要您在系统设置或安全软件中打开定位权限")
                                .setPositiveButton(android.R.string.ok, null).show();
                    } else {
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                mUser.getLocatedCityGPS(), 14));
                    }
                } else {
                    // When the GPS provider is off, the dialog's button opens the system location
                    // settings.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("当前应用需要打开定位功能。\n\n请点击\"设置\"-\"定位服务\"-打开定位功能。")
                            .setPositiveButton("去设置",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    }).show();
                }
                break;
            case R.id.fmMap_avatarContainer://头像
                startActivity(new Intent(mContext, OneBuyMyActivity.class));
                break;
            case R.id.fm_navSearch://搜索框
                // Searching needs a located position. When there is none, the method shows a toast
                // and returns before opening NavSearchA.
                if (mUser.getLocatedCityGPS() == null) {
                    ToastUtils.showStringToast(mContext, "定位失败");
                    return;
                }
                else startActivity(new Intent(mContext, NavSearchA.class));
                break;
            case R.id.fmMap_selectCity://选择城市按钮
                Intent citySelectIntent = new Intent(getActivity(),
                        CitySelectActivity.class);
                // Request code 600 is matched in onActivityResult. Events 600 and 1090 call
                // onActivityResult with the same code.
                startActivityForResult(citySelectIntent, 600);
                break;
            case R.id.iv_traffic://路况按钮
                startActivity(new Intent(mContext, CityTrafficMainActivity.class).putExtra("mode", 0));
                break;
            case R.id.iv_highSpeed://高速
                startActivity(new Intent(mContext, HighSpeedActivity.class));
                break;
            case R.id.iv_report_traffic://报路况
                startActivity(new Intent(getActivity(), ReportTrafficActivity.class));
                break;
            // Refresh spins the icon and reloads channel users when a channel exists, after
            // clearing the old friend overlay. It then removes the camera markers and fetches them
            // again, requests index data for the screen centre, and requests nearby users around
            // the last camera target.
            case R.id.rl_refresh:
                vRefreshBtn.startAnimation(rotateAnimation);
                if (FMDataDao.getChannel() != null) {
                    removeAllFriendMarkers();
                    FMDataDao.getChannel().loadChannelUserList();
                }
                removeCityCameraMarkers();
                new GetCityCamNet("172820526663").execute(true);

                // The screen centre is half the display size in pixels, using integer division.
                // For example, a 1080x1920 display gives pixel (540, 960), which xy2latlng
                // converts to map coordinates.
                LatLng screenCenter = GPSHelper.xy2latlng(mAMap, RoadApplication.displayMetrics.widthPixels / 2,
                        RoadApplication.displayMetrics.heightPixels / 2);
                new NewVersionIndexProtocol(mUser.getUid(), mUser.getSelectedCity(),
                        screenCenter.latitude + "," + screenCenter.longitude).execute(true);
                new GetUserListByGpsNet(mUser.getUid(), 50, GPSHelper.getGPSString(target)).execute(true);
                break;
            case R.id.interphone_userInfoCard://用户信息卡
                // Tapping the info card hides it.
                vUserInfoCard.dismiss();
                break;
        }

    }

    /**
     * 检测GPS是否打开
     */
    private boolean checkGPSIsOpen() {
        // Only the GPS provider is checked, so network-based location being on does not count as
        // open.
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    /**
     * Adds a new marker from each stored marker's options, with the same z-index and entity, and
     * stores it under the same key. Putting to an existing key only replaces the value, so
     * iterating the key set is not disturbed.
     */
    public void refreshCityCameraMarkers() {
        Marker marker;
        for (CityCamEntity cityCamEntity : mCameraEntities.keySet()) {
            marker = mCameraEntities.get(cityCamEntity);
            if (marker != null) {
                marker = mAMap.addMarker(marker.getOptions());
                marker.setZIndex(5f);
                marker.setToTop();
                marker.setObject(cityCamEntity);
                mCameraEntities.put(cityCamEntity, marker);
            }
        }
    }

    /**
     * Removes the old camera markers first, so repeated calls do not stack them. It does nothing
     * before the map exists, and the list must not be null.
     */
    public void addAllCityCameraMarkers(List<CityCamEntity> cityCamEntities) {
        if (mAMap != null) {
            this.removeCityCameraMarkers();
            for (CityCamEntity movie : cityCamEntities) {
                addCityCameraMarker(movie);
            }
        }
    }

    /**
     * The icon is drawn from an inflated view. The position comes from the entity's
     * comma-separated GPS string, and the entity is attached so onMarkerClick can tell camera
     * markers apart.
     */
    public void addCityCameraMarker(CityCamEntity camEntity) {
        View vw = LayoutInflater.from(getContext()).inflate(
                R.layout.view_marker_citycamera, null);
        ImageView imageView = (ImageView) vw.findViewById(R.id.iv_mark);
        imageView.setImageResource(R.drawable.high_mk_live);
        LatLng latLng = GPSHelper.getGPSLatLng(camEntity.getG(), ",");
        Marker marker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(vw))
                .anchor(0.5f, 0.5f)
                .position(latLng));
        marker.setZIndex(5f);
        marker.setToTop();
        marker.setObject(camEntity);
        mCameraEntities.put(camEntity, marker);
    }

    /**
     * 删除所有的摄像头图标
     */
    public void removeCityCameraMarkers() {
        // Removes each marker from the map and then empties the lookup. When the map is null,
        // nothing is removed.
        if (mAMap != null) {
            for (Marker marker : mCameraEntities.values()) {
                marker.remove();
            }
            mCameraEntities.clear();
        }
    }

    public void removeMapEntityMarkers() {
        if (mAMap != null) {
            for (Marker m : mMapEntities.values()) {
                m.remove();
            }
            mMapEntities.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the fragment's resume and pause calls forwarded to it.
        mapView.onResume();
        vCityName.setText(mUser.getSelectedCity());
        // Re-read on every resume so the avatar and unread tip follow the current application
        // user. A null user hides the avatar and skips the unread check.
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        if (mJ_usr != null) {
            refreshUnReadMessageTips();
            vAvatar.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(mJ_usr.getHead_img())
                    .transform(new BitmapTransformation[]{new GlideCircleImageBitmapTransformation(mContext)})
                    .into(vAvatar);
        } else {
            vAvatar.setVisibility(View.INVISIBLE);
        }
        // Creates or moves the own-location marker to the latest located position.
        showMyPosition();
        if (CityListDao.getCityEntity(mUser.getNowCity()) == null) {
            iv_traffic.setVisibility(View.GONE);
            tv_traffic_loading.setVisibility(View.GONE);
        } else {
            iv_traffic.setVisibility(View.VISIBLE);
            tv_traffic_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state alongside the fragment's.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed, and EventBus and the room data listener are unregistered,
        // together with the view, matching the registration in onCreateView.
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        FMDataDao.removeOnDataUpdateLister(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A camera tap builds the list from the key set and looks up the tapped entity's index in
        // that same list, so the position passed matches the list passed.
        if (marker.getObject() instanceof CityCamEntity) {
            Set<CityCamEntity> set = mCameraEntities.keySet();
            ArrayList<CityCamEntity> camEntities = new ArrayList<>(set);
            int position = camEntities.indexOf((CityCamEntity) marker.getObject());
            Intent intent = new Intent(getContext(), RoadLiveActivity.class);
            intent.putExtra("list", camEntities);
            intent.putExtra("position", position);
            getContext().startActivity(intent);
        } else if (marker.getObject() instanceof MapEntity) {
            // Tapping the marker that is already selected while the panel is showing does nothing,
            // so its large icon is not reapplied and the panel is not rebound.
            if (marker == selectMapMarker && bottom_layout.getVisibility() == View.VISIBLE) return true;
            // Restores the previous selection's normal icon before the new marker gets its large
            // one.
            if (selectMapMarker != null) {
                selectMapMarker.setIcon(BitmapDescriptorFactory.fromResource(((MapEntity) selectMapMarker.getObject()).getMarkerDrawable()));
            }
            MapEntity mapEntity = ((MapEntity) marker.getObject());
            marker.setIcon(BitmapDescriptorFactory.fromResource(mapEntity.getMarkerBigDrawable()));
            // A bottom-centre anchor keeps the larger pin pointing at the same spot as the normal
            // one.
            marker.setAnchor(0.5f, 1f);

            // Entities of type 7 open CityCameraActivity instead of the bottom panel.
            if (mapEntity.getType() != 7) {//非摄像头
                showDialog(mapEntity);
            } else {
                Intent intent = new Intent(getActivity(), CityCameraActivity.class);
                intent.putExtra("data", mapEntity);
                startActivity(intent);
            }
            // The marker becomes the selection in both branches, so report handlers and result
            // events act on it.
            selectMapMarker = marker;

        } else {
            // Any marker that is neither a camera nor a map entity is treated as a friend cluster,
            // once mFriendClusterOverlay exists.
            if (mFriendClusterOverlay != null)
                mFriendClusterOverlay.onMarkerClick(marker);
        }
        // Returning true consumes every marker tap, so AMap's default tap behaviour does not run.
        return true;
    }

    /**
     * Destroys mClusterOverlay and clears the friend map. mFriendClusterOverlay is left alone;
     * removeAllFriendMarker handles that overlay.
     */
    public void removeAllFriendMarkers() {
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
            mClusterOverlay = null;
        }
        mFriendEntities.clear();
    }

    @Override
    public void onAudioUpdate(J_AudioMessage newAudio) {
    }

    /**
     * Text and picture messages from the room are appended to the floating comment view. The other
     * data callbacks here have no handling.
     */
    @Override
    public void onTexPicUpdate(J_AudioMessage newData) {
        showCommentView.addMessage(newData);
    }

    @Override
    public void loadHistoryData(List<J_AudioMessage> historyData) {

    }

    @Override
    public void loadAllFriends(List<FriendEntity> friendEntities) {
    }

    //好友加入
    @Override
    public void onFriendJoin(FriendEntity friendEntity) {
    }

    @Override
    public void onRedPacketMessageUpdate(J_AudioMessage newData) {

    }

    //好友离开
    @Override
    public void onFriendLeave(FriendEntity friendEntity) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Forwarded while the camera moves so the friend overlay can follow zoom changes.
        Log.d(TAG, "onCameraChange: " + cameraPosition.zoom);
        if (mFriendClusterOverlay != null)
            mFriendClusterOverlay.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mFriendClusterOverlay != null)
            mFriendClusterOverlay.onCameraChangeFinish(cameraPosition);
        target = cameraPosition.target;
        LatLng screenCenter = GPSHelper.xy2latlng(mAMap, RoadApplication.displayMetrics.widthPixels / 2,
                RoadApplication.displayMetrics.heightPixels / 2);
        new NewVersionIndexProtocol(mUser.getUid(), mUser.getSelectedCity(),
                screenCenter.latitude + "," + screenCenter.longitude).execute(true);
    }

    @Override
    public void onUserListCardItemClick(ClusterItem item) {
        // Swaps the list card for the info card. The card shows the known data at once, and
        // GetUserInfoNet is started to fetch more. The cast requires list items to be
        // FriendEntity.
        vUserListCard.dismiss();
        FriendEntity entity = (FriendEntity) item;
        vUserInfoCard.setUserInfo(entity);
        new GetUserInfoNet(entity).execute(true);
        vUserInfoCard.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoCallback(FriendEntity entity) {
        // Updates the info card with the fetched data only while it is still visible, so a result
        // after dismissal is dropped.
        if (entity != null && vUserInfoCard.getVisibility() == View.VISIBLE) {
            vUserInfoCard.setUserInfo(entity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent baseEvent) {
        // Dispatches app-wide events by id, always on the main thread.
        switch (baseEvent.getEventId()) {
            case 600:
                // Reruns the city-change handling as if city selection had just returned.
                onActivityResult(600, 0, null);
                break;
            case 8113:
            // Events 8113 and 8114 both hide the info card and show the event's message.
            case 8114:
                vUserInfoCard.dismiss();
                ToastUtils.showLongToast(getContext(),
                        baseEvent.getMsg());
                break;
            case 1090:
                // Stops the refresh spinner and reruns the city-change handling.
                vRefreshBtn.clearAnimation();
                List<CityCamEntity> cameraList = mUser.getCameraList(
                        mUser.getInitCityCode(), 1);
                if (cameraList != null && cameraList.size() > 0) {
                }
                onActivityResult(600, 0, null);
                break;
            case 10261://地图初始化完成
                // Event 10261 is posted by onMapLoaded. It stops the spinner and replaces the
                // map-entity markers with the user's current list.
                vRefreshBtn.clearAnimation();
                List<MapEntity> mapEntityList = mUser.getMapEntityList();
                addMapEntityMarkers(mapEntityList);
                break;
            case 10265://汇报成功
                // The event object holds the result stat. Stat 1 adds one to the useful count (us
                // 3 becomes 4); any other value adds one to the wrong count. The entity is marked
                // rated, so later submits are refused, and showDialog rebinds the panel with the
                // new counts. A logged-in user also triggers UploadOilNet. The progress tip and
                // report dialog close.
                int stat = (int) baseEvent.getObject();
                MapEntity selectEntity = (MapEntity) selectMapMarker.getObject();
                selectEntity.isComment = true;
                if (stat == 1) selectEntity.setUs(selectEntity.getUs() + 1);
                else
                    selectEntity.setWr(selectEntity.getWr() + 1);

                selectMapMarker.setObject(selectEntity);
                showDialog(selectEntity);
                if (mJ_usr != null)
                    new UploadOilNet(mJ_usr.getId(), 6, "").execute(true);
                CustomTipDialog.hideTipDialog();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 10266://汇报失败
                // On failure isComment stays false, so the user can submit again.
                CustomTipDialog.hideTipDialog();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                ToastUtils.showStringToast(mContext, baseEvent.getMsg());
                break;
            case 10267:
                // Requests index data around the search position rather than the screen centre.
                new NewVersionIndexProtocol(mUser.getUid(), mUser.getSelectedCity(),
                        mUser.getSearchGps().latitude + "," + mUser.getSearchGps().longitude).execute(true);
                break;
            case 42011:
                // Stores the list, sorts it by natural order, and numbers each entry with its
                // index, so the third entry gets pos 2. A later distance sort in the cluster click
                // reorders the list but does not renumber it.
                list = (List<SwipeEntity>) baseEvent.getObject();
                Collections.sort(list);
                for (int i = 0; i < list.size(); i++) {
                    SwipeEntity swipeEntity = list.get(i);
                    swipeEntity.setPos(i);
                }
                break;
            case 42012:
                // Failure to load the nearby list only shows a toast. Any earlier list is kept.
                ToastUtils.showStringToast(mContext, "获取数据失败");
                break;
            case 10213:
                // Only tag "6" is handled. Bundle type 1 picks the first label and any other type
                // picks the second, so value 5 with type 1 shows "+5" followed by that label.
                if (baseEvent.getTag().equals("6")) {
                    Bundle bundle = (Bundle) baseEvent.getObject();
                    int value = bundle.getInt("value");
                    String oil;
                    if (bundle.getInt("type") == 1) oil = "高纯度油滴";
                    else oil = "矿物质油滴";
                    ToastUtils.showStringToast(mContext, "评价成功，+" + value + oil);
                }
                break;
        }
    }

    /**
     * Replaces every map-entity marker. It does nothing before the map exists, and the list must
     * not be null.
     */
    private void addMapEntityMarkers(List<MapEntity> mapEntityList) {
        if (mAMap != null) {
            this.removeMapEntityMarkers();
            for (MapEntity movie : mapEntityList) {
                addMapEntityMarker(movie);
            }
        }
    }

    private void addMapEntityMarker(MapEntity movie) {
        LatLng latLng = GPSHelper.getGPSLatLng(movie.getGps(), ",");
        // Uses the same bottom-centre anchor as the large selected icon, so switching icons does
        // not shift the pin.
        Marker marker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(movie.getMarkerDrawable()))
                .anchor(0.5f, 1f)
                .position(latLng));
        marker.setZIndex(5f);
        marker.setToTop();
        marker.setObject(movie);
        mMapEntities.put(movie, marker);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the host hides this fragment, a visible info card is hidden too, so it is gone when
        // the fragment is shown again.
        if (hidden && vUserInfoCard.getVisibility() == View.VISIBLE) {
            vUserInfoCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera moves only when the selected city differs from the label now shown. The
        // located city jumps to the located GPS. Any other city jumps to the search GPS, clears
        // showTrafficDetail and animates the interactive widget. Both paths request index data for
        // the new position. resultCode and data are ignored, which lets events call this method
        // with a null intent.
        if (requestCode == 600) {
            if (!mUser.getSelectedCity().equals(vCityName.getText().toString())) {
                if (mUser.getSelectedCity().equals(mUser.getLocatedCity())) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            mUser.getLocatedCityGPS(), mUser.getMapZoom()));
                    new NewVersionIndexProtocol(mUser.getUid(), mUser.getSelectedCity(),
                            mUser.getLocatedCityGPS().latitude + "," + mUser.getLocatedCityGPS().longitude).execute(true);
                } else {
                    Local.showTrafficDetail = false;
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            mUser.getSearchGps(), mUser.getMapZoom()));
                    J_InteractiveWidget.get().animaCamera(mUser.getSearchGps());
                    new NewVersionIndexProtocol(mUser.getUid(), mUser.getSelectedCity(),
                            mUser.getSearchGps().latitude + "," + mUser.getSearchGps().longitude).execute(true);

                }
            }
            // checkCity gets the old label text before the next line overwrites it, so the
            // city-change test compares against the previous city.
            checkCity(vCityName.getText().toString());
            vCityName.setText(mUser.getSelectedCity());
        }
    }

    /**
     * 聚合点点击事件
     *
     * @param marker
     * @param clusterItems
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // Runs only once a nearby list is loaded. The first item of the tapped cluster is the
        // reference, and every entry's distance from it is computed. The list is sorted by
        // ascending distance, so distances 0, 1.2 and 0.5 become 0, 0.5, 1.2. The reference is
        // then moved to the front even if another entry ties at distance 0. Cluster items must be
        // SwipeEntity.
        if (list != null && list.size() > 0) {
            Cluster cluster = (Cluster) marker.getObject();
            SwipeEntity swipeEntity = (SwipeEntity) cluster.getClusterItems().get(0);
            swipeEntity.getPos();
            LatLng latLng = GPSHelper.getGPSLatLng(swipeEntity.getLocation(), ",");
            for (int i = 0; i < list.size(); i++) {
                SwipeEntity swipe = list.get(i);
                swipe.setDistance(GPSHelper.getDis(latLng, GPSHelper.getGPSLatLng(swipe.getLocation(), ",")));
            }
            SortComparator sortComparator = new SortComparator();
            Collections.sort(list, sortComparator);
            list.remove(swipeEntity);
            list.add(0, swipeEntity);
            Intent intent = new Intent(getActivity(), FriendShipActivity.class);
            intent.putExtra("data", (Serializable) list);
            startActivity(intent);
        }
    }

    /**
     * Raw comparator that casts both arguments to SwipeEntity and orders them by ascending
     * distance.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            SwipeEntity a = (SwipeEntity) lhs;
            SwipeEntity b = (SwipeEntity) rhs;
            // Equal distances compare as 0.
            return Float.compare(a.getDistance(), b.getDistance());
        }
    }

    /**
     * When the user object reports a city change against the given name, reloads the FM list for
     * the selected city code and the nearby users around the search position.
     */
    public void checkCity(String city) {
        User user = RoadApplication.getInstance().mUser;
        boolean isChange = user.isChangeCity(city);
        if (isChange) {
            new GetFmListNet(user.getSelectedCityCode()).execute(true);
            new GetUserListByGpsNet(mUser.getUid(), 50,GPSHelper.getGPSString(mUser.getSearchGps())).execute(true);
        }
    }

    /**
     * As a sticky subscriber, it receives the last posted message as soon as it registers.
     * Messages are ignored without a logged-in user, and only messages from another sender refresh
     * the tip.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity) {
        if (iMessageEntity == null || mJ_usr == null) return;
        if (!TextUtils.isEmpty(iMessageEntity.fromId) && !iMessageEntity.fromId.equals(mJ_usr.getId())) {
            refreshUnReadMessageTips();
        }
    }

    /**
     * Counts unread messages for this user, stores the count as a string in the user's sum and
     * saves the user in J_CustomeApplication under the class name key. With no unread messages it
     * only hides the tip, leaving sum unchanged. mJ_usr must not be null.
     */
    private void refreshUnReadMessageTips() {
        List<IMessageEntity> entities = IMessageEntityDao.getUnReadList(mJ_usr.getId());
        if (entities != null && entities.size() > 0) {
            vUnreadMessageTips.setVisibility(View.VISIBLE);
            mJ_usr.setSum(String.valueOf(entities.size()));
            J_CustomeApplication.get().set(J_Usr.class.getName(), mJ_usr);
        } else {
            vUnreadMessageTips.setVisibility(View.GONE);
        }
    }

    //显示自己的位置，位置变化刷新
    void showMyPosition() {
        // The marker is created on the first call with a located position and moved on later
        // calls. A null position leaves it as it was.
        if (mAMap != null) {
            LatLng myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
            if (myLocation != null) {
                if (myLocMarker == null) {
                    myLocMarker = mAMap
                            .addMarker(new MarkerOptions()
                                    .position(myLocation)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.mk_location)));
                } else {
                    myLocMarker.setPosition(myLocation);
                }
            }
        }
    }


    /**
     * Replaces the friend overlay without moving the camera. The old overlay is destroyed even if
     * the new list turns out empty.
     */
    public void addAllFriendMarkers(List<SwipeEntity> list) {
        if (mAMap != null) {
            removeAllFriendMarker();
            addAllFriendMarkers(list, false);
        }
    }

    public void addAllFriendMarkers(List<SwipeEntity> entities, boolean isAutoZoom) {
        // Returns early when detached, before the map exists, or for a null or empty list. Called
        // directly, that leaves any existing overlay in place.
        if (getContext() == null || mAMap == null || entities == null || entities.size() == 0) return;
        List<SwipeEntity> filterList = new ArrayList<>();
        LatLng latLng;
        for (SwipeEntity entity : entities) {
            // Keeps only entries with a valid location string whose latitude and longitude are
            // both above 0. Entries at zero or negative coordinates are dropped.
            if (StringUtils.isValid(entity.getLocation())) {
                latLng = GPSHelper.getGPSLatLng(entity.getLocation(), ",");
                if (latLng != null && latLng.latitude > 0 && latLng.longitude > 0) {
                    filterList.add(entity);
                }
            }
        }
        // Auto zoom fits the camera to the points inside the fixed longitude 73.40–135.23 and
        // latitude 3.52–53.33 box, with 200 px padding.
        if (isAutoZoom) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < filterList.size(); i++) {
                latLng = GPSHelper.getGPSLatLng(filterList.get(i).getLocation(), ",");
                if (latLng.longitude < 135.23 && latLng.longitude > 73.40
                        && latLng.latitude < 53.33 && latLng.latitude > 3.52)//中国区域
                    boundsBuilder.include(latLng);
            }
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
        }
        if (mFriendClusterOverlay != null) {
            mFriendClusterOverlay.onDestroy();
            mFriendClusterOverlay = null;
        }
        // Builds a new overlay from the filtered list with a 60dp value converted to pixels. The
        // fragment is registered as its cluster listener, so taps reach onClick(Marker, List).
        mFriendClusterOverlay = new FriendClusterOverlay(this.mAMap, filterList, DensityUtil.dip2px(getContext(), 60), getContext());
        mFriendClusterOverlay.setOnClusterClickListener(this);
    }

    public void removeAllFriendMarker() {
        if (mFriendClusterOverlay != null) {
            mFriendClusterOverlay.onDestroy();
            mFriendClusterOverlay = null;
        }
    }

    /**
     * Lets the host refresh the own-location marker and the traffic button, using the same checks
     * as onResume.
     */
    public void refreshView() {
        Log.d(TAG, "refreshView: " + mUser.getLocatedCityGPS());
        showMyPosition();
        if (CityListDao.getCityEntity(mUser.getNowCity()) == null) {
            iv_traffic.setVisibility(View.GONE);
            tv_traffic_loading.setVisibility(View.GONE);
        } else {
            iv_traffic.setVisibility(View.VISIBLE);
            tv_traffic_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Always rebinds the data, but plays the slide-in only when the panel becomes visible.
     * Rebinding after a report therefore does not replay the animation.
     */
    private void showDialog(MapEntity mapEntity) {
        bottom_layout.setData(mapEntity);
        if (bottom_layout.getVisibility() != View.VISIBLE) {
            bottom_layout.setVisibility(View.VISIBLE);
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
            bottom_layout.setAnimation(scaleAnimation);
        }
    }

    /**
     * Does nothing when the panel is already hidden. It restores the selected marker's normal icon
     * but keeps the selection, so tapping the same marker again reopens the panel.
     */
    private void dismissDialog() {
        if (bottom_layout.getVisibility() != View.VISIBLE) return;
        isDisMiss = true;
        bottom_layout.setVisibility(View.INVISIBLE);
        Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
        bottom_layout.setAnimation(scaleAnimation);
        if (selectMapMarker != null) {
            selectMapMarker.setIcon(BitmapDescriptorFactory.fromResource(((MapEntity) selectMapMarker.getObject()).getMarkerDrawable()));
        }
    }

    private void showReportError() {
        // The dialog and its views are built once. Each listener reads selectMapMarker at click
        // time, so the reused dialog always acts on the current selection. The finish, error and
        // illegal options send codes 4, 2 and 3, with the same already-rated guard as the panel
        // buttons.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.getWindow().setBackgroundDrawableResource(
                    R.color.transparent);
            View alertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_report_error, null, false);
            TextView tv_traffic_finish = (TextView) alertView.findViewById(R.id.tv_traffic_finish);
            TextView tv_traffic_error = (TextView) alertView.findViewById(R.id.tv_traffic_error);
            TextView tv_traffic_illegal = (TextView) alertView.findViewById(R.id.tv_traffic_illegal);
            alertView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            tv_traffic_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MapEntity) selectMapMarker.getObject()).isComment) {
                        ToastUtils.showStringToast(mContext, "您以评价，请勿重复提交");
                        return;
                    } else

                        CustomTipDialog.showTipDialog(getActivity(), ("信息汇报中...."));
                    new TrafficReportsErrorProtocol(mUser.getUid(),
                            ((MapEntity) selectMapMarker.getObject()).getType(),
                            4, ((MapEntity) selectMapMarker.getObject()).getId())
                            .execute(true);
                }
            });
            tv_traffic_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MapEntity) selectMapMarker.getObject()).isComment) {
                        ToastUtils.showStringToast(mContext, "您以评价，请勿重复提交");
                        return;
                    } else

                        CustomTipDialog.showTipDialog(getActivity(), ("信息汇报中...."));
                    new TrafficReportsErrorProtocol(mUser.getUid(),
                            ((MapEntity) selectMapMarker.getObject()).getType(),
                            2, ((MapEntity) selectMapMarker.getObject()).getId())
                            .execute(true);
                }
            });
            tv_traffic_illegal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MapEntity) selectMapMarker.getObject()).isComment) {
                        ToastUtils.showStringToast(mContext, "您以评价，请勿重复提交");
                        return;
                    } else

                        CustomTipDialog.showTipDialog(getActivity(), ("信息汇报中...."));
                    new TrafficReportsErrorProtocol(mUser.getUid(),
                            ((MapEntity) selectMapMarker.getObject()).getType(),
                            3, ((MapEntity) selectMapMarker.getObject()).getId())
                            .execute(true);
                }
            });
            // The dialog is created without content, so the view must be set before the first
            // show.
            alertDialog.setView(alertView);
            alertDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }

        // Shown on every call. The close icon, or a 10265 or 10266 event, dismisses it.
        alertDialog.show();
    }

}
