/*
 * Adds start, middle and end GPS strings and a code to TagEntity's columns for the t_road table.
 * camNum carries no @Column annotation, unlike the other fields.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

@Table("t_road")
public class RoadEntity extends TagEntity {

    @Column
    public String endGps;
    @Column
    public String startGps;
    @Column
    public String code;

    @Column
    public String midGps;

    private int camNum;

    public int getCamNum() {
        return camNum;
    }

    public void setCamNum(int camNum) {
        this.camNum = camNum;
    }

    @Override
    public String toString() {
        // Leaves out midGps, camNum and every inherited field.
        return "RoadEntity{" +
                "endGps='" + endGps + '\'' +
                ", startGps='" + startGps + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
