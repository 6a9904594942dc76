/*
 * Static helpers that turn coordinate strings, navigation points and screen pixels into AMap
 * LatLng values and back, and format distances, speeds, compass directions and elapsed times for
 * display. String coordinates are latitude then longitude, split by a separator the caller
 * supplies; getGPSString writes that same order with a comma, and hasGps treats an all-zero pair
 * as no position. Distances are AMapUtils straight-line meters. getDesc joins an elapsed-time
 * phrase from getStandardDate to a distance from getDescDis, and getLineList turns a JSON array of
 * underscore-joined strings into an ordered track of points with speeds.
 */
package com.belroria.roadleader.map;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.GPSSpeed;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GPSHelper {
    /**
     * 字符串经纬度转换成LatLng
     */
    public static LatLng getGPSLatLng(String gps,String sp){
        // 格式: 纬度<sp>经度
        LatLng latLng = null;
        // A null or empty string gives null instead of a position.
        if( StringUtils.isEmpty(gps)){
            return latLng;
        }
        // split takes a regular expression, so a separator such as "." or "|" must be escaped by
        // the caller. Fewer than two parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException; neither is caught.
        String[] gpsx = gps.split(sp);
        double lat = Double.parseDouble(gpsx[0]);
        double lng = Double.parseDouble(gpsx[1]);
        latLng = new LatLng(lat,lng);
        return latLng;
    }
    /**
     * 坐标 转 方向角 0-360度
     *
     */
    public static float getRag(LatLng endPoint,LatLng startPoint){

        // angle is first built as a clockwise bearing from north and only inverted at the return.
        double angle = 0;

        //平行坐标系计算坐标集合
        LatLng locationRelateToZero = new LatLng(endPoint.latitude-startPoint.latitude, endPoint.longitude-startPoint.longitude);

        // Zero is tested against a tolerance of 1e-7 degrees rather than exact equality. Longitude
        // is checked first, so two identical points take the north branch, giving angle 0 and a
        // returned value of 360.
        if(Math.abs(locationRelateToZero.longitude)<0.0000001){
            //x坐标为0，又分两种情况

            //正北方
            if(locationRelateToZero.latitude>=0){
                angle = 0;
            }

            //正南方
            else {
                angle = 180;
            }
        }else if(Math.abs(locationRelateToZero.latitude)<0.0000001){
            //y坐标为0，又分两种情况

            //正东方
            if(locationRelateToZero.longitude>=0){
                angle = 90;
            }

            //正西方
            else{
                angle = 270;
            }
        }else{
            //都不为零

            //象限判断
            double slope =
                    locationRelateToZero.longitude/locationRelateToZero.latitude;

            //第一象限
            if(locationRelateToZero.latitude>0&&locationRelateToZero.longitude>0){
                // slope is the longitude difference over the latitude difference, so atan measures
                // the angle away from the north-south axis. For example, dlat=1 and dlng=1 give
                // atan(1)=45 degrees, which is northeast.
                angle = Math.atan(Math.abs(slope))*180/Math.PI;
            }
            //第三象限
            else if(locationRelateToZero.latitude<0&&locationRelateToZero.longitude<0){
                // Southwest: dlat=-1 and dlng=-1 give 45+180=225.
                angle = Math.atan(Math.abs(slope))*180/Math.PI+180;
            }
            //第二象限
            else if(locationRelateToZero.latitude>0&&locationRelateToZero.longitude<0){
                // Northwest: dlat=1 and dlng=-1 give 360-45=315.
                angle = 360-Math.atan(Math.abs(slope))*180/Math.PI;
            }
            //第四象限
            else if(locationRelateToZero.latitude<0&&locationRelateToZero.longitude>0) {
                // Southeast: dlat=-1 and dlng=1 give 180-45=135.
                angle = 180-Math.atan(Math.abs(slope))*180/Math.PI;
            }
        }

        // The clockwise bearing is flipped into a counter-clockwise angle, so due east (90)
        // returns 270, due west returns 90, and due north returns 360.
        return (float) (360-angle);
    }

    public static String getGPSString(LatLng pos){
        // A null position gives the literal "0,0", which hasGps(...,",") reports as having no
        // position.
        String result = "0,0";
        if(null != pos) {
            // %s prints each double in Double.toString form, for example "31.23,121.47".
            result = String.format("%s,%s", pos.latitude, pos.longitude);
        }

        return result;
    }

    /**
     * 计算两点间的距离，并返回距离描述，以’m’或‘km’为单位，最多带一位小数
     * @param startLatLng
     * @param endLatLng 不传表示当前地图中心点。
     * @return
     */
    public static String getDescDis(LatLng startLatLng, LatLng endLatLng){
        // A null start point returns an empty string.
        String result = "";
        if(null != startLatLng){
            // A null end point falls back to the current user's map center.
            float dis = AMapUtils.calculateLineDistance(startLatLng, endLatLng==null?RoadApplication.getInstance().mUser.getCenterLatLng():endLatLng);
            if(dis < 1000) {//小于1公里，单位’m‘，取整
                // The cast truncates rather than rounds: 999.9 m becomes "999m".
                String str_dis = String.format("%d",(int) dis);
                result = str_dis + "m";
            }else{          //大于1公里，单位’km‘，1位小数
                // For example, 1234 m becomes 1.234 and prints as "1.2km".
                String str_dis = String.format("%.1f",dis/1000);
                result = str_dis + "km";
            }
        }

        return result;
    }

    /**
     * 计算两点间的距离，单位：km，2位小数
     * @param startLatLng
     * @param endLatLng
     * @return
     */
    public static float getDis(LatLng startLatLng, LatLng endLatLng){
        // The meters are divided by 1000 to give kilometers before the value and the digit count 2
        // are passed to NumberUtil.
        return NumberUtil.getFloatFromFloatRoundHalfUp(AMapUtils.calculateLineDistance(startLatLng, endLatLng)/1000,2);
    }
    //1.坐标转换经纬度
    public static LatLng xy2latlng(AMap aMap, int x, int y){

        // The result depends on the map's current camera, so the same pixel maps to a different
        // position after the map pans or zooms.
        Projection projection = aMap.getProjection();
        Point centerPoint = new Point(x, y);
        LatLng latLng = projection.fromScreenLocation(centerPoint);
        return latLng;
    }

    /**
     * 字符串拐点经纬度转换成LatLng
     */
    public static LatLng getLastGPSLatLng(String gps,String sp){
        // 取第3、4项作为纬度、经度
        LatLng latLng = null;
        // A null string throws NullPointerException here, since there is no empty check as in
        // getGPSLatLng.
        String[] gpsx = gps.split(sp);
        // The third and fourth fields are read, so a string with fewer than four parts gives null.
        if(4<=gpsx.length){
            double lat = Double.parseDouble(gpsx[2]);
            double lng = Double.parseDouble(gpsx[3]);
            latLng = new LatLng(lat,lng);
        }

        return latLng;
    }

    /**
     * 导航经纬度转换成高德经纬度
     */
    public static LatLng NaviLatLngToLatLng(NaviLatLng naviLatLng){
        //自行的到LatLng的实例
        return new LatLng(naviLatLng.getLatitude(),naviLatLng.getLongitude());
    }

    /**
     * 统一经纬度维护
     * 功能：将List<NaviLatLng> 集合经纬度 ---> List<LatLng> 高德地图上的经纬度
     * @param naviLatLngList
     * @return
     */
    public static List<LatLng> getNavList2LanLngList(List<NaviLatLng> naviLatLngList){
        // Builds one LatLng per input, in the same order. An empty list gives an empty list.
        List<LatLng> listLatLng = new ArrayList<>();
        LatLng latLng;
        for(NaviLatLng naviLatLng:naviLatLngList){
           latLng = NaviLatLngToLatLng(naviLatLng);
            listLatLng.add(latLng);
        }
        return  listLatLng;
    }

    /**
     * 获取速度(km/h)
     */
    public static String getSpeed(Double speed){
        String str;
        // A null Double throws NullPointerException when unboxed for the comparison.
        if(speed < 10){
            str = "<"+10;
        }else{
            // Rounds half up to a whole number: 54.6 becomes "55".
            str = "" + Math.round(speed);
        }
        return str;
    }

    /**
     * 根据方位确定4个大方向(大方向,并不是很精确)
     * @param bearing 方向0-360
     */
    public static Integer getDirectionByBearing(float bearing){
        // The buckets are 315 and above or 45 and below, (45,135], (135,225], and everything else.
        // Negative values and values above 360 fall into the first bucket. Exactly 45 goes to the
        // first bucket and exactly 225 to the third.
        if( ( bearing >= 315.0f ) || ( bearing <= 45)){
            return R.string.from_s_to_n;
        }else if( (bearing > 45.0f) && (bearing <= 135.0f) ){
            return R.string.from_e_to_w;
        }else if( (bearing > 135.0f) && (bearing <= 225.0f) ){
            return R.string.from_n_to_s;
        }else{
            return R.string.from_w_to_e;
        }
    }
    /**
     * 根据方位确定4个大方向(大方向,并不是很精确)
     * @param bearing 方向0-360
     */
    public static String getDirection(float bearing){
        // Uses the same bucket bounds as getDirectionByBearing, but returns fixed text instead of
        // a resource id.
        if( ( bearing >= 315.0f ) || ( bearing <= 45)){
            return "南 ⇀ 北";
        }else if( (bearing > 45.0f) && (bearing <= 135.0f) ){
            return "东 ⇀ 西";
        }else if( (bearing > 135.0f) && (bearing <= 225.0f) ){
            return "北 ⇀ 南";
        }else{
            return "西 ⇀ 东";
        }
    }

    public static String getDesc(String time, LatLng startLatlng, LatLng endLatlng){
        String result="";
        try{
            // Any parse failure in getStandardDate or getDescDis is caught, and an empty string is
            // returned.
            result = getStandardDate(time)+" 距离"+ GPSHelper.getDescDis(startLatlng, endLatlng);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     *   获取“多少分钟、小时、天前”
     * @param timeStr
     * @return
     */
    public static String getStandardDate(String timeStr) {

        StringBuffer sb = new StringBuffer();

        long t = 0l;
        // A string with a space is read as a full date-time by DateUtil. Without a space it is
        // read as a same-day "HH:mm:ss" time of day, so a time later than now gives a negative
        // difference.
        if(timeStr.contains(" ")){
            long v_time = DateUtil.getLong(timeStr);
            t = System.currentTimeMillis() - v_time;
        }else{
            t = (GPSHelper.getNowTimeSecs() - GPSHelper.getTimeSecs(timeStr))*1000;
        }
        //防止显示负数
        if(t<=0){
            // A future or equal time produces an empty string instead of a phrase.
            return "";
        }else{

            // Integer division happens before ceil, so second is truncated. The other units
            // are rounded up as floats.
            long second = (long) Math.ceil(t / 1000);
            long minute = (long) Math.ceil(t / 60 / 1000.0f);
            long hour = (long) Math.ceil(t / 60 / 60 / 1000.0f);
            long day = (long) Math.ceil(t / 24 / 60 / 60 / 1000.0f);

            // Each unit is rounded up, so the largest unit above 1 wins. For example, t=90,000 ms
            // gives second 90, minute ceil(1.5)=2, hour 1 and day 1, so the minute branch yields
            // "2分钟前".
            if (day - 1 > 0) {
                sb.append(day + "天");
            } else if (hour - 1 > 0) {
                // Near a full day, hour can round up to 24 while day is still 1. For example, 23.5
                // h gives hour 24, so "1天" is shown instead of "24小时".
                if (hour >= 24) {
                    sb.append("1天");
                } else {
                    sb.append(hour + "小时");
                }
            } else if (minute - 1 > 0) {
                // Likewise 59.5 minutes rounds to minute 60 while hour is still 1, and is shown as
                // "1小时".
                if (minute == 60) {
                    sb.append("1小时");
                } else {
                    sb.append(minute + "分钟");
                }
            } else if (second - 1 > 0) {
                // Below 2000 ms, second is 0 or 1, so the result is "刚刚". For example, t=1500
                // gives second 1.
                if (second == 60) {
                    sb.append("1分钟");
                } else {
                    sb.append(second + "秒");
                }
            }else {
                sb.append("刚刚");
            }
            // The "ago" suffix is added to every phrase except "刚刚".
            if(!sb.toString().equals("刚刚")){
                sb.append("前");
            }
            return sb.toString();
        }

    }
    private static long getNowTimeSecs(){
        // The current wall-clock time is formatted to "HH:mm:ss" and parsed back, giving seconds
        // since local midnight that are comparable to getTimeSecs.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        return getTimeSecs(date);
    }
    /**
     * 字符串格式时间转换成秒。
     * @param time
     * @return
     */
    private static long getTimeSecs(String time){
        long result = 0;
        String ts[] = time.split(":");
        // Any string without exactly three colon-separated parts counts as 0 seconds. For example,
        // "01:02:03" gives 3600+120+3=3723.
        if(ts.length==3){
            long hor = Long.parseLong(ts[0]);
            long min = Long.parseLong(ts[1]);
            long sec = Long.parseLong(ts[2]);
            result = hor*60*60+min*60+sec;
        }
        return result;
    }
   /**
     * 根据JSONArray返回List<GPS>对象
     * @param js_gps
     * @return
     */
    public static LinkedList<GPSSpeed> getLineList(JSONArray js_gps){
        LinkedList<GPSSpeed> lstGPS = new LinkedList<>();

        int len = js_gps.length();
        String s[] ,sg;
        double lat, lng, spd;
        try {
            for(int i = 0;i < len; i++){
                // Each element is cast to String, so a non-string element throws
                // ClassCastException, which the JSONException handler does not catch.
                sg = (String) js_gps.get(i);

                // Elements without an underscore are skipped silently.
                if(sg.contains("_")){
                    // 格式: 纬度_经度[_速度]
                    s = sg.split("_");
                    if(s.length >= 3){
                        lat = NumberUtil.parseDouble(s[0]);
                        lng = NumberUtil.parseDouble(s[1]);
                        // A point is dropped when either coordinate is 0, as parsed by NumberUtil.
                        if(0!=lat && 0!=lng){
                            // The third field is parsed with Double.parseDouble, so a non-numeric
                            // speed throws NumberFormatException out of the method.
                            spd = Double.parseDouble(s[2]);
                            LatLng pos = new LatLng(lat, lng);
                            lstGPS.add(new GPSSpeed(pos,spd));
                        }

                    }else if(s.length >= 2){
                        lat = NumberUtil.parseDouble(s[0]);
                        lng = NumberUtil.parseDouble(s[1]);
                        if(0!=lat && 0!=lng){
                            // Entries with only two fields get a fixed speed of 15.
                            spd = 15;
                            LatLng pos = new LatLng(lat, lng);
                            lstGPS.add(new GPSSpeed(pos,spd));
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // On a JSONException the loop stops, and the points gathered so far are still
            // returned.
            e.printStackTrace();
        }
        return lstGPS;
    }
    /**
     * 经纬度转坐标
     */
    public static int[] latlng2xy(AMap aMap, LatLng latLng){

        // This is the inverse of xy2latlng and uses the same current camera projection.
        Projection projection = aMap.getProjection();
        Point point = projection.toScreenLocation(latLng);

        int x = point.x,y = point.y;
        return new int[]{x, y};
    }

    /**
     * Returns true when at least one coordinate is non-zero, so "0,0" is false. Like getGPSLatLng,
     * it throws if there are fewer than two parts or a part is not a number.
     */
    public static boolean hasGps(String gps,String sp){
        boolean result = false;
        if(!StringUtils.isEmpty(gps)) {
            String[] gpsx = gps.split(sp);
            double lat = Double.parseDouble(gpsx[0]);
            double lng = Double.parseDouble(gpsx[1]);
            if (0 != lat || 0 != lng) {
                result = true;
            }
        }
        return result;
    }
}
