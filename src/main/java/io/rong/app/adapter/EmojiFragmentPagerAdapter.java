/*
 * Gives a ViewPager the emoji panel's pages: page n is fragment n of the list passed in, and the
 * page count is the list's size. The list is held by reference, not rebuilt.
 */
package io.rong.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the emoji panel, one fragment a page.
 */
public class EmojiFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public EmojiFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
