/*
 * Shows a live-traffic map with one marker per road camera and a marker for the user's located
 * position. The map view lives in the host activity's layout, while this fragment inflates only
 * the controls shown over it. Camera markers are drawn by showMapData, and each one stores its
 * index into cameraList, so a marker tap can open RoadLiveActivity at that camera. A city change
 * arrives either from CitySelectActivity (request 600) or when the fragment is shown again, and
 * both paths redraw the markers. Every redraw clears the map, which is why the location marker is
 * dropped and added back each time.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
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
import com.belroria.roadleader.activity.CitySelectActivity;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.AnimationUtil;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;

public class LiveFragment extends Fragment implements View.OnClickListener{

    private String TAG = LiveFragment.class.getSimpleName();
    private ImageView iv_refresh;
    /**
     * Host activity, cast once in onCreateView; it supplies checkCity and the inflation context.
     */
    private CityTrafficMainActivity context;

    /**
     * Taken from the activity's layout rather than the fragment's view, so R.id.map must already
     * exist there when onCreateView runs.
     */
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * Created once by showMyPosition and moved after that; reset to null whenever aMap.clear()
     * removes it.
     */
    private Marker myLocMarker;
    private LatLng myLocation;
    private TextView tv_city;
    /**
     * Marker objects are indexes into this list, so it must be the same list the current markers
     * were built from.
     */
    private ArrayList<CityCamEntity> cameraList;
    private User user;
    private RotateAnimation rotateAnimation;

    public LiveFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        context = (CityTrafficMainActivity) getActivity();
        user = RoadApplication.getInstance().mUser;
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);
        // The saved state is passed to the map view before its map is fetched on the next line.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        rotateAnimation = AnimationUtil.rotateAnimation(500,1);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enables the refresh icon that onClick disables, so a second tap can't restart
                // the spin while it is running.
                iv_refresh.setClickable(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Inflated with no parent and returned as the fragment's view.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_live, null);
        iv_refresh = (ImageView) view.findViewById(R.id.iv_rotate);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        view.findViewById(R.id.iv_location).setOnClickListener(this);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        // The label holds the city last shown; later code compares it with the user's selected
        // city to detect a change.
        tv_city.setText(user.getSelectedCity());
        tv_city.setOnClickListener(this);

        aMap.setTrafficEnabled(true);// 显示实时路况图层，aMap是地图控制器对象。
        // Needs aMap to be set, because it clears the map and adds markers to it.
        showMapData(user.getSelectedCityCode());
        initListener();

        // Still needed because showMapData returns early without placing the location marker when
        // the camera list is empty.
        showMyPosition();
        return view;
    }

    private void initListener() {
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // only camera markers carry their list index
                if (!(marker.getObject() instanceof Integer)) {
                    return false;
                }
                // The index was stored by setObject(i) in showMapData; for example, the third
                // camera marker carries 2.
                int position = (int) marker.getObject();
                Intent intent = new Intent(context, RoadLiveActivity.class);
                intent.putExtra("list",cameraList);
                intent.putExtra("position",position);
                startActivity(intent);
                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_city:
                Intent intent = new Intent(getActivity(), CitySelectActivity.class);
                // Request code 600 is the one onActivityResult checks for.
                startActivityForResult(intent,600);
                break;
            case R.id.iv_rotate:
                // Refresh only spins the icon; clicks stay off until onAnimationEnd.
                iv_refresh.startAnimation(rotateAnimation);
                iv_refresh.setClickable(false);
                break;
            case R.id.iv_location:

                if(tv_city!=null&&user!=null) {
                    // Reads the latest location from the application's user each time, instead of
                    // reusing the cached field.
                    myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
                    if (myLocation == null) {
                        ToastUtils.showLongToast(context, "定位失败");
                        return;
                    }
                    // false pans to the location and keeps the current zoom.
                    moveMyPosition(false);
                }
                break;
            default:break;
        }
    }

    /**
     * With isZoom true the camera zooms to level 15 at the location; otherwise only the centre
     * changes. Either way, the marker is then refreshed.
     */
    void moveMyPosition(boolean isZoom) {
        if (myLocation != null) {
            if (isZoom){
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
            }else{
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
            }

        }

        showMyPosition();
    }

    /**
     * Places the location marker on the first call, then only moves it. Nothing happens when the
     * map or the location is null.
     */
    void showMyPosition() {
        if (aMap != null) {
            myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
            if (myLocation != null) {
                if (myLocMarker == null) {
                    myLocMarker = aMap.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
                } else {
                    myLocMarker.setPosition(myLocation);
                }
            }

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, checkCity gets the old label before it is replaced. The click
        // listener is then set again and the markers are redrawn.
        if (!hidden) {
            context.checkCity(tv_city.getText().toString());
            tv_city.setText(user.getSelectedCity());
            initListener();
            showMapData(user.getSelectedCityCode());
        }
    }

    /**
     * Rebuilds all camera markers from the user's list fetched with argument 1, and then puts the
     * location marker back.
     */
    void showMapData(String code) {
        aMap.clear();
        // clear() removes the location marker too, so the reference is dropped to make
        // showMyPosition add a new one.
        myLocMarker = null;
        cameraList = (ArrayList<CityCamEntity>) user.getAllCityCameraList(1);
        // With no cameras the map is left cleared and the method returns.
        if (cameraList == null || cameraList.size() == 0) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < cameraList.size(); i++) {
            CityCamEntity camEntity = cameraList.get(i);
            // Each marker gets its own inflated view, which is turned into a bitmap icon.
            View vw = LayoutInflater.from(context).inflate(R.layout.view_mark_high, null);

            ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
            // The camera's coordinate string is parsed using "," as the separator.
            LatLng latLng = GPSHelper.getGPSLatLng(camEntity.getG(), ",");
            Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(vw)).anchor(0.5f, 0.5f).position(latLng));
            // A z-index of 5 and setToTop keep camera markers drawn above other overlays.
            marker.setZIndex(5);
            marker.setToTop();
            marker.setObject(i);
            if (camEntity.getC().equals(code)) {
                builder.include(latLng);
            }
        }
        if (builder.build() != null && builder.build().northeast != null && builder.build().southwest != null) {
        }

        // Adds the location marker back after the clear.
        showMyPosition();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 600){

            // Only when the selected city differs from the label are the camera moved and the
            // markers redrawn.
            if(!user.getSelectedCity().equals(tv_city.getText().toString())){
                moveMapToSelectCity();
                showMapData(user.getSelectedCityCode());
            }
            // checkCity receives the old label; the label is updated only afterwards.
            context.checkCity(tv_city.getText().toString());
            tv_city.setText(user.getSelectedCity());
        }
    }

    /**
     * Centres on the located GPS position when the selected city is the located city, and on the
     * search position otherwise, using the user's saved zoom in both cases.
     */
    public void moveMapToSelectCity() {
        if (user.getSelectedCity().equals(user.getLocatedCity())) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getLocatedCityGPS(), user.getMapZoom()));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getSearchGps(), user.getMapZoom()));
        }
    }
}
