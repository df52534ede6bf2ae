/*
 * Shows and edits a user's profile. On creation it fetches the profile on a worker thread, stores
 * every field in three SharedPreferences files, and fills the screen from those files. Each field
 * row opens NotifyActivity with a numeric type. The avatar is replaced through a popup that sends
 * the gallery or camera result into the system crop screen, whose bitmap is written to user.jpg on
 * external storage. The save button posts the stored fields and that file on another thread. Both
 * threads pass their raw reply to mHandler through the shared fields result and request, so
 * parsing and view updates happen on the main thread, and a "flag" of "1" marks unsaved changes.
 */
package com.peldarex.yourthreportersassociation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.tools.LoadingImageView;
import com.peldarex.yourthreportersassociation.tools.PostService;
import com.peldarex.yourthreportersassociation.tools.SysApplication;
import com.peldarex.yourthreportersassociation.tools.Upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserInfoActivity extends Activity implements View.OnClickListener{
	ImageView back = null;
	TextView save = null;
	private LoadingImageView user_image = null;
	private TextView title_text = null;
	private LayoutInflater inflater = null;
	private LinearLayout album = null;
	private LinearLayout takeaphoto = null;
	private LinearLayout pop_cancle = null;
	private LinearLayout user_info_name = null;
	private LinearLayout user_info_sex = null;
	private LinearLayout user_falimy_1 = null;
	private LinearLayout user_falimy_2 = null;
	private LinearLayout user_phone = null;
	private LinearLayout user_qq = null;
	private LinearLayout user_weibo = null;
	private LinearLayout user_wechat = null;
	private LinearLayout user_birthday = null;
	private LinearLayout user_class = null;
	/**
	 * Opens the "user_info" file, which supplies the user id sent with every request and receives
	 * the saved display name.
	 */
	private SharedPreferences userInfo = null;
	private TextView user_call_1 = null;
	private TextView user_call_2 = null;
	private TextView show_user_name = null;
	private TextView show_user_sex = null;
	private TextView school = null;
	private TextView show_user_falimy_1 = null;
	private TextView show_user_falimy_2 = null;
	private TextView show_user_phone = null;
	private TextView show_user_QQ = null;
	private TextView show_user_weibo = null;
	private TextView show_user_wechat = null;
	private TextView show_user_birthday = null;
	private TextView show_user_class = null;
	/**
	 * Opens "user_detail_info", which holds the profile fields, avatar_path and the
	 * unsaved-changes flag; sp_falimy holds the parent titles, names and phones.
	 */
	private SharedPreferences sp;
	private SharedPreferences sp_falimy;
	/**
	 * Request codes for startActivityForResult; the crop step uses the literal 200 instead of a
	 * named constant.
	 */
	public static final int CHOICE_CAMERA = 1;
	public static final int CHOICE_PHOTO = 2;
	private static String sdState = Environment.getExternalStorageState();
	private PopupWindow mPopupWindow;

	/**
	 * Set just before the camera is launched and read back when the camera returns, because the
	 * photo is written to this path.
	 */
	private String capturePath = null;

	/**
	 * Avatar file attached on save; while null, the save handler probes user.jpg to find one.
	 */
	File file;
	InputStream is;
	Map<String, File> files;
	/**
	 * Cropped bitmap waiting for show_detail_info, which shows it once and then clears it.
	 */
	Drawable drawable;
	private ImageView imageView;
	/**
	 * Raw reply of the profile fetch, written by the worker thread and parsed in case 1.
	 */
	String result = null;
	ProgressDialog pd = null;
	/**
	 * Root of external storage with a trailing slash, so a capture file name can be appended
	 * directly.
	 */
	public static final String SAVE_IMAGE_CAMERA = Environment.getExternalStorageDirectory() + "/";
	/**
	 * Raw reply of the save upload; set to null when the upload throws.
	 */
	String request = null;
	
	/**
	 * Created with the activity on the main thread, so the bodies below can touch views and
	 * dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 means the fetch returned a reply, 2 means a save finished with or without a
			// reply, and -1 means the fetch got no reply.
			switch (msg.what) {

			case 1:

				try {
					JSONObject response = new JSONObject(result);
					String status = response.getString("status");
					// The profile arrives under key "0" as a JSON string, so it is parsed a second
					// time into infoJson below.
					String info = response.getString("0");
					if (Integer.valueOf(status) == 1) {
						SharedPreferences.Editor edit = sp.edit();
						JSONObject infoJson = new JSONObject(info);
						// Freshly fetched data matches the server, so the flag is cleared and
						// show_detail_info hides the save button.
						edit.putString("flag", "0");
						edit.putString("avatar_path",
								infoJson.getString("avatar_path"));
						edit.putString("user_name", infoJson.getString("name"));
						edit.putString("user_sex", infoJson.getString("sex"));
						edit.putString("user_birthday",
								infoJson.getString("birthday"));
						edit.putString("class", infoJson.getString("class"));
						edit.putString("school", infoJson.getString("school"));
						edit.putString("user_phone",
								infoJson.getString("phone"));
						edit.putString("user_qq", infoJson.getString("qq"));
						edit.putString("user_weibo",
								infoJson.getString("weibo"));
						edit.putString("user_wechat",
								infoJson.getString("weixin"));
						edit.commit();
						// Parent fields go to a separate file and are committed on their own
						// before the screen is redrawn.
						SharedPreferences.Editor edit_falimy = sp_falimy.edit();
						edit_falimy.putString("user_call_1",
								infoJson.getString("parents_a_title"));
						edit_falimy.putString("user_call_2",
								infoJson.getString("parents_b_title"));
						edit_falimy.putString("user_falimy_1",
								infoJson.getString("parents_a_name"));
						edit_falimy.putString("user_falimy_2",
								infoJson.getString("parents_b_name"));
						edit_falimy.putString("user_falimy_phone_1",
								infoJson.getString("parents_a_phone"));
						edit_falimy.putString("user_falimy_phone_2",
								infoJson.getString("parents_b_phone"));
						edit_falimy.commit();
						// show_detail_info reads the preference files back, so it must run after
						// both commits.
						show_detail_info();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(UserInfoActivity.this, "获取数据失败", 2000).show();
				}
				// Runs after both success and parse failure, so the dialog never stays up once a
				// reply has been handled.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case 2:
				// A save that got no reply has failed.
				if (request == null) {
					Toast.makeText(UserInfoActivity.this, "上传失败", 2000).show();
					break;
				}
				try {
					JSONObject response = new JSONObject(request);
					String status = response.getString("status");
					if (Integer.valueOf(status) == 1) {
						// Evicting the cached bitmap for the stored avatar_path makes the next
						// load fetch the new avatar rather than show the old one.
						LoadingImageView.imageCache.remove(sp.getString("avatar_path", null));
						SharedPreferences.Editor edit = userInfo.edit();
						// Copies the edited name into user_info so code that reads "name" from
						// that file sees the change.
						edit.putString("name", sp.getString("user_name", null)).commit();
						Fragment newContent = new MenuFragment();
						if (newContent != null) {
							Toast.makeText(UserInfoActivity.this, "上传成功", Toast.LENGTH_LONG).show();
						}
						// The server now matches local data, so the unsaved mark is cleared and
						// the save button hidden.
						sp.edit().putString("flag", "0").commit();
						save.setVisibility(View.INVISIBLE);
					} else {
						Toast.makeText(UserInfoActivity.this, "上传失败", 2000)
								.show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case -1:
				Toast.makeText(UserInfoActivity.this, "获取数据失败", 2000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		// Must run before the listener calls below, because it assigns the views they are set on.
		init();
		save.setOnClickListener(this);
		user_image.setOnClickListener(this);
		user_info_name.setOnClickListener(this);
		user_info_sex.setOnClickListener(this);
		user_falimy_1.setOnClickListener(this);
		user_falimy_2.setOnClickListener(this);
		user_phone.setOnClickListener(this);
		user_qq.setOnClickListener(this);
		user_weibo.setOnClickListener(this);
		user_wechat.setOnClickListener(this);
		user_birthday.setOnClickListener(this);
		user_class.setOnClickListener(this);
		// Preference files are opened before the fetch thread reads the user id and before
		// onResume calls show_detail_info.
		sp = this.getSharedPreferences("user_detail_info", Context.MODE_PRIVATE);
		sp_falimy = this.getSharedPreferences("user_falimy_detail_info",
				Context.MODE_PRIVATE);
		userInfo = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		// 从布局文件中获取PopupWindow
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.photo_choose, null);
		// Popup rows share this activity's onClick, which tells them apart by view id.
		album = (LinearLayout) popupView.findViewById(R.id.album);
		takeaphoto = (LinearLayout) popupView.findViewById(R.id.takeaphoto);
		pop_cancle = (LinearLayout) popupView.findViewById(R.id.pop_cancle);
		album.setOnClickListener(this);
		takeaphoto.setOnClickListener(this);
		pop_cancle.setOnClickListener(this);
		// 创建PopupWindow对象
		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		//点击空白处时，隐藏掉pop窗口
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));

		// Indeterminate and not cancelable, so the screen stays blocked until a reply is handled;
		// it replaces the dialog made in init.
		pd = ProgressDialog.show(UserInfoActivity.this, null, "正在获取数据，请稍后...",
				true, false);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userInfo.getString("id",
				null)));
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				PostService p = new PostService();
				try {
					// If this throws, result keeps its previous value, which is null on first
					// launch, and the check below reports that as code -1.
					result = p.getPostData(params, "appGetPersonalCenter");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					Message m = new Message();
					m.what = 1;
					mHandler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = -1;
					mHandler.sendMessage(m);
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		});
		thread.start();

	}

	/**
	 * Binds every view of the user_info layout, shows the back arrow and sets the title; it only
	 * looks views up, so listeners are attached by the caller.
	 */
	private void init() {
		pd = new ProgressDialog(UserInfoActivity.this);
		save = (TextView) findViewById(R.id.save);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("个人中心");
		user_image = (LoadingImageView) findViewById(R.id.user_image);
		user_info_name = (LinearLayout) findViewById(R.id.user_info_name);
		user_info_sex = (LinearLayout) findViewById(R.id.user_info_sex);
		user_falimy_1 = (LinearLayout) findViewById(R.id.user_falimy_1);
		user_falimy_2 = (LinearLayout) findViewById(R.id.user_falimy_2);
		user_phone = (LinearLayout) findViewById(R.id.user_phone);
		user_qq = (LinearLayout) findViewById(R.id.user_qq);
		user_weibo = (LinearLayout) findViewById(R.id.user_weibo);
		user_wechat = (LinearLayout) findViewById(R.id.user_wechat);
		user_class = (LinearLayout) findViewById(R.id.user_class);
		user_birthday = (LinearLayout) findViewById(R.id.user_birthday);

		user_call_1 = (TextView) findViewById(R.id.user_call_1);
		user_call_2 = (TextView) findViewById(R.id.user_call_2);
		show_user_name = (TextView) findViewById(R.id.show_user_name);
		show_user_sex = (TextView) findViewById(R.id.show_user_sex);
		school = (TextView) findViewById(R.id.school);
		show_user_falimy_1 = (TextView) findViewById(R.id.show_user_falimy_1);
		show_user_falimy_2 = (TextView) findViewById(R.id.show_user_falimy_2);
		show_user_phone = (TextView) findViewById(R.id.show_user_phone);
		show_user_QQ = (TextView) findViewById(R.id.show_user_QQ);
		show_user_weibo = (TextView) findViewById(R.id.show_user_weibo);
		show_user_wechat = (TextView) findViewById(R.id.show_user_wechat);
		show_user_class = (TextView) findViewById(R.id.show_user_class);
		show_user_birthday = (TextView) findViewById(R.id.show_user_birthday);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * One listener for every clickable view; the intent is built up front and used only by the
	 * field-editing rows.
	 */
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(UserInfoActivity.this,
				NotifyActivity.class);
		switch (v.getId()) {

		case R.id.album:
			// 从相册获取图片
			System.out.println("album");
			getImageFromAlbum();
			break;
		case R.id.takeaphoto:
			// 拍照获取图片
			System.out.println("takeaphoto");
			getImageFromCamera();
			break;
		case R.id.pop_cancle:
			// 点击取消按钮隐藏pop
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.back:
			// 返回到上一个Activity
			UserInfoActivity.this.finish();
			 // The transition override is called right after finish so it applies to this exit
			 // animation.
			 overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;
		case R.id.save:
			// 提交修改后的信息
			final Map<String, String> params = new HashMap<String, String>();
			// Every value is read from the preference files, not from the TextViews, so anything
			// stored in those files is sent whether or not it was shown.
			params.put("qq", sp.getString("user_qq", null));
			params.put("user_id", userInfo.getString("id", null));
			params.put("username", sp.getString("user_name", null));
			Log.e("name", String.valueOf(sp.getString("user_name", null)));
			params.put("sex", sp.getString("user_sex", null));
			params.put("class", sp.getString("class", null));
			// The server takes a date-time, so a stored birthday D is sent as "D 00:00:00".
			params.put("birthday", sp.getString("user_birthday", null)
					+ " 00:00:00");
			params.put("parents_a_title",
					sp_falimy.getString("user_call_1", null));
			params.put("parents_b_title",
					sp_falimy.getString("user_call_2", null));
			params.put("parents_a_name",
					sp_falimy.getString("user_falimy_1", null));
			params.put("parents_b_name",
					sp_falimy.getString("user_falimy_2", null));
			params.put("parents_a_phone",
					sp_falimy.getString("user_falimy_phone_1", null));
			params.put("parents_b_phone",
					sp_falimy.getString("user_falimy_phone_2", null));
			params.put("phone", sp.getString("user_phone", null));
			params.put("weibo", sp.getString("user_weibo", null));
			params.put("weixin", sp.getString("user_wechat", null));
			// A new map on each save, so a file from an earlier attempt is attached only if file
			// still points to it.
			files = new HashMap<String, File>();
			if (file == null) {
				// where a crop saves the avatar
				file = new File(Environment.getExternalStorageDirectory(), "/user.jpg");
				Log.e("file", file.toString());
				// Opening a stream only tests that user.jpg exists and can be read; it is closed
				// at once and only the File goes into the map.
				try {
					is = new FileInputStream(file.toString());
					if (is != null) {
						files.put("uploadfile", file);
					} else {
						files = null;
					}
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					// no avatar yet: look again on the next save
					file = null;
				}
			} else {
				files.put("uploadfile", file);
				Log.e("file", file.toString());
			}

			// The upload runs off the main thread; params and files are fixed before it starts,
			// and the reply comes back through request and message code 2.
			Thread thread1 = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						request = Upload
								.post("http://beta.service.example/main/webserver/?action=appUpdatePersonalCenter",
										params, files);
					} catch (IOException e) {
						e.printStackTrace();
						request = null;
					}
					// Sent with or without a reply: case 2 tells which.
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);
				}
			});
			thread1.start();
			break;
		// Tapping the avatar toggles the picker popup anchored at the bottom of the screen.
		case R.id.user_image:
			// 点击用户头像弹出图片选择框
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}

			break;
		case R.id.user_info_name:
			// 完善资料-->修改用户名
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.user_info_sex:
			// 完善资料-->修改性别
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.user_birthday:
			// 完善资料-->修改生日
			intent.putExtra("type", 9);
			startActivity(intent);
			break;
		case R.id.user_class:
			// 完善资料-->修改班级
			intent.putExtra("type", 10);
			startActivity(intent);
			break;
		case R.id.user_falimy_1:
			// 完善个人资料-->修改家长1
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.user_falimy_2:
			// 完善个人资料-->修改家长2
			intent.putExtra("type", 4);
			startActivity(intent);
			break;

		case R.id.user_phone:
			// 完善个人资料-->修改电话
			intent.putExtra("type", 5);
			startActivity(intent);
			break;
		case R.id.user_qq:
			// 完善个人资料-->修改QQ
			intent.putExtra("type", 6);
			startActivity(intent);
			break;
		case R.id.user_weibo:
			// 完善个人资料-->修改微博
			intent.putExtra("type", 7);
			startActivity(intent);
			break;
		case R.id.user_wechat:
			// 完善个人资料-->修改微信号
			intent.putExtra("type", 8);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void save_detail_info() {

	}

	/**
	 * Redraws the screen from the three preference files. It is called after a fetch and on every
	 * onResume, so it reopens the files and copies their values into the views.
	 */
	private void show_detail_info() {
		sp = this.getSharedPreferences("user_detail_info", Context.MODE_PRIVATE);
		sp_falimy = this.getSharedPreferences("user_falimy_detail_info",
				Context.MODE_PRIVATE);
		userInfo = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The save button is visible only when the flag is exactly "1"; a missing flag or any
		// other value hides it.
		if ("1".equals(sp.getString("flag", null))
				&& !"".equals(sp.getString("flag", null))
				&& sp.getString("flag", null) != null) {
			save.setVisibility(View.VISIBLE);
		} else {
			save.setVisibility(View.INVISIBLE);
		}
		// A bitmap just cropped takes priority over the remote avatar URL for one redraw, then
		// drawable is cleared so later redraws load avatar_path.
		if (drawable != null) {
			user_image.setBackground(drawable);
			drawable = null;
		} else if (sp.getString("avatar_path", null) != null
				&& !"".equals(sp.getString("avatar_path", null))) {
			user_image.setContext(this);
			user_image.setBackgroundUrl(sp.getString("avatar_path", null));
		}
		// Absent or empty values leave the view's current text unchanged, so blanks never
		// overwrite what is already shown.
		if (sp.getString("user_name", null) != null
				&& !"".equals(sp.getString("user_name", null))) {
			show_user_name.setText(sp.getString("user_name", null));
		}
		if (sp.getString("user_birthday", null) != null
				&& !"".equals(sp.getString("user_birthday", null))) {
			show_user_birthday.setText(sp.getString("user_birthday", null));
		}
		if (sp.getString("class", null) != null
				&& !"".equals(sp.getString("class", null))) {
			show_user_class.setText(sp.getString("class", null));
		}
		if (sp.getString("user_sex", null) != null
				&& !"".equals(sp.getString("user_sex", null))) {
			// A stored sex of "1" shows one label; any other non-empty value shows the other.
			if ("1".equals(sp.getString("user_sex", null))) {
				show_user_sex.setText("男");
			} else {
				show_user_sex.setText("女");
			}
		}
		if (sp.getString("school", null) != null
				&& !"".equals(sp.getString("school", null))) {
			school.setText(sp.getString("school", null));
		}
		if (sp_falimy.getString("user_falimy_1", null) != null
				&& !"".equals(sp_falimy.getString("user_falimy_1", null))) {
			// Shows the parent as name and phone joined by "--"; for example, name A and phone 5
			// become "A--5".
			show_user_falimy_1.setText(sp_falimy.getString("user_falimy_1",
					null)
					+ "--"
					+ sp_falimy.getString("user_falimy_phone_1", null));
		}
		if (sp_falimy.getString("user_falimy_2", null) != null
				&& !"".equals(sp_falimy.getString("user_falimy_2", null))) {
			show_user_falimy_2.setText(sp_falimy.getString("user_falimy_2",
					null)
					+ "--"
					+ sp_falimy.getString("user_falimy_phone_2", null));
		}
		if (sp_falimy.getString("user_call_1", null) != null
				&& !"".equals(sp_falimy.getString("user_call_1", null))) {
			user_call_1.setText(sp_falimy.getString("user_call_1", null));
		}
		if (sp_falimy.getString("user_call_2", null) != null
				&& !"".equals(sp_falimy.getString("user_call_2", null))) {
			user_call_2.setText(sp_falimy.getString("user_call_2", null));
		}
		if (sp.getString("user_phone", null) != null
				&& !"".equals(sp.getString("user_phone", null))) {
			show_user_phone.setText(sp.getString("user_phone", null));
		}
		if (sp.getString("user_qq", null) != null
				&& !"".equals(sp.getString("user_qq", null))) {
			show_user_QQ.setText(sp.getString("user_qq", null));
		}
		if (sp.getString("user_weibo", null) != null
				&& !"".equals(sp.getString("user_weibo", null))) {
			show_user_weibo.setText(sp.getString("user_weibo", null));
		}
		if (sp.getString("user_wechat", null) != null
				&& !"".equals(sp.getString("user_wechat", null))) {
			show_user_wechat.setText(sp.getString("user_wechat", null));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the gallery picker for any image type; the choice returns to onActivityResult with
	 * CHOICE_PHOTO.
	 */
	protected void getImageFromAlbum() {
		// 这里调用android内部提供的相册
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		startActivityForResult(intent, CHOICE_PHOTO);
		 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, camera or crop returns without RESULT_OK and changes nothing. Each
		// stage here starts the next: camera or gallery leads to the crop, and the crop leads to
		// saving the file.
		if (resultCode == RESULT_OK) {
			// 拍照截图
			if (requestCode == CHOICE_CAMERA && resultCode == RESULT_OK) {
				// 照相结束后到裁剪图片页面设置Uri
				Uri uri = Uri.fromFile(new File(capturePath));
				// 开始裁剪图片
				getCropImage(uri);
			}
			// 相册选择图片
			if (requestCode == CHOICE_PHOTO && resultCode == RESULT_OK) {
				// The gallery returns the picked image as a content Uri, which is handed straight
				// to the crop screen.
				Uri pickedPhoto = data.getData();
				Uri uri = pickedPhoto;
				getCropImage(uri);
			}
			// 裁剪后取得待上传的文件
			if (requestCode == 200 && resultCode == RESULT_OK) {
				// The crop was asked for return-data, so the bitmap comes back in the "data" extra
				// at the requested 150 by 150 size.
				Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
				drawable = new BitmapDrawable(getResources(), bmap);
				user_image.setBackgroundDrawable(drawable);
				save.setVisibility(View.VISIBLE);
				// 将图片保存到外部存储中
				file = new File(Environment.getExternalStorageDirectory(), "/user.jpg");

				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);

					// JPEG at quality 100; the stream is closed before the flag is set, so the
					// flag changes only after the write succeeded.
					bmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.close();
					// Marking unsaved changes keeps the save button visible when onResume redraws
					// the screen after this result.
					sp.edit().putString("flag", "1").commit();
					// 隐藏弹出框
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Launches the camera only when external storage is mounted, because the photo is written
	 * there through EXTRA_OUTPUT.
	 */
	protected void getImageFromCamera() {
		// 这里调用android内部提供的相机
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = SAVE_IMAGE_CAMERA;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The current time in milliseconds names each capture, so successive photos do not
			// overwrite each other.
			capturePath = SAVE_IMAGE_CAMERA + System.currentTimeMillis()
					+ ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(capturePath)));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CHOICE_CAMERA);
		}
	}

	// 调用系统截图程序
	private void getCropImage(Uri mUri) {
		// A null Uri starts no crop, so the avatar is left as it was.
		if (mUri != null) {
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(mUri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect with a 150 by 150 output gives a square avatar small enough to return
			// inside the result intent.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 200);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the stored preferences each time the activity returns to the foreground,
		// including after a crop result.
		show_detail_info();
	}

	private boolean checkSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}

}
