/*
 * Lists the logged-in user's notifications. onCreate reads flag, binds views, and posts user_id to
 * appGetMyMessages on a worker thread; the reply is stored in the field result and sent to
 * mHandler as message 1. mHandler replaces the local notice table with the fetched items and fills
 * the ListView through MyNoticeAdapter. Tapping an item posts a read receipt in the background
 * and, for any type other than "1", opens MyInterviewActivityCollectDetailActivity. flag chooses
 * whether back just finishes or goes to a home screen, and onPause finishes the screen unless home
 * has been set.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.PostService;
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
 * 我的通知
 */
public class MyNoticeActivity extends Activity implements OnClickListener {

	String TAG = "HUODONG";
	ImageView back = null;
	TextView save = null;
	TextView title_text = null;
	SharedPreferences sp;
	String user_id;
	ListView my_notice_list;
	String result;
	/**
	 * Built by mHandler and read by the item click listener by position; it is null until the
	 * first successful fetch.
	 */
	List<HashMap<String, String>> list;
 	MyNoticeAdapter adapter;
	/**
	 * Set by onUserLeaveHint and never reset, so once it is 1 no later pause finishes the screen.
	 */
	int home = 0; // 0-not home 1-is home
	/**
	 * 1 means back only finishes; any other value, including the default 0 when the extra is
	 * missing, opens a home screen first.
	 */
	int flag = 0;
	
