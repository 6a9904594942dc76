/*
 * Describes one row of the t_nav_historyaddress_hint table. A row holds a start place in address,
 * city, cityCode, latitude and longitude, an end place in the e-prefixed fields, a type code, uid
 * and detail_address. identity and the dates are inherited from BaseEntity. NavAddressDao filters
 * on type: rows below 2 come back from the per-uid address list, 2 from the route list and 3 from
 * the destination list. The getEnd and setEnd accessors read and write the e-prefixed fields.
 */
package com.belroria.roadleader.nav.bean;

import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;

@Table("t_nav_historyaddress_hint")
public class NavAddressEntity  extends BaseEntity{
    @Column
    public String address;

    @Column
    public String city;

    @Column
    public String cityCode;

    @Column
    public double latitude;

    @Column
    public double longitude;

    @Column
    public String eAddress;

    @Column
    public String eCity;

    @Column
    public String eCityCode;

    @Column
    public double eLatitude;

    @Column
    public double eLongitude;

    /**
     * Type code that NavAddressDao filters on; the default 0 puts a new entity in the type<2
     * group.
     */
    @Column
    public int type;

    @Column
    public String detail_address;
    @Column
    public String uid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public NavAddressEntity(){

    }
    /**
     * Builds a route entry. entity1's start fields become the start, and entity2's start fields,
     * not its e-prefixed ones, become the end. type is fixed at 2 so getNavRoadEntityListSortDesc
     * returns it, while uid and detail_address stay null.
     */
    public NavAddressEntity(NavAddressEntity entity1, NavAddressEntity entity2) {
        this.address = entity1.getAddress();
        this.city = entity1.getCity();
        this.cityCode = entity1.getCityCode();
        this.latitude = entity1.getLatitude();
        this.longitude = entity1.getLongitude();

        this.eAddress = entity2.getAddress();
        this.eCity = entity2.getCity();
        this.eCityCode = entity2.getCityCode();
        this.eLatitude = entity2.getLatitude();
        this.eLongitude = entity2.getLongitude();
        this.type = 2;
    }

    /**
     * Leaves coordinates at 0.0 and type at 0.
     */
    public NavAddressEntity(String address, String city, String cityCode){
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEndAddress() {
        return eAddress;
    }

    public void setEndAddress(String endAddress) {
        this.eAddress = endAddress;
    }

    public String getEndCity() {
        return eCity;
    }

    public void setEndCity(String endCity) {
        this.eCity = endCity;
    }

    public String getEndCityCode() {
        return eCityCode;
    }

    public void setEndCityCode(String endCityCode) {
        this.eCityCode = endCityCode;
    }

    public double getEndLatitude() {
        return eLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.eLatitude = endLatitude;
    }

    public double getEndLongitude() {
        return eLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.eLongitude = endLongitude;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }
    /**
     * Prints only the two addresses and their coordinates; city, codes, type and uid are left out.
     */
    @Override
    public String toString() {
        return "NavAddressEntity{" +
                "address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", eAddress='" + eAddress + '\'' +
                ", eLatitude=" + eLatitude +
                ", eLongitude=" + eLongitude +
                '}';
    }
    public String gps;
}
