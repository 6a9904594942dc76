/*
 * Holds one cluster's fixed centre, its items and the map marker that draws it. ClusterOverlay
 * builds each cluster, fills it and sets or clears its marker.
 */
package com.belroria.roadleader.utils.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Items grouped under one marker: the first item's position is the cluster's centre.
 */
public class Cluster {

    private final LatLng mLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();
    private Marker mMarker;

    Cluster(LatLng latLng) {
        // The centre never moves as items join, so it stays on the first item's position.
        mLatLng = latLng;
    }

    void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    int getClusterCount() {
        return mClusterItems.size();
    }

    LatLng getCenterLatLng() {
        return mLatLng;
    }

    void setMarker(Marker marker) {
        mMarker = marker;
    }

    Marker getMarker() {
        return mMarker;
    }

    /**
     * Returns the live list, so changing it changes the cluster.
     */
    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }
}
