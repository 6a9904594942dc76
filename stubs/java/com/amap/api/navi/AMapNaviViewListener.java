// Stand-in for the navigation view's listener: the callback the navigation screen overrides.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
}
