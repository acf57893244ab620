/*
 * Checks that a line's bus map shows the driver's and the user's positions, moves the driver
 * marker when the next poll brings a new position, and stops polling once the screen is destroyed.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.StaticValues;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AllBusByLineActivityTest extends ServerTestCase {

	@Test
	public void theLinesBusesArePolledUntilTheScreenCloses() throws Exception {
		// This device position is what myLocationData and the "我的位置" marker must show.
		locate(40.05, 116.30);
		ActivityController<AllBusByLineActivity> controller = Robolectric.buildActivity(AllBusByLineActivity.class,
				new Intent().putExtra("line_id", "1")).setup();
		settle();
		MapView view = (MapView) controller.get().findViewById(R.id.bmapView);
		// Markers come in the order they were added: the driver first, then the user.
		assertEquals("司机位置", markers(view).get(0).getTitle());
		assertEquals(40.071, markers(view).get(0).getPosition().latitude, 1e-9);
		assertEquals("我的位置", markers(view).get(1).getTitle());
		assertEquals(40.05, view.getMap().myLocationData.latitude, 1e-9);

		// The driver marker's latitude follows y_point; waiting one UPDATEBUSLOC interval lets the
		// next poll fetch the changed value.
		server.find("buses", "id", "1").put("y_point", "40.000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StaticValues.UPDATEBUSLOC));
		settle();
		assertEquals(40.000, markers(view).get(0).getPosition().latitude, 1e-9);

		closeDuringAPoll(controller, view);
	}
}
