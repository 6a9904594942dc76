/*
 * Wraps two ints, the string pop_url and a list of OneBuyAdvertising entries, each made of an int
 * aid and three strings. The class only stores values: list stays null until setList is called, so
 * code that iterates it must allow for null.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class OneBuyAdvertisingEntity {


    /**
     * nf : 1
     * pop_gw : 16
     */
    private int nf;
    /**
     * Has no sample in the comment above and stays null until set, unlike the ints, which default
     * to 0.
     */
    private String pop_url;
    private int pop_gw;
    private List<OneBuyAdvertising> list;

    public int getNf() {
        return nf;
    }

    public void setNf(int nf) {
        this.nf = nf;
    }

    public List<OneBuyAdvertising> getList() {
        return list;
    }

    public void setList(List<OneBuyAdvertising> list) {
        this.list = list;
    }

    public String getPop_url() {
        return pop_url;
    }

    public void setPop_url(String pop_url) {
        this.pop_url = pop_url;
    }

    public int getPop_gw() {
        return pop_gw;
    }

    public void setPop_gw(int pop_gw) {
        this.pop_gw = pop_gw;
    }

    /**
     * Static nested, so entries can be built without an outer instance. It has no equals or
     * hashCode, so two entries with the same aid are distinct objects to collections.
     */
    public static class OneBuyAdvertising {
        private int aid;
        private String u;
        private String dl;
        private String tu;

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public String getU() {
            return u;
        }

        public void setU(String u) {
            this.u = u;
        }

        public String getDl() {
            return dl;
        }

        public void setDl(String dl) {
            this.dl = dl;
        }

        public String getTu() {
            return tu;
        }

        public void setTu(String tu) {
            this.tu = tu;
        }
    }
}
