// Stand-in for the Baidu map SDK (a renderer, not rebuilt): a change of the map's centre or zoom;
// applied to the map's status, it keeps what it doesn't change.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	public final LatLng target;
	public final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatusUpdate applyTo(MapStatusUpdate status) {
		if (status == null) {
			return this;
		}
		return new MapStatusUpdate(target != null ? target : status.target, zoom != 0 ? zoom : status.zoom);
	}
}
