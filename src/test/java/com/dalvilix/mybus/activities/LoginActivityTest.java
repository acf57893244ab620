/*
 * Checks login. A seeded user's profile fields and login key are stored through SPUtil, and the
 * server records the device type. Server refusals show their messages as toasts. Input rules
 * refuse bad names and passwords before any request goes out, and two links open the register and
 * find-password screens.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestCase {
	/**
	 * The application context is used to read back the values the activity stored through SPUtil.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aSeededUserLogsInAndTheProfileIsStored() throws Exception {
		LoginActivity login = logIn("13800138000", "123456");
		// A successful login finishes the activity.
		assertTrue(login.isFinishing());
		assertEquals("1", SPUtil.get(app, "userId"));
		assertEquals("13800138000", SPUtil.get(app, "username"));
		assertEquals("张三", SPUtil.get(app, "real_name"));
		assertEquals("北京市海淀区中关村大街1号", SPUtil.get(app, "et_address"));
		assertEquals("zhangsan@example.com", SPUtil.get(app, "et_email"));
		assertEquals("男士", SPUtil.get(app, "tv_sex"));
		// The key the server generated for the first user must be non-empty and match the stored
		// copy.
		String loginkey = server.data.getJSONArray("users").getJSONObject(0).getString("loginkey");
		assertFalse(loginkey.isEmpty());
		assertEquals(loginkey, SPUtil.get(app, "loginkey"));
		assertEquals("android", server.data.getJSONArray("users").getJSONObject(0).getString("device_type"));
	}

	@Test
	public void aWrongPasswordOrUnknownUserShowsTheServersMessage() throws Exception {
		// A refused login leaves the screen open and shows the server's text. After both failures,
		// userId is still the empty string.
		assertFalse(logIn("13800138000", "654321").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		logIn("13900000000", "123456");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", SPUtil.get(app, "userId"));
	}

	@Test
	public void badInputIsRefusedAndNothingIsSent() throws Exception {
		// Each case holds a name, a password and the expected toast. A single space counts as an
		// empty name. Passwords must be 6 to 16 characters long: 5 and 17 are refused. A space or
		// CJK characters are illegal characters.
		String[][] cases = { { " ", "123456", "请输入用户名！" }, { "13800138000", "", "请输入密码！" },
				{ "13800138000", "12345", "密码长度为6-16位" }, { "13800138000", "12345678901234567", "密码长度为6-16位" },
				{ "13800138000", "123 456", "密码包含非法字符" }, { "13800138000", "密码123456", "密码包含非法字符" } };
		for (String[] c : cases) {
			logIn(c[0], c[1]);
			// The name and password are joined into the assertion message, so a failure shows
			// which case broke.
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		networkOff();
		logIn("13800138000", "123456");
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		// The empty call list covers the six bad-input attempts as well as the offline one, since
		// it is checked only once, at the end.
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void registerAndForgotPasswordOpenTheirScreens() {
		// Opening these two screens needs no login and no server.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_right2).performClick();
		assertEquals(RegisterYzmActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.tv_wang).performClick();
		assertEquals(FindPwdActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
