// Stand-in for the navigation engine's route overlay: draws the path's points on the (real) map as
// one line with start and end markers, removes them, and zooms the map to the path.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap aMap;
    private final AMapNaviPath path;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private float width = 10f;
    private Polyline line;
    private final List<Marker> markers = new ArrayList<>();

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endBitmap = bitmap;
    }

    /**
     * Ignored: no via-point markers are drawn, whereas the library's overlay marks the route's way
     * points with this bitmap.
     */
    public void setWayPointBitmap(Bitmap bitmap) {
    }

    /**
     * Ignored: the line keeps one colour, whereas the library's overlay can colour it by traffic.
     */
    public void setTrafficLine(boolean show) {
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
    }

    public void setWidth(float width) throws AMapNaviException {
        if (width <= 0) {
            throw new AMapNaviException("width must be positive: " + width);
        }
        this.width = width;
    }

    public void addToMap() {
        if (aMap == null || path == null || path.getCoordList() == null || path.getCoordList().isEmpty()) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng p : path.getCoordList()) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        line = aMap.addPolyline(new PolylineOptions().addAll(points).width(width).color(Color.rgb(0x1e, 0x90, 0xff)));
        addMarker(points.get(0), startBitmap);
        addMarker(points.get(points.size() - 1), endBitmap);
    }

    private void addMarker(LatLng at, Bitmap bitmap) {
        if (bitmap != null) {
            markers.add(aMap.addMarker(new MarkerOptions().position(at).icon(BitmapDescriptorFactory.fromBitmap(bitmap))));
        }
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
        if (aMap != null && path != null && path.getCoordList() != null && !path.getCoordList().isEmpty()) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(path.getBoundsForPath(), 100));
        }
    }
}
