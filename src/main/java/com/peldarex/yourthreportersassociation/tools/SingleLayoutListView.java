/*
 * Tracks the pull on the header in onTouchEvent and runs refresh and load-more through the flags
 * mRefreshing and mLoading. These flags stay set until the caller calls onRefreshComplete or
 * onLoadMoreComplete. A drag counts only when it starts with the first row visible, and half the
 * finger travel is compared with mHeadHeight. Load-more runs on a footer tap or on an idle scroll
 * to the last row. It runs only when setCanLoadMore has added the footer and a listener is set.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldarex.yourthreportersassociation.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with its own pull-to-refresh header, added in the constructor so that item positions
 * start at 1, and a load-more footer after the data. Pulling the header down past its height and
 * releasing refreshes; the footer loads more when tapped or, with auto load, when the list is
 * scrolled to its end. With nothing set it is a plain list with that header.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private View mHeadContent;
	private View mArrow;
	private ProgressBar mHeadProgress;
	private TextView mTips;
	private TextView mLastUpdated;
	private View mEndRootView;
	private ProgressBar mEndProgress;
	private TextView mEndText;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * All switches default to false, so refresh and load-more stay off until they are turned on.
	 */
	private boolean mCanRefresh;
	private boolean mCanLoadMore;
	private boolean mIsAutoLoadMore;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no pull is being tracked; a value of 0 or more is the Y of the ACTION_DOWN that
	 * began the pull.
	 */
	private float mStartY = -1;
	private final float mHeadHeight;

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View head = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		mHeadContent = head.findViewById(R.id.head_contentLayout);
		mArrow = head.findViewById(R.id.head_arrowImageView);
		mHeadProgress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		mTips = (TextView) head.findViewById(R.id.head_tipsTextView);
		mLastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		mHeadContent.setVisibility(View.GONE);
		// Passing isSelectable false keeps the header from being clicked or selected as an item.
		addHeaderView(head, null, false);

		mEndRootView = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		mEndProgress = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndText = (TextView) mEndRootView.findViewById(R.id.load_more);
		// A footer tap goes through loadMore, so the same guards apply as for auto load.
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// 56 dp converted to pixels, e.g. 112 px at density 2.0.
		mHeadHeight = 56 * getResources().getDisplayMetrics().density;
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		// The footer is added or removed only when the value really changes, so repeated calls
		// never add it twice.
		if (canLoadMore && !mCanLoadMore) {
			addFooterView(mEndRootView, null, false);
		} else if (!canLoadMore && mCanLoadMore) {
			removeFooterView(mEndRootView);
		}
		mCanLoadMore = canLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mIsAutoLoadMore = autoLoadMore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanRefresh && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag that starts while the list is scrolled down is ignored for refresh and
				// only scrolls the list.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY >= 0) {
					// Halving the travel means the finger must move more than twice mHeadHeight
					// before the release text shows, e.g. over 224 px at density 2.0.
					float pulled = (ev.getY() - mStartY) / 2;
					mHeadContent.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
					mTips.setText(pulled > mHeadHeight ? R.string.p2refresh_release_refresh
							: R.string.p2refresh_pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Applies the move step's test to the release position; a pull under the threshold
				// only hides the header.
				if (mStartY >= 0 && (ev.getY() - mStartY) / 2 > mHeadHeight) {
					refresh();
				} else {
					mHeadContent.setVisibility(View.GONE);
				}
				mStartY = -1;
				break;
			}
		}
		// Every event also reaches ListView, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		// Set before the listener is called, so further pulls are ignored until onRefreshComplete.
		mRefreshing = true;
		mArrow.setVisibility(View.GONE);
		mHeadProgress.setVisibility(View.VISIBLE);
		mTips.setText(R.string.p2refresh_doing_head_refresh);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/** Closes the header once the refreshed data is in. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeadContent.setVisibility(View.GONE);
		mArrow.setVisibility(View.VISIBLE);
		mHeadProgress.setVisibility(View.GONE);
		mTips.setText(R.string.p2refresh_pull_to_refresh);
		// Stamps the completion time, to the minute, into the last-updated line.
		mLastUpdated.setText(getResources().getString(R.string.p2refresh_refresh_lasttime,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	private void loadMore() {
		// Stops a second request while one is pending, and any request while the footer is not
		// attached.
		if (!mCanLoadMore || mLoading || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		mEndProgress.setVisibility(View.VISIBLE);
		mEndText.setText(R.string.p2refresh_doing_end_refresh);
		mLoadMoreListener.onLoadMore();
	}

	/** Resets the footer once the added data is in. */
	public void onLoadMoreComplete() {
		mLoading = false;
		mEndProgress.setVisibility(View.GONE);
		mEndText.setText(R.string.p2refresh_end_click_load_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer, so this is true when the footer row is in
		// view.
		if (mIsAutoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	/**
	 * Empty; only the scroll state change decides auto load.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
