/*
 * Reads the default display's width, height and density through the WindowManager system service,
 * using a fresh lookup on every call.
 */
package com.dalvilix.mybus.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
	
	//获得屏幕宽度
	public static int getScreenWidth(Context context){
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    // The width and height are in pixels, as the default display currently reports them.
	    return display.getWidth();
	}
	//获得屏幕高度
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	//获得屏幕密度
	public static float getScreenDensity(Context context){
		// Falls back to 1, the baseline density, if any step below throws, so callers still get a
		// usable scale factor.
		float density = 1f;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// getMetrics fills dm in place; density is the scale relative to a 160 dpi baseline.
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		} catch (Exception e) {}
		return density;
	}

}
