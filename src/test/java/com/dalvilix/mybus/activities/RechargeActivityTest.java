/*
 * Checks recharging by card number and the recharge history and details screens. Every result is
 * read back from the server's users and records data. A good card raises the balance and adds a
 * record. Blank, unknown and used cards are refused without changing the balance. The history list
 * loads in pages, with a pull-up loading the next page.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.model.RechargeHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RechargeActivityTest extends ServerTestCase {

	/**
	 * Types the card number, presses recharge and settles; it does not log in, so each test does
	 * that first.
	 */
	private RechargeActivity recharge(String card) throws InterruptedException {
		RechargeActivity activity = Robolectric.setupActivity(RechargeActivity.class);
		type(activity, R.id.et_cardnum, card);
		activity.findViewById(R.id.ly_chongzhi).performClick();
		settle();
		return activity;
	}

	@Test
	public void aGoodCardAddsItsKilometresAndShowsInTheRecords() throws Exception {
		logIn("13800138000", "123456");
		// A valid card finishes the screen: the balance of 200 km plus the card's 100 is stored as
		// left_km "300".
		assertTrue(recharge("TEST0001").isFinishing());
		assertEquals("充值成功，增加100公里", ShadowToast.getTextOfLatestToast());
		assertEquals("300", server.find("users", "id", "1").getString("left_km"));

		RechargeHistoryActivity history = Robolectric.setupActivity(RechargeHistoryActivity.class);
		settle();
		ListView lv = (ListView) history.findViewById(R.id.lv_recharge);
		// A count of 3 is the list header plus two records, so item 1 is the first record and
		// holds the new recharge with 200 km before it.
		assertEquals(3, lv.getAdapter().getCount());
		RechargeHistoryModel newest = (RechargeHistoryModel) lv.getAdapter().getItem(1);
		assertEquals("200", newest.getRechargebefore_km());

		RechargeDetailsActivity details = Robolectric.buildActivity(RechargeDetailsActivity.class,
				new Intent().putExtra("id", newest.getId())).setup().get();
		settle();
		assertEquals("100", ((TextView) details.findViewById(R.id.tv_gl)).getText().toString());
		assertEquals("300", ((TextView) details.findViewById(R.id.tv_czh)).getText().toString());
		assertEquals("充值卡", ((TextView) details.findViewById(R.id.tv_type)).getText().toString());
	}

	@Test
	public void anEmptyUnknownOrUsedCardIsRefused() throws Exception {
		logIn("13800138000", "123456");
		// A blank card number is refused by a toast, and an unknown card leaves the screen open.
		recharge(" ");
		assertEquals("请输入卡号!", ShadowToast.getTextOfLatestToast());
		assertFalse(recharge("NOSUCH").isFinishing());
		assertEquals("卡号不存在", ShadowToast.getTextOfLatestToast());
		recharge("TEST0002");
		assertEquals("该卡已被使用", ShadowToast.getTextOfLatestToast());
		// None of the refusals changes the balance, which stays at "200".
		assertEquals("200", server.find("users", "id", "1").getString("left_km"));
	}

	@Test
	public void aPageOfRecordsMissedOfflineIsLoadedByTheNextPull() throws Exception {
		logIn("13800138000", "123456");
		// Ten extra records for user 1 make the history longer than one page.
		for (int i = 0; i < 10; i++) {
			server.data.getJSONArray("records").add(new JSONObject().fluentPut("id", "7" + i).fluentPut("userid", "1")
					.fluentPut("km_value", "10"));
		}
		RechargeHistoryActivity history = Robolectric.setupActivity(RechargeHistoryActivity.class);
		settle();
		ListView lv = (ListView) history.findViewById(R.id.lv_recharge);
		// pullUpOfflineThenOnline pulls with the network off and then on; the next page then adds
		// one row, making 12.
		assertEquals(11, lv.getCount()); // the header and a page of records
		// Selecting row 10 puts the list at its end, so the pull-up loads more rather than
		// refreshing.
		lv.setSelection(10);
		pullUpOfflineThenOnline(history.findViewById(R.id.main_pull_refresh_view_evaluation));
		assertEquals(12, lv.getCount());
	}
}
