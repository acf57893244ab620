/*
 * Tests the live map of one line run: stop markers with start, middle and end icons, the user's
 * marker when a position was set with locate, a driver marker that moves after one poll, the route
 * polyline, info windows for tapped markers and the refresh control. The poll is driven by
 * advancing the main looper by StaticValues.UPDATEBUSLOC, and settle() then lets its reply arrive.
 * The second test runs without a position and closes the screen while a poll is under way.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.StaticValues;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CurrentPositionActivityTest extends ServerTestCase {

	/**
	 * Searches every marker on the map for the title and fails the test if none carries it.
	 */
	private static Marker marker(MapView view, String title) {
		for (Marker m : markers(view)) {
			if (m.getTitle().equals(title)) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void theMapShowsStopsRouteUserAndAMovingBus() throws Exception {
		locate(40.05, 116.30);
		assertEquals(40.05, StaticValues.MyLatitude, 1e-9);
		CurrentPositionActivity activity = Robolectric.buildActivity(CurrentPositionActivity.class,
				new Intent().putExtra("line_id", "1").putExtra("linetimeid", "501")).setup().get();
		settle();
		MapView view = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = view.getMap();
		// Three stops, the user and the driver make five markers.
		assertEquals(5, markers(view).size());
		assertEquals(R.drawable.qidian, stopIcon(marker(view, "回龙观")));
		assertEquals(R.drawable.hq, stopIcon(marker(view, "北四环")));
		assertEquals(R.drawable.zhong, stopIcon(marker(view, "国贸")));
		assertEquals(116.30, marker(view, "我的位置").getPosition().longitude, 1e-9);
		assertEquals(40.071, marker(view, "司机位置").getPosition().latitude, 1e-9);
		// The five markers come first and the route polyline is added after them, giving six
		// overlays.
		assertEquals(6, map.overlays.size());
		assertTrue(map.overlays.get(5) instanceof Polyline);

		// Advancing by exactly one poll interval fires the next driver position request; the
		// driver moves from latitude 40.071 to 40.000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StaticValues.UPDATEBUSLOC));
		settle();
		assertEquals(40.000, marker(view, "司机位置").getPosition().latitude, 1e-9);

		map.clickMarker(marker(view, "国贸"));
		assertEquals("国贸", ((TextView) map.infoWindow.view).getText().toString());

		// The view after the map in its parent frame is the refresh control; the overlay count
		// staying at six shows the old markers are replaced rather than added to.
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.bmapView).getParent();
		frame.getChildAt(1).performClick();
		settle();
		assertEquals(6, map.overlays.size());
	}

	@Test
	public void withoutAPositionTheBusMovesAndClosingStopsThePollInFlight() throws Exception {
		ActivityController<CurrentPositionActivity> controller = Robolectric.buildActivity(CurrentPositionActivity.class,
				new Intent().putExtra("line_id", "1").putExtra("linetimeid", "501")).setup();
		settle();
		MapView view = (MapView) controller.get().findViewById(R.id.bmapView);
		// Without a located position no user marker is drawn, leaving four.
		assertEquals(4, markers(view).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StaticValues.UPDATEBUSLOC));
		settle();
		assertEquals(40.000, marker(view, "司机位置").getPosition().latitude, 1e-9);
		// The missing position must not raise any toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		closeDuringAPoll(controller, view);
	}
}
