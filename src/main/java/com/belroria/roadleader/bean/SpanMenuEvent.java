/*
 * Carries one int from the menu to its subscribers; the value is fixed at construction and can
 * only be read back.
 */
package com.belroria.roadleader.bean;

/**
 * Posted by SpanMenu when a direction button is picked.
 */
public class SpanMenuEvent {
    private int direction;

    public SpanMenuEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
