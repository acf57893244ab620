/*
 * Tests the group user screen for two accounts. A user with group lines sees 线路列表 with two lines,
 * and a tap opens the details screen marked as a group line; a group admin sees 集团用户 with member
 * names. Each test also checks through fragmentRows that AllFragment still lists two rows after
 * its view is rebuilt.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JiTuanUserActivityTest extends ServerTestCase {

	@Test
	public void aGroupLinesUserOpensALineAsAGroupLine() throws Exception {
		logIn("13800138000", "123456");
		JiTuanUserActivity activity = Robolectric.setupActivity(JiTuanUserActivity.class);
		settle();
		assertEquals("线路列表", ((TextView) activity.findViewById(R.id.tv_title3)).getText().toString());
		ListView lv = (ListView) activity.findViewById(R.id.lv_user);
		assertEquals(2, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", details.getStringExtra("orderid"));
		// The jituan extra is set, so the details screen opens the line as a group line.
		assertTrue(details.getBooleanExtra("jituan", false));
		assertEquals(2, fragmentRows());
	}

	@Test
	public void aGroupAdminSeesTheMembersAlsoInTheFragment() throws Exception {
		logIn("13900001111", "123456");
		JiTuanUserActivity activity = Robolectric.setupActivity(JiTuanUserActivity.class);
		settle();
		assertEquals("集团用户", ((TextView) activity.findViewById(R.id.tv_title3)).getText().toString());
		ListView lv = (ListView) activity.findViewById(R.id.lv_user);
		assertEquals(2, lv.getAdapter().getCount());
		// Building the second row's view checks the member name bound to it.
		TextView name = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name);
		assertEquals("李四", name.getText().toString());

		assertEquals(2, fragmentRows());
	}

	/** Shows AllFragment, then makes its view anew as paging away and back does; returns its rows. */
	private static int fragmentRows() throws InterruptedException {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		AllFragment fragment = new AllFragment();
		// android.R.id.content is the host's root view, so the bare host needs no layout of its
		// own.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		settle();
		// Detaching and attaching destroys and rebuilds the fragment's view while keeping the
		// fragment, so its rows must load again into the new list; settle() after each step lets
		// the load finish.
		host.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		settle();
		return ((ListView) fragment.getView().findViewById(R.id.lv)).getAdapter().getCount();
	}
}
