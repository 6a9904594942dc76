/*
 * Serializable, so an instance can go whole into an Intent or Bundle extra. Every field has a
 * setter, so position and other values can be adjusted after parsing.
 */
package com.belroria.roadleader.entity;

import java.io.Serializable;

/**
 * A picture or video resource: url, thumbnail url, time, type (1 picture) and its position in
 * the list it came in.
 */
public class ResEntity implements Serializable {
    /**
     * u, tu and t are strings with setters; nothing here checks their content.
     */
    private String u;
    private String tu;
    private String t;
    private int type;
    /**
     * po defaults to 0, so without an explicit setPo every item reports the first position.
     */
    private int po;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getTu() {
        return tu;
    }

    public void setTu(String tu) {
        this.tu = tu;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPo() {
        return po;
    }

    public void setPo(int po) {
        this.po = po;
    }
}
