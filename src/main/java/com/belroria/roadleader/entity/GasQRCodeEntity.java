/*
 * Plain data holder of six strings with getters and setters and no logic: errmsg, imgUrl and
 * downloadUrl, plus three code fields.
 */
package com.belroria.roadleader.entity;

/**
 * No constructor is declared, so every field is null until its setter runs; no value is checked.
 */
public class GasQRCodeEntity {

    private String rc;
    private String xxwsbz;
    private String ewmbh;
    private String imgUrl;
    private String errmsg;
    private String downloadUrl;

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getXxwsbz() {
        return xxwsbz;
    }

    public void setXxwsbz(String xxwsbz) {
        this.xxwsbz = xxwsbz;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getEwmbh() {
        return ewmbh;
    }

    public void setEwmbh(String ewmbh) {
        this.ewmbh = ewmbh;
    }
}
