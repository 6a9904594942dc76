// Stand-in for the navigation engine's turn-by-turn step. The icon types are distinct codes for the
// turns the route list draws.
package com.amap.api.navi.model;

public class AMapNaviGuide {
    public static final int IconTypeLeft = 1;
    public static final int IconTypeRight = 2;
    public static final int IconTypeLeftFront = 3;
    public static final int IconTypeRightFront = 4;
    public static final int IconTypeLeftBack = 5;
    public static final int IconTypeRightBack = 6;
    public static final int IconTypeLeftAndAround = 7;
    public static final int IconTypeStraight = 8;
    public static final int IconTypeArrivedDestination = 9;

    private final String name;
    private final int length;
    private final int iconType;

    public AMapNaviGuide(String name, int length, int iconType) {
        this.name = name;
        this.length = length;
        this.iconType = iconType;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public int getIconType() {
        return iconType;
    }
}
