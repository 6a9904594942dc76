/*
 * Shows a list of points of interest, received through the launching Intent, as numbered markers
 * on an AMap map, with a FancyCoverFlow gallery over the same list. markers and listPoi are
 * index-aligned, so a gallery index, a marker index and a list index all mean the same point.
 * Selecting in the gallery recolors the markers and recenters the camera, and tapping a marker or
 * returning from the list screen drives the gallery selection. onCreate must sort the list, then
 * run initView before initMarkers and initMarkers before addListener, because the selection
 * listener and onMapLoaded both index into markers. Route planning that returns result code 100
 * closes this screen as well.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.adapter.SearchPointsAdapter;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 点搜索结果地图页面
 */

public class SearchPointsMapA extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,AMap.OnMapLoadedListener,AMap.OnMarkerClickListener {
    /**
     * Request code for the result list screen; onActivityResult pairs it with result code 100 to
     * read the chosen position.
     */
    private static final int ACTIVITY_LIST = 100;
    /**
     * Request code for the route planning dialog; a result code of 100 from it finishes this
     * activity too.
     */
    private static final int NAV=200;
    private String TAG = SearchPointsMapA.class.getSimpleName();
    private MapView mapview;
    private AMap aMap;
    private ImageView ib_location, ib_minus, ib_add;
    private FancyCoverFlow gallery_flow;
    private SearchPointsAdapter adapter;
    private Marker mGPSMarker;
    /**
     * Holds one marker per entry of listPoi in the same order, filled by initMarkers; the GPS
     * marker is kept separately in mGPSMarker and is not in this list.
     */
    private List<Marker> markers=new ArrayList<>();

