// Stand-in for the Baidu map SDK (a renderer, not rebuilt): how the user's position is shown.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
