/*
 * Plain data tree with no logic. The top level carries des, rc, one BindBean and a list of
 * CitylstBean, and each CitylstBean carries its own lists of GasStationEntity and YjshlstBean.
 * Every value, amounts included, is kept as a String, so any numeric use needs parsing by the
 * caller. Getters return the stored objects and setters keep the given references, so lists are
 * shared, not copied.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class CheapGasEntity {

    private String des;
    private String rc;
    /**
     * Null until setBind is called; nothing here creates a default.
     */
    private BindBean bind;
    /**
     * Null until set, so callers must check before iterating.
     */
    private List<CitylstBean> citylst;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public BindBean getBind() {
        return bind;
    }

    public void setBind(BindBean bind) {
        this.bind = bind;
    }

    public List<CitylstBean> getCitylst() {
        return citylst;
    }

    public void setCitylst(List<CitylstBean> citylst) {
        this.citylst = citylst;
    }

    /**
     * Static nested, so it can be created without a CheapGasEntity instance.
     */
    public static class BindBean {

        private String balance;
        private String accountname;
        private String bindcitycode;
        private String bindcityname;

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getAccountname() {
            return accountname;
        }

        public void setAccountname(String accountname) {
            this.accountname = accountname;
        }

        public String getBindcitycode() {
            return bindcitycode;
        }

        public void setBindcitycode(String bindcitycode) {
            this.bindcitycode = bindcitycode;
        }

        public String getBindcityname() {
            return bindcityname;
        }

        public void setBindcityname(String bindcityname) {
            this.bindcityname = bindcityname;
        }
    }

    /**
     * Static nested; one instance stands for each entry of citylst.
     */
    public static class CitylstBean {

        private String cityname;
        private String citycode;
        /**
         * giveamount and minrecamount stay Strings, and no numeric conversion happens in this
         * class.
         */
        private String giveamount;
        private String minrecamount;
        /**
         * Null unless setBusiness is called.
         */
        private List<GasStationEntity> business;
        private List<YjshlstBean> yjshlst;

        public String getCityname() {
            return cityname;
        }

        public void setCityname(String cityname) {
            this.cityname = cityname;
        }

        public String getCitycode() {
            return citycode;
        }

        public void setCitycode(String citycode) {
            this.citycode = citycode;
        }

        public List<GasStationEntity> getBusiness() {
            return business;
        }

        public void setBusiness(List<GasStationEntity> business) {
            this.business = business;
        }

        public String getGiveamount() {
            return giveamount;
        }

        public void setGiveamount(String giveamount) {
            this.giveamount = giveamount;
        }

        public String getMinrecamount() {
            return minrecamount;
        }

        public void setMinrecamount(String minrecamount) {
            this.minrecamount = minrecamount;
        }

        public List<YjshlstBean> getYjshlst() {
            return yjshlst;
        }

        public void setYjshlst(List<YjshlstBean> yjshlst) {
            this.yjshlst = yjshlst;
        }

        /**
         * Nested two levels deep but still static, so it needs no enclosing instance either.
         */
        public static class YjshlstBean {

            private String yjshdm;
            private String yjshmc;
            private String shkmc;

            public String getYjshdm() {
                return yjshdm;
            }

            public void setYjshdm(String yjshdm) {
                this.yjshdm = yjshdm;
            }

            public String getYjshmc() {
                return yjshmc;
            }

            public void setYjshmc(String yjshmc) {
                this.yjshmc = yjshmc;
            }

            public String getShkmc() {
                return shkmc;
            }

            public void setShkmc(String shkmc) {
                this.shkmc = shkmc;
            }
        }
    }
}
