/*
 * A ViewPager whose touch methods both return false. It never intercepts touches, so they reach
 * its children, and it never consumes them, so a drag does not move it.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The list/page pager: its pages change only through setCurrentItem, never by a swipe.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
