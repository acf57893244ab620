/*
 * Reads and writes strings in one private preferences file named by NAME, opened again on each
 * call; set uses commit, so it writes on the calling thread before returning.
 */
package com.dalvilix.mybus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具
 */
public class SPUtil {
	private static final String NAME = "mybus";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// 没有该键时返回""
	public static String get(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void set(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}
}
