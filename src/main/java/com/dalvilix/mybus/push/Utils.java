/*
 * Reads two push-related values for a Context: a log string stored through SPUtil under
 * "log_text", and one string from the application's manifest meta-data.
 */
package com.dalvilix.mybus.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalvilix.mybus.utils.SPUtil;

/**
 * 推送用的工具
 */
public class Utils {
	/** 推送日志的缓存 */
	public static String logStringCache = "";

	/** 保存的推送日志 */
	public static String getLogText(Context context) {
		return SPUtil.get(context, "log_text");
	}

	/** 清单中application的meta-data值，没有时为null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data bundle and also when the key is
			// absent from it.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
