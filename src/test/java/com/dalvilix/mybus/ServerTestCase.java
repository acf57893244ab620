package com.dalvilix.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import com.dalvilix.mybus.activities.LoginActivity;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mybusweb.MyBusServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Starts the backend stand-in with fresh seed data on a free loopback port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected MyBusServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; the app reaches it only through SERVER_PATH,
		// which keeps its trailing "/".
		server = new MyBusServer(0);
		StaticValues.SERVER_PATH = "http://127.0.0.1:" + server.getPort() + "/";
		// Static fields are reset so one test's location and city don't carry into the next.
		StaticValues.MyLatitude = null;
		StaticValues.MyLongitude = null;
		StaticValues.ChoiceCityId = "1";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main Looper until every request in flight has been answered and handled. */
	protected static void settle() throws InterruptedException {
		// Up to 1000 rounds of about 10 ms each, roughly 10 s, before giving up.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!requestInFlight()) {
				// Idled and checked twice because handling one answer can send another request.
				shadowOf(Looper.getMainLooper()).idle();
				if (!requestInFlight()) {
					return;
				}
			}
			Thread.sleep(10);
		}
		fail("no answer from the server");
	}

	private static boolean requestInFlight() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Requests are spotted only by the names of these worker threads.
			if ((t.getName().equals("HttpUtils") || t.getName().equals("ImageLoader")) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	protected static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what CommonUtils reports as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The city that the first run stores, as WelcomeActivity does. */
	protected static void firstRunCity() {
		SPUtil.set(RuntimeEnvironment.getApplication(), "city", "北京");
		SPUtil.set(RuntimeEnvironment.getApplication(), "cityid", "1");
	}

	/** Pulls the view down (dy > 0) or up, waits out the screens' 1 s delay and the answer. */
	protected static void pull(View view, float dy) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out a scrolled list
		long t = SystemClock.uptimeMillis();
		// DOWN at y 200, then MOVE and UP at 200 + dy; dy must pass the 60 px pull distance either
		// way, and the MOVE is what lets the refresh view take the gesture so the UP reaches it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
	}

	/** More lines of the first city, of type 1, so that its lists have a second page. */
	protected void addLines(int n) {
		for (int i = 0; i < n; i++) {
			// Ids are "7" followed by the index, e.g. "70" to "79" for ten lines.
			server.data.getJSONArray("lines").add(new JSONObject().fluentPut("id", "7" + i).fluentPut("cityid", "1")
					.fluentPut("linetype", "1").fluentPut("line_name", "线路" + i));
		}
	}

	/** Pulls the view up once with the network off, then again with the network back. */
	protected static void pullUpOfflineThenOnline(View view) throws InterruptedException {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept before going offline so the same network can be put back.
		NetworkInfo online = cm.getActiveNetworkInfo();
		networkOff();
		pull(view, -200);
		shadowOf(cm).setActiveNetworkInfo(online);
		pull(view, -200);
	}

	/** Closes the map screen while a poll is in flight: its map is released and no poll follows. */
	protected void closeDuringAPoll(ActivityController<?> controller, MapView view) throws InterruptedException {
		// Advancing one full poll interval sends the first poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StaticValues.UPDATEBUSLOC)); // a poll is sent
		controller.destroy();
		settle();
		assertEquals(0, view.getMap().overlays.size());
		// Cleared after the destroy has settled, so only requests over the next two intervals are
		// counted.
		server.calls.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StaticValues.UPDATEBUSLOC * 2));
		settle();
		assertEquals(0, server.calls.size());
	}

	/** Swipes the row of the list from right to left and returns the row, laid out again. */
	protected static ViewGroup swipeLeft(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View view = list.getChildAt(row);
		// DOWN at x 300 and UP at x 100 in the row's vertical middle, with no MOVE: a 200 px
		// leftward swipe.
		float y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Read again because layout can put a different view at that position.
		return (ViewGroup) list.getChildAt(row);
	}

	/** The device reports a position fix, as its location provider would. */
	protected static void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		// Idling delivers the location callbacks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the caller's row, taps the item of the list picker it opens once the picker has loaded,
	 * and hands the picker's answer back to the caller.
	 */
	protected static void pick(Activity caller, int row, Class<? extends Activity> picker, int item)
			throws InterruptedException {
		caller.findViewById(row).performClick();
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		// The picker is built from the very intent the caller started.
		Activity activity = Robolectric.buildActivity(picker, started.intent).setup().get();
		settle();
		shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(item);
		settle();
		assertTrue(activity.isFinishing());
		// The result is handed back by hand; Robolectric doesn't pass it between activities.
		shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		settle();
	}

	/** The markers of a map, in the order they were added. */
	protected static List<Marker> markers(MapView view) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : view.getMap().overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** The drawable a stop marker's icon view shows. */
	protected static int stopIcon(Marker m) {
		ImageView icon = (ImageView) m.icon.view.findViewById(R.id.img_show);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	protected static String nextStarted(Activity activity) {
		// Consumes the started intent; with none started, this throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen and returns it once the server's answer is handled. */
	protected static LoginActivity logIn(String username, String password) throws InterruptedException {
		// setupActivity runs the screen through create, start and resume before typing.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_username, username);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		settle();
		return login;
	}
}
