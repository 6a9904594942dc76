/*
 * Wraps one shared AMap location client held in static fields. getInstance rebuilds the client
 * with the default high-accuracy, GPS-first options, startLocation and stopLocation drive it, and
 * destroyLocation releases it. Each fix goes to the shared listener, which posts it as a sticky
 * EventBus event and, on the first callback only, starts a city-list request with the best
 * coordinates available. After destroyLocation both static fields are null, so getInstance must
 * run again before startLocation or stopLocation.
 */
package com.belroria.roadleader.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.net.GetCityListNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class AMapLocationUtils {
	private static String TAG = AMapLocationUtils.class.getSimpleName();
	private static AMapLocationClient locationClient = null;
	/**
	 * getDefaultOption replaces this on every initLocation, and startLocation re-applies whatever
	 * object it holds at that moment.
	 */
	private static AMapLocationClientOption locationOption = new AMapLocationClientOption();

	private static AMapLocationUtils mLocationUtil = null;

	private AMapLocationUtils() {
	}

	/**
	 * Each call builds a new location client from the given context and destroys the previous one,
	 * starting the new one if the previous one was running; only the singleton wrapper is reused.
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

	// 初始化定位
	private static void initLocation(Context context) {
		// Remembers whether the old client was running, so that rebuilding it with a new context
		// keeps fixes coming without a separate startLocation call.
		boolean wasStarted = false;
		if (null != locationClient) {
			wasStarted = locationClient.isStarted();
			locationClient.onDestroy();
		}
		//初始化client
		locationClient = new AMapLocationClient(context);
		//设置定位参数
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		if (wasStarted) {
			locationClient.startLocation();
		}
	}

	// 首次定位后只请求一次城市列表
	private static boolean isNet = false;
	/**
	 * Every fix is posted sticky, a null one included, so subscribers that register later still
	 * receive the latest one. isNet is static and never reset, so the city list is requested at
	 * most once per process.
	 */
	static AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			LogUtils.d(TAG, "onLocationChanged:" + (loc != null ? (loc.getLatitude() + "," + loc.getLongitude()) : "loc is null!"));
			EventBus.getDefault().postSticky(loc);
			if (!isNet) {
				isNet = true;
				String gps = RoadApplication.getInstance().mUser.getLastGps();
				// A fix counts only if both its latitude and longitude are positive. Otherwise the
				// user's last stored GPS string is used, and if that is empty, the initial
				// coordinates as formatted by GPSHelper.
				if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0) {
					gps = loc.getLatitude() + "," + loc.getLongitude();
				}
				if (StringUtils.isEmpty(gps))
					gps = GPSHelper.getGPSString(RoadApplication.getInstance().mUser.getInitLatLon());
				new GetCityListNet(RoadApplication.getInstance().mUser.getUid(), gps).execute(true);
			}
		}
	};

	/**
	 * 默认的定位参数
	 *
	 */
	private static AMapLocationClientOption getDefaultOption() {
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
		locationOption.setGpsFirst(true);//设置gps优先
		locationOption.setHttpTimeOut(5000);//设置网络请求超时时间
		locationOption.setInterval(10000);//设置定位间隔
		locationOption.setMockEnable(false);//不允许模拟位置
		// This is a static setter, so the protocol is not stored in the option object returned
		// below.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
		return locationOption;
	}

	public void startLocation() {
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	public void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	public static void destroyLocation() {
		if (null != locationClient) {
			// 销毁定位客户端并释放参数
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

}
