/*
 * Lets the user pick one of three forms (index 0 to 2) and a destination on a map, then returns
 * position, lat, lng and addr to the caller with result code 100. Starting values come from intent
 * extras; initData centres the camera and draws the markers for the current form. Form 0 draws a
 * 3000 m circle with a label marker at its southern edge plus a marker on the point; forms 1 and 2
 * draw one marker 2 km south of the point. Every redraw also adds the user's last-GPS location
 * marker. Tapping the destination opens SelectPositionSearchActivity (request 1004), whose result
 * replaces lat, lng and addr and redraws the map.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择位置Activity
 */

public class SelectPositionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Degrees of latitude per kilometre (1/111); 3 * KM_2_LAT is about 0.027 degrees, which puts a
     * marker about 3 km south.
     */
    public static final double KM_2_LAT = 0.009009009009009009;
    private static final String TAG = "SelectMusicActivity";
    /**
     * Stays null when the application holds no user; initData and the marker methods dereference
     * it without a check.
     */
    User mUser;
    AMap mAMap;
    private Context context;
    private MapView vMapView;
    private TextView tv_destination;
    private ImageView iv_refresh, iv_select_refresh;
    private ImageView iv_select_location, iv_confirm;
    private TextView tv_form_one, tv_form_two, tv_form_three;
    Animation mRefreshRotateAnim;

    /**
     * Selected form index: 0 draws the circle layout, any other value draws the single offset
     * marker.
     */
    private int position;
    /**
     * A lat or lng of 0 means no point was given, and the marker methods then fall back to the
     * user's search GPS.
     */
    private double lat;
    private double lng;
    private String addr;
    private LatLng latLng;
    private LatLng imageLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_select_position);
        context = this;
        if (RoadApplication.getInstance().mUser != null)
            mUser = RoadApplication.getInstance().mUser;

        // Missing extras default to form 0 and coordinates 0, which trigger the search-GPS
        // fallback.
        position = getIntent().getIntExtra("position", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        addr = getIntent().getStringExtra("addr");

        initView(savedInstanceState);
        initData();

    }

    public void initView(Bundle savedInstanceState) {
        vMapView = (MapView) findViewById(R.id.mapView);
        tv_destination = (TextView) findViewById(R.id.tv_destination);
        tv_form_one = (TextView) findViewById(R.id.tv_form_one);
        tv_form_two = (TextView) findViewById(R.id.tv_form_two);
        tv_form_three = (TextView) findViewById(R.id.tv_form_three);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_select_refresh = (ImageView) findViewById(R.id.iv_select_refresh);
        iv_select_location = (ImageView) findViewById(R.id.iv_select_location);
        iv_confirm = (ImageView) findViewById(R.id.iv_confirm);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // MapView must receive onCreate with the saved state before getMap is used in initData.
        vMapView.onCreate(savedInstanceState);
        tv_destination.setOnClickListener(this);
        tv_form_one.setOnClickListener(this);
        tv_form_two.setOnClickListener(this);
        tv_form_three.setOnClickListener(this);
        iv_select_location.setOnClickListener(this);
        iv_confirm.setOnClickListener(this);
    }

    public void initData() {
        // Only marks the initial form; unlike clickChangeState it does not reset the other two.
        changeState(position);
        mAMap = vMapView.getMap();

        UiSettings mapSettings = mAMap.getUiSettings();
        mapSettings.setTiltGesturesEnabled(false);//屏蔽手势倾斜地图
        mapSettings.setZoomControlsEnabled(false);//隐藏地图放大缩小按钮
        mapSettings.setRotateGesturesEnabled(false);//屏蔽手势旋转地图

        // With no address the camera starts on the located city; otherwise the address is shown
        // and the camera starts on the search GPS, both at zoom 12.73.
        if (StringUtils.isEmpty(addr)) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 12.73f));
        } else {
            tv_destination.setText(addr);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getSearchGps(), 12.73f));
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);

        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // 摄像头停止移动后得到其位置cameraPosition
                Log.d(TAG, "onCameraChangeFinish: " + cameraPosition.zoom);
            }
        });

        // Same drawing choice as clickChangeMark and onActivityResult: form 0 gets circle, label
        // and point marker, other forms get the single marker.
        if(position == 0){
            addMarkO(lat,lng);
            addMarkT(lat,lng);
        }else{
            addMarkTh(lat,lng);
        }
        addMark();
    }

    public void addMark(){
        MarkerOptions markerOptionLocation = new MarkerOptions();
        // The last GPS is stored as a string; GPSHelper parses it using "," as the separator.
        markerOptionLocation.position(GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(), ","));
        markerOptionLocation.draggable(false);
        markerOptionLocation.icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_red_packet_location)));
        markerOptionLocation.setFlat(true);
        markerOptionLocation.anchor(0.5f, 0.5f);
        // Anchored at its centre and raised with setToTop so it stays above the form markers drawn
        // earlier.
        mAMap.addMarker(markerOptionLocation).setToTop();
    }

    public void addMarkT(double lat,double lng){
        // If either coordinate is 0 the marker goes to the search GPS instead of the given point.
        if (lat == 0 || lng == 0) {
            imageLatLng = new LatLng(mUser.getSearchGps().latitude, mUser.getSearchGps().longitude);
        } else {
            imageLatLng = new LatLng(lat,lng);
        }

        View vw = LayoutInflater.from(context).inflate(R.layout.view_maker_red, null);
        mAMap.addMarker(
                new MarkerOptions().position(imageLatLng).draggable(false).icon(
                        BitmapDescriptorFactory
                                .fromView(vw)).setFlat(true).anchor(0.5f, 1f));
    }

    public void addCircle(LatLng latLng){
        // Radius is in metres, so 3000.0 matches the 3 km southward offset used by addMarkO; fill
        // and stroke colours are parsed from the hex strings.
        mAMap.addCircle(new CircleOptions().center(latLng)
                .radius(3000.0)
                .fillColor(Color.parseColor("#666eb4e1"))
                .strokeColor(Color.parseColor("#6eb4e1"))
                .strokeWidth(3));
    }

    public void addMarkO(double lat,double lng){
        if (lat == 0 || lng == 0) {
            // Example: a point at latitude 30.0 puts the label at 30.0 - 0.027027 = 29.972973, on
            // the southern edge of the circle.
            imageLatLng = new LatLng(mUser.getSearchGps().latitude - 3 * KM_2_LAT, mUser.getSearchGps().longitude);
            addCircle(mUser.getSearchGps());
        } else {
            imageLatLng = new LatLng(lat - 3 * KM_2_LAT, lng);
            // latLng is only updated here on the given-point branch; the fallback branch centres
            // the circle on the search GPS instead.
            latLng = new LatLng(lat,lng);
            addCircle(latLng);
        }

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(imageLatLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_red_packet_3_mile)));
        markerOption.setFlat(true);
        markerOption.anchor(0.5f, 0.8f);
        mAMap.addMarker(markerOption);
    }

    public void addMarkTh(double lat,double lng){
        if (lat == 0 || lng == 0) {
            imageLatLng = new LatLng(mUser.getSearchGps().latitude - 2 * KM_2_LAT, mUser.getSearchGps().longitude);
        } else {
            // Two kilometres south: latitude 30.0 becomes 30.0 - 0.018018 = 29.981982.
            imageLatLng = new LatLng(lat - 2 * KM_2_LAT, lng);
        }
        View vw = LayoutInflater.from(context).inflate(R.layout.view_maker_red, null);
        ImageView iv_mark = (ImageView) vw.findViewById(R.id.iv_mark);
        // Reuses the red marker layout but swaps its image, so form 1 and form 2 look the same.
        iv_mark.setImageResource(R.drawable.ic_red_packet_multiple);
        MarkerOptions markerOptioncity = new MarkerOptions();
        markerOptioncity.position(GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(), ","));
        markerOptioncity.draggable(false);
        // The position set here replaces the last GPS position set a few lines above, so the
        // marker ends up at imageLatLng.
        markerOptioncity.icon(BitmapDescriptorFactory.fromView(vw)).position(imageLatLng);
        markerOptioncity.setFlat(true);
        markerOptioncity.anchor(0.5f, 1.0f);
        mAMap.addMarker(markerOptioncity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_destination:
                Intent intent = new Intent(this, SelectPositionSearchActivity.class);
                // The chosen place comes back in onActivityResult under request code 1004.
                startActivityForResult(intent, 1004);
                break;
            case R.id.tv_form_one:
                clickChangeState(0, v);
                // Forms 1 and 2 pass true, which skips the circle and label; only form 0 gets
                // them.
                clickChangeMark(false, 0, lat, lng);
                break;
            case R.id.tv_form_two:
                clickChangeState(1, v);
                clickChangeMark(true, 1, lat, lng);
                break;
            case R.id.tv_form_three:
                clickChangeState(2, v);
                clickChangeMark(true, 2, lat, lng);
                break;
            case R.id.iv_select_location:
                // Moves only the camera back to the located city; markers and the stored
                // coordinates stay as they are.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 12.73f));
                break;
            case R.id.iv_confirm:
                // The address is read from the label, so it reflects either the starting addr or
                // the last search result.
                addr = tv_destination.getText().toString();
                Intent intent1 = new Intent();
                intent1.putExtra("position",position);
                intent1.putExtra("lat",lat);
                intent1.putExtra("lng",lng);
                intent1.putExtra("addr",addr);
                setResult(100,intent1);
                finish();
                break;
        }
    }

    public void changeState(int index) {
        if (index == 0) {
            tv_form_one.setSelected(true);
            tv_form_one.setTextColor(context.getResources().getColor(R.color.white));
        } else if (index == 1) {
            tv_form_two.setSelected(true);
            tv_form_two.setTextColor(context.getResources().getColor(R.color.white));
        } else if (index == 2) {
            tv_form_three.setSelected(true);
            tv_form_three.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Colours the chosen form white and the others blue, clears every selected flag and then
     * selects the tapped view, so exactly one form is selected afterwards.
     */
    public void clickChangeState(int index, View v) {
        if (index == 0) {
            tv_form_one.setTextColor(context.getResources().getColor(R.color.white));
            tv_form_two.setTextColor(context.getResources().getColor(R.color.blue_popularize));
            tv_form_three.setTextColor(context.getResources().getColor(R.color.blue_popularize));

        } else if (index == 1) {
            tv_form_one.setTextColor(context.getResources().getColor(R.color.blue_popularize));
            tv_form_two.setTextColor(context.getResources().getColor(R.color.white));
            tv_form_three.setTextColor(context.getResources().getColor(R.color.blue_popularize));
        } else if (index == 2) {
            tv_form_one.setTextColor(context.getResources().getColor(R.color.blue_popularize));
            tv_form_two.setTextColor(context.getResources().getColor(R.color.blue_popularize));
            tv_form_three.setTextColor(context.getResources().getColor(R.color.white));
        }
        tv_form_one.setSelected(false);
        tv_form_two.setSelected(false);
        tv_form_three.setSelected(false);
        v.setSelected(true);

        // Stored so the confirm button and the search result redraw use the new form.
        this.position = index;
    }

    public void clickChangeMark(boolean iscircle, int form, double lat, double lng) {
        // clear removes every marker and circle, so all of them, including the location marker,
        // are redrawn below.
        mAMap.clear();
        if (form == 0) {
            addMarkT(lat,lng);
        } else {
            addMarkTh(lat,lng);
        }
        if (iscircle == false) {
            addMarkO(lat,lng);
        }
        addMark();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the presence of data and the request code decide what
        // happens.
        if (data != null){
            switch (requestCode){
                case 1004://选择城市地址回调
                    // lat, lng and addr are overwritten even when the returned address is empty,
                    // in which case the map is not redrawn.
                    lat = data.getDoubleExtra("lat",0);
                    lng = data.getDoubleExtra("lng", 0);
                    addr = data.getStringExtra("addr");
                    if(!StringUtils.isEmpty(addr)){
                        mAMap.clear();
                        tv_destination.setText(addr);
                        latLng = new LatLng(lat,lng);
                        // The camera moves to the returned point even if lat or lng is 0, while
                        // the markers below use the search-GPS fallback in that case.
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.73f));
                        if (position == 0) {
                            addMarkO(lat, lng);
                            addMarkT(lat, lng);
                        } else {
                            addMarkTh(lat, lng);
                        }
                        addMark();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // MapView needs each lifecycle call forwarded to pause and resume its rendering.
        vMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        vMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after super.onDestroy so the map releases its resources when the activity
        // ends.
        vMapView.onDestroy();
    }
}
