/*
 * Full-screen image browser: the intent's URL list feeds a FragmentStatePagerAdapter that creates
 * one ImageDetailFragment per page, and a page listener keeps the current/total indicator in step.
 * The start page comes from the intent, or from saved state after recreation.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看image_urls中的图片，从第image_index张开始，显示"当前/总数"。
 */
public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager mPager;
	private TextView indicator;
	private int pagerPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty list so the adapter never calls size() on null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		final ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		indicator.setText(getString(R.string.viewpager_indicator, 1, mAdapter.getCount()));
		// Registered before setCurrentItem, so jumping to a start page other than 0 fires
		// onPageSelected and replaces the initial "1" in the indicator.
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, mAdapter.getCount()));
			}
		});
		if (savedInstanceState != null) {
			// After recreation the saved page overrides the intent's index.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * A state adapter keeps only nearby fragments alive and saves the state of the rest, so long
	 * lists do not hold every page in memory.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			ImageDetailFragment fragment = new ImageDetailFragment();
			fragment.setImageUrl(fileList.get(position));
			return fragment;
		}
	}
}
