/*
 * Friend cluster overlay that forwards the map, items, cluster size and context to ClusterOverlay
 * unchanged, and through getSingleIconRes only supplies the default avatar drawable for one-item
 * clusters.
 */
package com.belroria.roadleader.utils.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.belroria.roadleader.R;

import java.util.List;

/**
 * Clusters of friends from the nearby list (SwipeEntity): one friend shows the avatar marker, several show the count.
 */
public class FriendClusterOverlay extends ClusterOverlay {

    public FriendClusterOverlay(AMap amap, List<? extends ClusterItem> clusterItems, int clusterSize, Context context) {
        super(amap, clusterItems, clusterSize, context);
    }

    @Override
    protected int getSingleIconRes() {
        return R.drawable.ic_default_avatar_big;
    }
}
