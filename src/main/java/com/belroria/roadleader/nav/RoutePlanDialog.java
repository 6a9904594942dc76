/*
 * Calculates two driving routes between start and end positions from the intent, one per strategy
 * in driverMode, and stores the results for the route map screen. onCreate checks the positions
 * and starts the first calculation. Each onCalculateRouteSuccess appends the path and a copy of
 * its guide list, pushes both lists into RoutePlanningDao, then either requests the second
 * strategy or, after the second success, opens RoutePlanMapActivity and closes. Missing positions,
 * a calculation that cannot start, or a failed location event close the dialog with a toast.
 */
package com.belroria.roadleader.nav;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoutePlanDialog extends NavBaseActivity {
    private String TAG = RoutePlanningDialog.class.getSimpleName();
    private static final int CALCULATE_ERROR = 1;//路线计算失败
    private static final int CALCULATE_SUCCESS = 2;//路线计算成功
    /**
     * Read before it is incremented: 0 means the first route has just arrived, 1 the second.
     */
    private int successCount = 0;//已成功计算的路线数
    private List<AMapNaviPath> aMapNaviPathList; //路径详情
    /**
     * Index i of this list and of aMapNaviPathList both belong to the i-th successful calculation,
     * so index 0 is driverMode[0] and index 1 is driverMode[1].
     */
    private List<List<AMapNaviGuide>> guides;//导航转弯导航细节
    private RoutePlanningDao routePlanningDao;//设置默认路线,以及所有路线的AmapNaviPath和List<AMapNaviGuide>

    private LatLng myLocation;//本地坐标
    private LatLng myEndLocation;//目的地坐标
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();//起点
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();//终点
    private ArrayList<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();//途径点

    /**
     * Strategies requested in order: the first by startNavi, the second after the first success.
     */
    private int[] driverMode = {4, 2};
    //规划方案,默认是 最短时间,最短路程

    ArrayList<String> strings = new ArrayList<>();
    private String endAddressName;//路径规划目的地
    private String startAddressName;//路径规划起始点


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nav_routeline);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoutePlanDialog.this.finish();
            }
        });
        initMapNav();//初始化navi
        aMapNaviPathList = new ArrayList<AMapNaviPath>();
        guides = new ArrayList<List<AMapNaviGuide>>();
        myLocation = getIntent().getParcelableExtra("start_position");
        myEndLocation = getIntent().getParcelableExtra("end_position");
        // Replaces the empty list; null when the extra is absent, and passed as the waypoints of
        // both calculations.
        mWayPoints = getIntent().getParcelableArrayListExtra("way_list");
        endAddressName = getIntent().getStringExtra("end_address");
        startAddressName = getIntent().getStringExtra("start_address");
        Log.d(TAG, "onCreate:   myLocation:" + myLocation);
        Log.d(TAG, "onCreate:    myEndLocation :" + myEndLocation);

        // Both positions are required; if either is missing the dialog closes before any
        // calculation.
        if (myLocation == null || myEndLocation == null) {
            ToastUtils.showStringToast(RoutePlanDialog.this, R.string.nav_address_error);//起止位置有错
            finish();
            return;
        }
        NaviLatLng mEndPoint = new NaviLatLng(myEndLocation.latitude, myEndLocation.longitude);
        mEndPoints.add(mEndPoint);
        NaviLatLng mStartPoint = new NaviLatLng(myLocation.latitude, myLocation.longitude);
        mStartPoints.add(mStartPoint);
        startNavi();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sticky, so the most recent location event posted before registration is delivered too, on
     * the main thread; with a navigation object present, a null location or nonzero error code
     * closes the dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)

    public void onLocationChanged(AMapLocation aMapLocation) {//位置回调
        if (aMapNavi != null) {
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                finish();
                ToastUtils.showStringToast(RoutePlanDialog.this, R.string.location_error);//定位有错
                return;
            }

        }
    }


    private void startNavi() {
        // New holder for this start and end pair; its path list is replaced after each success.
        routePlanningDao = new RoutePlanningDao(myLocation, myEndLocation);
        // Only whether the request could start is checked here; the routes themselves arrive in
        // onCalculateRouteSuccess.
        int code = calculateDriverRoute(driverMode[0]);
        if (code == CALCULATE_ERROR) {
            finish();
            ToastUtils.showStringToast(RoutePlanDialog.this, R.string.nav_plan_error);//路线规划有误
            return;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns CALCULATE_ERROR when there is no navigation object or the request is rejected,
     * otherwise CALCULATE_SUCCESS, which only means the request was accepted.
     */
    private int calculateDriverRoute(int aimcode) {
        //驾车路线规划
        int code;
        boolean flag = false;
        if (aMapNavi != null) {
            flag = aMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, mWayPoints, aimcode);
        }
        code = flag ? CALCULATE_SUCCESS : CALCULATE_ERROR;
        LogUtils.d(TAG, "code:" + code + ",aMapNavi:" + aMapNavi);
        return code;
    }


    @Override
    public void onCalculateRouteSuccess() {

        // Reads the route just calculated from the navigation object.
        aMapNaviPathList.add(aMapNavi.getNaviPath());//时间和公里数
        List<AMapNaviGuide> guidesList = new ArrayList<AMapNaviGuide>();
        // Guides are copied element by element into a list owned by this dialog.
        for (AMapNaviGuide aMapNaviGuide : aMapNavi.getNaviGuideList()) {
            guidesList.add(aMapNaviGuide);
        }
        guides.add(guidesList);//导航规划的详细信息
        // Paths go to this dialog's holder instance, while guides go through a static setter that
        // other screens read.
        this.routePlanningDao.setaMapNaviPathList(this.aMapNaviPathList);
        RoutePlanningDao.setGuides(guides);
        // First success starts the second strategy; second success opens the map screen with both
        // address names.
        if (successCount == 0) {
            calculateDriverRoute(driverMode[1]);
        } else if (successCount == 1) {
            Intent intent = new Intent(this, RoutePlanMapActivity.class);
            intent.putExtra("startAddress", startAddressName);
            intent.putExtra("endAddress", endAddressName);
            startActivity(intent);
            // Result code 100 is set before finishing, for the activity that started this dialog.
            setResult(100);
            finish();
        }
        // Incremented after the branch, so any later callback would only append its route.
        successCount++;
    }
}
