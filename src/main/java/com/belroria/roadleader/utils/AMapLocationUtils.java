/*
 * Wraps one static AMap location client that reports high-accuracy, GPS-first fixes every 3
 * seconds to a single static listener. That listener also gets a second callback on every fifth
 * fix. getInstance creates the singleton and rebuilds the client with fresh default options.
 * startLocation and stopLocation act on that client, and destroyLocation tears it down and clears
 * the options and the listener. All state is static, so every instance shares the client, options
 * and listener, and getInstance must run before startLocation or stopLocation, which use the
 * client without a null check.
 */
package com.belroria.roadleader.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德地图定位，按固定间隔回调定位信息
 */
public class AMapLocationUtils {
    private static String TAG = AMapLocationUtils.class.getSimpleName();
    // 声明AMapLocationClient类对象
    private static AMapLocationClient locationClient = null;
    // 声明AMapLocationClientOption对象
    private static AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private static AMapLocationUtils mLocationUtil;
    private static boolean isNet = false;

    private AMapLocationUtils() {
    }

    /**
     * Every call, even on an existing instance, builds a new AMapLocationClient and destroys the
     * previous one, starting the new one if the previous one was running.
     */
    public static synchronized AMapLocationUtils getInstance(Context context) {
        if (mLocationUtil == null) {
            synchronized (AMapLocationUtils.class) {
                if (mLocationUtil == null) {
                    mLocationUtil = new AMapLocationUtils();
                }
            }
        }
        initLocation(context);
        return mLocationUtil;
    }

    /**
     * 初始化定位
     */
    private static void initLocation(Context context) {
        boolean wasStarted = false;
        // Only one client is kept alive: the old one is destroyed before being replaced, and its
        // started state is read first so the new client resumes reporting without a separate start
        // call.
        if (null != locationClient) {
            wasStarted = locationClient.isStarted();
            locationClient.onDestroy();
        }
        // 初始化定位
        locationClient = new AMapLocationClient(context);
        // 设置定位参数和回调监听
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
        if (wasStarted) {
            locationClient.startLocation();
        }
    }

    /**
     * 默认的定位参数
     */
    private static AMapLocationClientOption getDefaultOption() {
        // Stores the new option object in the shared field, so a later startLocation sets the same
        // options the client was built with.
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，可选的模式有高精度、仅设备、仅网络。
        locationOption.setGpsFirst(true); //应该总是使用gps
        locationOption.setHttpTimeOut(5000);// 可选，设置网络请求超时时间
        locationOption.setInterval(3000); //可选，3秒回调一次
        locationOption.setMockEnable(false);//可选，默认false，设置是否允许模拟位置,默认为false，不允许模拟位置
        // setLocationProtocol is called on the class rather than on this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求是否采用https方式，默认采用http
        return locationOption;
    }

    /**
     * 启动定位
     */
    public void startLocation() {
        // If destroyLocation has run, locationClient is null here, so getInstance must be called
        // again before starting.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    public static void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
            // A later getInstance does not restore the listener, so setOnLocationChangedListener
            // must be called again after a destroy.
            onLocationChangedListener = null;
        }
    }

    /**
     * 定位监听
     */
    static AMapLocationListener locationListener = new AMapLocationListener() {
        // The counter lives in a listener held by a static field, so it is never reset, not even
        // by destroyLocation. With 3-second fixes, times 0, 5, 10 and so on trigger the 15-second
        // callback, which means fixes 1, 6 and 11 are the ones delivered twice.
        private int times = 0;

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Fixes that arrive while no listener is set are dropped and do not advance times.
            if (onLocationChangedListener != null) {
                //返回当前定位信息
                onLocationChangedListener.onLocationChangedPre3s(location);
                //返回当前定位信息
                if (times % 5 == 0)//15s 返回位置信息
                    onLocationChangedListener.onLocationChangedPre15s(location);
                times++;
            }
        }
    };

    public OnLocationChangedListener getOnLocationChangedListener() {
        return onLocationChangedListener;
    }

    /**
     * Sets the static listener shared by every instance; returning this allows chaining after
     * getInstance.
     */
    public AMapLocationUtils setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        AMapLocationUtils.onLocationChangedListener = onLocationChangedListener;
        return this;
    }

    static OnLocationChangedListener onLocationChangedListener;

    public interface OnLocationChangedListener {
        void onLocationChangedPre15s(AMapLocation loc);

        void onLocationChangedPre3s(AMapLocation loc);
    }

}
