/*
 * Checks searching lines between two places picked in the place picker. place() runs a picker and
 * hands its result back to the search screen as the system would. A found line reaches the result
 * list through StaticValues.list_search, and that list leads to the line's order or to the
 * application screen. With no line found, the search screen goes straight to the application
 * screen. Missing places are refused in order, and an unknown keyword leaves the picker's full
 * list showing.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends ServerTestCase {

	/** Taps the place row, searches the keyword in the place picker it opens and takes the first place. */
	private static void place(SearchActivity search, int row, String keyword) {
		search.findViewById(row).performClick();
		// The row opens the picker for a result; the captured intent both builds the picker and is
		// passed back with its result.
		IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
		ChoiceAddressActivity picker = Robolectric.buildActivity(ChoiceAddressActivity.class, started.intent)
				.setup().get();
		type(picker, R.id.et_address, keyword);
		// Idling the main looper lets the picker run its search for the typed keyword before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView places = (ListView) picker.findViewById(R.id.listView);
		assertEquals(1, places.getAdapter().getCount());
		shadowOf(places).performItemClick(0);
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent to the search screen, as the system does after
		// the picker finishes.
		shadowOf(search).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private SearchActivity open() {
		// Starts from firstRunCity(); theStoredCityIsSearched skips it and stores city 上海 with
		// cityid "2" itself.
		firstRunCity();
		return Robolectric.setupActivity(SearchActivity.class);
	}

	@Test
	public void aLineBetweenTwoPlacesIsFoundAndOpens() throws Exception {
		SearchActivity search = open();
		place(search, R.id.tv_upaddress, "回龙观");
		place(search, R.id.tv_downaddress, "国贸");
		assertEquals("国贸", ((TextView) search.findViewById(R.id.tv_downaddress)).getText().toString());
		search.findViewById(R.id.ly_submit).performClick();
		settle();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(LinesResultActivity.class.getName(), results.getComponent().getClassName());
		// The chosen places go to the result screen as string extras, such as end longitude
		// "116.46" for 国贸, while the lines found go in StaticValues.list_search.
		assertEquals("116.46", results.getStringExtra("end_longitude"));
		assertEquals(1, StaticValues.list_search.size());

		LinesResultActivity list = Robolectric.buildActivity(LinesResultActivity.class, results).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Position 1 opens the line's order with orderid "1".
		shadowOf(lv).performItemClick(1);
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("orderid"));
		list.findViewById(R.id.ly_wysq).performClick();
		Intent apply = shadowOf(list).getNextStartedActivity();
		assertEquals(ApplyLinesActivity.class.getName(), apply.getComponent().getClassName());
		// The apply button carries the start place's name, here the station found for 回龙观.
		assertEquals("回龙观地铁站", apply.getStringExtra("start"));
	}

	@Test
	public void noLineBetweenThePlacesLeadsToTheApplication() throws Exception {
		SearchActivity search = open();
		// Submitting checks the start place before the end place, each with its own toast.
		search.findViewById(R.id.ly_submit).performClick();
		assertEquals("请填写上车地点！", ShadowToast.getTextOfLatestToast());
		place(search, R.id.tv_upaddress, "西二旗");
		search.findViewById(R.id.ly_submit).performClick();
		assertEquals("请填写下车地点！", ShadowToast.getTextOfLatestToast());
		place(search, R.id.tv_downaddress, "天通苑");
		search.findViewById(R.id.ly_submit).performClick();
		settle();
		// With no line between the places, a toast is shown and the application screen opens with
		// the end place.
		assertEquals("没有找到合适的线路", ShadowToast.getTextOfLatestToast());
		Intent apply = shadowOf(search).getNextStartedActivity();
		assertEquals(ApplyLinesActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("天通苑", apply.getStringExtra("end"));
	}

	@Test
	public void theStoredCityIsSearched() throws Exception {
		SPUtil.set(RuntimeEnvironment.getApplication(), "city", "上海");
		SPUtil.set(RuntimeEnvironment.getApplication(), "cityid", "2");
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		place(search, R.id.tv_upaddress, "人民广场");
		place(search, R.id.tv_downaddress, "张江");
		search.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals(LinesResultActivity.class.getName(), nextStarted(search));
		// The line found belongs to the stored city and is named from its two places.
		assertEquals("人民广场—张江", StaticValues.list_search.get(0).getLine_name());
	}

	@Test
	public void anUnknownPlaceIsNotFoundAndTheCitysPlacesShowAgain() {
		firstRunCity();
		ChoiceAddressActivity picker = Robolectric.buildActivity(ChoiceAddressActivity.class,
				new Intent().putExtra("type", "start")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView places = (ListView) picker.findViewById(R.id.listView);
		// With no keyword the picker lists five places; a keyword with no match shows a toast and
		// keeps those five.
		assertEquals(5, places.getAdapter().getCount());
		type(picker, R.id.et_address, "火星");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(5, places.getAdapter().getCount());
	}
}
