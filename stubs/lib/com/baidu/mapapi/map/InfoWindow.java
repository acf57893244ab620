// Stand-in for the Baidu map SDK (a renderer, not rebuilt): the view shown above a point.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public final View view;
	public final LatLng position;

	/**
	 * yOffset is ignored here; the SDK offsets the window by it.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
	}
}
