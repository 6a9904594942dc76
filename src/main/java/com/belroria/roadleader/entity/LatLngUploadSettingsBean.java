/*
 * Gson fills both ints; a missing key leaves 0, and nothing here checks for that.
 */
package com.belroria.roadleader.entity;

/**
 * How often the position is uploaded: every distance metres or timespan seconds.
 */
public class LatLngUploadSettingsBean {
    private int distance;
    private int timespan;

    public int getDistance() {
        return distance;
    }

    public int getTimespan() {
        return timespan;
    }
}
