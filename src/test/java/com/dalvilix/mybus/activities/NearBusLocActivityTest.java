/*
 * Checks the nearby-bus map. With a position set through locate, the screen centres on it and
 * reports one bus in a toast. A tapped bus marker shows its plate in an info window, and clicking
 * that opens the bus's lines, whose single row opens an order. Without a position, the server's
 * message is shown as a toast instead.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NearBusLocActivityTest extends ServerTestCase {

	@Test
	public void aNearbyBusLeadsToItsLines() throws Exception {
		// The position is set before the screen is built; the second test omits this step and gets
		// the no-position toast.
		locate(40.05, 116.30);
		ActivityController<NearBusLocActivity> controller = Robolectric.buildActivity(NearBusLocActivity.class).setup();
		NearBusLocActivity activity = controller.get();
		settle();
		assertEquals("附近有1辆班车", ShadowToast.getTextOfLatestToast());
		MapView view = (MapView) activity.findViewById(R.id.bmapView);
		assertEquals(40.05, view.getMap().mapStatus.target.latitude, 1e-9);
		// Marker 1 is the bus at latitude 40.071; clicking it fills infoWindow.view with a
		// TextView holding the plate.
		Marker bus = markers(view).get(1);
		assertEquals(40.071, bus.getPosition().latitude, 1e-9);
		view.getMap().clickMarker(bus);
		TextView number = (TextView) view.getMap().infoWindow.view;
		assertEquals("京A12345", number.getText().toString());
		number.performClick();
		Intent lines = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", lines.getStringExtra("bus_id"));
		// Destroying the activity must remove every overlay from the map.
		controller.destroy();
		assertEquals(0, view.getMap().overlays.size());

		LineListByBusActivity list = Robolectric.buildActivity(LineListByBusActivity.class, lines).setup().get();
		settle();
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		// The bus with bus_id "1" has one line, and that row leads to orderid "1".
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void withoutAPositionTheServerSaysSo() throws Exception {
		Robolectric.setupActivity(NearBusLocActivity.class);
		settle();
		assertEquals("无法获取您的位置", ShadowToast.getTextOfLatestToast());
	}
}
