/*
 * Holds five int values with plain accessors. isSign and isSuccess are ints rather than booleans,
 * so callers compare them against numbers, and every field reads 0 until set.
 */
package com.belroria.roadleader.entity;

public class OilSignInAndInquiryEntity {
    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getOil() {
        return oil;
    }

    public void setOil(int oil) {
        this.oil = oil;
    }

    private int icon;
    private int isSign;
    private int days;
    private int oil;
    private int isSuccess;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }
}
