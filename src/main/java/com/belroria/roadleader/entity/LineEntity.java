/*
 * Pairs a polyline ready to add to the map with its distance and speed. The constructor sets all
 * three, and the class offers only getters.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.PolylineOptions;

public class LineEntity {
    float   dis;
    double speed;
    PolylineOptions optLine;

    public LineEntity(float dis,
                         double speed,
                         PolylineOptions optLine) {
        this.dis = dis;
        this.speed = speed;
        this.optLine = optLine;
    }

    public float getDis() {
        return dis;
    }

    public PolylineOptions getOptLine() {
        return optLine;
    }

    public double getSpeed() {
        return speed;
    }
}
