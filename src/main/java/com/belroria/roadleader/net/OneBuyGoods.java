/*
 * Only num and select have setters, so id, n, u and v can only be read through this class.
 */
package com.belroria.roadleader.net;

/**
 * A OneBuy goods item as the transaction and cart replies list it (id, name "n", cover "u", price in
 * ant coins "v"), with the cart quantity and the cart selection. Two items are equal when their ids
 * are, so the cart keeps one entry per goods.
 */
public class OneBuyGoods {
    private String id;
    private String n;
    private String u;
    private int v;
    private int num;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getN() {
        return n;
    }

    public String getU() {
        return u;
    }

    public int getV() {
        return v;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        // An item with a null id equals nothing, itself included, so it never matches in a
        // collection lookup.
        return o instanceof OneBuyGoods && id != null && id.equals(((OneBuyGoods) o).id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so hashed sets and maps group items by id; every null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
