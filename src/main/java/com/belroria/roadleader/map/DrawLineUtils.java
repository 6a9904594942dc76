/*
 * Turns a GPS track with speeds into map overlays. jumpLstGPS first drops short stretches and
 * repeated positions. drawLine then walks the list and starts a new polyline wherever the speed
 * band changes or two points lie more than 500 m apart. Along the way it places rotated arrow
 * markers at a spacing chosen from the point count and widens a bounds builder over every point.
 * The polylines, markers and builder are replaced on each drawLine call and read back through the
 * getters, so callers should read them only after drawLine.
 */
package com.belroria.roadleader.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.GPSSpeed;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 工具类：画线
 */
public class DrawLineUtils {
    private String TAG = DrawLineUtils.class.getSimpleName();
    private String object = null;
    /**
     * Running total of metres between consecutive points; drawLine resets it and every recursive
     * drawLines call adds to it.
     */
    private float distance;
    private LinkedList<Polyline> polylines;
    private LinkedList<Marker> markers;
    private LatLngBounds.Builder builder;
    private int jump;
    private Context context;

    public DrawLineUtils(Context context) {
        this.context = context;
        if (this.context == null)
            this.context = RoadApplication.getInstance();
    }

    public LinkedList<Polyline> getPolylines() {
        return this.polylines;
    }

    public LinkedList<Marker> getMarkers() {
        return this.markers;
    }

    public LatLngBounds.Builder getBuilder() {
        return this.builder;
    }

    public void setObject(String object) {
        this.object = object;
    }

    // 按400米以上的间隔分段，只保留点数大于4的段
    public LinkedList<GPSSpeed> jumpLstGPS(LinkedList<GPSSpeed> gpsSpeedLinkedList) {
        int size = gpsSpeedLinkedList.size();
        int listSize = 0;
        Hashtable<Integer, LinkedList<GPSSpeed>> gpsSpeedHashtable = new Hashtable<>();
        LinkedList<GPSSpeed> gpsSpeedTemp = new LinkedList<>(), lstResult = new LinkedList<>();
        float dis;
        for (int i = 0; i < size; i++) {
            GPSSpeed gs = gpsSpeedLinkedList.get(i);
            // Each point is compared with the next one. A gap over 400 m closes the current
            // segment with this point, a zero gap drops this point as a repeat, and the last point
            // always ends the final segment. Example: with A to B at 100 m and B to C at 500 m,
            // the segments are [A, B] and [C]; neither has more than four points, so the result is
            // empty.
            if ((i + 1) < size) {
                dis = AMapUtils.calculateLineDistance(gs.GPS, gpsSpeedLinkedList.get(i + 1).GPS);
                if (dis > 400) {
                    gpsSpeedTemp.add(gs);
                    gpsSpeedHashtable.put(listSize, gpsSpeedTemp);
                    gpsSpeedTemp = new LinkedList<>();
                    listSize++;
                    continue;
                }
                if (dis > 0)
                    gpsSpeedTemp.add(gs);
            } else {
                gpsSpeedTemp.add(gs);
                gpsSpeedHashtable.put(listSize, gpsSpeedTemp);
            }
        }
        LinkedList<GPSSpeed> gpsSpeedTemp1;
        // Reading keys 0 to listSize in order keeps the surviving segments in their original
        // order. An empty input leaves the table empty and returns an empty list.
        for (int i = 0; i < listSize + 1; i++) {
            gpsSpeedTemp1 = gpsSpeedHashtable.get(i);
            if (gpsSpeedTemp1 != null && gpsSpeedTemp1.size() > 4)
                lstResult.addAll(gpsSpeedTemp1);
        }
        return lstResult;
    }

    private void initAboutLineData() {
        this.polylines = new LinkedList<>();
        this.markers = new LinkedList<>();
        this.builder = new LatLngBounds.Builder();
    }

    /**
     * 根据路线点的个数确定箭头间隔
     */
    private int getJumpNum(int size) {
        // Example: 25 points give a jump of 3, so an arrow lands on every third point. Under 10
        // points the jump is 1, so arrows land on every point from the second to the one before
        // last.
        int jump = 1;

        if (size >= 60) {
            jump = 4;
        } else if (size >= 40) {
            jump = 3;
        } else if (size >= 20) {
            jump = 3;
        } else if (size >= 10) {
            jump = 2;
        }

        return jump;
    }

