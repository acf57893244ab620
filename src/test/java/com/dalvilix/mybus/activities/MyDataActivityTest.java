/*
 * Checks the profile screen. Logged out, a login button and every entry except settings lead to
 * login. Logged in, the name, mileage, default avatar and each entry's screen show. The avatar
 * tests follow a camera or gallery result into a crop request, and the crop result into an upload
 * whose URL the server and SPUtil both keep. A later logout and login as another user must clear
 * the avatar once the screen resumes.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyDataActivityTest extends ServerTestCase {
	/**
	 * ENTRIES and SCREENS are matched index for index. Settings comes last, which the logged-out
	 * test relies on.
	 */
	private static final int[] ENTRIES = { R.id.btn_right2, R.id.rl_wddd, R.id.rl_wdsc, R.id.rl_wdpj, R.id.rl_wdxx,
			R.id.rl_xxgl, R.id.rl_mmxg, R.id.rl_wdcz, R.id.rl_wdsz };
	private static final Class<?>[] SCREENS = { RechargeActivity.class, MyOrderActivity.class,
			MyCollectionActivity.class, MyEvaluationActivity.class, MyMessageActivity.class, XinXiglActivity.class,
			ChangePwdActivity.class, RechargeHistoryActivity.class, MySetUpActivity.class };

	private MyDataActivity open() throws InterruptedException {
		MyDataActivity activity = Robolectric.setupActivity(MyDataActivity.class);
		settle();
		return activity;
	}

	/** Taps the avatar, then the entry of its menu; returns what the entry started. */
	private static IntentForResult avatarMenu(MyDataActivity activity, int entry) {
		activity.findViewById(R.id.img_tx).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void loggedOutEveryEntryButTheSettingsAsksForALogin() throws Exception {
		MyDataActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ksdl).getVisibility());
		activity.findViewById(R.id.btn_ksdl).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(activity));
		for (int i = 0; i < ENTRIES.length; i++) {
			activity.findViewById(ENTRIES[i]).performClick();
			// Only the last entry, settings, opens without a login.
			assertEquals(i == ENTRIES.length - 1 ? MySetUpActivity.class.getName() : LoginActivity.class.getName(),
					nextStarted(activity));
		}
	}

	@Test
	public void loggedInTheNameMileageAndEachEntryShow() throws Exception {
		logIn("13800138000", "123456");
		MyDataActivity activity = open();
		assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_user)).getText().toString());
		assertEquals("200公里", ((TextView) activity.findViewById(R.id.tv_licheng)).getText().toString());
		// With no picture stored, the avatar's background comes from head_portrait.
		assertEquals(R.drawable.head_portrait,
				shadowOf(activity.findViewById(R.id.img_tx).getBackground()).getCreatedFromResId());
		for (int i = 0; i < ENTRIES.length; i++) {
			activity.findViewById(ENTRIES[i]).performClick();
			assertEquals(SCREENS[i].getName(), nextStarted(activity));
		}
	}

	@Test
	public void aCroppedPhotoBecomesTheAvatar() throws Exception {
		logIn("13800138000", "123456");
		// The controller is kept so the activity can later be paused and resumed.
		ActivityController<MyDataActivity> controller = Robolectric.buildActivity(MyDataActivity.class).setup();
		settle();
		MyDataActivity activity = controller.get();
		IntentForResult camera = avatarMenu(activity, R.id.ly_pop_pz);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names an output file, and the test writes a 40 by 30 JPEG there as the
		// camera would.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
		// A camera result alone uploads nothing; a crop is requested first.
		assertFalse(server.calls.contains("user/updateUserImage.action"));

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries a 350 by 350 bitmap in its data extra.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		settle();
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		String url = server.find("users", "id", "1").getString("user_pic");
		// The stored URL points under /upload/ on the test server's local port.
		assertTrue(url.startsWith("http://127.0.0.1:" + server.getPort() + "/upload/"));
		assertEquals(url, SPUtil.get(activity, "user_pic"));
		assertNotNull(((ImageView) activity.findViewById(R.id.img_tx)).getDrawable());

		// Pausing first means the later resume reloads the profile for whoever is logged in by
		// then.
		controller.pause();
		activity.findViewById(R.id.rl_wdsz).performClick();
		MySetUpActivity setUp = Robolectric
				.buildActivity(MySetUpActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Logging out through settings, then logging in as a second user, changes who the resumed
		// screen shows.
		setUp.findViewById(R.id.rl_tuichu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		logIn("13900001111", "123456");
		controller.resume();
		settle();
		assertEquals("李四", ((TextView) activity.findViewById(R.id.tv_user)).getText().toString());
		// The second user has no picture, so the avatar image is cleared.
		assertNull(((ImageView) activity.findViewById(R.id.img_tx)).getDrawable());
	}

	@Test
	public void aPictureWithoutAFilePathIsStillCropped() throws Exception {
		logIn("13800138000", "123456");
		MyDataActivity activity = open();
		IntentForResult gallery = avatarMenu(activity, R.id.ly_pop_xc);
		// A content URI with no file path still leads to a crop request.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.pictures/1")));
		assertEquals("com.android.camera.action.CROP",
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aCancelledCameraChangesNothing() throws Exception {
		logIn("13800138000", "123456");
		MyDataActivity activity = open();
		IntentForResult camera = avatarMenu(activity, R.id.ly_pop_pz);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		settle();
		// A cancelled camera starts nothing for a result and sends no upload.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(server.calls.contains("user/updateUserImage.action"));
	}
}
