// Stand-in for the Baidu map SDK (a renderer, not rebuilt): a marker icon, kept as the drawable
// resource or the view that it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	public final int resourceId;
	public final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}
}
