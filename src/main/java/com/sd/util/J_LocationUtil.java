package com.sd.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One AMap location client for the whole app. Listeners are kept under a key (their owner), so the
 * owner removes them with remove(key); fixes go to every listener until then.
 */
public class J_LocationUtil implements AMapLocationListener {

    public interface OnLocationListener {
        void onLocation(LatLng latLng);
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(AMapLocation location);
    }

    static J_LocationUtil util = new J_LocationUtil();
    AMapLocationClient mClient;
    /**
     * LinkedHashMaps keep listeners in the order they were added, and adding under an existing key
     * replaces that listener.
     */
    LinkedHashMap<Object, OnLocationListener> mListeners = new LinkedHashMap<>();
    LinkedHashMap<Object, OnLocationChangedListener> mChangedListeners = new LinkedHashMap<>();

    private J_LocationUtil() {

    }

    public static J_LocationUtil get() {
        return util;
    }

    /**
     * Creates the client once; later calls keep it.
     */
    public void init(Context context) {
        if (mClient == null) {
            // The application context is kept, so the client holds no Activity.
            mClient = new AMapLocationClient(context.getApplicationContext());
            mClient.setLocationListener(this);
        }
    }

    public void addListener(Object key, OnLocationListener listener) {
        mListeners.put(key, listener);
    }

    public void addLocationChangedListener(OnLocationChangedListener listener, Object key) {
        mChangedListeners.put(key, listener);
    }

    public void remove(Object key) {
        mListeners.remove(key);
        mChangedListeners.remove(key);
    }

    /**
     * Fixes every two seconds until stop.
     */
    public void start() {
        start(false);
    }

    /**
     * A single fix.
     */
    public void startOnce() {
        start(true);
    }

    void start(boolean once) {
        if (mClient == null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(once);
        // The two-second interval applies to continuous mode.
        option.setInterval(2000);
        mClient.setLocationOption(option);
        // Stopping before starting makes a running client pick up the new option instead of
        // carrying on with the old one.
        mClient.stopLocation();
        mClient.startLocation();
    }

    public void stop() {
        if (mClient != null) {
            mClient.stopLocation();
        }
    }

    /**
     * A failed fix (error code other than 0) reaches only the changed listeners, which read the
     * code themselves.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Iterates over copies, so a listener can remove itself or others during the callback
        // without a ConcurrentModificationException.
        for (OnLocationChangedListener listener : new ArrayList<>(mChangedListeners.values())) {
            listener.onLocationChanged(location);
        }
        // Coordinates are passed on only for a null-free fix with error code 0.
        if (location != null && location.getErrorCode() == 0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            for (OnLocationListener listener : new ArrayList<>(mListeners.values())) {
                listener.onLocation(latLng);
            }
        }
    }
}
