/*
 * Tests the line details screen. open() starts it with the line id as orderid and a jituan flag,
 * then settles. The tests check the shown line data and map, favouriting and sharing, the group
 * line's bus button and the checks made before signing up. Stop markers are counted from the map's
 * overlays, with the route polyline after them.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LinesDetailsActivityTest extends ServerTestCase {

	/** Opens a line as the line lists do. */
	private LinesDetailsActivity open(String lineid, boolean jituan) throws InterruptedException {
		Intent intent = new Intent().putExtra("orderid", lineid).putExtra("jituan", jituan);
		LinesDetailsActivity activity = Robolectric.buildActivity(LinesDetailsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	private static String text(LinesDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theLineItsStopsAndRouteAreShownAndATappedStopIsNamed() throws Exception {
		LinesDetailsActivity activity = open("1", false);
		assertEquals("回龙观—国贸", text(activity, R.id.tv_name));
		// Figures come with their units appended: 公里 for distance and 人 for people signed up.
		assertEquals("22公里", text(activity, R.id.tv_gongli));
		assertEquals("12人", text(activity, R.id.tv_baonum));
		assertEquals("07:30,08:00", text(activity, R.id.tv_shike));
		assertEquals("途经站点:  回龙观,北四环,国贸", text(activity, R.id.tv_lutu));
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		assertEquals(3, markers(map).size());
		assertEquals(R.drawable.qidian, stopIcon(markers(map).get(0)));
		assertEquals(R.drawable.zhong, stopIcon(markers(map).get(2)));
		// With three stop markers the polyline sits at index 3, and the route holds three points.
		assertEquals(3, ((Polyline) map.getMap().overlays.get(3)).points.size());
		Marker stop = markers(map).get(1);
		map.getMap().clickMarker(stop);
		assertEquals("北四环", ((TextView) map.getMap().infoWindow.view).getText().toString());
	}

	@Test
	public void aLineWithoutARouteShowsItsStopsAndClosingReleasesTheMap() throws Exception {
		// An empty line_trail draws no polyline, leaving only the line's two stop markers, and
		// must raise no toast.
		server.find("lines", "id", "2").put("line_trail", "");
		ActivityController<LinesDetailsActivity> controller = Robolectric.buildActivity(LinesDetailsActivity.class,
				new Intent().putExtra("orderid", "2")).setup();
		settle();
		MapView map = (MapView) controller.get().findViewById(R.id.bmapView);
		assertEquals(2, map.getMap().overlays.size());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(controller.get().findViewById(R.id.ly_wybm).isEnabled());
		// Destroying the activity clears every overlay from the map.
		controller.destroy();
		assertEquals(0, map.getMap().overlays.size());
	}

	@Test
	public void favouritingNeedsALoginThenStoresTheLineOnce() throws Exception {
		LinesDetailsActivity activity = open("1", false);
		activity.findViewById(R.id.ly_jrsc).performClick();
		// Without a login, favouriting opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted(activity));

		logIn("13800138000", "123456");
		activity.findViewById(R.id.ly_jrsc).performClick();
		settle();
		TextView tips = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips);
		assertEquals("收藏成功!", tips.getText().toString());
		// The favourite is stored for user 1 with the line's id.
		assertEquals("1", server.find("collections", "userid", "1").getString("lineId"));
		// A second favourite is refused with a toast and adds no record.
		activity.findViewById(R.id.ly_jrsc).performClick();
		settle();
		assertEquals("您已收藏过该线路", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.findAll("collections").size());
	}

	@Test
	public void aCompletedShareIsReportedForALoggedInUser() throws Exception {
		logIn("13800138000", "123456");
		LinesDetailsActivity activity = open("1", false);
		activity.findViewById(R.id.btn_rightsh).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picking the 新浪 item closes the share popup and reports the share with the line's id and
		// name.
		pop.getContentView().findViewById(R.id.ll_sina).performClick();
		settle();
		assertFalse(pop.isShowing());
		assertEquals("新浪", server.find("shares", "lineid", "1").getString("share_typestr"));
		assertEquals("回龙观—国贸", server.find("shares", "lineid", "1").getString("line_name"));
	}

	@Test
	public void aGroupLineOpensItsBusesInsteadOfRegistering() throws Exception {
		LinesDetailsActivity activity = open("1", true);
		// For a group line the map button shows and opens the buses of the line, passing its id as
		// line_id.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_map).getVisibility());
		activity.findViewById(R.id.btn_map).performClick();
		Intent buses = shadowOf(activity).getNextStartedActivity();
		assertEquals(AllBusByLineActivity.class.getName(), buses.getComponent().getClassName());
		assertEquals("1", buses.getStringExtra("line_id"));
	}

	@Test
	public void registeringChecksTheLoginAndTheLineFirst() throws Exception {
		LinesDetailsActivity activity = open("2", false);
		activity.findViewById(R.id.ly_wybm).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(activity));
		ViewGroup wybm = (ViewGroup) activity.findViewById(R.id.ly_wybm);
		assertFalse(wybm.isEnabled());
		assertEquals("暂不可报名", ((TextView) wybm.getChildAt(0)).getText().toString());

		logIn("13800138000", "123456");
		server.find("lines", "id", "2").put("user_type", 1);
		activity = open("2", false);
		activity.findViewById(R.id.ly_wybm).performClick();
		assertEquals("当前线路状况为：筹备中", ShadowToast.getTextOfLatestToast());

		server.find("users", "id", "1").put("left_km", "0");
		activity = open("1", false);
		activity.findViewById(R.id.ly_wybm).performClick();
		settle();
		assertEquals("您的里程不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
