/*
 * Tests the journal shelf. JournalActivity fills a grid from the stub server, and tapping a cell
 * starts the reader with the issue's address in an extra. cell taps one cell and strips the fixed
 * address prefix from the started intent, which leaves the issue id, or null when nothing started.
 * The tests also cover the reader's back button, a stopped server and the cached offline shelf.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class JournalTest extends AppTest {

	private JournalActivity journal;
	private GridView grid;

	private void open() {
		journal = Robolectric.setupActivity(JournalActivity.class);
		grid = (GridView) journal.findViewById(R.id.book_gridview);
		waitFor(() -> grid.getAdapter() != null);
	}

	/** The issue that cell i opens, or null for an empty cell. */
	private String cell(int i) {
		grid.performItemClick(null, i, 0);
		Intent reader = nextStarted(journal);
		// Only a cell backed by an issue starts an activity, so an empty cell gives no intent and
		// null.
		return reader == null ? null : reader.getStringExtra("periodical_url").replace(
				"http://beta.newsapp.example/page/periodical/", "");
	}

	@Test
	public void theShelfShowsTheServersIssuesInTheirTabs() {
		open();
		// The grid always has 12 cells. The first tab fills cells 0 to 2 with 6007 to 6009, and
		// the second tab fills cells 0 to 5 with 6001 to 6006. Later cells stay empty.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("6007", cell(0));
		assertEquals("6009", cell(2));
		assertEquals(null, cell(3));
		journal.findViewById(R.id.journal_type_2).performClick();
		assertEquals("6001", cell(0));
		assertEquals("6006", cell(5));
		assertEquals(null, cell(6));
	}

	@Test
	public void aTapOpensTheReaderOnThatIssue() {
		open();
		grid.performItemClick(null, 1, 0);
		Intent reader = nextStarted(journal);
		BookWebActivity book = Robolectric.buildActivity(BookWebActivity.class, reader).setup().get();
		assertEquals("http://beta.newsapp.example/page/periodical/6008",
				shadowOf((WebView) book.findViewById(R.id.book_webview)).getLastLoadedUrl());
		book.findViewById(R.id.bookweb_back).performClick();
		assertEquals(true, book.isFinishing());
	}

	@Test
	public void anUnansweredRequestClosesTheDialog() {
		// The server stops before the activity exists, so its first request fails, and the wait
		// passes once the loading dialog is closed.
		server.stop();
		journal = Robolectric.setupActivity(JournalActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineTheCachedShelfShows() {
		// The first, online open fills the cache. The second instance has neither server nor
		// network, and it shows 6007 in cell 0 without any wait.
		open();
		server.stop();
		goOffline();
		journal = Robolectric.setupActivity(JournalActivity.class);
		grid = (GridView) journal.findViewById(R.id.book_gridview);
		assertEquals("6007", cell(0));
	}
}
