/*
 * Holds a road code rc and a list of fence points, each with a code, a "lng,lat" coordinate
 * string, a scope, a direction and a text content, as in the JSON samples kept in the class
 * comments. The classes have no parsing logic and are filled through their setters. getLatLng
 * turns a point's coordinate string into a map LatLng. Each point also keeps a previousPlayedTime
 * timestamp of its own.
 */
package com.belroria.roadleader.entity;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class HighSpeedGeoFenceEntity {
    /**
     * ibData : [{"code":"0151","lnglat":"114.40041,30.602046","scope":5000,"direction":"1","content":"硚口目前正常。"},{"code":"A010","lnglat":"114.19234,30.585226","scope":5000,"direction":"2","content":"硚口目前正常。"},{"code":"A060","lnglat":"114.41172,30.97444","scope":5000,"direction":"0","content":"硚口目前正常。"}]
     * rc : 025
     */

    private String rc;
    private List<IbDataBean> ibData;

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public List<IbDataBean> getIbData() {
        return ibData;
    }

    public void setIbData(List<IbDataBean> ibData) {
        this.ibData = ibData;
    }

    public static class IbDataBean {
        /**
         * code : 0151
         * lnglat : 114.40041,30.602046
         * scope : 5000
         * direction : 1
         * content : 硚口目前正常。
         */

        private String code;
        private String lnglat;
        private int scope;
        private String direction;
        private String content;
        /**
         * Not part of the JSON sample; it starts at 0 and changes only through
         * setPreviousPlayedTime.
         */
        private long previousPlayedTime;

        public String getLnglat() {
            return lnglat;
        }

        public void setLnglat(String lnglat) {
            this.lnglat = lnglat;
        }

        public int getScope() {
            return scope;
        }

        public void setScope(int scope) {
            this.scope = scope;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getPreviousPlayedTime() {
            return previousPlayedTime;
        }

        public void setPreviousPlayedTime(long previousPlayedTime) {
            this.previousPlayedTime = previousPlayedTime;
        }

        /**
         * Returns (0, 0) when lnglat is null or empty.
         */
        public LatLng getLatLng() {
            LatLng latLng = new LatLng(0d, 0d);
            if (TextUtils.isEmpty(lnglat)) {
                return latLng;
            }
            // The string holds longitude first, so the indices are swapped when building LatLng:
            // "114.40041,30.602046" gives latitude 30.602046 and longitude 114.40041.
            String[] lnglatArray = lnglat.split(",");
            // A value without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric
            // part throws NumberFormatException.
            latLng = new LatLng(Double.valueOf(lnglatArray[1]), Double.valueOf(lnglatArray[0]));
            return latLng;
        }
    }
}
