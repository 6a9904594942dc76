/*
 * Keeps the latest path list, guide lists and start and end points in static fields that every
 * caller shares. The constructor overwrites the start and end for everyone. setaMapNaviPathList is
 * an instance method, so a caller builds an instance to store paths and reads everything back
 * through the static getters. clearData empties and drops both lists and the points.
 */
package com.belroria.roadleader.nav.db;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.List;

/**
 * Static holder for the current route planning data.
 */
public class RoutePlanningDao {
    private static List<AMapNaviPath> aMapNaviPathList;
    private static LatLng startLatLng;
    private static LatLng endLatLng;
    private static List<List<AMapNaviGuide>> guides;

    public RoutePlanningDao(LatLng startLatLng, LatLng endLatLng) {
        RoutePlanningDao.startLatLng = startLatLng;
        RoutePlanningDao.endLatLng = endLatLng;
    }

    public static List<AMapNaviPath> getaMapNaviPathList() {
        return aMapNaviPathList;
    }

    public void setaMapNaviPathList(List<AMapNaviPath> aMapNaviPathList) {
        RoutePlanningDao.aMapNaviPathList = aMapNaviPathList;
    }

    public static LatLng getStartLatLng() {
        return startLatLng;
    }

    public static LatLng getEndLatLng() {
        return endLatLng;
    }

    public static List<List<AMapNaviGuide>> getGuides() {
        return guides;
    }

    public static void setGuides(List<List<AMapNaviGuide>> guides) {
        RoutePlanningDao.guides = guides;
    }

    /**
     * The lists are cleared in place before being dropped, so any other reference to the same list
     * objects also sees them empty.
     */
    public static void clearData() {
        if (aMapNaviPathList != null) {
            aMapNaviPathList.clear();
            aMapNaviPathList = null;
        }
        if (guides != null) {
            guides.clear();
            guides = null;
        }
        startLatLng = null;
        endLatLng = null;
    }
}
