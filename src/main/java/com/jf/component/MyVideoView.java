/*
 * Replaces VideoView's aspect-keeping measure with the size the parent offers.
 */
package com.jf.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 按给定的布局大小铺满（不保持视频宽高比），用于横竖屏切换时全屏显示
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the spec's size for EXACTLY and AT_MOST, and the default 0 for
		// UNSPECIFIED, so the view fills whatever space it is offered.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
