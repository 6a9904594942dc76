// Stand-in for the navigation engine's listener: the callbacks the navigation screens override.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;

/**
 * Only nine callbacks; the AMap interface declares many more.
 */
public interface AMapNaviListener {
    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onLocationChange(AMapNaviLocation location);

    void onGetNavigationText(int type, String text);

    void onArriveDestination();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorInfo);

    void onReCalculateRouteForYaw();

    void onReCalculateRouteForTrafficJam();
}
