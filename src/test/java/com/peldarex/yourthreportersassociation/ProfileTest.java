/*
 * Exercises UserInfoActivity, which shows the logged-in user's profile from the server, sends
 * edits to NotifyActivity and uploads the fields and avatar on save. open logs in and builds the
 * activity through a controller kept in a field, so a test can pause and resume it. shown reads a
 * text from the window, and saveAndWait taps save and waits for the toast that reports the result.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	private ActivityController<UserInfoActivity> controller;
	private UserInfoActivity profile;

	private void open(String userId) {
		login(userId);
		controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		profile = controller.get();
	}

	private String shown(int id) {
		return text(profile.getWindow().getDecorView(), id);
	}

	private void saveAndWait() {
		profile.findViewById(R.id.save).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void theProfileFromTheServerShows() {
		open("1001");
		// The profile arrives from the server's appGetPersonalCenter reply, so the test waits for
		// the name before reading the other fields.
		waitFor(() -> "王小明".equals(shown(R.id.show_user_name)));
		assertEquals("初二三班", shown(R.id.show_user_class));
		assertEquals("2008-05-01", shown(R.id.show_user_birthday));
		assertEquals("13800000001", shown(R.id.show_user_phone));
	}

	@Test
	public void anEditShowsOnTheProfileAndTurnsOnSave() {
		open("1001");
		waitFor(() -> "王小明".equals(shown(R.id.show_user_name)));
		// Save stays hidden until something is changed.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.save).getVisibility());
		profile.findViewById(R.id.user_info_name).performClick();
		Intent edit = shadowOf(profile).getNextStartedActivity();
		// Type 1 tells NotifyActivity to edit the name.
		assertEquals(1, edit.getIntExtra("type", 0));
		Activity notify = Robolectric.buildActivity(NotifyActivity.class, edit).setup().get();
		((EditText) notify.findViewById(R.id.edit_name)).setText("王明明");
		notify.findViewById(R.id.save).performClick();
		// Pausing and resuming the profile is what makes it show the edited name and turn save on.
		controller.pause().resume();
		assertEquals("王明明", shown(R.id.show_user_name));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.save).getVisibility());
	}

	@Test
	public void saveSendsTheFieldsAndTheAvatar() throws Exception {
		open("1001");
		waitFor(() -> "王小明".equals(shown(R.id.show_user_name)));
		// The QQ value goes straight into the user_detail_info preferences, and the upload below
		// must carry it.
		context().getSharedPreferences("user_detail_info", 0).edit().putString("user_qq", "200002").commit();
		profile.findViewById(R.id.user_image).performClick();
		// The picture opens a popup whose album entry starts a picker; the picked uri then starts
		// the crop action.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 150 by 150 bitmap in its data extra, and receiving it turns
		// save on.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.save).getVisibility());

		saveAndWait();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = server.state.getJSONArray("users").getJSONObject(0);
		// The server keeps the QQ from preferences and the birthday already shown, so the save
		// sends unchanged fields too. The server keeps only the first ten characters of the
		// birthday.
		assertEquals("200002", user.getString("qq"));
		assertEquals("2008-05-01", user.getString("birthday"));
		InputStream avatar = new URL("http://beta.newsapp.example/avatar/1001.png").openStream();
		// 0xff 0xd8 begin a JPEG, so the avatar the server now serves is the uploaded picture and
		// not its PNG placeholder.
		assertEquals(0xff, avatar.read());
		assertEquals(0xd8, avatar.read());
		avatar.close();
	}

	@Test
	public void aSecondSaveThatGetsNoReplySaysSo() {
		open("1001");
		waitFor(() -> "王小明".equals(shown(R.id.show_user_name)));
		saveAndWait();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Clearing the first toast makes the wait below end only on the second save's toast.
		ShadowToast.reset();
		server.stop();
		saveAndWait();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedSaveSaysSo() {
		// This save must fail; the server answers status 0 when it finds no user with the given
		// id.
		open("1009");
		waitFor(() -> true);
		saveAndWait();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}
}
