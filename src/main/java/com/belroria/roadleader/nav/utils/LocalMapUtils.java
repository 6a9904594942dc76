/*
 * Starts route planning in a map app installed on the phone. Each of the three is*Installed checks
 * asks the application's package manager about one app's package. startMapNav builds that app's
 * URI from the same start and end values, pins the intent to the app's package and starts it. It
 * does not check installation itself, so callers are expected to pass a mapType whose app the
 * checks report as present.
 */
package com.belroria.roadleader.nav.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belroria.roadleader.RoadApplication;

/**
 * Hands a route to a map app installed on the phone (AMap, Baidu or Tencent) through its
 * published URI scheme.
 */
public class LocalMapUtils {

    /**
     * Codes for mapType. Any value other than MAP_BAIDU or MAP_TENCENT, including MAP_AMAP and 0,
     * falls through to the AMap branch.
     */
    public static final int MAP_AMAP = 1;
    public static final int MAP_BAIDU = 2;
    public static final int MAP_TENCENT = 3;

    private static final String PACKAGE_AMAP = "com.autonavi.minimap";
    private static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
    private static final String PACKAGE_TENCENT = "com.tencent.map";

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is turned into false.
     */
    private static boolean isInstalled(String packageName) {
        try {
            RoadApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PACKAGE_AMAP);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PACKAGE_BAIDU);
    }

    public static boolean isTencentInstalled() {
        return isInstalled(PACKAGE_TENCENT);
    }

    /**
     * Opens the map app's route from start to end (GCJ-02 coordinates, as AMap gives them).
     * navType 1 plans a drive, any other value a walk.
     */
    public static void startMapNav(Context context, int mapType, String sLat, String sLng, String sName,
                                   String dLat, String dLng, String dName, int navType) {
        // The same flag is spelled differently for each app: Baidu uses mode=driving or walking,
        // Tencent uses type=drive or walk, and AMap uses t=0 or t=2.
        boolean drive = navType == 1;
        String uri;
        String packageName;
        switch (mapType) {
            case MAP_BAIDU:
                packageName = PACKAGE_BAIDU;
                // Coordinates are inserted exactly as given; only the names pass through
                // Uri.encode, so a name "A B" becomes "A%20B".
                uri = "baidumap://map/direction?origin=latlng:" + sLat + "," + sLng + "|name:" + Uri.encode(sName)
                        + "&destination=latlng:" + dLat + "," + dLng + "|name:" + Uri.encode(dName)
                        + "&mode=" + (drive ? "driving" : "walking") + "&coord_type=gcj02";
                break;
            case MAP_TENCENT:
                packageName = PACKAGE_TENCENT;
                uri = "qqmap://map/routeplan?type=" + (drive ? "drive" : "walk")
                        + "&from=" + Uri.encode(sName) + "&fromcoord=" + sLat + "," + sLng
                        + "&to=" + Uri.encode(dName) + "&tocoord=" + dLat + "," + dLng
                        + "&referer=" + context.getPackageName();
                break;
            default:
                packageName = PACKAGE_AMAP;
                uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                        + "&slat=" + sLat + "&slon=" + sLng + "&sname=" + Uri.encode(sName)
                        + "&dlat=" + dLat + "&dlon=" + dLng + "&dname=" + Uri.encode(dName)
                        + "&dev=0&t=" + (drive ? 0 : 2);
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package stops another app that handles the same scheme from taking the
        // intent.
        intent.setPackage(packageName);
        // Needed when context is not an Activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity in that package handles the URI, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        context.startActivity(intent);
    }
}
