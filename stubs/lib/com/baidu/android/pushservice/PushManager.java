// Stand-in for the Baidu push SDK (a service, not rebuilt); only the members the app calls.
// startWork binds the device: as the real service does, it answers the app's receiver with the
// device's user id and channel id, made from the device id and the api key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String userId = String.valueOf(Math.abs((device + apiKey).hashCode()));
		Intent bind = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("error_msg", apiKey == null ? 30602 : 0).putExtra("appid", apiKey).putExtra("user_id", userId)
				.putExtra("channel_id", String.valueOf(Math.abs(userId.hashCode())))
				.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(bind);
	}
}
