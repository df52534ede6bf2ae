/*
 * Covers the launch path. WelcomeActivity starts the guide on a first launch and NewHomeActivity
 * later, and it sets the push alias. NewHomeActivity's entries start HomeActivity with a page
 * number, or JournalActivity. welcome builds the splash, runs the main looper five seconds ahead
 * so its delayed start fires, and returns the intent it started.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class StartTest extends AppTest {

	private WelcomeActivity welcome;

	private Intent welcome() {
		welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// Advancing the looper clock fires the splash's delayed step without a wait in real time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return nextStarted(welcome);
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageHasTheStartButton() {
		Intent next = welcome();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// No one is logged in yet, so the alias handed to push is empty.
		assertEquals("", JPushInterface.getAlias());
		// back from the guide leaves the app rather than return to the splash
		assertTrue(welcome.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpage);
		// Of the four guide pages, only the last, index 3, shows the start button.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.guide_button).getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_button).getVisibility());
		guide.findViewById(R.id.guide_button).performClick();
		assertEquals(NewHomeActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void laterLaunchOpensTheHomeScreenWithTheUserAlias() {
		// The first welcome makes this a later launch; the login before the second gives it a
		// user.
		welcome();
		login("1001");
		Intent next = welcome();
		assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
		// The logged-in user's id becomes the push alias.
		assertEquals("1001", JPushInterface.getAlias());
	}

	@Test
	public void eachHomeEntryStartsItsScreen() {
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		int[] entries = { R.id.newhome_news, R.id.newhome_interview, R.id.newhome_activity };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(HomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
			// The entries in order set HomeActivity.page to 1, 2 and 3.
			assertEquals(i + 1, HomeActivity.page);
		}
		home.findViewById(R.id.newhome_journal).performClick();
		assertEquals(JournalActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		// Each start was taken by the checks above, so the journal tap started nothing else.
		assertNull(nextStarted(home));
	}
}
