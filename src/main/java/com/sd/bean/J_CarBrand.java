/*
 * Serializable so that J_SelectCarBards can return it as an intent extra; holds an id, a display
 * name and an image path, all defaulting to "".
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * One car model of the brand list in the cars/car asset.
 */
public class J_CarBrand implements Serializable {
    private static final long serialVersionUID = 1L;
    String id = "";
    String car_name = "";
    /**
     * A path inside the app's assets, which the car list loads through J_AssetUtil.
     */
    String car_img = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }
}
