/*
 * Checks the ridden-order details screen and its comment flow against the test server. An order
 * that already has a comment shows its trip fields and star scores and hides the submit row. An
 * order without one offers submit, which starts OrderCommentActivity for a result. Robolectric
 * does not pass results between separately built activities, so the test hands the comment
 * screen's result back with receiveResult, and the details screen then shows the scores. A second
 * comment on an already commented order is refused with the server's message.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class YcxOrderDetailsActivityTest extends ServerTestCase {

	/** Opens a ridden order as the order list does. */
	private YcxOrderDetailsActivity open(String id, String isPing) throws InterruptedException {
		// The tests pair isPing "1" with order 9003, which has a comment, and "2" with 9002, which
		// has none yet.
		Intent intent = new Intent().putExtra("id", id).putExtra("isPing", isPing).putExtra("type", "5");
		YcxOrderDetailsActivity activity = Robolectric.buildActivity(YcxOrderDetailsActivity.class, intent)
				.setup().get();
		// Waits before returning, so the order's details are on screen when the test reads them.
		settle();
		return activity;
	}

	private static float stars(YcxOrderDetailsActivity activity, int id) {
		// Returns the bar's rating; assertions compare it with a delta of 0, so the float must
		// match exactly.
		return ((RatingBar) activity.findViewById(id)).getRating();
	}

	@Test
	public void aCommentedOrderShowsItsDetailsAndScores() throws Exception {
		YcxOrderDetailsActivity activity = open("9003", "1");
		assertEquals("回龙观—国贸", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("12公里", ((TextView) activity.findViewById(R.id.tv_xslc)).getText().toString());
		assertEquals("京A12345", ((TextView) activity.findViewById(R.id.tv_xscl)).getText().toString());
		assertEquals("45座", ((TextView) activity.findViewById(R.id.tv_clzw)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_ping).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ly_submit).getVisibility());
		assertEquals(4f, stars(activity, R.id.rb_zjd), 0);
		assertEquals(3f, stars(activity, R.id.rb_zdl), 0);
	}

	@Test
	public void commentingAnOrderStoresTheScoresAndShowsThem() throws Exception {
		logIn("13800138000", "123456");
		YcxOrderDetailsActivity details = open("9002", "2");
		assertEquals(View.VISIBLE, details.findViewById(R.id.ly_submit).getVisibility());
		details.findViewById(R.id.ly_submit).performClick();
		// Pops the intent and request code of the activity started for a result.
		ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
		assertEquals("9002", started.intent.getStringExtra("orderId"));

		OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, started.intent)
				.setup().get();
		((RatingBar) comment.findViewById(R.id.rb_myd)).setRating(3);
		comment.findViewById(R.id.ly_submit).performClick();
		settle();
		assertTrue(comment.isFinishing());
		// Result code 1 is what is fed back to the details screen below.
		assertEquals(1, shadowOf(comment).getResultCode());
		assertEquals("1", server.find("orders", "orderid", "9002").getString("comment_istatus"));

		shadowOf(details).receiveResult(started.intent, 1, shadowOf(comment).getResultIntent());
		settle();
		assertEquals(View.VISIBLE, details.findViewById(R.id.ly_ping).getVisibility());
		assertEquals(5f, stars(details, R.id.rb_zjd), 0);
		assertEquals(3f, stars(details, R.id.rb_myd), 0);
	}

	@Test
	public void anOrderCommentedBeforeIsRefusedWithTheServersMessage() throws Exception {
		logIn("13800138000", "123456");
		OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class,
				new Intent().putExtra("orderId", "9003")).setup().get();
		comment.findViewById(R.id.ly_submit).performClick();
		settle();
		assertEquals("该订单不能评价", ShadowToast.getTextOfLatestToast());
		// The one row is the comment that existed before, so the refused submit added none.
		assertEquals(1, server.findAll("comments", "orderid", "9003").size());
	}
}
