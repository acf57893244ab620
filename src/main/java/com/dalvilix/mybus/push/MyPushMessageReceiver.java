/*
 * Push callbacks: a successful bind saves both ids through SPUtil under fixed keys, and a
 * notification tap starts NotifyClickActivity with the description under the extra "str".
 */
package com.dalvilix.mybus.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dalvilix.mybus.activities.NotifyClickActivity;
import com.dalvilix.mybus.utils.SPUtil;

/**
 * 百度推送的回调：绑定成功后保存userId与channelId(登录时上报)，点击通知打开消息内容
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// A nonzero errorCode means binding failed; previously saved ids are then left as they
		// were.
		if (errorCode == 0) {
			SPUtil.set(context, "baiduId", userId);
			SPUtil.set(context, "channelId", channelId);
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Intent intent = new Intent(context, NotifyClickActivity.class);
		intent.putExtra("str", description);
		// A receiver's context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
