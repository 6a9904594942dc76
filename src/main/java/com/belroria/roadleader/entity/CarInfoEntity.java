/*
 * Holds a raw JSON response with a result code, and parses JSON arrays of underscore-separated
 * point strings into GPSSpeed lists.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoEntity {
    private JSONObject json;
    private int result;
    public LinkedList<GPSSpeed> lstGPS;
    public ArrayList<CarResEntity> carResEntityLinkedList;

    public void setResult(int result) {
        this.result = result;
    }

    public CarInfoEntity(JSONObject json) {
        this.json = json;
    }

    public int getResult() {

        return result;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Builds and returns a new list from js_gps; it neither reads nor changes the entity's own
     * fields. Each element is a string of the form lat_lng_speed or lat_lng. Parts after the third
     * are ignored, and elements without an underscore are skipped.
     */
    public LinkedList<GPSSpeed> getLineList(JSONArray js_gps) {
        LinkedList<GPSSpeed> lstGPS = new LinkedList<>();
        int len = js_gps.length();
        for (int i = 0; i < len; i++) {
            try {
                String sg = (String) js_gps.get(i);
                if (sg.contains("_")) {
                    String strings[] = sg.split("_");
                    double spd, lat, lng;
                    // Example: 30.5_104.1_42 gives GPSSpeed(LatLng(30.5, 104.1), 42), while
                    // 30.5_104.1 gets the default speed 15. A point is dropped when either
                    // coordinate comes back as 0.
                    if (strings.length >= 3) {
                        lat = NumberUtil.parseDouble(strings[0], 0d);
                        lng = NumberUtil.parseDouble(strings[1], 0d);
                        if (lat != 0 && lng != 0d) {
                            spd = Double.parseDouble(strings[2]);
                            LatLng pos = new LatLng(lat, lng);
                            lstGPS.add(new GPSSpeed(pos, spd));
                        }
                    } else if (strings.length >= 2) {
                        lat = NumberUtil.parseDouble(strings[0], 0d);
                        lng = NumberUtil.parseDouble(strings[1], 0d);
                        if (lat != 0 && lng != 0d) {
                            spd = 15d;
                            LatLng pos = new LatLng(lat, lng);
                            lstGPS.add(new GPSSpeed(pos, spd));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException ends the loop, and the points collected so far are still
                // returned.
                break;
            }
        }
        return lstGPS;
    }


}
