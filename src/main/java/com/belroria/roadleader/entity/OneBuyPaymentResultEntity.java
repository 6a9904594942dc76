/*
 * Holds a single int stat with a getter and setter; an unset value reads 0.
 */
package com.belroria.roadleader.entity;

public class OneBuyPaymentResultEntity {


    /**
     * stat : 1
     */
    private int stat;

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }
}
