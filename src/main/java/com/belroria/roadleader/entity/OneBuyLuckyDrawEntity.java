/*
 * Holds two values, stone as a float and orderid as an int, with plain accessors.
 */
package com.belroria.roadleader.entity;

public class OneBuyLuckyDrawEntity {


    /**
     * stone : 811
     * orderid : 8
     */
    private float stone;
    /**
     * Defaults to 0 when never set.
     */
    private int orderid;

    public float getStone() {
        return stone;
    }

    public void setStone(float stone) {
        this.stone = stone;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }
}
