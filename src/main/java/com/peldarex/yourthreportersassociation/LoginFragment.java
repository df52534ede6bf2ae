/*
 * Runs the login screen and sends the entered credentials to the server. The login button is
 * enabled only while both the e-mail and password fields hold text. A tap on it runs Check, which
 * validates the input and then posts the form from a worker thread. The reply comes back through
 * the shared result field and a message to mHandler. On status 1, mHandler stores the user fields
 * in the user_info preferences, resets the home page number, registers the user id as the push
 * alias and finishes the host activity.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.peldarex.yourthreportersassociation.tools.PostService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Host activity, set in onActivityCreated. init and Check use it as the view root and as the
	 * Toast context, so neither may run before then.
	 */
	Activity activity;

	private ImageView password_clear_btn = null;

	private EditText login_mail = null;

	private EditText password = null;

	private TextView prompt = null;

	private LinearLayout forget_password = null;

	private TextView login_btn = null;

	private TextView login_btn_gray = null;

	private RelativeLayout user_img = null;

	private TextView title_text = null;

	private SharedPreferences sp;

	private SharedPreferences sp_falimy;

	/**
	 * Preferences file user_info, where a successful login stores status, id, avatar_path and
	 * name.
	 */
	SharedPreferences userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.login, container, false);
	}

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// init must run before the listeners below are set, because it fills the view fields they
		// dereference.
		init();
		sp = activity.getSharedPreferences("user_detail_info", Context.MODE_PRIVATE);
		sp_falimy = activity.getSharedPreferences("user_falimy_detail_info", Context.MODE_PRIVATE);
		userInfo = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		password_clear_btn.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		password.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The clear button shows only while the password has text, and this runs after
				// every edit, including the one the clear button itself makes.
				if (!"".equals(s.toString()))
				{
					password_clear_btn.setVisibility(View.VISIBLE);
				} else
				{
					password_clear_btn.setVisibility(View.GONE);
				}
				// Login is active only when both fields are non-empty. For example, an e-mail plus
				// the password "a" shows login_btn, while an empty field on either side swaps in
				// the gray button, which has no click listener.
				if ("".equals(login_mail.getText().toString())
						|| "".equals(s.toString()))
				{
					login_btn.setVisibility(View.GONE);
					login_btn_gray.setVisibility(View.VISIBLE);
				} else
				{
					login_btn.setVisibility(View.VISIBLE);
					login_btn_gray.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				// s is the text before the edit; onTextChanged runs afterwards with the new text,
				// so its choice is the visibility that remains.
				if ("".equals(password.getText().toString())
						|| "".equals(s.toString()))
				{
					login_btn.setVisibility(View.GONE);
					login_btn_gray.setVisibility(View.VISIBLE);
				} else
				{
					login_btn.setVisibility(View.VISIBLE);
					login_btn_gray.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		login_mail.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The same rule as for the password, so the order the fields are filled in
				// does not matter.
				if ("".equals(password.getText().toString())
						|| "".equals(s.toString()))
				{
					login_btn.setVisibility(View.GONE);
					login_btn_gray.setVisibility(View.VISIBLE);
				} else
				{
					login_btn.setVisibility(View.VISIBLE);
					login_btn_gray.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	private void init()
	{
		password_clear_btn = (ImageView) activity
				.findViewById(R.id.password_clear_btn);
		login_mail = (EditText) activity.findViewById(R.id.login_mail);
		password = (EditText) activity.findViewById(R.id.password);
		prompt = (TextView) activity.findViewById(R.id.prompt);
		forget_password = (LinearLayout) activity
				.findViewById(R.id.forget_password);
		login_btn = (TextView) activity.findViewById(R.id.login_btn);
		login_btn_gray=(TextView) activity.findViewById(R.id.login_btn_gray);
		user_img = (RelativeLayout) activity.findViewById(R.id.user_img);
		user_img.setVisibility(View.GONE);
		title_text = (TextView) activity.findViewById(R.id.title_text);
		title_text.setText("登录");

	}
	
	/**
	 * The worker thread in Check writes this and mHandler reads it. It is null when the request
	 * throws.
	 */
	String result = null;
	
	/**
	 * Dismissed by the worker when the reply is null, or by mHandler once a reply has been
	 * handled.
	 */
	ProgressDialog pd = null;

	/**
	 * Rejects empty fields first, then passwords outside 6 to 15 characters (5 is rejected, 6 and
	 * 15 pass), each with a Toast and no request. Otherwise it shows a non-cancelable progress
	 * dialog and posts the email and password pairs to appLogin off the main thread; the e-mail
	 * format is not checked.
	 */
	protected void Check(String login_mail_text, String password1)
	{
		if (login_mail_text.equals("") || password1.equals(""))
		{
			Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
		} else
		{

			if (password1.length() < 6 || password1.length() > 15)
			{
				Toast.makeText(activity, "密码长度应在6～15位！",
						Toast.LENGTH_LONG).show();
			} else

			{
				pd = new ProgressDialog(activity);
				pd = ProgressDialog.show(activity, null, "正在登录，请稍后...",
						true, false);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", login_mail_text));
				params.add(new BasicNameValuePair("password", password1));
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						PostService p = new PostService();
						try
						{
							result = p.getPostData(params, "appLogin");
						} catch (Exception e)
						{
							e.printStackTrace();
							result = null;
						}
						 // A non-null reply reaches mHandler as what 1. A failed request sends no
						 // message, so the dialog closes and no error is shown.
						 if (result != null)
						 {
							 Message message = new Message();
							 message.what = 1;
							 mHandler.sendMessage(message);
						 } else
						 {
						 pd.dismiss();
						 }
					}
				}).start();
			}
		}
	}

	/**
	 * Created with the fragment, so it handles messages on that thread's looper. It reads the
	 * result the worker wrote before calling sendMessage.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				try
				{
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					// id avatar_path name
					if (Integer.valueOf(status) == 1)
					{
						// Each key is committed in its own edit, so if a later getString throws
						// JSONException, the earlier keys stay stored and the activity is not
						// finished.
						userInfo.edit().putString("status", status).commit();
						userInfo.edit()
								.putString("id", jsonobject.getString("id"))
								.commit();
						userInfo.edit()
								.putString("avatar_path",
										jsonobject.getString("avatar_path"))
								.commit();
						userInfo.edit()
								.putString("name", jsonobject.getString("name"))
								.commit();

						// Page 1 makes MenuFragment highlight the newspaper entry the next time it
						// is created.
						HomeActivity.page=1;
						JPushInterface.setAliasAndTags(getActivity(), jsonobject.getString("id"), null);
						getActivity().finish();

					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Runs for every status, so a reply whose status is not 1, or whose JSON is bad,
				// only closes the dialog.
				if (pd.isShowing())
				{
					pd.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private boolean EmailFormat(String eMAIL1)
	{
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(eMAIL1);
		return mc.matches();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Emptying the password fires its watcher, which hides this button and shows the gray
		// login button.
		case R.id.password_clear_btn:
			password.setText("");
			break;
		case R.id.forget_password:
			Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login_btn:
			String login_mail_text = login_mail.getText().toString();
			String password_text = password.getText().toString();
			Check(login_mail_text, password_text);
			break;
		}
	}

	/**
	 * Both helpers forward to HomeActivity only when it hosts this fragment; in any other host
	 * they do nothing.
	 */
	private void switchFragment(Fragment fragment)
	{
		if (activity != null && activity instanceof HomeActivity)
		{
			HomeActivity fca = (HomeActivity) activity;
			fca.switchContent(fragment);
		}
	}

	private void switchBehindFragment(Fragment fragment)
	{
		if (activity != null && activity instanceof HomeActivity)
		{
			HomeActivity fca = (HomeActivity) activity;
			fca.switchBehindContent(fragment);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
