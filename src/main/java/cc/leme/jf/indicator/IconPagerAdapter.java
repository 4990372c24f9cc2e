/*
 * Supplies a drawable resource id for each page index, plus the page count.
 */
package cc.leme.jf.indicator;

public interface IconPagerAdapter
{
	int getIconResId(int index);
	int getCount();
}
