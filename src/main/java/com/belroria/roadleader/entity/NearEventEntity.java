/*
 * Holds one roadside event parsed from a JSON object, plus its distance from the user's located
 * city. fromJSON copies each key with org.json's opt getters, so an absent key gives a default
 * value instead of throwing. It then computes dis only when gps holds a comma-separated coordinate
 * pair. geteTitle trims the rc and rn values off the front of the title and writes the shorter
 * title back into the field, so the stored title changes on first read.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.StringUtils;

import org.json.JSONObject;

public class NearEventEntity extends BaseEntity {
    /**
     * Coordinate text that fromJSON hands to GPSHelper.getGPSLatLng with "," as the separator; dis
     * stays at 0 when this text fails the checks there.
     */
    private String gps;//"33.04150000,108.54780000"
    private String rc;
    private String rn;
    private String id;//"F33AF43E-B616-4EE7-8719-771DF13DC50F"
    private String saName;//"G5"
    private String stName;//"神农溪"
    private String stType;//"高速"
    private String stDir;//"全市"
    private String eTitle;//"东往西-和谷服务区-预警-1.广安右幅基1380+050处发生事故，请注意安全行驶。"
    private int cTime;//1442975281
    /**
     * Computed once in fromJSON from the location known at parse time; later location changes are
     * not reflected unless setDis is called.
     */
    private float dis;

    public static NearEventEntity fromJSON(JSONObject jsonObject) {
        NearEventEntity entity = new NearEventEntity();
        entity.gps = jsonObject.optString("gps");
        entity.rc = jsonObject.optString("rc");
        entity.rn = jsonObject.optString("rn");
        entity.id = jsonObject.optString("id");
        entity.saName = jsonObject.optString("saName");
        entity.stName = jsonObject.optString("stName");
        entity.stType = jsonObject.optString("stType");
        entity.stDir = jsonObject.optString("stDir");
        entity.eTitle = jsonObject.optString("eTitle");
        entity.cTime = jsonObject.optInt("cTime");
        // Both checks guard the parse: an entry with no usable gps, or with no comma, keeps dis at
        // 0.0f. The parse dereferences RoadApplication.getInstance().mUser, so the user must
        // already be set when an entry carrying coordinates is parsed.
        if (StringUtils.isValid(entity.gps)) {
            if (entity.gps.contains(",")) {
                entity.dis = GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(),
                        GPSHelper.getGPSLatLng(entity.gps, ","));
            }
        }
        return entity;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSaName() {
        return saName;
    }

    public void setSaName(String saName) {
        this.saName = saName;
    }

    public String getStName() {
        return stName;
    }

    public void setStName(String stName) {
        this.stName = stName;
    }

    public String getStType() {
        return stType;
    }

    public void setStType(String stType) {
        this.stType = stType;
    }

    public String getStDir() {
        return stDir;
    }

    public void setStDir(String stDir) {
        this.stDir = stDir;
    }

    public String geteTitle() {
        // rc is removed before rn. For rc "G5" and rn "X", the title "G5Xabc" becomes "Xabc" and
        // then "abc", but a title that starts with rn followed by rc only loses rn. The result
        // replaces eTitle, so later calls work on the shortened text.
        if (eTitle.startsWith(rc)) eTitle = eTitle.substring(rc.length());
        if (eTitle.startsWith(rn)) eTitle = eTitle.substring(rn.length());
        return eTitle;
    }

    public void seteTitle(String eTitle) {
        this.eTitle = eTitle;
    }

    public int getcTime() {
        return cTime;
    }

    public void setcTime(int cTime) {
        this.cTime = cTime;
    }

    public float getDis() {
        return dis;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }
}
