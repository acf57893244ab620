/*
 * Opens each of the four pages in turn and checks what its web view loads. The content should come
 * from the server's staticPages for the page's itype and the stored cityid. The tests cover four
 * cases: the page exists, the network is off, no page exists for the city, and the server is down.
 * Each case gives its own toast, and the web view is left empty whenever nothing is found.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The four pages of the More tab: AboutAs, Games, KeFu and ShareJiangli. */
public class StaticPageActivitiesTest extends ServerTestCase {
	/**
	 * PAGES, WEBVIEWS, TITLES and ITYPES are parallel: index i gives a page, its web view id, its
	 * title and the itype its content is stored under, so all four must keep the same order and
	 * length.
	 */
	private static final Class<?>[] PAGES = { AboutAsActivity.class, GamesActivity.class,
			KeFuActivity.class, ShareJiangliActivity.class };
	private static final int[] WEBVIEWS = { R.id.wv_aboutas, R.id.wv_gemes, R.id.wv_kefu, R.id.wv_share };
	private static final String[] TITLES = { "关于我们", "互动游戏", "客户服务", "分享奖励" };
	private static final String[] ITYPES = { "1", "3", "2", "4" };

	@SuppressWarnings("unchecked")
	private Activity open(int i) throws InterruptedException {
		Activity activity = Robolectric.setupActivity((Class<Activity>) PAGES[i]);
		settle();
		return activity;
	}

	@Test
	public void eachPageShowsTheServersPageForItsCodeAndTheStoredCity() throws Exception {
		// With cityid "2", each page must show exactly the content the server holds for its itype
		// and city 2, which contains 上海.
		SPUtil.set(RuntimeEnvironment.getApplication(), "cityid", "2");
		for (int i = 0; i < PAGES.length; i++) {
			Activity activity = open(i);
			assertEquals(TITLES[i], ((TextView) activity.findViewById(R.id.tv_title3)).getText().toString());
			String shown = shadowOf((WebView) activity.findViewById(WEBVIEWS[i]))
					.getLastLoadDataWithBaseURL().data;
			assertEquals(server.find("staticPages", "itype", ITYPES[i], "cityId", "2").getString("content"), shown);
			assertTrue(shown.contains("上海"));
		}
	}

	@Test
	public void withTheNetworkOffEachPageSaysSoAndSendsNothing() throws Exception {
		// With the network off, every page shows the no-network toast, loads nothing and sends no
		// request.
		networkOff();
		for (int i = 0; i < PAGES.length; i++) {
			Activity activity = open(i);
			assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf((WebView) activity.findViewById(WEBVIEWS[i])).getLastLoadDataWithBaseURL());
		}
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void aPageTheServerLacksShowsItsMessage() throws Exception {
		// The server has no page for city 99, so each page shows its message and loads nothing.
		SPUtil.set(RuntimeEnvironment.getApplication(), "cityid", "99");
		for (int i = 0; i < PAGES.length; i++) {
			Activity activity = open(i);
			assertEquals("暂无该页面", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf((WebView) activity.findViewById(WEBVIEWS[i])).getLastLoadDataWithBaseURL());
		}
	}

	@Test
	public void anUnreachableServerShowsTheErrorToast() throws Exception {
		// With the server stopped, only the first page is tried: the request fails and the error
		// toast appears.
		server.stop();
		open(0);
		assertEquals("网络请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
