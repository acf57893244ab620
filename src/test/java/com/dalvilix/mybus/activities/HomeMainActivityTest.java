/*
 * Tests the home screen for the city set by firstRunCity: the advert carousel, the type row and
 * the line list, the 已出车 and 未出车 tabs, pull-up paging, a city change, advert pages and the menu
 * popup. open() waits for the first load, and list and carousel dig the line list and the
 * ViewPager out of the layout. The two logged-in accounts see group lines through
 * JiTuanUserLinesAdapter instead of the city's lines. server.calls records each request path,
 * which the tests count or wait on.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.adapter.JiTuanUserLinesAdapter;
import com.dalvilix.mybus.model.BusLinesModel;
import com.dalvilix.mybus.model.JiTuanLinesModel;
import com.dalvilix.mybus.utils.SPUtil;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class HomeMainActivityTest extends ServerTestCase {

	private HomeMainActivity open() throws InterruptedException {
		firstRunCity();
		HomeMainActivity activity = Robolectric.setupActivity(HomeMainActivity.class);
		settle();
		return activity;
	}

	private static ListView list(HomeMainActivity activity) {
		return (ListView) activity.findViewById(R.id.lv_line);
	}

	private static ViewPager carousel(HomeMainActivity activity) {
		// The pager is the first child of the first child of the advert container.
		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ly_guanggao2)).getChildAt(0);
		return (ViewPager) banner.getChildAt(0);
	}

	private void waitForCall(String call) throws InterruptedException {
		// Polls every 10 ms up to 500 times, about five seconds, because the advert image is
		// requested in the background rather than within settle(); the assertion then names the
		// missing call.
		for (int i = 0; i < 500 && !server.calls.contains(call); i++) {
			Thread.sleep(10);
		}
		assertTrue(call, server.calls.contains(call));
	}

	@Test
	public void theCitysAdvertsTypesAndLinesShowAndATypeFiltersTheLines() throws Exception {
		HomeMainActivity activity = open();
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(2, carousel(activity).getAdapter().getCount());
		waitForCall("upload/ad1.png");
		ViewGroup types = (ViewGroup) activity.findViewById(R.id.ly_heng2);
		assertEquals(2, types.getChildCount());
		assertEquals("集团班车", ((TextView) types.getChildAt(1).findViewById(R.id.tv_itype)).getText().toString());

		// 未出车 shows both city lines; the second type narrows them to the one line with id 2.
		activity.findViewById(R.id.ly_wcx).performClick();
		settle();
		assertEquals(2, list(activity).getAdapter().getCount());
		types.getChildAt(1).performClick();
		settle();
		assertEquals("集团班车列表", ((TextView) activity.findViewById(R.id.Text_newline)).getText().toString());
		assertEquals(1, list(activity).getAdapter().getCount());
		shadowOf(list(activity)).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(LinesDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("orderid"));
	}

	@Test
	public void aGroupUserSeesTheGroupLinesFirstAndPullingUpReloadsThem() throws Exception {
		logIn("13800138000", "123456");
		HomeMainActivity activity = open();
		assertEquals(1, Collections.frequency(server.calls, "city/mainPage.action")); // loaded once
		assertTrue(list(activity).getAdapter() instanceof JiTuanUserLinesAdapter);
		// The second group line has id 2, so tapping it passes orderid "2".
		assertEquals("天通苑—中关村", ((JiTuanLinesModel) list(activity).getAdapter().getItem(1)).getLine_name());
		shadowOf(list(activity)).performItemClick(1);
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("orderid"));

		// Renaming the line on the server shows that the pull-up fetches fresh data instead of
		// keeping the old rows.
		server.find("lines", "id", "2").put("line_name", "天通苑—西二旗");
		ListView lines = list(activity);
		while (lines.canScrollVertically(1)) { // scrolls the list to its end, where the pull-up begins
			lines.scrollListBy(lines.getHeight());
		}
		// A negative distance drags upward at the list's end, which starts the pull-up.
		pull(activity.findViewById(R.id.main_pull_refresh_view_line), -200);
		assertTrue(list(activity).getAdapter() instanceof JiTuanUserLinesAdapter);
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("天通苑—西二旗", ((JiTuanLinesModel) list(activity).getAdapter().getItem(1)).getLine_name());
		// the pull turned the page; 未出车 starts again at the city's first page
		activity.findViewById(R.id.ly_wcx).performClick();
		settle();
		assertEquals(2, list(activity).getAdapter().getCount());
		// back on 已出车, a type picked shows the city's lines of the type, and a tap opens one of those
		activity.findViewById(R.id.ly_ycx).performClick();
		settle();
		((ViewGroup) activity.findViewById(R.id.ly_heng2)).getChildAt(1).performClick();
		settle();
		shadowOf(list(activity)).performItemClick(0);
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void anUpdateReloadsTheGroupMembersOnceAndATypeShowsItsLines() throws Exception {
		logIn("13900001111", "123456");
		HomeMainActivity activity = open();
		assertEquals(2, list(activity).getAdapter().getCount());
		// The update_buslines broadcast reloads the group members; the count staying at two shows
		// they were replaced, not appended.
		activity.sendBroadcast(new Intent("update_buslines"));
		settle();
		assertEquals(2, list(activity).getAdapter().getCount());
		// before 未出车 was ever shown
		((ViewGroup) activity.findViewById(R.id.ly_heng2)).getChildAt(1).performClick();
		settle();
		assertEquals(1, list(activity).getAdapter().getCount());
	}

	@Test
	public void pickingACityReloadsAdvertsAndLinesForIt() throws Exception {
		// Ten more lines give the city twelve, so one pull-up past the first page shows all
		// twelve.
		addLines(10);
		HomeMainActivity activity = open();
		activity.findViewById(R.id.ly_wcx).performClick();
		settle();
		ListView lines = list(activity);
		while (lines.canScrollVertically(1)) {
			lines.scrollListBy(lines.getHeight());
		}
		pull(activity.findViewById(R.id.main_pull_refresh_view_line), -200);
		assertEquals(12, list(activity).getAdapter().getCount());
		// Moving the carousel to its second page lets the test check that the new city's single
		// advert starts again at page 0.
		carousel(activity).setCurrentItem(1);
		activity.findViewById(R.id.ly_right1).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The city screen is built from the started intent; its second row is 上海, whose id "2" is
		// then saved as cityid.
		ChoiceCityActivity cities = Robolectric.buildActivity(ChoiceCityActivity.class, started.intent).setup().get();
		settle();
		ListView lv = (ListView) cities.findViewById(R.id.lv_city);
		assertEquals(2, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(1);
		assertEquals(1, shadowOf(cities).getResultCode());
		shadowOf(activity).receiveResult(started.intent, 1, shadowOf(cities).getResultIntent());
		settle();
		assertEquals("上海", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("2", SPUtil.get(activity, "cityid"));
		assertEquals(1, carousel(activity).getAdapter().getCount());
		assertEquals(0, carousel(activity).getCurrentItem());
		// The list reloads from the new city's first page.
		assertEquals("人民广场—张江", ((BusLinesModel) list(activity).getAdapter().getItem(0)).getLine_name());
	}

	@Test
	public void aTappedAdvertOpensItsPage() throws Exception {
		HomeMainActivity activity = open();
		ViewPager pager = carousel(activity);
		// Idling the main looper lets the pager lay out its pages before the first is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuangGaoActivity.class.getName(), intent.getComponent().getClassName());
		GuangGaoActivity advert = Robolectric.buildActivity(GuangGaoActivity.class, intent).setup().get();
		settle();
		String title = ((TextView) advert.findViewById(R.id.tv_title3)).getText().toString();
		// The advert screen's title must match the server's advert with the id passed in the
		// intent, and the web view must be loaded with that title as a heading.
		assertEquals(server.find("adverts", "id", intent.getStringExtra("id")).getString("title"), title);
		assertTrue(shadowOf((android.webkit.WebView) advert.findViewById(R.id.wv_guanggao))
				.getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>"));
	}

	@Test
	public void menuShowsTheExitPopup() throws Exception {
		HomeMainActivity activity = open();
		// The menu key opens a popup whose exit item finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.ll_exit).performClick();
		assertTrue(activity.isFinishing());
	}
}
