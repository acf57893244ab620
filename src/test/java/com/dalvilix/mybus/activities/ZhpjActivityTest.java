/*
 * App rating screen: a star score plus text is sent as comment type "2" with the text trimmed,
 * then the screen finishes. Missing text is refused before a missing score is, and neither refusal
 * sends anything.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ZhpjActivityTest extends ServerTestCase {

	@Test
	public void aScoreAndATextRateTheApp() throws Exception {
		logIn("13800138000", "123456");
		ZhpjActivity activity = Robolectric.setupActivity(ZhpjActivity.class);
		((RatingBar) activity.findViewById(R.id.rb_xing)).setRating(4);
		// The spaces around the text are dropped before sending, since the server row is found by
		// the trimmed text.
		type(activity, R.id.et_content, " 准时又干净 ");
		activity.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The float rating 4 reaches the server as "4.0".
		assertEquals("4.0", server.find("comments", "content", "准时又干净").getString("score"));
		assertEquals("2", server.find("comments", "content", "准时又干净").getString("commenttype"));
	}

	@Test
	public void noTextOrNoScoreIsRefusedAndNothingIsSent() throws Exception {
		ZhpjActivity activity = Robolectric.setupActivity(ZhpjActivity.class);
		// With no text and no score, the text toast wins; once text is typed, the unset score is
		// refused next.
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("说点什么吧!", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_content, "很好");
		activity.findViewById(R.id.ly_submit).performClick();
		assertEquals("请进行评价!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.isEmpty());
	}
}
