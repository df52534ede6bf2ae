package com.lxh.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the SlidingMenu library, which no registry serves. The content
 * lies above a menu on the left and a secondary menu on the right; opening one moves the content
 * aside. A sideways swipe opens a menu (rightwards the left one) or closes the open one, unless
 * it starts on an ignored view. showContent closes an open menu and then calls the listener
 * given by setOnClosedListener.
 */
public class SlidingMenu extends FrameLayout {

	public interface OnClosedListener {
		void onClosed();
	}

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	/** 0 closed, 1 menu open, 2 secondary menu open. */
	private int mOpen;
	private OnClosedListener mClosedListener;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final int mTouchSlop;
	private final int mBehindWidth;
	private float mDownX;
	private float mDownY;
	private boolean mSwipeDone;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The menu width is fixed here at four fifths of the screen; the SlidingMenu library sets
		// it through its behind offset or width setters.
		mBehindWidth = getResources().getDisplayMetrics().widthPixels * 4 / 5;
	}

	public void setContent(View content) {
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mMenu = addBehind(menu, Gravity.LEFT);
	}

	public void setSecondaryMenu(View menu) {
		mSecondaryMenu = addBehind(menu, Gravity.RIGHT);
	}

	private View addBehind(View menu, int gravity) {
		menu.setVisibility(View.INVISIBLE);
		addView(menu, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, gravity));
		return menu;
	}

	public void showMenu() {
		open(1);
	}

	public void showSecondaryMenu() {
		open(2);
	}

	public boolean isMenuShowing() {
		return mOpen != 0;
	}

	/**
	 * Menus and content jump into place, unlike the library, which slides the content aside.
	 */
	private void open(int side) {
		mOpen = side;
		mMenu.setVisibility(side == 1 ? View.VISIBLE : View.INVISIBLE);
		mSecondaryMenu.setVisibility(side == 2 ? View.VISIBLE : View.INVISIBLE);
		mContent.setTranslationX(side == 1 ? mBehindWidth : side == 2 ? -mBehindWidth : 0);
	}

	public void showContent() {
		if (mOpen == 0) {
			return;
		}
		open(0);
		// The listener runs on a later pass of the looper, not when a closing animation ends as in
		// the library.
		post(new Runnable() {
			@Override
			public void run() {
				if (mClosedListener != null) {
					mClosedListener.onClosed();
				}
			}
		});
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void addIgnoredView(View view) {
		mIgnoredViews.add(view);
	}

	public void clearIgnoredViews() {
		mIgnoredViews.clear();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		swipe(ev);
		return true;
	}

	/** Follows one gesture; true once it has been taken as a swipe. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mSwipeDone = startsOnIgnoredView(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			if (!mSwipeDone && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getRawY() - mDownY)) {
				mSwipeDone = true;
				if (mOpen != 0) {
					showContent();
				} else {
					open(dx > 0 ? 1 : 2);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean startsOnIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View view : mIgnoredViews) {
			if (view.isShown() && view.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
