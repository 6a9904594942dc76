/*
 * Callback that receives the clicked AMap Marker together with the ClusterItem list passed with
 * it.
 */
package com.belroria.roadleader.utils.map;

import com.amap.api.maps.model.Marker;

import java.util.List;

public interface ClusterClickListener {
	public void onClick(Marker marker, List<ClusterItem> clusterItems);
}
