// Stand-in for the Baidu map SDK (a renderer, not rebuilt): the map's gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {
	public boolean compassEnabled = true;
	public boolean rotateGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
