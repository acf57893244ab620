/*
 * Checks moving the logged-in account to a new phone number. askCode logs in, checks the masked
 * current number and requests a code for the new phone. The change needs both that code and the
 * account password. On success the username is updated on the server and in the preferences. A
 * wrong code or password leaves the server's username unchanged.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UnbundlingActivityTest extends ServerTestCase {
	private static final String PHONE = "13711112222";

	/**
	 * Logs in as 13800138000 before opening the screen, which then shows that number with its last
	 * four digits masked as "1380013****".
	 */
	private UnbundlingActivity askCode() throws InterruptedException {
		logIn("13800138000", "123456");
		UnbundlingActivity activity = Robolectric.setupActivity(UnbundlingActivity.class);
		assertEquals("1380013****", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
		type(activity, R.id.et_newphone, PHONE);
		activity.findViewById(R.id.btn_hqyzm).performClick();
		settle();
		return activity;
	}

	@Test
	public void theCodeSentToTheNewPhoneMovesTheAccountThere() throws Exception {
		UnbundlingActivity activity = askCode();
		// The code must be the one the server stored for the new phone, and the password the
		// account's current one.
		type(activity, R.id.et_yzm, server.codes.get(PHONE));
		type(activity, R.id.et_pwd, "123456");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("手机号更换成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Success changes the username both on the server and in the stored preferences.
		assertEquals(PHONE, server.find("users", "id", "1").getString("username"));
		assertEquals(PHONE, SPUtil.get(activity, "username"));
	}

	@Test
	public void aWrongCodeOrPasswordIsRefused() throws Exception {
		UnbundlingActivity activity = askCode();
		type(activity, R.id.et_yzm, "x" + server.codes.get(PHONE));
		type(activity, R.id.et_pwd, "123456");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		// A code differing by a prefixed "x" is refused first; the right code with a wrong
		// password is then refused.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_yzm, server.codes.get(PHONE));
		type(activity, R.id.et_pwd, "654321");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// After both refusals the server account still has its old number.
		assertEquals("13800138000", server.find("users", "id", "1").getString("username"));
	}
}
