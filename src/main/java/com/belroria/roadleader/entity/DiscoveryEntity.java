/*
 * Built in code rather than parsed. The no-argument constructor leaves itemType at 0, a section
 * title, while the four-argument one sets itemType 1 for an entry. The other values are filled
 * through setters as the page is built.
 */
package com.belroria.roadleader.entity;

/**
 * A row of the discovery page: item type 0 is a section title, 1 an entry with icon, text, user
 * count and a follow switch.
 */
public class DiscoveryEntity {
    private int itemType;
    private String name;
    private String type;
    private String describe;
    /**
     * An icon value as an int, set after construction; it stays 0 until setDrawable is called.
     */
    private int drawable;
    private int num;
    /**
     * Set only by the four-argument constructor; there is no setter for it.
     */
    private boolean usable;
    private boolean test;
    /**
     * Starts false and changes only through setAttention.
     */
    private boolean attention;

    public DiscoveryEntity() {
    }

    public DiscoveryEntity(String name, String type, String describe, boolean usable) {
        // Fixed at 1 so that every row built this way is an entry; setItemType can still change it
        // later.
        this.itemType = 1;
        this.name = name;
        this.type = type;
        this.describe = describe;
        this.usable = usable;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isUsable() {
        return usable;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
