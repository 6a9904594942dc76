/*
 * Serializable model of a red packet, filled by parsing and read through getters. getPosition is
 * its only computed member: it turns the gps text into an AMap LatLng. It returns null instead of
 * throwing when the text is missing or malformed, so map code must skip packets with a null
 * position.
 */
package com.belroria.roadleader.bean;

import com.amap.api.maps.model.LatLng;
import java.io.Serializable;
import java.util.List;

/**
 * A red packet on the map and its detail page (Gson reads it from the index list): who sent it,
 * its text, pictures, music and link, where it lies (gps "lat,lng") and its counters.
 */
public class RedPacket implements Serializable {
    private String mid;
    private int type;
    private int stat;
    private int area;
    private String gps;
    private String nick;
    private String head;
    private String intro;
    /**
     * Null when the reply has no pics field, so check before iterating.
     */
    private List<String> pics;
    private String m_name;
    private String m_url;
    private String url;
    private int view;
    private int praise;
    private int share;
    private int comm;

    /**
     * Where the packet lies, from gps "lat,lng"; null when gps holds no pair.
     */
    public LatLng getPosition() {
        // A null gps becomes an empty array, which fails the length test below just as text
        // without a comma does.
        String[] latLng = gps == null ? new String[0] : gps.split(",");
        // Exactly two parts are needed. "30.5,114.3" passes, while "30.5", "30.5," (split drops
        // the trailing empty part) and "30.5,114.3,0" all give null.
        if (latLng.length != 2) {
            return null;
        }
        try {
            // parseDouble trims surrounding whitespace, so "30.5, 114.3" still parses. Text such
            // as "abc" throws NumberFormatException and yields null.
            return new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getMid() {
        return mid;
    }

    public int getType() {
        return type;
    }

    public int getStat() {
        return stat;
    }

    public int getArea() {
        return area;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public String getIntro() {
        return intro;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getM_name() {
        return m_name;
    }

    public String getM_url() {
        return m_url;
    }

    public String getUrl() {
        return url;
    }

    public int getView() {
        return view;
    }

    public int getPraise() {
        return praise;
    }

    public int getShare() {
        return share;
    }

    public int getComm() {
        return comm;
    }
}
