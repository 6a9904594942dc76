/*
 * Read-only reply holder; a missing key leaves a field at 0, so a missing result reads the same as
 * a take that worked.
 */
package com.belroria.roadleader.bean;

/**
 * Reply to taking oil coins: result 0 when taken, and the coin total after it.
 */
public class TakeOilBean {
    private int result;
    private double coin_total;

    public int getResult() {
        return result;
    }

    public double getCoin_total() {
        return coin_total;
    }
}
