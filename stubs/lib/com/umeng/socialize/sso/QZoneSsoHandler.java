// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5658, appId, appKey);
	}
}
