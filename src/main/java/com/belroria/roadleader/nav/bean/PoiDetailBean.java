/*
 * Adds an addressDetail string and a float distance to the address entity, can be sent through a
 * Parcel, and orders by distance through Comparable. Only start-side fields travel through the
 * Parcel, so a rebuilt copy has its end fields, type, uid and identity at their defaults.
 */
package com.belroria.roadleader.nav.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.roadleader.utils.NumberUtil;

public class PoiDetailBean extends NavAddressEntity implements Parcelable , Comparable<PoiDetailBean> {
    public String addressDetail;
    public float distance;
	
	public PoiDetailBean() {
	}

    public PoiDetailBean(String address, String city, String cityCode) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    /**
     * Returns the distance as a string formatted by NumberUtil.floatOne, while setDistance takes
     * the raw float.
     */
    public String getDistance() {
        return NumberUtil.floatOne(distance);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Yields just the address, so anything that shows the bean as text shows only the address.
     */
    public String toString() {
        return this.address;
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<PoiDetailBean> CREATOR = new Creator<PoiDetailBean>() {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other shifts every later value.
        public PoiDetailBean createFromParcel(Parcel source) {
            PoiDetailBean worker = new PoiDetailBean();

            worker.address = source.readString();
            worker.city = source.readString();
            worker.cityCode = source.readString();
            worker.latitude = source.readDouble();
            worker.longitude = source.readDouble();
            worker.distance = source.readFloat();
            worker.addressDetail = source.readString();

            return worker;
        }

        @Override
        public PoiDetailBean[] newArray(int size) {
            return new PoiDetailBean[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.cityCode);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeFloat(this.distance);
        dest.writeString(this.addressDetail);
    }

    @Override
    public int compareTo(PoiDetailBean another) {
        if (another == null || distance > another.distance) {
            return 1;
        } else if (distance < another.distance) {
            return -1;
        } else {
            return 0;
        }
    }
}
