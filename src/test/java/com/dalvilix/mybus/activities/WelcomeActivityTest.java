package com.dalvilix.mybus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/** The app from its launcher: the first-run guide, then the tabs; a returning user's splash. */
public class WelcomeActivityTest extends ServerTestCase {
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	private static String tabContent(SuperMainActivity main) {
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		return spec.getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void theGuideStoresTheDefaultsAndOpensTheTabs() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, LAUNCHER).setup().get();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager_lib);
		assertEquals(3, guide.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.indicatorGroup_lib);
		guide.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(2).isSelected());
		welcome.findViewById(R.id.bt_into).performClick();
		assertEquals("first", SPUtil.get(welcome, "first"));
		assertEquals("北京", SPUtil.get(welcome, "city"));
		assertEquals("1", SPUtil.get(welcome, "cityid"));
		assertTrue(welcome.isFinishing());

		Intent tabs = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SuperMainActivity.class.getName(), tabs.getComponent().getClassName());
		SuperMainActivity main = Robolectric.buildActivity(SuperMainActivity.class, tabs).setup().get();
		settle();
		assertEquals(HomeMainActivity.class.getName(), tabContent(main));
		int[] buttons = { R.id.rb_busline, R.id.rb_mydata, R.id.rb_more };
		Class<?>[] screens = { NearBusLocActivity.class, MyDataActivity.class, MoreActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), tabContent(main));
		}
	}

	@Test
	public void aReturningUserSeesTheSplashThenTheTabs() {
		SPUtil.set(org.robolectric.RuntimeEnvironment.getApplication(), "first", "first");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, LAUNCHER).setup().get();
		assertTrue(welcome.isFinishing());
		Intent splash = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
		assertEquals(SuperMainActivity.class.getName(), nextStarted(activity));
	}
}
