/*
 * Shows the user's interviews, events or saved items as a list, chosen by the integer "type" extra
 * (1, 2 or 3). For types 1 and 2 with a connection, a worker thread posts the stored user id to
 * the service and keeps the raw reply in result. It then signals mHandler, which parses the JSON
 * on the UI thread, rewrites the local DataHelper rows and refills mList from them. Offline, and
 * always for type 3, rows come straight from DataHelper. A three-tab strip reloads mList with a
 * status filter, and tapping a row opens the detail screen with that row's fields.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldarex.yourthreportersassociation.adapter.InterviewAndActivityAdapter;
import com.peldarex.yourthreportersassociation.model.NewsInfo;
import com.peldarex.yourthreportersassociation.tools.ConnectionDetector;
import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.PostService;
import com.peldarex.yourthreportersassociation.tools.SingleLayoutListView;
import com.peldarex.yourthreportersassociation.tools.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the back button registered in init.
 */
public class MyInterviewActivityCollectActivity extends Activity implements View.OnClickListener {

	ImageView back = null;
	TextView save = null;
	TextView title_text = null;
	LinearLayout my_interview_activity_collect_top_middle = null;
	List<String> list_menu;
	/**
	 * Screen mode from the intent: 1 interviews, 2 events, 3 saved items; any other value matches
	 * no case in contentchoose, so nothing is loaded.
	 */
	int type = 0;
	/**
	 * Filter set by the tabs: -1 for the first tab, 1 for the second, 0 for the third; the other
	 * loads pass -1 directly.
	 */
	int status = 0;
	/**
	 * Only types 1 and 2 create this dialog, so it stays null for type 3; every dismiss checks
	 * isShowing first.
	 */
	ProgressDialog pd = null;
	/**
	 * Shared handle: each local read opens a new DataHelper into it and closes it before
	 * returning.
	 */
	DataHelper dh = null;
	private InterviewAndActivityAdapter mAdapter;
	/**
	 * Rows on screen, handed to the adapter in init; it is cleared and refilled in place, and item
	 * clicks index into it.
	 */
	private List<NewsInfo> mList = new ArrayList<NewsInfo>();
	private SingleLayoutListView my_interview_activity_collect_listView;
	/**
	 * Written by the worker thread and read by mHandler once the message arrives; a failed request
	 * leaves the earlier value, which is null on the first load.
	 */
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interview_activity_collect);
		SysApplication.getInstance().addActivity(this);
		// getInt yields 0 when the extras hold no "type" key.
		type = getIntent().getExtras().getInt("type");
		// init must run first because contentchoose, initmenu and the listener below use the views
		// and adapter it sets up.
		init();
		initmenu();
		contentchoose();
		my_interview_activity_collect_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(MyInterviewActivityCollectActivity.this, MyInterviewActivityCollectDetailActivity.class);
				// Positions run one ahead of mList, so position 3 reads mList.get(2);
				// Integer.valueOf turns the collect flag string into the int "type" extra.
				intent.putExtra("type", Integer.valueOf(mList.get(position - 1).getIs_Collect()));
				intent.putExtra("id", mList.get(position - 1).getId());
				intent.putExtra("url", mList.get(position - 1).getUrl());
				intent.putExtra("is_apply", mList.get(position - 1).getIs_apply());
				intent.putExtra("iscurrentstate", mList.get(position - 1).getCurrent_state());
				intent.putExtra("status", mList.get(position - 1).getStatus());
				intent.putExtra("price", mList.get(position - 1).getPrice());
				intent.putExtra("name", mList.get(position - 1).getTitle());
				startActivity(intent);
			}
		});
	}

	/**
	 * 判断类型。
	 */
	private void contentchoose() {
		ConnectionDetector cd = new ConnectionDetector(MyInterviewActivityCollectActivity.this);
		switch (type) {
		case 1:// 当为采访时
			pd = new ProgressDialog(MyInterviewActivityCollectActivity.this);
			// Indeterminate and not cancelable, so it stays up until the offline branch below or
			// mHandler dismisses it.
			pd = ProgressDialog.show(MyInterviewActivityCollectActivity.this, null, "正在获取数据，请稍后...", true, false);
			title_text.setText("我的采访");
			if (cd.isConnectingToInternet()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PostService p = new PostService();
						try {
							SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
							// user_id is null when no id is stored under user_info.
							String user_id = sp.getString("id", null);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("user_id", user_id));
							params.add(new BasicNameValuePair("apply_status", "1"));
							// If this throws, result keeps its earlier value, but the message
							// below is still sent so the dialog is dismissed.
							result = p.getPostData(params, "appGetInterview");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = new Message();
						// what carries the type, so mHandler reads the "interview" key for 1 and
						// "events" for 2.
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}).start();
				// Runs on the UI thread right after start(), before the request finishes.
				Log.e("internet", "あるよ");
			} else {
				dh = new DataHelper(MyInterviewActivityCollectActivity.this);
				// -1 asks for every status, the same value the first tab uses; the adapter is
				// attached only if rows were found.
				mList.addAll(dh.getMyInterview(-1));
				if (mList.size() > 0) {
					my_interview_activity_collect_listView.setAdapter(mAdapter);
				}
				// No worker thread runs on this path, so the dialog is closed here.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				dh.close();
			}

			break;
		case 2:// - 当为活动时
			pd = new ProgressDialog(MyInterviewActivityCollectActivity.this);
			pd = ProgressDialog.show(MyInterviewActivityCollectActivity.this, null, "正在获取数据，请稍后...", true, false);
			title_text.setText("我的活动");
			if (cd.isConnectingToInternet()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PostService p = new PostService();
						try {
							SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
							String user_id = sp.getString("id", null);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("user_id", user_id));
							params.add(new BasicNameValuePair("apply_status", "1"));
							// Same request as case 1 but to appGetEvents, with the reply routed to
							// case 2 of mHandler.
							result = p.getPostData(params, "appGetEvents");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}).start();
				Log.e("internet", "あるよ");
			} else {
				dh = new DataHelper(MyInterviewActivityCollectActivity.this);
				mList.addAll(dh.getMyActivity(-1));
				if (mList.size() > 0) {
					my_interview_activity_collect_listView.setAdapter(mAdapter);
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				dh.close();
			}
			break;
		case 3:// - 当为收藏时
			title_text.setText("我的收藏");
			dh = new DataHelper(MyInterviewActivityCollectActivity.this);
			// Saved items use no dialog and no network; clearing first keeps a repeat call from
			// onRestart from stacking rows.
			mList.clear();
			mList.addAll(dh.getMyCollect(-1));
			my_interview_activity_collect_listView.setAdapter(mAdapter);
			dh.close();
			break;
		}
	}

	/**
	 * Created on the UI thread during construction, so handleMessage runs there and may touch
	 * views and mList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null reply leaves the list unchanged and only closes the dialog.
				if (result == null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					break;
				}
				DataHelper dh = new DataHelper(MyInterviewActivityCollectActivity.this);
				try {
					if (mList != null) {
						// Cleared before parsing, so a reply whose status is not 1 leaves the list
						// empty.
						mList.clear();
					}
					JSONObject jsonobject = new JSONObject(result);
					// status arrives as a string and is compared as a number; only 1 rewrites the
					// stored rows.
					if (Integer.valueOf(jsonobject.getString("status")) == 1) {
						JSONArray ja_detail = new JSONArray(jsonobject.getString("interview"));
						// Called once before the loop with the same 1 that each save below passes.
						dh.deleteMyInterviewActivity(1);
						for (int i = 0; i < ja_detail.length(); i++) {
							JSONObject jsonobject2 = ja_detail.getJSONObject(i);
							dh.saveMyInterviewActivity(jsonobject2.getString("id"), jsonobject2.getString("title"), jsonobject2.getString("subject"), jsonobject2.getString("location"),
									jsonobject2.getString("cut_off_time"), jsonobject2.getString("url"), jsonobject2.getString("date"), jsonobject2.getString("status"),
									jsonobject2.getString("is_apply"), 1, jsonobject2.getString("price"), jsonobject2.getString("current_state"), jsonobject2.getString("event_pic"));
							mList.clear();
							// mList is reloaded after every save, so after a two-element array it
							// holds what getMyInterview(-1) returns once both rows are stored.
							mList.addAll(dh.getMyInterview(-1));
							HashMap<String, String> map = new HashMap<String, String>();
							map = dh.getAllId();
							SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
							String user_id = sp.getString("id", null);
							map.put("user_id", user_id);
						}
					}
				} catch (JSONException e) {
					// On a parse error, rows saved before it stay stored and the dialog is still
					// dismissed below.
					e.printStackTrace();
				}
				if (dh != null) {
					dh.close();
				}
				if (mAdapter != null) {
					// Setting the adapter again after mList changed makes the list redraw from the
					// new rows.
					my_interview_activity_collect_listView.setAdapter(mAdapter);
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case 2:
				if (result == null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					break;
				}
				DataHelper dh2 = new DataHelper(MyInterviewActivityCollectActivity.this);
				try {
					if (mList != null) {
						mList.clear();
					}
					JSONObject jsonobject = new JSONObject(result);
					if (Integer.valueOf(jsonobject.getString("status")) == 1) {
						JSONArray ja_detail = new JSONArray(jsonobject.getString("events"));
						// Same flow as case 1, using the "events" array and 2 in both the clearing
						// call and each save.
						dh2.deleteMyInterviewActivity(2);
						for (int i = 0; i < ja_detail.length(); i++) {
							JSONObject jsonobject2 = ja_detail.getJSONObject(i);
							dh2.saveMyInterviewActivity(jsonobject2.getString("id"), jsonobject2.getString("title"), jsonobject2.getString("subject"), jsonobject2.getString("location"),
									jsonobject2.getString("cut_off_time"), jsonobject2.getString("url"), jsonobject2.getString("date"), jsonobject2.getString("status"),
									jsonobject2.getString("is_apply"), 2, jsonobject2.getString("price"), jsonobject2.getString("current_state"), jsonobject2.getString("event_pic"));
							mList.clear();
							mList.addAll(dh2.getMyActivity(-1));
							HashMap<String, String> map = new HashMap<String, String>();
							map = dh2.getAllId();
							SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
							String user_id = sp.getString("id", null);
							map.put("user_id", user_id);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dh2.close();
				if (mAdapter != null) {
					my_interview_activity_collect_listView.setAdapter(mAdapter);
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Suppresses the warning for Display.getWidth. Builds three tabs, each a third of the screen
	 * wide, with a label over an 8-pixel red bar.
	 */
	@SuppressWarnings("deprecation")
	private void initmenu() {
		list_menu = new ArrayList<String>();
		my_interview_activity_collect_top_middle = (LinearLayout) findViewById(R.id.my_interview_activity_collect_top_middle);
		list_menu.add("全部活动");
		list_menu.add("正在进行");
		list_menu.add("已结束");
		final List<TextView> list_color = new ArrayList<TextView>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		for (int i = 0; i < list_menu.size(); i++) {
			// Final copy of i so each click listener keeps its own tab index.
			final int c = i;
			final LinearLayout layout = new LinearLayout(MyInterviewActivityCollectActivity.this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(25, 0, 15, 0);
			final TextView tv = new TextView(MyInterviewActivityCollectActivity.this);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(0, 12, 0, 8);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			final TextView tv2 = new TextView(MyInterviewActivityCollectActivity.this);
			tv.setText(list_menu.get(i));
			// Only the first bar starts visible, matching the -1 filter that contentchoose loads
			// with.
			if (i != 0) {
				tv2.setVisibility(View.INVISIBLE);
			}
			tv2.setBackgroundResource(R.color.muster_time_red);
			tv2.setHeight(8);
			list_color.add(tv2);
			layout.addView(tv);
			layout.addView(tv2);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dh = new DataHelper(MyInterviewActivityCollectActivity.this);
					my_interview_activity_collect_listView.setSelection(0);
					// All bars are hidden and then the tapped one is shown, so exactly one tab is
					// marked.
					for (int j = 0; j < list_color.size(); j++) {
						list_color.get(j).setVisibility(View.INVISIBLE);
					}
					list_color.get(c).setVisibility(View.VISIBLE);
					list_menu.get(c);
					// For example, the third tab on an events screen sets status 0 and loads
					// getMyActivity(0).
					if (c == 0) {
						status = -1;
					} else if (c == 1) {
						status = 1;
					} else if (c == 2) {
						status = 0;
					}
					// Tabs only reread local data and never call the service; for type 0 nothing
					// is loaded.
					if (type == 1) {
						mList.clear();
						mList.addAll(dh.getMyInterview(status));
						my_interview_activity_collect_listView.setAdapter(mAdapter);
					}
					if (type == 2) {
						mList.clear();
						mList.addAll(dh.getMyActivity(status));
						my_interview_activity_collect_listView.setAdapter(mAdapter);
					}
					if (type == 3) {
						mList.clear();
						mList.addAll(dh.getMyCollect(status));
						my_interview_activity_collect_listView.setAdapter(mAdapter);
					}
					dh.close();
				}
			});
			my_interview_activity_collect_top_middle.addView(layout);
		}
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		save = (TextView) findViewById(R.id.save);

		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		my_interview_activity_collect_listView = (SingleLayoutListView) findViewById(R.id.my_interview_activity_collect_listView);

		mAdapter = new InterviewAndActivityAdapter(MyInterviewActivityCollectActivity.this, mList, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Called right after finish() so the slide animation applies to leaving this screen.
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		}
	}

	/**
	 * On return to this screen, types 1 and 2 reload every status from local data without calling
	 * the service, and type 3 reruns contentchoose.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mList.clear();
		if (type == 1) {
			dh = new DataHelper(MyInterviewActivityCollectActivity.this);
			mList.addAll(dh.getMyInterview(-1));
			my_interview_activity_collect_listView.setAdapter(mAdapter);
			// The dialog is closed only when rows were found.
			if (mList.size() > 0) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			dh.close();
		}
		if (type == 2) {
			dh = new DataHelper(MyInterviewActivityCollectActivity.this);
			mList.addAll(dh.getMyActivity(-1));
			my_interview_activity_collect_listView.setAdapter(mAdapter);
			if (mList.size() > 0) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			dh.close();
		}
		if (type == 3) {
			contentchoose();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
