/*
 * Summarizes one expressway, given by the Intent extras name, num and isG. It shows the road's
 * logo and title, counts of toll gates, service areas and cameras, five event progress bars, and
 * the road's route on the map. initData sends three network requests; their results come back on
 * the main thread through the EventBus subscriber dataCallBack, keyed by event id. The 7032 result
 * sets the progress bars and collects the start, end and way points in initDataView, which then
 * asks the navigation engine from NavBaseActivity for a route. onCalculateRouteSuccess draws that
 * route. The count rows open list screens, and a return with result 1000 reloads everything
 * through initData.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.HighTotalEvent;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.NavBaseActivity;
import com.belroria.roadleader.net.HighEventNet;
import com.belroria.roadleader.net.HighTotalNet;
import com.belroria.roadleader.net.HighTrafficNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.HighLogoView;
import com.belroria.roadleader.view.TextProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighTotalActivity extends NavBaseActivity implements View.OnClickListener {
    private String TAG = HighTotalActivity.class.getSimpleName();

    private RelativeLayout ll_high_logo;
    private boolean isG;
    private String name, num;
    /**
     * Filled from event 7018 and handed to the list screen on click through HighEventEntity's
     * static list; null until that event arrives with data.
     */
    private List<HighEventEntity> tollStationList;
    private List<HighEventEntity> serviceList;
    private TextView tv_high, tv_title, tv_toll_gate, tv_service, tv_video;
    private LinearLayout ll_toll_gate, ll_service;
    /**
     * Camera list from event 1051, passed whole to HighMonitorListActivity.
     */
    private ArrayList<HighResEntity> highList;
    /**
     * These three lists are refilled by initDataView and passed to calculateDriveRoute.
     */
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();//起点
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();//终点
    private List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();
    private RelativeLayout rl_progress;

    private TextProgressBar progress_trouble, progress_control, progress_wrecker, progress_construct, progress_congestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData sends its requests, so their results can reach dataCallBack;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_high_total);
        // initMap comes from NavBaseActivity and runs before aMap and aMapNavi are used.
        initMap(savedInstanceState);
        tv_toll_gate = (TextView) findViewById(R.id.tv_toll_gate);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_video = (TextView) findViewById(R.id.tv_video);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        ll_high_logo = (RelativeLayout) findViewById(R.id.ll_high_logo);
        ll_toll_gate = (LinearLayout) findViewById(R.id.ll_toll_gate);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);
        tv_high = (TextView) findViewById(R.id.tv_high);
        tv_title = (TextView) findViewById(R.id.tv_title);
        progress_trouble = (TextProgressBar) findViewById(R.id.progress_trouble);
        progress_control = (TextProgressBar) findViewById(R.id.progress_control);
        progress_wrecker = (TextProgressBar) findViewById(R.id.progress_wrecker);
        progress_construct = (TextProgressBar) findViewById(R.id.progress_construct);
        progress_congestion = (TextProgressBar) findViewById(R.id.progress_congestion);
        initData();
        ll_toll_gate.setOnClickListener(this);
        ll_service.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_video).setOnClickListener(this);
    }

    private void initData() {
        name = getIntent().getStringExtra("name");
        num = getIntent().getStringExtra("num");
        // isG defaults to true when the extra is absent.
        isG = getIntent().getBooleanExtra("isG", true);
        View v = HighLogoView.getView(this, isG, num, name);
        ll_high_logo.addView(v);
        tv_high.setText(num + name);
        tv_title.setText(num + name);
        List<String> nums = new ArrayList<String>();
        nums.add(num);
        String uid = RoadApplication.getInstance().mUser.getUid();
        // An empty user id is sent as "0".
        if (StringUtils.isEmpty(uid)) {
            uid = "0";
        }
        // The nums list holds only this road's num.
        new HighEventNet(uid, nums, 0).execute(true);
        new HighTrafficNet(uid, nums, name, num, 1).execute(true);
        new HighTotalNet(num).execute(true);
    }

    /**
     * 计算驾车路线
     */
    private void initMapAndNavi() {
        // The map only presents the route, so gestures are turned off before the route is
        // requested.
        aMap.getUiSettings().setAllGesturesEnabled(false);
        // The strategy value 4 is passed unchanged to the navigation engine; the result arrives in
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        aMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, wayPoints,
                4);
    }

    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath aMapNaviPath = aMapNavi.getNaviPath();
        RouteOverLay mRouteOverLay = new RouteOverLay(aMap, aMapNaviPath, this);
        // The start, end and way point markers all use the same trans_bg drawable.
        mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.trans_bg));
        mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.trans_bg));
        mRouteOverLay.setWayPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.trans_bg));
        mRouteOverLay.addToMap();
        // Fits the camera to the route's bounds with 100 pixels of padding on each side.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(aMapNaviPath.getBoundsForPath(), 100, 100, 100, 100));
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        super.onCalculateRouteFailure(errorInfo);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_video:
                intent = new Intent(this, HighMonitorListActivity.class);
                // highList is null until event 1051 arrives.
                intent.putExtra("list", highList);
                startActivityForResult(intent, 1000);
                break;
            case R.id.ll_toll_gate:
                // The list goes through a static holder on HighEventEntity, not the Intent; type 6
                // here and 5 below match the filters used in dataCallBack.
                HighEventEntity.setHighEventEntityList(tollStationList);
                intent = new Intent(this, HighListModeActivity.class);
                intent.putExtra("type", 6);
                intent.putExtra("num", num);
                intent.putExtra("name", name);
                startActivityForResult(intent, 1000);
                break;
            case R.id.ll_service:
                HighEventEntity.setHighEventEntityList(serviceList);
                intent = new Intent(this, HighListModeActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("num", num);
                intent.putExtra("name", name);
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when both the request code and the result code are 1000.
        if (requestCode == 1000 && resultCode == 1000) {
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 1051:
                // Either event 1051 or event 7018 hides the progress overlay.
                rl_progress.setVisibility(View.GONE);
                highList = (ArrayList<HighResEntity>) baseEvent.getObject();
                if (highList != null) {
                    tv_video.setText(highList.size() + "");
                }
                break;
            case 7018:
                rl_progress.setVisibility(View.GONE);
                List<HighEventEntity> highEntities = (List<HighEventEntity>) baseEvent.getObject();
                // Splits the events by type: 6 for toll gates and 5 for service areas. A null or
                // empty result leaves both lists and their counts unchanged.
                if (highEntities != null && highEntities.size() > 0) {
                    tollStationList = HighEventEntity.getEventList(highEntities, 6);
                    serviceList = HighEventEntity.getEventList(highEntities, 5);
                    if (tollStationList != null)
                        tv_toll_gate.setText(tollStationList.size() + "");
                    if (serviceList != null)
                        tv_service.setText(serviceList.size() + "");
                }
                break;
            case 7032:
                HighTotalEvent highTotalEntity = (HighTotalEvent) baseEvent.getObject();
                initDataView(highTotalEntity);
                break;
        }
    }

    void initDataView(HighTotalEvent highTotalEntity) {
        // Each bar shows one count from the 7032 result.
        progress_trouble.setProgress(highTotalEntity.getJtsg());
        progress_control.setProgress(highTotalEntity.getJtgz());
        progress_wrecker.setProgress(highTotalEntity.getDlqz());
        progress_construct.setProgress(highTotalEntity.getYhsg());
        progress_congestion.setProgress(highTotalEntity.getDlyd());

        // The point lists are cleared first, so a second 7032 event replaces the previous start,
        // end and way points before the route is recalculated.
        mStartPoints.clear();
        mEndPoints.clear();
        wayPoints.clear();
        // A missing start or end leaves its list empty, which skips the route calculation below.
        if (!StringUtils.isEmpty(highTotalEntity.getStartGps())) {
            LatLng latLngStart = GPSHelper.getGPSLatLng(highTotalEntity.getStartGps(), ",");
            NaviLatLng start = new NaviLatLng(latLngStart.latitude, latLngStart.longitude);
            mStartPoints.add(start);
        }
        if (!StringUtils.isEmpty(highTotalEntity.getEndGps())) {
            LatLng latLngEnd = GPSHelper.getGPSLatLng(highTotalEntity.getEndGps(), ",");
            NaviLatLng end = new NaviLatLng(latLngEnd.latitude, latLngEnd.longitude);
            mEndPoints.add(end);
        }
        String midGps = highTotalEntity.getMidGps();
        if (!StringUtils.isEmpty(midGps)) {
            // midGps holds points separated by ";", and GPSHelper splits each one on ","; e.g.
            // "a,b;c,d" gives two way points in that order.
            String[] gps = midGps.split(";");
            for (String gpsPoint : gps) {
                LatLng latLng = GPSHelper.getGPSLatLng(gpsPoint, ",");
                NaviLatLng naviLatLng = new NaviLatLng(latLng.latitude, latLng.longitude);
                wayPoints.add(naviLatLng);
            }
        }
        // A route needs both a start and an end; way points are optional.
        if (mEndPoints.size() > 0 && mStartPoints.size() > 0)
            initMapAndNavi();

    }
}