    private TextView tv_list;
    private Context context;
    private ImageView iv_back;
    private ArrayList<PoiDetailBean> listPoi;
    /**
     * Index into listPoi of the point to highlight first; it is remapped after sorting so that it
     * still points at the same object.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_map);
        context = this;
        listPoi = getIntent().getParcelableArrayListExtra("listInfo");
        selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
        // Captures the chosen object before sorting, because the incoming index refers to the
        // unsorted order.
        PoiDetailBean selectedPoi = listPoi.get(selectedPosition);
        // Sorts by PoiDetailBean's own natural ordering, which also fixes the numbers 1..n shown
        // on the markers and the order of the gallery.
        Collections.sort(listPoi);
        // Finds the captured object's new index; for example, if the caller picked index 0 and
        // sorting moved that entry to third place, selectedPosition becomes 2.
        selectedPosition = listPoi.indexOf(selectedPoi);
        // initView must run first because it assigns aMap, which initMarkers and addListener use.
        initView(savedInstanceState);
        initMarkers();
        initData();
        addListener();
        // Registered last, because onMapLoaded reads markers and selectedPosition, which are both
        // set by this point.
        aMap.setOnMapLoadedListener(this);
    }



    /**
     * Initializes data.
     */
    private void initData() {
        adapter = new SearchPointsAdapter(listPoi, this);
        gallery_flow.setAdapter(adapter);
        gallery_flow.setSpacing(30);
        gallery_flow.setVisibility(View.VISIBLE);
        // Tapping a gallery card opens route planning to that point; the NAV request code lets
        // onActivityResult close this screen when planning reports 100.
        adapter.setOnItemSelect(new SearchPointsAdapter.onItemSelect() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, RoutePlanningDialog.class);
                // The PoiDetailBean is read through its NavAddressEntity type for coordinates and
                // address.
                NavAddressEntity bean = listPoi.get(position);
                intent.putExtra("lat", bean.getLatitude());
                intent.putExtra("lon", bean.getLongitude());
                intent.putExtra("address", bean.getAddress());
                startActivityForResult(intent, NAV);
            }
        });
    }

    /**
     * Initializes view.
     *
     * @param savedInstanceState the saved instance state
     */
    private void initView(Bundle savedInstanceState) {
        mapview = (MapView) findViewById(R.id.mapview);
        // The MapView receives the saved state before getMap is called, as the map view's
        // lifecycle forwarding requires.
        mapview.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapview.getMap();
        }
        // The screen supplies its own zoom buttons, and tilt and rotation gestures are switched
        // off so the map stays flat and north-up.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        ib_location = (ImageView) findViewById(R.id.ib_location);
        ib_minus = (ImageView) findViewById(R.id.ib_minus);
        ib_add = (ImageView) findViewById(R.id.ib_add);

        gallery_flow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
        tv_list = (TextView) findViewById(R.id.tv_list);
        iv_back= (ImageView) findViewById(R.id.iv_back);
    }


    /**
     * Inits the markers.
     */
    private void initMarkers() {
        for (int i = 0; i < listPoi.size(); i++) {
            // Each marker icon is rendered from a freshly inflated red layout whose number is the
            // 1-based position, so entry 0 shows "1".
            View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
            TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
            tv_num.setText((i + 1) + "");
            // The marker title carries the 0-based index as text, while the visible label is
            // 1-based.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(listPoi.get(i).getLatitude(), listPoi.get(i).getLongitude()))
                    .icon(BitmapDescriptorFactory.fromView(vw))
                    .title(i + "");
            Marker marker = mapview.getMap().addMarker(markerOptions);
            markers.add(marker);
        }

        // The GPS marker is created without a position; the location button places it later.
        mGPSMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.mk_location))));
    }

    /**
     * Adds the listener.
     */
    private void addListener() {
        ib_location.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_minus.setOnClickListener(this);
        tv_list.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        gallery_flow.setOnItemSelectedListener(this);
        // Selecting the initial card lets the selection listener highlight that marker through
        // changeMarker.
        gallery_flow.setSelection(selectedPosition);
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_list:
                Intent intent = new Intent(this,SearchPointsListA.class);
                intent.putParcelableArrayListExtra("listInfo",listPoi);
                startActivityForResult(intent,ACTIVITY_LIST);
                break;
            case R.id.ib_location:
                // Uses the last city GPS position held on the application's user; when it is null,
                // a location error toast is shown and the camera stays put.
                User user = RoadApplication.getInstance().mUser;

                if (user.getLocatedCityGPS() != null) {
                    mGPSMarker.setPosition(user.getLocatedCityGPS());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(user.getLocatedCityGPS()));
                } else {
                    ToastUtils.showStringToast(context, R.string.location_error);
                }
                break;

            case R.id.ib_minus:
                // Each tap changes the zoom by one level and keeps the current center.
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
                break;

            case R.id.ib_add:
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomIn());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback forwards to the MapView, which needs these calls to manage its
        // rendering and resources.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every gallery selection ends up here, whether it comes from swiping, a marker tap or a
        // result from the list screen.
        changeMarker(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Change marker.
     *
     * @param position the position
     */
    private void changeMarker(int position) {
        // First resets every marker to the red icon with its number, so the previously highlighted
        // one loses its blue icon without being tracked; this inflates one view per point on each
        // selection.
        for (int i = 0; i < listPoi.size(); i++) {
            View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
        TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
        tv_num.setText((i + 1) + "");
        markers.get(i).setIcon(BitmapDescriptorFactory.fromView(vw));
        }
        // Then the chosen marker gets the blue layout, for example position 4 shows "5" in blue,
        // and it is raised above overlapping markers.
        View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_blue, null);
        TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
        tv_num.setText((position + 1) + "");
        markers.get(position).setIcon(BitmapDescriptorFactory.fromView(vw));
        markers.get(position).setToTop();
        double latitude = listPoi.get(position).getLatitude();
        double longitude = listPoi.get(position).getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        // changeLatLng recenters on the point without changing the zoom level.
        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
        mapview.getMap().moveCamera(cameraUpdate);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list screen answers with result code 100 and a "position" extra; the default -1
        // means no position was given and leaves the map unchanged.
        if (requestCode==ACTIVITY_LIST&&resultCode==100){
            int newSelect = data.getIntExtra("position", -1);
            if (newSelect!=-1){
                // Selecting the card also reaches changeMarker through the listener, and the
                // camera move below centers on the point right away.
                gallery_flow.setSelection(newSelect);
                double latitude = listPoi.get(newSelect).getLatitude();
                double longitude = listPoi.get(newSelect).getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                mapview.getMap().moveCamera(cameraUpdate);
            }
        }else if (requestCode==NAV&&resultCode==100){
            finish();
        }
    }

    @Override
    public void onMapLoaded() {
        // Fits all point markers into view with 50 pixels of padding, then recenters on the
        // selected marker while keeping the zoom chosen by the bounds.
        LatLngBounds bounds = getLatLngBoundsFromMarkers(markers);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(markers.get(selectedPosition).getPosition()));

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only point markers map to a gallery index; a tap on the GPS marker changes nothing.
        if (markers.contains(marker)){
            int position = markers.indexOf(marker);
            gallery_flow.setSelection(position);
        }
        // Returning true marks every marker click as handled, so the map's own default click
        // handling is skipped.
        return true;
    }

    /**
     * Builds bounds based on marker markers.
     *
     * @param markers the markers
     * @return the bounds
     */
    private LatLngBounds getLatLngBoundsFromMarkers(List<Marker> markers) {
        // Build bounds
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The bounds grow to enclose each marker position.
        for (Marker marker : markers) {
            boundsBuilder.include(marker.getPosition());
        }
        return boundsBuilder.build();
    }

}
