/*
 * Push-settings screen that only shows its layout; the back icon and the back key both close it.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/**
 * 推送设置
 */
public class PushActivity extends Activity implements
		OnClickListener {

	ImageView push_set_back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_set);
		push_set_back = (ImageView) findViewById(R.id.push_set_back);
		push_set_back.setOnClickListener(this);
	}
	
	/*
	 * 判断当前接收到的按键是否为 返回键 ,如果点击的是返回键 则关闭当前界面
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key finishes with a slide animation and returns true; the back icon
				// below closes the screen without a custom animation.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_set_back:
			finish();
			break;
		default:
			break;
		}
	}
}
