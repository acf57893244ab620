/*
 * Checks the order list with its two tabs. The default tab shows ridden orders first, and ly_wcx
 * switches to pending ones. A row on each tab opens a different details screen with different
 * extras. Pulling up at the end loads the next page, pulling down from the top reloads the first
 * page, and with no network nothing is requested.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.model.MyOrderModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyOrderActivityTest extends ServerTestCase {

	private MyOrderActivity open() throws InterruptedException {
		logIn("13800138000", "123456");
		MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);
		settle();
		return activity;
	}

	private static ListView list(MyOrderActivity activity) {
		return (ListView) activity.findViewById(R.id.lv_order);
	}

	/**
	 * Reads the order id from the adapter's model rather than from the row's views.
	 */
	private static String orderid(ListView lv, int i) {
		return ((MyOrderModel) lv.getAdapter().getItem(i)).getOrderid();
	}

	@Test
	public void riddenOrdersFirstThenPendingOnesAndATapOpensTheDetails() throws Exception {
		MyOrderActivity activity = open();
		ListView lv = list(activity);
		assertEquals(2, lv.getAdapter().getCount());
		// Order 9003 is the first ridden order, and its row shows the completed status.
		assertEquals("9003", orderid(lv, 0));
		TextView status = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_type);
		assertEquals("已完成", status.getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(YcxOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("9003", details.getStringExtra("id"));
		assertEquals("1", details.getStringExtra("isPing"));

		// Switching to the pending tab reloads the list, which then holds only order 9001.
		activity.findViewById(R.id.ly_wcx).performClick();
		settle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("9001", orderid(lv, 0));
		shadowOf(lv).performItemClick(0);
		details = shadowOf(activity).getNextStartedActivity();
		assertEquals(WcxOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("9001", details.getStringExtra("orderid"));
		assertEquals("1", details.getStringExtra("type"));
	}

	@Test
	public void pullingUpAtTheEndLoadsTheNextPageAndPullingDownStartsOver() throws Exception {
		// Ten added orders plus the two stored ridden ones make twelve. The first page shows ten,
		// the pull up adds two more, and order 9002 ends up last.
		for (int i = 0; i < 10; i++) {
			server.data.getJSONArray("orders").add(new JSONObject().fluentPut("orderid", "80" + i)
					.fluentPut("userid", "1").fluentPut("linetimeid", "502").fluentPut("order_km", "22")
					.fluentPut("istatus", "5").fluentPut("istatusStr", "已完成").fluentPut("comment_istatus", "2"));
		}
		MyOrderActivity activity = open();
		ListView lv = list(activity);
		assertEquals(10, lv.getAdapter().getCount());
		lv.setSelection(9);
		// A negative distance pulls up, which loads the next page; the positive one below pulls
		// down and drops the list back to ten.
		pull(activity.findViewById(R.id.main_pull_refresh_view_evaluation), -200);
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("9002", orderid(lv, 11));
		lv.setSelection(0);
		pull(activity.findViewById(R.id.main_pull_refresh_view_evaluation), 200);
		assertEquals(10, lv.getAdapter().getCount());
	}

	@Test
	public void withoutANetworkNothingIsAsked() throws Exception {
		logIn("13800138000", "123456");
		// Clearing the login's calls means the count below reflects only the order screen.
		server.calls.clear();
		networkOff();
		Robolectric.setupActivity(MyOrderActivity.class);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.calls.size());
	}
}