    public void drawLine(LinkedList<GPSSpeed> gpsSpeeds, AMap aMap) {
        if (gpsSpeeds == null || aMap == null)
            return;
        initAboutLineData();
        this.distance = 0;
        int size = gpsSpeeds.size();
        this.jump = getJumpNum(size);
        drawLines(gpsSpeeds, aMap, 0);
    }

    /**
     * 主要画线的方式
     */
    private void drawLines(LinkedList<GPSSpeed> gpsSpeeds, AMap aMap, int begin) {
        int areaLast = 0, m = 0;
        int size = gpsSpeeds.size();
        PolylineOptions optLine = null;
        for (int i = begin; i < size; i++) {
            GPSSpeed gs = gpsSpeeds.get(i);
            this.builder.include(gs.GPS);
            if (i + 1 < size) {
                // The rest of the track from i + 1 is drawn by a recursive call before this call
                // adds its own open line. Each such gap adds one level of recursion and restarts
                // the arrow counter.
                if (AMapUtils.calculateLineDistance(gs.GPS, gpsSpeeds.get(i + 1).GPS) > 500) {
                    drawLines(gpsSpeeds, aMap, i + 1);// 大于500米就重新画线，避免两点间连出直线
                    break;
                }
            }
            int area = getSpeedArea(gs.Speed);
            // The first point is added twice, here and just below. When the band changes, the
            // boundary point ends the old line and also starts the new one, so coloured sections
            // join without a gap. Example: speeds 10, 10 and 30 give a first line p0, p0, p1, p2
            // in band 1 and a second line starting at p2 in band 2.
            if (optLine == null) {
                optLine = new PolylineOptions().add(gs.GPS).width(20).zIndex(3).geodesic(true).color(getColorByArea(area));
                areaLast = area;
            }

            optLine.add(gs.GPS);
            if (areaLast != area) {
                Polyline line = aMap.addPolyline(optLine);
                polylines.add(line);
                optLine = new PolylineOptions().add(gs.GPS).width(20).zIndex(3).geodesic(true).color(getColorByArea(area));
            }
            areaLast = area;

            if (i < size - 1) {
                float lineDistance = AMapUtils.calculateLineDistance(gs.GPS, gpsSpeeds.get(i + 1).GPS);
                distance += lineDistance;// 累加距离
                // m counts the points since the last arrow, so the first arrow falls at begin +
                // jump and each later one jump points after the one before.
                if (m >= jump) {
                    Marker marker = drawMarkerOnLine(aMap, gs.GPS, gpsSpeeds.get(i + 1).GPS);
                    if (marker != null)
                        markers.add(marker);
                    m = 0;
                }
                m++;
            }
        }
        if (optLine != null) {
            Polyline line = aMap.addPolyline(optLine);
            polylines.add(line);
        }
    }

    private Marker drawMarkerOnLine(AMap aMap, LatLng latLng, LatLng nextLatLng) {
        // GPSHelper.getRag takes the next point first, and its result becomes the marker's
        // rotation angle.
        float fBearing = GPSHelper.getRag(nextLatLng, latLng);
        Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_arrow))).draggable(true));
        marker.setRotateAngle(fBearing);
        if (object != null)
            marker.setObject(object);
        return marker;
    }

    private int getSpeedArea(double speed) {
        // Speeds below 20 give band 1, speeds from 20 up to 40 give band 2, and 40 and above give
        // band 3; getColorByArea gives each band its own colour.
        return speed < 20 ? 1 : speed < 40 ? 2 : 3;
    }

    private int getColorByArea(int area) {
        int color;
        switch (area) {
            case 1:
                color = Color.rgb(241, 43, 16);
                break;
            case 2:
                color = Color.rgb(212, 132, 7);
                break;
            case 3:
                color = Color.rgb(23, 191, 0);
                break;
            default:
                color = Color.argb(180, 1, 1, 1);
                break;
        }
        return color;
    }
}
