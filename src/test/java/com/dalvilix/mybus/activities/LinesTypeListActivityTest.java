/*
 * Checks the list of lines for one line type. The type id and title arrive through the intent, and
 * a row click opens that line's details by order id. The second test fills the first page, then
 * checks that a load-more pull which fails offline is retried on the next pull.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LinesTypeListActivityTest extends ServerTestCase {

	@Test
	public void theLinesOfTheTypeAreListedAndOpen() throws Exception {
		LinesTypeListActivity activity = Robolectric.buildActivity(LinesTypeListActivity.class,
				new Intent().putExtra("id", "2").putExtra("pname", "集团班车")).setup().get();
		settle();
		assertEquals("集团班车", ((TextView) activity.findViewById(R.id.tv_title3)).getText().toString());
		ListView lv = (ListView) activity.findViewById(R.id.lv_linetype);
		// Type 2 has exactly one line, and its row opens order id 2.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void aPageMissedOfflineIsLoadedByTheNextPull() throws Exception {
		// After ten lines are added, the first page stops at ten rows and the later pull brings
		// the total to 11.
		addLines(10);
		LinesTypeListActivity activity = Robolectric.buildActivity(LinesTypeListActivity.class,
				new Intent().putExtra("id", "1").putExtra("pname", "通勤班车")).setup().get();
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_linetype);
		assertEquals(10, lv.getAdapter().getCount());
		// Selecting the last row puts the list at its end, so pulling up asks for the next page.
		lv.setSelection(9);
		pullUpOfflineThenOnline(activity.findViewById(R.id.main_pull_refresh_view_line));
		assertEquals(11, lv.getAdapter().getCount());
	}
}
