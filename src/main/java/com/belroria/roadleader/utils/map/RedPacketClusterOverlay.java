package com.belroria.roadleader.utils.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.belroria.roadleader.R;

import java.util.List;

/**
 * Clusters of red packets on the map: one packet shows the red-packet marker, several show the count.
 */
public class RedPacketClusterOverlay extends ClusterOverlay {

    public RedPacketClusterOverlay(AMap amap, List<? extends ClusterItem> clusterItems, int clusterSize, Context context) {
        super(amap, clusterItems, clusterSize, context);
    }

    @Override
    protected int getSingleIconRes() {
        return R.drawable.ic_red_packet_maker_one;
    }
}
