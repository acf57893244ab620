/*
 * Tests the password change screen. change() types the old password, the new one and its repeat,
 * taps submit and waits for the reply. One test changes the password and proves through fresh
 * logins that only the new one works; the other feeds bad input and a wrong old password and
 * checks each refusal toast and that the stored password stays.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePwdActivityTest extends ServerTestCase {

	private static void change(ChangePwdActivity activity, String old, String pwd, String again)
			throws InterruptedException {
		type(activity, R.id.et_oldpwd, old);
		type(activity, R.id.et_newpwd, pwd);
		type(activity, R.id.et_zaipwd, again);
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
	}

	@Test
	public void afterwardsOnlyTheNewPasswordLogsIn() throws Exception {
		logIn("13800138000", "123456");
		ChangePwdActivity activity = Robolectric.setupActivity(ChangePwdActivity.class);
		change(activity, "123456", "abc12345", "abc12345");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// logIn returns the login activity, which finishes only on success, so the old password
		// must leave it open.
		assertFalse(logIn("13800138000", "123456").isFinishing());
		assertTrue(logIn("13800138000", "abc12345").isFinishing());
	}

	@Test
	public void wrongInputOrAWrongOldPasswordIsRefused() throws Exception {
		logIn("13800138000", "123456");
		ChangePwdActivity activity = Robolectric.setupActivity(ChangePwdActivity.class);
		change(activity, "", "abc12345", "abc12345");
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		// Three characters fall under the six to sixteen length the toast names.
		change(activity, "123456", "abc", "abc");
		assertEquals("新密码长度为6-16位！", ShadowToast.getTextOfLatestToast());
		change(activity, "123456", "abc12345", "abc12346");
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the local checks and is refused by the server.
		change(activity, "654321", "abc12345", "abc12345");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", server.find("users", "id", "1").getString("password"));
	}
}
