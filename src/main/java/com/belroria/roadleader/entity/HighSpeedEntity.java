/*
 * Gson fills three lists: event rows use HighEventEntity, mod holds plain integers, and prov pairs
 * an id with a name.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The highway home data (Gson reads it): events, the modes on offer and the provinces.
 */
public class HighSpeedEntity {
    private List<HighEventEntity> event;
    /**
     * Boxed Integers, so comparing two of them with == tests identity; use equals or unbox them
     * first.
     */
    private List<Integer> mod;
    private List<ProvBean> prov;

    public List<HighEventEntity> getEvent() {
        return event;
    }

    public List<Integer> getMod() {
        return mod;
    }

    public List<ProvBean> getProv() {
        return prov;
    }

    public static class ProvBean {
        private int prov_id;
        private String prov_name;

        public int getProv_id() {
            return prov_id;
        }

        public String getProv_name() {
            return prov_name;
        }
    }
}
