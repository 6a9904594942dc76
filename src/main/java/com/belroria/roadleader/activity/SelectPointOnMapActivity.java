/*
 * Keeps one current choice in selectPoint and selectName, which three sources overwrite: the
 * camera settling on a new centre, a tapped input tip, and the reverse-geocode reply that names
 * the centre. Typing in the search box sends an asynchronous tips query; onGetInputtips fills the
 * drop-down, and tapping a row moves the camera there. Reverse geocoding goes through the
 * GeocodeUtil from getInstance, with this screen registered as its listener before each request.
 * The MapView follows the activity because each lifecycle call is forwarded to it.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GeocodeUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a point on the map, or from the input tips of a keyword, for a report. The point under the
 * map's centre is the choice; it is returned as a Tip in JSON under "address".
 */
public class SelectPointOnMapActivity extends BaseActivity implements View.OnClickListener, Inputtips.InputtipsListener, GeocodeUtil.OnGeocodeSearchListenerResult {
    private MapView mapView;
    private AMap aMap;
    private TextView tv_address;
    private EditText et_search;
    private ListView lv_tips;
    /**
     * Holds only the tips shown in lv_tips, in the same order, so a row position indexes it
     * directly.
     */
    private List<Tip> tips = new ArrayList<>();
    private GeocodeUtil geocodeUtil;
    private User user;
    /**
     * The current choice. Geocode replies are compared against it, so an address for a point
     * already left behind is ignored.
     */
    private LatLonPoint selectPoint;
    /**
     * Holds one of three things: coordinates as text, a formatted address, or a tip's name.
     * Confirm returns whichever is current.
     */
    private String selectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_point_on_map);
        // Used without a null check, so a user must already be loaded. Its city gives the first
        // centre and limits the tip queries.
        user = RoadApplication.getInstance().mUser;
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives the saved state here, as it does in each lifecycle method further
        // down.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_search = (EditText) findViewById(R.id.et_search);
        lv_tips = (ListView) findViewById(R.id.lv_tips);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        geocodeUtil = GeocodeUtil.getInstance(this);

        // Starts at the located city when that is known, otherwise at the user's centre point.
        LatLng start = user.getLocatedCityGPS() != null ? user.getLocatedCityGPS() : user.getCenterLatLng();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
        // Called directly so the first choice and its address lookup do not wait for a camera
        // callback.
        selectPoint(start);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Only the end of a camera move picks a point, so dragging does not start a geocode on
            // every change.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                selectPoint(cameraPosition.target);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Clearing the box hides the list; blank input sends no query.
                if (keyword.length() == 0) {
                    lv_tips.setVisibility(View.GONE);
                    return;
                }
                // Each edit sends its own query, limited to the user's selected city; the answer
                // arrives in onGetInputtips.
                Inputtips inputtips = new Inputtips(SelectPointOnMapActivity.this, new InputtipsQuery(keyword, user.getSelectedCity()));
                inputtips.setInputtipsListener(SelectPointOnMapActivity.this);
                inputtips.requestInputtipsAsyn();
            }
        });
        lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tips list matches the adapter rows, so position picks the same tip whose
                // name was shown.
                Tip tip = tips.get(position);
                lv_tips.setVisibility(View.GONE);
                selectPoint = tip.getPoint();
                selectName = tip.getName();
                tv_address.setText(selectName);
                // selectPoint was set first, so the camera change this move causes finds the same
                // coordinates, returns early in selectPoint(LatLng), and keeps the tip's name
                // instead of replacing it with coordinates.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(selectPoint.getLatitude(), selectPoint.getLongitude())));
            }
        });
    }

    /**
     * The centre becomes the choice, named by its coordinates until its address is found.
     */
    private void selectPoint(LatLng latLng) {
        // The same point as now changes nothing, which keeps a tip's name when the camera settles
        // on it. Doubles are compared exactly, so any drift counts as a new point.
        if (selectPoint != null && selectPoint.getLatitude() == latLng.latitude && selectPoint.getLongitude() == latLng.longitude) {
            return;
        }
        selectPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Shown at once, for example "30.5,114.3", and replaced only if the matching address reply
        // arrives.
        selectName = latLng.latitude + "," + latLng.longitude;
        tv_address.setText(selectName);
        geocodeUtil.setOnGeocodeSearchListenerResult(this);
        // The reply comes back later in getRegeocodeAddress.
        geocodeUtil.getAddressListener(selectPoint);
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress address, LatLonPoint latLonPoint) {
        // Only a reply for the current choice is applied. A reply for a point the user has since
        // moved away from is dropped.
        if (selectPoint.equals(latLonPoint)) {
            selectName = address.getFormatAddress();
            tv_address.setText(selectName);
        }
    }

    /**
     * Required by the listener interface; this screen only uses reverse geocoding.
     */
    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Any code other than 1000, or a missing list, returns before clearing, so the previous
        // rows stay.
        if (rCode != 1000 || list == null) {
            return;
        }
        tips.clear();
        List<String> names = new ArrayList<>();
        for (Tip tip : list) {
            // Tips without a point (bus lines, keywords) cannot be shown on the map.
            if (tip.getPoint() != null) {
                tips.add(tip);
                names.add(tip.getName());
            }
        }
        // A new adapter on every reply keeps names and tips aligned row for row.
        lv_tips.setAdapter(new ArrayAdapter<>(this, R.layout.item_search_inputs, R.id.textView, names));
        // Hidden when no tip had a point.
        lv_tips.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // The result is built from the current choice, so confirming before an address
                // arrives returns the coordinate text as the name.
                Tip tip = new Tip();
                tip.setName(selectName);
                tip.setPostion(selectPoint);
                Intent intent = new Intent();
                intent.putExtra("address", new Gson().toJson(tip));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Each lifecycle call is passed on to the MapView so the map resumes, pauses, saves and
     * releases with the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
