/*
 * Serializable holder of one position fix and its query radius, with every value kept as a string;
 * time has a setter but no getter, and isMarker is a separate flag.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * A position with the speed and time of its fix; coordinates are kept as text as the server
 * sends them. distance is the search radius when used as a query.
 */
public class J_Address implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The string fields start as "" rather than null, so every getter of a fresh instance returns
     * an empty string.
     */
    String latitude = "";
    String longitude = "";
    String distance = "";
    String speed = "";
    String time = "";
    /**
     * isMarker defaults to false until setIsMarker is called.
     */
    boolean isMarker;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMarker() {
        return isMarker;
    }

    public void setIsMarker(boolean isMarker) {
        this.isMarker = isMarker;
    }
}
