/*
 * Tests the entries of HomeActivity's secondary menu and the screens they start: the user's
 * interviews, events, collection and notices. tapMine opens home on page 2, shows that menu,
 * clicks an entry and returns the started intent, and start then creates the activity for real.
 * applied adds an application with state 0 for user 1001 to the server. Tests that need a user
 * call login before tapMine, because the entries refuse when no one is logged in.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTest {

	private HomeActivity home;

	/** Taps an entry of the Mine menu and returns the screen it starts, or null. */
	private Intent tapMine(int entry) {
		// home is kept in the field so that a test can click further entries on the same screen.
		HomeActivity.page = 2;
		home = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> true);
		HomeActivity.mSlidingMenu.showSecondaryMenu();
		home.findViewById(entry).performClick();
		return nextStarted(home);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list of MyInterviewActivityCollectActivity once it holds n items. */
	private static ListView myList(Activity mine, int n) {
		ListView list = (ListView) mine.findViewById(R.id.my_interview_activity_collect_listView);
		// count stays 0 until the adapter is set, so this waits for the load and for exactly n
		// items.
		waitFor(() -> count(list) == n);
		return list;
	}

	private void applied(String itemId) throws Exception {
		server.state.getJSONArray("applications").put(new JSONObject().put("user_id", "1001")
				.put("item_id", itemId).put("current_state", "0"));
	}

	@Test
	public void myInterviewsAndEventsListWhatTheUserSignedUpFor() throws Exception {
		login("1001");
		applied("4003");
		applied("5005");
		Intent interviews = tapMine(R.id.my_interview);
		// The interviews entry passes type 1. The events list below uses type 2.
		assertEquals(1, interviews.getIntExtra("type", 0));
		ListView list = myList(start(MyInterviewActivityCollectActivity.class, interviews), 1);
		assertEquals("4003", item(list, 0).getId());

		home.findViewById(R.id.my_activity).performClick();
		// The second entry is clicked on the same home, with the menu still open from tapMine.
		list = myList(start(MyInterviewActivityCollectActivity.class, nextStarted(home)), 1);
		assertEquals("5005", item(list, 0).getId());
	}

	@Test
	public void offlineMyEventsShowASingleCachedEventAndCloseTheDialog() throws Exception {
		login("1001");
		applied("5005");
		Intent events = new Intent(context(), MyInterviewActivityCollectActivity.class).putExtra("type", 2);
		// The first, online start caches the event. The second start, after goOffline, must show
		// the same single event from that cache and close its dialog.
		myList(start(MyInterviewActivityCollectActivity.class, events), 1);
		goOffline();
		ListView list = myList(start(MyInterviewActivityCollectActivity.class, events), 1);
		assertEquals("5005", item(list, 0).getId());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineWithNothingStoredMyListsCloseTheDialog() {
		login("1001");
		goOffline();
		for (int type = 1; type <= 2; type++) {
			start(MyInterviewActivityCollectActivity.class,
					new Intent(context(), MyInterviewActivityCollectActivity.class).putExtra("type", type));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void anOpenEventFromTheNoticesCanBeSignedUpFor() throws Exception {
		login("1001");
		Activity notices = start(MyNoticeActivity.class, tapMine(R.id.my_notice));
		ListView list = (ListView) notices.findViewById(R.id.my_notice_list);
		// User 1001 has two messages in the stub, so the count reaches 2 once the list loads.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		// Row 0 opens event 5003's detail. Signing up there makes the first entry in the server's
		// empty applications array.
		Activity detail = start(MyInterviewActivityCollectDetailActivity.class, nextStarted(notices));
		assertEquals("报名", text(detail.getWindow().getDecorView(), R.id.sign_in_text));
		detail.findViewById(R.id.sign_in_cilck).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已报名".equals(text(detail.getWindow().getDecorView(), R.id.sign_in_text)));
		JSONObject application = server.state.getJSONArray("applications").getJSONObject(0);
		assertEquals("1001", application.getString("user_id"));
		assertEquals("5003", application.getString("item_id"));
	}

	@Test
	public void aCollectedItemIsInMyCollectionAndOpensItsDetail() {
		login("1001");
		HomeActivity.page = 2;
		HomeActivity interviews = Robolectric.setupActivity(HomeActivity.class);
		ListView all = (ListView) interviews.findViewById(R.id.interview_and_activity_listView);
		// Header and footer views add to the wrapper's count, so more than 10 means the ten items
		// have arrived.
		waitFor(() -> all.getAdapter().getCount() > 10);
		// Position 3 minus the header is index 2. Counting 4012, 4011, 4010, that is 4010.
		all.performItemClick(null, 3, 0);
		interviews.findViewById(R.id.collect_cilck).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		Activity collection = start(MyInterviewActivityCollectActivity.class, tapMine(R.id.my_collect));
		ListView list = myList(collection, 1);
		assertEquals("4010", item(list, 0).getId());
		// With the header at position 0, position 1 is the only collected item.
		list.performItemClick(null, 1, 0);
		Activity detail = start(MyInterviewActivityCollectDetailActivity.class, nextStarted(collection));
		assertEquals("已收藏", text(detail.getWindow().getDecorView(), R.id.collect_text));
		assertEquals("http://beta.newsapp.example/page/event/4010",
				shadowOf((WebView) detail.findViewById(R.id.my_interview_activity_collect_webview)).getLastLoadedUrl());
	}

	@Test
	public void noticesListTheMessagesAndATapMarksItReadAndOpensIt() throws Exception {
		login("1001");
		Activity notices = start(MyNoticeActivity.class, tapMine(R.id.my_notice));
		ListView list = (ListView) notices.findViewById(R.id.my_notice_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("活动3开始报名了", text(list.getAdapter().getView(0, null, list), R.id.my_notice_text));
		list.performItemClick(null, 0, 0);
		// Row 0 on screen matches index 1 of the server's messages array, and the tap must set its
		// isread to "1".
		JSONObject message = server.state.getJSONArray("messages").getJSONObject(1);
		waitFor(() -> "1".equals(message.optString("isread")));
		Intent detail = nextStarted(notices);
		// The notice opens an event detail: type 2 with id 5003.
		assertEquals(2, detail.getIntExtra("type", 0));
		assertEquals("5003", detail.getStringExtra("id"));
	}

	@Test
	public void loggedOutTheEntriesRefuse() {
		// Logged out, no activity starts and a toast appears. A second entry, my_notice, also
		// starts nothing.
		assertNull(tapMine(R.id.my_interview));
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.my_notice).performClick();
		assertNull(nextStarted(home));
	}
}
