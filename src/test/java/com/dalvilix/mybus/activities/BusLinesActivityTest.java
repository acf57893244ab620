/*
 * Tests the bus line list for the city set by firstRunCity: the first load, filtering by a type
 * from the row of type icons, and opening a line. A second test pages the list and then checks
 * that a city picked through the city screen resets it to that city's first page.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BusLinesActivityTest extends ServerTestCase {

	@Test
	public void theCitysLinesShowOnceWithTheirBannerAndATypeFiltersThem() throws Exception {
		firstRunCity();
		BusLinesActivity activity = Robolectric.setupActivity(BusLinesActivity.class);
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_line);
		assertEquals(2, lv.getAdapter().getCount());
		ViewGroup types = (ViewGroup) activity.findViewById(R.id.ly_heng2);
		// The first type's icon must already be loaded when the list appears.
		ImageView icon = (ImageView) types.getChildAt(0).findViewById(R.id.img_itype);
		assertNotNull(icon.getDrawable());

		icon.performClick();
		settle();
		assertEquals("通勤班车列表", ((TextView) activity.findViewById(R.id.Text_newline)).getText().toString());
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		// The filtered line's id reaches the next screen as the "orderid" extra.
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void aNewCityStartsAtItsFirstPage() throws Exception {
		addLines(10);
		firstRunCity();
		BusLinesActivity activity = Robolectric.setupActivity(BusLinesActivity.class);
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_line);
		// Selecting the tenth row moves the list toward its end so the upward pull that follows
		// loads the next page; with ten extra lines the list grows from two to twelve.
		lv.setSelection(9);
		pull(activity.findViewById(R.id.main_pull_refresh_view_line), -200);
		assertEquals(12, lv.getAdapter().getCount());
		activity.findViewById(R.id.ly_right1).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Result code 1 with a city name and its id is what the city screen returns; the list then
		// reloads from that city's first page, which holds one line.
		shadowOf(activity).receiveResult(started.intent, 1, new Intent().putExtra("city", "上海").putExtra("cityId", "2"));
		settle();
		assertEquals(1, lv.getAdapter().getCount());
	}
}
