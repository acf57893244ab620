/*
 * Drives the app from its launcher through both start paths, using Robolectric. launch() asks the
 * package manager for the launch intent instead of naming a class, so the test follows whichever
 * activity the manifest makes the launcher. On a first run, the three-page guide moves its
 * indicator dot with the page. Its enter button then stores the first-run flag and a default city,
 * finishes, and starts SuperMainActivity, whose tabs are checked through tabContent. When the flag
 * is preset, the launcher goes to SplashActivity instead, and that activity starts the tabs once
 * two seconds of looper time have passed.
 */
package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.dalvilix.mybus.utils.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/** The app from its launcher: the first-run guide, then the tabs; a returning user's splash. */
public class WelcomeActivityTest extends ServerTestCase {
	/** Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the home screen does. */
	private static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives the MAIN/LAUNCHER activity's intent, or null when the
		// manifest declares none; the next line would then throw NullPointerException.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = launcher.getComponent().getClassName();
		// setup() runs create, start, postCreate, resume and visible, so the returned activity
		// already has its layout and listeners.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
	}

	private static String tabContent(SuperMainActivity main) {
		// Reads the class that the current tab shows from the intent the tab was built with; a tab
		// whose content is not an intent would make getContentAsIntent return null here.
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		return spec.getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void theGuideStoresTheDefaultsAndOpensTheTabs() throws Exception {
		Activity welcome = launch();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager_lib);
		assertEquals(3, guide.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.indicatorGroup_lib);
		guide.setCurrentItem(2);
		// Runs the work posted to the paused main looper, so anything the page change posted has
		// happened before the dot is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(2).isSelected());
		welcome.findViewById(R.id.bt_into).performClick();
		// All three values are stored by the single click: the flag "first" and the default city
		// with id "1".
		assertEquals("first", SPUtil.get(welcome, "first"));
		assertEquals("北京", SPUtil.get(welcome, "city"));
		assertEquals("1", SPUtil.get(welcome, "cityid"));
		assertTrue(welcome.isFinishing());

		// Takes the next intent this activity started, or null when it started none.
		Intent tabs = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SuperMainActivity.class.getName(), tabs.getComponent().getClassName());
		SuperMainActivity main = Robolectric.buildActivity(SuperMainActivity.class, tabs).setup().get();
		settle();
		assertEquals(HomeMainActivity.class.getName(), tabContent(main));
		// Parallel arrays: clicking buttons[i] must show screens[i] in the current tab.
		int[] buttons = { R.id.rb_busline, R.id.rb_mydata, R.id.rb_more };
		Class<?>[] screens = { NearBusLocActivity.class, MyDataActivity.class, MoreActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), tabContent(main));
		}
	}

	@Test
	public void aReturningUserSeesTheSplashThenTheTabs() throws Exception {
		// Presetting the flag makes the launcher take the returning-user path.
		SPUtil.set(RuntimeEnvironment.getApplication(), "first", "first");
		Activity welcome = launch();
		assertTrue(welcome.isFinishing());
		Intent splash = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Advances the looper clock by two seconds and runs the delayed tasks that fall due, so
		// the splash must start the tabs within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
		assertEquals(SuperMainActivity.class.getName(), nextStarted(activity));
	}
}
