/*
 * Each case goes through the server's code store. askCode requests a code for a phone and next
 * submits a code. The main path reads the real code from server.codes, carries the phone in the
 * intent to the password screen, registers, and logs in with the new password. The other cases
 * check local validation, which must send no request at all (server.calls stays empty). They also
 * check server refusals for a wrong code, an already registered phone, and a password sent before
 * any code was checked.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registration: the phone and its SMS code (RegisterYzmActivity), then the password (RegisterActivity). */
public class RegisterYzmActivityTest extends ServerTestCase {
	private static final String PHONE = "13912345678";

	private RegisterYzmActivity askCode(String phone) throws InterruptedException {
		RegisterYzmActivity yzm = Robolectric.setupActivity(RegisterYzmActivity.class);
		type(yzm, R.id.et_phone, phone);
		yzm.findViewById(R.id.btn_hqyzm).performClick();
		settle();
		return yzm;
	}

	private void next(RegisterYzmActivity yzm, String code) throws InterruptedException {
		type(yzm, R.id.et_yzm, code);
		yzm.findViewById(R.id.btn_xyb).performClick();
		settle();
	}

	@Test
	public void aNewPhoneRegistersWithItsCodeAndCanLogIn() throws Exception {
		RegisterYzmActivity yzm = askCode(PHONE);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// 1.5 s after sending, the button has ticked once to "59秒" and cannot be clicked; 60 s
		// later its text is back to "重新获取".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Button hqyzm = (Button) yzm.findViewById(R.id.btn_hqyzm);
		assertEquals("59秒", hqyzm.getText().toString());
		assertFalse(hqyzm.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", hqyzm.getText().toString());

		// The code the server stored for the phone is the one that passes.
		next(yzm, server.codes.get(PHONE));
		Intent toPassword = shadowOf(yzm).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), toPassword.getComponent().getClassName());
		assertEquals(PHONE, toPassword.getStringExtra("username"));
		assertTrue(yzm.isFinishing());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toPassword).setup().get();
		type(register, R.id.et_pwdOne, "abc_123");
		type(register, R.id.et_pwdTwo, "abc_123");
		register.findViewById(R.id.btn_register).performClick();
		settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		assertEquals(PHONE, SPUtil.get(register, "username"));

		assertTrue(logIn(PHONE, "abc_123").isFinishing());
		// Logging in stores the new user's server id as userId.
		assertEquals(server.find("users", "username", PHONE).getString("id"), SPUtil.get(register, "userId"));
	}

	@Test
	public void aWrongCodeOrATakenPhoneIsRefused() throws Exception {
		RegisterYzmActivity yzm = askCode(PHONE);
		// Prefixing "x" yields a code that differs from the stored one.
		next(yzm, "x" + server.codes.get(PHONE));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(yzm).getNextStartedActivity());

		// 13800138000 is the account the other tests log in with, so it is already registered.
		yzm = askCode("13800138000");
		next(yzm, server.codes.get("13800138000"));
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(yzm).getNextStartedActivity());
	}

	@Test
	public void badPhoneOrEmptyCodeIsRefusedAndNothingIsSent() throws Exception {
		askCode("");
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		// "1381234567" has ten digits, so it fails the phone format check.
		RegisterYzmActivity yzm = askCode("1381234567");
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
		type(yzm, R.id.et_phone, PHONE);
		next(yzm, " ");
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void thePasswordScreenRefusesBadOrMismatchedPasswords() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("username", PHONE)).setup().get();
		// Each row is pwdOne, pwdTwo and the expected toast, in check order. Blank fails first,
		// "abc12" fails on its length of 5, the space fails on characters, then a blank and a
		// differing confirmation fail.
		String[][] cases = { { "", "", "请输入密码！" }, { "abc12", "abc12", "密码长度为6-16位！" },
				{ "abc 123", "abc 123", "密码包含非法字符" }, { "abc123", " ", "请确认密码！" },
				{ "abc123", "abc124", "密码不一致！" } };
		for (String[] c : cases) {
			type(register, R.id.et_pwdOne, c[0]);
			type(register, R.id.et_pwdTwo, c[1]);
			register.findViewById(R.id.btn_register).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(server.calls.isEmpty());
		// the server takes no password for a phone whose code was never checked
		type(register, R.id.et_pwdTwo, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		settle();
		assertEquals("请先验证手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}
}
