/*
 * Two strings read by Gson from the code's text; either one is null when its key is missing.
 */
package com.belroria.roadleader.entity;

/**
 * What the gas station's pay code holds (Gson reads it): the station account and the code number.
 */
public class GasCashierDeskEntity {
    private String userid;
    private String ewmbh;

    public String getUserid() {
        return userid;
    }

    public String getEwmbh() {
        return ewmbh;
    }
}
