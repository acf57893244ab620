/*
 * Checks the messages list for the logged-in user. An unread message shows a marker, and opening
 * it shows its title and body and marks it read on the server. Paging retries a load-more pull
 * that failed offline. Resuming the screen after the server's messages are cleared leaves no rows.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyMessageActivityTest extends ServerTestCase {

	@Test
	public void anOpenedMessageShowsAndIsRead() throws Exception {
		logIn("13800138000", "123456");
		MyMessageActivity activity = Robolectric.setupActivity(MyMessageActivity.class);
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is the unread one, which is why its marker circle is visible.
		View unread = lv.getAdapter().getView(1, null, lv);
		assertEquals("线路调整通知", ((TextView) unread.findViewById(R.id.tv_msglist_title)).getText().toString());
		assertEquals(View.VISIBLE, unread.findViewById(R.id.iv_circle).getVisibility());
		shadowOf(lv).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
		settle();
		assertEquals("线路调整通知", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("回龙观—国贸线路8:00班次改为8:10发车。",
				((TextView) details.findViewById(R.id.tv_content)).getText().toString());
		// Just opening the details is enough to mark the message read on the server.
		assertEquals("已读", server.find("messages", "id", "1").getString("readstatus"));
	}

	@Test
	public void aPageMissedOfflineIsLoadedByTheNextPullAndNoMessagesLeaveNoRows() throws Exception {
		logIn("13800138000", "123456");
		// Ten added messages plus the two already stored make twelve, so the first page holds ten
		// and the retried pull brings in the last two.
		for (int i = 0; i < 10; i++) {
			server.data.getJSONArray("messages").add(new JSONObject().fluentPut("id", "7" + i).fluentPut("user_id", "1")
					.fluentPut("title", "通知" + i).fluentPut("message", "内容").fluentPut("readstatus", "已读"));
		}
		ActivityController<MyMessageActivity> controller = Robolectric.buildActivity(MyMessageActivity.class).setup();
		settle();
		ListView lv = (ListView) controller.get().findViewById(R.id.listView);
		assertEquals(10, lv.getCount());
		lv.setSelection(9);
		pullUpOfflineThenOnline(controller.get().findViewById(R.id.main_pull_refresh_view_evaluation));
		assertEquals(12, lv.getCount());

		server.data.getJSONArray("messages").clear();
		// Pausing and resuming reloads the list from the server, which is now empty.
		controller.pause().resume();
		settle();
		assertEquals(0, lv.getCount());
	}
}
