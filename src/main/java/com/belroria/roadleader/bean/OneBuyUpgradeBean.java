/*
 * Plain data holder for an upgrade response: an int result, a double money amount, honour text,
 * the next level number, an order number and aliString, each reached only through its getter and
 * setter. Nothing is validated or derived here; unset numbers stay 0 and unset strings stay null.
 */
package com.belroria.roadleader.bean;

/**
 * 打赏月升级
 */
public class OneBuyUpgradeBean {
    private int result;
    private double money;
    private String honour;
    private int nextlevel;
    private String orderno;
    private String aliString;

    public String getHonour() {
        return honour;
    }

    public void setHonour(String honour) {
        this.honour = honour;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getAliString() {
        return aliString;
    }

    public void setAliString(String aliString) {
        this.aliString = aliString;
    }

    public int getNextlevel() {
        return nextlevel;
    }

    public void setNextlevel(int nextlevel) {
        this.nextlevel = nextlevel;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
}
