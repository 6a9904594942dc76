/*
 * Immutable pairing of a map position with a speed value, passed between components as a
 * Parcelable.
 */
package com.belroria.roadleader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class GPSSpeed implements Parcelable,Comparable<GPSSpeed> {

    public final LatLng GPS;
    public final double Speed;

    public GPSSpeed(LatLng gps, double speed) {
        GPS = gps;
        Speed = speed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the LatLng as a nested Parcelable, with its class recorded, followed by the speed as
     * a double.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(GPS, 0);
        parcel.writeDouble(Speed);
    }


    public static final Parcelable.Creator<GPSSpeed> CREATOR = new Parcelable.Creator<GPSSpeed>() {
        public GPSSpeed createFromParcel(Parcel in) {
            return new GPSSpeed(in);
        }

        public GPSSpeed[] newArray(int size) {
            return new GPSSpeed[size];
        }
    };

    protected GPSSpeed(Parcel in) {
        // Same order as writeToParcel
        GPS = in.readParcelable(LatLng.class.getClassLoader());
        Speed = in.readDouble();
    }

    @Override
    public int compareTo(GPSSpeed speed) {
        return -1;
    }
}
