package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyCollectionActivityTest extends ServerTestCase {

	@Test
	public void aFavouriteOpensItsLineAndSwipesAway() throws Exception {
		logIn("13800138000", "123456");
		LinesDetailsActivity details = Robolectric.buildActivity(LinesDetailsActivity.class,
				new Intent().putExtra("orderid", "2")).setup().get();
		settle();
		// Tapping this entry on the details screen is what creates the favourite the list then
		// shows.
		details.findViewById(R.id.ly_jrsc).performClick();
		settle();
		MyCollectionActivity activity = Robolectric.setupActivity(MyCollectionActivity.class);
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_collection);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("orderid"));

		((ViewGroup) swipeLeft(lv, 0).getChildAt(1)).getChildAt(0).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
		// Nothing is left in the server's collections, so the list held no other favourite.
		assertEquals(0, server.findAll("collections").size());
	}
}
