/*
 * Serializable record for one map item, whose int type selects the marker icon drawn for it. The
 * seven TYPE_ constants are the only values the two marker methods recognise; each method maps
 * them to a normal or a big drawable and falls back to the same tip icon for any other value. All
 * fields are primitives or strings, so the whole object, including the public isComment flag, goes
 * through Java serialization.
 */
package com.belroria.roadleader.bean;

import com.belroria.roadleader.R;

import java.io.Serializable;

public class MapEntity implements Serializable {

    /**
     * These values are compared against type in both getMarkerDrawable and getMarkerBigDrawable; a
     * new type needs a case in both switches, or it shows the fallback icon.
     */
    public final static int TYPE_ACCIDENT = 1;
    public final static int TYPE_CONSTRUCTION = 2;
    public final static int TYPE_TRAFFIC_JAM = 3;
    public final static int TYPE_WATER = 4;
    public final static int TYPE_ROAD_CLOSURE = 5;
    public final static int TYPE_SLOW = 6;
    public final static int TYPE_CAMERA = 7;

    private String loc;
    private int sclass;
    private String id;
    private int type;
    private long time;
    private String tu;
    private String u;
    private String sr;
    private String sm;
    private int hp;
    private int us;
    private int wr;
    private String gps;
    /**
     * Public and mutable, defaulting to false; it is not transient, so its current value is
     * serialized with the rest of the object.
     */
    public boolean isComment = false;

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public int getSclass() {
        return sclass;
    }

    public void setSclass(int sclass) {
        this.sclass = sclass;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTu() {
        return tu;
    }

    public void setTu(String tu) {
        this.tu = tu;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getUs() {
        return us;
    }

    public void setUs(int us) {
        this.us = us;
    }

    public int getWr() {
        return wr;
    }

    public void setWr(int wr) {
        this.wr = wr;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public int getMarkerDrawable() {
        // Fallback for any type outside 1 to 7, such as 0 when type was never set, or 8, so some
        // resource id is returned for every type.
        int resID = R.drawable.icon_new_version_accident_tip;
        switch (getType()) {
            case TYPE_ACCIDENT:
                resID = R.drawable.icon_new_version_accident_marker_nor;
                break;
            case TYPE_CONSTRUCTION:
                resID = R.drawable.icon_new_version_construction_marker_nor;
                break;
            case TYPE_TRAFFIC_JAM:
                resID = R.drawable.icon_new_version_traffic_jam_marker_nor;
                break;
            case TYPE_WATER:
                resID = R.drawable.icon_new_version_water_marker_nor;
                break;
            case TYPE_ROAD_CLOSURE:
                resID = R.drawable.icon_new_version_road_closure_marker_nor;
                break;
            case TYPE_SLOW:
                resID = R.drawable.icon_new_version_slow_marker_nor;
                break;
            // Camera items use one icon at both sizes; getMarkerBigDrawable returns the same
            // resource for this case.
            case TYPE_CAMERA:
                resID = R.drawable.icon_new_version_cam;
                break;
        }
        return resID;
    }

    /**
     * Same mapping as getMarkerDrawable but to the enlarged variants, with the same fallback; keep
     * both switches in step when types change.
     */
    public int getMarkerBigDrawable() {
        int resID = R.drawable.icon_new_version_accident_tip;
        switch (getType()) {
            case TYPE_ACCIDENT:
                resID = R.drawable.icon_new_version_accident_marker_big;
                break;
            case TYPE_CONSTRUCTION:
                resID = R.drawable.icon_new_version_construction_marker_big;
                break;
            case TYPE_TRAFFIC_JAM:
                resID = R.drawable.icon_new_version_traffic_jam_marker_big;
                break;
            case TYPE_WATER:
                resID = R.drawable.icon_new_version_water_marker_big;
                break;
            case TYPE_ROAD_CLOSURE:
                resID = R.drawable.icon_new_version_road_closure_marker_big;
                break;
            case TYPE_SLOW:
                resID = R.drawable.icon_new_version_slow_marker_big;
                break;
            case TYPE_CAMERA:
                resID = R.drawable.icon_new_version_cam;
                break;
        }
        return resID;
    }
}
