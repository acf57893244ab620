/*
 * Checks that the screen shown after signing up for a line reports each share to the server in the
 * order tapped, and that its right title button opens the orders screen.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaoMingOverActivityTest extends ServerTestCase {

	@Test
	public void eachShareIsReportedAndTheTitleButtonOpensMyOrders() throws Exception {
		logIn("13800138000", "123456");
		BaoMingOverActivity activity = Robolectric.buildActivity(BaoMingOverActivity.class,
				new Intent().putExtra("srt_name", "回龙观—国贸").putExtra("lineid", "1")).setup().get();
		// settle() after each tap lets that share request finish, so the records land in tap
		// order: QQ空间 first, 微信 second.
		activity.findViewById(R.id.ll_share_qqzone).performClick();
		settle();
		activity.findViewById(R.id.ll_share_weixin).performClick();
		settle();
		assertEquals("QQ空间", server.findAll("shares").get(0).getString("share_typestr"));
		assertEquals("微信", server.findAll("shares").get(1).getString("share_typestr"));
		activity.findViewById(R.id.btn_right2).performClick();
		assertEquals(MyOrderActivity.class.getName(), nextStarted(activity));
	}
}
