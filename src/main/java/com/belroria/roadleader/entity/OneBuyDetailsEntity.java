/*
 * Groups a list of OneBuyDetails records with three balances: accoin and oilcoin as BigDecimal and
 * stonecoin as int. Nothing is computed here; the class stores what it is given and returns the
 * same references.
 */
package com.belroria.roadleader.entity;

import java.math.BigDecimal;
import java.util.List;

public class OneBuyDetailsEntity {


    private List<OneBuyDetails> list;
    /**
     * BigDecimal keeps decimal amounts exact, for example 0.1 plus 0.2 sums to 0.3 instead of the
     * double 0.30000000000000004; stonecoin, as an int, holds only whole numbers.
     */
    private BigDecimal accoin;
    private BigDecimal oilcoin;
    private int stonecoin;


    public List<OneBuyDetails> getList() {
        return list;
    }

    public void setList(List<OneBuyDetails> list) {
        this.list = list;
    }

    public BigDecimal getAccoin() {
        return accoin;
    }

    public void setAccoin(BigDecimal accoin) {
        this.accoin = accoin;
    }

    public BigDecimal getOilcoin() {
        return oilcoin;
    }

    public void setOilcoin(BigDecimal oilcoin) {
        this.oilcoin = oilcoin;
    }

    public int getStonecoin() {
        return stonecoin;
    }

    public void setStonecoin(int stonecoin) {
        this.stonecoin = stonecoin;
    }

    /**
     * Each record keeps tp and tm as strings and val, inout and gid as ints. inout is kept apart
     * from val, and this class applies no sign to val.
     */
    public static class OneBuyDetails{
        private String tp;
        private String tm;
        private int val;
        private int inout;
        private int gid;

        public String getTp() {
            return tp;
        }

        public void setTp(String tp) {
            this.tp = tp;
        }

        public String getTm() {
            return tm;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }

        public int getInout() {
            return inout;
        }

        public void setInout(int inout) {
            this.inout = inout;
        }

        public int getGid() {
            return gid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }
    }
}
