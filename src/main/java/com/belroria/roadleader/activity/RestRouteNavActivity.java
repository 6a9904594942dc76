/*
 * Turns the intent's coordinate strings into navigation points, asks aMapNavi for a drive route,
 * and finishes once the answer comes back through the route callbacks. onCreate checks every input
 * before making any route request, so an unreadable point never reaches the navigator. initMapNav
 * must run before aMapNavi is touched. The start and end are kept in fields because
 * onCalculateRouteSuccess reads them again and packs them with the found path into the event.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.RoutePlanEvent;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.NavBaseActivity;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans the drive along a road: from "start" to "end" ("lat,lng"), through the ";"-separated
 * points of "midGps" if given. The path found is posted as a RoutePlanEvent and the screen closes
 * with RESULT_OK; a failure closes it with a message.
 */
public class RestRouteNavActivity extends NavBaseActivity {
    /**
     * Kept after onCreate so that the success callback can attach the same start and end to the
     * posted event.
     */
    private LatLng startLatLng, endLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nav_routeline);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startLatLng = GPSHelper.getGPSLatLng(getIntent().getStringExtra("start"), ",");
        endLatLng = GPSHelper.getGPSLatLng(getIntent().getStringExtra("end"), ",");
        // If either point is unreadable, the screen tells the user and stops. The return keeps the
        // rest of onCreate from running after finish().
        if (startLatLng == null || endLatLng == null) {
            ToastUtils.showStringToast(this, R.string.nav_address_error);
            finish();
            return;
        }
        // The navigator takes lists of points; here each list holds a single point.
        List<NaviLatLng> startPoints = new ArrayList<>();
        startPoints.add(new NaviLatLng(startLatLng.latitude, startLatLng.longitude));
        List<NaviLatLng> endPoints = new ArrayList<>();
        endPoints.add(new NaviLatLng(endLatLng.latitude, endLatLng.longitude));
        List<NaviLatLng> wayPoints = new ArrayList<>();
        String midGps = getIntent().getStringExtra("midGps");
        // A missing or empty midGps means no waypoints. Otherwise every part must parse, and one
        // bad part aborts the whole plan rather than dropping that point. For example,
        // "30.1,120.2;30.3,120.4" gives two waypoints.
        if (!StringUtils.isEmpty(midGps)) {
            for (String gps : midGps.split(";")) {
                LatLng latLng = GPSHelper.getGPSLatLng(gps, ",");
                if (latLng == null) {
                    ToastUtils.showStringToast(this, R.string.nav_address_error);
                    finish();
                    return;
                }
                wayPoints.add(new NaviLatLng(latLng.latitude, latLng.longitude));
            }
        }
        // Must run before aMapNavi is used on the next line.
        initMapNav();
        // A false return is treated as an immediate failure, handled the same way as the failure
        // callback.
        if (!aMapNavi.calculateDriveRoute(startPoints, endPoints, wayPoints, 4)) {
            ToastUtils.showStringToast(this, R.string.nav_plan_error);
            finish();
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        RoutePlanEvent event = new RoutePlanEvent();
        event.setPath(aMapNavi.getNaviPath());
        event.setStartLatLng(startLatLng);
        event.setEndLatLng(endLatLng);
        // Posted to the default bus before finishing, so subscribers get the path even though the
        // result carries no data.
        EventBus.getDefault().post(event);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        super.onCalculateRouteFailure(errorInfo);
        // The isFinishing check stops a second toast and finish when the screen is already
        // closing.
        if (!isFinishing()) {
            ToastUtils.showStringToast(this, R.string.nav_plan_error);
            finish();
        }
    }
}
