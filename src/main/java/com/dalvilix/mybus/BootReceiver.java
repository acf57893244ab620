/*
 * On every broadcast delivered to it, opens the welcome screen. The new-task flag is set because
 * the receiver's context has no activity task to start into.
 */
package com.dalvilix.mybus;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilix.mybus.activities.WelcomeActivity;

public class BootReceiver extends BroadcastReceiver {

	private PendingIntent mAlarmSender;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent activityintent = new Intent(context, WelcomeActivity.class);
		activityintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activityintent);
	}

}
