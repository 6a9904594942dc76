/*
 * City record stored in table t_city through PersistenceHelper. Only fields marked Column, here
 * dn, code and radius plus any inherited ones, become columns.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

/**
 * 城市实体类
 * t_city
 */

@Table("t_city")
public class CityEntity extends TagEntity {

    @Column
    public String dn; //省份名称

    @Column
    public String code;

    /**
     * Has no Column annotation, so pinyin is never written to or read from t_city and exists only
     * in memory.
     */
    public String pinyin; //城市拼音信息 例如：huhehaote

    @Column
    public int radius;  //城市半径

    public String getDn() {
        return dn;
    }
    public void setDn(String dn) {
        this.dn = dn;
    }

    public CityEntity() {
    }

    /**
     * Leaves code null and radius 0.
     */
    public CityEntity(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public CityEntity(int id, String code, String city, String gps, int radius) {
        this.id = id;
        this.code = code;
        this.name = city;
        this.gps = gps;
        this.radius = radius;
    }

    @Override
    public String toString() {
        // Leaves out dn, pinyin and radius.
        return "CityEntity{" +
                "city='" + name + '\'' +
                ", id=" + id +
                ", code='" + code + '\'' +
                ", gps='" + gps + '\'' +
                '}';
    }
}
