/*
 * Shows a list of events in a two-page pager. Page 0 holds a three-tab filter and a
 * pull-to-refresh list; page 1 holds a web view with collect and sign-up buttons for the chosen
 * event. Worker threads call the server through PostService, store each reply in a field (result,
 * result_detail or result_categorynumber) and post a message code to mHandler. On the main thread,
 * mHandler parses the JSON, rewrites the DataHelper cache and refills mList from that cache,
 * filtered by the static type. The adapter is built over mList once, so each update changes mList
 * in place and then re-sets or notifies the adapter.
 */
package com.peldarex.yourthreportersassociation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.adapter.InterviewAndActivityAdapter;
import com.peldarex.yourthreportersassociation.adapter.MyPagerAdapter;
import com.peldarex.yourthreportersassociation.model.NewsInfo;
import com.peldarex.yourthreportersassociation.tools.ConnectionDetector;
import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.MyViewPager;
import com.peldarex.yourthreportersassociation.tools.PostService;
import com.peldarex.yourthreportersassociation.tools.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class FlagFragment extends Fragment implements OnClickListener {

	private static final String TAG = "SingleLayoutActivity";
	/**
	 * Message codes for mHandler. The handler also uses the literal codes -1 for the sign-up
	 * reply, 2 for the first load and 999 for the category counts.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private InterviewAndActivityAdapter mAdapter;
	private SingleLayoutListView mListView;
	/**
	 * The list object is never replaced, only cleared and refilled, because mAdapter is built over
	 * it in initView.
	 */
	private List<NewsInfo> mList = new ArrayList<NewsInfo>();
	private List<HashMap<String, String>> list;
	/**
	 * Filter passed to DataHelper.getActivity: -1 for the first tab, 1 for the second, 0 for the
	 * third. It is static, so it keeps its value across instances of this fragment.
	 */
	private static int type = -1;
	private int mCount = 10;
	private RelativeLayout user_img = null;
	private TextView title_text = null;
	/**
	 * Reply to the sign-up request, set by the sign-up worker and parsed by handler case -1.
	 */
	private String result = null;
	/**
	 * Reply to appGetCategoryNumber, set by getcategorynumber's worker and parsed by handler case
	 * 999.
	 */
	private String result_categorynumber = null;
	/**
	 * Reply to appGetEvents, shared by the first load and by loadData. Handler cases 2,
	 * REFRESH_DATA_FINISH and LOAD_DATA_FINISH treat null as no response.
	 */
	private String result_detail = null;
	private ProgressDialog pd = null;
	private TextView flag_cfcount = null;
	private MyViewPager activity_viewpager = null;
	LayoutInflater inflater = null;
	/**
	 * view1 is pager page 0 (tabs and list) and view2 is page 1 (event detail). Both are inflated
	 * in onActivityCreated.
	 */
	private View view1 = null, view2 = null;
	private Activity context = null;
	private ImageView back = null, my_interview_activity_collect_collect = null,
			my_interview_activity_sign_in = null;
	private LinearLayout collect_cilck = null;
	private LinearLayout sign_in_cilck = null;
	private TextView collect_text = null;
	private TextView sign_in_text = null;
	private WebView webview = null;
	private LinearLayout my_interview_activity_collect_bottom_whole = null;
	/**
	 * These three are set on each item click, from the row (isStatus) and from the cache
	 * (isSign_up, isCurrentstate). webviewshow reads them to pick the sign-up button's label.
	 */
	private String isSign_up = null;
	private String isStatus = null;
	private String isCurrentstate = null;
	private String pay = null;
	private String title = null;
	/**
	 * huodong_id and a_i_id both hold the clicked row's id. The sign-up, collect and cache updates
	 * use huodong_id, and the payment intent uses a_i_id.
	 */
	private String a_i_id = null;
	private String huodong_id = null;
	private Dialog alertDialog = null;
	/**
	 * Offset for load-more. Each load-more adds 10, and a tab click resets it to 0. It is static
	 * like type.
	 */
	private static int count = 0;
	private LinearLayout interview_and_activity_top_middle;
	private List<String> list_menu;
	private View header;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because onActivityCreated inflates both pager pages with it.
		this.inflater = inflater;
		return inflater.inflate(R.layout.activity, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		activity_viewpager = (MyViewPager) (context
				.findViewById(R.id.activity_viewpager));
		// Inflated with no parent, because MyPagerAdapter receives them as plain views in list
		// order: index 0 is the list page and index 1 is the detail page.
		view1 = inflater.inflate(R.layout.microphone, null);
		view2 = inflater.inflate(R.layout.interview_and_activity_detail, null);
		ArrayList<View> list_page = new ArrayList<View>();
		list_page.add(view1);
		list_page.add(view2);
		activity_viewpager.setAdapter(new MyPagerAdapter(list_page));
		activity_viewpager.setCurrentItem(0);
		// init needs context from the line above, and initView must run before the fetch below,
		// because every handler case and the offline branch touch mListView and mAdapter.
		init();
		initmenu();
		initView();
		flag_cfcount = (TextView) view1.findViewById(R.id.flag_cfcount);
		String fcount = context.getSharedPreferences("cfcount", Context.MODE_PRIVATE).getString(
				"cfcount", null);
		String cfcountFormat = getResources().getString(R.string.cfcount);
		String count = String.format(cfcountFormat, fcount);
		flag_cfcount.setText(count);
		list = new ArrayList<HashMap<String, String>>();
		pd = new ProgressDialog(context);

		// The dialog stays up until a handler case dismisses it. Offline, it is closed once the
		// cache is read.
		pd = ProgressDialog.show(context, null, "正在获取数据，请稍后...", true, false);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		ConnectionDetector cd = new ConnectionDetector(context);
		// Online, the first load runs on a worker thread, and handler case 2 later fills the list
		// and closes the dialog. Offline, the cache is shown at once.
		if (cd.isConnectingToInternet()) {
			getinterviewdata();
			Log.e("internet", "あるよ");
		} else {
			Log.e("internet", "ない");
			DataHelper dh = new DataHelper(context);
			// Reads every cached row with filter -1, whatever tab type currently holds.
			mList.addAll(dh.getActivity(-1));
			// Cached rows are shown only when the cache holds at least one of them.
			if (mList.size() > 0) {
				mListView.setAdapter(mAdapter);
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
			dh.close();
		}

	}

	/**
	 * Builds the three tab labels in the strip on page 0. Each tab is a vertical pair: a label and
	 * an 8-pixel underline, and only the selected tab's underline is visible.
	 */
	private void initmenu() {
		list_menu = new ArrayList<String>();
		interview_and_activity_top_middle = (LinearLayout) view1
				.findViewById(R.id.interview_and_activity_top_middle);
		// Registered with HomeActivity's sliding menu as an ignored view, so the tab strip is
		// excluded from the menu's handling.
		HomeActivity.mSlidingMenu
				.addIgnoredView(interview_and_activity_top_middle);
		list_menu.add("全部活动");
		list_menu.add("正在进行");
		list_menu.add("已结束");

		final List<TextView> list_color = new ArrayList<TextView>();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is a third of the screen width; for example, 1080 pixels gives three 360-pixel
		// tabs, which fill the strip exactly.
		int width = dm.widthPixels;
		for (int i = 0; i < list_menu.size(); i++) {
			// Final copy of the index, so each click listener knows which tab it belongs to.
			final int c = i;
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams layout_par = new LinearLayout.LayoutParams(
					width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layout_par);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(25, 0, 15, 0);
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(0, 12, 0, 8);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			TextView tv2 = new TextView(context);
			tv.setText(list_menu.get(i));
			// Only the first tab's underline starts visible.
			if (i != 0) {
				tv2.setVisibility(View.INVISIBLE);
			}
			tv2.setBackgroundResource(R.color.muster_time_red);
			tv2.setHeight(8);
			list_color.add(tv2);
			layout.addView(tv);
			layout.addView(tv2);
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A tab click reads only the local cache and does no network call. Changing
					// type here also changes which rows later refreshes and load-mores show, since
					// the handler refills mList with getActivity(type).
					DataHelper dh = new DataHelper(context);
					mListView.setSelection(0);
					// Resets the load-more offset, so the next load-more after a tab switch passes
					// 10 again.
					count = 0;
					for (int j = 0; j < list_color.size(); j++) {
						list_color.get(j).setVisibility(View.INVISIBLE);
					}
					list_color.get(c).setVisibility(View.VISIBLE);
					String lm = list_menu.get(c);
					// Maps tab index to filter value. For example, tapping the third tab (c = 2)
					// sets type 0, and the list is refilled with getActivity(0).
					if (c == 0) {
						type = -1;
					} else if (c == 1) {
						type = 1;
					} else if (c == 2) {
						type = 0;
					}
					mList.clear();
					mList.addAll(dh.getActivity(type));
					// Setting the adapter again makes the list rebind to the refilled mList.
					mListView.setAdapter(mAdapter);
					dh.close();
				}
			});
			interview_and_activity_top_middle.addView(layout);
		}
	}

	/**
	 * Builds the adapter over mList and wires the list's refresh, load-more and item-click
	 * callbacks. It must run before any handler message arrives.
	 */
	private void initView() {

		mAdapter = new InterviewAndActivityAdapter(context, mList, 0);
		mListView = (SingleLayoutListView) view1
				.findViewById(R.id.interview_and_activity_listView);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
					public void onRefresh() {
						Log.e(TAG, "onRefresh");
						// A pull-to-refresh reloads from the start: handler case
						// REFRESH_DATA_FINISH replaces the cache and the list.
						loadData(0, 0);

					}
				});
		mListView
				.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						Log.e(TAG, "onLoad");
						// Offset grows by 10 per load-more, so the first call passes 10 and the
						// second 20.
						count += 10;
						loadData(1, count);
					}
				});
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Log.e(TAG, "click position:" + position);
						// Positions are used as 1-based over mList: position 1 maps to
						// mList.get(0). Position 0 and any position past the last row are ignored.
						if (position >= 1 && position <= mList.size()) {
							huodong_id = mList.get(position - 1).getId();
							DataHelper dh = new DataHelper(context);
							isStatus = mList.get(position - 1).getStatus();
							// Sign-up and review state for this event come from the local cache,
							// not from the row itself.
							isSign_up = dh.getStatus(2, huodong_id);
							isCurrentstate = dh.getCurrent_state(2, huodong_id);

							dh.close();

							isStatus = mList.get(position - 1).getStatus();
							title = mList.get(position - 1).getTitle();
							a_i_id = mList.get(position - 1).getId();
							pay = mList.get(position - 1).getPrice();
							// Switches to the detail page and shows the back button. Pressing back
							// on this page returns to page 0, as handled in onClick.
							activity_viewpager.setCurrentItem(1);
							back.setVisibility(View.VISIBLE);
							webviewshow(mList.get(position - 1).getUrl());
						}
					}

				});

		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);

	}

	/**
	 * Looks up the title bar views in the host activity's layout, not in this fragment's pages.
	 * The back button routes to this fragment's onClick.
	 */
	private void init() {
		user_img = (RelativeLayout) context.findViewById(R.id.user_img);
		user_img.setVisibility(View.VISIBLE);
		title_text = (TextView) context.findViewById(R.id.title_text);
		title_text.setText("活动");
		back = (ImageView) context.findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	/**
	 * First load of events. Message 2 is posted even when the request throws, in which case
	 * result_detail keeps its earlier value, which is null on a fresh start.
	 */
	private void getinterviewdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				PostService p = new PostService();
				try {

					String user_id = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
							.getString("id", null);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_id", user_id));
					params.add(new BasicNameValuePair("apply_status", "2"));
					// The same endpoint and apply_status as loadData, but with no events_id.
					result_detail = p.getPostData(params, "appGetEvents");
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);

			}
		}).start();
	}

	/**
	 * Fetches events for a refresh (type 0) or a load-more (type 1) on a new thread. Here type is
	 * the parameter, which hides the static filter field. Any other value sends no request and
	 * posts no message.
	 */
	public void loadData(final int type, final int page) {

		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String user_id = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
						.getString("id", null);
				Message _Msg = null;
				PostService p = new PostService();
				List<NewsInfo> _List = null;

				switch (type) {
				case 0:
					try {
						params.clear();
						// A refresh sends a null events_id, the same as the first load.
						params.add(new BasicNameValuePair("events_id", null));
						params.add(new BasicNameValuePair("user_id", user_id));

						params.add(new BasicNameValuePair("apply_status", "2"));

						result_detail = p.getPostData(params, "appGetEvents");
					} catch (Exception e) {
						e.printStackTrace();
						result_detail = null;
					}

					break;
				case 1:

					try {
						params.clear();
						DataHelper dh = new DataHelper(context);
						String events_id = null;
						// Load-more sends the id of the last row in the unfiltered cache as
						// events_id. With an empty cache it stays null, which makes the request
						// match a refresh.
						if (dh.getActivity(-1).size() > 0) {
							events_id = dh.getActivity(-1)
									.get(dh.getActivity(-1).size() - 1).getId();
						}
						params.add(new BasicNameValuePair("events_id",
								events_id));
						params.add(new BasicNameValuePair("user_id", user_id));

						params.add(new BasicNameValuePair("apply_status", "2"));

						result_detail = p.getPostData(params, "appGetEvents");
						dh.close();
					} catch (Exception e) {
						e.printStackTrace();
						result_detail = null;
					}

					break;
				default:
					break;
				}

				try {
					// Each refresh and load-more waits 2 seconds after the request before posting
					// its result.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The message code follows the request type, so a failed request (result_detail
				// null) still reaches the handler, which then closes the refresh header or the
				// load-more footer.
				if (type == 0) {
					_Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, _List);
					mHandler.sendMessage(_Msg);
				} else if (type == 1) {
					_Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, _List);
					mHandler.sendMessage(_Msg);
				}
			}
		}.start();
	}

	/**
	 * Built with no looper argument while the fragment is constructed, so its messages run on the
	 * main thread. That is where the list and views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Handles the sign-up reply. Status 1 shows the success toast, marks the cached event
			// with "1" through updateActivity and disables the sign-up button with the signed-up
			// label. Any other status shows a failure toast.
			case -1:
				try {
					JSONObject jsonobject_activity = new JSONObject(result);
					if (Integer.valueOf(jsonobject_activity.getString("status")) == 1) {
						LayoutInflater inflater = getActivity()
								.getLayoutInflater();
						View layout = inflater.inflate(R.layout.toast, null);
						ImageView toast_successed = (ImageView) layout
								.findViewById(R.id.toast_successed);
						toast_successed
								.setBackgroundResource(R.drawable.sign_up_successed_140_140_03);
						Toast toast = new Toast(getActivity());
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(layout);
						toast.show();
						DataHelper DB = new DataHelper(context);
						DB.updateActivity("1", huodong_id);
						DB.close();
						my_interview_activity_sign_in
								.setBackgroundResource(R.drawable.yibaoming_03);
						sign_in_text.setText("已报名");
						sign_in_cilck.setClickable(false);
					} else {
						Toast.makeText(context, "报名失败", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case REFRESH_DATA_FINISH:
				try {
					// With no response, close the dialog and the refresh header, and skip the list
					// update.
					if (result_detail == null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						mListView.onRefreshComplete();
						return;
					}
					// The list is emptied before parsing, so a reply whose status is not 1 or
					// whose JSON fails leaves the list empty after the adapter is re-set below.
					if (mList != null) {
						mList.clear();
					}
					DataHelper dh = new DataHelper(context);

					JSONObject jsonobject = new JSONObject(result_detail);

					if (Integer.valueOf(jsonobject.getString("status")) == 1) {
						JSONArray ja_detail = new JSONArray(jsonobject
								.getString("events"));
						// A refresh replaces the whole cache: old rows are deleted before the new
						// page is saved.
						dh.deleteActivity();
						for (int i = 0; i < ja_detail.length(); i++) {

							JSONObject jsonobject2 = ja_detail
									.getJSONObject(i);
							NewsInfo newsinfo = new NewsInfo();
							Log.e("ididid", jsonobject2.getString("id"));
							dh.saveActivity(jsonobject2.getString("id"),
									jsonobject2.getString("title"),
									jsonobject2.getString("subject"),
									jsonobject2.getString("location"),
									jsonobject2.getString("cut_off_time"),
									jsonobject2.getString("url"),
									jsonobject2.getString("date"),
									jsonobject2.getString("status"),
									jsonobject2.getString("is_apply"),
									jsonobject2.getString("price"),
									jsonobject2.getString("current_state"),
									jsonobject2.getString("event_pic"));
							// mList is refilled from the cache after every saved row. The final
							// state is every saved row that matches type; for example, with type 1
							// only rows getActivity(1) returns remain.
							mList.clear();
							mList.addAll(dh.getActivity(type));

							HashMap<String, String> map = new HashMap<String, String>();
							// The cache's stored ids plus the user id are sent for category counts
							// after each saved row, and only when all four values are present. An
							// array of three events can therefore start up to three
							// getcategorynumber calls.
							map = dh.getAllId();
							SharedPreferences sp = context
									.getSharedPreferences("user_info", Context.MODE_PRIVATE);
							map.put("user_id", sp.getString("id", null));
							if (map.get("interview_id") != null
									&& map.get("news_id") != null
									&& map.get("events_id") != null
									&& map.get("user_id") != null) {
								getcategorynumber(map);
							}

						}
						dh.close();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (mAdapter != null) {
					mListView.setAdapter(mAdapter);
				}
				mListView.onRefreshComplete();
				break;

			// Load-more appends: the cache is not cleared, and mList is refilled only after a row
			// is saved. On failure the rows already shown stay as they were.
			case LOAD_DATA_FINISH:
				try {
					if (result_detail == null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						mListView.onLoadMoreComplete();
						return;
					}
					JSONObject jsonobject1 = new JSONObject(result_detail);
					if (Integer.valueOf(jsonobject1.getString("status")) == 1) {

						DataHelper dh = new DataHelper(context);

						JSONArray ja_detail = new JSONArray(jsonobject1
								.getString("events"));

						for (int i = 0; i < ja_detail.length(); i++) {

							JSONObject jsonobject2 = ja_detail
									.getJSONObject(i);

							dh.saveActivity(jsonobject2.getString("id"),
									jsonobject2.getString("title"),
									jsonobject2.getString("subject"),
									jsonobject2.getString("location"),
									jsonobject2.getString("cut_off_time"),
									jsonobject2.getString("url"),
									jsonobject2.getString("date"),
									jsonobject2.getString("status"),
									jsonobject2.getString("is_apply"),
									jsonobject2.getString("price"),
									jsonobject2.getString("current_state"),
									jsonobject2.getString("event_pic"));
							mList.clear();
							mList.addAll(dh.getActivity(type));

						}
						dh.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (mAdapter != null) {
					// Notifying keeps the same adapter attached, unlike the refresh path, which
					// sets it again.
					mAdapter.notifyDataSetChanged();
				}

				mListView.onLoadMoreComplete();
				break;

			// Handles the first load: it replaces the cache and list like a refresh, and closes
			// the progress dialog instead of the refresh header. Its catch takes any Exception, so
			// any parse failure still reaches the dialog dismissal below.
			case 2:
				try {
					if (result_detail == null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						// Returning here skips the adapter update, so the list keeps whatever it
						// showed before.
						return;
					}
					DataHelper dh2 = new DataHelper(context);
					if (mList != null) {
						mList.clear();
					}
					JSONObject jsonobject = new JSONObject(result_detail);

					if (Integer.valueOf(jsonobject.getString("status")) == 1) {
						JSONArray ja_detail = new JSONArray(jsonobject
								.getString("events"));
						dh2.deleteActivity();
						for (int i = 0; i < ja_detail.length(); i++) {

							JSONObject jsonobject2 = ja_detail
									.getJSONObject(i);
							dh2.saveActivity(jsonobject2.getString("id"),
									jsonobject2.getString("title"),
									jsonobject2.getString("subject"),
									jsonobject2.getString("location"),
									jsonobject2.getString("cut_off_time"),
									jsonobject2.getString("url"),
									jsonobject2.getString("date"),
									jsonobject2.getString("status"),
									jsonobject2.getString("is_apply"),
									jsonobject2.getString("price"),
									jsonobject2.getString("current_state"),
									jsonobject2.getString("event_pic"));
							mList.clear();
							mList.addAll(dh2.getActivity(type));
							HashMap<String, String> map = new HashMap<String, String>();
							map = dh2.getAllId();
							SharedPreferences sp = context
									.getSharedPreferences("user_info", Context.MODE_PRIVATE);
							map.put("user_id", sp.getString("id", null));

						}
						dh2.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mAdapter != null) {
					mListView.setAdapter(mAdapter);
				}

				if (pd.isShowing()) {
					pd.dismiss();
				}

				break;
			// Stores the three counts from a status-1 reply under the "getcategorynumber"
			// preferences. Each value is committed in its own edit.
			case 999:
				DataHelper dh = new DataHelper(context);
				try {
					SharedPreferences sp = context.getSharedPreferences(
							"getcategorynumber", 0);
					JSONObject jsonobject = new JSONObject(result_categorynumber);
					if (Integer.valueOf(jsonobject.getString("status")) == 1) {
						String news_number = jsonobject
								.getString("news_number");
						String events_number = jsonobject
								.getString("events_number");
						String interview_number = jsonobject
								.getString("interview_number");
						sp.edit().putString("news_number", news_number).commit();
						sp.edit().putString("events_number", events_number)
								.commit();
						sp.edit()
								.putString("interview_number", interview_number)
								.commit();

						int everwindow = Integer.valueOf(events_number);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				dh.close();

				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;

			}

		}
	};

	/**
	 * Binds the detail page's controls and sets their state for the event chosen in the item
	 * click. It reads huodong_id, isStatus, isSign_up, isCurrentstate and pay, so those must be
	 * set first. It runs on each item click and re-installs the listeners every time.
	 */
	private void webviewshow(String url) {
		// Read once per call and captured by the listeners below, so a login made while this page
		// is open is seen only when an item is opened again.
		final String user_id = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("id", null);
		webview = (WebView) view2.findViewById(R.id.my_interview_activity_collect_webview);
		my_interview_activity_collect_bottom_whole = (LinearLayout) view2.findViewById(R.id.my_interview_activity_collect_bottom_whole);
		collect_text = (TextView) view2.findViewById(R.id.collect_text);
		sign_in_text = (TextView) view2.findViewById(R.id.sign_in_text);
		my_interview_activity_collect_collect = (ImageView) view2.findViewById(R.id.my_interview_activity_collect_collect);
		my_interview_activity_sign_in = (ImageView) view2.findViewById(R.id.my_interview_activity_sign_in);
		collect_cilck = (LinearLayout) view2.findViewById(R.id.collect_cilck);
		sign_in_cilck = (LinearLayout) view2.findViewById(R.id.sign_in_cilck);
		collect_cilck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text is the collect state. If it reads 收藏, the dialog saves a collect
				// entry; any other text makes it delete the entry.
				if ("收藏"
						.equals(collect_text.getText().toString())) {

					alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle("提示").setMessage("您确定要收藏吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only the collect branch checks for a stored user id.
											// When none is stored, the bar holding these buttons
											// is hidden below.
											if (user_id == null) {
												Toast.makeText(context, "请登录",
														3000).show();
											} else {
												DataHelper dh = new DataHelper(
														context);
												dh.saveCollect(huodong_id);
												dh.close();
												my_interview_activity_collect_collect
														.setBackgroundResource(R.drawable.yishoucang_03);
												collect_text.setText("已收藏");
												LayoutInflater inflater = getActivity()
														.getLayoutInflater();
												View layout = inflater
														.inflate(
																R.layout.toast,
																null);
												ImageView toast_successed = (ImageView) layout
														.findViewById(R.id.toast_successed);
												toast_successed
														.setBackgroundResource(R.drawable.collect_successed_140_140_2);
												Toast toast = new Toast(
														getActivity());
												toast.setGravity(
														Gravity.CENTER, 0, 0);
												toast.setDuration(Toast.LENGTH_LONG);
												toast.setView(layout);
												toast.show();

											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											alertDialog.dismiss();
										}
									}).create();
					alertDialog.show();

				} else {
					alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle("提示").setMessage("您确定要取消吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											DataHelper dh = new DataHelper(
													context);
											dh.deleteCollect(huodong_id);
											dh.close();
											my_interview_activity_collect_collect
													.setBackgroundResource(R.drawable.collect);
											collect_text.setText("收藏");
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											alertDialog.dismiss();
										}
									}).create();
					alertDialog.show();
				}
			}
		});


		sign_in_cilck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialog = new AlertDialog.Builder(context)
						.setTitle("提示").setMessage("您确定要报名吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (user_id == null) {
											Toast.makeText(context, "请登录",
													3000).show();
										} else {
											// A price of exactly "0" applies directly through
											// appApplyEvents. Any other price, including null,
											// opens PayActivity with the title, a count of "1",
											// the price and the id.
											if ("0".equals(pay)) {
												pd = new ProgressDialog(context);
												pd = ProgressDialog
														.show(context,
																null,
																"正在申请，请稍后...",
																true, false);
												new Thread(new Runnable() {

													@Override
													public void run() {
														PostService p = new PostService();

														try {

															List<NameValuePair> params = new ArrayList<NameValuePair>();
															params.add(new BasicNameValuePair(
																	"user_id",
																	user_id));
															params.add(new BasicNameValuePair(
																	"event_id",
																	huodong_id));
															// Case -1 reads this reply from the field, not the
															// message. The counts of case 999 come in their own
															// field, result_categorynumber.
															result = p
																	.getPostData(
																			params,
																			"appApplyEvents");
														} catch (Exception e) {
															e.printStackTrace();
															result = null;
															if (pd.isShowing()) {
																pd.dismiss();
															}
														}

														// Message -1 is posted only for a non-null reply,
														// and handler case -1 then parses the result field.
														if (result != null) {
															Message message = new Message();
															message.what = -1;
															mHandler.sendMessage(message);
														} else {
															if (pd.isShowing()) {
																pd.dismiss();
															}
														}
														if (pd.isShowing()) {
															pd.dismiss();
														}

													}
												}).start();
											} else {
												Intent intent = new Intent(
														context,
														PayActivity.class);
												intent.putExtra("name", title);
												intent.putExtra("count", "1");
												intent.putExtra("price", pay);
												intent.putExtra("id", a_i_id);
												context.startActivity(intent);
											}

										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								}).create();
				alertDialog.show();

			}
		});
		// With no user id the whole button bar is hidden, and the state checks below are skipped.
		if (user_id == null) {
			my_interview_activity_collect_bottom_whole.setVisibility(View.GONE);
		} else {
			// An ended event (status "0") takes priority: its button reads 已结束 even when the cache
			// shows a sign-up. The setOnClickListener call above makes the view clickable again,
			// so only the branches that call setClickable(false) leave it disabled.
			if ("0".equals(isStatus)) {
				my_interview_activity_sign_in
						.setBackgroundResource(R.drawable.yibaoming_03);
				sign_in_text.setText("已结束");
				sign_in_cilck.setClickable(false);

			} else if ("1".equals(isSign_up)) {
				if ("0".equals(isCurrentstate)) {
					my_interview_activity_sign_in
							.setBackgroundResource(R.drawable.yibaoming_03);
					sign_in_text.setText("审核中");
					sign_in_cilck.setClickable(false);
				} else if ("1".equals(isCurrentstate)) {
					my_interview_activity_sign_in
							.setBackgroundResource(R.drawable.yibaoming_03);
					sign_in_text.setText("重报名");
					sign_in_cilck.setClickable(false);
				} else if ("2".equals(isCurrentstate)) {
					my_interview_activity_sign_in
							.setBackgroundResource(R.drawable.yibaoming_03);
					sign_in_text.setText("已报名");
					sign_in_cilck.setClickable(false);
				}

			} else {
				my_interview_activity_sign_in
						.setBackgroundResource(R.drawable.sign_up_32_32_06);
				sign_in_text.setText("报名");

			}

			// Collect state comes from the cache per event. Only "1" counts as collected, and any
			// other value, including null, shows the uncollected label.
			DataHelper dh = new DataHelper(context);
			String isCollect = dh.getCollect(huodong_id);
			dh.close();
			if ("1".equals(isCollect)) {
				my_interview_activity_collect_collect
						.setBackgroundResource(R.drawable.yishoucang_03);
				collect_text.setText("已收藏");

			} else {
				my_interview_activity_collect_collect
						.setBackgroundResource(R.drawable.collect);
				collect_text.setText("收藏");

			}
		}
		// JavaScript is turned on before the URL loads, so it applies to this page.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		webview.removeAllViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The back button returns from the detail page to the list. From the list page it finishes the
	 * host activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			if (activity_viewpager.getCurrentItem() == 1) {
				activity_viewpager.setCurrentItem(0);
			} else {
				getActivity().finish();
			}
			break;

		}
	}

	/**
	 * On each resume, category counts are requested again when the cache holds all the needed ids,
	 * the list is redrawn, and a new MenuFragment is placed behind. mAdapter exists by then,
	 * because initView ran in onActivityCreated.
	 */
	@Override
	public void onResume() {
		DataHelper dh = new DataHelper(getActivity());
		HashMap<String, String> map = new HashMap<String, String>();
		map = dh.getAllId();
		dh.close();
		SharedPreferences sp = getActivity().getSharedPreferences(
				"user_info", 0);
		map.put("user_id", sp.getString("id", null));
		if (map.get("interview_id") != null && map.get("news_id") != null
				&& map.get("events_id") != null && map.get("user_id") != null) {
			getcategorynumber(map);
		}
		mAdapter.notifyDataSetChanged();
		Fragment newContent = new MenuFragment();
		if (newContent != null) {
			switchBehindFragment(newContent);
		}
		super.onResume();
	}

	/**
	 * Sends the cached news category, news, event and interview ids with the user id to
	 * appGetCategoryNumber. Message 999 is posted only when result_categorynumber is non-null
	 * after the call.
	 */
	private void getcategorynumber(final HashMap<String, String> map) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				PostService p = new PostService();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("news_category_id", map
						.get("news_category_id")));
				params.add(new BasicNameValuePair("news_id", map.get("news_id")));
				params.add(new BasicNameValuePair("events_id", map
						.get("events_id")));
				params.add(new BasicNameValuePair("interview_id", map
						.get("interview_id")));
				params.add(new BasicNameValuePair("user_id", map.get("user_id")));

				try {

					result_categorynumber = p.getPostData(params, "appGetCategoryNumber");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result_categorynumber != null) {
					Message message = new Message();
					message.what = 999;
					mHandler.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * Does nothing when the fragment is detached or the host is not a HomeActivity.
	 */
	private void switchBehindFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof HomeActivity) {
			HomeActivity fca = (HomeActivity) getActivity();
			fca.switchBehindContent(fragment);
		}
	}
}
