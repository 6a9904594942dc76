/*
 * Runs the camera tab of the highway screen, which has no layout of its own: onCreateView returns
 * null and all drawing goes to the activity's shared map and two count labels. Each time the tab
 * is created or shown again, initData clears the map and either asks HighIndexNet for the cameras
 * near the user or reuses the list it already has. The list comes back through EventBus as event
 * 1030 and is stored in camList. showCameraMarkers then groups the cameras by road code for
 * HighEventEntity, fills the counts, places one marker per camera and fits the camera view to
 * them. A marker tap opens HighVideoPlayerActivity with that camera's cid.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.HighVideoPlayerActivity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.RoadEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.HighIndexNet;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Snapshot camera tab of the highway screen: the highway cameras around the user, as markers on
 * the activity's shared map, and grouped by highway as the captures list. Tapping one plays its
 * latest pictures full screen.
 */
public class HighLiveFragment extends Fragment {

    /**
     * Taken from the activity's map view, so clearing it or setting its marker listener affects
     * every tab that draws on it.
     */
    private AMap aMap;
    private User user;
    /**
     * Null until the first 1030 event arrives; after that it is kept, so showing the tab again
     * redraws without a new request.
     */
    private List<HighResEntity> camList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events are received for the whole life
        // of the fragment, including while it is hidden.
        EventBus.getDefault().register(this);
        // The map view belongs to the activity layout, shared by the tabs.
        aMap = ((TextureMapView) getActivity().findViewById(R.id.map)).getMap();
        user = RoadApplication.getInstance().mUser;
        initData();
        return null;
    }

    /**
     * Clearing the map first removes whatever another tab drew, because the map is shared.
     */
    private void initData() {
        aMap.clear();
        if (camList == null) {
            // When the user has no located position, the request falls back to the fixed point
            // below.
            LatLng latLng = user.getLocatedCityGPS();
            if (latLng == null) {
                latLng = new LatLng(36.6666030459, 117.0478122068);
            }
            new HighIndexNet(latLng, 50f, user.getUid()).execute(true);
        } else {
            showCameraMarkers();
        }
        // The click listener is set again each time because another tab may have replaced it on
        // the shared map.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers created in showCameraMarkers carry a HighResEntity, so other
                // markers pass through untouched.
                if (marker.getObject() instanceof HighResEntity) {
                    Intent intent = new Intent(getActivity(), HighVideoPlayerActivity.class);
                    intent.putExtra("cid", ((HighResEntity) marker.getObject()).getCid());
                    startActivity(intent);
                }
                // Returning false leaves the map's default marker handling in place after the
                // player is opened.
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCallBack(BaseEvent baseEvent) {
        // A reply that arrives while the tab is hidden is dropped, and camList stays as it was, so
        // when it is still null the next showing sends the request again.
        if (isHidden()) {
            return;
        }
        switch (baseEvent.getEventId()) {
            case 1030:
                // An empty list is still stored and drawn; it only adds the "no data" toast, and
                // the counts then show 0.
                camList = (List<HighResEntity>) baseEvent.getObject();
                if (camList.size() == 0) {
                    ToastUtils.showStringToast(getActivity(), "暂无相关数据");
                }
                showCameraMarkers();
                break;
            case 1031:
                ToastUtils.showStringToast(getActivity(), getString(R.string.toast_get_data_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Derives both the per-road list and the map markers from camList, which must be non-null
     * here.
     */
    private void showCameraMarkers() {
        // A LinkedHashMap keeps the roads in the order their first camera appears; for cameras on
        // roads A, B, A it yields A with 2 cameras and B with 1, giving the labels 3 and 2.
        Map<String, RoadEntity> roads = new LinkedHashMap<>();
        for (HighResEntity entity : camList) {
            RoadEntity road = roads.get(entity.getRc());
            if (road == null) {
                road = new RoadEntity();
                road.code = entity.getRc();
                road.name = entity.getRn();
                roads.put(road.code, road);
            }
            road.setCamNum(road.getCamNum() + 1);
        }
        HighEventEntity.setHighCapture(new ArrayList<>(roads.values()));
        ((TextView) getActivity().findViewById(R.id.tv_num_run)).setText(camList.size() + "");
        ((TextView) getActivity().findViewById(R.id.tv_num_station)).setText(roads.size() + "");
        // Every marker position is added to the bounds so that the final view contains all
        // cameras.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (HighResEntity entity : camList) {
            // The gps string is split on a comma by GPSHelper to build the position.
            LatLng latLng = GPSHelper.getGPSLatLng(entity.getGps(), ",");
            Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_video)));
            // The entity attached here is what the marker click listener reads back.
            marker.setObject(entity);
            builder.include(latLng);
        }
        // The camera moves only when at least one point was included, with 200 px of padding
        // around the bounds.
        if (camList.size() > 0) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
        }
    }

    /**
     * The map is shared with the other tabs, so the markers are drawn again when the tab shows.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
