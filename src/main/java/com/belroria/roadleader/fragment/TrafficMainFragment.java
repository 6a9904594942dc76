/*
 * Runs a map screen inside the host activity that switches between child fragments for three tabs
 * (typeFlag 1, 2 and 3), showing one and hiding the others in a shared container. Camera stops on
 * the activity's AMap update the shared user object (refresh radius, centre, zoom) and may post a
 * FreshRadius refresh request on EventBus. Results come back as DataChangeEvent and are copied
 * into listCar or listTraffic, then handed to whichever child matches the current tab. initView
 * must run before onTabSelected, which must run before showMyPosition, because each depends on
 * objects the previous one creates.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CitySelectActivity;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.bean.CameraChange;
import com.belroria.roadleader.bean.DataChangeEvent;
import com.belroria.roadleader.bean.FreshRadius;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.AnimationUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.inter.BackPressedListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own button clicks and the host's back-press callback, and is an EventBus subscriber
 * from onCreateView until onDestroy.
 */
public class TrafficMainFragment extends Fragment implements View.OnClickListener, BackPressedListener {

    private String TAG = TrafficMainFragment.class.getSimpleName();

    private CityTrafficMainActivity context;
    private FragmentManager fgManager;
    private TrafficModeFragment trafficModeFragment;
    private CarModeFragment carModeFragment;

    private AMap aMap;
    private TextureMapView mapView;
    private LatLng myLocation;
    private ImageView iv_traffic, iv_car, iv_pic, iv_location, iv_refresh, iv_center;
    private TextView tv_city;
    /**
     * Current tab: 1 uses carModeFragment, 2 and 3 share trafficModeFragment. Defaults to 2 unless
     * the "mode" argument overrides it.
     */
    private int typeFlag = 2;
    private int modeFlag = 0;//0代表总览，1代表车厂直播详情
    /**
     * Guards automatic refresh on camera stops. It is set when a refresh is posted or a 1010
     * status arrives, and cleared by 1000 or 1013, or by any event that arrives while hidden.
     */
    private boolean isFresh = false;//是否刷新动画
    private RotateAnimation rotateAnimation;
    private TranslateAnimation translateAnimation;
    /**
     * Both lists are cleared and refilled in place on each 1000 result rather than replaced, so
     * they are the same objects put into the child bundles.
     */
    private ArrayList<ItemMovie> listTraffic = new ArrayList<>();//交通画面数据
    private ArrayList<ItemSmallCM> listCar = new ArrayList<>();//车厂直播数据
    private RelativeLayout rl_top;

