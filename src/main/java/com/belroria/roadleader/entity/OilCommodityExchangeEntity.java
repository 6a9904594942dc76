/*
 * Carries three totals as plain strings with getters and setters and no parsing. Callers that need
 * numbers must convert them and handle text that is not numeric; an unset total is null rather
 * than 0.
 */
package com.belroria.roadleader.entity;

public class OilCommodityExchangeEntity {


    /**
     * coin_total : 100000000
     * card_total : 1000
     * cash_total : 100
     */
    private String coin_total;
    private String card_total;
    private String cash_total;

    public String getCoin_total() {
        return coin_total;
    }

    public void setCoin_total(String coin_total) {
        this.coin_total = coin_total;
    }

    public String getCard_total() {
        return card_total;
    }

    public void setCard_total(String card_total) {
        this.card_total = card_total;
    }

    public String getCash_total() {
        return cash_total;
    }

    public void setCash_total(String cash_total) {
        this.cash_total = cash_total;
    }
}
