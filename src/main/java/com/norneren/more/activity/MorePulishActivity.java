/*
 * Shows the user's published items across four tabs: manage, signup, reply and praise, each
 * fragment built from the launching intent. A FragmentPagerAdapter serves the prebuilt fragment
 * list to the ViewPager, and the indicator opens on the tab index passed in the "type" extra,
 * defaulting to 0. The back button sets result 1 before finishing only when the manage fragment
 * reports that its list needs refreshing.
 */
package com.norneren.more.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.UmengEventKey;
import com.norneren.more.fragment.PublishManageFragment;
import com.norneren.more.fragment.PublishPraiseFragment;
import com.norneren.more.fragment.PublishReplyFragment;
import com.norneren.more.fragment.PublishSignupFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/****
 * 我的发布
 **/
public class MorePulishActivity extends BaseFragmentActivity {

    private ImageView mBack;
    private TextView mTitle;
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Held apart from the list so the back handler can ask it whether the caller should refresh.
     */
    private PublishManageFragment manageFragment;
    /**
     * The order of adds in initDatas fixes the tab positions: 0 manage, 1 signup, 2 reply, 3
     * praise.
     */
    private List<Fragment> mTabFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_more_publish);

        initViews();
        initDatas();
        // Runs after initDatas because the pager must already have its adapter; "type" is a tab
        // position from 0 to 3.
        mIndicator.setViewPager(mViewPager, getIntent().getIntExtra("type", 0));
        initEvents();
    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
    }

    private void initDatas() {
        mTitle.setText(getResources().getString(R.string.txt_publish_manager));
        manageFragment = PublishManageFragment.newInstance(getIntent());
        mTabFragments.add(manageFragment);
        mTabFragments.add(PublishSignupFragment.newInstance(getIntent()));  //报名
        mTabFragments.add(PublishReplyFragment.newInstance(getIntent()));  //回复
        mTabFragments.add(PublishPraiseFragment.newInstance(getIntent()));  //赞

        // getItem hands back the instances built above instead of creating new ones, and getCount
        // follows the list size.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    private void initEvents() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 1 tells the caller to reload; in the other branches no result is
                // set, so the caller gets the default canceled result.
                if(manageFragment!=null){
                    if(manageFragment.isRefreshList()){
                        setResult(1);
                        finish();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
                // Uses the left-to-right slide, the reverse of the animation used when these
                // screens are opened.
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics page my_publish_main starts and ends with the
        // activity's visibility.
        MobclickAgent.onResume(this);  //友盟
        MobclickAgent.onPageStart(UmengEventKey.my_publish_main);
        MobclickAgent.onEvent(this, UmengEventKey.my_publish_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);  //友盟
        MobclickAgent.onPageEnd(UmengEventKey.my_publish_main);
    }

}
