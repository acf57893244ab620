/*
 * Checks the logged-in user's evaluation list. One comment is added for user 1 and one for user 2;
 * the added user-1 comment must come first with its text and score, and the second row must show a
 * line name and a score of 4.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyEvaluationActivityTest extends ServerTestCase {

	@Test
	public void theUsersCommentsAreListedNewestFirst() throws Exception {
		server.data.getJSONArray("comments").add(new JSONObject().fluentPut("userid", "1")
				.fluentPut("line_name", "综合评价").fluentPut("score", "2").fluentPut("content", "希望增加班次"));
		// This user-2 comment must not be listed: its score of 1 matches neither row.
		server.data.getJSONArray("comments").add(new JSONObject().fluentPut("userid", "2").fluentPut("score", "1"));
		logIn("13800138000", "123456");
		MyEvaluationActivity activity = Robolectric.setupActivity(MyEvaluationActivity.class);
		settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_evaluation);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("希望增加班次", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(2f, ((RatingBar) first.findViewById(R.id.rb_pingxing)).getRating(), 0);
		View second = lv.getAdapter().getView(1, null, lv);
		// The second row's line name and rating of 4 come from a comment that was already in the
		// server data.
		assertEquals("回龙观—国贸", ((TextView) second.findViewById(R.id.tv_carnum)).getText().toString());
		assertEquals(4f, ((RatingBar) second.findViewById(R.id.rb_pingxing)).getRating(), 0);
	}
}
