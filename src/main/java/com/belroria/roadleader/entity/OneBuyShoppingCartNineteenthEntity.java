/*
 * Holds a list of OneBuyGoods and a single float behind plain getters and setters. The list stays
 * null and the float stays 0 until their setters run.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.net.OneBuyGoods;

import java.util.List;

public class OneBuyShoppingCartNineteenthEntity {
    private float ac;
    private List<OneBuyGoods> list;

    public List<OneBuyGoods> getList() {
        return list;
    }

    public void setList(List<OneBuyGoods> list) {
        this.list = list;
    }

    public float getAc() {
        return ac;
    }

    public void setAc(float ac) {
        this.ac = ac;
    }
}
