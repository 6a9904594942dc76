/*
 * Row of the t_poi_search table for one searched place, with each @Column field stored. It is
 * filled either from explicit values or from an AMap PoiItem, whose city name, city code, title
 * and coordinates are copied; collection starts false in every constructor.
 */
package com.belroria.roadleader.bean;

import com.amap.api.services.core.PoiItem;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

/**
 * 保存历史搜索的poi点
 */
@Table("t_poi_search")
public class PoiHistoryEvent extends BaseEntity {
    @Column
    public String city;
    @Column
    public String cityCode;
    @Column
    public String address;
    @Column
    public double lat;
    @Column
    public double lon;
    @Column
    public String uid;
    @Column
    public boolean collection;//是否添加至常用地点中

    /**
     * Sets only address, to a clear-history label, leaving lat and lon at 0.0 and the other
     * strings null.
     */
    public PoiHistoryEvent(){
        address="清除历史记录";
    }

    public PoiHistoryEvent(String city, String cityCode, String address, double lat, double lon, String uid) {
        this.city = city;
        this.cityCode = cityCode;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.uid = uid;
    }

    public PoiHistoryEvent(PoiItem poiItem, String uid) {
        this.city = poiItem.getCityName();
        this.cityCode = poiItem.getCityCode();
        this.address = poiItem.getTitle();
        this.lat = poiItem.getLatLonPoint().getLatitude();
        this.lon = poiItem.getLatLonPoint().getLongitude();
        this.uid = uid;
    }
}
