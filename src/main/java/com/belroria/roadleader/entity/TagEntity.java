/*
 * Base record with name, gps and orderId columns, extended by RoadEntity. The two-argument
 * constructor fills name and gps and leaves orderId at 0.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;

import java.io.Serializable;

public class TagEntity extends BaseEntity implements Serializable {

    public TagEntity() {
        super();
    }

    public TagEntity(String name, String gps) {
        super();
        this.name = name;
        this.gps = gps;
    }

    @Column
    public String name;
    @Column
    public String gps;
    @Column
    public int orderId;
}
