package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.view.CalendarView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LinesRegistrationActivityTest extends ServerTestCase {

	/** Logs in and taps 我要报名 on line 1's details; returns the registration screen it opens. */
	private LinesRegistrationActivity open() throws InterruptedException {
		logIn("13800138000", "123456");
		LinesDetailsActivity details = Robolectric.buildActivity(LinesDetailsActivity.class,
				new Intent().putExtra("orderid", "1")).setup().get();
		settle();
		details.findViewById(R.id.ly_wybm).performClick();
		settle();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(9, intent.getIntExtra("number", 0));
		return Robolectric.buildActivity(LinesRegistrationActivity.class, intent).setup().get();
	}

	/** Opens the date dialog and taps the first day that has a run. */
	private static Dialog pickFirstDay(LinesRegistrationActivity registration) {
		registration.findViewById(R.id.rl_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendar);
		for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
			if (calendar.getAdapter().getView(i, null, calendar).isEnabled()) {
				shadowOf(calendar).performItemClick(i);
				return dialog;
			}
		}
		throw new AssertionError("no day to pick");
	}

	/**
	 * Casts the found view to TextView, so an id that names another kind of view throws
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aStopATimeAndADateMakeAnOrderAndTheDonePageOpens() throws Exception {
		LinesRegistrationActivity registration = open();
		assertEquals("国贸", text(registration, R.id.tv_endaddress));
		pick(registration, R.id.rl_start_address, ChoiceUpAddressActivity.class, 1);
		assertEquals("北四环", text(registration, R.id.tv_startaddress));
		assertEquals("12公里", text(registration, R.id.tv_licheng));
		pick(registration, R.id.rl_shike, ChoiceShiKeActivity.class, 0);
		assertEquals("08:40", text(registration, R.id.tv_dd));
		pickFirstDay(registration).findViewById(R.id.btn_cyes).performClick();
		// The expected day comes from run 503's send_date in the server data, so the check holds
		// for whatever date that run has. Only the day of the month is compared.
		int day = LocalDate.parse(server.find("linetimes", "id", "503").getString("send_date")).getDayOfMonth();
		assertEquals(String.valueOf(day), text(registration, R.id.tv_date));

		registration.findViewById(R.id.ly_submit).performClick();
		settle();
		// Once the submit has settled, the latest dialog is the success prompt.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("报名成功!", ((TextView) done.findViewById(R.id.tv_tips)).getText().toString());
		JSONObject order = server.find("orders", "linetimeid", "503");
		// The order for run 503 records stop 12 and status 1. Mileage drops to 188, which is 200
		// (the figure MyDataActivityTest expects for this user) less the 12 km shown for the
		// chosen stop.
		assertEquals("12", order.getString("siteid"));
		assertEquals("1", order.getString("istatus"));
		assertEquals("188", server.find("users", "id", "1").getString("left_km"));
		done.findViewById(R.id.btn_yes).performClick();
		// The finished page starts only after the prompt's confirm button is clicked, and its
		// extra carries the line name.
		Intent over = shadowOf(registration).getNextStartedActivity();
		assertEquals(BaoMingOverActivity.class.getName(), over.getComponent().getClassName());
		assertEquals("回龙观—国贸", over.getStringExtra("srt_name"));
	}

	@Test
	public void noStopOrNoDatesOrCancelledDatesAreRefused() throws Exception {
		LinesRegistrationActivity registration = open();
		// With nothing chosen, the stop is the first thing checked.
		registration.findViewById(R.id.ly_submit).performClick();
		assertEquals("请选择上车站点！", ShadowToast.getTextOfLatestToast());
		pick(registration, R.id.rl_start_address, ChoiceUpAddressActivity.class, 0);
		registration.findViewById(R.id.ly_submit).performClick();
		assertEquals("请选择时刻后选择上车日期", ShadowToast.getTextOfLatestToast());
		pick(registration, R.id.rl_shike, ChoiceShiKeActivity.class, 0);
		// Cancelling the day dialog leaves no date, so the same refusal repeats.
		pickFirstDay(registration).findViewById(R.id.btn_cno).performClick();
		registration.findViewById(R.id.ly_submit).performClick();
		assertEquals("请选择时刻后选择上车日期", ShadowToast.getTextOfLatestToast());
		// dates picked before another time is chosen are dropped too
		pickFirstDay(registration).findViewById(R.id.btn_cyes).performClick();
		// A date confirmed before the time is chosen again gets cleared.
		pick(registration, R.id.rl_shike, ChoiceShiKeActivity.class, 0);
		registration.findViewById(R.id.ly_submit).performClick();
		assertEquals("请选择时刻后选择上车日期", ShadowToast.getTextOfLatestToast());
		// None of the three refusals left an order for run 503 on the server.
		assertEquals(null, server.find("orders", "linetimeid", "503"));
	}

	@Test
	public void theCalendarOpensOnTheMonthOfTheRuns() throws Exception {
		// Forty-five days is longer than any month, so both runs move to a later month than today.
		// The calendar header can then only match if the dialog opens on the runs' month.
		LocalDate later = LocalDate.now().plusDays(45);
		for (String id : new String[] { "503", "504" }) {
			server.find("linetimes", "id", id).put("send_date", later.toString());
		}
		LinesRegistrationActivity registration = open();
		pick(registration, R.id.rl_start_address, ChoiceUpAddressActivity.class, 0);
		pick(registration, R.id.rl_shike, ChoiceShiKeActivity.class, 0);
		Dialog dialog = pickFirstDay(registration);
		// Idling the main looper lets layout run, so the calendar has a real width to measure.
		shadowOf(Looper.getMainLooper()).idle();
		// the dialog keeps its 300 dp, so the day numbers stay apart
		assertTrue(dialog.findViewById(R.id.calendar).getWidth() >= 300 * registration.getResources().getDisplayMetrics().density);
		assertEquals(later.getYear() + "年" + later.getMonthValue() + "月",
				((TextView) dialog.findViewById(R.id.text_date)).getText().toString());
		// No confirm button is pressed in this test, yet the tapped day already shows in tv_date.
		assertEquals(String.valueOf(later.getDayOfMonth()), text(registration, R.id.tv_date));
	}

	@Test
	public void theMapButtonShowsTheRoute() throws Exception {
		LinesRegistrationActivity registration = open();
		registration.findViewById(R.id.btn_right2).performClick();
		// The map screen is built from the intent that the map button started.
		ActivityController<LinesMapsActivity> controller = Robolectric.buildActivity(LinesMapsActivity.class,
				shadowOf(registration).getNextStartedActivity()).setup();
		LinesMapsActivity map = controller.get();
		com.baidu.mapapi.map.MapView view = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.bmapView);
		// The three markers come in start, middle, end order, each with its own icon.
		assertEquals(3, markers(view).size());
		assertEquals(R.drawable.qidian, stopIcon(markers(view).get(0)));
		assertEquals(R.drawable.hq, stopIcon(markers(view).get(1)));
		assertEquals(R.drawable.zhong, stopIcon(markers(view).get(2)));
		// The map holds one overlay beyond the three markers, and destroying the activity must
		// remove all of them.
		assertEquals(4, view.getMap().overlays.size());
		controller.destroy();
		assertEquals(0, view.getMap().overlays.size());
	}
}
