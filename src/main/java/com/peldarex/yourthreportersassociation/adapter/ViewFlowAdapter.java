/*
 * Feeds a scrolling banner with an endless run of images drawn in a cycle from a list of maps.
 * Each position is reduced modulo the list size. The image is decoded from a local file named by
 * the "img" key, or, failing that, loaded from the "img_full" URL through LoadingImageView.
 */
package com.peldarex.yourthreportersassociation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldarex.yourthreportersassociation.HomeActivity;
import com.peldarex.yourthreportersassociation.NewsDetailFragment;
import com.peldarex.yourthreportersassociation.R;
import com.peldarex.yourthreportersassociation.tools.LoadingImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {
	private static final int[] ids = {
		R.drawable.banner1,
		R.drawable.banner2,
		R.drawable.banner1 };

	private LayoutInflater mInflater;
	Fragment newContent = null;
	List<HashMap<String, String>> list = null;
	Context context = null;

	public ViewFlowAdapter(Context context, List<HashMap<String, String>> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.context = context;
		newContent =  new NewsDetailFragment();
	}

	/**
	 * Reporting Integer.MAX_VALUE items lets the flow scroll forward practically without end; the
	 * real entries repeat through position % list.size().
	 */
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the raw position rather than a map, so a caller must apply the modulo itself to
	 * reach the entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.viewflow_image_item, null);
		}
		LoadingImageView img = (LoadingImageView) convertView
				.findViewById(R.id.imgView);
		Bitmap bitmap = null;
		// The list must be non-empty because the modulo divides by its size; with three entries,
		// position 7 maps to entry 1.
		if (list.get(position % list.size()).get("img") != null) {
			try {
				FileInputStream localStream = context.openFileInput(list.get(position
						% list.size()).get("img"));
				bitmap = BitmapFactory.decodeStream(localStream);
				localStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A null bitmap here means either no "img" name or a file that failed to open or decode.
		if (bitmap != null) {
			BitmapDrawable bmpdw = new BitmapDrawable(bitmap);
		      Drawable dw =bmpdw;
			img.setBackgroundDrawable(dw);
		} else {
			img.setContext(context);
			img.setImageUrl(list.get(position % list.size()).get("img_full"));
		}

		return convertView;
	}

	
	
	private void switchFragment(Fragment fragment) {
		if (context != null && context instanceof HomeActivity) {
			System.out.println("context------------" + context);
			HomeActivity fca = (HomeActivity) context;
			fca.switchContent(fragment);
		}
	}
}
