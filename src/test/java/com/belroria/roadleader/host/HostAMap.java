/*
 * The AMap shadow keeps its own camera position, the map's view once loaded, the app's listeners
 * and the added markers. HostProjection reads the camera through frame(), and getProjection points
 * it at this shadow. HostMapView and HostTextureMapView hook the view's first real layout through
 * created(), which leads on to loaded(). Moves made before that are parked and reported once the
 * map loads. The Sdk interfaces and their kin call the SDK's own methods directly, so each
 * override can delegate without running itself again.
 */
package com.belroria.roadleader.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.autonavi.amap.mapcore.CameraUpdateMessage;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the map's renderer (AMap's GL engine, which cannot run here) and no more: a camera
 * update sets the position getCameraPosition returns and reports the change and its finish to the
 * app's listener; the markers the app adds are kept, so the host lists them and taps one through the
 * app's OnMarkerClickListener; a map view's map reports itself loaded on the turn after the view is first
 * laid out (onCreate called);
 * the projection maps screen points to places from the camera and the view's size (flat Mercator, no
 * tilt or bearing); a screenshot is the map's view drawn into a bitmap, handed back on a later turn
 * with status 1 (drawn in full). Everything else is the real SDK.
 */
@Implements(AMap.class)
public class HostAMap {
    /**
     * This is the AMap this shadow belongs to, reached for its zoom limits and, through Sdk, for
     * the SDK's own behaviour.
     */
    @RealObject
    private AMap real;
    /**
     * Null until the first move, and until then getCameraPosition falls back to the SDK.
     */
    private CameraPosition position;
    /**
     * Set once by loaded(). While it is null, moves are parked, frame() puts the screen centre at
     * 0, 0 and screenshots are 1 x 1.
     */
    private View view;
    /**
     * Marks a move made before loading; waiting keeps only the last such move's callback, and
     * loading reports the latest position.
     */
    private boolean moved;
    private AMap.CancelableCallback waiting;
    private AMap.OnCameraChangeListener cameraListener;
    /**
     * Package-visible so the host can tap a marker from markers() through the app's listener.
     */
    AMap.OnMarkerClickListener markerListener;
    private AMap.OnMapLoadedListener loadedListener;
    /**
     * Holds every marker the SDK returned from addMarker; removed ones are pruned in markers().
     */
    private final List<Marker> markers = new ArrayList<>();

