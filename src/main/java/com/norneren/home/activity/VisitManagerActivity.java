/*
 * Shows visit records on two swipeable pages, each a VisitFragment under a tab indicator, with a
 * title-bar button that opens the QR scanner. The fragment list is built before the pager is
 * wired, because the adapter reads its pages from that list; the adapter then swaps in the
 * instances the pager actually attaches, so later calls reach the fragments on screen. Page
 * selection records the current index and notifies that fragment. Results coming back from other
 * screens are routed by result code: a numeric scan opens the info screen, code 1 reloads both
 * pages, and code 2 replaces one row on the first page. Analytics page tracking is started in
 * onResume and ended in onPause.
 */
package com.norneren.home.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jf.Zxing.bc.CaptureActivity;
import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.VisitBean;
import com.norneren.home.fragment.VisitFragment;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VisitManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "VisitManagerActivity";
    private ViewPager viewPager;
    private List<VisitFragment> fragmentList;
    /**
     * Built once, when the class is initialised, from the application context, so
     * LemiApp.getInstance() must already be set up by then; the array's length of 2 fixes the page
     * count and the modulo used in getItem and getPageTitle.
     */
    private static final String[] titles = {
            LemiApp.getInstance().getString(R.string.not_audit),
            LemiApp.getInstance().getString(R.string.be_audited)
    };
    /**
     * Set in onPageSelected and read by refreshResultData; it starts at 0 to match the page passed
     * to the indicator.
     */
    private int currentFragmentIndex = 0;
    private View show_select_class_linear_root;
    /**
     * Static, so a single dialog reference is shared across instances; showMyProgress creates it
     * lazily and hideMyProgress clears it.
     */
    private static ProgressDialog pd;
    private VisitBean visitBean;

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_class_brand_album);
        // initPager has to come first, since the adapter created in initViews reads fragmentList
        // when the pager asks for pages.
        initPager();
        initViews();
    }

    private void initPager() {
        fragmentList = new ArrayList<>();
        // Index 0 is built with argument 1 and index 1 with argument 0, and this order decides
        // which list shows on the first tab.
        fragmentList.add(VisitFragment.newInstance(1));
        fragmentList.add(VisitFragment.newInstance(0));
    }

    private void initViews() {
        show_select_class_linear_root = findViewById(R.id.ll_show_select_class_root);
        // The class-selector row of this layout plays no part on this screen, so it is hidden.
        show_select_class_linear_root.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_common_title)).setText("预约来访");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("扫描");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        MyPageAdapter jobAdapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(jobAdapter);
        indicator.setViewPager(viewPager, 0);
        // With only two pages, a limit of 2 keeps both fragments attached while swiping, so
        // neither is torn down and rebuilt.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(10);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
                currentFragmentIndex = position;
                // fragmentList holds the attached instances (see instantiateItem), so the page
                // that was actually selected is the one notified.
                fragmentList.get(position).onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, CaptureActivity.class);
                // onActivityResult dispatches on the result code the scanner returns rather than
                // on this request code 111.
                startActivityForResult(intent, 111);
                break;
        }
    }

    private void addShortcut() {
        // Asks the launcher, by broadcast, to place a home-screen shortcut titled like this
        // screen.
        Intent shortIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建,不一定有效
        shortIntent.putExtra("duplicate", false);
        // 快捷方式的名字
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "预约来访");
        // 图标
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.school_scan_praise_icon);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // 设置关联程序
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut starts the scanner directly, not this activity.
        launcherIntent.setClass(this, CaptureActivity.class);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        // 发出广播
        sendBroadcast(shortIntent);
        Util.toast("已经创建快捷图标");

    }

    protected void showMyProgress(String pdstr) {
        // An existing dialog is reused with a new message; it cannot be dismissed by the user and
        // closes only through hideMyProgress.
        if (pd == null) {
            pd = new ProgressDialog(VisitManagerActivity.this);
            pd.setCancelable(false);
        }
        pd.setMessage(pdstr);
        pd.show();
    }

    protected void hideMyProgress() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
            // Clearing the reference makes the next showMyProgress build a new dialog bound to the
            // current activity.
            pd = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case CaptureActivity.RESULT_SCAN:
                if (data!=null){
                    String content=data.getStringExtra("content");
                    if(TextUtils.isEmpty(content)){
                        Util.toast(getString(R.string.error_scan_empty));
                    }else{
                        // Only all-digit content opens the info screen; for example "10245"
                        // navigates, while "abc12" shows the invalid-content toast.
                        if (Util.isNumberString(content))
                        ErWeiMaInfoActivity.navigation(VisitManagerActivity.this,content);
                        else
                            Util.toast("内容无效");
                    }
                }
                break;
            case 1:// 刷新数据
                refreshResultData();
                break;
            case 2:
                if (data != null) {
                    // Result code 2 carries an updated bean and its row index, with 0 used if
                    // "position" is missing; only the fragment at index 0 is refreshed.
                    visitBean = data.getParcelableExtra("bean");
                    if (fragmentList != null) {
                        fragmentList.get(0).refreshThisData(data.getIntExtra("position", 0), visitBean);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the keyboard is hidden and the left-to-right exit slide
        // replaces the default transition.
        Util.hideSoftInputView(this);
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    private class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Keeps the index within 0..1 for the two-entry list; for example, position 3 maps to
            // 3 % 2 = 1.
            position = position % titles.length;
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the FragmentManager restored rather than the
            // one getItem built, so that instance is stored in place of the list entry.
            VisitFragment fragment = (VisitFragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            position = position % titles.length;
            return titles[position];
        }
    }

    /**
     * Reloads only the page not currently shown: when page 0 is visible, fragment 1 reloads, and
     * the reverse when page 1 is visible; any other index does nothing.
     */
    public void refreshData() {
        if (fragmentList != null) {
            if (viewPager.getCurrentItem() == 0) {
                fragmentList.get(1).onDataChange();
            } else if (viewPager.getCurrentItem() == 1) {
                fragmentList.get(0).onDataChange();
            }
        }
    }

    public void refreshResultData() {
        if (fragmentList != null) {
            // Both pages reload, and the visible page reloads last: if page 1 is current, the
            // order is 0 then 1, otherwise 1 then 0.
            if (currentFragmentIndex == 1) {
                fragmentList.get(0).onDataChange();
                fragmentList.get(1).onDataChange();
            } else {
                fragmentList.get(1).onDataChange();
                fragmentList.get(0).onDataChange();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // **********************
        // 友盟统计分析
        // **********************
        MobclickAgent.onResume(this);
        // Starts page tracking and counts one visit event each time the screen resumes; onPause
        // ends the same page key.
        MobclickAgent.onPageStart(UmengEventKey.visit_manager_list);
        MobclickAgent.onEvent(VisitManagerActivity.this, UmengEventKey.visit_manager_list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // **********************
        // 友盟统计分析
        // **********************
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.visit_manager_list);
    }
}
