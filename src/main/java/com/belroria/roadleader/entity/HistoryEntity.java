/*
 * Row type for the t_search table, with every field annotated @Column. It stores a start and an
 * end address with their coordinates, a user id, and up to two waypoint addresses with their
 * coordinates.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

@Table("t_search")
public class HistoryEntity extends BaseEntity {
    @Column
    public String start_address;
    @Column
    public String end_address;
    @Column
    public double start_lat;
    @Column
    public double start_lon;
    @Column
    public double end_lat;
    @Column
    public double end_lon;

    @Column
    public String uid;

    @Column
    public String way_one_address;
    @Column
    public String way_two_address;
    @Column
    public double way_lat1;
    @Column
    public double way_lon1;
    @Column
    public double way_lat2;
    @Column
    public double way_lon2;

    public HistoryEntity() {
    }

    /**
     * Sets only the start, end and uid fields, so the waypoint fields keep their defaults: null
     * addresses and 0.0 coordinates.
     */
    public HistoryEntity(String start_address, String end_address, double start_lat, double start_lon, double end_lat, double end_lon,String uid) {
        this.start_address = start_address;
        this.end_address = end_address;
        this.start_lat = start_lat;
        this.start_lon = start_lon;
        this.end_lat = end_lat;
        this.end_lon = end_lon;
        this.uid = uid;
    }

}
