/*
 * Drives the side menu that chooses the home screen section: newspaper, microphone, flag or
 * settings. On creation it marks the entry that matches HomeActivity.page and shows a count badge
 * for each section from the getcategorynumber preferences. A tap on newspaper, microphone or flag
 * highlights that row and sets its count to "0". Every tap writes "0" under flag in
 * user_detail_info, hides the save view and closes the sliding menu. The chosen content fragment
 * is then swapped in through HomeActivity once the menu reports it has closed.
 */
package com.peldarex.yourthreportersassociation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxh.slidingmenu.lib.SlidingMenu;

public class MenuFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Clickable menu rows. The current section's row gets a dark background and the others a
	 * transparent one.
	 */
	RelativeLayout news_paper = null;

	RelativeLayout microphone = null;

	RelativeLayout flag = null;

	RelativeLayout settings = null;

	RelativeLayout menu = null;

	LinearLayout menu_logo = null;

	/**
	 * One marker image per row. unshow hides all three, and then only the current row's marker is
	 * shown again.
	 */
	ImageView news_paper_t = null;

	ImageView microphone_t = null;

	ImageView flag_t = null;

	TextView login_or_userinfo = null;

	TextView save = null;

	/**
	 * Badge containers and their texts, one pair per section, filled from getcategorynumber
	 * counts.
	 */
	RelativeLayout news_paper_circle;

	RelativeLayout microphone_circle;

	RelativeLayout flag_circle;

	TextView news_paper_text;

	TextView microphone_circle_text;

	TextView flag_circle_text;

	/**
	 * Holds per-section counts as strings under news_number, interview_number and events_number.
	 */
	SharedPreferences getcategorynumber = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.menu, container, false);
	}

	SharedPreferences userInfo = null;

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init runs first because the branches below use the views it binds.
		init();
		userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		getcategorynumber = getActivity().getSharedPreferences(
				"getcategorynumber", 0);
		// Page 1, 2 and 3 select newspaper, microphone and flag. Any other value keeps init's
		// default of the newspaper marker, with no row background changed.
		if (HomeActivity.page == 1)
		{
			unshow();
			news_paper.setBackgroundColor(getResources().getColor(R.color.menu_black));
			flag.setBackgroundColor(Color.TRANSPARENT);
			microphone.setBackgroundColor(Color.TRANSPARENT);
			news_paper_t.setVisibility(View.VISIBLE);
		} else if (HomeActivity.page == 2)
		{
			unshow();
			microphone.setBackgroundColor(Color.BLACK);
			flag.setBackgroundColor(Color.TRANSPARENT);
			news_paper.setBackgroundColor(Color.TRANSPARENT);
			microphone_t.setVisibility(View.VISIBLE);
		} else if (HomeActivity.page == 3)
		{
			unshow();
			flag.setBackgroundColor(Color.BLACK);
			news_paper.setBackgroundColor(Color.TRANSPARENT);
			microphone.setBackgroundColor(Color.TRANSPARENT);
			flag_t.setVisibility(View.VISIBLE);
		}
		// The same rule applies to all three counts: a missing, empty or "0" value hides the
		// badge, and any other number shows it, so "3" displays 3.
		String news_number = getcategorynumber.getString("news_number", null);
		if (news_number == null || "".equals(news_number))
		{
			news_paper_circle.setVisibility(View.GONE);
		} else
		{
			if(Integer.valueOf(news_number)==0)
			{
				news_paper_circle.setVisibility(View.GONE);
			}else
			{
				news_paper_circle.setVisibility(View.VISIBLE);
				news_paper_text.setText(news_number);
			}
			
		}

		String events_number = getcategorynumber
				.getString("events_number", null);
		if (events_number == null || "".equals(events_number))
		{
			flag_circle.setVisibility(View.GONE);
		} else
		{
			if(Integer.valueOf(events_number)==0)
			{
				flag_circle.setVisibility(View.GONE);
			}else{
				flag_circle.setVisibility(View.VISIBLE);
				flag_circle_text.setText(events_number);
			}
			
		}

		String interview_number = getcategorynumber.getString("interview_number", null);
		if (interview_number == null || "".equals(interview_number))
		{
			microphone_circle.setVisibility(View.GONE);
		} else
		{
			if(Integer.valueOf(interview_number)==0)
			{
				microphone_circle.setVisibility(View.GONE);
			}else
			{
				microphone_circle.setVisibility(View.VISIBLE);
				microphone_circle_text.setText(interview_number);
			}
			
		}

		// Only the four section rows get listeners; login_or_userinfo gets none here.
		news_paper.setOnClickListener(this);
		microphone.setOnClickListener(this);
		flag.setOnClickListener(this);
		settings.setOnClickListener(this);
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * Binds every view from the activity's layout. It starts with the newspaper marker shown and
	 * the others hidden, and opens the user_detail_info preferences that onClick writes to.
	 */
	private void init()
	{
		news_paper = (RelativeLayout) getActivity().findViewById(
				R.id.news_paper);
		microphone = (RelativeLayout) getActivity()
				.findViewById(R.id.microphone);
		flag = (RelativeLayout) getActivity().findViewById(R.id.flag);
		settings = (RelativeLayout) getActivity().findViewById(R.id.settings);
		news_paper_t = (ImageView) getActivity().findViewById(R.id.news_paper_t);
		microphone_t = (ImageView) getActivity().findViewById(R.id.microphone_t);
		flag_t = (ImageView) getActivity().findViewById(R.id.flag_t);
		login_or_userinfo = (TextView) getActivity().findViewById(
				R.id.login_or_userinfo);
		news_paper_t.setVisibility(View.VISIBLE);
		microphone_t.setVisibility(View.INVISIBLE);
		flag_t.setVisibility(View.INVISIBLE);

		news_paper_circle = (RelativeLayout) getActivity().findViewById(
				R.id.news_paper_circle);
		microphone_circle = (RelativeLayout) getActivity().findViewById(
				R.id.microphone_circle);
		flag_circle = (RelativeLayout) getActivity().findViewById(
				R.id.flag_circle);

		news_paper_text = (TextView) getActivity().findViewById(
				R.id.news_paper_text);
		microphone_circle_text = (TextView) getActivity().findViewById(
				R.id.microphone_circle_text);
		flag_circle_text = (TextView) getActivity().findViewById(
				R.id.flag_circle_text);

		sp = getActivity().getSharedPreferences("user_detail_info", Context.MODE_PRIVATE);
		save = (TextView) getActivity().findViewById(R.id.save);
		logo_w_h();

	}

	/**
	 * INVISIBLE keeps each marker's space in the layout, so rows do not shift when the highlight
	 * moves.
	 */
	private void unshow()
	{
		news_paper_t.setVisibility(View.INVISIBLE);
		microphone_t.setVisibility(View.INVISIBLE);
		flag_t.setVisibility(View.INVISIBLE);
	}

	/**
	 * Forwards to HomeActivity.switchContent only when HomeActivity hosts this fragment; in any
	 * other host a menu choice swaps nothing.
	 */
	private void switchFragment(Fragment fragment)
	{
		if (getActivity() != null
				&& getActivity() instanceof HomeActivity)
		{
			HomeActivity fca = (HomeActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	/**
	 * Opened in init. Every tap in onClick writes "0" under flag here.
	 */
	private SharedPreferences sp;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.microphone:
			
			unshow();
			microphone.setBackgroundColor(Color.BLACK);
			flag.setBackgroundColor(Color.TRANSPARENT);
			news_paper.setBackgroundColor(Color.TRANSPARENT);
			microphone_t.setVisibility(View.VISIBLE);
			sp.edit().putString("flag", "0").commit();
			getcategorynumber.edit().putString("interview_number", "0").commit();
			save.setVisibility(View.INVISIBLE);
			// Storing the page keeps the highlight right when this fragment is created again.
			HomeActivity.page = 2;
			// The content fragment is created in the closed listener, not here, on the next close
			// only. Each choice replaces the listener set by the previous one.
			HomeActivity.mSlidingMenu.showContent();
			HomeActivity.mSlidingMenu
					.setOnClosedListener(new SlidingMenu.OnClosedListener()
					{
						@Override
						public void onClosed()
						{
							// Removed before the switch so that a later close without a new choice
							// does not replace the content a second time.
							HomeActivity.mSlidingMenu.setOnClosedListener(null);
							Fragment newContent = new MicrophoneFragment();
							if (newContent != null)
								switchFragment(newContent);
						}

					});
			// Empties the sliding menu's ignored-view list; the newspaper case does not do this.
			HomeActivity.mSlidingMenu.clearIgnoredViews();

			break;
		case R.id.flag:
			unshow();
			flag.setBackgroundColor(Color.BLACK);
			news_paper.setBackgroundColor(Color.TRANSPARENT);
			microphone.setBackgroundColor(Color.TRANSPARENT);
			flag_t.setVisibility(View.VISIBLE);
			sp.edit().putString("flag", "0").commit();
			getcategorynumber.edit().putString("events_number", "0").commit();
			save.setVisibility(View.INVISIBLE);

			HomeActivity.mSlidingMenu.showContent();
			HomeActivity.page = 3;
			HomeActivity.mSlidingMenu
					.setOnClosedListener(new SlidingMenu.OnClosedListener()
					{
						@Override
						public void onClosed()
						{
							HomeActivity.mSlidingMenu.setOnClosedListener(null);
							Fragment newContent = new FlagFragment();
							if (newContent != null)
								switchFragment(newContent);
						}

					});
			HomeActivity.mSlidingMenu.clearIgnoredViews();
			break;
		case R.id.news_paper:
			unshow();
			news_paper.setBackgroundColor(Color.BLACK);
			flag.setBackgroundColor(Color.TRANSPARENT);
			microphone.setBackgroundColor(Color.TRANSPARENT);
			news_paper_t.setVisibility(View.VISIBLE);
			sp.edit().putString("flag", "0").commit();
			getcategorynumber.edit().putString("news_number", "0").commit();
			save.setVisibility(View.INVISIBLE);
			HomeActivity.page = 1;
			HomeActivity.mSlidingMenu.showContent();
			HomeActivity.mSlidingMenu
					.setOnClosedListener(new SlidingMenu.OnClosedListener()
					{
						@Override
						public void onClosed()
						{
							HomeActivity.mSlidingMenu.setOnClosedListener(null);
							Fragment newContent = new NewspaperFragment();
							if (newContent != null)
								switchFragment(newContent);
						}

					});
			break;
		// Settings changes neither page, highlight nor any badge count. It only resets flag, hides
		// save and swaps in SettingFragment after the close.
		case R.id.settings:
			sp.edit().putString("flag", "0").commit();
			save.setVisibility(View.INVISIBLE);
			HomeActivity.mSlidingMenu.showContent();
			HomeActivity.mSlidingMenu
					.setOnClosedListener(new SlidingMenu.OnClosedListener()
					{
						@Override
						public void onClosed()
						{
							HomeActivity.mSlidingMenu.setOnClosedListener(null);
							Fragment newContent = new SettingFragment();
							if (newContent != null)
								switchFragment(newContent);
						}

					});
			HomeActivity.mSlidingMenu.clearIgnoredViews();
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	private void logo_w_h()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
