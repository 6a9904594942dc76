/*
 * Holds two totals as BigDecimal, so decimal amounts stay exact. Both stay null until set, so
 * callers must handle null before doing arithmetic.
 */
package com.belroria.roadleader.entity;

import java.math.BigDecimal;

public class OneBuyRealTimeQueryEntity {
    private BigDecimal coin_total;
    private BigDecimal store_total;

    public BigDecimal getCoin_total() {
        return coin_total;
    }

    public void setCoin_total(BigDecimal coin_total) {
        this.coin_total = coin_total;
    }

    public BigDecimal getStore_total() {
        return store_total;
    }

    public void setStore_total(BigDecimal store_total) {
        this.store_total = store_total;
    }
}
