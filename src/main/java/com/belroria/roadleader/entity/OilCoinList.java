/*
 * A two-level container: the outer object carries a total and a list of OilCoin records. Each
 * record is five read-only fields with no setters, so values arrive only by reflection when a
 * reply is parsed.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A page of oil coin records with the total (Gson reads "total" and "list").
 */
public class OilCoinList {
    /**
     * A double, so a fractional total is kept; when the key is absent it stays 0.0.
     */
    private double total;
    private List<OilCoin> list;

    public double getTotal() {
        return total;
    }

    public List<OilCoin> getList() {
        return list;
    }

    /**
     * Primitive io and v read 0 when their keys are missing, while the string fields read null.
     */
    public static class OilCoin {
        private String w;
        private String t;
        private int io;
        private float v;
        private String n;

        public String getW() {
            return w;
        }

        public String getT() {
            return t;
        }

        public int getIo() {
            return io;
        }

        public float getV() {
            return v;
        }

        public String getN() {
            return n;
        }
    }
}
