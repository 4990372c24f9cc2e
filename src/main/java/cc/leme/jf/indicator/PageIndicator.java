/*
 * Contract for a view that follows a ViewPager. It receives page-change callbacks itself, can take
 * one more page-change listener, and is refreshed through notifyDataSetChanged.
 */
package cc.leme.jf.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void notifyDataSetChanged();
}
