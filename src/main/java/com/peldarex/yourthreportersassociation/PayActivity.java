/*
 * Shows the name, count and price from the extras and runs the payment off the main thread when
 * pay_btn is tapped. Without a stored user id, a tap only shows a toast. The worker calls
 * WxPay.pay and, only if that returns true, posts user_id and id to the pay-success endpoint. The
 * reply, or null, goes to mHandler in msg.obj. The handler then swaps the whole screen for the
 * result layout.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.tools.PostService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import wxpay.WxPay;

/**
 * Pays for a priced interview or event (extras "name", "count", "price", "id") by WeChat Pay. When
 * it is paid, the server is told so and records the sign-up; the outcome is shown either way.
 */
public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Extras kept as strings: id and price go to WxPay.pay, and id goes to the server along with
	 * the user's id.
	 */
	String name;
	String count;
	String price;
	String id;

	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		name = getIntent().getStringExtra("name");
		count = getIntent().getStringExtra("count");
		price = getIntent().getStringExtra("price");
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.title_text)).setText("支付");
		((TextView) findViewById(R.id.pay_name)).setText(name);
		((TextView) findViewById(R.id.pay_count)).setText("数量：" + count);
		((TextView) findViewById(R.id.pay_price)).setText("价格：" + price + "元");
		((TextView) findViewById(R.id.pay_method)).setText(R.string.pay_by_wx);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_btn:
			// The id stored in the user_info preferences marks a logged-in user; when it is
			// missing, no payment starts.
			final String user_id = getSharedPreferences("user_info", MODE_PRIVATE).getString("id", null);
			if (user_id == null) {
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
				break;
			}
			pd = ProgressDialog.show(this, null, getString(R.string.paying), true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = null;
					if (WxPay.pay(id, price)) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("user_id", user_id));
						params.add(new BasicNameValuePair("id", id));
						try {
							result = new PostService().getPostData(params,
									PostService.APPWEIXINPAYSUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// obj is null when pay returned false or when the post threw, and both cases
					// show the unpaid wording.
					mHandler.obtainMessage(1, result).sendToTarget();
				}
			}).start();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// The result layout replaces the payment form, and the success or unpaid wording fills
			// the placeholder of pay_result_callback_msg.
			setContentView(R.layout.pay_result);
			((TextView) findViewById(R.id.title_text)).setText(R.string.pay_result_tip);
			((TextView) findViewById(R.id.prompt)).setText(getString(
					R.string.pay_result_callback_msg, msg.obj != null ? "支付成功" : "未支付"));
			// back in the new layout is a fresh view, so it needs the listener again; onClick then
			// finishes the activity.
			findViewById(R.id.back).setOnClickListener(PayActivity.this);
		}
	};
}
