// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
// What was shared: the text and media set on the controller.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

import java.util.List;

public class SocializeEntity {
	public final String shareContent;
	public final List<UMediaObject> shareMedia;

	public SocializeEntity(String shareContent, List<UMediaObject> shareMedia) {
		this.shareContent = shareContent;
		this.shareMedia = shareMedia;
	}
}
