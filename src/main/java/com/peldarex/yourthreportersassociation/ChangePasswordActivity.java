/*
 * Sends an entered email to the server and shows the reply. onCreate wires the views, and a
 * TextWatcher swaps the active and grey buttons as the field fills or empties, so only a non-empty
 * email can be submitted. A click on the active button clears the prompt and calls findPassword.
 * findPassword shows a blocking progress dialog, posts from a worker thread into the shared result
 * field, and then signals mHandler. The handler runs on the main thread, closes the dialog, and
 * either shows the panel with the returned password or writes an error into prompt.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldarex.yourthreportersassociation.tools.PostService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码: the server gives the account of the entered email a new password and answers with it.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	private EditText findpassword_mail = null;
	private ImageView findpassword_clear_btn = null;
	private TextView prompt = null;
	private TextView findpassword_btn = null;
	private TextView findpassword_btn_gray = null;
	private TextView find_password_text = null;
	private LinearLayout findpassword_whole = null;
	private LinearLayout found_password_whole = null;

	/**
	 * Written by the worker thread and read by mHandler. It stays null when the post threw, and
	 * the handler reports that as a network error.
	 */
	String result = null;

	/**
	 * Set by findPassword before the thread starts, so it exists by the time mHandler dismisses
	 * it.
	 */
	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		((TextView) findViewById(R.id.title_text)).setText("找回密码");
		findpassword_mail = (EditText) findViewById(R.id.findpassword_mail);
		findpassword_clear_btn = (ImageView) findViewById(R.id.findpassword_clear_btn);
		prompt = (TextView) findViewById(R.id.prompt);
		findpassword_btn = (TextView) findViewById(R.id.findpassword_btn);
		findpassword_btn_gray = (TextView) findViewById(R.id.findpassword_btn_gray);
		find_password_text = (TextView) findViewById(R.id.find_password_text);
		findpassword_whole = (LinearLayout) findViewById(R.id.findpassword_whole);
		found_password_whole = (LinearLayout) findViewById(R.id.found_password_whole);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.findpassword_btn_login).setOnClickListener(this);
		findpassword_clear_btn.setOnClickListener(this);
		findpassword_btn.setOnClickListener(this);
		// The clear button and the active button show only while the email has text.
		findpassword_mail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Compares the whole text without trimming, so a field holding only spaces counts
				// as filled.
				boolean empty = "".equals(s.toString());
				findpassword_clear_btn.setVisibility(empty ? View.GONE : View.VISIBLE);
				findpassword_btn.setVisibility(empty ? View.GONE : View.VISIBLE);
				findpassword_btn_gray.setVisibility(empty ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Posts the email to "updatepassword" on a new thread; mHandler shows the answer.
	 */
	private void findPassword(String mail) {
		// The last two arguments make the dialog indeterminate and not cancelable, so the user
		// cannot submit again until mHandler dismisses it.
		pd = ProgressDialog.show(this, null, "正在提交，请稍后...", true, false);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", mail));
		new Thread(new Runnable() {
			@Override
			public void run() {
				PostService p = new PostService();
				try {
					result = p.getPostData(params, PostService.UPDATEPASSWORD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the post succeeded, so the dialog is always closed. The
				// message carries no data; the answer travels through result.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread and may touch the
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (result == null) {
				prompt.setText("网络错误，请稍后再试");
				return;
			}
			try {
				JSONObject jsonobject = new JSONObject(result);
				// status arrives as a string. A value of 1 means the email was found and
				// "password" holds the new one; any other number shows the unregistered-email
				// prompt.
				if (Integer.valueOf(jsonobject.getString("status")) == 1) {
					find_password_text.setText("新密码：" + jsonobject.getString("password"));
					findpassword_whole.setVisibility(View.GONE);
					found_password_whole.setVisibility(View.VISIBLE);
				} else {
					prompt.setText("该邮箱未注册");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_clear_btn:
			findpassword_mail.setText("");
			break;
		case R.id.findpassword_btn:
			prompt.setText("");
			findPassword(findpassword_mail.getText().toString());
			break;
		// The title back button and the login button on the success panel both leave the screen.
		case R.id.back:
		case R.id.findpassword_btn_login:
			finish();
			break;
		}
	}
}
