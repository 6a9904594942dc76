/*
 * Builds one map item from JSON. It reads obdid and the gps string, passes that string with a
 * comma separator to GPSHelper to get a current and a last position, and keeps the bearing between
 * the two in fBearing.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.map.GPSHelper;

import org.json.JSONObject;

public class CarItemEntity {
    public String obd;
    public LatLng gps;
    public Marker marker;

    public float fBearing;
    private String TAG = CarItemEntity.class.getSimpleName();

    public CarItemEntity(JSONObject jsonObject) {
        obd = jsonObject.optString("obdid");
        String g = jsonObject.optString("gps");
        gps = GPSHelper.getGPSLatLng(g, ",");
        LatLng gps_start = GPSHelper.getLastGPSLatLng(g, ",");
        fBearing = GPSHelper.getRag(gps, gps_start);
    }

}
