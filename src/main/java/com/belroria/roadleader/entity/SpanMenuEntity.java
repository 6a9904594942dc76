/*
 * Keeps an immutable pair of ints, the current direction and the previous one, fixed at
 * construction and exposed only through getters.
 */
package com.belroria.roadleader.entity;

public class SpanMenuEntity {
    final int lastDirection;
    final int direction;

    public SpanMenuEntity(int lastDirection, int direction) {
        this.lastDirection = lastDirection;
        this.direction = direction;
    }

    public int getLastDirection() {
        return lastDirection;
    }

    public int getDirection() {
        return direction;
    }
}