    protected LoadingDialog loadingDialog;
    private ItemMovie itemMovie;
    private int mDefaultShowMode;
    /**
     * Tab that was active before the current one. onTabSelected compares against it to decide
     * whether the traffic child needs a full data reload or only a type change.
     */
    private int lastTypeFlag = 2;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The host must be a CityTrafficMainActivity, or this cast throws ClassCastException.
        context = (CityTrafficMainActivity) getActivity();
        user = RoadApplication.getInstance().mUser;
        // The map view lives in the activity's layout, not in this fragment's inflated view.
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_traffic_main, null);
        initView(view);
        // "mode" 1 selects tab 1; 2 selects tab 3 and also marks it as the last tab. Any other
        // value, including the 0 returned when the key is absent, keeps tab 2. "item" is forwarded
        // only if the traffic child is first created on tab 2.
        if (getArguments() != null) {
            itemMovie = getArguments().getParcelable("item");
            mDefaultShowMode = getArguments().getInt("mode");
            if (mDefaultShowMode == 1) {
                typeFlag = 1;
            } else if (mDefaultShowMode == 2) {//自定义画面
                typeFlag = 3;
                lastTypeFlag = 3;
            }
        }
        // onTabSelected creates the child for the current tab, which showMyPosition then
        // dereferences, so this order must hold.
        onTabSelected();
        showMyPosition();
        return view;
    }

    /**
     * Assigns fgManager and aMap, which initListener and onTabSelected use. user must be non-null
     * here because its selected city is read for the label.
     */
    void initView(View view) {
        fgManager=getFragmentManager();
        loadingDialog = new LoadingDialog(getActivity());
        aMap = mapView.getMap();
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        iv_center = (ImageView) view.findViewById(R.id.iv_center);
        iv_location = (ImageView) view.findViewById(R.id.iv_location);
        iv_refresh = (ImageView) view.findViewById(R.id.iv_rotate);
        iv_traffic = (ImageView) view.findViewById(R.id.iv_traffic);
        iv_car = (ImageView) view.findViewById(R.id.iv_car);
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        iv_traffic.setOnClickListener(this);
        iv_car.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        iv_location.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        initListener();
        tv_city.setText(user.getSelectedCity());
        rotateAnimation = AnimationUtil.rotateAnimation(500, Animation.INFINITE);
        // Initial refresh request with a fixed radius of 2000, posted before any camera stop has
        // stored a computed radius.
        EventBus.getDefault().post(new FreshRadius(aMap, 2000));
    }


    /**
     * The animation is created lazily once and reused on every refresh.
     */
    private void startJumpAnimation() {
        if (translateAnimation == null) {
            translateAnimation = AnimationUtil.jumpAnimation(500, 1);
        }
        iv_center.startAnimation(translateAnimation);
    }

    void initListener() {

        // Only onCameraChangeFinish does work; intermediate camera updates are ignored.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The refresh radius is the distance from the top-centre point of the screen (half
                // the screen width, y 0) to the new camera centre, so it covers the visible area
                // above the centre.
                LatLng center = GPSHelper.xy2latlng(aMap, RoadApplication.displayMetrics.widthPixels / 2, 0);
                float freshRadius = AMapUtils.calculateLineDistance(center, cameraPosition.target);//刷新的半径
                user.setFreshRadius(freshRadius);
                LatLng pos = cameraPosition.target;
                // dis stays 0 when no centre has been stored yet, so the first camera stop can
                // never pass the dis > 10 test below.
                float dis = 0;
                if (user.getCenterLatLng() != null) {
                    dis = AMapUtils.calculateLineDistance(user.getCenterLatLng(), pos);
                }
                // Centre and zoom are overwritten on every stop, so dis measures from the previous
                // stop, not from the last refresh. For example, two pans of 6 m each give dis 6
                // twice and trigger no automatic refresh.
                user.setMapZoom(cameraPosition.zoom);
                user.setCenterLatLng(pos);

                // Camera positions are forwarded on EventBus only on tab 1 or when Local.MODE
                // equals 2004.
                if (typeFlag == 1 || Local.MODE == 2004) {
                    CameraChange cameraChange = new CameraChange();
                    cameraChange.setCameraPosition(cameraPosition);
                    EventBus.getDefault().post(cameraChange);
                }

                // Automatic refresh needs all of: no refresh in progress, no detail shown, zoom of
                // at least 12, a non-null marker list and a move of more than 10. For example, a
                // stop at zoom 11.5 never refreshes.
                if (!isFresh && !Local.showTrafficDetail &&
                        !(cameraPosition.zoom < 12) && aMap.getMapScreenMarkers() != null
                        && dis > 10//移动10米以内不自动刷新
                        ) {
                    // Set before posting, so later camera stops post nothing until a 1000 or 1013
                    // status, or an event received while hidden, clears it.
                    isFresh = true;
                    startJumpAnimation();
                    EventBus.getDefault().post(new FreshRadius(aMap, freshRadius));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_city:
                Intent intent = new Intent(getActivity(), CitySelectActivity.class);
                // Request code 600 is matched in onActivityResult.
                startActivityForResult(intent, 600);
                break;
            case R.id.iv_rotate:
                startJumpAnimation();
                // Manual refresh ignores isFresh and reuses the radius stored by the last camera
                // stop. The button itself is made unclickable while a 1010 status is active.
                EventBus.getDefault().post(new FreshRadius(aMap, user.getFreshRadius()));
                break;
            case R.id.iv_location:
                if (user != null) {
                    // The located position is re-read from the application user on every tap, so a
                    // later fix is picked up.
                    myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
                    if (myLocation == null) {
                        ToastUtils.showLongToast(context, "定位失败");
                    } else {
                        // false keeps the current zoom and only recentres.
                        moveMyPosition(false);
                    }
                }
                break;
            case R.id.iv_pic://自定义图片
                // Each tab button sets typeFlag, rebuilds the tabs and shows the position, then
                // records lastTypeFlag. It must be recorded after onTabSelected, which still needs
                // the previous tab.
                typeFlag = 3;
                onTabSelected();
                showMyPosition();
                lastTypeFlag = typeFlag;
                break;
            case R.id.iv_traffic:
                typeFlag = 2;
                onTabSelected();
                showMyPosition();
                lastTypeFlag = typeFlag;
                break;
            case R.id.iv_car:
                typeFlag = 1;
                onTabSelected();
                showMyPosition();
                lastTypeFlag = typeFlag;
                break;
        }
    }

    /**
     * With isZoom true the camera moves to the location at zoom 15; otherwise only the centre
     * changes. showMyPosition runs even when no location is known.
     */
    void moveMyPosition(boolean isZoom) {
        if (myLocation != null) {
            if (isZoom) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
            } else
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
        }
        showMyPosition();
    }

    void showMyPosition() {
        // Any typeFlag other than 1, 2 or 3 does nothing here.
        switch (typeFlag) {
            case 1:
                carModeFragment.showMyPosition();
                break;
            case 2:
            case 3:
                trafficModeFragment.showMyPosition();
                break;
        }
    }

    /**
     * 接收数据更新事件
     *
     * @param dataChange 数据更新事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(DataChangeEvent dataChange) {
        // While hidden, an event only clears isFresh: the data is dropped and the refresh button
        // is left as it was.
        if (isHidden()) {
            isFresh = false;
        } else {
            switch (dataChange.getStatus()) {
                // 1010 spins the refresh icon and disables the button until a 1000 or 1013
                // arrives.
                case 1010:
                    isFresh = true;
                    iv_refresh.startAnimation(rotateAnimation);
                    iv_refresh.setClickable(false);
                    break;
                case 1000:
                    isFresh = false;
                    iv_refresh.clearAnimation();
                    iv_refresh.setClickable(true);
                    // The lists are refilled even when modeFlag is 1, so data received then is
                    // still there for the next onTabSelected.
                    if (dataChange.getMode() == 1) {//车厂直播
                        listCar.clear();
                        listCar.addAll(dataChange.getCarList());
                    } else {//视频画面
                        listTraffic.clear();
                        listTraffic.addAll(dataChange.getTrafficList());
                    }
                    if (modeFlag == 1) {//直播详情
                        return;
                    }
                    if (dataChange.getMode() == 1) {//车厂直播
                        // Data for the tab that is not current is stored but not pushed to any
                        // child.
                        if (typeFlag == 1 && carModeFragment != null) {
                            carModeFragment.initData(listCar);
                        }
                    } else {//视频画面
                        if (typeFlag != 1 && trafficModeFragment != null) {
                            // Traffic data goes to the shared child on both tab 2 and tab 3,
                            // tagged with the current typeFlag.
                            trafficModeFragment.getDataSuccess(listTraffic, typeFlag);
                        }
                    }
                    break;
                case 1013:
                    ToastUtils.showStringToast(getActivity(), "数据请求失败");
                    isFresh = false;
                    iv_refresh.clearAnimation();
                    iv_refresh.setClickable(true);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {//结束城市搜索
            // The label still shows the previous city here. Only a changed selection clears the
            // detail flag and moves the map.
            if (!user.getSelectedCity().equals(tv_city.getText().toString())) {
                Local.showTrafficDetail = false;
                moveMapToSelectCity();
            }
            // checkCity receives the previous city name, because the label is updated only on the
            // next line.
            context.checkCity(tv_city.getText().toString());
            tv_city.setText(user.getSelectedCity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The listener is detached while hidden, so camera moves then post no refreshes; it is
            // re-attached when shown.
            aMap.setOnCameraChangeListener(null);
        } else {
            // The children already exist by the time the fragment is shown again, so
            // showMyPosition can safely run before onTabSelected.
            showMyPosition();
            initListener();
            onTabSelected();
        }
    }

    /**
     * 设置模式，为1时收到数据后不刷新子页面
     *
     * @param mode 模式
     */
    public void setMode(int mode) {
        this.modeFlag = mode;
    }

    private void onTabSelected() {
        android.support.v4.app.FragmentTransaction transaction = fgManager.beginTransaction();
        // Every existing child is hidden first, then exactly one is added or shown, so only the
        // current tab's child stays visible.
        hideFragments(transaction);
        iv_traffic.setSelected(false);
        iv_car.setSelected(false);
        iv_pic.setSelected(false);
        switch (typeFlag) {
            case 1://车厂直播
                iv_car.setSelected(true);
                // The traffic layer is on only for tab 2 and off for tabs 1 and 3.
                aMap.setTrafficEnabled(false);
                // A bundle is built on every selection, but it reaches the child only the first
                // time, when the child is created.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", listCar);
                if (carModeFragment == null) {
                    carModeFragment = new CarModeFragment();
                    carModeFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_traffic, carModeFragment);
                } else {
                    transaction.show(carModeFragment);
                }
                break;
            case 2://视频画面
                iv_traffic.setSelected(true);
                aMap.setTrafficEnabled(true);
                bundle = new Bundle();
                bundle.putInt("type", typeFlag);
                bundle.putParcelableArrayList("list", listTraffic);
                if (trafficModeFragment == null) {
                    trafficModeFragment = new TrafficModeFragment();
                    // The item is attached only when the traffic child is first created on tab 2.
                    // If tab 3 creates it first, the item is never passed.
                    if (itemMovie != null)
                        bundle.putParcelable("item", itemMovie);
                    trafficModeFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_traffic, trafficModeFragment);
                } else {
                    // Switching from tab 3 to tab 2 reloads the child with the list; any other
                    // switch only updates its type.
                    if (lastTypeFlag == 3) {//从自定义画面过来的
                        trafficModeFragment.getDataSuccess(listTraffic, typeFlag);
                    } else {
                        trafficModeFragment.setTypeFlag(typeFlag);
                    }
                    transaction.show(trafficModeFragment);
                }
                break;
            case 3:
                iv_pic.setSelected(true);
                aMap.setTrafficEnabled(false);
                bundle = new Bundle();
                bundle.putInt("type", typeFlag);
                bundle.putParcelableArrayList("list", listTraffic);
                if (trafficModeFragment == null) {
                    trafficModeFragment = new TrafficModeFragment();
                    trafficModeFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_traffic, trafficModeFragment);
                } else {
                    // Switching from tab 2 to tab 3 reloads the child with the list; any other
                    // switch only updates its type.
                    if (lastTypeFlag == 2) {//从视频画面过来
                        trafficModeFragment.getDataSuccess(listTraffic, typeFlag);
                    } else {
                        trafficModeFragment.setTypeFlag(typeFlag);
                    }
                    transaction.show(trafficModeFragment);
                }
                break;
        }
        // Commits even if the activity's state has already been saved, so the change may be lost
        // if that state is restored.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 隐藏子Fragment
     *
     * @param transaction 当前事务
     */
    private void hideFragments(android.support.v4.app.FragmentTransaction transaction) {
        if (trafficModeFragment != null) {
            transaction.hide(trafficModeFragment);
        }
        if (carModeFragment != null) {
            transaction.hide(carModeFragment);
        }
    }

    /**
     * Called from outside this class. It centres the map using the same rules as after a city
     * change.
     */
    public void onMapLoaded() {
        moveMapToSelectCity();
    }

    @Override
    public void onBackPressed() {
        // While a detail is shown, Back cancels the selection in whichever child is visible
        // instead of leaving the screen.
        if (Local.showTrafficDetail) {
            if (trafficModeFragment != null && !trafficModeFragment.isHidden()) {
                trafficModeFragment.cancelSelect();
            } else {
                if (carModeFragment != null && !carModeFragment.isHidden())
                    carModeFragment.cancelSelect();
            }
        } else {
            context.finish();
        }
    }

    //移动地图到选择的城市
    public void moveMapToSelectCity() {
        // If the selected city equals the located city, the camera uses the located GPS point;
        // otherwise it uses the search point. Both cases keep the zoom stored on the user.
        if (user.getSelectedCity().equals(user.getLocatedCity())) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getLocatedCityGPS(), user.getMapZoom()));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getSearchGps(), user.getMapZoom()));
        }
    }

}
