package com.belroria.roadleader.bean.eventbus;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.List;

/**
 * Holds a route planning result: one path, a list of paths, an int array, and start and end
 * coordinates, with helpers that format the coordinates as text.
 */
public class RoutePlanEvent {

    private AMapNaviPath path;

    private int[] ints;

    private LatLng endLatLng;

    private LatLng startLatLng;

    private List<AMapNaviPath> pathList;



    public List<AMapNaviPath> getPathList() {
        return pathList;
    }

    public void setPathList(List<AMapNaviPath> pathList) {
        this.pathList = pathList;
    }

    /**
     * Returns the single path stored by setPath, not the list.
     */
    public AMapNaviPath getPaths() {
        return path;
    }

    public void setPath(AMapNaviPath path) {
        this.path = path;
    }

    public int[] getInts() {
        return ints;
    }

    public void setInts(int[] ints) {
        this.ints = ints;
    }

    public LatLng getEndLatLng() {
        return endLatLng;
    }
    public String getEndStr() {
      // Formats as latitude,longitude; for example 30.5 and 114.3 give "30.5,114.3". An unset end
      // yields an empty string.
      return   endLatLng!=null? endLatLng.latitude + "," + endLatLng.longitude:"";
    }

    public void setEndLatLng(LatLng endLatLng) {

        this.endLatLng = endLatLng;
    }

    public LatLng getStartLatLng() {
        return startLatLng;
    }


    public String getStartStr() {
        // Same format for the start point, and an empty string when no start is set.
        return startLatLng!=null?startLatLng.latitude + "," + startLatLng.longitude :"";
    }

    public void setStartLatLng(LatLng startLatLng) {

        this.startLatLng = startLatLng;
    }
}
