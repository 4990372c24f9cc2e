/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager builds a tab per page when the row is
 * empty and makes each tab select its page. It also registers a pager listener that stores the
 * scroll position, recolors the selected tab and forwards every event to the optional
 * PageChangeListener. dispatchDraw then draws the underline from the stored position.
 */
package com.jf.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签（标题取自适配器的getPageTitle），
 * 选中的标签高亮并在下方画一条线，点击标签切换页面
 */
public class ViewPagerIndicator extends LinearLayout {

	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFF2FA4E7;

	private ViewPager mViewPager;
	private PageChangeListener onPageChangeListener;
	private Paint mPaint;
	/**
	 * The page at the left edge and the fraction scrolled past it, set by onPageScrolled and read
	 * by dispatchDraw.
	 */
	private int mCurrent = 0;
	private float mOffset = 0;

	public interface PageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_SELECTED);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	/**
	 * 关联ViewPager，并选中pos页
	 */
	public void setViewPager(ViewPager viewPager, int pos) {
		this.mViewPager = viewPager;
		PagerAdapter adapter = viewPager.getAdapter();
		// Tabs are built only when none exist, so tabs already declared in layout are kept; either
		// way every child gets a click listener.
		if (getChildCount() == 0 && adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				CharSequence title = adapter.getPageTitle(i);
				addView(newTab(title == null ? "" : title));
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrent = position;
				mOffset = positionOffset;
				invalidate();
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				highLight(position);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		viewPager.setCurrentItem(pos);
		// Set directly because onPageScrolled may not run when the pager is already on pos, which
		// would leave the underline elsewhere.
		mCurrent = pos;
		highLight(pos);
	}

	private TextView newTab(CharSequence text) {
		TextView tv = new TextView(getContext());
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setTextColor(COLOR_NORMAL);
		tv.setText(text);
		return tv;
	}

	private void highLight(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// Children from layout need not be TextViews, so only text tabs are recolored.
			if (view instanceof TextView) {
				((TextView) view).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the underline lies on top of them.
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// The tabs share the width equally. At 900 px with 3 tabs each tab is 300 px, so page 1
		// scrolled halfway (mOffset 0.5) puts the line at 450 to 750.
		float tabWidth = (float) getWidth() / count;
		float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		float left = tabWidth * (mCurrent + mOffset);
		canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), mPaint);
	}
}
