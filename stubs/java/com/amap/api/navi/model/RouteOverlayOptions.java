// Stand-in for the route overlay's traffic textures: the ones callers set (the stand-in overlay
// draws one plain line, so they are not used).
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class RouteOverlayOptions {
    public void setUnknownTraffic(Bitmap bitmap) {
    }

    public void setSmoothTraffic(Bitmap bitmap) {
    }

    public void setSlowTraffic(Bitmap bitmap) {
    }

    public void setJamTraffic(Bitmap bitmap) {
    }

    public void setVeryJamTraffic(Bitmap bitmap) {
    }
}
