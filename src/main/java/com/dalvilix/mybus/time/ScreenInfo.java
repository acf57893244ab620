/*
 * Holds a Context and passes it to ScreenUtils.getScreenHeight on each call to getHeight.
 */
package com.dalvilix.mybus.time;

import android.content.Context;

import com.dalvilix.mybus.utils.ScreenUtils;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private Context context;

	public ScreenInfo(Context context) {
		this.context = context;
	}

	public int getHeight() {
		return ScreenUtils.getScreenHeight(context);
	}
}
