// Stand-in for the Baidu map SDK's initializer (the SDK can't be had here): it keeps the context
// that the app hands it; the stand-in map needs nothing else.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}
}
