// Stand-in for the Baidu map SDK (a renderer, not rebuilt): a route line keeps its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
	public final List<LatLng> points;

	Polyline(List<LatLng> points) {
		this.points = points;
	}
}
