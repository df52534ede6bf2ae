/*
 * Handles push broadcasts from the JPush library. For a received notification it stores the id,
 * title, alert and extra through DataHelper with a trailing 1 and closes the helper. If
 * MineFragment's badge views exist, it shows the count from getNoticeStatusCount on them. For an
 * opened notification it starts MyNoticeActivity with flag 0.
 */
package com.peldarex.yourthreportersassociation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.peldarex.yourthreportersassociation.tools.DataHelper;

/**
 * 推送接收器: a received notification is stored as a notice push and counted on the "我" red dot;
 * an opened one opens the notices.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			DataHelper dh = new DataHelper(context);
			dh.saveNoticePush(intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0),
					intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(JPushInterface.EXTRA_ALERT),
					intent.getStringExtra(JPushInterface.EXTRA_EXTRA), 1);
			int count = dh.getNoticeStatusCount();
			dh.close();
			// my_circle is static and stays null until MineFragment has created it, so the badge
			// is updated only while that view exists.
			if (MineFragment.my_circle != null) {
				MineFragment.my_circle.setVisibility(View.VISIBLE);
				MineFragment.my_circle_text.setText(String.valueOf(count));
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent notice_intent = new Intent(context, MyNoticeActivity.class);
			notice_intent.putExtra("flag", 0);
			// A receiver's context is not an activity, so starting an activity from it needs the
			// new-task flag.
			notice_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notice_intent);
		}
	}
}
