/*
 * Builds one map item from a JSON object, keeping selected string and number fields, a request
 * body string in jsPost, a LatLng and a float bearing, and can pass itself between Android
 * components as a Parcelable. The JSON constructor is the normal entry point. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. json, marker and nPos are
 * not among those fields, so a copy rebuilt from a Parcel has null json and marker and nPos back
 * at -1.
 */
package com.belroria.roadleader.nav.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.map.GPSHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPm implements Parcelable {
    public int nPos =-1;
    public String jsPost;
    public int nRT;
    public double as,is;
    public String t;
    public String mt,strImgUrl,u,rs;
    public LatLng gps;
    public float fBearing;
    public JSONObject json;
    public Marker marker;

    /**
     * Missing keys do not throw here: optDouble gives NaN, optInt gives 0 and optString gives an
     * empty string.
     */
    public ItemPm(JSONObject json, int nType){
        this.json = json;
        this.is = json.optDouble("is");
        this.as = json.optDouble("as");
        nRT = json.optInt("rt");
        // type 1 posts a list of ids, every other type a single id
        if(nRT == 1) {
            // For example, ids ["a","b"] gives {"ids":["a","b"]}. With no ids array, an id of 7
            // gives {"ids":["7"]}. For any other nRT the same id gives {"id":"7"}.
            JSONArray ids = json.optJSONArray("ids");
            if(ids == null){
                jsPost = "{\"ids\":[\"" + json.optString("id") + "\"]}";
            }else{
                jsPost = "{\"ids\":" + ids.toString() + "}";
            }
        }else{
            jsPost = "{\"id\":\"" + json.optString("id") + "\"}";
            // mt is filled only when nRT is not 1, so it stays null for type 1 items.
            mt = json.optString("mt");
        }
        strImgUrl = json.optString("tu");
        t = json.optString("t");
        rs = json.optString("rs");
        // et is read only for nRT 3 and otherwise keeps its default 0, which is also what
        // writeToParcel then writes.
        if(nRT == 3) {
            et = json.optInt("et");
        }
        u = json.optString("u");
        String g = json.optString("g");
        // Both points are parsed from the same "g" string with "," passed as separator, and
        // fBearing is GPSHelper.getRag of them in this order.
        gps = GPSHelper.getGPSLatLng(g,",");
        LatLng gps_start = GPSHelper.getLastGPSLatLng(g,",");
        this.fBearing = GPSHelper.getRag(gps, gps_start);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.jsPost);
        dest.writeInt(this.nRT);
        dest.writeDouble(this.as);
        dest.writeDouble(this.is);
        dest.writeString(this.t);
        dest.writeString(this.mt);
        dest.writeString(this.rs);
        dest.writeInt(this.et);
        dest.writeString(this.strImgUrl);
        dest.writeString(this.u);
        dest.writeParcelable(this.gps, 0);
        dest.writeFloat(this.fBearing);
    }

    int et;


    protected ItemPm(Parcel in) {
        this.jsPost = in.readString();
        this.nRT = in.readInt();
        this.as = in.readDouble();
        this.is = in.readDouble();
        this.t = in.readString();
        this.mt = in.readString();
        this.rs = in.readString();
        this.et = in.readInt();
        this.strImgUrl = in.readString();
        this.u = in.readString();
        // readParcelable needs LatLng's class loader to rebuild the value written with
        // writeParcelable above.
        this.gps = in.readParcelable(LatLng.class.getClassLoader());
        this.fBearing = in.readFloat();
    }

    /**
     * Android uses this to rebuild instances and arrays on the receiving side; it routes to the
     * Parcel constructor.
     */
    public static final Creator<ItemPm> CREATOR = new Creator<ItemPm>() {
        @Override
        public ItemPm createFromParcel(Parcel source) {
            return new ItemPm(source);
        }

        @Override
        public ItemPm[] newArray(int size) {
            return new ItemPm[size];
        }
    };
}
