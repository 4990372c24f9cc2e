/*
 * Collapses long text to MAX_LINES and lets taps switch between the collapsed and the full height.
 */
package com.jf.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 内容过长时只显示前几行，点击展开/收起
 */
public class MoreTextView extends TextView {

	private static final int MAX_LINES = 4;

	private boolean expanded = false;

	public MoreTextView(Context context) {
		super(context);
	}

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置文字后调用：排版完成后，行数超出时收起，并可点击展开
	 */
	public void post() {
		// The line count is known only after layout, so the check is deferred to the message
		// queue. For example, six lines are cut to four, and a tap shows all six.
		post(new Runnable() {
			@Override
			public void run() {
				if (getLineCount() > MAX_LINES) {
					expanded = false;
					setMaxLines(MAX_LINES);
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							expanded = !expanded;
							setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
						}
					});
				}
			}
		});
	}
}
