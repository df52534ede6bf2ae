/*
 * Guide pager adapter; all paging behaviour comes from MyPagerAdapter over the given views.
 */
package com.peldarex.yourthreportersassociation.adapter;

import android.view.View;

import java.util.List;

/**
 * The guide pages.
 */
public class GuideAdapter extends MyPagerAdapter {

	public GuideAdapter(List<View> views) {
		super(views);
	}
}
