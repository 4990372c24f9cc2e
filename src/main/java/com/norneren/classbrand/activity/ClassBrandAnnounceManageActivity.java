/*
 * Hosts two announcement list pages in a ViewPager, along with a class selector and entry points
 * for publishing, the rotation list and playback control. onCreate builds the fragment list first,
 * because the pager adapter and the page listener read it. It then pushes the app's selected class
 * into every fragment. Results from the class picker and from child screens come back through
 * onActivityResult, which updates the class if needed and calls onPageSelected on each fragment to
 * reload it. isManageRoles decides the title bar's control: a popup menu with three entries, or a
 * plain publish text button.
 */
package com.norneren.classbrand.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.jf.component.ViewPagerIndicator;
import com.norneren.classbrand.fragment.ClassBrandAnnounceFragment;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.PublishParentNoticeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 班牌通知
 *
 */

public class ClassBrandAnnounceManageActivity extends BaseFragmentActivity implements

        View.OnClickListener {
    private static final String TAG = ClassBrandAnnounceManageActivity.class.getSimpleName();
    /**
     * Resolved from application resources when the class loads. Its length of 2 sets the page
     * count and the modulo used in the adapter.
     */
    private static final String[] titles = {

            LemiApp.getInstance().getString(R.string.all_announce),

            LemiApp.getInstance().getString(R.string.my_announce)};

    private TextView tvTitle = null;

    private ViewPager viewPager;
    private List<ClassBrandAnnounceFragment> fragmentList;
    private ImageView back;
    private ImageView mPublish;
    private TextView mAllAnnounce;
    private TextView classname_tv;
    private LinearLayout show_class_linear;
    private String classid;
    private String classname;
    /**
     * Static, so the dialog is shared across instances. It is created on first use and set back to
     * null when hidden, so the next show builds a new dialog for the current activity.
     */
    private static ProgressDialog pd;
    /**
     * Created on the first tap of the add icon and reused for every later tap.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_class_brand_vedio);
        initPager();
        initViews();

        // Runs after initViews because it writes to classname_tv, which initViews looks up.
        showFirstClassInfo();

    }

    private void showFirstClassInfo() {
        Classes classes = LemiApp.getInstance().getSelClass();
        classname = classes.getClassname();
        classid = classes.getClassid();
        classname_tv.setText(classname);
        setClassId();
    }

    private void setClassId() {

        // True when the selected id is the user's own sid, matching the check the rotation list
        // uses for scps. Every fragment receives the same flag and class id.
        boolean isSchool = LemiApp.getInstance().getMy().getSid().equals(classid);
        for (ClassBrandAnnounceFragment fragment : fragmentList) {
            fragment.setIsSchool(isSchool);
            fragment.setClassId(classid);
        }
    }

    private void initPager() {
        fragmentList = new ArrayList<>();
        // Page 0 is created with type 2 and page 1 with type 1.
        fragmentList.add(findOrCreatePage(0, 2));
        fragmentList.add(findOrCreatePage(1, 1));
    }

    /**
     * Reusing restored instances keeps fragmentList pointing at the fragments the pager actually
     * shows, so setClassId and onPageSelected reach them. For example, position 1 looks up the tag
     * ending in ":1".
     */
    private ClassBrandAnnounceFragment findOrCreatePage(int position, int type) {
        // FragmentPagerAdapter re-attaches pages restored under this tag instead of calling getItem.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + position);
        if (restored instanceof ClassBrandAnnounceFragment) {
            return (ClassBrandAnnounceFragment) restored;
        }
        return ClassBrandAnnounceFragment.newInstance(type);
    }

    private void initViews() {

        mPublish = (ImageView) findViewById(R.id.iv_show_menu_dialog);
        back = (ImageView) findViewById(R.id.back);
        mAllAnnounce = (TextView) findViewById(R.id.tv_more_activity);
        tvTitle = (TextView) findViewById(R.id.tv_common_title);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(getString(R.string.parent_announce));
        }

        // 应用与班牌角色时，有发布和轮播图标
        if (LemiApp.getInstance().isManageRoles()) {
            ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
            iv_statistics.setVisibility(View.VISIBLE);
            iv_statistics.setImageResource(R.drawable.de_ic_add);
            iv_statistics.setOnClickListener(this);
        } else {
            // Users without a manage role get a text button instead. onClick sends it down the
            // same publish path as the menu entry.
            TextView textView = (TextView) findViewById(R.id.tv_right);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.publish_announce);
            textView.setOnClickListener(this);
        }

        mAllAnnounce.setText(R.string.all_announce);

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);

        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);

        classname_tv = (TextView) findViewById(R.id.tv_class_name);

        initListener();

        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        // The indicator starts on page 0.
        indicator.setViewPager(viewPager, 0);
        //设置缓存视图个数
        viewPager.setOffscreenPageLimit(2);
        // Adds a 10-pixel gap between pages.
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
                // Tells the page that has just become visible that it was selected.
                fragmentList.get(position).onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initListener() {
        show_class_linear.setOnClickListener(this);
        back.setOnClickListener(this);
        mPublish.setOnClickListener(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        // tv_right, the publish icon and the first popup entry fall through to the same publish
        // branch. That branch closes the popup if it is open, hides the publish icon, and opens
        // the publish screen for a result.
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.tv_right:

            case R.id.iv_show_menu_dialog:
            case R.id.tv_menu_0:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                mPublish.setVisibility(View.GONE);
                Intent intent = new Intent(ClassBrandAnnounceManageActivity.this, PublishParentNoticeActivity.class);
                startActivityForResult(intent, 4129);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.ll_show_class:
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.iv_statistics:
                showPopupWindow(v);
                break;
            case R.id.tv_menu_1: {
                // tv_menu_1 and tv_menu_2 exist only inside the popup, so popupWindow is already
                // created when they are clicked.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent1 = new Intent(this, ClassBrandAnnounceCycleActivity.class);
                // onActivityResult switches on resultCode. The rotation screen returns 1 after
                // cancel-all, which reloads every page.
                startActivityForResult(intent1, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            }
            case R.id.tv_menu_2: {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent2 = new Intent(this, PlayManagerActivity.class);
                startActivityForResult(intent2, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            }
        }
    }

    private class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The modulo keeps any position inside the two-entry list.
            return fragmentList.get(position % titles.length);

        }

        @Override
        public int getCount() {

            return titles.length;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }
    }

    /**
     * popWindow
     *
     * @param v
     */
    private void showPopupWindow(View v) {
        if (popupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.menu_common_3, null);
            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);

            tv_menu_0.setText("发布通知");
            tv_menu_0.setOnClickListener(this);

            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText("轮播列表");
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);

            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText("播放控制");
            tv_menu_2.setVisibility(View.VISIBLE);
            tv_menu_2.setOnClickListener(this);

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // PopupWindow needs a background drawable for outside touches and the back key to
            // dismiss it on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(layout);

        }

        // Drops the menu just below the tapped icon, 2 pixels lower.
        popupWindow.showAsDropDown(v, 0, 2);
    }

    //刷新数据
    public void refreshData() {
        // Refreshes the page that is not showing: on page 0 it refreshes fragment 1, and on page 1
        // it refreshes fragment 0.
        if (fragmentList != null) {
            if (viewPager.getCurrentItem() == 0) {
                fragmentList.get(1).onDataChange();
            } else if (viewPager.getCurrentItem() == 1) {
                fragmentList.get(0).onDataChange();
            }
        }
    }

    protected void showMyProgress(String msg) {
        // An existing dialog is reused, and only its message is replaced.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
        }
        pd.setMessage(msg);
        pd.show();
    }

    protected void hideMyProgress() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
            pd = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        LogUtil.i(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);

        // The switch is on resultCode. 1 reloads every page, SELECT_CLASS applies the chosen
        // class, and other results are ignored.
        switch (resultCode) {
            case 1:
                for (ClassBrandAnnounceFragment fragment : fragmentList) {
                    fragment.onPageSelected();
                }

                break;

            case LemiActivity.SELECT_CLASS:

                // A null intent leaves the current class and the pages unchanged.
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    classname_tv.setText(classname);

                    // The new class has to be pushed into the fragments before they reload.
                    setClassId();

                    for (ClassBrandAnnounceFragment fragment : fragmentList) {
                        fragment.onPageSelected();
                    }

                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //umeng 记录主页面各个替换页面的停留时长
        MobclickAgent.onPageStart(UmengEventKey.class_brand_manager_announce);
        MobclickAgent.onResume(this);
        //umeng 每次运行时参数统计
        MobclickAgent.onEvent(this, UmengEventKey.class_brand_manager_announce);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //umeng 记录主页面各个替换页面的停留时长
        MobclickAgent.onPageEnd(UmengEventKey.class_brand_manager_announce);
        MobclickAgent.onPause(this);
    }
}
