/*
 * Runs the "mine" panel. It inflates the layout, sends every row's clicks to one handler, and on
 * each resume shows the stored name and avatar when the "user_info" preferences hold status 1. The
 * click handler reads the same preferences. Rows that need a user id show a login toast when no id
 * is stored. Otherwise they open a list screen with a type extra (1 interview, 2 activity, 3
 * collect) or the notice screen. Tapping the info row while not logged in closes the sliding menu,
 * and once it has closed, the login fragment replaces the home content.
 */
package com.peldarex.yourthreportersassociation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.LoadingImageView;
import com.lxh.slidingmenu.lib.SlidingMenu;

public class MineFragment extends Fragment implements View.OnClickListener {

	RelativeLayout info = null;// 用户信息
	RelativeLayout my_interview = null;// 我的采访
	RelativeLayout my_activity = null;// 我的活动
	RelativeLayout my_collect = null;// 我的收藏
	RelativeLayout my_notice = null;// 我的通知
	/**
	 * Static, so the notice badge and its text are shared by every instance of this fragment; they
	 * are hidden in onActivityCreated and again when notices are opened.
	 */
	static RelativeLayout my_circle = null;// "我"的小红点
	static TextView my_circle_text = null;// "我"的小红点
	RelativeLayout my_medal = null;// 我的勋章
	RelativeLayout my_integral = null;// 我的积分

