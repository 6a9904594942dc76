// Stand-in for the navigation view's display options: the settings callers make (kept, not used:
// the stand-in view draws no navigation).
package com.amap.api.navi;

/**
 * Every setter ignores its argument; AMap's view applies these options.
 */
public class AMapNaviViewOptions {
    public void setSettingMenuEnabled(boolean enabled) {
    }

    public void setNaviNight(boolean night) {
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
    }

    public void setScreenAlwaysBright(boolean enabled) {
    }

    public void setCrossDisplayShow(boolean show) {
    }

    public void setTrafficLine(boolean show) {
    }
}
