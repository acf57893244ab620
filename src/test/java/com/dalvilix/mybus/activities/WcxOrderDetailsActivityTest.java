/*
 * Checks the details screen of order 9001. Cancelling it changes the order, the user's km and the
 * run's count on the server, and removes it from the pending tab of the orders list. The title
 * button opens the run's bus position, which needs no login. A session replaced on the server
 * cannot cancel the order. open() loads the order and settles, so every test reads a filled
 * screen.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WcxOrderDetailsActivityTest extends ServerTestCase {

	private WcxOrderDetailsActivity open() throws InterruptedException {
		// Type "1" is passed along with the order id; the screen loads the order during setup.
		Intent intent = new Intent().putExtra("orderid", "9001").putExtra("type", "1");
		WcxOrderDetailsActivity activity = Robolectric.buildActivity(WcxOrderDetailsActivity.class, intent)
				.setup().get();
		settle();
		return activity;
	}

	@Test
	public void cancellingAPendingOrderRefundsItAndDropsItFromTheList() throws Exception {
		logIn("13800138000", "123456");
		WcxOrderDetailsActivity activity = open();
		// The time shown is the send_date of run 501, the run this order belongs to.
		assertEquals(server.find("linetimes", "id", "501").getString("send_date"), ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("王师傅", ((TextView) activity.findViewById(R.id.tv_jsy)).getText().toString());
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Cancelling sets istatus to "9", left_km to "222" and the run's reg_num to "11".
		assertEquals("9", server.find("orders", "orderid", "9001").getString("istatus"));
		assertEquals("222", server.find("users", "id", "1").getString("left_km"));
		assertEquals("11", server.find("linetimes", "id", "501").getString("reg_num"));

		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		settle();
		orders.findViewById(R.id.ly_wcx).performClick();
		settle();
		// The pending tab, ly_wcx, then lists nothing for the user.
		assertEquals(0, ((ListView) orders.findViewById(R.id.lv_order)).getAdapter().getCount());
	}

	@Test
	public void theTitleButtonOpensTheBusPositionOfTheRun() throws Exception {
		WcxOrderDetailsActivity activity = open();
		activity.findViewById(R.id.btn_right2).performClick();
		Intent position = shadowOf(activity).getNextStartedActivity();
		assertEquals(CurrentPositionActivity.class.getName(), position.getComponent().getClassName());
		// The position screen gets the run id "501" and line "1".
		assertEquals("501", position.getStringExtra("linetimeid"));
		assertEquals("1", position.getStringExtra("line_id"));
	}

	@Test
	public void aStaleLoginCannotCancel() throws Exception {
		logIn("13800138000", "123456");
		WcxOrderDetailsActivity activity = open();
		// Replacing the loginkey on the server makes the app's session stale, so the cancel is
		// refused with a re-login toast and the order keeps istatus "1".
		server.find("users", "id", "1").put("loginkey", "another-device");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals("1", server.find("orders", "orderid", "9001").getString("istatus"));
	}
}
