// Stand-in for the navigation engine's planned route: time (s), length (m), points and bounds.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

public class AMapNaviPath {
    private final int allTime;
    private final int allLength;
    private final List<NaviLatLng> coordList;

    public AMapNaviPath(int allTime, int allLength, List<NaviLatLng> coordList) {
        this.allTime = allTime;
        this.allLength = allLength;
        this.coordList = coordList;
    }

    public int getAllTime() {
        return allTime;
    }

    public int getAllLength() {
        return allLength;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public LatLngBounds getBoundsForPath() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (NaviLatLng p : coordList) {
            builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        return builder.build();
    }
}
