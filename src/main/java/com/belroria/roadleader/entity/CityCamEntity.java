/*
 * Holds one camera record made of string fields, a source flag, a live flag and a distance, and
 * gives its position to clustering code through ClusterItem. Equality and hashing use only id, so
 * two records with the same id count as one in sets and maps, whatever their other fields. The
 * static highList is a single list shared by every instance and every caller.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.map.ClusterItem;

import java.util.List;

/**
 * 城市路况摄像机实体类
 */
public class CityCamEntity extends BaseEntity implements ClusterItem {
    private String c;
    private String g;
    private String u;
    private String id;
    private String fg;
    private String tu;
    private String loc;
    private String channelID;
    private String mapurl;
    private String v;
    private int show_home;//在首页摄像头列表中显示
    /**
     * Only set from outside through setDis; nothing here computes it.
     */
    private float dis;

    private boolean isLive=false;

    /**
     * Values for the public from field. The no-arg constructor leaves from at 0, which matches
     * neither.
     */
    public static final int CAMERA_FROM_CITY = 1;
    public static final int CAMERA_FROM_EXPRESSWAY = 2;

    public int from;

    /**
     * Public and static, so it can be replaced directly or through setHighList, which keeps the
     * given list reference without copying it.
     */
    public static List<CityCamEntity> highList;

    public CityCamEntity() {
    }

    public CityCamEntity(String c, String g, String u, String id, String fg, String tu, String loc, String mapurl, int from, String v, String channelID, int show_home) {
        this.c = c;
        this.g = g;
        this.u = u;
        this.id = id;
        this.fg = fg;
        this.tu = tu;
        this.loc = loc;
        this.mapurl = mapurl;
        this.from = from;
        this.v = v;
        this.channelID = channelID;
        this.show_home = show_home;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFg() {
        return fg;
    }

    public void setFg(String fg) {
        this.fg = fg;
    }

    public String getTu() {
        return tu;
    }

    public void setTu(String tu) {
        this.tu = tu;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getMapurl() {
        return mapurl;
    }

    public void setMapurl(String mapurl) {
        this.mapurl = mapurl;
    }

    public float getDis() {
        return dis;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public int getShow_home() {
        return show_home;
    }

    public void setShow_home(int show_home) {
        this.show_home = show_home;
    }

    public static List<CityCamEntity> getHighList() {
        return highList;
    }

    public static void setHighList(List<CityCamEntity> highList) {
        CityCamEntity.highList = highList;
    }

    /**
     * Plain int that equality and toString here do not use.
     */
    private int pos;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public String toString() {
        // Leaves out show_home, isLive and pos.
        return "CityCamEntity{" +
                "c='" + c + '\'' +
                ", g='" + g + '\'' +
                ", u='" + u + '\'' +
                ", id='" + id + '\'' +
                ", fg='" + fg + '\'' +
                ", tu='" + tu + '\'' +
                ", loc='" + loc + '\'' +
                ", channelID='" + channelID + '\'' +
                ", mapurl='" + mapurl + '\'' +
                ", dis=" + dis +
                ", v='" + v + '\'' +
                ", from=" + from +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityCamEntity that = (CityCamEntity) o;

        // Only id decides equality, so id must be set first. It should not change while the entity
        // sits in a HashSet or serves as a HashMap key, since hashCode follows it.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public LatLng getPosition() {
        // Parses g again on every call through GPSHelper with a comma separator, so a changed g
        // shows up at once.
        return GPSHelper.getGPSLatLng(getG(), ",");
    }
}
