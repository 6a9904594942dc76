/*
 * Holds four strings for one route plan, time, km, byWay and Congestion, and is Serializable so it
 * can be written as a single object.
 */
package com.belroria.roadleader.nav.bean;

import java.io.Serializable;

public class RouteLinePlanBean implements Serializable {
    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize after edits
     * that keep the fields compatible; changing it breaks that.
     */
    private static final long serialVersionUID = 2234672039719308745L;
    private String time;
    private String km;
    private String byWay;
    private String Congestion;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getByWay() {
        return byWay;
    }

    public void setByWay(String byWay) {
        this.byWay = byWay;
    }

    public String getCongestion() {
        return Congestion;
    }

    /**
     * Writes the capitalised Congestion field that getCongestion and toString read.
     */
    public void setCongestion(String congestion) {
        this.Congestion = congestion;
    }

    @Override
    public String toString() {
        return "RouteLinePlanBean{" +
                "time='" + time + '\'' +
                ", km='" + km + '\'' +
                ", byWay='" + byWay + '\'' +
                ", Congestion='" + Congestion + '\'' +
                '}';
    }
}
