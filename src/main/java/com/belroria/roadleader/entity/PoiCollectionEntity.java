/*
 * Stores a saved place in the t_poi_collection table, with each @Column field as one column. The
 * second constructor copies city, city code, address and coordinates from a PoiHistoryEvent and
 * adds the given user id. Passing a null event throws a NullPointerException.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

/**
 *地点收藏信息
 */
@Table(value = "t_poi_collection")
public class PoiCollectionEntity extends BaseEntity {
    //城市
    @Column
    public  String city;
    //城市编码
    @Column
    public  String cityCode;
    //地址详情
    @Column
    public  String address;
    //纬度
    @Column
    public  double lat;
    //经度
    @Column
    public  double lon;
    //用户编号
    @Column
    public  String uid;

    public  PoiCollectionEntity() {
        super();
    }

    public  PoiCollectionEntity(PoiHistoryEvent event, String uid) {
        super();
        this.city=event.city;
        this.cityCode=event.cityCode;
        this.address=event.address;
        this.lat = event.lat;
        this.lon = event.lon;
        this.uid = uid;
    }
}
