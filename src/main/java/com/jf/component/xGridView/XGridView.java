/*
 * Makes a GridView measure tall enough for every row at once, so a scrolling parent lays out the
 * whole grid instead of one row's height.
 */
package com.jf.component.xGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度展开到全部内容，用于放在ScrollView或列表头中
 */
public class XGridView extends GridView {

	public XGridView(Context context) {
		super(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit;
		// AT_MOST with this huge limit lets the grid add up all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
