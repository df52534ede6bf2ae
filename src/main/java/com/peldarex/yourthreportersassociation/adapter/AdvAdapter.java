/*
 * Banner pager adapter over a list of maps that hold prebuilt views and URLs. Each page reuses the
 * view stored under "view" instead of inflating one, so the list owns the views. A tap moves
 * NewspaperFragment's static pager to page 1, shows its back button and loads the map's URL.
 */
package com.peldarex.yourthreportersassociation.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peldarex.yourthreportersassociation.NewspaperFragment;

import java.util.HashMap;
import java.util.List;

/**
 * The banner pager: each page is the "view" of its map; tapping it opens the map's "url" in the
 * news page, as a tapped list item does.
 */
public class AdvAdapter extends PagerAdapter {

	private List<HashMap<String, Object>> list;

	public AdvAdapter(Context context, List<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each map must hold a View under "view" and a String under "url".
		View view = (View) list.get(position).get("view");
		final String url = (String) list.get(position).get("url");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewspaperFragment.news_viewpager.setCurrentItem(1);
				NewspaperFragment.back.setVisibility(View.VISIBLE);
				NewspaperFragment.webviewshow(url);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
