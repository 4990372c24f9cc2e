/*
 * Serves a ViewPager from two parallel containers given at construction: getItem and getCount read
 * the fragment list, and getPageTitle reads the title array at the same index. Both must therefore
 * share one order.
 */
package com.norneren.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, titled by the array of the same order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private String[] titles;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title array shorter than the fragment list throws ArrayIndexOutOfBoundsException when
        // the extra pages ask for a title.
        return titles[position];
    }
}
