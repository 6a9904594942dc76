/*
 * Immutable holder that pairs an AMap instance with a float r, both set once in the constructor
 * and then only read.
 */
package com.belroria.roadleader.bean;

import com.amap.api.maps.AMap;

public class FreshRadius {

    private AMap aMap;
    private float r;
    public FreshRadius(AMap aMap, float r) {
        this.aMap =aMap;
        this.r=r;
    }

    public float getR() {
        return r;
    }

    public AMap getaMap() {
        return aMap;
    }
}
