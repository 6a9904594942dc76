/*
 * Wraps a single map camera position in a mutable holder that is read and written through one
 * getter and one setter.
 */
package com.belroria.roadleader.bean;

import com.amap.api.maps.model.CameraPosition;

public class CameraChange {
	private CameraPosition cameraPosition;

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setCameraPosition(CameraPosition cp) {
		this.cameraPosition = cp;
	}

}
