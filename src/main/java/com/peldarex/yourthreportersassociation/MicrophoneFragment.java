/*
 * Shows a list of interview items fetched from a server and cached in a local database, with a
 * three-tab filter, pull-to-refresh and load-more. A second pager page shows one item's web page,
 * with collect and sign-up buttons. onActivityCreated builds the two-page pager and wires the
 * views, then either starts a background fetch or fills the list from the cache. Each worker
 * thread writes its reply into a shared String field (result_detail, result or
 * result_categorynumber) and posts a message to mHandler. The message's what value selects the
 * parsing branch, which then refreshes the database, mList and the adapter on the handler's
 * thread.
 */
package com.peldarex.yourthreportersassociation;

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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class MicrophoneFragment extends Fragment implements OnClickListener{

    private static final String TAG = "SingleLayoutActivity";
    private SingleLayoutListView mListView;
    private List<NewsInfo> mList = new ArrayList<NewsInfo>();
    /**
     * List filter passed to dh.getInterview: the tab handler sets -1 for the first tab, 1 for the
     * second and 0 for the third. It is static, so the choice outlives this instance, and every
     * handler branch that refills mList reads it.
     */
    private static int type = -1;
    private InterviewAndActivityAdapter mAdapter;
	/**
	 * Message codes for mHandler: loadData posts 11 when a refresh finishes and 10 when a
	 * load-more finishes; other branches use 2, -1 and 999.
	 */
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;
	/**
	 * Load-more offset: each load-more adds 10 and each tab click resets it to 0. It reaches
	 * loadData as page, but the request pages by the last row's id instead.
	 */
	private static int count = 0; 
	private RelativeLayout user_img = null;
	private TextView title_text = null;
	private ImageView back;

	Activity context;
	/**
	 * Reply bodies written by worker threads and read in mHandler: result for sign-up (-1),
	 * result_categorynumber for counts (999), result_detail for list loads (2, 10, 11).
	 */
	String result = null;
	String result_categorynumber = null;
	String result_detail = null;
	ProgressDialog pd = null;

	MyViewPager activity_viewpager = null;
	LayoutInflater inflater;
	View view1;
	View view2;
	View header;

	/**
	 * Details of the item last opened from the list, set in onItemClick and read by webviewshow
	 * and the sign-up dialog.
	 */
	String isSign_up = null;
	String isStatus = null;
	String isCurrentstate = null;
	String pay = null;
	String title = null;
	String a_i_id = null;
	String caifang_id = null;
	
	Dialog alertDialog = null; 
	TextView collect_text = null;
	TextView sign_in_text = null;
	LinearLayout my_interview_activity_collect_bottom_whole = null;
	ImageView my_interview_activity_collect_collect;
	ImageView my_interview_activity_sign_in;
	LinearLayout collect_cilck;
	LinearLayout sign_in_cilck;
	
	/**
	 * Reassigned by many methods; each one opens its own helper and closes it when done.
	 */
	DataHelper dh = null;
	
	 @Override    
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because onActivityCreated inflates the two pager pages with it.
		this.inflater = inflater;
	  return inflater.inflate(R.layout.interview, container, false); 
	 }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity(); 
        // The pager is found in the activity's layout, not the fragment's view. Page 0 holds the
        // list (view1) and page 1 the detail (view2).
        activity_viewpager = (MyViewPager) context.findViewById(R.id.interview_viewpager);
        view1 = inflater.inflate(R.layout.microphone, null);
        view2 = inflater.inflate(R.layout.interview_and_activity_detail, null);
        ArrayList<View> list_page = new ArrayList<View>();
        list_page.add(view1);
        list_page.add(view2);
        activity_viewpager.setAdapter(new MyPagerAdapter(list_page));
        activity_viewpager.setCurrentItem(0);
        
        // Order matters: init binds the activity header, initmenu builds the tabs inside view1,
        // and initView creates mAdapter and mListView. The offline branch below and every handler
        // branch use those two, so initView must run before any data arrives.
        init();
        initmenu();
        initView();
        
        TextView flag_cfcount = (TextView) view1.findViewById(R.id.flag_cfcount);
        
		// The count label comes from the "cfcount" preferences file and is formatted into
		// R.string.cfcount; a missing key passes null to the format.
		SharedPreferences sharedPreferences = context.getSharedPreferences("cfcount", Context.MODE_PRIVATE);
		String fcount = sharedPreferences.getString("cfcount", null);
	    String cfcountFormat = getResources().getString(R.string.cfcount);
	    String count = String.format(cfcountFormat, fcount);
	    flag_cfcount.setText(count);
        
        list = new ArrayList<HashMap<String, String>>();
        pd = new ProgressDialog(context);
        // Indeterminate and not cancelable, so only code can close it: handler case 2, the offline
        // branch, or a failed count or sign-up request.
        pd = ProgressDialog.show(context, null, "正在获取数据，请稍后...",
        		true, false);
        List<NewsInfo> list = new ArrayList<NewsInfo>();
        
        ConnectionDetector cd;
	    cd = new ConnectionDetector(context);
	    // Online path: getinterviewdata always posts message 2, and handler case 2 parses the
	    // reply and dismisses the dialog.
	    if (cd.isConnectingToInternet()) {
	    	getinterviewdata();
	    	Log.e("internet", "あるよ");
		}else {
			Log.e("internet", "ない");
			dh = new DataHelper(context);
			mList.addAll(dh.getInterview(-1));
			// Offline path: cached rows for all types (-1) are shown when the cache holds at least
			// one row. The progress dialog is dismissed either way.
			if (mList.size() > 0) {
				mListView.setAdapter(mAdapter);
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
			dh.close();
		}
    }
    
    private LinearLayout interview_and_activity_top_middle;
    List<String> list_menu;
    /**
     * Builds three equal tabs, each a third of the screen width, with a label and an 8-pixel red
     * bar underneath. Only the selected tab's bar is visible. A click reloads mList from the local
     * database only, with no network request.
     */
    private void initmenu() {
    	list_menu = new ArrayList<String>();
		interview_and_activity_top_middle = (LinearLayout) view1.findViewById(R.id.interview_and_activity_top_middle);
    	list_menu.add("全部采访");
    	list_menu.add("正在进行");
    	list_menu.add("已结束");
    	final List<TextView> list_color = new ArrayList<TextView>();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
    	for (int i = 0; i < list_menu.size(); i++) {
    		// Final copy of the loop index so that each click listener knows its own tab.
    		final int c = i;
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LayoutParams(width / 3, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(23, 0, 23, 0);
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(0, 12, 0, 8);
			tv.setTextSize(16f);
			tv.setGravity(Gravity.CENTER);
			TextView tv2 = new TextView(context);
			tv.setText(list_menu.get(i));
			// The first tab starts highlighted, and the other bars start invisible.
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
					dh = new DataHelper(context);
			        // Jumping to the top and zeroing count restarts paging for the new filter.
			        mListView.setSelection(0);
			        count = 0;
					// Hides every bar, then shows only the clicked tab's bar, so exactly one tab
					// stays highlighted.
					for (int j = 0; j < list_color.size(); j++) {
							list_color.get(j).setVisibility(View.INVISIBLE);
					}
					list_color.get(c).setVisibility(View.VISIBLE);
					String name = list_menu.get(c);
					// Maps tab index to filter; for example, the third tab (c = 2) sets type 0,
					// and mList is rebuilt from dh.getInterview(0).
					if (c == 0) {
						type = -1;
					}else if (c == 1) {
						type = 1;
					}else if (c == 2) {
						type = 0;
					}
					mList.clear();
					mList.addAll(dh.getInterview(type));
			        // Setting the adapter again rebinds the list to the refilled mList.
			        mListView.setAdapter(mAdapter);
			        dh.close();
				}
			});
			interview_and_activity_top_middle.addView(layout);
    	}
    }
    
    /**
     * The adapter is built over mList, which later code clears and refills in place before
     * rebinding or notifying. Refresh and load-more both go through loadData, and item clicks open
     * the detail page.
     */
    private void initView() {
    	mAdapter = new InterviewAndActivityAdapter(context, mList, 1);
        mListView = (SingleLayoutListView) view1.findViewById(R.id.interview_and_activity_listView);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                // A refresh is request kind 0, and loadData answers with REFRESH_DATA_FINISH.
                loadData(0,0);
            }
        });

        mListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e(TAG, "onLoad");
                // For example, after two load-mores count is 20, while the request itself uses the
                // last row's id.
                count = count+10;
                loadData(1,count);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "click position:" + position);
                // Clicks map to mList index position - 1, so position 0 and positions past
                // mList.size() are ignored; position 3, for example, opens mList.get(2).
                if (position >= 1 && position <= mList.size()) {
                	caifang_id = mList.get(position - 1).getId();
                	DataHelper dh = new DataHelper(context);
                	isStatus = mList.get(position - 1).getStatus();
                	// Sign-up flag and review state come from the local database, keyed by 1 and
                	// the item id. They must be read before webviewshow, which picks the sign-up
                	// button label from them.
                	isSign_up = dh.getStatus(1, caifang_id);
                	isCurrentstate = dh.getCurrent_state(1, caifang_id);
                	dh.close();
                	title = mList.get(position - 1).getTitle();
                	a_i_id = mList.get(position - 1).getId();
                	pay = mList.get(position - 1).getPrice();
                	Log.e("urllllll", mList.get(position - 1).getUrl());
                	// Switches to the detail page and shows the back button, which onClick uses to
                	// return to page 0.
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
     * Header views belong to the activity. The back button's clicks go to this fragment's onClick.
     */
    private void init() {
		user_img = (RelativeLayout) context.findViewById(R.id.user_img);
		user_img.setVisibility(View.VISIBLE);
		title_text = (TextView) context.findViewById(R.id.title_text);
		title_text.setText("采访");
		back = (ImageView) context.findViewById(R.id.back);
		back.setOnClickListener(this);
	}

 	/**
 	 * Posts the user id from "user_info" and apply_status "2" to appGetInterview on a new thread.
 	 * An exception leaves result_detail unchanged. Message 2 is sent in every case, so handler
 	 * case 2 always gets to close the dialog.
 	 */
 	private void getinterviewdata() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				PostService p=new PostService();
		        SharedPreferences sp = getActivity().getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
		        String id = sp.getString("id", null);
				try {
					List<NameValuePair> params_detail = new ArrayList<NameValuePair>();
					params_detail.add(new BasicNameValuePair("user_id", id));
					params_detail.add(new BasicNameValuePair("apply_status", "2"));
					result_detail = p.getPostData(params_detail, "appGetInterview");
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
	 * The Handler binds to the looper of the thread that constructs the fragment. Worker threads
	 * hand their replies back through it, and the UI work happens in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sign-up reply: status 1 shows an image toast, marks the item as applied in the local
			// database with updateInterview("1", id), and sets the button to its signed-up look
			// with clicks disabled.
			case -1:
				try {
					JSONObject jsonobject_activity = new JSONObject(result);
			    	if (Integer.valueOf(jsonobject_activity.getString("status")) ==  1) {
						LayoutInflater inflater = getActivity().getLayoutInflater();
						View layout = inflater.inflate(R.layout.toast,
						        null);
						ImageView toast_successed = (ImageView) layout
								.findViewById(R.id.toast_successed);
						toast_successed.setBackgroundResource(R.drawable.sign_up_successed_140_140_03);

						Toast toast = new Toast(getActivity());
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(layout);
						toast.show();
						DataHelper DB = new DataHelper(context);
						DB.updateInterview("1",caifang_id);
						DB.close();
						my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
						sign_in_text.setText("已报名");
						sign_in_cilck.setClickable(false);
					}else {
						Toast.makeText(context, "报名失败", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
            // Initial load: a null reply only dismisses the dialog. Otherwise mList is cleared
            // first, so any status other than 1 leaves the list empty.
            case 2:
            	if (result_detail == null) {
            		if (pd.isShowing()) {
						pd.dismiss();
					}
            		break;
				}else {
					dh = new DataHelper(context); 
	            	try {
						if (mList != null) {
							mList.clear();
						}
						JSONObject jsonobject = new JSONObject(result_detail);
						String status = jsonobject.getString("status");
						if (Integer.valueOf(status) == 1) {
							JSONArray ja_detail = new JSONArray(jsonobject.getString("interview"));
							// Only a status 1 reply replaces the stored rows.
							dh.deleteInterview();
							for (int i = 0; i < ja_detail.length(); i++) {
								JSONObject jsonobject2 = ja_detail.getJSONObject(i);
								dh.saveInterview(jsonobject2.getString("id"), jsonobject2.getString("title"), 
										jsonobject2.getString("subject"), jsonobject2.getString("location"), jsonobject2.getString("cut_off_time"),
										jsonobject2.getString("url"), jsonobject2.getString("date"), jsonobject2.getString("status"),
										jsonobject2.getString("is_apply"), jsonobject2.getString("price"), jsonobject2.getString("current_state"),
										jsonobject2.getString("event_pic"));
								mList.clear();
								// mList is rebuilt from the database with the current filter after
								// every saved row, so when the loop ends it holds every saved row
								// that matches type.
								mList.addAll(dh.getInterview(type));
								HashMap<String, String> map_getcategorynumber = new HashMap<String, String>();
								map_getcategorynumber = dh.getAllId();
								SharedPreferences sp = context.getSharedPreferences(
										"user_info", Context.MODE_PRIVATE);
						        map_getcategorynumber.put("user_id", sp.getString("id", null));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dh.close();
				}
				// Rebinding the adapter shows the refilled mList.
				if (mAdapter != null) {
		        	mListView.setAdapter(mAdapter);
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
            // Load-more: no rows are deleted here. Each row is added to mList, saved, and then
            // mList is rebuilt from the database with the current filter. The final list is
            // therefore the filtered cache, not the appended objects.
            case LOAD_DATA_FINISH: {
            	try {
            		if (result_detail == null) {
            			if (pd.isShowing()) {
							pd.dismiss();
						}
            			// This break leaves the whole switch, so the footer is reset here.
            			mListView.onLoadMoreComplete();
            			break;
					}else {
	    				JSONObject jsonobject1 = new JSONObject(result_detail);
	            		if (Integer.valueOf(jsonobject1.getString("status")) == 1) {
	            			dh = new DataHelper(context); 
	            			JSONArray ja_detail = new JSONArray(jsonobject1.getString("interview"));
	            			for (int i = 0; i < ja_detail.length(); i++) {
	        					JSONObject jsonobject2 = ja_detail.getJSONObject(i);
	        					NewsInfo ni = new NewsInfo();
	        					ni.setId(jsonobject2.getString("id"));
	        					ni.setTitle(jsonobject2.getString("title"));
	        					ni.setSubject(jsonobject2.getString("subject"));
	        					ni.setLocation(jsonobject2.getString("location"));
	        				    ni.setCreated_at(jsonobject2.getString("cut_off_time"));
	        				    ni.setUrl(jsonobject2.getString("url"));
	        				    ni.setStatus(jsonobject2.getString("status"));
	        				    ni.setDate(jsonobject2.getString("date"));
	        					mList.add(ni);
								dh.saveInterview(jsonobject2.getString("id"), jsonobject2.getString("title"), 
										jsonobject2.getString("subject"), jsonobject2.getString("location"), jsonobject2.getString("cut_off_time"),
										jsonobject2.getString("url"), jsonobject2.getString("date"), jsonobject2.getString("status"),
										jsonobject2.getString("is_apply"), jsonobject2.getString("price"), jsonobject2.getString("current_state"),
										jsonobject2.getString("event_pic"));
								mList.clear();
								mList.addAll(dh.getInterview(type));
							}
	            			dh.close();
	    				}
					}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
                if (mAdapter != null) {
                    // notifyDataSetChanged redraws the rows in place, where setAdapter would
                    // rebind the whole list as the other branches do.
                    mAdapter.notifyDataSetChanged();
                }
                // Resets the load-more footer once parsing ends, whatever the status.
                mListView.onLoadMoreComplete();
            }
            break;

            // Refresh: works like case 2, but also asks for category counts when all four ids are
            // known, and closes the pull header at the end.
            case REFRESH_DATA_FINISH: {
            	try {
            		if (result_detail == null) {
            			if (pd.isShowing()) {
							pd.dismiss();
						}
            			// This break leaves the whole switch, so the header is closed here.
            			mListView.onRefreshComplete();
            			break;
					}else {
						// Cleared before parsing, so a reply whose status is not 1 leaves the list
						// empty.
						if (mList != null) {
							mList.clear();
	            		}
						dh = new DataHelper(context);
						JSONObject jsonobject1 = new JSONObject(result_detail);
	            		if (Integer.valueOf(jsonobject1.getString("status")) == 1) {
	            			JSONArray ja_detail = new JSONArray(jsonobject1.getString("interview"));
	            			dh.deleteInterview();
	            			for (int i = 0; i < ja_detail.length(); i++) {
	        					JSONObject jsonobject2 = ja_detail.getJSONObject(i);
	        					NewsInfo ni = new NewsInfo();
							dh.saveInterview(jsonobject2.getString("id"), jsonobject2.getString("title"), 
									jsonobject2.getString("subject"), jsonobject2.getString("location"), jsonobject2.getString("cut_off_time"),
									jsonobject2.getString("url"), jsonobject2.getString("date"), jsonobject2.getString("status"),
									jsonobject2.getString("is_apply"), jsonobject2.getString("price"), jsonobject2.getString("current_state"),
									jsonobject2.getString("event_pic"));
	            				mList.clear();
	        					mList.addAll(dh.getInterview(type));
	    						HashMap<String, String> map_getcategorynumber = new HashMap<String, String>();
	    						map_getcategorynumber = dh.getAllId();
	    						SharedPreferences sp = context.getSharedPreferences(
	    								"user_info", Context.MODE_PRIVATE);
	    				        map_getcategorynumber.put("user_id", sp.getString("id", null));
	    						// The request is skipped when any of interview_id, news_id,
	    						// events_id or user_id is missing; news_category_id is sent as
	    						// found.
	    						if (map_getcategorynumber.get("interview_id") == null || map_getcategorynumber.get("news_id") == null || map_getcategorynumber.get("events_id") == null || map_getcategorynumber.get("user_id") == null) {
	    						}else {
	    				        	// Inside the row loop, so one counts request starts for each
	    				        	// saved row while all four ids are present.
	    				        	getcategorynumber(map_getcategorynumber);
	    						}
	        				}
	    				}
					}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
                dh.close();
                if (mAdapter != null) {
        			mListView.setAdapter(mAdapter);
                }
                mListView.onRefreshComplete();
            }
            break;
            
            // Counts reply: status 1 stores the news, events and interview counts as strings in
            // the "getcategorynumber" preferences file; the dialog is dismissed either way.
            case 999:
            dh = new DataHelper(context); 
            try {
	            SharedPreferences sp = context.getSharedPreferences(
	           		 "getcategorynumber", Context.MODE_PRIVATE);
            	JSONObject jsonobject_gcn = new JSONObject(result_categorynumber);
				if (Integer.valueOf(jsonobject_gcn.getString("status")) == 1) {
					String news_number = jsonobject_gcn.getString("news_number");
	            	String events_number = jsonobject_gcn.getString("events_number");
	            	String interview_number = jsonobject_gcn.getString("interview_number");
					// Each value is written with its own editor and commit.
					sp.edit().putString("news_number", news_number).commit();
					sp.edit().putString("events_number", events_number).commit();
					sp.edit().putString("interview_number", interview_number).commit();
					Integer countInterview = Integer.valueOf(interview_number);
				}
            } catch (JSONException e) {
				e.printStackTrace();
			}
	    	dh.close();
	    	if (pd.isShowing()) {
				pd.dismiss();
			}
        	break;

            default:
            break;
            }
        };
	};

    /**
     * The type parameter is the request kind (0 refresh, 1 load more) and hides the static list
     * filter of the same name. page is not sent. The thread always sleeps 2000 ms before posting
     * its message.
     */
    public void loadData(final int type, final int page) {
        new Thread() {
            @Override
            public void run() {
            	List<NewsInfo> _List = null;
            	List<NameValuePair> params = new ArrayList<NameValuePair>();
                PostService p = new PostService();
            	SharedPreferences sp = getActivity().getSharedPreferences(
   					 "user_info", Context.MODE_PRIVATE);
   			    String id = sp.getString("id", null);
            	switch (type) {
                case 0:
                    try {
						params.clear();
						// A refresh sends interview_id with a null value and no cursor.
						params.add(new BasicNameValuePair("interview_id", null));
						params.add(new BasicNameValuePair("user_id", id));
						params.add(new BasicNameValuePair("apply_status", "2"));
						result_detail = p.getPostData(params, "appGetInterview");
					} catch (Exception e) {
						e.printStackTrace();
					}
                    break;

                case 1:
                    try {
                    	params.clear();
                    	// Load-more pages by cursor: the id of the last row in mList goes out as
                    	// interview_id. With an empty list the index is -1 and get throws; the
                    	// catch then leaves no reply.
                    	params.add(new BasicNameValuePair("interview_id", mList.get(mList.size()-1).getId()));
                    	params.add(new BasicNameValuePair("user_id", id));
                    	params.add(new BasicNameValuePair("apply_status", "2"));
                    	result_detail = p.getPostData(params, "appGetInterview");
					} catch (Exception e) {
						e.printStackTrace();
						// Cleared so that the handler takes its no-reply branch instead of parsing
						// a stale body.
						result_detail = null;
					}
                    break;

                default:
                    break;
                }

                try {
                    // Every refresh or load-more takes at least this 2000 ms before the handler
                    // runs.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message _Msg = null;
                if (type == 0) {
                    // The attached object is always null; the handler reads result_detail instead.
                    _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, _List);
                } else if (type == 1){
                    _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, _List);
                }
                if (_Msg != null) {
                    mHandler.sendMessage(_Msg);
                }
            }
        }.start();
    }

   WebView webview;
   List<HashMap<String, String>> list;
    
   /**
    * Binds the detail page views, sets new click listeners on each call, and picks the button
    * states from isStatus, isSign_up, isCurrentstate and the local collect flag. It then loads url
    * in the WebView with JavaScript enabled. user_id is read once here and captured by the
    * listeners.
    */
   private void webviewshow(final String url) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
        final String user_id = sp.getString("id", null);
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
				// The label text is the collect state: "收藏" means not yet collected, so confirming
				// saves the item; any other label means it is collected, so confirming removes it.
				if ("收藏".equals(collect_text.getText().toString())) {
					alertDialog = new AlertDialog.Builder(getActivity()).
							setTitle("提示").setMessage("您确定要收藏吗？").
							setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Saving needs a stored user id; without one only a toast
									// appears.
									if (user_id == null) {
										Toast.makeText(context, "请登录", 3000).show();
									}else {
										DataHelper dh = new DataHelper(context);
				    					dh.saveCollect(caifang_id);
				    					dh.close();
				    					my_interview_activity_collect_collect.setBackgroundResource(R.drawable.yishoucang_03);
										collect_text.setText("已收藏");
										LayoutInflater inflater = getActivity().getLayoutInflater();
										View layout = inflater.inflate(R.layout.toast,
										        null);
										ImageView toast_successed = (ImageView) layout
												.findViewById(R.id.toast_successed);
										toast_successed.setBackgroundResource(R.drawable.collect_successed_140_140_2);

										Toast toast = new Toast(getActivity());
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.setDuration(Toast.LENGTH_LONG);
										toast.setView(layout);
										toast.show();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {									
									alertDialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}else {
					alertDialog = new AlertDialog.Builder(getActivity()).
							setTitle("提示").setMessage("您确定要取消吗？").
							setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
		        					DataHelper dh = new DataHelper(context);
		        					// Removes the item id from the local collect table and
		        					// restores the uncollected icon and label.
		        					dh.deleteCollect(caifang_id);
		        					dh.close();
		        					my_interview_activity_collect_collect.setBackgroundResource(R.drawable.collect);
									collect_text.setText("收藏");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {									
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
				// Confirmed sign-up needs a user id. A price of "0" sends a free application to
				// appApplyInterview on a thread; any other price opens PayActivity with the title,
				// count "1", the price and the item id.
				alertDialog = new AlertDialog.Builder(context).
						setTitle("提示").setMessage("您确定要报名吗？").
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences sp = context.getSharedPreferences(
										"user_info", Context.MODE_PRIVATE);
								if (user_id == null) {
									Toast.makeText(context, "请登录", 3000).show();
								}else {
			        				if ("0".equals(pay)) {
			        					pd = new ProgressDialog(context);
			        					pd = ProgressDialog.show(context, null, "正在申请，请稍后...",
			        						    true, false);
				    					new Thread(new Runnable(){
					    					 @Override
					    					 public void run() {
					    						 PostService p=new PostService();
					    					     try {
					    					    	 List<NameValuePair> params = new ArrayList<NameValuePair>();
					    					    	 params.add(new BasicNameValuePair("user_id", user_id));
					    					    	 params.add(new BasicNameValuePair("interview_id", caifang_id));
					    					    	 // On a non-null reply, message -1 makes the handler
					    					    	 // parse it and update the button.
					    					    	 result = p.getPostData(params, "appApplyInterview");
					    					     }
					    					     catch (Exception e) {
					    					       e.printStackTrace();
					    					       result = null;
					    					       if (pd.isShowing()) {
					    					    	   pd.dismiss();
					    					       }
					    					     }
					    					     if (result != null) {
					    					    	Message message = new Message();
					    					    	message.what = -1;
					    					    	mHandler.sendMessage(message);
					    					     }else {
					    					    	 if (pd.isShowing()) {
														pd.dismiss();
													}
					    					     }
				    					    	 if (pd.isShowing()) {
			     									pd.dismiss();
			     								}
					    					}
					    				}).start();
			        				}else {
			        					// Paid items skip the server request here and go to the
			        					// payment screen.
			        					Intent intent = new Intent(context, PayActivity.class);
			        					intent.putExtra("name", title);
			        					intent.putExtra("count", "1");
			        					intent.putExtra("price", pay);
			        					intent.putExtra("id", a_i_id);
			        					context.startActivity(intent);
			        				}
		        				}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int which) {									
								 alertDialog.dismiss();
							 }
						}).create();
				 alertDialog.show();

			}
		});
		// Without a user id the whole bottom bar with both buttons is hidden.
		if (user_id == null) {
			my_interview_activity_collect_bottom_whole.setVisibility(View.GONE);
		}else {
			// An ended item ("0") shows the ended label with clicks disabled, whatever its sign-up
			// flag.
			if ("0".equals(isStatus)) {
				my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
				sign_in_text.setText("已结束");
				sign_in_cilck.setClickable(false);
			}else {
				// Signed-up items ("1") map current state "0", "1" and "2" to three labels, each
				// with clicks disabled; any other state keeps the button as it was.
				if ("1".equals(isSign_up)) {
					if ("0".equals(isCurrentstate)) {
						my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
						sign_in_text.setText("审核中");
						sign_in_cilck.setClickable(false);
					}else if ("1".equals(isCurrentstate)) {
						my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
						sign_in_text.setText("重报名");
						sign_in_cilck.setClickable(false);
					}else if ("2".equals(isCurrentstate)) {
						my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
						sign_in_text.setText("已报名");
						sign_in_cilck.setClickable(false);
					}
				}else {
					my_interview_activity_sign_in.setBackgroundResource(R.drawable.sign_up_32_32_06);
					sign_in_text.setText("报名");
				}
			}
			DataHelper dh = new DataHelper(context);
			// Collect flag "1" shows the collected icon; any other value, including null, shows
			// the collect prompt.
			String isCollect = dh.getCollect(caifang_id);
			dh.close();
			if ("1".equals(isCollect)) {
				my_interview_activity_collect_collect.setBackgroundResource(R.drawable.yishoucang_03);
				collect_text.setText("已收藏");
			}else {
				my_interview_activity_collect_collect.setBackgroundResource(R.drawable.collect);
				collect_text.setText("收藏");
			}
		}
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        webview.removeAllViews();
   }
   
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	/**
	 * Back returns from the detail page to the list; on the list page it finishes the host
	 * activity.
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
	        default:
	        break;
		}
	}
	
	@Override
	public void onResume() {
		// Runs after onActivityCreated, so mAdapter already exists. Requests category counts when
		// all ids are present, redraws the list, and replaces the host's behind view with a new
		// MenuFragment.
		dh = new DataHelper(getActivity()); 
		HashMap<String, String> map_getcategorynumber = new HashMap<String, String>();
		map_getcategorynumber = dh.getAllId();
		dh.close();
		SharedPreferences sp = getActivity().getSharedPreferences(
				 "user_info", Context.MODE_PRIVATE);
	    map_getcategorynumber.put("user_id", sp.getString("id", null));
		
		// Same four-id check as the refresh branch; if any id is missing, no counts request is
		// made.
		if (map_getcategorynumber.get("interview_id") == null || map_getcategorynumber.get("news_id") == null || map_getcategorynumber.get("events_id") == null || map_getcategorynumber.get("user_id") == null) {
			
		}else {
        	getcategorynumber(map_getcategorynumber);
		}
		mAdapter.notifyDataSetChanged();
		Fragment newContent = new MenuFragment();
        if (newContent != null) {
            switchBehindFragment(newContent);
        }
		super.onResume();
	}
	
	/**
	 * Posts the five ids to appGetCategoryNumber on a new thread. A non-null reply posts message
	 * 999; otherwise only the progress dialog is dismissed.
	 */
	private void getcategorynumber(final HashMap<String, String> map) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				PostService p=new PostService();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("news_category_id", map.get("news_category_id")));
				params.add(new BasicNameValuePair("news_id", map.get("news_id")));
				params.add(new BasicNameValuePair("events_id", map.get("events_id")));
				params.add(new BasicNameValuePair("interview_id", map.get("interview_id")));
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
				}else {
					if (pd.isShowing()) {
						pd.dismiss();
					}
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
