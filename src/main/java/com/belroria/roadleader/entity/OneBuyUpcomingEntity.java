/*
 * Wraps a list of OneBuyUpcoming records behind plain accessors. No method computes, checks or
 * converts anything, so the values read back are exactly those last set. The list itself is null
 * until setList runs.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class OneBuyUpcomingEntity {

    private List<OneBuyUpcoming> list;

    public List<OneBuyUpcoming> getList() {
        return list;
    }

    public void setList(List<OneBuyUpcoming> list) {
        this.list = list;
    }

    /**
     * Holds an id, a name, four more strings and four ints, each with a bare getter and setter.
     * Unset strings read as null and unset ints as 0, so a 0 read back cannot be told apart from a
     * field that was never filled.
     */
    public static class OneBuyUpcoming {
        private String id;
        private String name;
        private String tu;
        private String np;
        private String wr;
        private int apn;
        private int bpn;
        private int tm;
        private int sf;
        private String lc;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTu() {
            return tu;
        }

        public void setTu(String tu) {
            this.tu = tu;
        }

        public String getNp() {
            return np;
        }

        public void setNp(String np) {
            this.np = np;
        }

        public String getWr() {
            return wr;
        }

        public void setWr(String wr) {
            this.wr = wr;
        }

        public int getApn() {
            return apn;
        }

        public void setApn(int apn) {
            this.apn = apn;
        }

        public int getBpn() {
            return bpn;
        }

        public void setBpn(int bpn) {
            this.bpn = bpn;
        }

        public int getTm() {
            return tm;
        }

        public void setTm(int tm) {
            this.tm = tm;
        }

        public int getSf() {
            return sf;
        }

        public void setSf(int sf) {
            this.sf = sf;
        }

        public String getLc() {
            return lc;
        }

        public void setLc(String lc) {
            this.lc = lc;
        }
    }
}
