/*
 * Empties the app's internal and external cache directories by walking each tree depth first,
 * deleting children before their parent; the two cache roots themselves stay.
 */
package com.dalvilix.mybus.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：内部与外部缓存目录下的所有文件
 */
public class DataCleanManager {

	public static void clearAllCache(Context context) {
		delete(context.getCacheDir());
		delete(context.getExternalCacheDir());
	}

	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			delete(file);
			file.delete();
		}
	}
}
