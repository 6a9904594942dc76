/*
 * Draws GPS fixes on an AMap map as speed-colored polylines, with a speed marker on each. drawLine
 * resets the shared bounds builder, polyline list and marker list. drawLines then sorts the fixes,
 * filters them through jumpLstGPS and walks the result, closing a polyline after every ten fixes
 * at speed 5 or more, or at the last fix. Each closed chunk's average speed picks its line color
 * and the marker view built by speedView. The getters return the results of the latest drawLine
 * call, and null before the first one.
 */
package com.belroria.roadleader.map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.GPSSpeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class MapUtils {
    private String TAG = MapUtils.class.getSimpleName();
    private Context context;

    private LatLngBounds.Builder builder;
    private LinkedList<Polyline> polylines;
    private List<Marker> circleList;

    private int COLOR_RED = Color.rgb(241, 43, 16);
    private int COLOR_GREEN = Color.rgb(16, 124, 16);
    private int COLOR_YELLOW = Color.rgb(212, 132, 7);

    /**
     * A null context falls back to the application instance, because speedView needs a context to
     * inflate marker layouts.
     */
    public MapUtils(Context context) {
        this.context = context;
        if (null == this.context)
            this.context = RoadApplication.getInstance();
    }

    public LinkedList<Polyline> getPolylines() {
        return polylines;
    }

    public List<Marker> getCircleList() {
        return circleList;
    }

    public LatLngBounds.Builder getBuilder() {
        return builder;
    }

    /**
     * 按间距超过400米切分轨迹，只保留点数大于4的分段
     */
    public LinkedList<GPSSpeed> jumpLstGPS(LinkedList<GPSSpeed> lstGPS) {
        int size = lstGPS.size();
        Hashtable<Integer, LinkedList<GPSSpeed>> lstMap = new Hashtable<>();
        LinkedList<GPSSpeed> gpsSpeedLinkedList = new LinkedList<>();

        LinkedList<GPSSpeed> tempLst = new LinkedList<>();
        int listnum = 0;
        // Each fix is compared with the next one. A gap over 400 m adds the fix and closes the
        // segment, and a zero gap drops it as a duplicate. The final fix always closes the last
        // segment. For example, ten fixes with a 500 m jump after the fourth give segments of 4
        // and 6 fixes.
        for (int i = 0; i < size; i++) {
            GPSSpeed gpsSpeed = lstGPS.get(i);
            if (i + 1 < size) {
                GPSSpeed nextGPS = lstGPS.get(i + 1);
                float dis = AMapUtils.calculateLineDistance(gpsSpeed.GPS, nextGPS.GPS);
                if (dis > 400) {
                    tempLst.add(gpsSpeed);
                    lstMap.put(listnum, tempLst);
                    listnum++;
                    tempLst = new LinkedList<>();
                } else if (dis > 0) {
                    tempLst.add(gpsSpeed);
                }
            } else {
                tempLst.add(gpsSpeed);
                lstMap.put(listnum, tempLst);
            }
        }

        // Segments are read back in key order 0..listnum, and only those with more than 4 fixes
        // are kept, so the example above returns only the six-fix segment.
        for (int i = 0; i < listnum + 1; i++) {
            LinkedList<GPSSpeed> temp = lstMap.get(i);
            if (temp != null && temp.size() > 4) {
                gpsSpeedLinkedList.addAll(temp);
            }
        }

        // Kept segments hold at least 5 fixes, so a result under 4 means none survived. The
        // fallback then returns the first, last, second and third input fixes, adding the last two
        // only when they exist, so a one-fix input yields that fix twice.
        if (gpsSpeedLinkedList.size() < 4 && !lstGPS.isEmpty()) {
            gpsSpeedLinkedList.add(lstGPS.getFirst());
            gpsSpeedLinkedList.add(lstGPS.getLast());
            if (lstGPS.size() > 1)
                gpsSpeedLinkedList.add(lstGPS.get(1));
            if (lstGPS.size() > 2)
                gpsSpeedLinkedList.add(lstGPS.get(2));
        }
        return gpsSpeedLinkedList;
    }

    private void initAboutLineData() {
        polylines = new LinkedList<>();
        builder = new LatLngBounds.Builder();
        circleList = new ArrayList<>();
    }

    /**
     * 根据lstGPS 的长度得到跳点数
     *
     * @param size
     * @return
     */
    private int getJumpNum(int size) {
        // Below 10 gives 1, 10–19 gives 2, 20–59 gives 3, and 60 or more gives 4.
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

    /**
     * 绘线 和点
     *
     * @param gpsSpeedLinkedList
     * @param aMap
     */
    public void drawLine(LinkedList<GPSSpeed> gpsSpeedLinkedList, AMap aMap) {
        // A null argument leaves the previous polylines, markers and bounds in place.
        if (null == gpsSpeedLinkedList)
            return;
        if (null == aMap)
            return;
        //初始数据
        initAboutLineData();
        //绘制线
        drawLines(gpsSpeedLinkedList, aMap);

    }

    private void drawLines(LinkedList<GPSSpeed> gpsSpeedLinkedList,AMap aMap ){
        int lowsSpeedNum = 0;
        int calnum = 0;
        float distance_cal = 0;
        // Sorts the caller's list in place by GPSSpeed's natural ordering, so the caller also sees
        // the new order.
        Collections.sort(gpsSpeedLinkedList);

        LinkedList<GPSSpeed> linkedList = jumpLstGPS(gpsSpeedLinkedList);
        // The first chunk's color is replaced by one derived from its own speed just before it is
        // added to the map.
        PolylineOptions optLine = new PolylineOptions()
                .width(12)
                .zIndex(3)
                .geodesic(true)
                .color(getColorByArea(3));

        for (int i = 0; i < linkedList.size(); i++) {
            GPSSpeed gsp = linkedList.get(i);
            builder.include(gsp.GPS);
            optLine.add(gsp.GPS);
            // Each new polyline starts at the fix that closed the previous one, so this running
            // sum equals the current polyline's length.
            if (i > 0) {
                float d = AMapUtils.calculateLineDistance(gsp.GPS, linkedList.get(i - 1).GPS);
                distance_cal += d;
            }
            if (gsp.Speed < 5) {//速度低于5
                lowsSpeedNum++;
            } else {
                calnum++;
            }
            // A chunk closes after ten fixes at speed 5 or more, however many slower fixes fall
            // between them, or at the last fix.
            if (calnum == 10||(i == (linkedList.size() - 1))) {
                // Assumes 10 s between fixes and converts m/s to km/h. For example, 12 fixes
                // spanning 1500 m give 1500 / 120 × 3.6 = 45, which is area 3 (green). The divisor
                // is at least 1, because the current fix is counted before this check.
                double speed = (distance_cal/((lowsSpeedNum + calnum) * 10) * 3.6);
                int area = getSpeedArea(speed);
                optLine.color(getColorByArea(area));
                Polyline line = aMap.addPolyline(optLine);
                polylines.add(line);

                optLine= new PolylineOptions()
                        .add(gsp.GPS)
                        .width(12)
                        .zIndex(3)
                        .geodesic(true)
                        .color(getColorByArea(area));

                int circle = getState(speed);
                if(i<linkedList.size()){
                    int lineCount = line.getPoints().size();
                    // The marker sits on the middle point of the finished polyline and shows the
                    // rounded speed.
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromView(speedView(circle, Math.round(speed))))
                            .position(line.getPoints().get(lineCount/2))
                            .anchor(0.5f, 0.5f));
                    circleList.add(marker);
                }

                lowsSpeedNum = 0;
                calnum = 0;
                distance_cal = 0;
            }

        }
    }

    private int getDrawable(int state) {
        int circle;
        // Maps a drawable id back to a band: mk_red_bg gives 1, mk_orang gives 2, and any other id
        // gives 3.
        switch (state) {
            case R.drawable.mk_red_bg:
                circle = 1;
                break;
            case R.drawable.mk_orang:
                circle = 2;
                break;
            default:
                circle = 3;
                break;
        }
        return circle;
    }

    private int getSpeedArea(double speed) {
        int circle;
        // Uses the same 20 and 40 km/h bands as getState, so a chunk's line color and marker
        // drawable come from the same band.
        if (speed < 20) {
            circle = 1;
        } else if (speed < 40) {
            circle = 2;
        } else {
            circle = 3;
        }
        return circle;
    }

    private int getState(double speed) {
        int circle;
        if (speed < 20) {
            circle = R.drawable.mk_red;//红
        } else if (speed < 40) {
            circle = R.drawable.mk_orang;//橙
        } else {
            circle = R.drawable.mk_green;//绿
        }
        return circle;
    }

    private View speedView(int state, long speed) {
        int on_start_view = R.layout.view_mk;
        // Inflated without a parent; drawLines only passes it to BitmapDescriptorFactory.fromView.
        View view = LayoutInflater.from(context).inflate(on_start_view, null);
        LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        TextView tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        String strSpeed = speed + "";
        // A rounded speed such as 7 is shown as <10 instead of the number.
        if (speed < 10) {
            strSpeed = "<10";
        }
        tv_speed.setText(strSpeed);
        // state is a drawable resource id from getState, not a band number.
        ll_bg.setBackgroundResource(state);
        return view;
    }

    private int getColorByArea(int speedArea) {
        int color;
        switch (speedArea) {
            case 1:
                color = COLOR_RED;
                break;
            case 2:
                color = COLOR_YELLOW;
                break;
            case 3:
                color = COLOR_GREEN;
                break;
            // drawLines only passes 1, 2 or 3, so this semi-transparent near-black is reached only
            // by other band values.
            default:
                color = Color.argb(180, 1, 1, 1);
                break;
        }
        return color;
    }


}
