/*
 * Drives HomeActivity's sections through its static page field and static sliding menu. page is
 * set before the activity is created to choose the opening section. Menu entries are then clicked
 * to switch sections, and the title, the highlight marks and the count badges are read back. Since
 * both fields are static and outlive an activity, every test sets page itself.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	private HomeActivity open(int page) {
		HomeActivity.page = page;
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Idles the main looper once so work posted during creation runs before the screen is
		// read.
		waitFor(() -> true);
		return home;
	}

	private static int shown(HomeActivity home, int id) {
		return home.findViewById(id).getVisibility();
	}

	@Test
	public void opensOnTheSectionItsPageNames() {
		assertEquals("采访", text(open(2).getWindow().getDecorView(), R.id.title_text));
		assertEquals("活动", text(open(3).getWindow().getDecorView(), R.id.title_text));
	}

	@Test
	public void choosingASectionSwapsTheContentAndLightsIt() {
		HomeActivity home = open(2);
		assertEquals(View.VISIBLE, shown(home, R.id.microphone_t));
		// The entry is clicked while the menu is shown. The first wait then requires the menu to
		// close before the title is checked.
		HomeActivity.mSlidingMenu.showMenu();
		home.findViewById(R.id.news_paper).performClick();
		waitFor(() -> !HomeActivity.mSlidingMenu.isMenuShowing());
		waitFor(() -> "记者报道".equals(text(home.getWindow().getDecorView(), R.id.title_text)));
		assertEquals(1, HomeActivity.page);
		assertEquals(View.VISIBLE, shown(home, R.id.news_paper_t));
		assertEquals(View.INVISIBLE, shown(home, R.id.microphone_t));
	}

	@Test
	public void badgesShowStoredCountsAndHideZero() {
		// Counts are stored as strings. A count of 3 shows the badge with that number, and a count
		// of 0 removes its badge as GONE, not INVISIBLE.
		context().getSharedPreferences("getcategorynumber", 0).edit()
				.putString("interview_number", "3").putString("news_number", "0").commit();
		HomeActivity home = open(3);
		assertEquals(View.VISIBLE, shown(home, R.id.microphone_circle));
		assertEquals("3", text(home.getWindow().getDecorView(), R.id.microphone_circle_text));
		assertEquals(View.GONE, shown(home, R.id.news_paper_circle));
	}

	@Test
	public void settingsOpenPushAndLogOut() {
		login("1001");
		HomeActivity home = open(2);
		HomeActivity.mSlidingMenu.showMenu();
		home.findViewById(R.id.settings).performClick();
		// The settings entries exist only once the click has been handled, so the test waits for
		// the push entry before clicking it.
		waitFor(() -> home.findViewById(R.id.push) != null);
		home.findViewById(R.id.push).performClick();
		assertEquals(PushActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.exit_login).performClick();
		// Logging out empties the whole user_info file, not just the id.
		assertTrue(context().getSharedPreferences("user_info", 0).getAll().isEmpty());
	}
}
