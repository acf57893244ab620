/*
 * Compares the installed versionCode with StaticValues.serverVersionCode and starts UpdataService
 * when the server is ahead and apk_url is not empty.
 */
package com.dalvilix.mybus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 版本更新：本机版本号，以及有新版本时下载
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server version count as newer.
			return 0;
		}
	}

	/** 服务器版本较新且有下载地址时开始下载 */
	public void checkUpdate() {
		if (getVersionCode(context) < StaticValues.serverVersionCode && !StaticValues.apk_url.equals("")) {
			context.startService(new Intent(context, UpdataService.class));
		}
	}
}
