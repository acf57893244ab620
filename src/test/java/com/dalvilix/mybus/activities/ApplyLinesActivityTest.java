/*
 * Drives the line application screen against the test server. open() starts it with a fixed route
 * and city id, and pickTime and pickFrequency fill the time wheel and the frequency screen. The
 * tests then tap submit and check either the stored application and the success dialog, or the
 * login redirect and the toast each refused form raises.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyLinesActivityTest extends ServerTestCase {

	/**
	 * Builds and fully sets up the activity with the same route each time; coordinates go in as
	 * strings and cityId is "1".
	 */
	private ApplyLinesActivity open() {
		Intent route = new Intent().putExtra("start", "西二旗地铁站").putExtra("start_longitude", "116.306")
				.putExtra("start_latitude", "40.053").putExtra("end", "天通苑").putExtra("end_longitude", "116.42")
				.putExtra("end_latitude", "40.07").putExtra("cityId", "1");
		return Robolectric.buildActivity(ApplyLinesActivity.class, route).setup().get();
	}

	/** Picks 8:05 in the time wheel. */
	private static void pickTime(ApplyLinesActivity activity) {
		// Tapping the time row opens a dialog that is taken as the latest dialog, so no other
		// dialog may open between the tap and the picks.
		activity.findViewById(R.id.tv_time).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.hour)).setValue(8);
		((NumberPicker) wheel.findViewById(R.id.min)).setValue(5);
		// The wheel values apply only once the confirm button is clicked.
		wheel.findViewById(R.id.btn_yes).performClick();
	}

	/** Picks the frequency with that label in the frequency screen. */
	private static void pickFrequency(ApplyLinesActivity activity, String label) throws InterruptedException {
		activity.findViewById(R.id.tv_pinlv).performClick();
		// The frequency screen is started for a result, but Robolectric does not run it, so the
		// test builds it from the same intent and later feeds its result back by hand.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		TravelPinLvActivity picker = Robolectric.buildActivity(TravelPinLvActivity.class, started.intent).setup().get();
		settle();
		ListView lv = (ListView) picker.findViewById(R.id.listView);
		// The picker must offer exactly four frequencies.
		assertEquals(4, lv.getAdapter().getCount());
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is a map whose "value" entry holds the label; a label that matches no row
			// clicks nothing and leaves the picker's result unset.
			if (label.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("value"))) {
				shadowOf(lv).performItemClick(i);
			}
		}
		// Hands the picker's result code and intent back to the calling activity as
		// onActivityResult would receive them.
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void aTimeAFrequencyAndADistanceMakeAnApplication() throws Exception {
		logIn("13800138000", "123456");
		ApplyLinesActivity activity = open();
		// The route title is built from the start and end extras.
		assertEquals("发车路线:西二旗地铁站到天通苑", ((TextView) activity.findViewById(R.id.tv_linesname)).getText().toString());
		pickTime(activity);
		assertEquals("08:05", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
		pickFrequency(activity, "工作日");
		assertEquals("工作日", ((TextView) activity.findViewById(R.id.tv_pinlv)).getText().toString());
		type(activity, R.id.tv_licheng, "15");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("申请成功，达到一定人数后我们将为您开通",
				((TextView) done.findViewById(R.id.tv_tips)).getText().toString());
		// The picked 08:05 is stored as "8:5", without zero padding, and the frequency 工作日 is
		// stored as its code "2".
		JSONObject application = server.find("applications", "userId", "1");
		assertEquals("8:5", application.getString("travelTime"));
		assertEquals("2", application.getString("travelFrequence"));
		assertEquals("天通苑", application.getString("endAddress"));
		// Confirming the success dialog finishes the screen.
		done.findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theFormIsCheckedAndALoginAsked() throws Exception {
		// With no login yet, submit must open LoginActivity instead of sending anything.
		ApplyLinesActivity activity = open();
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(activity));
		logIn("13800138000", "123456");
		// A distance that is not a number is refused before the time and frequency are checked.
		type(activity, R.id.tv_licheng, "abc");
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请选择发车时间！", ShadowToast.getTextOfLatestToast());
		pickTime(activity);
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请选择出行频率！", ShadowToast.getTextOfLatestToast());
		pickFrequency(activity, "每天");
		type(activity, R.id.tv_licheng, "0");
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请填写正确的行驶里程！", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions reached the server.
		assertEquals(0, server.findAll("applications").size());
	}
}
