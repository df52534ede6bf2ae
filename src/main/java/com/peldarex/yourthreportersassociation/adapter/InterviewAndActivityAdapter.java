/*
 * Binds a list of NewsInfo items (activities or interviews) to list rows and lets the user apply
 * for one. getView inflates a fresh row each time and fills in its title, dates, price and
 * picture. It then picks the join or joined label from the item's status, the adapter's type and
 * the application state. That state comes from the local DataHelper tables for types 0 and 1, and
 * from the item's own is_apply for type 2. Tapping join opens a confirm dialog. Free items post an
 * application on a worker thread, whose reply reaches a per-row Handler that records success
 * locally and swaps the labels; priced items open PayActivity. The fields result, pd, user_id and
 * alertDialog are shared by every row.
 */
package com.peldarex.yourthreportersassociation.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.PayActivity;
import com.peldarex.yourthreportersassociation.R;
import com.peldarex.yourthreportersassociation.model.NewsInfo;
import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.LoadingImageView;
import com.peldarex.yourthreportersassociation.tools.PostService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewAndActivityAdapter extends BaseAdapter {
	/**
	 * Never null after the constructor, so getCount and getView can call size() and get()
	 * directly.
	 */
	public List<NewsInfo> mList;
	Handler	mHandler;
	private LayoutInflater mInflater;
	Context context;
	/**
	 * 0 means activities and 1 means interviews, checked against local tables; 2 takes the applied
	 * state from each item's is_apply.
	 */
	int type;
	Dialog alertDialog = null;
	ProgressDialog pd = null;
	/**
	 * Written by the worker thread that posts the application and read by the row Handler; there
	 * is one field for all rows.
	 */
	String result = null;
	/**
	 * Read here and again when an application is confirmed, so a login after the list was built is
	 * still seen.
	 */
	String user_id = null;
    /**
     * One option set shared by all adapters. The placeholder is shown while loading, for an empty
     * URL and on failure. Images are cached in memory and on disk. RGB_565 uses two bytes per
     * pixel, and loaded pictures fade in over 100 ms.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.moren)
	.showImageForEmptyUri(R.drawable.moren)
	.showImageOnFail(R.drawable.moren)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(100))
	.build();
	public InterviewAndActivityAdapter(Context pContext, List<NewsInfo> pList,int type){
		context = pContext;
		mInflater = LayoutInflater.from(pContext);
		this.type = type;
		SharedPreferences sp=context.getSharedPreferences("user_info",Context.MODE_PRIVATE); 
		user_id= sp.getString("id", null);
		// A null list is replaced by an empty one, so the adapter shows no rows instead of
		// failing.
		if (pList != null) {
			mList = pList;
		} else {
			mList = new ArrayList<NewsInfo>();
		}
	}
	@Override
	public int getCount() {
		return this.mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
    @SuppressLint({ "ResourceAsColor", "CutPasteId" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (getCount() == 0) {
			view = null;
		} else {
				// convertView is not reused: every call inflates a new row and a new holder.
				view = mInflater.inflate(
						R.layout.interview_and_activity_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.interview_and_activity_title = (TextView) view
						.findViewById(R.id.interview_and_activity_title);
				holder.interview_and_activity_time = (TextView) view
						.findViewById(R.id.interview_and_activity_time);
				holder.interview_and_activity_cut_off_time = (TextView) view
						.findViewById(R.id.interview_and_activity_cut_off_time);
				holder.interview_and_activity_place_name = (TextView) view
						.findViewById(R.id.interview_and_activity_place_name);
				holder.interview_and_activity_join = (TextView) view
						.findViewById(R.id.interview_and_activity_join);
				holder.interview_and_activity_joined = (TextView) view
						.findViewById(R.id.interview_and_activity_joined);
				holder.item_img = (LoadingImageView) view
						.findViewById(R.id.item_img);
				holder.interview_and_activity_price = (TextView) view
						.findViewById(R.id.interview_and_activity_price);
				view.setTag(holder);
				final NewsInfo ni = mList.get(position);
			holder.interview_and_activity_title
					.setText(ni.getTitle());
			
			// Looked up again as final locals so the Handler and click listener below can change
			// this row's labels later.
			final TextView interview_and_activity_join = (TextView) view
					.findViewById(R.id.interview_and_activity_join);
			final TextView interview_and_activity_joined = (TextView) view
					.findViewById(R.id.interview_and_activity_joined);
			TextView interview_and_activity_over = (TextView) view
					.findViewById(R.id.interview_and_activity_over);
			System.out.println("------ni.getEvent_pic()--------"+ni.getEvent_pic());
			// The literal string "null" counts as no picture, as well as a real null; then the row
			// keeps the layout's image.
			if (ni.getEvent_pic()!=null&&!"null".equals(ni.getEvent_pic())) {
				ImageLoader.getInstance().displayImage(ni.getEvent_pic(), holder.item_img,options);
				// The URL is also passed, URL-encoded, to the LoadingImageView.
				holder.item_img.setImageUrl(URLEncoder.encode(ni
						.getEvent_pic()));
			}
			// Status "1" means the item is still open; status "0" means it has ended, and the row
			// then shows only "已结束" (ended).
			if ("1".equals(ni.getStatus())) {
				DataHelper DB=new DataHelper(context);
				switch (type) {
				case 0:
					// A local flag of "1" means the user has applied. current_state then decides
					// the label: "0" shows "审核中" (under review), "1" brings back the join button
					// as "重报名" (apply again) and "2" shows "已报名" (applied). A local flag of "0"
					// shows the plain "报名" (apply) button.
					String is=DB.getActivityIsapply(ni.getId());
					if ("1".equals(is)) {
						interview_and_activity_join.setVisibility(View.GONE);
						interview_and_activity_joined.setVisibility(View.VISIBLE);
						// 0为审核中  1为已报名  2为重报名
						if ("0".equals(ni.getCurrent_state())) {
							interview_and_activity_joined
									.setText("审核中");
						} else if ("1".equals(ni.getCurrent_state())) {
							interview_and_activity_join
									.setVisibility(View.VISIBLE);
							interview_and_activity_joined
									.setVisibility(View.GONE);
							interview_and_activity_join
									.setText("重报名");
						} else if ("2".equals(ni.getCurrent_state())) {
							interview_and_activity_joined
									.setText("已报名");
						}
					} else if("0".equals(is)){
						interview_and_activity_join.setVisibility(View.VISIBLE);
						interview_and_activity_joined.setVisibility(View.GONE);
						interview_and_activity_join.setText("报名");
					}
					break;
				case 1:
					String is1=DB.getInterviewIsapply(ni.getId());
					if ("1".equals(is1)) {
						interview_and_activity_join.setVisibility(View.GONE);
						interview_and_activity_joined.setVisibility(View.VISIBLE);
						// 0为审核中  1为重报名  2为已报名
						if ("0".equals(ni.getCurrent_state())) {
							interview_and_activity_joined
									.setText("审核中");
						} else if ("1".equals(ni.getCurrent_state())) {
							interview_and_activity_join
									.setVisibility(View.VISIBLE);
							interview_and_activity_joined
									.setVisibility(View.GONE);
							interview_and_activity_join
									.setText("重报名");
						} else if ("2".equals(ni.getCurrent_state())) {
							interview_and_activity_joined
									.setText("已报名");
						}
					} else if("0".equals(is1)){
						interview_and_activity_join.setVisibility(View.VISIBLE);
						interview_and_activity_joined.setVisibility(View.GONE);
						interview_and_activity_join.setText("报名");
					}
					break;

				case 2:
					// Type 2 has no local table and reads the applied flag from the item itself;
					// the labels follow the same rules as types 0 and 1.
					if ("1".equals(mList.get(position).getIs_apply())) {
						interview_and_activity_join.setVisibility(View.GONE);
						interview_and_activity_joined.setVisibility(View.VISIBLE);
						// 0为审核中  1为重报名  2为已报名
						if ("0".equals(ni.getCurrent_state())) {
							interview_and_activity_joined
									.setText("审核中");
						} else if ("1".equals(ni.getCurrent_state())) {
							interview_and_activity_join
									.setVisibility(View.VISIBLE);
							interview_and_activity_joined
									.setVisibility(View.GONE);
							interview_and_activity_join
									.setText("重报名");
						} else if ("2".equals(ni.getCurrent_state())) {
							interview_and_activity_joined
									.setText("已报名");
						}
					} else if("0".equals(mList.get(position).getIs_apply())){
						interview_and_activity_join.setVisibility(View.VISIBLE);
						interview_and_activity_joined.setVisibility(View.GONE);
						interview_and_activity_join.setText("报名");
					}
					break;
				}
				// The helper is opened per row and closed once the switch is done.
				DB.close();
			} else if ("0".equals(ni.getStatus())) {
				interview_and_activity_join.setVisibility(View.GONE);
				interview_and_activity_joined.setVisibility(View.VISIBLE);
				interview_and_activity_joined.setText("已结束");
			}
			holder.interview_and_activity_cut_off_time
					.setText(ni.getCreated_at());
			holder.interview_and_activity_time
					.setText(ni.getDate());
			// A null or empty price leaves the price text as it comes from the layout.
			if (ni.getPrice() == null || "".equals(ni.getPrice())) {
				
			} else {
				// The price is cut to a whole number, so "12.8" shows as "12元". A value that isn't
				// numeric makes Float.valueOf throw NumberFormatException.
				float p = Float.valueOf(ni.getPrice());
				holder.interview_and_activity_price
						.setText((int) p + "元");
			}
			
			// Created in getView on the UI thread, so handleMessage runs there and may touch this
			// row's views; it captures this row's item and labels.
			final Handler mHandler = new Handler() {

				@SuppressLint("ShowToast")
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
						case 1:
						try {
							// The reply is JSON whose "status" of 1 means success; any other
							// number shows the failure toast, and so does unparsable JSON.
							JSONObject jsonObj = new JSONObject(result);
							String status = jsonObj.getString("status");
							Integer iresult = Integer.valueOf(status);
							if (iresult==1) {
								Toast.makeText(context,"报名成功", 3000).show();
								Log.e("is_apply+id", String.valueOf(type));
								DataHelper DB=new DataHelper(context);
								switch (type) {
								// 活动
								case 0:
									// Recording the application locally makes later getView calls
									// for this item show it as applied.
									DB.updateActivity("1", ni.getId());
									DB.close();
									break;
								// 采访
								case 1:
									DB.updateInterview("1", ni.getId());
									DB.close();
									break;
								case 2:
									break;
								}

								// Only visibility is swapped here; the joined label keeps whatever
								// text it already had.
								interview_and_activity_join.setVisibility(View.GONE);

								interview_and_activity_joined
										.setVisibility(View.VISIBLE);
								
								Log.e("baoming", ni.getId());
							}else {
								Toast.makeText(context,"报名失败", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context,"报名失败", 3000).show();
						}
						// The progress dialog is closed after both success and failure.
						if(pd.isShowing()){
							pd.dismiss();
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
			interview_and_activity_join
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Asks "您确定要报名吗？" (are you sure you want to apply?) before anything is
							// sent.
							alertDialog = new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("您确定要报名吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													SharedPreferences sp=context.getSharedPreferences("user_info",Context.MODE_PRIVATE); 
													user_id= sp.getString("id", null);
													// A remaining interview count of exactly "0" blocks
													// the application before the login check; a missing
													// count does not block it.
													String fcount=context.getSharedPreferences("cfcount",Context.MODE_PRIVATE).getString("cfcount", null);
													if ("0".equals(fcount)) {
														Toast.makeText(context,"采访次数剩余为零", 3000).show();
													}else if (user_id==null) {
														Toast.makeText(context,"请登录", 3000).show();
													} else {
														Log.e("baoming", ni.getId());
														
														// Only a price of exactly "0" takes the free path;
														// any other value, including null, goes to payment.
														if ("0".equals(ni.getPrice())) {
															
															pd = new ProgressDialog(context);
															// The progress dialog has no progress bar and can't
															// be cancelled by the user; it stays until the reply
															// is handled or the request fails.
															pd = ProgressDialog.show(context,
																	null, "正在申请，请稍后...",
																	true, false);
															new Thread(new Runnable() {
																@Override
																public void run() {
																	PostService p = new PostService();
																	try {
																		List<NameValuePair> params = new ArrayList<NameValuePair>();
																		switch (type) {
																		// 活动
																		case 0:
																			params.add(new BasicNameValuePair(
																					"user_id",
																					user_id));
																			params.add(new BasicNameValuePair(
																					"event_id",
																					ni.getId()));
																			result = p.getPostData(
																					params, "appApplyEvents");
																			break;
																		// 采访
																		case 1:
																			params.add(new BasicNameValuePair(
																					"user_id",
																					user_id));
																			params.add(new BasicNameValuePair(
																					"interview_id",
																					ni.getId()));
																			result = p.getPostData(
																					params,
																					"appApplyInterview");
																			break;
																		case 2:
																			break;
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																		// On any exception result is cleared, so the branch
																		// below only closes the progress dialog and shows no
																		// toast.
																		result = null;
																	}
																	if (result != null) {
																		Message message = new Message();
																		message.what = 1;
																		// The Handler runs on the UI thread, which keeps the
																		// JSON parsing and view changes off this worker
																		// thread.
																		mHandler.sendMessage(message);
																	} else {
																		if(pd.isShowing()){
																			pd.dismiss();
																		}
																	}
																}
															}).start();
														} else {
															// PayActivity receives the title, a count of "1",
															// the price string and the item id as extras.
															Intent intent = new Intent(
																	context,
																	PayActivity.class);
															// 传递参数
															intent.putExtra(
																	"name",
																	ni.getTitle());
															intent.putExtra(
																	"count", "1");
															intent.putExtra(
																	"price",
																	ni.getPrice());

															intent.putExtra(
																	"id",
																	ni.getId());
															context.startActivity(intent);
														}
													}

												}
											})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Cancel only closes the dialog; nothing is sent.
											alertDialog.dismiss();
										}
									}).create();
							alertDialog.show();
						}
					});

		}
		return view;
	}

	/**
	 * Holds the row's views and is set as the row's tag.
	 */
	private static class ViewHolder {
		private TextView interview_and_activity_title;
		private TextView interview_and_activity_time;
		private TextView interview_and_activity_cut_off_time;
		private TextView interview_and_activity_joined;
		private TextView interview_and_activity_place_name;
		private TextView interview_and_activity_join;

		private ImageView mou_owatta;
		private TextView interview_and_activity_price;
		private LoadingImageView item_img;

	}

}
