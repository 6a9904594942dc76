/*
 * A read-only rule made of an int type and two float bounds; nothing here checks that initVal is
 * at or below maxVal.
 */
package com.belroria.roadleader.entity;

/**
 * The red packet rule of an FM room: type 1 random amounts, else fixed; the start and top values.
 */
public class RedPacketRule {
    private int type;
    private float initVal;
    private float maxVal;

    public int getType() {
        return type;
    }

    public float getInitVal() {
        return initVal;
    }

    public float getMaxVal() {
        return maxVal;
    }
}
