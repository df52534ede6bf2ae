/*
 * Drives the news page of HomeActivity against the BackendServer held in server. It checks the
 * list, the category tabs, the banner, the scroll text and their copies in the DataHelper cache.
 * Most tests call openNews first: it sets the static HomeActivity.page before the activity is
 * built, then waits until the list has rows, so later reads of home and list see loaded data. A
 * change to server.state made before openNews shapes the first replies; one made after it shows
 * only on the next pull or load more.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import backend.BackendServer;

import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.SingleLayoutListView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class NewsTest extends AppTest {

	private HomeActivity home;
	private SingleLayoutListView list;

	private void openNews() {
		// as on a phone in use, so that the list is laid out from its top, the refresh header first
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// HomeActivity reads this static when it is created, so it must be set before
		// setupActivity. StartTest shows that the news entry sets it to 1.
		HomeActivity.page = 1;
		home = Robolectric.setupActivity(HomeActivity.class);
		list = (SingleLayoutListView) home.findViewById(R.id.mListView);
		waitFor(() -> count(list) > 0);
	}


	private String loadedUrl() {
		// The shadow records the last address the web view was asked to load, which is how the
		// page opened by a tapped row or banner is seen.
		return shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
	}


	@Test
	public void tabsAndFirstListComeFromTheServerAndAreCached() {
		openNews();
		// One tab per category the server returns, and ten rows because the server pages by ten.
		// 2014 comes first because each page is sorted by id, highest first.
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.top_middle)).getChildCount());
		assertEquals(10, count(list));
		assertEquals("2014", item(list, 0).getId());
		DataHelper dh = new DataHelper(home);
		// The same ten rows and three tabs are read back from the local cache, which is what
		// offlineTheCachedListStillShows relies on.
		assertEquals(10, dh.getInfo("11", 0).size());
		assertEquals(3, dh.getNewsType().size());
		dh.close();
	}

	@Test
	public void bannerShowsTheServersPicturesAndText() {
		openNews();
		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
		assertEquals(3, banner.getAdapter().getCount());
		// The banner adapter holds one page per picture in the appGetScrollPictures reply.
		assertTrue(text(home.getWindow().getDecorView(), R.id.scroll_text).contains("小记者招募开始了"));
	}

	@Test
	public void refreshKeepsTheBannerAndItsTextsOnce() {
		openNews();
		// A pull must not add the banner pages or the scroll texts a second time. A text occurs
		// once only when its first and last index are equal.
		pull(list);
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.adv_pager)).getAdapter().getCount());
		String texts = text(list, R.id.scroll_text);
		assertEquals(texts.indexOf("小记者招募开始了"), texts.lastIndexOf("小记者招募开始了"));
		DataHelper dh = new DataHelper(home);
		assertEquals(3, dh.getScrollImg().size());
		assertEquals(texts, dh.getScrollText());
		dh.close();
	}

	@Test
	public void aStartWithoutRepliesGetsItsTurningBannerAndListOnTheNextRefresh() throws Exception {
		// With the server stopped, the first start gets no replies; the test waits until the
		// loading dialog is closed.
		server.stop();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		HomeActivity.page = 1;
		home = Robolectric.setupActivity(HomeActivity.class);
		list = (SingleLayoutListView) home.findViewById(R.id.mListView);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the first turn is due while there are no pictures yet
		Thread.sleep(1000);
		// A new server on the same port reads the same data file, so the pull below gets full
		// replies.
		server = new BackendServer("stubs/backend-data.json", 80);
		pull(list);
		waitFor(() -> count(list) > 0);
		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
		assertEquals(3, banner.getAdapter().getCount());
		// The banner must move to its second page by itself, so its turning goes on after the
		// earlier turn that had no pictures.
		waitFor(() -> banner.getCurrentItem() == 1);
	}

	@Test
	public void lateRepliesOnAFirstStartStillBringTheBannerAndTheCounts() throws Exception {
		login("1001");
		DataHelper dh = new DataHelper(context());
		// Cached news, interview and activity rows are saved before the screen starts, so it
		// starts with data in all three lists.
		dh.saveInfo("2001", "", "", "", "", "", null, "11");
		dh.saveInterview("4012", "", "", "", "", "", "", "1", "0", "0", "0", null);
		dh.saveActivity("5012", "", "", "", "", "", "", "1", "0", "0", "0", null);
		dh.close();
		HomeActivity.page = 1;
		home = Robolectric.setupActivity(HomeActivity.class);
		// the pictures and the counts both come in before either is handled
		Thread.sleep(1500);
		// The counts reply is kept in the getcategorynumber preferences under news_number. Both it
		// and the banner must appear although the two replies came in together.
		waitFor(() -> home.findViewById(R.id.adv_pager) != null
				&& context().getSharedPreferences("getcategorynumber", 0).contains("news_number"));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.adv_pager)).getAdapter().getCount());
	}

	@Test
	public void refreshAndLoadMoreEndWithTheServerDown() {
		openNews();
		refreshAndLoadMoreEndWithTheServerDown(home, list);
	}

	@Test
	public void refreshOnAnEmptyCategoryLeavesTheEarlierReplyAlone() throws Exception {
		// The added category gets no news items from this test and becomes the fourth tab, child 3
		// of top_middle.
		server.state.getJSONArray("categories").put(new JSONObject().put("id", "14").put("name", "专题"));
		openNews();
		// 2100 is higher than every id already shown, so after the pull it must be the first row.
		server.state.getJSONArray("news").put(new JSONObject().put("id", "2100").put("category_id", "11")
				.put("title", "最新报道").put("summary", "刚刚发生").put("created_at", "2026-12-15"));
		pull(list);
		waitFor(() -> "2100".equals(item(list, 0).getId()));
		((ViewGroup) home.findViewById(R.id.top_middle)).getChildAt(3).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pull(list);
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		// Refreshing the empty tab must leave it with no rows, rather than show the rows the first
		// tab got earlier.
		assertEquals(0, count(list));
		// the chosen category is kept for later screens
		((ViewGroup) home.findViewById(R.id.top_middle)).getChildAt(0).performClick();
	}

	@Test
	public void refreshBringsANewerItemToTheTopAndLoadMoreStillReachesTheOldest() throws Exception {
		openNews();
		// The newer item is added after openNews, so only the pull below can bring it.
		server.state.getJSONArray("news").put(new JSONObject().put("id", "2100").put("category_id", "11")
				.put("title", "最新报道").put("summary", "刚刚发生").put("created_at", "2026-12-15"));
		pull(list);
		waitFor(() -> "2100".equals(item(list, 0).getId()));
		assertEquals("最新报道", item(list, 0).getTitle());

		// Load more is repeated until the last row is 2001, the lowest id in the first category;
		// each load fetches the next older page.
		waitFor(() -> {
			boolean oldest = "2001".equals(item(list, count(list) - 1).getId());
			if (!oldest) {
				loadMore(home);
			}
			return oldest;
		});
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < count(list); i++) {
			ids.add(item(list, i).getId());
		}
		// The first category holds 14 items (dropping three leaves 11, as the next test notes),
		// and 2100 makes 15. A set of 15 distinct ids shows that no row was fetched twice.
		assertEquals(15, count(list));
		assertEquals(15, ids.size());
	}

	@Test
	public void loadMoreAppendsAnOlderItemEvenWhenOnlyOneIsLeft() throws Exception {
		// drops 2001 to 2003: the first category keeps 11 items, one more than a page
		for (int i = 0; i < 3; i++) {
			server.state.getJSONArray("news").remove(0);
		}
		openNews();
		// With 11 items, one load more brings only the eleventh, 2004, the one left below the
		// first page of ten.
		loadMore(home);
		waitFor(() -> count(list) == 11);
		assertEquals("2004", item(list, 10).getId());
	}

	@Test
	public void tappedItemAndBannerOpenTheirPageAndBackReturnsToTheList() {
		openNews();
		ViewPager pages = (ViewPager) home.findViewById(R.id.news_viewpager);
		// Position 2 opens 2014, the first item, because two rows come before the items in the
		// list.
		list.performItemClick(null, 2, 0);
		// Page 1 of news_viewpager holds the web view; back returns to page 0, the list.
		assertEquals(1, pages.getCurrentItem());
		assertEquals("http://beta.newsapp.example/page/news/2014", loadedUrl());
		home.findViewById(R.id.back).performClick();
		assertEquals(0, pages.getCurrentItem());

		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
		// A banner page opens the server's banner page in the same web view.
		banner.getChildAt(0).performClick();
		assertEquals(1, pages.getCurrentItem());
		assertTrue(loadedUrl().startsWith("http://beta.newsapp.example/page/banner/"));
	}

	@Test
	public void offlineTheCachedListStillShows() {
		openNews();
		// With the activity finished, the server stopped and the device offline, only the cache
		// can fill the new screen, so 2014 must still be on top.
		home.finish();
		server.stop();
		goOffline();
		openNews();
		assertEquals("2014", item(list, 0).getId());
	}
}
