/*
 * Holds a single int, celebrity, which reads as 0 until setCelebrity is called.
 */
package com.belroria.roadleader.entity;

public class RealNameAuthenticationEntity {
    private int celebrity;

    public int getCelebrity() {
        return celebrity;
    }

    public void setCelebrity(int celebrity) {
        this.celebrity = celebrity;
    }
}
