/*
 * Hosts three SafeRiskFragment pages in a ViewPager under a tab indicator, created with values -1,
 * 0 and 1 to match the titles 全部 (all), 待处理 (pending) and 已处理 (handled). Each fragment reports
 * item taps, which open SafeRiskDetailActivity, and refresh requests, which make all three pages
 * reload. Users in a management role also get an add button that opens SafeRiskAddActivity. When a
 * started activity returns result code 1, all pages reload. Analytics paging is started in
 * onResume and ended in onPause.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.MyFragmentPagerAdapter;
import com.norneren.home.bean.CommonBean;
import com.norneren.home.fragment.SafeRiskFragment;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SafeRiskActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final String TAG = SafeRiskActivity.class.getSimpleName();

    /**
     * Pages in creation order, which must match titles because the adapter pairs them by index.
     */
    private List<Fragment> fragmentList;
    /**
     * Index of the selected page, updated from onPageSelected; starts at 0, the first page.
     */
    private int currentFragmentIndex = 0;
    private final String[] titles = {"全部", "待处理", "已处理"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_risk);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // The caller may pass a "title" extra; when it is absent or empty, a default string is
        // shown instead.
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.class_info);
        }
        // The add button is set up only for management roles; for others tv_right gets no text or
        // listener here.
        if (LemiApp.getInstance().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }
        fragmentList = new ArrayList<>();
        // Loop values -1, 0 and 1 go to newInstance and become pages 0, 1 and 2, in the same order
        // as titles.
        for (int i = -1; i < 2; i++) {
            SafeRiskFragment fragment = SafeRiskFragment.newInstance(i);
            fragment.setCallback(new SafeRiskFragment.Callback() {
                @Override
                public void onClickItem(CommonBean bean) {
                    Intent intent = new Intent(SafeRiskActivity.this, SafeRiskDetailActivity.class);
                    intent.putExtra("bean", bean);
                    // Uses the same request code as the add screen; onActivityResult checks only
                    // the result code, so either screen can trigger a reload.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }

                @Override
                public void onRefreshUI() {
                    // A change reported by any page reloads all pages, so an item that moves
                    // between pending and handled shows up correctly in both lists.
                    updateFragmentUI();
                }
            });
            fragmentList.add(fragment);
        }

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.vpi_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titles));
        indicator.setViewPager(viewPager, 0);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages none is
        // destroyed while swiping, and updateFragmentUI reaches all of them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
                currentFragmentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    private void updateFragmentUI() {
        // Calls requestNetworkData on every page, not only the visible one.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof SafeRiskFragment) {
                ((SafeRiskFragment) fragment).requestNetworkData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                startActivityForResult(new Intent(this, SafeRiskAddActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode; SafeRiskAddActivity sets 1 after a successful
        // save.
        switch (resultCode) {
            case 1:
                updateFragmentUI();
                break;
        }
    }

    @Override
    public void finish() {
        // The exit animation is set here so it applies to every way the screen closes, including
        // the back button path.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        // Page start here is paired with page end in onPause under the same key.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
