/*
 * Gathers device, network, package and storage facts from Android system services, each as an
 * independent static call with no shared state. Many lookups catch failures, log them through
 * LogUtils, and fall back to a default such as 320x480, 0, -1, null, an empty string, "unknown" or
 * "Unknown". getLocalIp, getEth0MacAddress and getStbId all rely on getWifiIp, which scans the
 * network interfaces for one specific address prefix. getUidRxBytes and getTotalRxBytes both
 * proceed only when getAppUid succeeds.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 获取界面相关设备参数的工具类
 *
 */
public class DeviceUtil {
	private static final String TAG = "DeviceUtil";
	// 默认的显示区域宽度
	public static final int DEFAULT_DISPLAY_WIDTH = 320;
	// 默认的显示区域高度 
	public static final int DEFAULT_DISPLAY_HEIGHT = 480;
	
	public static final String PACKAGE_NAME_DL_MANAGER = "com.android.providers.downloads";
	
	/**
	 * 检测系统某一个组件的状态
	 * 
	 * @param packageName 组件（程序）包名
	 * @return 如果该组件存在并且可用，则返回true，否则返回false
	 */
	public static boolean checkComponentState(Context pContext, String packageName){
		// Starts true, so a package in the default or enabled state counts as usable. Any of the
		// three disabled states gives false, and so does an exception, which
		// getApplicationEnabledSetting throws for an unknown package name.
		boolean result = true;
		try {
			int state = pContext.getPackageManager().getApplicationEnabledSetting(packageName);
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED 
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED 
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
				result = false; 
			} 
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 检测系统是否存在下载管理器组件
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean hasDownloadManagerComponent(Context pContext){
		// False when the system download provider package is absent or disabled in any of the
		// three ways.
		return checkComponentState(pContext, PACKAGE_NAME_DL_MANAGER);
	}
	
	/**
	 * 获取系统属性
	 * @param prop 属性的标签
	 * @return 属性的值
	 */
	public static String getProp(String prop) {
		// Stays the empty string if the reflective lookup or the call fails.
		String output = "";
		try {
			// Get the SystemProperties class
			@SuppressWarnings("rawtypes")
			Class sp = Class.forName("android.os.SystemProperties");

			// Parameters Types
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = new Class[1];
			paramTypes[0] = String.class;
			Method get;
			get = sp.getMethod("get", paramTypes);

			// Parameters
			String params[] = new String[1];
			params[0] = prop;
			output = (String) get.invoke(null, params);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return output;
	}
	
	/**
	 * 获取本机辨识码
	 * @param context
	 * @return 手机IMEI（国际移动设备辨识码）
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and can return null, for example on
		// devices without telephony.
		return tm.getDeviceId();
	}
	
	/**
	 * 获取设备的密度
	 * 
	 * @param context
	 * @return 允许获取的是一个单纯的float型数据，标示密度
	 *         当经过密度转换后，用来定位dp，sp等单位的图形像素大小
	 */
	public static float getDensity(Context context){
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// density is the dp-to-pixel scale factor; for example, 2.0 means 1dp is drawn as 2
		// pixels.
		return displayMetrics.density;
	}

	/**
	 * 获取设备屏幕宽度 
	 * 
	 * @param context
	 * @return
	 */
	public static int getDisplayWidth(Context context){
		// The 320 default is returned only if reading the display metrics throws.
		int result = DEFAULT_DISPLAY_WIDTH;
		try {
			final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			result = displayMetrics.widthPixels;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return result;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getDisplayHeight(Context context){
		int result = DEFAULT_DISPLAY_HEIGHT;
		try {
			final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			result = displayMetrics.heightPixels;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return result;
	}

	/**
	 * 获取当前设备的分辨率
	 * 
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context){
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Formatted as width*height in pixels, for example 1080*1920.
		return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
	}
	
	/**
	 * 获取应用程序的版本号
	 * 
	 * @return 返回版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package manager cannot find this app's own package.
		int result = 0;
		PackageManager manager = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();
		try {
			PackageInfo packinfo = manager.getPackageInfo(info.packageName, 0);
			result = packinfo.versionCode;
		} catch (NameNotFoundException e) {
			LogUtils.printStackTrace(e);
		}
		return result;
	}
	
	/**
	 * 获取应用程序的版本名
	 * 
	 * @return 返回版本名
	 */
	public static String getVersionName(Context context) {
		// Stays "Unknown" only if the lookup throws; versionName itself may be null when the
		// manifest omits it.
		String result = "Unknown";
		PackageManager manager = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();
		try {
			PackageInfo packinfo = manager.getPackageInfo(info.packageName, 0);
			result = packinfo.versionName;
		} catch (NameNotFoundException e) {
			LogUtils.printStackTrace(e);
		}
		return result;
	}
	
	/**
	 * 获取STBID
	 * 
	 * @return 返回BoxID
	 */
	public static String getStbId() {
		// In practice this returns null rather than "unknown" when no address is found, because
		// getEth0MacAddress catches its own exceptions and returns null.
		String serial = "unknown";
		try {
			serial = getEth0MacAddress();
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return serial;
	}
	
	public static String getEth0MacAddress() {
		String strMacAddr = null;
		try {
			// The interface is the one that holds getWifiIp's address. When that address is null,
			// getByInetAddress throws, and null is returned after logging.
			InetAddress ip = getWifiIp();
			NetworkInterface ne;
			ne = NetworkInterface.getByInetAddress(ip);
			byte[] macAddr = ne.getHardwareAddress();
			StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < macAddr.length; i++) {
				if (i != 0) {
					buffer.append(':');
				}
				// Masking with 0xFF maps a negative byte to 0..255 before the hex conversion, and
				// single digits get a leading 0. For example, bytes 0x0a and 0xff become "0A:FF"
				// after upper-casing.
				String str = Integer.toHexString(macAddr[i] & 0xFF);
				buffer.append(str.length() == 1 ? 0 + str : str);
			}
			strMacAddr = buffer.toString().toUpperCase();
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return strMacAddr;
	}
	
	/**
	 * 返回SDCARD的剩余空间
	 * 
	 * @return SD卡剩余空间(KB)
	 */
	public static long getSdcardFreeSpace() {
		// -1 means external storage is not mounted or StatFs failed.
		long result = -1;
		// 检测SDCARD是否已经安装
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			try {
				String sdcardPath = Environment.getExternalStorageDirectory().getPath();
				StatFs sf = new StatFs(sdcardPath);
				long blockSize = sf.getBlockSize();
				@SuppressWarnings("deprecation")
				long availCount = sf.getAvailableBlocks();
				// blockSize is held as a long, so the product is computed in long arithmetic. For
				// example, 1000 free blocks of 4096 bytes give 4000 KB.
				result = availCount * blockSize / 1024;
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
		return result;
	}
	
	/**
	 * 获取本机的IP地址 
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalIp(Context context){
		String result = null;
		// On a mobile connection the loopback text is returned instead of a real address.
		// Otherwise the address from getWifiIp is used, or null if none matched.
		if(is3GNet(context)){
			result = "127.0.0.1";
		}else {
			InetAddress inetAddress = getWifiIp();
			if (inetAddress != null) {
				result = inetAddress.getHostAddress();
			}
		}
		return result;
	}

	private static InetAddress getWifiIp() {
		InetAddress result = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Every address seen is logged, whether it matches or not.
					LogUtils.d(TAG, "Every NetInterface Ip: "
							+ inetAddress.getHostAddress());

					// Only an address whose text contains 192.168.43. is accepted, and it must
					// also be a non-loopback IPv4 address. The first such match across all
					// interfaces wins, and null results if none exists.
					if (inetAddress.getHostAddress().contains("192.168.43.")) {
						if (!inetAddress.isLoopbackAddress()
								&& InetAddressUtils.isIPv4Address(inetAddress
										.getHostAddress())) {
							return inetAddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			LogUtils.printStackTrace(ex);
		}

		return result;
	}
	/**
	 * 是否连接到3G网络 
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is3GNet(Context context){
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        // True only when the active network is of mobile type; having no active network gives
        // false.
        if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
        	result = true;
        }
		return result;
	}
	
	/**
	 * 是否连接到wifi网络 
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifiNet(Context context){
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
			result = true;
		}
		return result;
	}
	
	/**
     * 检测当前网络是否可用（是否打开了数据或者wifi链接）
     * 
     * @param context
     * @return “true”为可用
     */
    public static boolean isNetworkConnected(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
            {
                try
                {
                    // isAvailable reports whether connectivity is possible, not that a connection
                    // is up. A null context or no active network gives false.
                    return mNetworkInfo.isAvailable();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "isNetworkConnected exception!", e);
                }
            }
        }

        return false;
    }
    
    public static boolean checkPackageName(Context pContext, String packageName) {
    	boolean isInstalled = false;
    	if (!StringUtils.isEmpty(packageName)) {
    		// GET_UNINSTALLED_PACKAGES also finds apps that were removed with their data kept, so
    		// those count as installed. An empty name counts as not installed.
    		int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
    		try {
    			pContext.getPackageManager().getApplicationInfo(packageName, flags);
    			isInstalled = true;
    		} catch (NameNotFoundException e) {
    		}
    	}
		return isInstalled;
    }
    
    /**
     * 获取已安装的应用(用户安装/系统安装)
     * @param pContext	应用上下文对象context(获取资源)
     * @return 已安装应用列表
     */
    public static List<ApplicationInfo> getInstalledApp(Context pContext, boolean isUserInstalled){
    	List<ApplicationInfo> resultList = new ArrayList<ApplicationInfo>();
    	try {
			int flags = PackageManager.GET_UNINSTALLED_PACKAGES 
					| PackageManager.GET_SHARED_LIBRARY_FILES
					| PackageManager.GET_META_DATA;
			
			boolean isSystemApp = false;
			
			PackageManager pm = pContext.getPackageManager();
			List<ApplicationInfo> applications = pm.getInstalledApplications(flags);
			for (ApplicationInfo appInfo : applications) {
			    // 按用户安装/系统安装筛选
			    isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM ? true : false;
			    // FLAG_SYSTEM marks preinstalled apps. This skip keeps only non-system apps when
			    // isUserInstalled is true, and only system apps when it is false.
			    if ((isUserInstalled && isSystemApp) 
			    	|| ((!isUserInstalled) && (!isSystemApp))) {
			    	continue;
			    }
			    resultList.add(appInfo);
			}
    	}catch (Exception e) {
    		e.printStackTrace();
        }
    	// If an exception interrupts the scan, the apps gathered so far are returned.
    	return resultList;
    }
    
    /**
     * 获取程序包名
     * 
     * @return
     */
    public static String getAppPackageName(Context context)
    {
        String mAppPackageName = null;
        try
        {
            mAppPackageName = context.getPackageName();
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "Get App package name exception!", e);
        }

        return mAppPackageName;
    }
    
    /**
     * 获取程序uid
     * 
     * @return
     */
    public static int getAppUid(Context context)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;

        try
        {
            // Looks up this app's own package; -1 is returned if the lookup throws or yields no
            // info.
            appInfo = pm.getApplicationInfo(getAppPackageName(context), PackageManager.GET_ACTIVITIES);
            if (appInfo != null)
            {
                return appInfo.uid;
            }
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "Get App uid exception!", e);
        }

        return -1;
    }
    
    /**
     * 获取程序从上次开机以来的接收流量，包括wifi和3G
     * 
     * @return
     */
    public static long getUidRxBytes(Context context)
    {
        long mRxBytes = 0;
        int uid = 0;
        long rx = -1;

        uid = getAppUid(context);
        if (uid != -1)
        {
            // The counts are since boot. UNSUPPORTED leaves the result at 0; otherwise bytes are
            // divided down to KB, so for example 5120 bytes gives 5.
            rx = TrafficStats.getUidRxBytes(uid);
            if (rx != TrafficStats.UNSUPPORTED)
            {
                // change to KB
                mRxBytes = rx / 1024;
            }
        }

        return mRxBytes;
    }
    
    /**
     * 计算自手机开机以来接收的总流量
     * 
     * @return 总流量接收(包括Wifi,3G,GPRS等)
     */
    public static long getTotalRxBytes(Context context)
    {
        long mRxBytes = 0;
        long rx = -1;

        int uid = getAppUid(context);
        if (uid != -1)
        {
            // This is the device-wide total, not a per-app figure. The uid check only decides
            // whether it is read, and any failure gives 0.
            rx = TrafficStats.getTotalRxBytes();
            if (rx != TrafficStats.UNSUPPORTED)
            {
                mRxBytes = rx / 1024;
            }
        }

        return mRxBytes;
    }
    
    /**
     * 获取手机型号
     * @return
     */
    public static String getMobileModel(){
    	return Build.MODEL;
    }
    
    /**
     * 获取顶部状态栏高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform's own status_bar_height dimension by name; 0 is returned if that
		// resource is absent.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
