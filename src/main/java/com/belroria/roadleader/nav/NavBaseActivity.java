/*
 * Base activity for the navigation screens that share the AMapNavi engine and, optionally, a map.
 * A subclass calls initMapNav for the engine alone, or initMap after setContentView to bind
 * R.id.mapview as well. This activity registers itself as the engine's listener and gives every
 * callback an empty or logging default. The map's lifecycle calls are forwarded only when a map
 * was bound. onDestroy detaches the listener from the shared engine.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.utils.LogUtils;

/**
 * Base of the navigation screens: holds the navigation engine (aMapNavi, with this screen as its
 * listener) and, for screens whose layout has a map (R.id.mapview), the map and its lifecycle.
 * Subclasses override the engine callbacks they need.
 */
public class NavBaseActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener, AMap.OnMapLoadedListener {
    private static final String TAG = NavBaseActivity.class.getSimpleName();
    protected Context context;
    /**
     * Null until initMapNav or initMap runs.
     */
    protected AMapNavi aMapNavi;
    /**
     * Stays null on screens that never call initMap, which is why each lifecycle method checks it.
     */
    protected MapView mapView;
    protected AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * 初始化导航对象
     */
    protected void initMapNav() {
        // AMapNavi is obtained with getInstance, so other screens use the same engine; this is why
        // onDestroy has to remove this listener.
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        aMapNavi.addAMapNaviListener(this);
    }

    /**
     * 初始化地图(布局中的 R.id.mapview)和导航对象
     */
    protected void initMap(Bundle savedInstanceState) {
        // Needs the content view to be set already, since the view is found by id.
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        initMapNav();
    }

    /**
     * 在地图上添加一个以资源图片为图标的标志物
     */
    protected Marker addMarker(int resId) {
        // The marker has no position yet; the caller must set one, and its icon is centred on that
        // point.
        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(resId)));
    }

    /**
     * progressDialog is inherited from BaseActivity; the checks make this call do nothing when no
     * dialog is showing.
     */
    public void progressDialogHide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window is torn down, and the listener is removed so
        // the shared engine no longer calls back into this finished screen.
        progressDialogHide();
        if (aMapNavi != null) {
            aMapNavi.removeAMapNaviListener(this);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onInitNaviFailure() {
        LogUtils.e(TAG, "导航初始化失败");
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        LogUtils.e(TAG, "路线计算失败:" + errorInfo);
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    /**
     * Cancelling navigation always closes the screen.
     */
    @Override
    public void onNaviCancel() {
        finish();
    }
}