	/**
	 * 重写数据接受处理事件，实现界面的更新，重要
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					try {
						// 取得状态
						JSONObject jsonobject = new JSONObject(result);
						String status = jsonobject.getString("status");
						DataHelper DB = new DataHelper(MyNoticeActivity.this);
						// "messages" is read before status is checked, so a reply without it
						// throws JSONException, which is told as a failed fetch.
						JSONArray ja = new JSONArray(jsonobject.getString("messages"));
						list = new ArrayList<HashMap<String,String>>();
						if (Integer.valueOf(status) == 1) {
							// The stored notices are cleared only when status is 1, so a failed
							// fetch keeps the old ones.
							DB.deleteMyNotice();
							// Every key is read with getString, so one item without a key throws.
							// For example, if item 3 lacks "price", items 0 to 2 are already
							// saved, the list is never shown, and the fetch-failed toast appears.
							for(int i=0; i<ja.length(); i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonobject1 = ja.getJSONObject(i);
								String id = jsonobject1.getString("id");
								String content_id = jsonobject1.getString("content_id");
								String type = jsonobject1.getString("type");
								String content = jsonobject1.getString("content");
								String url = jsonobject1.getString("url");
								String send_time = jsonobject1.getString("send_time");
								String isread = jsonobject1.getString("isread");
								
								String title = jsonobject1.getString("title");
								String subject = jsonobject1.getString("subject");
								String location = jsonobject1.getString("location");
								// The reply's cut_off_time is saved in the created_at slot.
								String created_at = jsonobject1.getString("cut_off_time");
								String date = jsonobject1.getString("date");
								String status1 = jsonobject1.getString("status");
								String is_apply = jsonobject1.getString("is_apply");
								String price = jsonobject1.getString("price");
								String current_state = jsonobject1.getString("current_state");
								String event_pic = jsonobject1.getString("event_pic");
								
								map.put("id", id);
								map.put("content_id", content_id);
								map.put("type", type);
								map.put("content", content);
								map.put("url", url);
								map.put("isread", isread);
								map.put("send_time", send_time);
								map.put("price", price);
								map.put("title", title);
								// The list map keeps only what the row and the click handler use;
								// the full record goes to the database.
								list.add(map);
								
								//保存我的通知
								DB.saveNotice(id, content_id, title, subject, location, created_at, url, date, status1, is_apply, content,
										price, current_state, event_pic, type, isread, send_time);
							}
							DB.close();
							
							//加载
							adapter = new MyNoticeAdapter(MyNoticeActivity.this,list);
							my_notice_list.setAdapter(adapter);
						} else {
							Toast.makeText(MyNoticeActivity.this, "报名失败", 3000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MyNoticeActivity.this, "获取数据失败", 3000).show();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice);
		//添加到Activity列表
		SysApplication.getInstance().addActivity(this);
		//得到传递过来的值
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		//初始化
		init();
		//获取当前登录名
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		user_id = sp.getString("id", null);
		if(user_id == null){
			Toast.makeText(MyNoticeActivity.this, "请登录", 3000).show();
		}else{
			//获取通知
			new Thread(new Runnable(){
				@Override
				public void run() {
					PostService p = new PostService();
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("user_id", user_id));
						result = p.getPostData(params, "appGetMyMessages");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// On a failed request no message is sent, so the list stays empty and no error
					// is shown.
					if (result != null) {
						Message message = new Message();
						message.what = 1;	// 发送消息引发界面的类数据来源的更新
						mHandler.sendMessage(message);
					}
				}
			}).start();
		}
		//点击通知详情
		my_notice_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				//设置消息已读
				new Thread(new Runnable(){
					@Override
					public void run() {
						PostService p = new PostService();
						try {
							String user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).
									getString("id", null);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("user_id", user_id));
							// Positions line up with list because the adapter was built from the
							// same list.
							params.add(new BasicNameValuePair("message_id", list.get(position).get("id")));
							result = p.getPostData(params, "appMessageRead");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Message 2 is sent even if the request failed; mHandler has no case for
						// it, so it does nothing. The reply still overwrites result.
						Message message = new Message();
						message.what = 2;	// 发送消息引发界面的类数据来源的更新
						mHandler.sendMessage(message);
					}
				}).start();
				
				// Type "1" notices only get the read receipt; the other types open the detail
				// screen.
				if(!"1".equals(list.get(position).get("type"))){
					//进入详情界面
					Intent intent = new Intent(MyNoticeActivity.this, MyInterviewActivityCollectDetailActivity.class);
					// The notice type becomes the detail screen's type. is_apply "-1" with no
					// status or iscurrentstate leaves sign-up enabled there.
					intent.putExtra("type", Integer.valueOf(list.get(position).get("type")));
					intent.putExtra("id", list.get(position).get("content_id"));
					intent.putExtra("url", list.get(position).get("url"));
					intent.putExtra("is_apply", "-1");
					intent.putExtra("price", list.get(position).get("price"));
					intent.putExtra("name", list.get(position).get("title"));
					startActivity(intent);
				}
			}
		});
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		save = (TextView) findViewById(R.id.save);
		back = (ImageView) findViewById(R.id.back);
		
		title_text.setText("通知");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		my_notice_list = (ListView) findViewById(R.id.my_notice_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// The title-bar back button goes to NewHomeActivity, while the back key goes to
				// HomeActivity.
				if(flag == 1){
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}else{
					//返回主界面
					Intent intent = new Intent(MyNoticeActivity.this, NewHomeActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Android系统在底层调用完onCreate()后便立刻调用onStart();
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "start onStart~~~");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(TAG, "start onRestart~~~");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "start onResume~~~");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Android calls onUserLeaveHint before onPause when the user leaves by choice, such as
		// pressing Home. In that case home is 1 and the screen is kept; any other pause finishes
		// it.
		if(home != 1){ //返回操作，关闭Activity，防止重复调用
			finish();
		}
		Log.e(TAG, "start onPause~~~");
	}
	
	// onStop()在调用完之后过段时间可能被系统回收
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "start onStop~~~");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "start onDestroy~~~");
	}
	
	/*
	 * 处理返回键
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the system does not run its own back
		// handling as well.
		boolean result = false;
		Log.e(TAG, keyCode+"----------"+KeyEvent.KEYCODE_HOME);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Log.e(TAG, "back");
				if(flag == 1){
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}else{
					//返回主界面
					Intent intent = new Intent(MyNoticeActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * home
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		home = 1;
		Log.e(TAG, "home");
	}
	
	/**
     * 类：MyNoticeAdapter
     */
	private class MyNoticeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context context;
		List<HashMap<String, String>> list;

		public MyNoticeAdapter(Context c,List<HashMap<String, String>> list1) {
			context = c;
			list = list1;
			mInflater = LayoutInflater.from(context);
		}

		/*
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return list.size();
		}

		/*
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int arg0) {
			return null;
		}

		/*
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		/*
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the ViewHolder tag saves
			// repeating findViewById for each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_notice_item, null);
				holder = new ViewHolder();
				holder.my_notice_text = (TextView) convertView.findViewById(R.id.my_notice_text);
				holder.isreadimg = (ImageView) convertView.findViewById(R.id.isreadimg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only isread "0" shows the unread icon; any other value, null included, shows it as
			// read.
			if("0".equals(list.get(position).get("isread"))){
				holder.isreadimg.setBackgroundResource(R.drawable.unread);
			}else{
				holder.isreadimg.setBackgroundResource(R.drawable.read);
				}
			holder.my_notice_text.setText(list.get(position).get("content"));
			
			return convertView;
		}
	}
	
	/**
	 * 类UI控件
	 */
	private static class ViewHolder {
		private ImageView isreadimg;
		private TextView my_notice_text;
	}
}
