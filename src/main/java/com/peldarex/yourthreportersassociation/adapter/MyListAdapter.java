/*
 * Binds a list of NewsInfo items to list rows showing a thumbnail, title, summary and creation
 * date. Rows are inflated once and reused through a ViewHolder kept in each view's tag. The
 * thumbnail comes from a locally stored file when that file opens and decodes; otherwise
 * LoadingImageView loads it from the thumbnail URL.
 */
package com.peldarex.yourthreportersassociation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldarex.yourthreportersassociation.R;
import com.peldarex.yourthreportersassociation.model.NewsInfo;
import com.peldarex.yourthreportersassociation.tools.LoadingImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends BaseAdapter {
	private TextView list_item_date;
	private LoadingImageView list_item_img;
	private TextView list_item_title;
	private TextView news_list_item_text;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself, not a copy, and is public, so the caller's changes show
	 * after a data-set refresh; a null argument becomes an empty ArrayList, so getCount never
	 * dereferences null.
	 */
	public List<NewsInfo> mList;
	Context context;

	public MyListAdapter(Context pContext, List<NewsInfo> pList) {
		context = pContext;
		mInflater = LayoutInflater.from(pContext);
		if (pList != null) {
			mList = pList;
		} else {
			mList = new ArrayList<NewsInfo>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids move when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// With no items nothing is built and the method returns null.
		if (getCount() == 0) {
			
		} else {
			// A recycled convertView already carries its ViewHolder in its tag, so findViewById
			// only runs for freshly inflated rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.list_item_img = (LoadingImageView) convertView
						.findViewById(R.id.list_item_img);
				holder.list_item_title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				holder.news_list_item_text = (TextView) convertView
						.findViewById(R.id.news_list_item_text);
				holder.list_item_date = (TextView) convertView
						.findViewById(R.id.list_item_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsInfo ni = mList.get(position);

			// "".equals(null) is false, so a null thumbnail falls through to the second test and
			// also hides the image.
			if ("".equals(ni.getThumbnails()) || ni.getThumbnails() == null) {
				Log.e("bitmap--", String.valueOf(position));
				holder.list_item_img.setVisibility(View.GONE);
			} else {
				// The image is shown only when a local file name exists; a missing or undecodable
				// file falls back to loading the thumbnail URL.
				if (mList.get(position).getImg_name() != null) {
					holder.list_item_img.setVisibility(View.VISIBLE);
					Bitmap bitmap = null;
					try {
						FileInputStream localStream = context.openFileInput(mList.get(position).getImg_name());
						bitmap = BitmapFactory.decodeStream(localStream);
						localStream.close();
					} catch (IOException e) {
						// A FileNotFoundException from openFileInput is an IOException, so a
						// missing file lands here and leaves bitmap null, which selects the URL
						// fallback below.
						e.printStackTrace();
					}
					Log.e("bitmap--", "0.5,0.5");
					if (bitmap != null) {
						Drawable dw = new BitmapDrawable(bitmap);
						holder.list_item_img.setBackgroundDrawable(dw);
					} else {
						Log.e("bitmap--", "22");
						holder.list_item_img.setContext(context);
						holder.list_item_img.setBackgroundUrl(ni
								.getThumbnails());
					}
				} else {
					Log.e("bitmap--", "22");
					holder.list_item_img.setContext(context);
					holder.list_item_img.setBackgroundUrl(ni.getThumbnails());
				}
			}
			holder.list_item_title.setText(ni.getTitle());
			holder.news_list_item_text.setText(ni.getSummary());
			holder.list_item_date.setText(ni.getCreated_at());
			view = convertView;
		}
		return view;
	}

	private static class ViewHolder {
		private LoadingImageView list_item_img;
		private TextView list_item_title;
		private TextView news_list_item_text;
		private TextView list_item_date;
	}
}
