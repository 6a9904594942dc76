/*
 * Holds a result code, a float oilcoin, an int stone and a list of OneBuyListOfCompeting items.
 * Each item is a flat record whose equals and hashCode depend only on aid. Collections therefore
 * treat two items with the same aid as the same entry, whatever their other fields hold. hashCode
 * is marked as needing API 19 because it calls java.util.Objects.
 */
package com.belroria.roadleader.entity;

import android.support.annotation.RequiresApi;

import java.util.List;
import java.util.Objects;

public class OneBuyListOfCompetingEntity {


    /**
     * A float at this level, while each item's oilcoin is an int. A float keeps about seven
     * significant digits, so large balances lose precision: 16777217 stored as a float reads back
     * as 16777216.
     */
    private float oilcoin;
    private int result;
    private int stone;
    private List<OneBuyListOfCompeting> list;

    public float getOilcoin() {
        return oilcoin;
    }

    public void setOilcoin(float oilcoin) {
        this.oilcoin = oilcoin;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getStone() {
        return stone;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public List<OneBuyListOfCompeting> getList() {
        return list;
    }

    public void setList(List<OneBuyListOfCompeting> list) {
        this.list = list;
    }


    /**
     * The fields below sit at outer-class indentation but belong to this nested class, because
     * they are inside its braces.
     */
    public static class OneBuyListOfCompeting {
        /**
        * aid : 107
        * np : 50.00
        * apn : 1
        * rpn : 1
        * oil : 5
        * ps : 1
        * type : 广告
        */


    private int aid;
    private String gname;
    private String tu;
    /**
     * A String here, while the goods item uses an int np, so code that handles both types must
     * convert one side.
     */
    private String np;
    private String gdesc;
    private int apn;
    private int rpn;
    private int oil;
    private int ps;
    private int oilcoin;
    /**
     * ul and top stay null until set, and the setters keep the caller's list rather than a copy,
     * so later edits to that list show through here.
     */
    private List<String> ul;
    private List<String> top;
    private String type;
    private String cname;
    private int stoneoroil;
    public int getOilcoin() {
        return oilcoin;
    }

    public void setOilcoin(int oilcoin) {
        this.oilcoin = oilcoin;
    }


    public int getStoneoroil() {
        return stoneoroil;
    }

    public void setStoneoroil(int stoneoroil) {
        this.stoneoroil = stoneoroil;
    }


    public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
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

        public String getGdesc() {
            return gdesc;
        }

        public void setGdesc(String gdesc) {
            this.gdesc = gdesc;
        }

        public int getApn() {
            return apn;
        }

        public void setApn(int apn) {
            this.apn = apn;
        }

        public int getRpn() {
            return rpn;
        }

        public void setRpn(int rpn) {
            this.rpn = rpn;
        }

        public int getOil() {
            return oil;
        }

        public void setOil(int oil) {
            this.oil = oil;
        }

        public int getPs() {
            return ps;
        }

        public void setPs(int ps) {
            this.ps = ps;
        }

        public List<String> getUl() {
            return ul;
        }

        public void setUl(List<String> ul) {
            this.ul = ul;
        }

        public List<String> getTop() {
            return top;
        }

        public void setTop(List<String> top) {
            this.top = top;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        @Override
        public boolean equals(Object o) {
            // The same-instance shortcut runs first, then a getClass comparison rather than
            // instanceof, so a subclass instance never equals a base instance even when aid
            // matches.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OneBuyListOfCompeting that = (OneBuyListOfCompeting) o;
            // Only aid decides equality. Two items with aid 107 but different names are equal, so
            // a HashSet keeps just one of them and List.contains finds either.
            return aid == that.aid;
        }

        /**
         * java.util.Objects is available from Android API 19, and the annotation records that
         * requirement for lint.
         */
        @RequiresApi(api = 19)
        @Override
        public int hashCode() {
            // Objects.hash(aid) hashes a one-element array, so aid 107 gives 31 * 1 + 107 = 138.
            // It stays consistent with equals because both use only aid.
            return Objects.hash(aid);
        }
    }
}
