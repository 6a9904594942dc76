/*
 * Keeps the map markers for a route screen: voice messages, traffic media items and traffic
 * cameras, plus a bounding box of the current route. A caller binds an AMap, sets a route with one
 * of the setRoute overloads, and then adds markers; the traffic and camera refreshes keep only
 * items within PATH_NEAR_RADIUS metres of a route point. The route points and their bounding box,
 * widened by the user's position, are shared state that isCanPlayingMessage, getCenterLatLng and
 * getRefreshRadius read. Marker clicks come back through onMarkerClick, which picks a listener by
 * the type of object attached to the marker.
 */
package com.belroria.roadleader.utils.interphone;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RideStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.sd.bean.J_AudioMessage;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VoiceMarkerUtils implements AMap.OnMarkerClickListener {

    /**
     * Distance in metres, as returned by AMapUtils.calculateLineDistance, within which a point
     * counts as near the route.
     */
    public static final int PATH_NEAR_RADIUS = 500;

    //声音相关 地图相关数据
    private HashMap<String, J_AudioMessage> mVoiceMessageMap;
    /**
     * Voice markers keyed by message id; the same id keys mVoiceMessageMap, so a clicked marker's
     * id finds its message.
     */
    private HashMap<String, Marker> mMarkersMap;
    private AMap mAMap;
    private Context mContext;
    //播放中的语音图标
    private Marker mPlayingMarker;

    private List<ItemMovie> mTrafficItemMovies;//路况信息
    private List<Marker> mTrafficMovieMarkers;//路况图标

    //路线数据成员

    private WalkRouteResult mWalkRouteResult;
    private BusRouteResult mBusRouteResult;
    private RideRouteResult mRideRouteResult;
    private DriveRouteResult mDriveRouteResult;
    /**
     * maxLatLng and minLatLng are the corners of the box rebuilt by initMaxPointLanLng from the
     * route points and the user position.
     */
    private LatLng maxLatLng;
    private LatLng minLatLng;
    /**
     * Flattened points of the first path of the last route set; null until a setRoute overload
     * runs.
     */
    private ArrayList<LatLng> mPathPointLatLngs;
    private LatLng mUserLatLng;

    /**
     * The map is not available here; bindMap must run before any method that adds markers, because
     * they all call mAMap.
     */
    public VoiceMarkerUtils(Context context) {
        this.mContext = context;
        this.mMarkersMap = new HashMap<>();
        this.mVoiceMessageMap = new HashMap<>();
        this.mTrafficMovieMarkers = new ArrayList<>();
    }

    //绑定地图和设定监听器
    public void bindMap(AMap aMap) {
        this.mAMap = aMap;
        // Registers this object so marker clicks reach onMarkerClick and get routed to the
        // listeners set below.
        mAMap.setOnMarkerClickListener(this);
    }

    public void unbindMap() {
    }

    //在地图上添加一个语音定位点
    public void addNewVoiceMarker(J_AudioMessage voiceMessage) {
        // zIndex 2 keeps unread voice markers below the playing and camera markers, which use 5.
        Marker marker = mAMap.addMarker(new MarkerOptions().position(voiceMessage.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_voice_unread)).zIndex(2));
        // The message id is stored as the marker object; onMarkerClick casts any object that is
        // neither a camera nor a traffic item to String for this reason.
        marker.setObject(voiceMessage.getId());
        mMarkersMap.put(voiceMessage.getId(), marker);
        mVoiceMessageMap.put(voiceMessage.getId(), voiceMessage);
    }

    //设置地图mMarkers的播放状态
    public void setMarkerPlaying(FriendEntity friend, J_AudioMessage currentMessage) {
        if (mAMap == null || friend == null) {
            return;
        }
        ArrayList<BitmapDescriptor> playViews = new ArrayList<>();
        // Three frames of the friend's playing view are built; MarkerOptions.icons with period(20)
        // cycles them to animate the marker at the friend's current position.
        BitmapDescriptor playingIcon1 = BitmapDescriptorFactory.fromView(friend.getPlayingIconView(mContext,  currentMessage, 1));
        BitmapDescriptor playingIcon2 = BitmapDescriptorFactory.fromView(friend.getPlayingIconView(mContext, currentMessage, 2));
        BitmapDescriptor playingIcon3 = BitmapDescriptorFactory.fromView(friend.getPlayingIconView(mContext, currentMessage, 3));
        playViews.add(playingIcon1);
        playViews.add(playingIcon2);
        playViews.add(playingIcon3);
        // The new marker replaces the reference in mPlayingMarker; setMarkerPlayed removes
        // whatever marker that reference holds.
        mPlayingMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.86f).icons(playViews).period(20).position(friend.getCurrLatLng()).zIndex(5.0f));
    }

    //取消某个mMarker的播放状态
    public void setMarkerPlayed(J_AudioMessage voiceMessage) {
        if (mPlayingMarker != null) {
            mPlayingMarker.remove();
        }
        if (mMarkersMap.containsKey(voiceMessage.getId())) {
            Marker marker = mMarkersMap.get(voiceMessage.getId());
            // Only a message that was added through addNewVoiceMarker has a marker here; other ids
            // are ignored after the playing marker is removed.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_voice_read));
        }

    }

    //添加路况信息
    public void refreshTrafficMarkers(List<ItemMovie> movies) {
        // Needs a route set first, because the filter walks mPathPointLatLngs; the list passed in
        // is shortened by the filter.
        mTrafficItemMovies = filterTrafficMarkerPoint(movies);
        for (Marker mTrafficMarker : mTrafficMovieMarkers) {
            mTrafficMarker.remove();
        }
        // Old markers are removed from the map before the list is cleared, so each refresh shows
        // only the new set.
        mTrafficMovieMarkers.clear();
        for (int i = 0; i < mTrafficItemMovies.size(); i++) {
            ItemMovie item = mTrafficItemMovies.get(i);
            item.setDataType(3);
            // nPos matches the marker's index in mTrafficMovieMarkers, which is the index
            // setTrafficMarkerSelected expects.
            item.nPos = i;
            Marker marker = mAMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromView(item.getIconView(mContext, 2, false)))
                    .position(item.gps));
            marker.setObject(item);
            item.addMarker(marker);
            mTrafficMovieMarkers.add(marker);
        }
        // After drawing, the first traffic marker is reported as if it had been clicked, so the
        // listener can select it at once.
        if (onTrafficMarkerClickListener != null && !mTrafficMovieMarkers.isEmpty()) {
            onTrafficMarkerClickListener.onTrafficMediaMarkerClick(mTrafficMovieMarkers.get(0));
        }
    }

    /**
     * For each route point in order, every remaining movie within PATH_NEAR_RADIUS is taken once;
     * removing the matches from movies after each point keeps later points from checking them
     * again, and it leaves the caller's list holding only the items that were not taken. The
     * results follow route order, so an item near the start comes first.
     */
    private List<ItemMovie> filterTrafficMarkerPoint(List<ItemMovie> movies) {
        List<ItemMovie> results = new ArrayList<>();
        for (LatLng pointLatLng : mPathPointLatLngs) {
            for (ItemMovie itemMovie : movies) {
                if (AMapUtils.calculateLineDistance(pointLatLng, itemMovie.gps) <= PATH_NEAR_RADIUS) {
                    if (!results.contains(itemMovie)) {
                        itemMovie.setDataType(3);
                        results.add(itemMovie);
                    }
                }
            }
            movies.removeAll(results);

        }
        return results;
    }

    //添加路况摄像头
    public void refreshTrafficCameraMarkers(Context context, User user) {
        // Cameras come from the user's selection; a null list returns without calling the
        // no-camera listener.
        List<CityCamEntity> mCityCams = user.getSelectedCityCameraList(1);
        if (mCityCams == null) return;
        boolean isNoCamera = true;
        for (int i = 0; i < mCityCams.size(); i++) {
            CityCamEntity camera = mCityCams.get(i);
            // The camera's location string is parsed by GPSHelper with a comma separator, and the
            // camera is kept only if it lies near a route point.
            if (isAtPathNear(GPSHelper.getGPSLatLng(camera.getG(), ","), PATH_NEAR_RADIUS)) {
                isNoCamera = false;
                Marker marker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_traffic_camera)).anchor(0.5f, 0.9f).position(GPSHelper.getGPSLatLng(camera.getG(), ",")));
                marker.setZIndex(5.0f);
                marker.setToTop();
                // Attaching the camera entity is what makes onMarkerClick send this marker to
                // onTrafficCameraMarkerClick.
                marker.setObject(camera);
            }
        }
        // Fires when no camera was near the route, including when the list is empty.
        if (isNoCamera && onNoTrafficCameraListener != null) {
            onNoTrafficCameraListener.onNoTrafficCamera();
        }
    }

    /**
     * Linear scan that stops at the first route point within radius metres; it returns false when
     * no route has been set.
     */
    public boolean isAtPathNear(LatLng cameraLatLng, int radius) {
        boolean result = false;
        if(mPathPointLatLngs!=null) {
            for (LatLng pointLatLng : mPathPointLatLngs) {
                if (AMapUtils.calculateLineDistance(pointLatLng, cameraLatLng) <= radius) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    //设置路线
    public void setRoute(DriveRouteResult result) {
        mDriveRouteResult = result;
        mPathPointLatLngs = new ArrayList<>();
        // Only the first path of the result is used; every step's polyline is appended in order,
        // then the bounding box is rebuilt.
        List<DriveStep> steps = mDriveRouteResult.getPaths().get(0).getSteps();
        for (DriveStep step : steps) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint point : points) {
                LatLng p = new LatLng(point.getLatitude(), point.getLongitude());
                mPathPointLatLngs.add(p);
            }
        }
        initMaxPointLanLng();
    }

    public void setRoute(WalkRouteResult result) {
        mWalkRouteResult = result;
        mPathPointLatLngs = new ArrayList<>();
        List<WalkStep> steps = mWalkRouteResult.getPaths().get(0).getSteps();
        for (WalkStep step : steps) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint point : points) {
                LatLng p = new LatLng(point.getLatitude(), point.getLongitude());
                mPathPointLatLngs.add(p);
            }
        }
        initMaxPointLanLng();
    }

    public void setRoute(RideRouteResult result) {
        mRideRouteResult = result;
        mPathPointLatLngs = new ArrayList<>();
        List<RideStep> steps = mRideRouteResult.getPaths().get(0).getSteps();
        for (RideStep step : steps) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint point : points) {
                LatLng p = new LatLng(point.getLatitude(), point.getLongitude());
                mPathPointLatLngs.add(p);
            }
        }
        initMaxPointLanLng();
    }

    public void setRoute(BusRouteResult result) {
        mBusRouteResult = result;
        mPathPointLatLngs = new ArrayList<>();
        // For bus routes only the polylines of each step's bus lines are collected into the point
        // list.
        List<BusStep> steps = mBusRouteResult.getPaths().get(0).getSteps();

        for (BusStep step : steps) {
            List<RouteBusLineItem> buslines = step.getBusLines();
            for (RouteBusLineItem busline : buslines) {
                List<LatLonPoint> points = busline.getPolyline();
                for (LatLonPoint point : points) {
                    LatLng p = new LatLng(point.getLatitude(), point.getLongitude());
                    mPathPointLatLngs.add(p);
                }
            }

        }
        initMaxPointLanLng();
    }

    //绘制方向
    private void drawArrowOnPath(ArrayList<LatLng> mPathPointLatLngs) {
        if (mPathPointLatLngs == null || mPathPointLatLngs.size() == 0) {
            return;
        }
        LatLng lastLatLng;
        int index = 0;
        int count = mPathPointLatLngs.size() - 1;
        lastLatLng = mPathPointLatLngs.get(index);
        for (int i = 0; i < count; i++) {
            if (AMapUtils.calculateLineDistance(lastLatLng, mPathPointLatLngs.get(i)) > 300) {
                // indexOf returns the first equal point, so the arrow direction uses the point
                // after the anchor's first occurrence in the list.
                drawMarkerOnLine(mAMap, lastLatLng, mPathPointLatLngs.get(mPathPointLatLngs.indexOf(lastLatLng) + 1));
                lastLatLng = mPathPointLatLngs.get(i);
            }
        }
    }

    private Marker drawMarkerOnLine(AMap aMap, LatLng currLatLng, LatLng lastLatLng) {
        // The arrow rotation is computed by GPSHelper.getRag from the two points passed in; the
        // icon is centred on currLatLng.
        float rotateAngle = GPSHelper.getRag(lastLatLng, currLatLng);
        Marker busMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(currLatLng)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mk_path_arrow_white))));
        busMarker.setRotateAngle(rotateAngle);
        return busMarker;
    }

    //确定路线所占地图范围
    private void initMaxPointLanLng() {
        // With no route points, the previous box is kept unchanged.
        if (mPathPointLatLngs == null || mPathPointLatLngs.size() == 0) {
            return;
        }
        // The maxima start at 0 and the minima at the first route point; the user position, if
        // known, is scanned along with the route.
        double latMax = 0, lngMax = 0, latMin = mPathPointLatLngs.get(0).latitude, lngMin = mPathPointLatLngs.get(0).longitude;
        List<LatLng> tempArr = new ArrayList<>();
        tempArr.addAll(mPathPointLatLngs);
        if (mUserLatLng != null) {
            tempArr.add(mUserLatLng);
        }
        for (LatLng latLng : tempArr) {
            // Each coordinate either lowers the minimum or, failing that, may raise the maximum;
            // one coordinate never updates both.
            if (latLng.latitude < latMin)
                latMin = latLng.latitude;
            else {
                if (latLng.latitude > latMax)
                    latMax = latLng.latitude;
            }

            if (latLng.longitude < lngMin)
                lngMin = latLng.longitude;
            else {
                if (latLng.longitude > lngMax)
                    lngMax = latLng.longitude;
            }
        }

        maxLatLng = new LatLng(latMax, lngMax);
        minLatLng = new LatLng(latMin, lngMin);
    }

    //判断某一条语音消息是否可以播放
    public boolean isCanPlayingMessage(J_AudioMessage voiceMessage) {
        // A message plays only when its position lies inside the box, edges included; for a box
        // with latitude 30.0 to 30.2, latitude 30.1 passes the first test. The box comes from
        // initMaxPointLanLng, so it must exist before this is called.
        LatLng messageLatLng = voiceMessage.getLatLng();
        if (messageLatLng != null) {
            if (messageLatLng.latitude >= minLatLng.latitude && messageLatLng.latitude <= maxLatLng.latitude) {
                if (messageLatLng.longitude >= minLatLng.longitude && messageLatLng.longitude <= maxLatLng.longitude) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the box so that it covers the user as well as the route.
     */
    public void setUserCurrentLatLng(LatLng userCurrentLatLng) {
        this.mUserLatLng = userCurrentLatLng;
        initMaxPointLanLng();
    }


    //接口相关
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without an attached object, such as the playing marker and path arrows, fall
        // through and return false.
        if (marker != null && marker.getObject() != null) {
            if (marker.getObject() instanceof CityCamEntity) {
                if (onTrafficMarkerClickListener != null) {
                    return onTrafficMarkerClickListener.onTrafficCameraMarkerClick(marker);
                }
            } else if (marker.getObject() instanceof ItemMovie) {
                if (onTrafficMarkerClickListener != null) {
                    return onTrafficMarkerClickListener.onTrafficMediaMarkerClick(marker);
                }
            } else {
                // Any other object is taken to be a voice message id stored by addNewVoiceMarker.
                String messageId = (String) marker.getObject();
                if (onVoiceMarkerClickListener != null) {
                    return onVoiceMarkerClickListener.onVoiceMarkerClick(marker, mVoiceMessageMap.get(messageId));
                }
            }
        }
        // Also returned when the matching listener is not set.
        return false;
    }

    /**
     * Indexes outside the traffic marker list are ignored; the icon is rebuilt with the selected
     * flag and the marker is raised to the top.
     */
    public void setTrafficMarkerSelected(int i, boolean isSelected, boolean isAutoMove) {
        if (i >= 0 && i < mTrafficMovieMarkers.size()) {
            Marker marker = mTrafficMovieMarkers.get(i);
            ItemMovie item = (ItemMovie) marker.getObject();
            marker.setIcon(BitmapDescriptorFactory.fromView(item.getIconView(mContext, 2, isSelected)));
            marker.setToTop();
            // changeLatLng moves only the camera centre to the marker and leaves the zoom level as
            // it is.
            if (isAutoMove) mAMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        }
    }

    /**
     * Copies the loaded traffic items and hands them, with the selected item's marker, to MapUtil;
     * it returns null when no map is bound.
     */
    private ArrayList<ItemMovie> getMapData(ItemMovie selectItem) {
        List<ItemMovie> allList = new ArrayList<>();
        if (mTrafficItemMovies != null && mTrafficItemMovies.size() > 0) {
            allList.addAll(mTrafficItemMovies);
        }
        if (mAMap == null) return null;
        return MapUtil.getMapMarkerList(mAMap, allList, selectItem.getMarker());
    }


    /**
     * The midpoint of the box corners; for latitudes 30.0 and 30.2 the centre latitude is 30.1.
     */
    public LatLng getCenterLatLng() {
        LatLng result = null;
        if (maxLatLng != null || minLatLng != null) {
            double centerLat = (maxLatLng.latitude + minLatLng.latitude) / 2;
            double centerLng = (maxLatLng.longitude + minLatLng.longitude) / 2;
            result = new LatLng(centerLat, centerLng);
        }
        return result;
    }

    public float getRefreshRadius() {
        LatLng centerLatLng = getCenterLatLng();
        if (centerLatLng == null) return 0.0f;
        // The distance in metres from the centre to the max corner, which is half the box
        // diagonal; it is 0 when there is no centre.
        float result = AMapUtils.calculateLineDistance(maxLatLng, centerLatLng);
        return result;
    }

    /**
     * These listeners are optional; every caller checks them for null before use.
     */
    private OnVoiceMarkerClickListener onVoiceMarkerClickListener;
    private OnTrafficMarkerClickListener onTrafficMarkerClickListener;
    private OnNoTrafficCameraListener onNoTrafficCameraListener;

    public void setOnVoiceMarkerClickListener(OnVoiceMarkerClickListener onVoiceMarkerClickListener) {
        this.onVoiceMarkerClickListener = onVoiceMarkerClickListener;
    }

    public void setOnTrafficMarkerClickListener(OnTrafficMarkerClickListener onTrafficMarkerClickListener) {
        this.onTrafficMarkerClickListener = onTrafficMarkerClickListener;

    }

    public void setOnNoTrafficCameraListener(OnNoTrafficCameraListener onNoTrafficCameraListener) {
        this.onNoTrafficCameraListener = onNoTrafficCameraListener;
    }

    public interface OnVoiceMarkerClickListener {
        boolean onVoiceMarkerClick(Marker marker, J_AudioMessage message);
    }

    /**
     * Each method returns whether the click was consumed, and onMarkerClick hands that value back
     * to the map.
     */
    public interface OnTrafficMarkerClickListener {
        boolean onTrafficCameraMarkerClick(Marker marker);

        boolean onTrafficMediaMarkerClick(Marker marker);
    }

    public interface OnNoTrafficCameraListener {
        void onNoTrafficCamera();
    }

    /**
     * Holds the items kept by the last refreshTrafficMarkers call, in route order; it is null
     * before the first refresh.
     */
    public List<ItemMovie> getTrafficItemMovies() {
        return mTrafficItemMovies;
    }
}
