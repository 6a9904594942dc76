/*
 * Turns an AMap navigation route into display data. This covers a summary bean with length,
 * minutes and a congestion label, up to three distinct road names from the guide list, a
 * length-weighted traffic score and a polyline drawn on the map. Coordinate conversion is handed
 * to GPSHelper.
 */
package com.belroria.roadleader.nav.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;

import java.util.List;

public class RoutePlanningUtil {



    /**
     * 高德导航坐标转高德地图坐标
     */
    public static LatLng NaviLatLngToLatLng(NaviLatLng naviLatLng) {
       return GPSHelper.NaviLatLngToLatLng(naviLatLng);
    }

    /**
     * 高德导航坐标转高德地图坐标(集合）
     */
    public static List<LatLng> getNavList2LanLngList(List<NaviLatLng> naviLatLngList) {
        return GPSHelper.getNavList2LanLngList(naviLatLngList);
    }


    /**
     * 解析路线信息
     * @param navPath
     * @param status
     * @return
     */
    public static RouteLinePlanBean setRouteLineInfo(AMapNaviPath navPath, double status) {
        // Seconds round up to whole minutes: 61 s gives (61+59)/60 = 2, and 60 s gives 1. Metres
        // are truncated, not rounded, to one decimal of a kilometre, so 12345 m gives 12.3.
        int time = (navPath.getAllTime() + 59) / 60;
        double length = ((int) ((navPath.getAllLength() / 1000.0) * 10)) / 10.0;
        String congestion;
        // A status below 2, including one under 0.5, is labelled smooth; from 2 up to 3 is light
        // congestion; 3 and above is severe.
        if (status >= 0.5 && status < 2) {
            congestion = "畅通";
        } else if (status >= 2 && status < 3) {
            congestion = "轻度拥堵";
        } else if (status >= 3) {
            congestion = "严重拥堵";
        } else {
            congestion = "畅通";
        }
        RouteLinePlanBean bean=new RouteLinePlanBean();
        bean.setKm(""+length);
        bean.setTime(""+time);
        bean.setCongestion(congestion);
        return bean;
    }


    /**
     * 从当前位置开始向下遍历寻找前方3个路名
     * @param navGuideList 一条路线的导航转弯细节
     * @return
     */
    public static String getPassingPoint(List<AMapNaviGuide> navGuideList){
        if (navGuideList == null)
            return "";
        String name = "";
        int nameCount = 0;

        for (int i = 0; i < navGuideList.size(); i++) {
            // 寻找3个路名
            if (nameCount < 3) {
                // 如果获取的路名有问题或者有重复的路名，不添加该路名
                if (navGuideList.get(i).getName() == null
                        || navGuideList.get(i).getName().length() <= 0
                        || name.contains(navGuideList.get(i).getName())) {
                    continue;
                }
                name = name + navGuideList.get(i).getName() + ",";
                nameCount++;
            } else {
                break;
            }
        }
        // Drops the trailing comma, so A, B and C give "A,B,C"; with no names the string stays
        // empty.
        if (name.length() - 1 > 0) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }



    /*
     * 取得整个路径的路况信息（按长度加权的路况状态平均值）
     */
    public static double getRouteTraffic(AMapNavi aMapNavi) {
        double meanValue = 0D;
        double state = 0D;
        int totalLength = 0; // 记录当前标识到的路径长度
        // The route's total length is the divisor that weights each guide segment by its share of
        // the route.
        int pathLength = aMapNavi.getNaviPath().getAllLength(); // 路径总长度
        List<AMapNaviGuide> navGuides = aMapNavi.getNaviGuideList();

        // 按导航段切割路况信息
        for (int i = 0; i < navGuides.size(); i++) {

            List<AMapTrafficStatus> trafficStatuses;
            int length = navGuides.get(i).getLength();
            // totalLength is 0 when i is 0, so both branches request the range from the current
            // offset to the offset plus the segment length.
            if( 0 == i){
                trafficStatuses = aMapNavi.getTrafficStatuses(
                        0, length);
            } else {
                trafficStatuses = aMapNavi.getTrafficStatuses(
                        totalLength, totalLength + length);
            }
            totalLength += length;

            // 通过路况信息计算每段路的平均值，大于3表示严重拥堵
            if (trafficStatuses != null && trafficStatuses.size() > 0) {
                for (int j = 0; j < trafficStatuses.size(); j++) {
                    // 每段路况信息长度*状态值/总长度。。求出来的平均值
                    AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
                    int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
                    // Each status is weighted by its length over the segment length. Status 1 over
                    // 300 m and status 3 over 100 m in a 400 m segment average to 1·300/400 +
                    // 3·100/400 = 1.5.
                    meanValue += aMapTrafficStatus.getStatus() * aMapTrafficStatusLength * 1.0 / length;
                }
                // 取得对应标识的平均值
                state = state + length * meanValue / pathLength;
                meanValue = 0D;
            }
        }
        return state;
    }

    /**
     * 绘制主车航线
     * @param aMap
     * @param latLngList GPS 坐标数组
     * @param color 线条颜色
     */
    public static Polyline getPolyline(AMap aMap, List<NaviLatLng> latLngList,int color){
        PolylineOptions poly = new PolylineOptions();

        List<LatLng> listLatLng = getNavList2LanLngList(latLngList);
        poly.addAll(listLatLng);
        // The line is added to the map at once and returned so the caller can update or remove it.
        poly.width(20).geodesic(true).color(color);
        return aMap.addPolyline(poly);
    }

}
