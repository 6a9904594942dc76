/*
 * Detail record for one picture item, shown through ItemFlipper and passed between Android
 * components as a Parcelable. setJson reads speeds, time, rs and rt from JSON, and derives a
 * position and a bearing from the "g" string. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.belroria.roadleader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.view.ItemFlipper;

import org.json.JSONObject;

public class ItemDetailPic extends ItemFlipper implements Parcelable {
    public Double is; //流速
    public Double as; //平均速度
    public LatLng gps;
    public float fBearing;

    /**
     * Only img_url is set here; is and as stay null until setJson runs.
     */
    public ItemDetailPic(int pos, String url) {
        this.img_url = url;
    }

    public String t;
    public String rs;
    public int rt;
    public String img_url;

    /**
     * optDouble gives NaN for a missing or non-numeric "as" or "is".
     */
    public void setJson(JSONObject js) {
        as = js.optDouble("as");
        is = js.optDouble("is");
        t = js.optString("t");
        rs = js.optString("rs");
        rt = js.optInt("rt");

        // The same g string gives two points through GPSHelper: gps and gps_start. fBearing is
        // then computed from the pair by GPSHelper.getRag.
        String g = js.optString("g");
        gps = GPSHelper.getGPSLatLng(g, ",");
        LatLng gps_start = GPSHelper.getLastGPSLatLng(g, ",");
        //bearing
        fBearing = GPSHelper.getRag(gps, gps_start);
    }

    @Override
    public String toString() {
        return "ItemDetailPic{" +
                "as=" + as +
                ", is=" + is +
                ", img_url='" + img_url + '\'' +
                ", gps=" + gps +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeDouble unboxes is and as, so a null from an item never given JSON throws
        // NullPointerException. The write order must match the Parcel constructor exactly.
        dest.writeDouble(this.is);
        dest.writeDouble(this.as);
        dest.writeString(this.t);
        dest.writeString(this.rs);
        dest.writeParcelable(this.gps, 0);
        dest.writeFloat(this.fBearing);
        dest.writeInt(this.rt);
        dest.writeString(this.img_url);
    }

    /**
     * Reads in the same order writeToParcel writes; adding a field means changing both methods in
     * step.
     */
    protected ItemDetailPic(Parcel in) {
        this.is = in.readDouble();
        this.as = in.readDouble();
        this.t = in.readString();
        this.rs = in.readString();
        // LatLng's own class loader is passed so readParcelable can rebuild the map type.
        this.gps = in.readParcelable(LatLng.class.getClassLoader());
        this.fBearing = in.readFloat();
        this.rt = in.readInt();
        this.img_url = in.readString();
    }

    public static final Parcelable.Creator<ItemDetailPic> CREATOR = new Parcelable.Creator<ItemDetailPic>() {
        public ItemDetailPic createFromParcel(Parcel source) {
            return new ItemDetailPic(source);
        }

        public ItemDetailPic[] newArray(int size) {
            return new ItemDetailPic[size];
        }
    };
}
