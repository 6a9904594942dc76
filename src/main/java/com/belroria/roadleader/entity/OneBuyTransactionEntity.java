/*
 * A read-only pair of an int count and a list of OneBuyGoods from the net package, filled by
 * parsing.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.net.OneBuyGoods;
import java.util.List;

/**
 * The goods to exchange (Gson reads "list") and the user's ant coins ("ac").
 */
public class OneBuyTransactionEntity {
    private int ac;
    private List<OneBuyGoods> list;

    public int getAc() {
        return ac;
    }

    public List<OneBuyGoods> getList() {
        return list;
    }
}
