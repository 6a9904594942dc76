/*
 * Value holder built from a JSON object with keys t, rs, dir, gps, distance and as, each exposed
 * through a getter and a setter.
 */
package com.belroria.roadleader.entity;

import org.json.JSONObject;

public class IndexRoadEntity {
    private String t;
    private String rs;
    private String dir;
    private String gps;
    private double distance;
    private double as;

    public IndexRoadEntity(JSONObject jsonObject) {
        t = jsonObject.optString("t");
        rs = jsonObject.optString("rs");
        dir = jsonObject.optString("dir");
        gps = jsonObject.optString("gps");
        // optDouble gives NaN, not 0, when a key is missing or not numeric, so distance and as may
        // need a Double.isNaN check before arithmetic.
        distance = jsonObject.optDouble("distance");
        as = jsonObject.optDouble("as");
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAs() {
        return as;
    }

    public void setAs(double as) {
        this.as = as;
    }
}
