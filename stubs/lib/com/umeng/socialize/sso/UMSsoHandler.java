// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
// A platform's login: registered under the request code of its login screen, whose result
// authorizeCallBack receives. No login screen is opened here, so no result ever comes.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {
	public final int requestCode;
	public String appId;
	public String appKey;
	public String targetUrl;

	protected UMSsoHandler(int requestCode, String appId, String appKey) {
		this.requestCode = requestCode;
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
