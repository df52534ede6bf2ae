/*
 * Base of the app tests under Robolectric. Before each test it starts a fresh BackendServer on
 * port 80, loaded from a JSON stub, and it stops the server after the test. The ImageLoader
 * singleton is initialised once. The helpers stand in for user actions: pulling a list, clicking
 * load-more, logging in by writing preferences and dropping the network. They also read lists
 * wrapped for header and footer views. waitFor polls the main looper so results that background
 * threads post back get delivered. Tests follow this order: act, waitFor, assert.
 */
package com.peldarex.yourthreportersassociation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldarex.yourthreportersassociation.model.NewsInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh replacement server on port 80, which the hosts file names for
 * the app's hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// A new server per test keeps changes one test makes to server.state from reaching the
		// next.
		server = new BackendServer("stubs/backend-data.json", 80);
		// as WelcomeActivity, the launcher, does for the whole app
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context()));
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	protected static void waitFor(BooleanSupplier condition) {
		// The timeout is 15 seconds of real time. Each round idles the looper, checks the
		// condition, then sleeps 20 ms so other threads can progress. A condition that is already
		// true returns after one idle, which is why waitFor(() -> true) serves as a single flush
		// of the looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** As the phone loses its network: the app's connection checks answer no. */
	protected static void goOffline() {
		// With no active network info the shadow ConnectivityManager reports no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	protected static void login(String id) {
		// Writes the user_info preferences directly instead of going through the login screen.
		// LoginTest checks that a real login stores the id and name in this same file.
		context().getSharedPreferences("user_info", 0).edit().putString("status", "1")
				.putString("id", id).putString("name", "王小明").commit();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The adapter behind a list that has header or footer views. */
	protected static ListAdapter items(ListView list) {
		// This cast fails with ClassCastException on a list that has no header or footer wrapper.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	protected static int count(ListView list) {
		// A list with no adapter yet counts as 0, so waitFor can poll it before the first load
		// arrives.
		return list.getAdapter() == null ? 0 : items(list).getCount();
	}

	protected static NewsInfo item(ListView list, int i) {
		return (NewsInfo) items(list).getItem(i);
	}

	/** Clicks the load-more footer of the list on the screen. */
	protected static void loadMore(Activity screen) {
		((View) screen.findViewById(R.id.load_more).getParent()).performClick();
	}

	/** Pulls a list down past its refresh header and lets go. */
	protected static void pull(View list) {
		// All three events share one timestamp. x stays at 100 while y goes from 10 to 400, a
		// 390-pixel drag that ends with the release.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** With the server down, a pull and then a load-more on the list must each let go of it. */
	protected void refreshAndLoadMoreEndWithTheServerDown(Activity screen, View list) {
		// The server is stopped first, so both requests fail. Each wait passes only once the
		// header tip, and then the footer label, show their idle texts again.
		server.stop();
		pull(list);
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		loadMore(screen);
		waitFor(() -> "点击加载更多".equals(text(list, R.id.load_more)));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
