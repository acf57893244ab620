/*
 * Tests the custom trip request form. The address, frequency and line type rows start pickers
 * whose results are fed back by hand, the time comes from a wheel dialog, and submit checks the
 * fields before a record reaches the server's customs table. The "type" extra chooses the form's
 * title and is stored as sendtype. One test pins the default time zone so the wheel's starting
 * hour is known, and the last checks the address screen's title and back button.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DzbcActivityTest extends ServerTestCase {

	/** Taps the row and hands back what its picker returns. */
	private static void answer(DzbcActivity activity, int row, int code, Intent data) {
		activity.findViewById(row).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The started intent is handed back with the result, so the activity can match it to the
		// row just tapped; the result code and data are the ones each test chooses, such as 4 for
		// the start address and 5 for the end.
		shadowOf(activity).receiveResult(started.intent, code, data);
	}

	/** Scrolls the form down to 提交 and taps it. */
	private static void submit(DzbcActivity activity) throws InterruptedException {
		View submit = activity.findViewById(R.id.ly_submit);
		// The form is taller than the screen, so it is scrolled until the whole button shows; the
		// assertion fails if any part stays clipped, since a real tap could not reach it then.
		submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
		Rect shown = new Rect();
		assertTrue(submit.getGlobalVisibleRect(shown) && shown.height() == submit.getHeight());
		submit.performClick();
		settle();
	}

	@Test
	public void aFilledRequestIsStored() throws Exception {
		firstRunCity();
		logIn("13800138000", "123456");
		DzbcActivity activity = Robolectric.buildActivity(DzbcActivity.class, new Intent().putExtra("type", "2"))
				.setup().get();
		assertEquals("定制旅游", ((TextView) activity.findViewById(R.id.tv_title1)).getText().toString());
		answer(activity, R.id.tv_startaddress, 4, new Intent().putExtra("address", "国贸")
				.putExtra("longitude", "116.46").putExtra("latitude", "39.91"));
		answer(activity, R.id.tv_endaddress, 5, new Intent().putExtra("address", "中关村")
				.putExtra("longitude", "116.31").putExtra("latitude", "39.98"));
		answer(activity, R.id.tv_frequency, 2, new Intent().putExtra("travelId", "3").putExtra("travel", "周末"));
		activity.findViewById(R.id.tv_time).performClick();
		// Confirming at once keeps the wheel's starting time.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		submit(activity);
		// Every other field is set, so the missing line type is the refusal.
		assertEquals("请选择线路类型！", ShadowToast.getTextOfLatestToast());

		// Choosing the second line type (position 1) shows 集团班车 and is stored as lineType "2".
		pick(activity, R.id.tv_linetype, LinesTypeActivity.class, 1);
		assertEquals("集团班车", ((TextView) activity.findViewById(R.id.tv_linetype)).getText().toString());
		type(activity, R.id.et_people_num, "30");
		type(activity, R.id.et_mileage, "12");
		// A phone with letters is refused; a landline with an area code and dash is accepted.
		type(activity, R.id.et_phone, "12ab");
		submit(activity);
		assertEquals("请填写正确的电话！", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_phone, "010-12345678");
		submit(activity);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("提交成功，我们会尽快与您联系", ((TextView) done.findViewById(R.id.tv_tips)).getText().toString());
		JSONObject custom = server.find("customs", "userId", "1");
		assertEquals("2", custom.getString("sendtype"));
		assertEquals("2", custom.getString("lineType"));
		assertEquals("中关村", custom.getString("endAddress"));
		done.findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTimeWheelOpensAtTheHourOfTheDay() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 15 o'clock
		int offset = (15 - LocalTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		try {
			DzbcActivity activity = Robolectric.buildActivity(DzbcActivity.class, new Intent().putExtra("type", "1"))
					.setup().get();
			activity.findViewById(R.id.tv_time).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
			String shown = ((TextView) activity.findViewById(R.id.tv_time)).getText().toString();
			// The wheel must not start before the current hour; the hour is read from the first
			// two characters, so the shown time must be zero padded.
			assertTrue(shown, Integer.parseInt(shown.substring(0, 2)) >= 15);
		} finally {
			// Restoring the zone in finally keeps later tests out of the shifted zone even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theAddressScreenShowsItsTitleAndGoesBack() {
		AddressActivity activity = Robolectric.setupActivity(AddressActivity.class);
		assertEquals("选择地址", ((TextView) activity.findViewById(R.id.tv_title3)).getText().toString());
		activity.findViewById(R.id.ll_back3).performClick();
		assertTrue(activity.isFinishing());
	}
}
