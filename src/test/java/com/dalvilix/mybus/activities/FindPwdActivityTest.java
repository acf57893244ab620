/*
 * Tests the password reset screen. askCode requests a code for a phone and submit sends a code
 * with a new password, each followed by settle() for the reply. The server's codes map supplies
 * the code it sent, fresh logins prove the reset, and a table of bad inputs checks that each is
 * refused before any request.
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

public class FindPwdActivityTest extends ServerTestCase {
	private static final String PHONE = "13800138000";
	/**
	 * JUnit makes a new test instance for each test, so each test gets a freshly built screen.
	 */
	private final FindPwdActivity find = Robolectric.setupActivity(FindPwdActivity.class);

	private void askCode(String phone) throws InterruptedException {
		type(find, R.id.et_phone, phone);
		find.findViewById(R.id.btn_hqyzm).performClick();
		settle();
	}

	private void submit(String code, String password) throws InterruptedException {
		type(find, R.id.et_yzm, code);
		type(find, R.id.et_newpwd, password);
		find.findViewById(R.id.btn_submit).performClick();
		settle();
	}

	@Test
	public void aCodeSetsANewPasswordAndTheOldOneStopsWorking() throws Exception {
		askCode(PHONE);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// The code the server recorded for the phone is the one typed back.
		submit(server.codes.get(PHONE), "newpass1");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
		assertFalse(logIn(PHONE, "123456").isFinishing());
		assertTrue(logIn(PHONE, "newpass1").isFinishing());
	}

	@Test
	public void anUnknownPhoneOrAWrongCodeShowsTheServersMessage() throws Exception {
		askCode("13900000000");
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		askCode(PHONE);
		// Prefixing an x keeps the code's length but makes it wrong.
		submit("x" + server.codes.get(PHONE), "newpass1");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());
	}

	@Test
	public void badInputIsRefusedAndNothingIsSent() throws Exception {
		// Each row holds phone, code, new password and the expected toast; the second phone has
		// ten digits, and later rows show the phone is checked before the code and the code before
		// the password.
		String[][] cases = { { "", "1", "newpass1", "请输入手机号!" }, { "2380013800", "1", "newpass1", "请输入正确的手机号!" },
				{ PHONE, "", "newpass1", "请输入验证码!" }, { PHONE, "1", "", "请输入新密码!" },
				{ PHONE, "1", "new pass", "密码包含非法字符" }, { PHONE, "1", "new", "密码长度为6-16位！" } };
		for (String[] c : cases) {
			type(find, R.id.et_phone, c[0]);
			submit(c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Every case failed locally, so the server recorded no calls.
		assertTrue(server.calls.isEmpty());
	}
}
