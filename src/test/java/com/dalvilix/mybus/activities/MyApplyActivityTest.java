/*
 * Checks the user's applications list. Applications are seeded straight into the server data, and
 * only the logged-in user's are listed. Swiping a row reveals a delete action that removes the
 * application on the server, and an empty list shows the empty-state view.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyApplyActivityTest extends ServerTestCase {

	/**
	 * The userId field decides whose list the seeded application appears in.
	 */
	private void apply(String id, String userId, String end) {
		server.data.getJSONArray("applications").add(new JSONObject().fluentPut("id", id).fluentPut("userId", userId)
				.fluentPut("applyType", "1").fluentPut("startAddress", "西二旗地铁站").fluentPut("endAddress", end)
				.fluentPut("travelTime", "8:5"));
	}

	@Test
	public void swipingARowOffersDeleteWhichRemovesTheApplication() throws Exception {
		apply("1", "1", "天通苑");
		apply("2", "1", "中关村");
		apply("3", "2", "国贸");
		logIn("13800138000", "123456");
		MyApplyActivity activity = Robolectric.setupActivity(MyApplyActivity.class);
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_apply);
		// Two of the three seeded applications belong to user 1, so two rows show.
		assertEquals(2, lv.getAdapter().getCount());
		// Child 1 of the swiped row is the menu, and child 0 of that menu is the delete action.
		ViewGroup menu = (ViewGroup) swipeLeft(lv, 0).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		// Deleting row 0 removed application 2, so the later of user 1's two applications sits
		// first.
		assertEquals(null, server.find("applications", "id", "2"));
	}

	@Test
	public void noApplicationsShowTheEmptyState() throws Exception {
		logIn("13800138000", "123456");
		MyApplyActivity activity = Robolectric.setupActivity(MyApplyActivity.class);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_noing).getVisibility());
	}
}
