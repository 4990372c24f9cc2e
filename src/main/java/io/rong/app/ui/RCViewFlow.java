/*
 * Adds page-counting helpers to ViewAnimator for use by an indicator: the pages are the child
 * views, and the page width is the flow's own width.
 */
package io.rong.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * A row of pages shown one at a time; a FlowIndicator follows it. Each page fills the flow.
 */
public class RCViewFlow extends ViewAnimator {

	/** Told when the flow switches to another page. */
	public interface ViewSwitchListener {
		/**
		 * position is the page's index among the children.
		 */
		void onSwitched(View view, int position);
	}

	public RCViewFlow(Context context) {
		super(context);
	}

	public RCViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getViewsCount() {
		return getChildCount();
	}

	public int getChildWidth() {
		return getWidth();
	}
}