	TextView login_or_userinfo = null;// 登录或用户信息
	LoadingImageView img = null;// 头像
	SharedPreferences userInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onResume and onClick rely on this field, and the lifecycle runs onActivityCreated before
		// onResume, so it is already set when they run.
		userInfo = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);

		// Views are found through the activity, not through the inflated fragment view, so these
		// ids must be unique in the activity's whole view tree.
		img = (LoadingImageView) getActivity().findViewById(R.id.img);

		// 用户名
		login_or_userinfo = (TextView) getActivity().findViewById(
				R.id.login_or_userinfo);
		info = (RelativeLayout) getActivity().findViewById(R.id.info);
		my_interview = (RelativeLayout) getActivity().findViewById(
				R.id.my_interview);
		my_activity = (RelativeLayout) getActivity().findViewById(
				R.id.my_activity);
		my_collect = (RelativeLayout) getActivity().findViewById(R.id.my_collect);
		my_notice = (RelativeLayout) getActivity().findViewById(R.id.my_notice);
		my_medal = (RelativeLayout) getActivity().findViewById(R.id.my_medal);
		my_integral = (RelativeLayout) getActivity()
				.findViewById(R.id.my_integral);

		// 我
		my_circle = (RelativeLayout) getActivity().findViewById(R.id.my_circle);
		my_circle_text = (TextView) getActivity()
				.findViewById(R.id.my_circle_text);
		my_circle.setVisibility(View.GONE);

		info.setOnClickListener(this);
		my_interview.setOnClickListener(this);
		my_activity.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		my_notice.setOnClickListener(this);
		my_medal.setOnClickListener(this);
		my_integral.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Status is stored as a string; Integer.valueOf throws NumberFormatException on a
		// non-numeric value. If status is missing or not 1, the name and avatar are left as they
		// were.
		String status = userInfo.getString("status", null);
		// 已登录
		if (status != null) {
			if (Integer.valueOf(status) == 1) {
				// 用户名,头像
				login_or_userinfo.setText(userInfo.getString("name", null));
				img.setContext(getActivity());
				img.setBackgroundUrl(userInfo.getString("avatar_path", null));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Built once per click, but only the interview, activity and collect rows use it; they
		// differ only in the "type" extra.
		Intent my_intent = new Intent(getActivity(),
				MyInterviewActivityCollectActivity.class);
		// These rows check only whether an id is stored, not the status value, so an id with
		// status other than 1 still opens them.
		String user_id = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE).getString("id", null);

		switch (v.getId()) {
		// 用户信息
		case R.id.info:
			String status = userInfo.getString("status", null);
			// 若已登录，跳转到用户页面
			if (status != null) {
				if (Integer.valueOf(status) == 1) {
					Intent intent = new Intent(getActivity(),
							UserInfoActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else {
					// 显示内容界面
					HomeActivity.mSlidingMenu.showContent();

					// Swapping in the login fragment waits for the closed callback, so the switch
					// happens after the menu has finished closing.
					HomeActivity.mSlidingMenu
							.setOnClosedListener(new SlidingMenu.OnClosedListener() {
								@Override
								public void onClosed() {
									// Only this close shows the login; later ones leave the content.
									HomeActivity.mSlidingMenu.setOnClosedListener(null);
									Fragment newContent = new LoginFragment();
									if (newContent != null) {
										switchFragment(newContent);
									}
								}
							});

					HomeActivity.mSlidingMenu.clearIgnoredViews();
				}
			} else {
				// 显示内容界面
				HomeActivity.mSlidingMenu.showContent();

				HomeActivity.mSlidingMenu
						.setOnClosedListener(new SlidingMenu.OnClosedListener() {
							@Override
							public void onClosed() {
								// Cleared first, as in the branch above, so only this close swaps
								// in the login fragment.
								HomeActivity.mSlidingMenu.setOnClosedListener(null);
								Fragment newContent = new LoginFragment();
								if (newContent != null) {
									switchFragment(newContent);
								}
							}
						});

				HomeActivity.mSlidingMenu.clearIgnoredViews();
			}
			break;
		// 我的采访
		case R.id.my_interview:
			if (user_id == null) {
				Toast.makeText(getActivity(), "请登录", 3000).show();
			} else {
				// Type 1 selects the interview list in the shared list screen; types 2 and 3 below
				// select activities and collections.
				my_intent.putExtra("type", 1);
				startActivity(my_intent);
			}

			break;
		// 我的活动
		case R.id.my_activity:
			if (user_id == null) {
				Toast.makeText(getActivity(), "请登录", 3000).show();
			} else {
				my_intent.putExtra("type", 2);
				startActivity(my_intent);
			}
			break;
		// 我的通知
		case R.id.my_notice:
			if (user_id == null) {
				Toast.makeText(getActivity(), "请登录", 3000).show();
			} else {
				// 再次读取用户id
				if (getActivity().getSharedPreferences("user_info",
						Context.MODE_PRIVATE).getString("id", null) != null) {
					// 删除我的通知推送
					DataHelper dh = new DataHelper(getActivity());
					// Stored notice pushes are deleted and the static badge is hidden before the
					// notice screen opens, so returning to this panel shows no badge.
					dh.deleteMyNoticepush();
					dh.close();

					if (my_circle != null) {
						my_circle.setVisibility(View.GONE);
					}

				}

				Intent notice_intent = new Intent(getActivity(),
						MyNoticeActivity.class);
				// Flag 1 is passed to the notice screen on every open from this panel.
				notice_intent.putExtra("flag", 1);
				startActivity(notice_intent);
			}
			break;
		// 我的收藏
		case R.id.my_collect:
			if (user_id == null) {
				Toast.makeText(getActivity(), "请登录", 3000).show();
			} else {
				my_intent.putExtra("type", 3);
				startActivity(my_intent);
			}
			break;
		// 我的勋章
		case R.id.my_medal:
			Toast.makeText(getActivity(), "正在筹备中。。。", 3000).show();
			break;
		// 我的积分
		case R.id.my_integral:
			Toast.makeText(getActivity(), "正在筹备中。。。", 3000).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换Fragment切换侧滑栏
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// A detached fragment has no activity, so this returns and nothing is switched.
		if (getActivity() == null) {
			return;
		}
		// Only a HomeActivity host can swap content; any other host ignores the request.
		if (getActivity() instanceof HomeActivity) {
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.switchContent(fragment);
		}
	}
}
