/*
 * Photo helpers: a save folder under the shared pictures directory, a media-scanner broadcast, and
 * a downsampled decode for previews.
 */
package com.dalvilix.mybus.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 拍照用的图片工具
 */
public class PictureUtil {

	/** 通知相册有新照片 */
	public static void galleryAddPic(Context context, String path) {
		Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(scan);
	}

	/** 保存照片的目录 */
	public static File getAlbumDir() throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mybus");
		// An existing directory is returned as is; mkdirs is tried only when it is missing.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("无法创建目录" + dir);
		}
		return dir;
	}

	/** 缩小到边长不超过480像素的预览图，文件不可读时为null */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only decode fills outWidth and outHeight without pixels; an unreadable file
		// gives no size above 480, so the loop is skipped and the final decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample until the longest side fits: for 2000 px, 2000, 1000 and 500 exceed
		// 480, so inSampleSize ends at 8 (250 px).
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 480) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
