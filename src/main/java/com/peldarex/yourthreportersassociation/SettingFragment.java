/*
 * Settings page fragment: push opens PushActivity, and logging out wipes every key of the
 * user_info preferences. PayActivity reads the user id from that same store, so a payment after
 * logout asks for login. The hosting activity's title is set in onActivityCreated, once the
 * activity's views exist.
 */
package com.peldarex.yourthreportersassociation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 设置: push settings and logging out.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		view.findViewById(R.id.push).setOnClickListener(this);
		view.findViewById(R.id.exit_login).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.title_text)).setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push:
			startActivity(new Intent(getActivity(), PushActivity.class));
			break;
		case R.id.exit_login:
			// clear removes all keys, not only the id, and commit writes them synchronously before
			// the toast shows.
			getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
			Toast.makeText(getActivity(), "已退出登录", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
