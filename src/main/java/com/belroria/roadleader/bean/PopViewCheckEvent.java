/*
 * Pairs a filter entry's type and et with a check flag. type and et are fixed by the constructor
 * and only check can change, so a single instance can be toggled in place.
 */
package com.belroria.roadleader.bean;

/**
 * One event type of the highway filter: its type, its name and whether it is shown.
 */
public class PopViewCheckEvent {
    private int type;
    private String et;
    private boolean check;

    public PopViewCheckEvent(int type, String et, boolean check) {
        this.type = type;
        this.et = et;
        this.check = check;
    }

    public int getType() {
        return type;
    }

    public String getEt() {
        return et;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
