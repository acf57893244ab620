/*
 * Drives the settings screen for a logged-in account and checks each action against both the
 * server's stored data and the device's preferences. The actions covered are the push switch, the
 * update check and download through the update service, the cache-clearing popup, and the rate,
 * feedback and log-out rows. Every test starts from open(), so the login must succeed before the
 * screen is created.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.UpdataService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MySetUpActivityTest extends ServerTestCase {

	/**
	 * Logs in first because the screen's actions act on user id 1, whose server record the
	 * assertions read back.
	 */
	private MySetUpActivity open() throws InterruptedException {
		logIn("13800138000", "123456");
		return Robolectric.setupActivity(MySetUpActivity.class);
	}

	@Test
	public void thePushSwitchTurnsOffOnTheServer() throws Exception {
		MySetUpActivity activity = open();
		activity.findViewById(R.id.img_xxts).performClick();
		settle();
		// The switch writes both sides: the server's iscanpush and the local istui flag both
		// become "0", and the image changes to the off drawable.
		assertEquals("0", server.find("users", "id", "1").getString("iscanpush"));
		assertEquals("0", SPUtil.get(activity, "istui"));
		assertEquals(R.drawable.turn_off,
				shadowOf(activity.findViewById(R.id.img_xxts).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOffersTheInstaller() throws Exception {
		MySetUpActivity activity = open();
		activity.findViewById(R.id.rl_updata).performClick();
		settle();
		Dialog found = ShadowDialog.getLatestDialog();
		assertEquals("新版本1.1：修复若干问题", ((TextView) found.findViewById(R.id.tv_tipps)).getText().toString());
		found.findViewById(R.id.btn_yes).performClick();
		// The yes button only starts the update service, so the test builds that service itself
		// from the captured intent to run the download.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent install = null;
		// The download finishes off the main thread, so this polls up to 500 times at 10 ms (about
		// five seconds), idling the main looper each time. It stops once notification 0 opens a
		// view intent; until then install stays null.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getNotification(0);
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			install = Intent.ACTION_VIEW.equals(opens.getAction()) ? opens : null;
		}
		// The finished notification must open the package installer on a file whose bytes equal
		// the server's mybus.apk.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(((Uri) install.getData()).getPath());
		assertTrue(java.util.Arrays.equals(server.files.get("mybus.apk"), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void theSameVersionIsTheNewest() throws Exception {
		MySetUpActivity activity = open();
		// Setting the server's versionCode to "1" is what turns the previous test's newer-version
		// dialog into the up-to-date toast.
		server.find("versions", "itype", "2").put("versionCode", "1");
		activity.findViewById(R.id.rl_updata).performClick();
		settle();
		assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		MySetUpActivity activity = open();
		File cached = new File(activity.getCacheDir(), "old.tmp");
		assertTrue(cached.createNewFile());
		activity.findViewById(R.id.rl_qchc).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ly_clearing).performClick();
		// The file is gone right after the popup click, but the success toast comes later, so it
		// is polled for up to 400 times at 10 ms.
		assertFalse(cached.exists());
		for (int i = 0; i < 400 && !"清除成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateFeedbackAndLogOut() throws Exception {
		MySetUpActivity activity = open();
		activity.findViewById(R.id.rl_zhpj).performClick();
		// Rating opens the download URL as intent data, and feedback opens YjfkActivity.
		assertEquals(Uri.parse(StaticValues.downloadurl), shadowOf(activity).getNextStartedActivity().getData());
		activity.findViewById(R.id.rl_yjfk).performClick();
		assertEquals(YjfkActivity.class.getName(), nextStarted(activity));
		activity.findViewById(R.id.rl_tuichu).performClick();
		// Confirming log-out finishes the screen and leaves the stored userId and loginkey as
		// empty strings.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("", SPUtil.get(activity, "userId"));
		assertEquals("", SPUtil.get(activity, "loginkey"));
	}
}
