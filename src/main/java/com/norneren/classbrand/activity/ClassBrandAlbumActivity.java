/*
 * Shows a two-page album screen made of ClassBrandAlbumFragment instances, filtered by a chosen
 * class and an optional start and end time. The class comes first from the app's selected class
 * and later from the class picker result, while both times come from one shared TimePickerView.
 * Each filter change goes through updateFragmentParameter, which pushes the class id, the times
 * and a school flag into both fragments. refreshResultData then asks both fragments to reload.
 * Managers reach extra screens through a popup menu, and some result codes from returning screens
 * also trigger a reload.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.bigkoo.pickerview.TimePickerView;
import com.jf.component.ViewPagerIndicator;
import com.norneren.classbrand.fragment.ClassBrandAlbumFragment;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.PublishBanPaiPhotoActivity;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassBrandAlbumActivity extends BaseFragmentActivity implements View.OnClickListener {

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }
    private static final String TAG = "ClassBrandAlbumActivity";
    /**
     * Resolved once when the class loads, through the application instance, so that instance must
     * already exist. Its length, 2, sets the adapter's page count.
     */
    private static final String[] titles = new String[]{LemiApp.getInstance().getString(R.string.not_audit), LemiApp.getInstance().getString(R.string.be_audited)};
    private List<ClassBrandAlbumFragment> fragmentList;
    /**
     * Static, so one dialog is shared across instances. hideMyProgress clears it so that the next
     * show builds a new one for the current activity.
     */
    private static ProgressDialog pd;
    private ViewPager viewPager;
    private TextView tv_class_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * String 班级id
     */
    private String classid;
    private String classname;

    /**
     * Formatted as yyyy-MM-dd HH:mm by the picker callback and passed unchanged to the fragments.
     * Null until the user picks a time.
     */
    private String start_time;
    private String end_time;
    /**
     * Holds the page last reported by onPageSelected, starting at 0. refreshResultData uses it to
     * choose the reload order.
     */
    private int currentFragmentIndex = 0;
    private int getDataCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_class_brand_album2);
        // initPager must run before initViews, which builds the adapter and page listener over
        // fragmentList. showFirstClassInfo must run last because it writes to tv_class_name and
        // calls into the fragments.
        initPager();
        initViews();
        showFirstClassInfo();
    }

    private void showFirstClassInfo() {
        // Takes the starting class from the app's current selection. The times are still null
        // here, so the fragments first receive no time range.
        Classes classes = getApp().getSelClass();
        classname = classes.getClassname();
        classid = classes.getClassid();
        tv_class_name.setText(classname);
        updateFragmentParameter();
    }


    private void updateFragmentParameter() {
        // True only when the chosen id equals the user's sid, and then both fragments get
        // setIsSchool(true). A null classid compares as false.
        boolean isSchool = LemiApp.getInstance().getMy().getSid().equals(classid);
        for (ClassBrandAlbumFragment fragment : fragmentList) {
            fragment.setIsSchool(isSchool);
            fragment.setClassId(classid, start_time, end_time);
        }
    }

    private void initPager() {
        fragmentList = new ArrayList<ClassBrandAlbumFragment>();
        // Page 0 is created with type 1 and page 1 with type 0. This order fixes which fragment
        // sits at each adapter position.
        fragmentList.add(findOrCreatePage(0, 1));
        fragmentList.add(findOrCreatePage(1, 0));
    }

    private ClassBrandAlbumFragment findOrCreatePage(int position, int type) {
        // FragmentPagerAdapter re-attaches pages restored under this tag instead of calling getItem.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + position);
        // Reusing the restored instance keeps fragmentList and the pages on screen as the same
        // objects, so later setClassId and onDataChange calls reach the fragments the user sees.
        if (restored instanceof ClassBrandAlbumFragment) {
            return (ClassBrandAlbumFragment) restored;
        }
        return ClassBrandAlbumFragment.newInstance(type);
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        ViewPagerIndicator v = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        findViewById(R.id.ll_select_class).setOnClickListener(this);
        findViewById(R.id.ll_select_start_time).setOnClickListener(this);
        findViewById(R.id.ll_select_end_time).setOnClickListener(this);
        // Managers get an add icon that opens the popup menu. Other roles get a text button that
        // opens ClassBrandMyAlbumActivity.
        if (LemiApp.getInstance().isManageRoles()) {
            ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
            iv_statistics.setVisibility(View.VISIBLE);
            iv_statistics.setImageResource(R.drawable.de_ic_add);
            iv_statistics.setOnClickListener(this);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_right);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.my_publish);
            textView.setOnClickListener(this);
        }
        initListener();
        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        v.setViewPager(viewPager, 0);
        // With two pages and a limit of 2, both pages stay created, so calls through fragmentList
        // reach live fragments even when their page is off screen.
        viewPager.setOffscreenPageLimit(2);
        // 设置viewpager间的间距
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int p) {
                LogUtil.d(TAG, "onPageSelected: " + "position=" + p);
                // Records the index for refreshResultData and lets the newly shown fragment react
                // through its onPageSelected.
                currentFragmentIndex = p;
                fragmentList.get(p).onPageSelected();
            }
        });

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // A non-empty title extra from the caller replaces the default album title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else
            tv_common_title.setText(getString(R.string.txt_home_classbrand_album));
        if (LemiApp.getInstance().isManageRoles()) {
            ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
            iv_statistics.setVisibility(View.VISIBLE);
            iv_statistics.setImageResource(R.drawable.de_ic_add);
            iv_statistics.setOnClickListener(this);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_right);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.publish);
            textView.setOnClickListener(this);
        }
        initDateDialog();
    }

    private TimePickerView pvTime;
    private Date start_date;
    private Date end_date;

    private final int TIME_TYPE_START = (1);
    private final int TIME_TYPE_END = (2);
    private int TIME_TYPE;// 1开始，2结束

    private void initDateDialog() {
        // One picker serves both start and end. TIME_TYPE, set in onClick just before show, tells
        // the callback which end it is filling.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                switch (TIME_TYPE) {
                    case TIME_TYPE_START:
                        // A start is accepted only if it is strictly before the current end. For
                        // example, with an end of 10:00, choosing 10:00 fails the greater-than
                        // test, shows the toast and returns before any fragment update or reload.
                        if (end_date == null || (end_date != null && end_date.getTime() > date.getTime())) {
                            start_date = date;
                            start_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                            tv_start_time.setText(start_time);
                        } else {
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        }
                        break;
                    case TIME_TYPE_END:
                        // An end must be strictly after the start. A same-minute pick is rejected
                        // the same way, leaving end_date and end_time unchanged.
                        if (start_date == null || (start_date != null && date.getTime() > start_date.getTime())) {
                            end_date = date;
                            end_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                            tv_end_time.setText(end_time);
                        } else {
                            Util.toast("结束时间要大于开始时间");
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Reached only after an accepted pick, so the fragments get the new range before
                // both are asked to reload.
                updateFragmentParameter();
                refreshResultData();
            }
        });
    }

    private void initListener() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_right:
            case R.id.tv_menu_0:
                // tv_menu_0 lives in the popup, so the popup is closed before leaving. tv_right
                // can be clicked before any popup exists, hence the null check.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                Intent intent = new Intent(this, ClassBrandMyAlbumActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.ll_select_start_time:
                // The literals 1 and 2 match TIME_TYPE_START and TIME_TYPE_END, which the picker
                // callback reads.
                TIME_TYPE = (1);
                // Opens the picker at the previous start when one exists, otherwise at whatever
                // time the picker was last set to.
                if (start_date != null)
                    pvTime.setTime(start_date);
                pvTime.show();
                break;
            case R.id.ll_select_end_time:
                TIME_TYPE = (2);
                if (end_date != null)
                    pvTime.setTime(end_date);
                pvTime.show();
                break;
            case R.id.iv_statistics:
                showPopupWindow(v);
                break;
            case R.id.tv_menu_1:
                // These ids belong only to the popup layout, so popupWindow already exists once
                // they can be clicked.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                Intent intent3 = new Intent(this, ClassBrandAlbumCycleActivity.class);
                // Started with request code 1, but onActivityResult reacts to the result code. A
                // reload therefore happens only if the child returns result 1 or 4129.
                startActivityForResult(intent3, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_menu_2:
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                Intent intent4 = new Intent(this, PlayManagerActivity.class);
                startActivityForResult(intent4, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    private PopupWindow popupWindow;

    private void showPopupWindow(View v) {
        // Built once and then reused. Later calls only show it again below the anchor, offset 2
        // pixels down.
        if (popupWindow == null) {
            View layout = LayoutInflater.from(ClassBrandAlbumActivity.this).inflate(R.layout.menu_common_3,
                    null);

            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(R.string.my_publish);
            tv_menu_0.setOnClickListener(this);
            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText("轮播列表");
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);
            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText("播放控制");
            tv_menu_2.setVisibility(View.VISIBLE);
            tv_menu_2.setOnClickListener(this);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that outside touches can dismiss the popup, which
            // older platforms require.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(layout);
        }
        popupWindow.showAsDropDown(v, 0, 2);
    }

    public void go2PublishBanPaiPhoto() {
        Intent intent = new Intent(this, PublishBanPaiPhotoActivity.class);
        // Request code 4129 is also one of the result codes that onActivityResult reloads on, if
        // the publish screen returns it.
        startActivityForResult(intent, 4129);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    private class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // titles has 2 entries, so the modulo leaves positions 0 and 1 unchanged. Pages come
            // from fragmentList rather than new instances, so the list and the adapter share
            // objects.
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

    protected void showMyProgress(String msg) {
        // Reuses the shared dialog if one exists and only updates its message. The user cannot
        // cancel it.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
        }
        pd.setMessage(msg);
        pd.show();
    }

    protected void hideMyProgress() {
        if (pd != null && pd.isShowing()) {
            // Clearing the field after cancel means the next showMyProgress builds a fresh dialog
            // bound to the calling activity.
            pd.cancel();
            pd = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode. Results 4129 and 1 just reload, while
        // LemiActivity.SELECT_CLASS carries the picked class in its extras.
        switch (resultCode) {
            case 4129:
            case 1:
                LogUtil.d(TAG, "刷新数据");
                refreshResultData();
                break;
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    // The new class replaces the old one. The chosen times stay as they were and
                    // are sent again with it.
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    tv_class_name.setText(classname);
                    updateFragmentParameter();
                    // batch(false) is called on page 1 before the reload, and only when page 1 is
                    // the one showing.
                    if (viewPager.getCurrentItem() == 1) {
                        fragmentList.get(viewPager.getCurrentItem()).batch(false);
                    }
                    refreshResultData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-tracking key is the Umeng version prefix plus TAG. An event is also counted on
        // every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(ClassBrandAlbumActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        Util.hideSoftInputView(this);
        // Called after super.finish, as the platform requires for the exit animation to apply.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    // 刷新数据
    public void refreshData() {
        // Does nothing until initPager has built the list.
        if (fragmentList == null)
            return;
        // Reloads only the page that is not on screen. On page 0 it reloads page 1, and on page 1
        // it reloads page 0.
        if (viewPager.getCurrentItem() == 0) {
            fragmentList.get(1).onDataChange();
        } else if (viewPager.getCurrentItem() == 1) {
            fragmentList.get(0).onDataChange();
        }
    }

    public void refreshAllData() {
        if (fragmentList == null)
            return;
        for (ClassBrandAlbumFragment fragment : fragmentList) {
            // Unlike the other refresh methods, each fragment gets reflashData and then
            // onPageSelected, in list order.
            fragment.reflashData();
            fragment.onPageSelected();
        }
    }

    public void refreshResultData() {
        if (fragmentList == null)
            return;
        // Both pages reload, ordered so that the page recorded in currentFragmentIndex goes last.
        // Index 1 gives 0 then 1, and any other value gives 1 then 0.
        if (currentFragmentIndex == 1) {
            fragmentList.get(0).onDataChange();
            fragmentList.get(1).onDataChange();
        } else {
            fragmentList.get(1).onDataChange();
            fragmentList.get(0).onDataChange();
        }
    }
}
