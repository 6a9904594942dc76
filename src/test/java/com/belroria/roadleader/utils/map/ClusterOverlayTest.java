package com.belroria.roadleader.utils.map;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ClusterOverlayTest {

    private static ClusterItem at(final double lat, final double lng) {
        return new ClusterItem() {
            @Override
            public LatLng getPosition() {
                return new LatLng(lat, lng);
            }
        };
    }

    @Test
    public void itemsCloserThanTheDistanceShareACluster() {
        ClusterItem a = at(36.6660, 117.0470);
        ClusterItem nearA = at(36.6665, 117.0470);  // about 55 m north of a
        ClusterItem far = at(36.6760, 117.0470);    // about 1.1 km north of a
        ClusterItem nowhere = at(0, 0);

        List<Cluster> clusters = ClusterOverlay.groupByDistance(Arrays.asList(a, nearA, far), 100);

        assertEquals(2, clusters.size());
        assertEquals(Arrays.asList(a, nearA), clusters.get(0).getClusterItems());
        assertEquals(Arrays.asList(far), clusters.get(1).getClusterItems());

        assertEquals(3, ClusterOverlay.groupByDistance(Arrays.asList(a, nearA, far), 10).size());
        assertEquals(2, ClusterOverlay.groupByDistance(Arrays.asList(a, nowhere, far), 2000).size());
    }
}
