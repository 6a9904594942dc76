/*
 * Mirrors the competing list: a result code, a float oilcoin, an int stone and a list of
 * OneBuyListOfGoods items that compare and hash by aid alone. Unlike the competing item, np here
 * is an int and the item adds sf, and it has no top list or type string. No values are computed or
 * validated here.
 */
package com.belroria.roadleader.entity;

import java.util.List;
import java.util.Objects;

public class OneBuyListOfGoodsEntity {


    /**
     * A float balance, as in the competing entity, so whole values above 2^24, such as 16777217,
     * cannot be held exactly.
     */
    private float oilcoin;
    private int result;
    private int stone;
     /**
      * Stays null until setList is called, and the setter keeps the caller's list rather than a
      * copy, so later edits to that list are seen here.
      */
     private List<OneBuyListOfGoods> list;

    public float  getOilcoin() {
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

    public List<OneBuyListOfGoods> getList() {
        return list;
    }

    public void setList(List<OneBuyListOfGoods> list) {
        this.list = list;
    }


    /**
     * Static nested, so items can be created on their own without an outer instance.
     */
    public static class OneBuyListOfGoods {

    /**
        * aid : 103
        * np : 88
        * apn : 10
        * rpn : 10
        * oil : 5
        * ps : 1
        */


        private int stoneoroil;
        private int oilcoin;

        private int aid;
        private String gname;
        private String tu;
        /**
         * An int, so a decimal value such as the 50.00 in the competing item's sample could not be
         * held here.
         */
        private int np;
        private String gdesc;
        private int apn;
        private int rpn;
        private int oil;
        private int ps;
        /**
         * Present only on this item type, not on the competing item.
         */
        private int sf;

         private String cname;
        /**
         * Stored and returned by reference, not copied.
         */
        private List<String> ul;

        public int getStoneoroil() {
            return stoneoroil;
        }

        public void setStoneoroil(int stoneoroil) {
            this.stoneoroil = stoneoroil;
        }

        public int getOilcoin() {
            return oilcoin;
        }

        public void setOilcoin(int oilcoin) {
            this.oilcoin = oilcoin;
        }



        public int getSf() {
            return sf;
        }

        public void setSf(int sf) {
            this.sf = sf;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public int getNp() {
            return np;
        }

        public void setNp(int np) {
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

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public String getTu() {
            return tu;
        }

        public void setTu(String tu) {
            this.tu = tu;
        }

        public List<String> getUl() {
            return ul;
        }

        public void setUl(List<String> ul) {
            this.ul = ul;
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

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because the check uses getClass, a subclass instance with the same aid is not equal.
            if (o == null || getClass() != o.getClass()) return false;
            OneBuyListOfGoods that = (OneBuyListOfGoods) o;
            // Equality ignores every field except aid. Two items with aid 103 but different rpn
            // are equal and collapse to one entry in a HashSet.
            return aid == that.aid;
        }

        @Override
        public int hashCode() {
            // Uses the same Objects.hash as the competing item, so aid 103 gives 31 + 103 = 134,
            // consistent with equals.
            return Objects.hash(aid);
        }
    }
}
