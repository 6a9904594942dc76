/*
 * Gson fills the fields. Everything arrives as text, even latitude and longitude, so callers must
 * parse the values before using them as numbers.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A gas station on the map (Gson keys as the station list sends them): name, image, position,
 * discounts, listed price and the price per fuel model.
 */
public class GasStationEntity {
    private String shmc;
    private String img;
    /**
     * The coordinates are strings; a missing or malformed value fails only when it is parsed to a
     * number.
     */
    private String current_latitude;
    private String current_longitude;
    private String ptzk;
    private String hyzk;
    private String xxjg;
    /**
     * One row per fuel model, each with its own price string; null when model is absent.
     */
    private List<ModelBean> model;

    public String getShmc() {
        return shmc;
    }

    public String getImg() {
        return img;
    }

    public String getCurrent_latitude() {
        return current_latitude;
    }

    public String getCurrent_longitude() {
        return current_longitude;
    }

    public String getPtzk() {
        return ptzk;
    }

    public String getHyzk() {
        return hyzk;
    }

    public String getXxjg() {
        return xxjg;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    /**
     * Field names match the reply keys modelname and price, so renaming them breaks parsing.
     */
    public static class ModelBean {
        private String modelname;
        private String price;

        public String getModelname() {
            return modelname;
        }

        public String getPrice() {
            return price;
        }
    }
}
