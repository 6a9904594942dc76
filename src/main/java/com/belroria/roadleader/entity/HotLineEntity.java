/*
 * Immutable once built: all three values are set in the constructor and only getters follow.
 */
package com.belroria.roadleader.entity;

/**
 * A highway service hotline: number, name and icon.
 */
public class HotLineEntity {
    private String hotLine;
    private String name;
    /**
     * An int icon value passed in by the caller.
     */
    private int drawable;

    public HotLineEntity(String hotLine, String name, int drawable) {
        this.hotLine = hotLine;
        this.name = name;
        this.drawable = drawable;
    }

    public String getHotLine() {
        return hotLine;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }
}
