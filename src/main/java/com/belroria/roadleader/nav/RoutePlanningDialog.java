/*
 * Calculates two driving routes from the user's stored position to a destination passed in the
 * intent, then opens a screen to show them. onCreate checks the coordinates and start position and
 * calls startNavi, which requests the first route with driverMode[0]. Each onCalculateRouteSuccess
 * appends the path and its guides and publishes them through RoutePlanningDao; the first success
 * requests the second route with driverMode[1]. On the second success it opens RoutePlanMapA or
 * HighNavRouteOverLayActivity, depending on whether NavSearchA is running, then sets result 100
 * and finishes.
 */
package com.belroria.roadleader.nav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 路线规划
 */
public class RoutePlanningDialog extends NavBaseActivity {

    private String TAG = RoutePlanningDialog.class.getSimpleName();
    private LatLng myEndLocation;
    private LatLng myLocation;
    /**
     * Counts finished calculations: 0 starts the second request, 1 opens the next screen, and any
     * later value only increments.
     */
    private int successCount = 0;
    private List<NaviLatLng> mStartPoints = new ArrayList<>();// 起点，支持多个点
    private List<NaviLatLng> mEndPoints = new ArrayList<>();// 终点，支持多个点
    /**
     * Mode i produces path i, the same index order RoutePlanMapActivity reads.
     */
    private int[] driverMode = new int[]{4, 2};
    private final static int CALCULATE_ERROR = 1;
    private final static int CALCULATE_SUCCESS = 2;

    private List<AMapNaviPath> aMapNaviPathList;
    private String endAddressName;
    private List<List<AMapNaviGuide>> guides;
    private RoutePlanningDao routePlanningDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nav_routeline);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initMapNav();
        aMapNaviPathList = new ArrayList<>();
        guides = new ArrayList<>();

        double latitude = getIntent().getDoubleExtra("lat", 0);
        double longitude = getIntent().getDoubleExtra("lon", 0);
        // A zero latitude or longitude, including the 0 default when an extra is missing, is
        // treated as having no destination.
        if (latitude != 0 && longitude != 0) {
            // The start is the user's stored city GPS position, not a fresh fix; without it the
            // screen closes.
            LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
            if (latLng == null) {
                ToastUtils.showStringToast(context, "获取定位信息失败");
                finish();
            } else {
                myEndLocation = new LatLng(latitude, longitude);
                endAddressName = getIntent().getStringExtra("address");
                NaviLatLng mEndPoint = new NaviLatLng(myEndLocation.latitude, myEndLocation.longitude);
                mEndPoints.add(mEndPoint);
                myLocation = new LatLng(latLng.latitude, latLng.longitude);
                NaviLatLng mStartPoint = new NaviLatLng(myLocation.latitude, myLocation.longitude);
                mStartPoints.add(mStartPoint);
                startNavi();
            }
        } else {
            ToastUtils.showStringToast(this, R.string.nav_address_error);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChanged(AMapLocation amapLocation) {
        // Closes on a missing or failed fix, but only while the navigator exists. Because the
        // subscription is sticky, the last posted location is also delivered when the subscriber
        // registers.
        if (aMapNavi != null) {
            if (amapLocation == null || amapLocation.getErrorCode() != 0) {
                finish();
                ToastUtils.showStringToast(this, R.string.location_error);
            }
        }
    }

    private void startNavi() {
        routePlanningDao = new RoutePlanningDao(
                myLocation,
                myEndLocation);
        // Only the first mode is requested here; the second is chained from
        // onCalculateRouteSuccess, so the results arrive in mode order.
        if (calculateDriverRoute(driverMode[0]) == CALCULATE_ERROR) {
            finish();
            ToastUtils.showStringToast(this, R.string.nav_plan_error);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private int calculateDriverRoute(int driverNumber) {
        int code = CALCULATE_ERROR;
        // Returns CALCULATE_SUCCESS only when the navigator exists and accepts the request; null
        // is passed for waypoints.
        if (aMapNavi != null) {
            boolean tag = aMapNavi.calculateDriveRoute(mStartPoints,
                    mEndPoints, null, driverNumber);
            if (tag)
                code = CALCULATE_SUCCESS;
        }
        LogUtils.d(TAG, "code:" + code + ",aMapNavi:" + aMapNavi);
        return code;
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Path and guides are read right after each success, so entry i of both lists belongs to
        // the calculation for driverMode[i].
        aMapNaviPathList.add(aMapNavi.getNaviPath());
        guides.add(aMapNavi.getNaviGuideList());
        // Both lists are published again after each success, so after the second one both routes
        // are stored for the map screen.
        routePlanningDao.setaMapNaviPathList(aMapNaviPathList);
        RoutePlanningDao.setGuides(guides);
        if (successCount == 0) {
            calculateDriverRoute(driverMode[1]);
        } else if (successCount == 1) {
            if (AppManager.getAppManager().isRunningActivity(NavSearchA.class)) {
                Intent intent = new Intent(this, RoutePlanMapA.class);
                intent.putExtra("endAddress", endAddressName);
                startActivity(intent);
            } else {
                for (int i = 0; i < guides.size(); i++) {
                    List<AMapNaviGuide> guideList = guides.get(i);
                    for (int j = 0; j < guideList.size(); j++) {
                        AMapNaviGuide guide = guideList.get(j);
                        String roadName = guide.getName();
                        if (roadName != null) {
                            // Only guide names containing G are used, each turned into a code by
                            // StringUtils.getRoadCode and added once; two guides yielding the same
                            // code add one entry.
                            if (roadName.contains("G")) {
                                String roadCode = StringUtils.getRoadCode(roadName);
                                if (!roadCodes.contains(roadCode)) {
                                    roadCodes.add(roadCode);
                                }
                            }
                        }
                    }
                }
                Intent intent = new Intent(this, HighNavRouteOverLayActivity.class);
                intent.putExtra("endAddress", endAddressName);
                intent.putStringArrayListExtra("list", roadCodes);
                startActivity(intent);
            }
            // Result 100 is set on both branches before closing.
            setResult(100);
            finish();
        }
        successCount++;
    }

    /**
     * Filled only on the branch where NavSearchA is not running, and never cleared.
     */
    ArrayList<String> roadCodes = new ArrayList<>();
}
