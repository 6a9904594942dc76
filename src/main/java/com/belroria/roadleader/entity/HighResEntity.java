/*
 * Models one map marker built from a JSON object with short keys. It carries a GPS string, a place
 * name, a time and a city id, and supplies what the clustering map needs: a position from
 * getPosition and an inflated marker view from getIconView. The JSON constructor fills the fields
 * and, when the user's located city has coordinates, stores in dis the distance from that city to
 * the point. cn keeps the place name exactly as received, while getLocation trims its copy in
 * location.
 */
package com.belroria.roadleader.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.map.ClusterItem;

import org.json.JSONObject;

public class HighResEntity extends ResEntity implements ClusterItem {
    private String TAG = HighResEntity.class.getSimpleName();
    private String gps;
    private String location;
    private String time;
    private String cid;//城市id
    private String cn;//城市
    private String rn;//路名称
    private String rc;//路 code
    private float dis;//当前城市距离

    public HighResEntity() {
    }

    public HighResEntity(JSONObject jsonObject) {
        super();
        initData(jsonObject);
    }

    private void initData(JSONObject jsonObject) {
        setU(jsonObject.optString("u"));
        // type falls back to 1 when the key is absent, so such markers get the capture icon in
        // getIconView.
        setType(jsonObject.optInt("type",1));
        gps = jsonObject.optString("g");
        location = jsonObject.optString("l");
        time = jsonObject.optString("t");
        cid = jsonObject.optString("cid");
        // cn is copied before getLocation can trim location, so it always holds the full received
        // text.
        cn=location;
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        // dis is only computed when the located city's coordinates are known; otherwise it stays
        // at its default of 0.
        if (latLng != null) {
            LatLng locatedCityLatLng = latLng;
            // The point's coordinates come from splitting the g string on a comma through
            // GPSHelper.
            LatLng pLatLng = GPSHelper.getGPSLatLng(gps, ",");// 点的gps
            dis = GPSHelper.getDis(locatedCityLatLng, pLatLng);
        }
    }


    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getLocation() {
        // Keeps only the text after the two characters of "高速", starting at the index
        // StringUtils.getStringIndex gives. The result is written back into location, so every
        // later call works on the already trimmed text.
        if (location != null && location.contains("高速")) {
            int index = StringUtils.getStringIndex(location, "高速");
            // When "高速" ends the string there is nothing after it, so the text is left unchanged.
            if (index + 2 < location.length()) {
                location = location.substring(index + 2, location.length());
            }
        }
        return location;
    }

    public View getIconView(Context context, boolean click) {
        View vw = LayoutInflater.from(context).inflate(R.layout.view_mark_high, null);
        // Types other than 1 and 2 set no image and return the layout as inflated.
        switch (getType()) {
            case 1:
                // click picks the highlighted capture icon for a selected marker.
                if (click) {
                    ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.icon_high_capture_select);
                } else {
                    ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.icon_high_capture);
                }
                break;
            case 2:
                if (click) {
                    ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
                } else {
                    ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
                }
                break;
        }
        return vw;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public float getDis() {
        return dis;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    @Override
    public String toString() {
        return "HighResEntity{" +
                "gps='" + gps + '\'' +
                ", location='" + location + '\'' +
                ", u='" + getU() + '\'' +
                '}';
    }

    @Override
    public LatLng getPosition() {
        // Parsed from gps on every call, so a later setGps moves the clustered position.
        LatLng latLng = GPSHelper.getGPSLatLng(getGps(), ",");
        return latLng;
    }
}
