/*
 * Stretches the first child of the ScrollView's single container while the user drags down at the
 * top, and snaps it back to its resting height on release. The resting height comes only from
 * setHeaderLayoutParams; until that sets a positive height, every touch goes straight to
 * ScrollView.
 */
package com.jf.component.zoomscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉时头部放大的ScrollView。唯一的子视图是一个纵向布局，它的第一个子视图为头部，
 * 在顶部下拉时头部随手指拉高，松手后恢复原高度
 */
public class PullToZoomScrollViewEx extends ScrollView {

	/**
	 * A 100 px drag from the start point adds 50 px to the header.
	 */
	private static final float FRICTION = 2.0f;

	private int mHeaderHeight = 0;
	private float mLastMotionY = -1;
	private boolean isZooming = false;

	public PullToZoomScrollViewEx(Context context) {
		super(context);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 头部视图：子布局中的第一个视图
	 */
	public View getHeaderView() {
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) getChildAt(0);
			if (container.getChildCount() > 0) {
				return container.getChildAt(0);
			}
		}
		return null;
	}

	/**
	 * 设置头部的宽高
	 */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		View header = getHeaderView();
		if (header != null) {
			header.setLayoutParams(layoutParams);
			// MATCH_PARENT or WRAP_CONTENT store a negative value here, which leaves zooming off.
			mHeaderHeight = layoutParams.height;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View header = getHeaderView();
		if (header == null || mHeaderHeight <= 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastMotionY == -1) {
				mLastMotionY = ev.getY();
			}
			// mLastMotionY is not advanced during moves, so delta is the total distance since the
			// down event.
			float delta = ev.getY() - mLastMotionY;
			// Once zooming starts it continues even when the finger moves back up; Math.max keeps
			// the header from shrinking below its resting height.
			if (getScrollY() == 0 && (delta > 0 || isZooming)) {
				isZooming = true;
				ViewGroup.LayoutParams lp = header.getLayoutParams();
				lp.height = Math.max(mHeaderHeight, (int) (mHeaderHeight + delta / FRICTION));
				header.setLayoutParams(lp);
				// Consuming the move keeps ScrollView from scrolling while the header stretches.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastMotionY = -1;
			if (isZooming) {
				isZooming = false;
				ViewGroup.LayoutParams lp = header.getLayoutParams();
				lp.height = mHeaderHeight;
				header.setLayoutParams(lp);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
