/*
 * Adds an id, a road name, u and a coordinate to a picture item. setJson fills them from JSON
 * after ItemDetailPic has parsed its own keys.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailPicEx extends ItemDetailPic {
    public String id;
    public String rs; //路名： GPS垂直反查
    public LatLng lastLaLng;
    public String u;

    public ItemDetailPicEx(int nPos, String tu) {
        super(nPos, tu);
    }

    @Override
    public void setJson(JSONObject json) {
        super.setJson(json);
        this.id = json.optString("id");
        this.rs = json.optString("rs");
        this.u = json.optString("u");
        this.lastLaLng = getLastLaLng(json);
    }

    /**
     * Splits "g" on commas and reads parts 2 and 3 as latitude and longitude, so "x,y,30.5,114.3"
     * gives LatLng(30.5, 114.3). A missing "g" or fewer than four parts leaves null. A non-numeric
     * third or fourth part throws out of setJson.
     */
    private LatLng getLastLaLng(JSONObject json) {
        LatLng latlng = null;
        try {
            String[] gps_xy = json.getString("g").split(",");
            if (gps_xy.length >= 4) {
                double latitude = Double.parseDouble(gps_xy[2]);
                double longitude = Double.parseDouble(gps_xy[3]);
                latlng = new LatLng(latitude, longitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return latlng;
    }

}
