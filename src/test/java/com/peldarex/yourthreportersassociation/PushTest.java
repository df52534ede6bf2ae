/*
 * Sends JPush notification broadcasts by hand to the app and checks how notices are stored,
 * counted and opened. push sends one notification with an id, a title and an alert. count reads
 * DataHelper's notice status count. The first test needs HomeActivity open to watch its red dot;
 * the second follows an opened notification to MyNoticeActivity and back to NewHomeActivity.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.peldarex.yourthreportersassociation.tools.DataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

	private static void push(String action, int id) {
		// setPackage sends the broadcast to this app's receivers.
		context().sendBroadcast(new Intent(action).setPackage(context().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
				.putExtra(JPushInterface.EXTRA_ALERT, "活动开始报名了"));
		waitFor(() -> true);
	}

	private static int count() {
		DataHelper dh = new DataHelper(context());
		int count = dh.getNoticeStatusCount();
		dh.close();
		return count;
	}

	@Test
	public void aNotificationIsStoredAndCountedOnTheRedDotUntilTheNoticesAreOpened() {
		login("1001");
		HomeActivity.page = 2;
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> true);
		// With no notices yet, the red dot is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.my_circle).getVisibility());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2);
		// Two notifications with different ids give a count of 2, which the dot also shows as its
		// text.
		assertEquals(2, count());
		assertEquals(View.VISIBLE, home.findViewById(R.id.my_circle).getVisibility());
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.my_circle_text));

		// The secondary menu is opened before the notices entry is tapped; opening the notices
		// clears the count and hides the dot.
		HomeActivity.mSlidingMenu.showSecondaryMenu();
		home.findViewById(R.id.my_notice).performClick();
		assertEquals(0, count());
		assertEquals(View.GONE, home.findViewById(R.id.my_circle).getVisibility());
	}

	@Test
	public void anOpenedNotificationOpensTheNoticesWhoseBackGoesHome() {
		login("1001");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 1);
		// The opened notification starts MyNoticeActivity from the application, so the intent is
		// read from the application's started activities.
		Intent notices = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyNoticeActivity.class.getName(), notices.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(MyNoticeActivity.class, notices).setup().get();
		activity.findViewById(R.id.back).performClick();
		assertEquals(NewHomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
