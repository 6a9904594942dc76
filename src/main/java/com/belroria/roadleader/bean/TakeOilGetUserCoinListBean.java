/*
 * Parsed reply data with getters only; Gson fills the private fields by name, leaving numbers at 0
 * and the list null when a key is absent.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * Another user's oil account as seen when taking from it: totals, yesterday's takings and the
 * coins waiting to be taken.
 */
public class TakeOilGetUserCoinListBean {
    private double coin_total;
    private double coin_yday;
    private double oil_total;
    private double oil_yday;
    /**
     * Shares CoinsBean with TakeOilMainBean, so a change to that class affects both replies.
     */
    private List<CoinsBean> coins;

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
}
