/*
 * Fragment that only inflates the news_detail layout without attaching it, since the fragment
 * manager adds the view; it has no logic of its own.
 */
package com.peldarex.yourthreportersassociation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the news page.
 */
public class NewsDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_detail, container, false);
	}
}
