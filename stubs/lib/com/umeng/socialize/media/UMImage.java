// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
// An image to share: a drawable resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	public final int resourceId;
	public final String url;

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resourceId = 0;
		this.url = url;
	}
}
