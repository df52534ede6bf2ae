/*
 * Shows one interview (type 1) or event (type 2) as a web page in a WebView, with a bottom bar for
 * signing up and for saving it as a favourite. onCreate reads the intent extras, binds the views
 * through init, wires the sign-up button, and then sets both buttons from status, is_apply,
 * iscurrentstate and the favourite flag in the local database. A free sign-up is posted on a
 * worker thread; the reply goes through the shared field result to mHandler as message -1, which
 * updates the local records and the button. Any other price opens PayActivity instead, and the
 * favourite toggle only writes to the local database.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.PostService;
import com.peldarex.yourthreportersassociation.tools.SysApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采访 活动
 */
public class MyInterviewActivityCollectDetailActivity extends Activity implements
		OnClickListener {

	ImageView back = null;
	TextView save = null;
	TextView title_text = null;
	/**
	 * 1 means interview and 2 means event; it picks the title, the request name and the local
	 * table. Any other value, including 0 when the extra is missing, matches none of those
	 * branches.
	 */
	int type;
	String url;
	String is_apply;
	String iscurrentstate;
	String status;
	String id;
	String price;
	String name;
	LinearLayout my_interview_activity_collect_bottom_whole = null;
	WebView my_interview_activity_collect_webview;
	TextView collect_text = null;
	TextView sign_in_text = null;
	String isSign_up = null;
	ImageView my_interview_activity_collect_collect;
	ImageView my_interview_activity_sign_in;
	LinearLayout collect_cilck;
	LinearLayout sign_in_cilck;
	/**
	 * One field is reused for whichever confirmation dialog is open, so each negative button
	 * dismisses the most recent dialog.
	 */
	Dialog alertDialog = null;
	ProgressDialog pd;// 进度
	/**
	 * Written by the sign-up worker thread and read by mHandler on the main thread; it is the only
	 * path the reply takes.
	 */
	String result;
	
	/**
	 * 重写数据接受处理事件，实现界面的更新，重要
	 */
	private Handler mHandler = new Handler() {
		// Only message -1, the sign-up reply, is handled. The reply's status must be numeric text;
		// "1" means success.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				try {
					// 取得状态
					JSONObject jsonobject = new JSONObject(result);
					String status_activity = jsonobject.getString("status");
					//报名成功
					if (Integer.valueOf(status_activity) == 1) {
						//加载Toast
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.toast,
								null);
						ImageView toast_successed = (ImageView) layout
								.findViewById(R.id.toast_successed);
						toast_successed
								.setBackgroundResource(R.drawable.sign_up_successed_140_140_03);
						Toast toast = new Toast(MyInterviewActivityCollectDetailActivity.this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(layout);
						toast.show();
						//报名成功以后，修改采访活动报名标识
						DataHelper DB = new DataHelper(MyInterviewActivityCollectDetailActivity.this);
						// The item is marked as applied in the interview or event table, chosen by
						// type, and in the collected-items table in every case, so each local list
						// shows it as signed up.
						if(type == 1){
							DB.updateInterview("1", id);
						}
						if(type == 2){
							DB.updateActivity("1", id);
						}
						DB.updateMyCollectActivity("1", id);
						DB.close();
						//修改相应标识
						my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
						sign_in_text.setText("已报名");
						// Turning the button off after success stops a second sign-up from this
						// screen.
						sign_in_cilck.setClickable(false);
					} else {
						Toast.makeText(MyInterviewActivityCollectDetailActivity.this, "报名失败", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interview_activity_collect_detail);
		//添加Activity列表中
		SysApplication.getInstance().addActivity(this);
		//得到传递过来的值
		Bundle bundle = getIntent().getExtras();
		type =bundle.getInt("type");
		url = bundle.getString("url");
		is_apply = bundle.getString("is_apply");
		iscurrentstate = bundle.getString("iscurrentstate");
		status = bundle.getString("status");
		id = bundle.getString("id");
		price = bundle.getString("price");
		name = bundle.getString("name");
		//获取当前登录名
		SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Read once and captured as final by the listeners, so a null value (not logged in) holds
		// for the life of this screen.
		final String user_id = sp.getString("id", null);
		//初始化
		init();
		// 采访 活动 报名. Set before the states below, which may turn the button off again.
		sign_in_cilck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialog = new AlertDialog.Builder(MyInterviewActivityCollectDetailActivity.this)
						.setTitle("提示")
						.setMessage("您确定要报名吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if(user_id == null){
											Toast.makeText(MyInterviewActivityCollectDetailActivity.this, "请登录", 3000).show();
										}else if("0".equals(price)){
											// A free item is applied for directly; type 1 is an interview
											// and type 2 an event. The reply reaches mHandler as -1.
											pd = ProgressDialog.show(MyInterviewActivityCollectDetailActivity.this, null, "正在申请，请稍后...", true, false);
											new Thread(new Runnable(){
												@Override
												public void run() {
													PostService p = new PostService();
													List<NameValuePair> params = new ArrayList<NameValuePair>();
													params.add(new BasicNameValuePair("user_id", user_id));
													try {
														if(type == 1){
															params.add(new BasicNameValuePair("interview_id", id));
															result = p.getPostData(params, "appApplyInterview");
														}
														if(type == 2){
															params.add(new BasicNameValuePair("event_id", id));
															result = p.getPostData(params, "appApplyEvents");
														}
													} catch (Exception e) {
														e.printStackTrace();
														// Clearing result on failure means no message is
														// sent, so a failed request shows no toast; only the
														// progress dialog closes.
														result = null;
													}
													if(result != null){
														Message message = new Message();
														message.what = -1;
														mHandler.sendMessage(message);
													}
													// The progress dialog is closed whether or not a
													// reply arrived.
													if (pd.isShowing()) {
														pd.dismiss();
													}
												}
											}).start();
										}else{
											// Any other price, null included, is paid first.
											Intent intent = new Intent(MyInterviewActivityCollectDetailActivity.this, PayActivity.class);
											intent.putExtra("name", name);
											intent.putExtra("count", "1");
											intent.putExtra("price", price);
											intent.putExtra("id", id);
											startActivity(intent);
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
			}
		});
		// Button states in order: status "0" shows ended; otherwise is_apply "1" picks a label
		// from iscurrentstate 0, 1 or 2 and turns the button off; otherwise the button shows 报名
		// and stays on. For example, MyNoticeActivity sends is_apply "-1" and no status, so status
		// is null, not "0", and the sign-up button stays enabled. With is_apply "1" and any other
		// iscurrentstate, the layout's default look is left and the button stays clickable.
		if(user_id == null){
			//隐藏“报名”和“收藏”
			my_interview_activity_collect_bottom_whole.setVisibility(View.GONE);
		}else{
			//根据下面的标识，修改相应图标，是否可报名，是否可点击等
			if("0".equals(status)){
				my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
				sign_in_text.setText("已结束");
				sign_in_cilck.setClickable(false);
			}else if("1".equals(is_apply)){
				if("0".equals(iscurrentstate)){
					my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
					sign_in_text.setText("审核中");
					sign_in_cilck.setClickable(false);
				}else if("1".equals(iscurrentstate)){
					my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
					sign_in_text.setText("重报名");
					sign_in_cilck.setClickable(false);
				}else if("2".equals(iscurrentstate)){
					my_interview_activity_sign_in.setBackgroundResource(R.drawable.yibaoming_03);
					sign_in_text.setText("已报名");
					sign_in_cilck.setClickable(false);
				}
			}else{
				my_interview_activity_sign_in.setBackgroundResource(R.drawable.sign_up_32_32_06);
				sign_in_text.setText("报名");
			}
			//设置收藏状态
			DataHelper dh = new DataHelper(MyInterviewActivityCollectDetailActivity.this);
			// Only the stored value "1" counts as collected; null or any other value shows the
			// plain icon.
			String isCollect = dh.getCollect(id);
			dh.close();
			if("1".equals(isCollect)){
				my_interview_activity_collect_collect.setBackgroundResource(R.drawable.yishoucang_03);
				collect_text.setText("已收藏");
			}else{
				my_interview_activity_collect_collect.setBackgroundResource(R.drawable.collect);
				collect_text.setText("收藏");
			}
		}
		//采访 收藏
		collect_cilck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The label text is the state here, so the labels set elsewhere must match "收藏"
				// exactly or the toggle picks the wrong branch.
				if("收藏".equals(collect_text.getText().toString())){
					alertDialog = new AlertDialog.Builder(MyInterviewActivityCollectDetailActivity.this)
							.setTitle("提示")
							.setMessage("您确定要收藏吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if(user_id == null){
												Toast.makeText(MyInterviewActivityCollectDetailActivity.this, "请登录", 3000).show();
											}else{
												DataHelper dh = new DataHelper(MyInterviewActivityCollectDetailActivity.this);
												// Collecting only writes the id to the local
												// database; no request is sent to the server.
												dh.saveCollect(id);
												dh.close();
												my_interview_activity_collect_collect.setBackgroundResource(R.drawable.yishoucang_03);
												collect_text.setText("已收藏");
												
												LayoutInflater inflater = getLayoutInflater();
												View layout = inflater.inflate(R.layout.toast,
														null);
												ImageView toast_successed = (ImageView) layout
														.findViewById(R.id.toast_successed);
												toast_successed
														.setBackgroundResource(R.drawable.collect_successed_140_140_2);
												Toast toast = new Toast(MyInterviewActivityCollectDetailActivity.this);
												toast.setGravity(Gravity.CENTER, 0, 0);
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
				}else{
					alertDialog = new AlertDialog.Builder(MyInterviewActivityCollectDetailActivity.this)
					.setTitle("提示")
					.setMessage("您确定要取消吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Removing a favourite has no login check because the bottom
									// bar is hidden when no user is logged in.
									DataHelper dh = new DataHelper(MyInterviewActivityCollectDetailActivity.this);
									dh.deleteCollect(id);
									dh.close();
									my_interview_activity_collect_collect.setBackgroundResource(R.drawable.collect);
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
		//采访活动详情
		my_interview_activity_collect_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) { //链接在当前WebView中打开
				System.out.println("url---------------" + url);
				view.loadUrl(u);
				return true;
			}
		});
		my_interview_activity_collect_webview.loadUrl(url);
		my_interview_activity_collect_webview.removeAllViews();
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	/**
	 * Must run after setContentView and after type is read, because it sets the title from type
	 * and onCreate then uses every view bound here.
	 */
	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		if(type == 1){
			title_text.setText("采访");
		}
		if(type == 2){
			title_text.setText("活动");
		}
		save = (TextView) findViewById(R.id.save);
		back = (ImageView) findViewById(R.id.back);
		
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		my_interview_activity_collect_bottom_whole = (LinearLayout) findViewById(R.id.my_interview_activity_collect_bottom_whole);
		my_interview_activity_collect_webview = (WebView) findViewById(R.id.my_interview_activity_collect_webview);
		collect_text = (TextView) findViewById(R.id.collect_text);
		sign_in_text = (TextView) findViewById(R.id.sign_in_text);
		my_interview_activity_collect_collect = (ImageView) findViewById(R.id.my_interview_activity_collect_collect);
		my_interview_activity_sign_in = (ImageView) findViewById(R.id.my_interview_activity_sign_in);
		collect_cilck = (LinearLayout) findViewById(R.id.collect_cilck);
		sign_in_cilck = (LinearLayout) findViewById(R.id.sign_in_cilck);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The slide animation makes this screen leave to the right.
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		default:
			break;
		}
	}
}
