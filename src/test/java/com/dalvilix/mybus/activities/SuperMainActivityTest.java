/*
 * Checks the main screen's start-up work and entry points. These are the update offer, the
 * one-time shortcut request, and a scan tab that needs a login first. The tests also cover back
 * sending the app home, push binding at login, a tapped push notification and the boot receiver.
 * started() reads the application's queue of started activities, which logIn and the tabs both add
 * to.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvilix.mybus.BootReceiver;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.UpdataService;
import com.dalvilix.mybus.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SuperMainActivityTest extends ServerTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	private SuperMainActivity open() throws InterruptedException {
		firstRunCity();
		SuperMainActivity main = Robolectric.setupActivity(SuperMainActivity.class);
		settle();
		return main;
	}

	/**
	 * Drains the application's whole queue of started activities and counts those aimed at screen;
	 * since it empties the queue, a call also throws away earlier starts.
	 */
	private int started(Class<?> screen) {
		int n = 0;
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			n += i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aNewerVersionAtStartIsOfferedAndDownloaded() throws Exception {
		// At start the screen checks for a version by itself and offers it in a dialog, whose yes
		// button starts the update service.
		open();
		Dialog found = ShadowDialog.getLatestDialog();
		assertEquals("新版本1.1：修复若干问题", ((TextView) found.findViewById(R.id.tv_tipps)).getText().toString());
		found.findViewById(R.id.btn_yes).performClick();
		assertEquals(UpdataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theShortcutIsAskedForOnce() throws Exception {
		// Opening the screen twice must send the launcher's shortcut broadcast only once.
		open();
		open();
		int shortcuts = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(1, shortcuts);
	}

	@Test
	public void scanningNeedsALoginThenOpensTheScannerOnce() throws Exception {
		SuperMainActivity main = open();
		main.findViewById(R.id.rb_search).performClick();
		// Without a login, the scan tab starts LoginActivity.
		assertEquals(1, started(LoginActivity.class));
		logIn("13800138000", "123456");
		// This call only clears the login screen started by logIn, so the next count sees the
		// scanner alone.
		started(LoginActivity.class);
		main.findViewById(R.id.rb_search).performClick();
		assertEquals(1, started(CaptureActivity.class));
		// The tab host stays on its first tab after the scanner opens.
		assertEquals("首页", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backSendsTheAppHome() throws Exception {
		SuperMainActivity main = open();
		// Back starts the home screen and leaves the activity running rather than finishing it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	@Test
	public void thePushBindingIsSentAtLoginAndATappedPushShowsItsText() throws Exception {
		open();
		// Opening the main screen stores a baiduId; logging in then sends it and channelId to the
		// server for user 1.
		String baiduId = SPUtil.get(app, "baiduId");
		assertFalse(baiduId.isEmpty());
		logIn("13800138000", "123456");
		assertEquals(baiduId, server.find("users", "id", "1").getString("baidu_id"));
		assertEquals(SPUtil.get(app, "channelId"), server.find("users", "id", "1").getString("channel_id"));

		// The click broadcast is limited to the app's package; after the looper runs, it starts
		// NotifyClickActivity, which shows the description extra.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.setPackage(app.getPackageName()).putExtra("title", "线路调整通知").putExtra("description", "8:00班次改为8:10"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(NotifyClickActivity.class.getName(), click.getComponent().getClassName());
		NotifyClickActivity shown = Robolectric.buildActivity(NotifyClickActivity.class, click).setup().get();
		assertEquals("8:00班次改为8:10", ((TextView) shown.findViewById(R.id.tv_str)).getText().toString());
	}

	@Test
	public void theDeviceStartingOpensTheWelcome() {
		// The boot receiver starts the welcome screen with FLAG_ACTIVITY_NEW_TASK, which Android
		// requires when an activity is started from a non-activity context.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent welcome = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
