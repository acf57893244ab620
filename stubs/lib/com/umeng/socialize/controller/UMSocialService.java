// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
// postShare stands for the platform's share screen: the share completes at once and is reported to
// the listener on the main thread with status 200, as a completed share is.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();
	private String content;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMediaObject object) {
		media.add(object);
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final SocializeEntity entity = new SocializeEntity(content, new ArrayList<UMediaObject>(media));
		if (listener != null) {
			listener.onStart();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, 200, entity);
				}
			}
		});
	}
}
