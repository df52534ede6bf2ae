/*
 * Lists journal issues in a grid, with two tabs that each load one journal type from the local
 * database through DataHelper. When online, onCreate starts a worker thread that posts to the
 * appGetPeriodical service and stores the reply in the shared result field. A message then has
 * mHandler, on the main thread, clear the cached journals, save the received ones and fill the
 * grid. Offline, the grid is filled from the cache directly, and tapping a cell that carries a URL
 * opens it in BookWebActivity.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldarex.yourthreportersassociation.tools.ConnectionDetector;
import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.LoadingImageView;
import com.peldarex.yourthreportersassociation.tools.PostService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//期刊
public class JournalActivity extends Activity implements View.OnClickListener {

	LinearLayout journal_1, journal_image_2;

	GridView book_gridview;
	ImageView book_back;
	ImageView choose_line1,choose_line2;
	/**
	 * Rows shown by the grid, each map keyed by the journal's JSON field names; the adapters hold
	 * this same list, so it is cleared and refilled in place rather than replaced.
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	int values[] = new int[6];
	RelativeLayout journal_type_1,journal_type_2;

	private LayoutInflater mInflater;
	/**
	 * Raw reply written by the worker thread and read by mHandler once message 1 arrives; null
	 * means the request failed or returned nothing.
	 */
	String result = null;
	ProgressDialog pd = null;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					// The status arrives as text and only 1 counts as success; any other value
					// skips the cache update and the grid is built from the list as it stands.
					if (Integer.valueOf(status) == 1) {
						DataHelper dh = new DataHelper(JournalActivity.this);
						JSONArray ja_detail = new JSONArray(
								jsonobject.getString("periodical"));
					
							dh.deleteJournal();
					
						// At most 12 entries are saved: with 5 in the reply, indexes 0 to 4 are
						// stored and 5 to 11 only reload the list. The list is reloaded with type
						// "2" on every pass, so after the loop it shows that type as stored.
						for (int i = 0; i < 12; i++) {
							if(i<ja_detail.length()){
							JSONObject jsonobject2 = ja_detail
									.getJSONObject(i);

							dh.saveJournal(
									jsonobject2.getString("periodical_id"),
									jsonobject2
											.getString("periodical_number"),
									jsonobject2
											.getString("periodical_pic_src"),
									jsonobject2.getString("periodical_url"),
									jsonobject2.getString("create_time"),
									jsonobject2.getString("difference"));
					
							}
							list.clear();
							list.addAll(dh.getJournal("2"));
							getSharedPreferences("user_info", Activity.MODE_PRIVATE);
						}

						dh.close();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed and the grid set even when JSON parsing fails, so a bad
				// reply still yields a grid built from whatever the list held.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				BookAdapter bookadapter = new BookAdapter(
						JournalActivity.this, list);
				book_gridview.setAdapter(bookadapter);
				break;

			}
			super.handleMessage(msg); 
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal);
		book_gridview = (GridView) this.findViewById(R.id.book_gridview);
		book_back = (ImageView) findViewById(R.id.book_back);
		choose_line1 = (ImageView) findViewById(R.id.choose_line1);
		choose_line2 = (ImageView) findViewById(R.id.choose_line2);
		journal_type_1=(RelativeLayout) findViewById(R.id.journal_type_1);
		journal_type_2=(RelativeLayout) findViewById(R.id.journal_type_2);
		journal_type_1.setOnClickListener(this);
		journal_type_2.setOnClickListener(this);
		book_back.setOnClickListener(this);
		final ConnectionDetector cd = new ConnectionDetector(this);
		if (cd.isConnectingToInternet()) {

			pd = new ProgressDialog(this);
			pd = ProgressDialog.show(this, null, "正在获取数据，请稍后...", true,
					false);

			new Thread(new Runnable() {
				public void run() {

					PostService postService = new PostService();
					try {
						// No parameters are sent; the service name alone selects the request.
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						result = postService.getPostData(params,
								"appGetPeriodical");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Without a reply no message is sent, and the dialog is closed here.
					if (result != null) {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					} else if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}).start();
			Log.e("internet", "あるよ");
		} else {
			// Offline: show the cached journals
			DataHelper dh = new DataHelper(JournalActivity.this);
			list.clear();
			
			list.addAll(dh.getJournal("2"));

			// Offline, the grid is filled when the list holds an entry; getJournal pads it to 12.
			if (list.size() > 0) {
				BookAdapter bookadapter = new BookAdapter(JournalActivity.this,
						list);
				book_gridview.setAdapter(bookadapter);
			}
			dh.close();
		}

		book_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Cells whose entry has no periodical_url ignore taps.
				if (list.get(position).get("periodical_url")!=null) {
					Intent intent = new Intent(JournalActivity.this,
							BookWebActivity.class);
					intent.putExtra("periodical_url", list.get(position)
							.get("periodical_url"));
					startActivity(intent);
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		// A database helper is opened for every click, the back button included, and closed after
		// the switch.
		DataHelper dh = new DataHelper(JournalActivity.this);
		switch (v.getId()) {
		case R.id.book_back:
			finish();
			break;
		// Tab one shows journals of type "2" and tab two those of type "1"; the visible underline
		// marks the active tab.
		case R.id.journal_type_1:
			choose_line1.setVisibility(View.VISIBLE); 
			choose_line2.setVisibility(View.GONE);
			list.clear();
			list.addAll(dh.getJournal("2"));
			BookAdapter bookadapter = new BookAdapter(JournalActivity.this,
					list);
			book_gridview.setAdapter(bookadapter);
			
			break;
		case R.id.journal_type_2:
			choose_line2.setVisibility(View.VISIBLE); 
			choose_line1.setVisibility(View.GONE);
			list.clear();
			list.addAll(dh.getJournal("1"));
			BookAdapter bookadapter2 = new BookAdapter(JournalActivity.this,
					list);
			book_gridview.setAdapter(bookadapter2);
			
			break;
		}
		dh.close();
	}

	/**
	 * Grid adapter that reads straight from the given list; getItem and getItemId return fixed
	 * placeholders, so callers read rows from the list itself.
	 */
	class BookAdapter extends BaseAdapter {

		Context context;
		List<HashMap<String, String>> list;
		LinearLayout book_item = null;

		private LayoutInflater mInflater;
		LoadingImageView book_pic_img;
		TextView book_item_text;
		RelativeLayout book_item_pic_whole;

		public BookAdapter(Context context,
				List<HashMap<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.book_pic, null);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			book_item = (LinearLayout)view.findViewById(R.id.book_item);
			// Each cell is 10/38 of the screen height tall, in integer pixels: a 1900-pixel screen
			// gives 1900*10/38 = 500.
			book_item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height*10/38));
			book_item_pic_whole = (RelativeLayout) view
					.findViewById(R.id.book_item_pic_whole);
			book_item_text = (TextView) view.findViewById(R.id.book_item_text);
			book_pic_img = (LoadingImageView) view
					.findViewById(R.id.book_pic_img);
			// Prefer the locally cached cover, named after the last segment of its URL
			Bitmap bitmap=null;
			if (list.get(position).get("periodical_pic_src")!=null ) {
				// Example: a source ending in "covers/issue.jpg" splits into parts whose last one,
				// "issue.jpg", is opened from the app's private files.
				String[] imgname = list.get(position).get("periodical_pic_src").split("/");
				int n=imgname.length;
				String img_url = imgname[n-1];
				try {
					FileInputStream localStream = context.openFileInput(img_url);
					bitmap = BitmapFactory.decodeStream(localStream);
					localStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bitmap!=null) {
				BitmapDrawable bmpdw = new BitmapDrawable(bitmap);
				Log.e("bmpdw", "jinlaile");
				book_pic_img.setBackgroundDrawable(bmpdw);
			}else {
				// Without a local copy, including when the source is null, the view is given the
				// context and the source URL to load from.
				book_pic_img.setContext(context);
				book_pic_img.setBackgroundUrl(list.get(position).get(
						"periodical_pic_src"));
			}

			// Entries without an issue number keep their cell's space but hide the picture frame
			// and caption, since INVISIBLE still takes up layout space where GONE would not.
			if (list.get(position).get("periodical_number") == null) {
				book_item_pic_whole.setVisibility(View.INVISIBLE);
				book_item_text.setVisibility(View.INVISIBLE);
			}

			return view;
		}

	}
}
