/*
 * Loads images by URL: a cached bitmap shows immediately, otherwise a new thread downloads and
 * decodes it, stores it in a static map shared by all instances, and posts back to the main
 * thread. The view's tag records the latest requested URL so a late download cannot overwrite a
 * newer image.
 */
package com.dalvilix.mybus.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片加载：在后台线程下载，按地址缓存在内存中，下载完成后显示在ImageView上；地址为空或下载失败时ImageView保持原样
 */
public class ImageLoader {
	/**
	 * Static and locked on itself because download threads write it while the main thread reads.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param kind 图片用途：1头像，2背景，3广告，4线路类型图标
	 */
	public ImageLoader(Context context, int kind) {
	}

	public void DisplayImage(Context context, final String url, final ImageView imageView) {
		// Tag set before any early return, so an empty URL also stops a pending download from
		// landing on this view.
		imageView.setTag(url);
		if (url == null || url.equals("")) {
			return;
		}
		synchronized (cache) {
			if (cache.containsKey(url)) {
				imageView.setImageBitmap(cache.get(url));
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 这期间ImageView可能已换成别的图片
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}, "ImageLoader").start();
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode; only non-null bitmaps are
			// cached, so a failed URL is fetched again on the next request.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			// Any network or decode failure yields null, which the posted runnable treats as
			// nothing to show.
			return null;
		}
	}
}
