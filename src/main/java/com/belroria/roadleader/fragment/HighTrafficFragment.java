/*
 * Shows traffic-camera streams as clustered markers on a map view that lives in the host activity,
 * plus a marker at the user's located position. initData clears the map and then does one of two
 * things: it requests the stream list through StreamListNet, or it redraws from the list already
 * cached in streamList. onTrafficCallBack stores a list received as an EventBus event, and every
 * later redraw reuses it. showStreamMarkers builds a HighPicClusterOverlay and fits the camera to
 * all cameras, and the camera callbacks let the overlay re-cluster when the zoom changes. Tapping
 * a cluster opens RoadLiveActivity with a window of nearby cameras, and the isSelect flag stops
 * re-clustering until the fragment resumes.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.StreamListNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.map.Cluster;
import com.belroria.roadleader.utils.map.ClusterItem;
import com.belroria.roadleader.utils.map.HighPicClusterOverlay;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighTrafficFragment extends Fragment implements View.OnClickListener {

    private AMap aMap;
    private Context context;
    private RelativeLayout rl_bottom;
    private HighPicClusterOverlay highPicClusterOverlay;
    private ArrayList<CityCamEntity> streamList;
    private List<Marker> markersStream;
    private User user;
    /**
     * Zoom seen at the last finished camera move. It starts at 0, so the first finished move at a
     * real zoom level counts as a change, unless isSelect is set.
     */
    private float zoom;
    /**
     * Set to true when a cluster is tapped, so the camera movement that follows does not make the
     * overlay re-cluster. onResume clears it again.
     */
    private boolean isSelect = false;
    private ImageView iv_refresh;
    private TextureMapView mapView;
    private String TAG = HighTrafficFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events also arrive while the fragment
        // is hidden. onTrafficCallBack filters those out itself.
        EventBus.getDefault().register(this);
        context = getActivity();
        // The map view, the back button, the refresh icon and the location controls are looked up
        // in the activity's layout, not in this fragment's view, so the host activity must contain
        // them.
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);
        aMap = mapView.getMap();
        mapView.onCreate(savedInstanceState);
        user = RoadApplication.getInstance().mUser;

        // initData runs now and again once the map has loaded. Each run clears the map first, so
        // the second run redraws rather than adding duplicate markers.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.d(TAG, "onMapLoaded: =================================");
                initData();
            }
        });
        initData();

        View view = inflater.inflate(R.layout.fragment_high_traffic , null);
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the cluster-tap flag so that camera changes re-cluster again once the fragment is
        // back in front.
        isSelect = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    void initView(View view) {
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_bottom.setOnClickListener(this);
        getActivity().findViewById(R.id.iv_back).setOnClickListener(this);
        iv_refresh = (ImageView) getActivity().findViewById(R.id.iv_rotate);
        getActivity().findViewById(R.id.ll_loc).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.iv_location).setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                getActivity().finish();
                break;
            }
            // Stores a GPS string for the user: from the selected-city position when no located
            // city is known, otherwise from the located position. It then pans to myLocation if
            // showMyPosition has found one.
            case R.id.iv_location: {
                if (user.getSelectedCity() != null) {
                    if (user != null) {
                        if (StringUtils.isEmpty(user.getLocatedCity())) {
                            user.setSelectCityGPS(GPSHelper.getGPSString(user.getSelectCityGPS()));
                        } else {
                            user.setSelectCityGPS(GPSHelper.getGPSString(user.getLocatedCityGPS()));
                        }
                        if (myLocation != null) {
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
                        }

                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private LatLng myLocation;
    private Marker myLocMarker;

    /**
     * Reads the located position from the application's user. The marker is added once and only
     * moved afterwards, and nothing is drawn while no position is known.
     */
    private void showMyPosition() {
        myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            if (myLocMarker == null) {
                myLocMarker = aMap.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
            } else {
                myLocMarker.setPosition(myLocation);
            }
        }
    }

    private void initData() {
        aMap.clear();
        // Fixed coordinate used for the stream request when the user has no located position.
        LatLng fallbackLatLng = new LatLng(36.6666030459 , 117.0478122068);
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (latLng == null) {
            latLng = fallbackLatLng;
        }

        // Only calls made before a list is cached send a request. After onTrafficCallBack has
        // stored a list, later calls (map load, unhide) redraw from it without a new request.
        if (streamList == null) {
            // The position is sent as "latitude,longitude", e.g. "36.6666030459,117.0478122068"
            // for the fallback coordinate.
            new StreamListNet(user.getUid() , latLng.latitude + "," + +latLng.longitude).execute(true);
        } else {
            showStreamMarkers();
        }
        initClickListener();
        showMyPosition();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrafficCallBack(BaseEvent baseEvent) {
        if (isHidden()) {
            return;
        }
        switch (baseEvent.getEventId()) {
            // Event 1060 carries the stream list. Only the first one is kept, and later ones are
            // ignored once streamList is set.
            case 1060: {
                if (streamList == null) {
                    streamList = (ArrayList<CityCamEntity>) baseEvent.getObject();
                    showStreamMarkers();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops the overlay reference after destroying it, so showStreamMarkers builds a fresh one.
     */
    public void removeMarkers() {
        aMap.moveCamera(null);
        if (highPicClusterOverlay != null) {
            highPicClusterOverlay.onDestroy();
            highPicClusterOverlay = null;
        }
    }

    private void initClickListener() {
        getActivity().findViewById(R.id.iv_location).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_rotate).setOnClickListener(this);

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (!isSelect) {
                    if (highPicClusterOverlay != null) {
                        highPicClusterOverlay.onCameraChange(cameraPosition);
                    }
                    isSelect = false;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                latLngCenter = cameraPosition.target;

                GPSHelper.xy2latlng(aMap , 0 , RoadApplication.displayMetrics.heightPixels / 2);
                // 目前标注界面仅有缩放时会触发，不缩放时无需刷新标注界面
                if (!isSelect) {
                    // Example: a move from zoom 12 to 13 re-clusters and records 13, and a later
                    // pan at 13 skips the refresh.
                    if (zoom != cameraPosition.zoom) {
                        zoom = cameraPosition.zoom;
                        if (highPicClusterOverlay != null) {
                            highPicClusterOverlay.onCameraChangeFinish(cameraPosition);
                        }
                        isSelect = false;
                    }
                }

            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only cluster markers carry a Cluster object; the location marker has none and
                // falls through. The first camera in the tapped cluster is the one opened.
                if (marker.getObject() != null && marker.getObject() instanceof Cluster) {
                    Cluster cluster = (Cluster) marker.getObject();
                    List<ClusterItem> list = cluster.getClusterItems();
                    if (list.size() > 0) {
                        isSelect = true;
                        CityCamEntity trafficStation = (CityCamEntity) list.get(0);
                        trafficStation.getPos();
                        rl_bottom.setVisibility(View.GONE);

                        // Pass up to 15 cameras on each side of the clicked one
                        Intent intent = new Intent(context , RoadLiveActivity.class);
                        // Clamps a window around the tapped camera to the list. end is exclusive,
                        // so the window holds up to 15 cameras before the tapped one and 14 after.
                        // With 50 cameras and the tapped one at index 20, start 5 and end 35 give
                        // 30 items with position 15. At index 3, start 0 and end 18 give position
                        // 3.
                        int start = streamList.indexOf(trafficStation) - 15 > 0 ? (streamList.indexOf(trafficStation) - 15) : 0;
                        int end = streamList.indexOf(trafficStation) + 15 < streamList.size() ? (streamList.indexOf(trafficStation) + 15)
                                : streamList.size();
                        intent.putExtra("list" , new ArrayList<CityCamEntity>(streamList.subList(start , end)));
                        intent.putExtra("position" , streamList.subList(start , end).indexOf(trafficStation));
                        startActivity(intent);
                    }
                }
                // Returning false leaves AMap's default marker handling in place.
                return false;
            }
        });
    }

    /**
     * Builds the overlay only while markersStream is null or empty. Any existing overlay is
     * destroyed first, so a single overlay draws at a time.
     */
    private void showStreamMarkers() {
        if (markersStream == null || markersStream.size() <= 0) {
            if (highPicClusterOverlay != null) {
                highPicClusterOverlay.onDestroy();
                highPicClusterOverlay = null;
            }
            // The full stream list is passed to the overlay together with 35 dp converted to
            // pixels.
            highPicClusterOverlay = new HighPicClusterOverlay(aMap , streamList , DensityUtil.dip2px(getContext() , 35.0F) , getContext());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (streamList != null && streamList.size() > 0) {
                for (int i = 0; i < streamList.size(); i++) {
                    final CityCamEntity cityCamEntity = streamList.get(i);
                    // Each camera's getG value is parsed as a comma-separated coordinate. The
                    // camera then animates to the box holding all of them with 200 px padding.
                    // With an empty or null list the camera stays where it is.
                    LatLng latLng = GPSHelper.getGPSLatLng(cityCamEntity.getG() , ",");
                    builder.include(latLng);
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build() , 200));
            }

        }
    }

    /**
     * Target of the last finished camera move, set in onCameraChangeFinish.
     */
    LatLng latLngCenter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the overlay is torn down and myLocMarker is forgotten, so the next
        // showMyPosition adds a fresh marker. On show, the map is cleared and rebuilt from the
        // cached list.
        if (hidden) {
            removeMarkers();
            myLocMarker = null;
            if (markersStream != null && markersStream.size() > 0) {
                markersStream.clear();
            }
        } else {
            aMap.clear();
            initData();
        }
    }
}
