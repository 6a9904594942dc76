/*
 * Camera cluster overlay that takes its items at construction and forwards them with the map,
 * cluster size and context to ClusterOverlay; getSingleIconRes gives the same camera drawable that
 * HighClusterOverlay uses.
 */
package com.belroria.roadleader.utils.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.belroria.roadleader.R;

import java.util.List;

/**
 * Clusters of highway cameras (CityCamEntity): one camera shows the camera marker, several show the count.
 */
public class HighPicClusterOverlay extends ClusterOverlay {

    public HighPicClusterOverlay(AMap amap, List<? extends ClusterItem> clusterItems, int clusterSize, Context context) {
        super(amap, clusterItems, clusterSize, context);
    }

    @Override
    protected int getSingleIconRes() {
        return R.drawable.icon_marker_camera;
    }
}
