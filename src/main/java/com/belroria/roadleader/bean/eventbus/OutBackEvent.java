/*
 * Has no constructor that takes a value, so the poster must call setFrom before posting or from
 * stays null.
 */
package com.belroria.roadleader.bean.eventbus;

/**
 * Posted when a car screen goes back; from names the fragment that posted it.
 */
public class OutBackEvent {
    private String from;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
