/*
 * Builds a sliding-menu screen. A SlidingMenu with a left and a right menu frame wraps the main
 * content layout and becomes the content view. The static page, set before this activity starts,
 * picks the section fragment for the content, and one transaction fills the two menu frames along
 * with it. Other code reaches the menu through the static mSlidingMenu and swaps fragments with
 * switchContent or switchBehindContent.
 */
package com.peldarex.yourthreportersassociation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lxh.slidingmenu.lib.SlidingMenu;

/**
 * Hosts a section (news, interviews or events, as page says) with the section menu behind it on
 * the left and the user's own menu on the right.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	/** 1 news, 2 interviews, 3 events. */
	public static int page = 1;

	/**
	 * Static so that other classes can open or close the menus; each onCreate points it at the
	 * newest HomeActivity.
	 */
	public static SlidingMenu mSlidingMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, null));
		mSlidingMenu.setSecondaryMenu(getLayoutInflater().inflate(R.layout.menu_frame_two, null));
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.slidingmenumain, null));
		setContentView(mSlidingMenu);
		// set opens the left menu and user_img opens the right one, both through onClick.
		findViewById(R.id.set).setVisibility(View.VISIBLE);
		findViewById(R.id.set).setOnClickListener(this);
		findViewById(R.id.user_img).setOnClickListener(this);

		// Any page value other than 2 or 3, including the default 1, shows the news section.
		Fragment content;
		if (page == 2) {
			content = new MicrophoneFragment();
		} else if (page == 3) {
			content = new FlagFragment();
		} else {
			content = new NewspaperFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment())
				.replace(R.id.menu_frame_two, new MineFragment())
				.replace(R.id.slidingmenumain, content).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			mSlidingMenu.showMenu();
			break;
		case R.id.user_img:
			mSlidingMenu.showSecondaryMenu();
			break;
		}
	}

	/** Replaces the section shown above the menus. */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slidingmenumain, fragment).commit();
		// Slides any open menu closed so the new section is seen at once.
		mSlidingMenu.showContent();
	}

	/** Replaces the section menu. */
	public void switchBehindContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, fragment).commit();
	}
}
