/*
 * Checks the "more" screen without the test server. Each of its four rows starts its own page. The
 * menu key shows a popup whose exit entry finishes the activity, and back starts the home screen
 * instead of finishing.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.dalvilix.mybus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * JUnit makes a new test instance per method, so each test gets a freshly set-up activity.
	 */
	private final MoreActivity activity = Robolectric.setupActivity(MoreActivity.class);

	@Test
	public void eachRowOpensItsPage() {
		// rows and pages are matched index for index.
		int[] rows = { R.id.rl_hdyx, R.id.rl_fxjl, R.id.rl_kffw, R.id.rl_gywm };
		Class<?>[] pages = { GamesActivity.class, ShareJiangliActivity.class, KeFuActivity.class,
				AboutAsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void menuShowsExitPopupWhoseExitFinishes() {
		// onKeyDown is called directly with a synthetic key-down event rather than going through
		// dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.ll_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backSendsTheAppHome() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Back only starts the home intent and leaves this activity running.
		assertFalse(activity.isFinishing());
	}
}