    @Implementation
    protected CameraPosition getCameraPosition() {
        // Through the Direct reflector the SDK's own getter runs, not this override, so this does
        // not recurse.
        return position != null ? position : reflector(Sdk.class, real).getCameraPosition();
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        move(update, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        move(update, callback);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, long duration, AMap.CancelableCallback callback) {
        move(update, callback);
    }

    /** The new position; the renderer reports it on the main thread once drawn, after the map has loaded. */
    private void move(CameraUpdate update, final AMap.CancelableCallback callback) {
        if (update == null) return; // the SDK catches the failure of a null update: nothing moves
        // The target comes from a full camera position first, then a level-20 pixel point, and
        // otherwise stays put. zoomBy adds its amount, so zoom 15 with amount -1 gives 14. A NaN
        // zoom keeps the current one.
        CameraUpdateMessage m = update.getCameraUpdateFactoryDelegate();
        CameraPosition at = getCameraPosition();
        LatLng target = m.cameraPosition != null && m.cameraPosition.target != null ? m.cameraPosition.target
                : m.geoPoint != null ? latLng(m.geoPoint.x, m.geoPoint.y) : at.target;
        float zoom = m.nowType == CameraUpdateMessage.Type.zoomBy ? at.zoom + m.amount : Float.isNaN(m.zoom) ? at.zoom : m.zoom;
        // Bounds replace both the target and, when the view is known, the zoom.
        if (m.bounds != null) {
            // the bounds' centre, at the zoom that fits them in the view less its padding
            Point sw = VirtualEarthProjection.LatLongToPixels(m.bounds.southwest.latitude, m.bounds.southwest.longitude, 20);
            Point ne = VirtualEarthProjection.LatLongToPixels(m.bounds.northeast.latitude, m.bounds.northeast.longitude, 20);
            target = latLng((sw.x + ne.x) / 2, (sw.y + ne.y) / 2);
            if (view != null) {
                // Mercator y grows southwards, so sw.y is above ne.y. The Math.max of 1 stops
                // single-point bounds from dividing by zero. For bounds 1000 by 500 level-20
                // pixels in an unpadded 500 x 500 view, min(0.5, 1) gives log2 = -1, so the zoom
                // is 19.
                double w = view.getWidth() - m.paddingLeft - m.paddingRight, h = view.getHeight() - m.paddingTop - m.paddingBottom;
                zoom = (float) (20 + Math.log(Math.min(w / Math.max(ne.x - sw.x, 1), h / Math.max(sw.y - ne.y, 1))) / Math.log(2));
            }
        }
        // Whatever the source, the zoom ends inside the SDK's own limits, so tiny bounds that
        // would ask for 25 get the maximum instead.
        zoom = Math.max(real.getMinZoomLevel(), Math.min(real.getMaxZoomLevel(), zoom));
        // A NaN tilt means the update carried no tilt or bearing, so both stay as they were.
        boolean turn = m.cameraPosition != null && !Float.isNaN(m.cameraPosition.tilt);
        position = new CameraPosition(target, zoom, turn ? m.cameraPosition.tilt : at.tilt, turn ? m.cameraPosition.bearing : at.bearing);
        if (view == null) {
            moved = true;
            waiting = callback;
        } else {
            report(callback);
        }
    }

    private void report(final AMap.CancelableCallback callback) {
        // Captured now, so each report carries its own move's position even when another move
        // follows before it runs.
        final CameraPosition now = position;
        // Posting puts the listener calls on a later main-thread turn, never inside the moveCamera
        // call itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(now);
                    cameraListener.onCameraChangeFinish(now);
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    private static LatLng latLng(long x, long y) {
        // x and y are level-20 pixels; the DPoint's y is the latitude and its x the longitude.
        DPoint d = VirtualEarthProjection.PixelsToLatLong(x, y, 20);
        return new LatLng(d.y, d.x);
    }

    @Implementation
    protected Projection getProjection() {
        // The SDK creates the projection, and its shadow is then pointed at this map so its
        // conversions follow the camera kept here.
        Projection projection = reflector(Sdk.class, real).getProjection();
        ((HostProjection) Shadow.extract(projection)).map = this;
        return projection;
    }

    /** Level-20 Mercator pixels of the camera's target, and how many make one screen pixel. */
    private double[] frame() {
        // The result is laid out as [0], [1] for the target's level-20 pixels, [2] for the pixels
        // per screen pixel, and [3], [4] for the view's half width and half height. At zoom 18,
        // [2] is 4.
        CameraPosition at = getCameraPosition();
        Point c = VirtualEarthProjection.LatLongToPixels(at.target.latitude, at.target.longitude, 20);
        return new double[]{c.x, c.y, Math.pow(2, 20 - at.zoom), view == null ? 0 : view.getWidth() / 2.0, view == null ? 0 : view.getHeight() / 2.0};
    }

    @Implements(Projection.class)
    public static class HostProjection {
        private HostAMap map;

        @Implementation
        protected LatLng fromScreenLocation(Point p) {
            double[] f = map.frame();
            // At zoom 18, a screen point 10 pixels right of centre lands 40 level-20 pixels east
            // of the target.
            return latLng((long) (f[0] + (p.x - f[3]) * f[2]), (long) (f[1] + (p.y - f[4]) * f[2]));
        }

        @Implementation
        protected Point toScreenLocation(LatLng at) {
            double[] f = map.frame();
            Point q = VirtualEarthProjection.LatLongToPixels(at.latitude, at.longitude, 20);
            // The inverse of fromScreenLocation, rounded to whole screen pixels.
            return new Point((int) Math.round(f[3] + (q.x - f[0]) / f[2]), (int) Math.round(f[4] + (q.y - f[1]) / f[2]));
        }
    }

    @Implementation
    protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        // Kept here as well as passed on, because report() calls it directly.
        cameraListener = listener;
        reflector(Sdk.class, real).setOnCameraChangeListener(listener);
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        markerListener = listener;
        reflector(Sdk.class, real).setOnMarkerClickListener(listener);
    }

    @Implementation
    protected void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        loadedListener = listener;
        reflector(Sdk.class, real).setOnMapLoadedListener(listener);
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(Sdk.class, real).addMarker(options);
        // Only non-null markers are tracked.
        if (marker != null) markers.add(marker);
        return marker;
    }

