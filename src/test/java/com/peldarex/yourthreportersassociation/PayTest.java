/*
 * Checks PayActivity's pay flow, with WxPay's answer set by the test. pay logs in as 1001, opens
 * the activity for item 4002 at price 30, taps pay and returns the result text once the pay button
 * is gone. The server's applications list shows whether the order was recorded.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import wxpay.WxPay;

public class PayTest extends AppTest {

	@After
	public void unpaid() {
		// The paid answer is a static flag in WxPay, so it is turned off after every test to keep
		// the next one unpaid.
		WxPay.answerPaidForTest(false);
	}

	private String pay() {
		login("1001");
		Intent intent = new Intent(context(), PayActivity.class).putExtra("name", "采访2")
				.putExtra("count", "1").putExtra("price", "30").putExtra("id", "4002");
		PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("采访2", text(activity.getWindow().getDecorView(), R.id.pay_name));
		activity.findViewById(R.id.pay_btn).performClick();
		// The pay button being gone is taken as the sign that the result is shown.
		waitFor(() -> activity.findViewById(R.id.pay_btn) == null);
		return text(activity.getWindow().getDecorView(), R.id.prompt);
	}

	@Test
	public void theStandInLeavesItUnpaidAndRecordsNothing() throws Exception {
		assertEquals("支付结果：未支付", pay());
		assertNull(server.state.getJSONArray("applications").optJSONObject(0));
	}

	@Test
	public void aPaidOrderIsRecordedAsASignUp() throws Exception {
		WxPay.answerPaidForTest(true);
		assertEquals("支付结果：支付成功", pay());
		// A paid order reaches the server, which keeps the user and item ids as an application.
		JSONObject application = server.state.getJSONArray("applications").getJSONObject(0);
		assertEquals("1001", application.getString("user_id"));
		assertEquals("4002", application.getString("item_id"));
	}
}
