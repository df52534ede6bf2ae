/*
 * Tests the interview list (page 2) and event list (page 3) on HomeActivity, and the detail page
 * they open, against the stub server. open waits for the first page of ten items. Tests change
 * server.state, by adding items or applications, before the step that reads it. Results are read
 * through AppTest's list helpers, the server's applications array or DataHelper's local store.
 * Positions given to performItemClick and getView are one higher than item indexes because of the
 * list's refresh header. Sign-up and collect both ask for confirmation, which confirm accepts.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.SingleLayoutListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InterviewsTest extends AppTest {

	/**
	 * Both fields are set by open, which every test calls first.
	 */
	private HomeActivity home;
	private SingleLayoutListView list;

	/** Opens interviews (page 2) or events (page 3) and waits for the server's first page. */
	private void open(int page) {
		HomeActivity.page = page;
		home = Robolectric.setupActivity(HomeActivity.class);
		list = (SingleLayoutListView) home.findViewById(R.id.interview_and_activity_listView);
		// Ten is the stub's page size, as BackendTest's paging shows.
		waitFor(() -> count(list) == 10);
	}


	/** Taps the item with this id and returns the detail page. */
	private View openItem(String id) {
		for (int i = 0; i < count(list); i++) {
			if (item(list, i).getId().equals(id)) {
				// i + 1 skips the header at position 0. The detail page is in the same window, so
				// its root is reached through the web view.
				list.performItemClick(null, i + 1, 0);
				return home.findViewById(R.id.my_interview_activity_collect_webview).getRootView();
			}
		}
		throw new AssertionError("no item " + id);
	}

	private static void confirm() {
		// Presses the positive button of the newest alert, then idles once so the click's work
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private void applied(String userId, String itemId, String state) throws Exception {
		// Adds straight to the live server state, which the next request reads. Tests call this
		// before open so the first load already includes it.
		server.state.getJSONArray("applications").put(new JSONObject().put("user_id", userId)
				.put("item_id", itemId).put("current_state", state));
	}

	private boolean serverHasApplication(String userId, String itemId) throws Exception {
		JSONArray all = server.state.getJSONArray("applications");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("user_id").equals(userId)
					&& all.getJSONObject(i).getString("item_id").equals(itemId)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listComesFromTheServerAndTheTabsFilterIt() {
		open(2);
		// Items come newest first, so 4012 is at the top.
		assertEquals("4012", item(list, 0).getId());
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.interview_and_activity_top_middle);
		// Tab 1 keeps status "1" items and tab 2 keeps status "0" items. 7 plus 3 gives back the
		// 10 that tab 0 shows.
		tabs.getChildAt(1).performClick();
		assertEquals(7, count(list));
		for (int i = 0; i < count(list); i++) {
			assertEquals("1", item(list, i).getStatus());
		}
		tabs.getChildAt(2).performClick();
		assertEquals(3, count(list));
		assertEquals("0", item(list, 0).getStatus());
		tabs.getChildAt(0).performClick();
		assertEquals(10, count(list));
	}

	@Test
	public void refreshAndLoadMore() throws Exception {
		open(2);
		// 4100 is above 4012, so the newer-items request that the pull makes puts it at the top.
		server.state.getJSONArray("interviews").put(new JSONObject().put("id", "4100")
				.put("title", "新采访").put("status", "1").put("price", "0"));
		pull(list);
		waitFor(() -> count(list) > 0 && "4100".equals(item(list, 0).getId()));

		loadMore(home);
		// After the refresh 11 rows show: 4100, then 4012 down to 4003. Loading older ones adds
		// 4002 and 4001, which makes 13, with 4001 last at index 12.
		waitFor(() -> count(list) == 13);
		assertEquals("4001", item(list, 12).getId());
	}

	@Test
	public void interviewsRefreshAndLoadMoreEndWithTheServerDown() {
		open(2);
		refreshAndLoadMoreEndWithTheServerDown(home, list);
	}

	@Test
	public void eventsRefreshAndLoadMoreEndWithTheServerDown() {
		open(3);
		refreshAndLoadMoreEndWithTheServerDown(home, list);
	}

	@Test
	public void offlineWithNothingCachedTheListsCloseTheDialog() {
		// The network is off before anything loads, so neither page has a cache to fall back on.
		goOffline();
		for (int page = 2; page <= 3; page++) {
			HomeActivity.page = page;
			Robolectric.setupActivity(HomeActivity.class);
			waitFor(() -> true);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void leavingTheInterviewsDuringARefreshIsSafe() {
		open(2);
		// The pull's request is still running when the menu switches to the events section. The
		// header must still return to idle and the title must change.
		pull(list);
		HomeActivity.mSlidingMenu.showMenu();
		home.findViewById(R.id.flag).performClick();
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		assertEquals("活动", text(home.getWindow().getDecorView(), R.id.title_text));
	}

	@Test
	public void anInterviewIsCollectedWhileNoEventIsCached() {
		DataHelper dh = new DataHelper(context());
		// Stores an interview row and marks it collected in a database that holds no event rows.
		// getMyCollect(-1) must still return it.
		dh.saveInterview("4005", "采访5", "", "", "", "", "", "1", "0", "0", "0", null);
		dh.saveCollect("4005");
		assertEquals("4005", dh.getMyCollect(-1).get(0).getId());
		dh.close();
	}

	@Test
	public void eventsLoadMoreKeepsTheRowsShownAndAddsTheOlderOnes() {
		open(3);
		// The events page holds 5012 to 5003. Load-more appends 5002 and 5001, which makes 12, and
		// the first row is unchanged.
		loadMore(home);
		waitFor(() -> count(list) == 12);
		assertEquals("5012", item(list, 0).getId());
		assertEquals("5001", item(list, 11).getId());
	}

	@Test
	public void freeSignUpIsRecordedAndShown() throws Exception {
		login("1001");
		open(2);
		View detail = openItem("4003");
		assertEquals("报名", text(detail, R.id.sign_in_text));
		detail.findViewById(R.id.sign_in_cilck).performClick();
		confirm();
		// The label changes only after the server's answer, so the test waits for it and then
		// confirms that the server recorded user 1001's application.
		waitFor(() -> "已报名".equals(text(detail, R.id.sign_in_text)));
		assertTrue(serverHasApplication("1001", "4003"));
	}

	@Test
	public void pricedSignUpStartsPayment() {
		login("1001");
		open(3);
		View detail = openItem("5006");
		detail.findViewById(R.id.sign_in_cilck).performClick();
		confirm();
		Intent pay = nextStarted(home);
		// A priced item does not apply directly. It starts PayActivity with the item's name, a
		// count of 1, its price and its id as extras.
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("活动6", pay.getStringExtra("name"));
		assertEquals("1", pay.getStringExtra("count"));
		assertEquals("50", pay.getStringExtra("price"));
		assertEquals("5006", pay.getStringExtra("id"));
	}

	@Test
	public void collectThenUncollect() {
		login("1001");
		open(2);
		View detail = openItem("4005");
		detail.findViewById(R.id.collect_cilck).performClick();
		confirm();
		// Each confirmed tap flips both the label and DataHelper's stored flag, between "1" and
		// "0".
		assertEquals("已收藏", text(detail, R.id.collect_text));
		DataHelper dh = new DataHelper(home);
		assertEquals("1", dh.getCollect("4005"));
		detail.findViewById(R.id.collect_cilck).performClick();
		confirm();
		assertEquals("收藏", text(detail, R.id.collect_text));
		assertEquals("0", dh.getCollect("4005"));
		dh.close();
	}

	@Test
	public void loggedOutSignUpIsRefused() throws Exception {
		open(3);
		View detail = openItem("5003");
		// Logged out, the detail's bottom bar is GONE, so the row's join button is used instead.
		assertEquals(View.GONE, detail.findViewById(R.id.my_interview_activity_collect_bottom_whole).getVisibility());
		// Header count + 2 is the third event row.
		list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list)
				.findViewById(R.id.interview_and_activity_join).performClick();
		confirm();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// optJSONObject(0) is null only when the applications array is empty, so nothing was sent.
		assertNull(server.state.getJSONArray("applications").optJSONObject(0));
	}

	@Test
	public void detailBarFollowsStatusApplicationAndReview() throws Exception {
		login("1001");
		// Application states 0, 1 and 2 each give a different bar label. 4004 gets a label of its
		// own, and 4011, with no application, keeps the plain sign-up label.
		applied("1001", "4003", "0");
		applied("1001", "4005", "1");
		applied("1001", "4009", "2");
		open(2);
		assertEquals("已结束", text(openItem("4004"), R.id.sign_in_text));
		assertEquals("审核中", text(openItem("4003"), R.id.sign_in_text));
		assertEquals("重报名", text(openItem("4005"), R.id.sign_in_text));
		assertEquals("已报名", text(openItem("4009"), R.id.sign_in_text));
		assertEquals("报名", text(openItem("4011"), R.id.sign_in_text));
	}

	@Test
	public void eventRowsLabelReviewStatesAsTheDetailDoes() throws Exception {
		login("1001");
		applied("1001", "5003", "1");
		applied("1001", "5005", "2");
		open(3);
		// 1 + 9 is the header plus the tenth row. Events run from 5012 down, so row 9 is 5003 with
		// state 1, and row 7, used below, is 5005 with state 2.
		View rejected = list.getAdapter().getView(1 + 9, null, list);
		assertEquals("重报名", text(rejected, R.id.interview_and_activity_join));
		assertEquals(View.VISIBLE, rejected.findViewById(R.id.interview_and_activity_join).getVisibility());
		assertEquals("已报名", text(list.getAdapter().getView(1 + 7, null, list), R.id.interview_and_activity_joined));
		assertEquals("重报名", text(openItem("5003"), R.id.sign_in_text));
	}
}
