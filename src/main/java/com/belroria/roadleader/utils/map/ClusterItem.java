/*
 * Contract for any item placed on the map, exposing its position as a LatLng.
 */
package com.belroria.roadleader.utils.map;

import com.amap.api.maps.model.LatLng;

public interface ClusterItem {
	public LatLng getPosition();
}
