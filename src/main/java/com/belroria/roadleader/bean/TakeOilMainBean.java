/*
 * Gson fills every field from one reply and the class only exposes them; the nested OwnerBean rows
 * hold each nearby user's userid, name, head and dnce as strings.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * The take-oil page: the user's totals and yesterday's takings, their waiting coins, how many
 * takes are left today and the nearby users to take from.
 */
public class TakeOilMainBean {
    private double coin_total;
    private double coin_yday;
    private double oil_total;
    private double oil_yday;
    private List<CoinsBean> coins;
    /**
     * A missing key leaves 0, which cannot be told apart from no takes left.
     */
    private int times;
    /**
     * Null rather than empty when the reply has no owner key, so callers that loop over it must
     * check first.
     */
    private List<OwnerBean> owner;

    public double getCoin_total() {
        return coin_total;
    }

    public double getCoin_yday() {
        return coin_yday;
    }

    public double getOil_total() {
        return oil_total;
    }

    public double getOil_yday() {
        return oil_yday;
    }

    public List<CoinsBean> getCoins() {
        return coins;
    }

    public int getTimes() {
        return times;
    }

    public List<OwnerBean> getOwner() {
        return owner;
    }

    /**
     * One nearby user; every value stays a string as sent, so any numeric use needs parsing by the
     * caller.
     */
    public static class OwnerBean {
        private String userid;
        private String name;
        private String head;
        private String dnce;

        public String getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getHead() {
            return head;
        }

        public String getDnce() {
            return dnce;
        }
    }
}
