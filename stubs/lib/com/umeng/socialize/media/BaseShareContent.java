// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
// The text, title, link and image of a share to one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	public String content;
	public String title;
	public String targetUrl;
	public UMediaObject media;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}
}
