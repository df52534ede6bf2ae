/*
 * Starts the launcher activity, advances five seconds of simulated main-looper time, then builds
 * the activity it started and dumps that screen. The visible texts go to standard output and a
 * render of the whole window goes to a PNG file. Native graphics mode makes the drawing produce
 * real pixels. The replacement server and the image loader come from AppTest's setup.
 */
package com.peldarex.yourthreportersassociation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the launcher activity against the replacement server, lets the
 * welcome flow finish, prints the texts of the screen it reaches and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// idleFor moves the looper clock forward, so delayed posts due within five seconds run.
		// The welcome screen must start its successor in that time, or next is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The started activity is rebuilt from the class name in the intent, and the intent itself
		// is passed so its extras reach the new screen.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// Runs work posted during setup so the layout and texts are settled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(decor);
		// The size comes from the laid-out decor view. Bitmap.createBitmap rejects a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}

	private static void printTexts(View view) {
		// A TextView that is not shown is skipped, and it has no children to visit. Hidden
		// ViewGroups are still walked, but none of their children report isShown, so nothing under
		// them prints.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
