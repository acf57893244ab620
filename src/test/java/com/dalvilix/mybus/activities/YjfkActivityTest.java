/*
 * Feedback screen: text made only of spaces is refused locally, and an empty server.calls shows
 * that no request went out. Real text is sent as report type "1", and the screen thanks the user
 * and finishes.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class YjfkActivityTest extends ServerTestCase {

	@Test
	public void feedbackIsStoredAndEmptyTextRefused() throws Exception {
		YjfkActivity activity = Robolectric.setupActivity(YjfkActivity.class);
		type(activity, R.id.et_content, "  ");
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请填写反馈内容!", ShadowToast.getTextOfLatestToast());
		// Proves the refusal happens before any network call.
		assertTrue(server.calls.isEmpty());
		type(activity, R.id.et_content, "希望增加晚班车");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals("1", server.find("reports", "content", "希望增加晚班车").getString("reportType"));
	}
}
