/*
 * Adds pull-to-refresh and load-more to a ListView by inserting a header of zero height and a
 * tappable footer, then reading raw finger movement in onTouchEvent. Dragging down at the top
 * grows the header; releasing past the threshold locks it open and calls onRefresh until
 * stopRefresh collapses it. Dragging up at the end, or tapping the footer, calls onLoadMore until
 * stopLoadMore. The listener, the two busy flags and the header height are the state shared
 * between touch handling and the public stop methods.
 */
package com.jf.component.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterView;

	/**
	 * -1 means no gesture is under way; the first event seen seeds it when the down event never
	 * arrived here.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance dragged while the last row is visible; it is compared with mRefreshHeight on
	 * release.
	 */
	private float mPullUp = 0;
	/**
	 * Threshold for both a refresh and the load-more drag, and the height the header holds while
	 * refreshing; 60dp, e.g. 120 px at density 2.
	 */
	private int mRefreshHeight;
	/**
	 * True from a release past the threshold until stopRefresh; while set, the header cannot be
	 * dragged.
	 */
	private boolean mPullRefreshing = false;
	/**
	 * Keeps onLoadMore from being called again before stopLoadMore.
	 */
	private boolean mPullLoading = false;
	private boolean mEnablePullLoad = false;
	private boolean mFooterAdded = false;

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		// The header starts at height 0 and cannot be selected, so the list looks ordinary until
		// pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		setHeaderHeight(0);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(mRefreshHeight);
		mFooterView.setText(R.string.xlistview_header_hint_up);
		// A tap goes through the same guard as the drag, so it does nothing while disabled or
		// already loading.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 页脚在setAdapter之前加入
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Even when hidden with GONE the footer stays in the list, so getCount still includes it.
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterView.setText(R.string.xlistview_header_hint_up);
	}

	/**
	 * 下拉头中显示的刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 刷新结束，收起下拉头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// Collapses the header even when no refresh was running.
		setHeaderHeight(0);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterView.setText(R.string.xlistview_header_hint_up);
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// A negative height from an upward drag clamps to 0.
		lp.height = height < 0 ? 0 : height;
		// 高度为0时隐藏内容，使下拉头测量高度为0
		mHeaderHint.setVisibility(lp.height > 0 ? VISIBLE : GONE);
		mHeaderTime.setVisibility(lp.height > 0 ? VISIBLE : GONE);
		mHeaderView.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top, and not while a refresh holds the header, does a drag resize it; an
			// already open header also follows upward moves so it can be pushed shut.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& (mHeaderView.getHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (mHeaderView.getHeight() + deltaY / OFFSET_RADIO));
				// getHeight reports the last layout pass, so the hint is judged on the height
				// before this move's change.
				mHeaderHint.setText(mHeaderView.getHeight() > mRefreshHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		default:
			// Every action other than down and move, including up and cancel, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing && mHeaderView.getHeight() > 0) {
				// Released past the threshold: lock open at mRefreshHeight and start a refresh;
				// otherwise snap closed.
				if (mHeaderView.getHeight() > mRefreshHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (getLastVisiblePosition() == getCount() - 1 && mPullUp > mRefreshHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
