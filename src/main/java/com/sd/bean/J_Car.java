/*
 * Serializable group of car brands; the brand list starts empty and is filled in place through
 * getJCarBrands, since there is no setter.
 */
package com.sd.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of car brands under one initial, as read from the cars/car asset.
 */
public class J_Car implements Serializable {
    private static final long serialVersionUID = 1L;
    String name = "";
    /**
     * The getter returns this list itself, so callers add brands directly into it.
     */
    List<J_CarBrand> jCarBrands = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<J_CarBrand> getJCarBrands() {
        return jCarBrands;
    }
}
