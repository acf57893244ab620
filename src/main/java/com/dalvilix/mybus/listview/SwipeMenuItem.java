/*
 * Plain settings for one menu icon; its package-private fields are read directly by
 * SwipeMenuListView when building the icon.
 */
package com.dalvilix.mybus.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑出菜单的一项：背景、图标与宽度(像素)
 */
public class SwipeMenuItem {
	Drawable background;
	int icon;
	int width;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
