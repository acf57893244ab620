/*
 * Covers the profile menu and the profile edit screen of the logged-in test user. Each menu row
 * must start its own screen. Submitting the edit screen first validates locally, then sends the
 * changes. The test reads the server's users row and the stored preferences back to confirm that
 * the name, email and gender arrived.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class XinXiXiuGaiActivityTest extends ServerTestCase {

	@Test
	public void theProfileMenuOpensItsScreens() {
		XinXiglActivity menu = Robolectric.setupActivity(XinXiglActivity.class);
		// Each click is paired with nextStarted, so every row is matched to the screen it opened.
		menu.findViewById(R.id.rl_xxxg).performClick();
		assertEquals(XinXiXiuGaiActivity.class.getName(), nextStarted(menu));
		menu.findViewById(R.id.rl_wdsq).performClick();
		assertEquals(MyApplyActivity.class.getName(), nextStarted(menu));
		menu.findViewById(R.id.rl_sjjb).performClick();
		assertEquals(UnbundlingActivity.class.getName(), nextStarted(menu));
	}

	@Test
	public void anEditedNameKeepsTheStoredGender() throws Exception {
		logIn("13800138000", "123456");
		XinXiXiuGaiActivity activity = Robolectric.setupActivity(XinXiXiuGaiActivity.class);
		// The label shows the gender already stored for user 1, which is value "1"; because the
		// gender is never touched, the submit keeps "1" on the server.
		assertEquals("男士", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
		type(activity, R.id.et_name, "张小三");
		// "zhang@" is refused with the email toast, so only the second submit, with a full
		// address, reaches the server.
		type(activity, R.id.et_email, "zhang@");
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请填写正确的邮箱！", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_email, "xiaosan@example.com");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		JSONObject user = server.find("users", "id", "1");
		assertEquals("张小三", user.getString("real_name"));
		assertEquals("xiaosan@example.com", user.getString("email"));
		assertEquals("1", user.getString("gender"));
		// The edited name is also written to local preferences, not only to the server row.
		assertEquals("张小三", SPUtil.get(activity, "real_name"));
	}

	@Test
	public void aPickedGenderIsSent() throws Exception {
		logIn("13800138000", "123456");
		XinXiXiuGaiActivity activity = Robolectric.setupActivity(XinXiXiuGaiActivity.class);
		activity.findViewById(R.id.tv_sex).performClick();
		// The gender picker is a PopupWindow; its content is reached through the application's
		// shadow, and the women row is tapped, which turns the label to 女士 and sends gender "2".
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ly_women).performClick();
		assertEquals("女士", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("2", server.find("users", "id", "1").getString("gender"));
		// A single space counts as no name, and the submit is refused with the real-name toast.
		type(activity, R.id.et_name, " ");
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请填写真实姓名！", ShadowToast.getTextOfLatestToast());
	}
}
