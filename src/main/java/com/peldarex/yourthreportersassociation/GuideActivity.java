/*
 * Shows a four-page image walkthrough in a ViewPager with a row of dot indicators beneath it.
 * onCreate registers the activity with SysApplication, builds the pages and dots in setUpView, and
 * only then attaches the listeners, since they use the dot list and button that setUpView fills.
 * Selecting a page fills its dot, and the last page swaps the dots for a button that opens
 * NewHomeActivity.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldarex.yourthreportersassociation.adapter.GuideAdapter;
import com.peldarex.yourthreportersassociation.tools.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

	private ViewPager viewPager;
	private LinearLayout point;
	/**
	 * Dot indicators, one per guide page in page order, so index i in this list matches pager
	 * position i.
	 */
	private List<ImageView> iv = null;
	private ImageView btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		SysApplication.getInstance().addActivity(this);

		setUpView();
		addListener();

	}

	private void addListener() {

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example: selecting position 2 fills dot 2 and clears dots 0, 1 and 3, so exactly
				// one dot is filled at a time.
				for (int i = 0; i < iv.size(); i++) {
					if (i == position) {
						iv.get(i).setImageResource(R.drawable.point_shi);
					} else {
						iv.get(i).setImageResource(R.drawable.point_kong);
					}
				}

				// The last guide page shows the start button instead of the page dots
				if (position == 3) {
					btn.setVisibility(View.VISIBLE);
					point.setVisibility(View.GONE);
				} else {
					btn.setVisibility(View.GONE);
					point.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(GuideActivity.this,
						NewHomeActivity.class));
			}
		});
	}

	private void setUpView() {
		point = (LinearLayout) findViewById(R.id.point);
		btn = (ImageView) findViewById(R.id.guide_button);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpage);

		List<View> guides = new ArrayList<View>();
		ImageView view2 = new ImageView(this);
		view2.setImageResource(R.drawable.guide_2);
		guides.add(view2);

		ImageView view3 = new ImageView(this);
		view3.setImageResource(R.drawable.guide_3);
		guides.add(view3);

		ImageView view4 = new ImageView(this);
		view4.setImageResource(R.drawable.guide_4);
		guides.add(view4);

		ImageView view5 = new ImageView(this);
		view5.setImageResource(R.drawable.guide_5);
		guides.add(view5);

		GuideAdapter adapter = new GuideAdapter(guides);
		viewPager.setAdapter(adapter);

		iv = new ArrayList<ImageView>();
		// One dot is made per guide page, so adding a page adds a dot; the fixed position 3 check
		// in the page listener has to follow the page count.
		for (int i = 0; i < guides.size(); i++) {
			ImageView imageView_point = new ImageView(this);
			imageView_point.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Padding is in pixels: 10 on each side separates neighbouring dots.
			imageView_point.setPadding(10, 0, 10, 0);
			imageView_point.setImageResource(R.drawable.point_kong);
			point.addView(imageView_point);
			iv.add(imageView_point);
		}
		// The listener is attached only after this method returns, so the dot for the opening page
		// 0 is filled here by hand.
		iv.get(0).setImageResource(R.drawable.point_shi);
	}

}
