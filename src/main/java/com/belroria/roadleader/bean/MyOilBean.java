/*
 * Serializable model of the user's oil account, read-only after parsing. Totals and yesterday's
 * figures are doubles, and coins and stealrec are nested lists. Serializable lets the bean travel
 * whole in an Intent or Bundle, which needs every nested element type to be Serializable as well.
 */
package com.belroria.roadleader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's oil account: name, head, level and title, coin and oil totals with yesterday's
 * takings, the coins waiting to be picked and who took oil lately.
 */
public class MyOilBean implements Serializable {
    private String name;
    private String head;
    private int level;
    private String honour;
    /**
     * Amounts are binary doubles, so 0.1 + 0.2 gives 0.30000000000000004 and sums need rounding
     * before display.
     */
    private double coin_total;
    private double coin_yday;
    private double oil_total;
    private double oil_yday;
    /**
     * Gson leaves a list null when its field is missing from the reply, so check before iterating.
     */
    private List<CoinsBean> coins;
    private List<StealrecBean> stealrec;

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public int getLevel() {
        return level;
    }

    public String getHonour() {
        return honour;
    }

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

    public List<StealrecBean> getStealrec() {
        return stealrec;
    }

    /**
     * Also Serializable, because it sits in the stealrec list that is serialized with the outer
     * bean.
     */
    public static class StealrecBean implements Serializable {
        private String h;
        private String n;
        private String t;
        private double v;

        public String getH() {
            return h;
        }

        public String getN() {
            return n;
        }

        public String getT() {
            return t;
        }

        public double getV() {
            return v;
        }
    }
}
