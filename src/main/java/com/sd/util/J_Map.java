/*
 * Manages an AMap map: one marker per J_Friend, kept in mJ_MarkerMap, plus a separate marker for
 * the user's location. init must be called first, to get the AMap and size the image options.
 * onResume registers this object as the marker-click and camera listener and recenters the map,
 * while onPause unregisters it and removes every marker. A marker click opens a
 * LiveRoomUserInfoDialog for the friend stored on the marker and then goes to an optional
 * listener. Each finished camera move passes the new center to
 * J_InteractiveWidget.searchCarByScreen.
 */
package com.sd.util;

import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.J_CustomeApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;
import com.sd.widget.J_InteractiveWidget;
import com.sd.widget.view.LiveRoomUserInfoDialog;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class J_Map implements AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, LiveRoomUserInfoDialog.OnLiveRoomMarkerClickListener {
    ResizeOptions mResizeOptions1;
    ResizeOptions mResizeOptions2;
    /**
     * The user-location marker. It is created on first use in showLocationMarker and removed and
     * nulled in onPause.
     */
    Marker mMarker;
    LatLng mLatLng;
    /**
     * The camera target last set by animaCamera or reported by onCameraChangeFinish.
     */
    LatLng mNowSeePosition;
    boolean isMarkerShown;
    LatLng myLocation;
    private AMap mAmap;
    TextureMapView mMapView;
    /**
     * Lookups depend on J_Friend's equals and hashCode, which decide whether a friend in a new
     * list matches an existing marker.
     */
    ArrayMap<J_Friend, Marker> mJ_MarkerMap = new ArrayMap<>();
    boolean mIsFirst = true;
    LiveRoomUserInfoDialog mInfoDialog;
    J_InteractiveWidget mJ_interactiveWidget;
    private OnMarkerClickListener onMarkerClickListener;
    private OnLiveRoomMarkerClickListener mOnLiveRoomMarkerClickListener;

    public void init(TextureMapView mapView, J_InteractiveWidget j_interactiveWidget) {
        this.mMapView = mapView;
        this.mJ_interactiveWidget = j_interactiveWidget;
        mAmap = this.mMapView.getMap();
        // Width is the screen width minus 120 dp converted by J_CommonUtil.dip2px. If that gives
        // 360 px on a 1080 px screen, the first options are 720 x 360.
        int width = J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(mapView.getContext(), 120);
        mResizeOptions1 = new ResizeOptions(width, width / 2);
        int icon_wh = mapView.getContext().getResources().getDimensionPixelOffset(R.dimen.j_icon_wh);
        mResizeOptions2 = new ResizeOptions(icon_wh, icon_wh);
    }

    /**
     * A friend who already has a marker is left as is, without being moved. Coordinates are
     * strings parsed with Double.parseDouble, which throws on non-numeric text.
     */
    public void addMarker(J_Friend j_friend) {
        if (mJ_MarkerMap.containsKey(j_friend)) {
            Marker marker = mJ_MarkerMap.get(j_friend);
        } else {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.parseDouble(j_friend.getJAddress().getLatitude()), Double.parseDouble(j_friend.getJAddress().getLongitude())));
            View markerView = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.j_view_marker, null);
            ImageView imageView = (ImageView) markerView.findViewById(R.id.imageView);
            imageView.setImageBitmap(J_AssetUtil.get().getImageFromAsset(j_friend.getCar_img()));
            markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
            Marker marker_car = mAmap.addMarker(markerOptions);
            // Storing the friend on the marker lets a click recover it in showMarkerInfo.
            marker_car.setObject(j_friend);


            mJ_MarkerMap.put(j_friend, marker_car);
        }
    }

    public void addMarker(List<J_Friend> cars) {
        updateCar(cars);
    }


    /**
     * Synchronises the markers with the given list. For example, if {A,B} are drawn and the list
     * is [B,C], A is removed, B is moved and C is added, leaving a size of 2.
     */
    void updateCar(List<J_Friend> cars) {
        /**1 查看已经画的车辆,是否在cars里面,不在的话,移除*/
        List<J_Friend> carIds = new ArrayList<>(mJ_MarkerMap.keySet());
        // Iterates over a copy of the keys so entries can be removed from the map during the loop.
        for (J_Friend id : carIds) {
            boolean contain = false;
            for (J_Friend c : cars) {
                if (c.equals(id)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                Marker marker = mJ_MarkerMap.get(id);
                marker.remove();
                marker.destroy();
                mJ_MarkerMap.remove(id);
            }
        }

        for (J_Friend car : cars) {
            if (mJ_MarkerMap.containsKey(car)) {//移动这辆车到新的位置
                Marker marker = mJ_MarkerMap.get(car);
                LatLng latLng = new LatLng(Double.parseDouble(car.getJAddress().getLatitude()), Double.parseDouble(car.getJAddress().getLongitude()));
                marker.setPosition(latLng);
            } else {//增加这辆车
                MarkerOptions markerOptions = new MarkerOptions();
                View view = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.j_view_marker, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                imageView.setImageBitmap(J_AssetUtil.get().getCarLogoFromAsset(car.getCar_img()));
                markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                markerOptions.position(new LatLng(Double.parseDouble(car.getJAddress().getLatitude()), Double.parseDouble(car.getJAddress().getLongitude())));
                Marker marker = mAmap.addMarker(markerOptions);
                marker.setObject(car);
                mJ_MarkerMap.put(car, marker);
            }
        }

        J_CustomeApplication.get().log("map.size = " + mJ_MarkerMap.size());


    }

    /**
     * Takes each marker off the map and frees it before emptying the map; null keys and null
     * markers are skipped.
     */
    void clear() {
        Iterator<J_Friend> j_MarkerIterator;
        if (mJ_MarkerMap != null) {
            j_MarkerIterator = mJ_MarkerMap.keySet().iterator();
            while (j_MarkerIterator.hasNext()) {
                J_Friend j_car = j_MarkerIterator.next();
                if (j_car != null) {
                    Marker marker = mJ_MarkerMap.get(j_car);
                    if (marker != null) {
                        marker.remove();
                        marker.destroy();
                    }
                }
            }

            mJ_MarkerMap.clear();
        }
    }

    public void animaCamera(LatLng latLng, boolean small) {
        animaCamera(latLng, small, null);
    }

    /**
     * Without a saved CameraPosition, the camera animates to zoom level 14; with one, it jumps
     * there without animation. Once myLocation has been set, every later call also refreshes the
     * location marker, at myLocation rather than at latLng.
     */
    public void animaCamera(LatLng latLng, boolean small, CameraPosition cameraPosition) {
        mLatLng = latLng;
        mNowSeePosition = mLatLng;
        if (small)
            myLocation = latLng;
        if (cameraPosition == null) {
            mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        } else {
            mAmap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        if (small || myLocation != null) {
            showLocationMarker();
        }
    }


    /**
     * Creates the marker once and afterwards only moves it, so repeated calls never stack markers.
     */
    public void showLocationMarker() {
        if (mMarker == null) {
            mMarker = mAmap.addMarker(new MarkerOptions()
                    .position(myLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.j_mk_location)));
        } else {
            mMarker.setPosition(myLocation);
        }

    }

    public AMap getAmap() {
        return mAmap;
    }

    public void onResume(LatLng center, boolean isShowMyLocation, LatLng myLocation) {
        onResume(center, isShowMyLocation, myLocation, null);
    }

    /**
     * When isShowMyLocation is true, center replaces the myLocation argument. With a null center,
     * the listeners are set but the camera and location marker are left alone.
     */
    public void onResume(LatLng center, boolean isShowMyLocation, LatLng myLocation, CameraPosition cameraPosition) {
        mAmap.getMapScreenMarkers().clear();

        mAmap.setOnMarkerClickListener(this);
        mAmap.setOnCameraChangeListener(this);
        this.myLocation = myLocation;//设置我的定位
        if (isShowMyLocation)
            this.myLocation=center;
        if (center != null) {
            if (cameraPosition==null)
                animaCamera(center, isShowMyLocation);//定位我之前的位置，重新绘制
            else
                animaCamera(center, isShowMyLocation,cameraPosition);//定位我之前的位置，重新绘制
        }
    }

    /**
     * Unregistering first stops map callbacks arriving after pause. Nulling mMarker makes
     * showLocationMarker create a new one after the next onResume.
     */
    public void onPause() {
        mIsFirst = true;
        if (mAmap != null) {
            mAmap.setOnMarkerClickListener(null);
            mAmap.setOnCameraChangeListener(null);
            clear();
            if (mMarker != null) {
                mMarker.remove();
                mMarker.destroy();
            }

            mMarker = null;
        }
    }

    public void onDestroy() {
        mInfoDialog = null;

        Iterator<J_Friend> iterator = mJ_MarkerMap.keySet().iterator();
        while (iterator.hasNext()) {
            Marker j_marker = mJ_MarkerMap.get(iterator.next());
            j_marker.destroy();
        }
    }


    void showMarkerInfo(Marker marker) {
        showInfoDialog(marker.getObject());
    }


    @Override
    public void onMapClick(LatLng latLng) {
    }


    @Override
    public void onLiveRoomMarkerClick(View v) {
        if (mOnLiveRoomMarkerClickListener != null)
            mOnLiveRoomMarkerClickListener.onLiveRoomMarkerClick(v);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /**
     * A single dialog is reused: it is created on first use with this object as its click
     * listener, and if already showing it is dismissed before being shown with the new data.
     */
    public <T> void showInfoDialog(T t) {
        if (mInfoDialog != null) {
            if (mInfoDialog.isShowing()) {
                mInfoDialog.dismiss();
            }
        } else {
            mInfoDialog = new LiveRoomUserInfoDialog(mMapView.getContext(), this);
        }

        mInfoDialog.show(t);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        showMarkerInfo(marker);
        if (onMarkerClickListener != null)
            onMarkerClickListener.onMarkerClick(marker);
        // Returning true marks the click as handled, so the map's default marker-click behaviour
        // is skipped.
        return true;
    }

    /**
     * An optional listener that receives each camera event after this class has handled it.
     */
    private AMap.OnCameraChangeListener onCameraChangeListener;


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (onCameraChangeListener != null)
            onCameraChangeListener.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Records the settled center and asks the interactive widget to search there before
            // forwarding the event.
            mNowSeePosition = cameraPosition.target;
            mJ_interactiveWidget.searchCarByScreen(mNowSeePosition);

        if (onCameraChangeListener != null)
            onCameraChangeListener.onCameraChangeFinish(cameraPosition);
    }

    public LatLng getNowSeePosition() {
        return mNowSeePosition;
    }

    public interface OnMarkerClickListener {
        void onMarkerClick(Marker marker);
    }

    public interface OnLiveRoomMarkerClickListener {
        void onLiveRoomMarkerClick(View v);
    }

    public void setmOnLiveRoomMarkerClickListener(OnLiveRoomMarkerClickListener onLiveRoomMarkerClickListener) {
        mOnLiveRoomMarkerClickListener = onLiveRoomMarkerClickListener;
    }

    public void setOnCameraChangeListener(AMap.OnCameraChangeListener onCameraChangeListener) {
        this.onCameraChangeListener = onCameraChangeListener;
    }
}
