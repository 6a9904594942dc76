/*
 * Shows one location on an AMap map view. The title, marker title, address text and coordinates
 * all come from the launching intent, and the point can be passed to RoutePlanningDialog for
 * navigation. The map view's lifecycle is forwarded from the activity's own callbacks, starting
 * with onCreate before initData reads the map. When either coordinate is missing, no marker is
 * placed, the camera stays where it is, and mLatLng remains null.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.RoutePlanningDialog;

public class MapMarkerActivity extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers use to fill this screen. The marker title and content are
     * shown as text and also used on the marker.
     */
    public static final String INTENT_KEY_TITLE = "mapMarkerTitle";
    public static final String INTENT_KEY_LAT = "mapMarkerLat";
    public static final String INTENT_KEY_LNG = "mapMarkerLng";
    public static final String INTENT_KEY_MARKER_TITLE = "markerTitle";
    public static final String INTENT_KEY_MARKER_CONTENT = "markerContent";

    TextureMapView vMapView;
    TextView vTitle;
    TextView vMarkerTitle;
    TextView vMarkerAddress;

    AMap mMap;
    UiSettings mMapSettings;

    /**
     * Holds the shown point; it stays null when the intent has no usable coordinates, and the
     * navigate button relies on that.
     */
    LatLng mLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_marker);

        vMapView = (TextureMapView) findViewById(R.id.mapMarker_map);
        // The map view's onCreate must run before initData calls getMap.
        vMapView.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        vTitle = (TextView) findViewById(R.id.mapMarker_title);
        vMarkerTitle = (TextView) findViewById(R.id.mapMarker_markerTitle);
        vMarkerAddress = (TextView) findViewById(R.id.mapMarker_markerAddress);

        findViewById(R.id.mapMarker_back).setOnClickListener(this);
        findViewById(R.id.mapMarker_nav).setOnClickListener(this);
    }

    private void initData() {
        vTitle.setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
        vMarkerTitle.setText(getIntent().getStringExtra(INTENT_KEY_MARKER_TITLE));
        vMarkerAddress.setText(getIntent().getStringExtra(INTENT_KEY_MARKER_CONTENT));

        mMap = vMapView.getMap();
        mMap.setMyLocationEnabled(true);
        mMapSettings = mMap.getUiSettings();
        mMapSettings.setZoomControlsEnabled(false);
        mMapSettings.setTiltGesturesEnabled(false);
        mMapSettings.setRotateGesturesEnabled(false);

        // -1 is the default for an absent extra, so a coordinate equal to -1 is treated as not
        // supplied.
        double lat = getIntent().getDoubleExtra(INTENT_KEY_LAT, -1);
        double lng = getIntent().getDoubleExtra(INTENT_KEY_LNG, -1);
        if (-1 == lat || -1 == lng) {
            return;
        }

        mLatLng = new LatLng(lat, lng);

        String markerTitle = getIntent().getStringExtra(INTENT_KEY_MARKER_TITLE);
        String markerContent = getIntent().getStringExtra(INTENT_KEY_MARKER_CONTENT);

        // The title and snippet go on the marker only when both strings are non-empty. Otherwise
        // the marker is placed bare.
        if (TextUtils.isEmpty(markerTitle) || TextUtils.isEmpty(markerContent)) {
            mMap.addMarker(new MarkerOptions().position(mLatLng));
        } else {
            mMap.addMarker(new MarkerOptions()
                    .position(mLatLng)
                    .title(markerTitle)
                    .snippet(markerContent));
        }
        // Centres the camera on the marker at zoom level 15.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapMarker_back:
                finish();
                break;
            case R.id.mapMarker_nav:
                // Without coordinates the navigate button does nothing.
                if (mLatLng == null) {
                    break;
                }
                Intent intent = new Intent(this, RoutePlanningDialog.class);
                // RoutePlanningDialog reads the extras "lat", "lon" and "address". The address is
                // taken from the marker-title text on screen.
                intent.putExtra("lat", mLatLng.latitude);
                intent.putExtra("lon", mLatLng.longitude);
                intent.putExtra("address", vMarkerTitle.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle that onCreate later passes back to
        // it.
        vMapView.onSaveInstanceState(outState);
    }
}
