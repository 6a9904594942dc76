/*
 * Holds one media record: URL strings, a GPS string, two int speeds, a street, a time, the l text,
 * a distance and a bearing. It passes between Android components as a Parcelable. writeToParcel
 * and the protected Parcel constructor are a pair that must list the same ten fields in the same
 * order, and CREATOR is how the platform reaches that constructor. The two public constructors
 * fill different subsets of fields and leave the rest at null or 0.
 */
package com.belroria.roadleader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.utils.StringUtils;

public class PicVideoEntity extends BaseEntity implements Parcelable {
    private String gps;
    private String turl;
    private String url;
    private int avgspeed;
    private int ispeed;
    private String resstreet;
    private String time;
    private String l;
    private float dis;
    private float fBearing;

    public float getfBearing() {
        return fBearing;
    }

    public void setfBearing(float fBearing) {
        this.fBearing = fBearing;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public int getAvgspeed() {
        return avgspeed;
    }

    public void setAvgspeed(int avgspeed) {
        this.avgspeed = avgspeed;
    }

    public int getIspeed() {
        return ispeed;
    }

    public void setIspeed(int ispeed) {
        this.ispeed = ispeed;
    }

    public String getResstreet() {
        return resstreet;
    }

    public void setResstreet(String resstreet) {
        this.resstreet = resstreet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String getL() {
        // Cuts the text just after the first "高速", dropping anything that follows. For example,
        // with l = "京沪高速北段", i = 2 and the result is "京沪高速". This replaces the field itself, so
        // later reads and parceling see the cut value. A null l is returned as is.
        if (l != null && l.contains("高速")) {
            int i = StringUtils.getStringIndex(l, "高速");
            if (i + 2 < l.length()) {
                l = l.substring(0, i + 2);
            }
        }
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    /**
     * Fills the URL, GPS, time and l fields only. Both speeds, dis and fBearing stay 0, and
     * resstreet stays null.
     */
    public PicVideoEntity(String time, String gps, String l, String url, String turl) {
        this.time = time;
        this.gps = gps;
        this.l = l;
        this.url = url;
        this.turl = turl;
    }

    /**
     * This constructor leaves l null, and getL then returns null.
     */
    public PicVideoEntity(String time, String gps, int avgspeed, int ispeed, String resstreet, String url, String turl) {
        // dis and fBearing keep their default 0 here until setDis or setfBearing is called.
        this.time = time;
        this.gps = gps;
        this.avgspeed = avgspeed;
        this.ispeed = ispeed;
        this.resstreet = resstreet;
        this.url = url;
        this.turl = turl;

    }

    public static final int IMAGE = 1;
    public static final int VIDEO = 2;


    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors; every written field
        // is a string, int or float.
        return 0;
    }

    public float getDis() {
        return dis;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format. The Parcel constructor reads in exactly this sequence, so
        // reordering, adding or removing a field on one side alone shifts every later read onto
        // the wrong field.
        dest.writeString(this.time);
        dest.writeString(this.gps);
        dest.writeInt(this.avgspeed);
        dest.writeInt(this.ispeed);
        dest.writeString(this.resstreet);
        dest.writeString(this.url);
        dest.writeString(this.turl);
        // Writes the stored l field directly rather than through getL, so no trimming happens
        // here.
        dest.writeString(this.l);
        dest.writeFloat(this.dis);
        dest.writeFloat(this.fBearing);
    }

    /**
     * Parcel reads are positional, with no field names, so this must mirror writeToParcel line for
     * line.
     */
    protected PicVideoEntity(Parcel in) {
        this.time = in.readString();
        this.gps = in.readString();
        this.avgspeed = in.readInt();
        this.ispeed = in.readInt();
        this.resstreet = in.readString();
        this.url = in.readString();
        this.turl = in.readString();
        this.l = in.readString();
        this.dis = in.readFloat();
        this.fBearing = in.readFloat();
    }

    /**
     * The platform uses this static CREATOR to rebuild objects. newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<PicVideoEntity> CREATOR = new Parcelable.Creator<PicVideoEntity>() {
        @Override
        public PicVideoEntity createFromParcel(Parcel source) {
            return new PicVideoEntity(source);
        }

        @Override
        public PicVideoEntity[] newArray(int size) {
            return new PicVideoEntity[size];
        }
    };
}
