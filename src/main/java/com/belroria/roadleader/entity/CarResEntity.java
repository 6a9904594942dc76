package com.belroria.roadleader.entity;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.map.GPSHelper;

import org.json.JSONObject;

public class CarResEntity extends ResEntity {
    private String t;
    private String rs;
    private int is;
    private int as;
    private String gps;
    private String dis;

    public CarResEntity() {
        super();
    }

    public CarResEntity(JSONObject object) {
        super();
        setU(object.optString("u"));
        setTu(object.optString("tu"));
        setType(object.optInt("rt"));
        t = object.optString("t");
        rs = object.optString("rs");
        is = object.optInt("is");
        as = object.optInt("as");
        gps = object.optString("gps");
        // dis stays null when the user has no located-city GPS. getLocatedCityGPS is called twice,
        // so the value can differ between the check and the use.
        if (RoadApplication.getInstance().mUser.getLocatedCityGPS() != null)
            dis = GPSHelper.getDescDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(), GPSHelper.getGPSLatLng(gps, ","));
    }


    /**
     * @return the gps
     */
    public String getGps() {
        return gps;
    }

    /**
     * @param gps the gps to set
     */
    public void setGps(String gps) {
        this.gps = gps;
    }

    /**
     * @return the rs
     */
    public String getRs() {
        return rs;
    }

    /**
     * @param rs the rs to set
     */
    public void setRs(String rs) {
        this.rs = rs;
    }

    /**
     * @return the t
     */
    @Override
    public String getT() {
        return t;
    }

    /**
     * @param t the t to set
     */
    @Override
    public void setT(String t) {
        this.t = t;
    }

    /**
     * @return the is
     */
    public int getIs() {
        return is;
    }

    /**
     * @param is the is to set
     */
    public void setIs(int is) {
        this.is = is;
    }

    /**
     * @return the as
     */
    public int getAs() {
        return as;
    }

    /**
     * @param as the as to set
     */
    public void setAs(int as) {
        this.as = as;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    /**
     * @return the full picture of a picture entry (type 1), the thumbnail of a video
     */
    public String getSourcePic() {
        return getType() == 1 ? getU() : getTu();
    }


}
