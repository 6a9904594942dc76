/*
 * A read-only profile record filled by parsing, mixing primitive and boxed number fields.
 */
package com.belroria.roadleader.entity;

/**
 * The user's shop profile: head, nick, mobile, level and title, oil, coins and stones.
 */
public class OneBuyUserInformationEntity {
    private String head;
    private String nick;
    private String mobile;
    /**
     * level is a primitive int, so unlike the boxed totals below it reads 0 when the key is
     * absent.
     */
    private int level;
    private String honour;
    /**
     * oil_total, coin_total and stones are boxed, so a missing key leaves null rather than 0.
     * Unboxing one directly into a double or int then throws NullPointerException.
     */
    private Double oil_total;
    private Double coin_total;
    private Integer stones;

    public String getHead() {
        return head;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    public int getLevel() {
        return level;
    }

    public String getHonour() {
        return honour;
    }

    public Double getOil_total() {
        return oil_total;
    }

    public Double getCoin_total() {
        return coin_total;
    }

    public Integer getStones() {
        return stones;
    }
}
