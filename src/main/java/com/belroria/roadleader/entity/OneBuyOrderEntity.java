/*
 * Holds one string, filled by parsing and returned unchanged by its getter.
 */
package com.belroria.roadleader.entity;

/**
 * A placed order: the signed order text to hand to the payment app.
 */
public class OneBuyOrderEntity {
    private String aliString;

    public String getAliString() {
        return aliString;
    }
}
