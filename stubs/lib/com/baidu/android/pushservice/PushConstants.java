// Stand-in for the Baidu push SDK (a service, not rebuilt); only the members the app calls.
// The actions the stand-in service broadcasts to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
}
