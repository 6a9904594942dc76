/*
 * Gson fills list; each HighLiveItem keeps cn, rc, rn and g as strings exactly as sent.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The cameras of a highway live list (Gson reads "list"): name, road code, road name and GPS.
 */
public class HighLiveItemEntity {
    private List<HighLiveItem> list;

    public List<HighLiveItem> getList() {
        return list;
    }

    public static class HighLiveItem {
        private String cn;
        private String rc;
        private String rn;
        /**
         * g holds the GPS as a single string, so it has to be parsed before it can be used as
         * coordinates.
         */
        private String g;

        public String getCn() {
            return cn;
        }

        public String getRc() {
            return rc;
        }

        public String getRn() {
            return rn;
        }

        public String getG() {
            return g;
        }
    }
}
