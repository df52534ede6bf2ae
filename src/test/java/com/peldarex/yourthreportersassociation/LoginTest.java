/*
 * Drives the login form reached from HomeActivity's secondary menu. login opens the form, fills in
 * mail and password and taps the button, and the tests then check the user_info preferences, the
 * progress dialog, toasts and the JPush alias. Unlike AppTest.login, this goes through the real
 * screen and the stub server. The reset test goes through ChangePasswordActivity, then calls
 * PostService directly to show that the new password logs in and the old one no longer does.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.peldarex.yourthreportersassociation.tools.PostService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private HomeActivity home;

	/** Opens the login from the Mine menu, fills it in and taps login. */
	private void login(String mail, String password) {
		HomeActivity.page = 2;
		home = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> true);
		HomeActivity.mSlidingMenu.showSecondaryMenu();
		home.findViewById(R.id.info).performClick();
		// The form is added only after the click has been handled, so the test waits for its mail
		// field before filling it.
		waitFor(() -> home.findViewById(R.id.login_mail) != null);
		((EditText) home.findViewById(R.id.login_mail)).setText(mail);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.login_btn).performClick();
	}

	private static SharedPreferences user() {
		return context().getSharedPreferences("user_info", 0);
	}

	private static boolean waiting() {
		// True only while the newest dialog is a ProgressDialog that is still showing, which the
		// tests take as a request in flight.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void rightLoginStoresTheUserAndCloses() {
		login("xiaoming@example.com", "secret1");
		// Success ends with the activity finishing. The stored id and name are checked after that,
		// along with the JPush alias, which is set to the user id.
		waitFor(() -> home.isFinishing());
		assertEquals("1001", user().getString("id", null));
		assertEquals("王小明", user().getString("name", null));
		assertEquals("1001", JPushInterface.getAlias());
	}

	@Test
	public void wrongPasswordStoresNothing() {
		login("xiaoming@example.com", "secret9");
		// The dialog is up straight after the tap. Once it closes, the activity stays open and no
		// id is stored.
		assertTrue(waiting());
		waitFor(() -> !waiting());
		assertFalse(home.isFinishing());
		assertNull(user().getString("id", null));
	}

	@Test
	public void theLoginButtonTurnsOnWhicheverFieldIsFilledLast() {
		// Both fields start empty. Filling password then mail must still show the active button
		// and remove its grey twin.
		login("", "");
		((EditText) home.findViewById(R.id.password)).setText("secret1");
		((EditText) home.findViewById(R.id.login_mail)).setText("xiaoming@example.com");
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.login_btn_gray).getVisibility());
	}

	@Test
	public void aLaterMenuCloseLeavesTheLoginAsItIs() {
		login("xiaoming@example.com", "");
		// Opening the main menu and closing it again after the form is filled must leave the typed
		// mail in place.
		HomeActivity.mSlidingMenu.showMenu();
		HomeActivity.mSlidingMenu.showContent();
		waitFor(() -> true);
		assertEquals("xiaoming@example.com", ((EditText) home.findViewById(R.id.login_mail)).getText().toString());
	}

	@Test
	public void emptyOrShortInputSendsNothing() {
		// An empty password gives one toast and a 5-character password gives the length toast.
		// Neither starts a request, so no progress dialog appears.
		login("xiaoming@example.com", "");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.password)).setText("12345");
		home.findViewById(R.id.login_btn).performClick();
		assertEquals("密码长度应在6～15位！", ShadowToast.getTextOfLatestToast());
		assertFalse(waiting());
	}

	@Test
	public void aResetPasswordLogsInAndAnUnknownEmailIsRefused() throws Exception {
		login("", "");
		home.findViewById(R.id.forget_password).performClick();
		Intent next = nextStarted(home);
		ChangePasswordActivity reset = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
		((EditText) reset.findViewById(R.id.findpassword_mail)).setText("nobody@example.com");
		reset.findViewById(R.id.findpassword_btn).performClick();
		// An unknown mail fills the prompt once the server answers. The wait is for any text, and
		// the exact text is checked after.
		waitFor(() -> !"".equals(text(reset.getWindow().getDecorView(), R.id.prompt)));
		assertEquals("该邮箱未注册", text(reset.getWindow().getDecorView(), R.id.prompt));

		((EditText) reset.findViewById(R.id.findpassword_mail)).setText("xiaoming@example.com");
		reset.findViewById(R.id.findpassword_btn).performClick();
		waitFor(() -> reset.findViewById(R.id.found_password_whole).getVisibility() == View.VISIBLE);
		// The new password is the found-password text with its label prefix removed.
		String password = text(reset.getWindow().getDecorView(), R.id.find_password_text).replace("新密码：", "");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", "xiaoming@example.com"));
		params.add(new BasicNameValuePair("password", password));
		// The reset changed the stored password on the server: the new one gives status 1 and the
		// old one gives 0.
		assertEquals(1, new JSONObject(new PostService().getPostData(params, "appLogin")).getInt("status"));
		// Index 1 is the password pair, so the email pair stays as it was.
		params.set(1, new BasicNameValuePair("password", "secret1"));
		assertEquals(0, new JSONObject(new PostService().getPostData(params, "appLogin")).getInt("status"));
	}
}