    @Implementation
    protected void getMapScreenShot(final AMap.OnMapScreenShotListener listener) {
        // Answered on a later main-thread turn, as the renderer would.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no view, or a zero-sized one, the listener gets a blank 1 x 1 bitmap and
                // status 0.
                boolean drawn = view != null && view.getWidth() > 0 && view.getHeight() > 0;
                Bitmap shot = Bitmap.createBitmap(drawn ? view.getWidth() : 1, drawn ? view.getHeight() : 1, Bitmap.Config.ARGB_8888);
                if (drawn) view.draw(new Canvas(shot));
                // Both callback forms are called with the same bitmap.
                listener.onMapScreenShot(shot);
                listener.onMapScreenShot(shot, drawn ? 1 : 0);
            }
        });
    }

    /** The markers on the map: added, not removed, visible. */
    List<Marker> markers() {
        // Removed markers are dropped for good; invisible ones stay stored but are left out of the
        // returned list.
        for (Iterator<Marker> i = markers.iterator(); i.hasNext(); ) {
            if (i.next().isRemoved()) i.remove();
        }
        List<Marker> shown = new ArrayList<>();
        for (Marker m : markers) {
            if (m.isVisible()) shown.add(m);
        }
        return shown;
    }

    /** The map's view is laid out: the map is loaded, once. */
    private void loaded(View mapView) {
        // Only the first layout counts; later calls change nothing.
        if (view != null) return;
        view = mapView;
        if (loadedListener != null) loadedListener.onMapLoaded();
        // A move made before loading is reported now, after onMapLoaded.
        if (moved) report(waiting);
    }

    /** A created map view's map loads on the turn after the view is first laid out, as the renderer reports. */
    private static void created(View mapView, final AMap map) {
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // A zero-width layout is ignored, and the listener stays until the view has width.
                if (r <= l) return;
                // Removed so only the first real layout triggers loading.
                v.removeOnLayoutChangeListener(this);
                // The post delays loading by one turn; Shadow.extract reaches this class's state
                // for the view's map.
                v.post(() -> ((HostAMap) Shadow.extract(map)).loaded(v));
            }
        });
    }

    @Implements(MapView.class)
    public static class HostMapView extends ShadowViewGroup {
        @RealObject
        private MapView real;

        @Implementation
        protected void onCreate(Bundle state) {
            // The real onCreate runs first, so getMap then returns the view's map.
            reflector(MapViewSdk.class, real).onCreate(state);
            created(real, real.getMap());
        }
    }

    @Implements(TextureMapView.class)
    public static class HostTextureMapView extends ShadowViewGroup {
        @RealObject
        private TextureMapView real;

        @Implementation
        protected void onCreate(Bundle state) {
            reflector(TextureMapViewSdk.class, real).onCreate(state);
            created(real, real.getMap());
        }
    }

    @ForType(MapView.class)
    interface MapViewSdk {
        @Direct
        void onCreate(Bundle state);
    }

    @ForType(TextureMapView.class)
    interface TextureMapViewSdk {
        @Direct
        void onCreate(Bundle state);
    }

    /**
     * Direct methods run the real AMap code past this shadow.
     */
    @ForType(AMap.class)
    interface Sdk {
        @Direct
        CameraPosition getCameraPosition();

        @Direct
        void setOnCameraChangeListener(AMap.OnCameraChangeListener listener);

        @Direct
        void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);

        @Direct
        void setOnMapLoadedListener(AMap.OnMapLoadedListener listener);

        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        Projection getProjection();
    }
}
