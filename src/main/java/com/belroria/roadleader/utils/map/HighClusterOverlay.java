/*
 * Camera cluster overlay that passes null as the item list to ClusterOverlay and returns the
 * camera marker drawable from getSingleIconRes; it differs from HighPicClusterOverlay only in
 * taking no list.
 */
package com.belroria.roadleader.utils.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.belroria.roadleader.R;

/**
 * Clusters of a highway's live cameras: starts empty, items come with addClusterItem; one camera
 * shows the camera marker, several show the count.
 */
public class HighClusterOverlay extends ClusterOverlay {

    public HighClusterOverlay(AMap amap, int clusterSize, Context context) {
        super(amap, null, clusterSize, context);
    }

    @Override
    protected int getSingleIconRes() {
        return R.drawable.icon_marker_camera;
    }
}
