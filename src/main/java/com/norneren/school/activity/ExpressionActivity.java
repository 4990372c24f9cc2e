/*
 * Shows three ranking pages of ExpressionFragment in a ViewPager for one class, plus a popup menu
 * that opens the all-students grid or starts a code scan. The class starts as the app's selected
 * class and can be changed through SelClassesByGradeActivity; each change is pushed to every page,
 * which then queries again. mTabFragments is shared by the adapter, the class-change path and the
 * praise callback, so it must hold the pages the pager really shows. Answers from the class picker
 * and the scanner both arrive in onActivityResult and are told apart by result code.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.Classes;

import com.jf.Zxing.bc.CaptureActivity;
import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.home.activity.SCANPraiseActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.fragment.ExpressionFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExpressionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final String TAG = ExpressionActivity.class.getSimpleName();

    /**
     * Filled during field initialization from the application's string resources, so LemiApp must
     * already exist; the array length fixes the number of tabs and fragments.
     */
    private final String[] titles = {
            LemiApp.getInstance().getString(R.string.txt_today_rank),
            LemiApp.getInstance().getString(R.string.txt_week_rank),
            LemiApp.getInstance().getString(R.string.txt_all_rank)
    };

    private String classId;      //班级id
    private String className;    //班级名称

    private FragmentPagerAdapter mAdapter;
    private List<Fragment>       mTabFragments = new ArrayList<Fragment>();
    private TextView             tv_class_name;
    private PopupWindow          mPopWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expression);

        // initData must run before initViews: initViewPager hands classId to each new fragment and
        // initViews shows className.
        initData();
        initViews();

        initPopWindow();
    }

    private void initData() {
        Classes selClasses = LemiApp.getInstance().getSelClass();
        classId = selClasses.getClassid();
        className = selClasses.getClassname();
    }

    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_expression, null);
        view.findViewById(R.id.tv_menu_all).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_scan).setOnClickListener(this);

        // The popup is built only when none exists yet; outside-touchable, focusable and a
        // background drawable let a tap outside dismiss it.
        if (mPopWindow == null) {
            mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(true);
            mPopWindow.setContentView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.expression); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.expression);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.expression);
        MobclickAgent.onPause(this);
    }

    /**
     * Every page, not only the visible one, gets the new class and an onPageSelected call, so each
     * page queries again.
     */
    private void initClassInfo2RefreshData() {
        //切换班级后需要重新查询
        for (Fragment fragment : mTabFragments) {
            ((ExpressionFragment) fragment).setClassId(classId, className);
            ((ExpressionFragment) fragment).onPageSelected();
        }
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setImageResource(R.drawable.de_ic_add);

        //add
        iv_statistics.setOnClickListener(this);

        //title
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default title string.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.title_expression));
        }
        //right title
        findViewById(R.id.ll_show_class).setOnClickListener(this);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        if (className != null) {
            tv_class_name.setText(className);
        }

        initViewPager();
    }

    private void initViewPager() {
        // indicator tv
        TextView tv_indicator_0 = (TextView) findViewById(R.id.tv_indicator_0);
        TextView tv_indicator_1 = (TextView) findViewById(R.id.tv_indicator_1);
        TextView tv_indicator_2 = (TextView) findViewById(R.id.tv_indicator_2);
        tv_indicator_0.setText(titles[0]);
        tv_indicator_1.setText(titles[1]);
        tv_indicator_2.setText(titles[2]);
        // Indices in this list must match page positions, since instantiateItem replaces entries
        // by position.
        mTabFragments = new ArrayList<Fragment>();
        // One callback is shared by all pages: a praise completed on any page makes every page
        // query the server again, so all three rankings include it.
        final ExpressionFragment.Callback praiseCallback = new ExpressionFragment.Callback() {
            @Override
            public void onPraiseComplete() {
                LogUtil.i(TAG, "onPraiseComplete");
                for (Fragment fragment : mTabFragments) {
                    ((ExpressionFragment) fragment).queryDataByServer();
                }
            }
        };
        for (int i = 0; i < titles.length; i++) {
            // The loop index is passed as the page index along with the class, giving pages 0, 1
            // and 2 in the order of titles.
            ExpressionFragment fragment = ExpressionFragment.newInstance(i, classId);
            fragment.setCallback(praiseCallback);

            mTabFragments.add(fragment);
        }

        // instantiateItem stores the page the pager actually shows (new or restored) in
        // mTabFragments, so setClassId and the praise callback reach the visible pages.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ExpressionFragment fragment = (ExpressionFragment) super.instantiateItem(container, position);
                fragment.setCallback(praiseCallback);
                mTabFragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // Three, the count set by the loop above; instantiateItem only replaces entries
                // and never adds any.
                return mTabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }
        };

        //viewpager indicator
        ViewPagerIndicator mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(mAdapter);
        // The indicator follows the pager and starts on page 0.
        mIndicator.setViewPager(viewPager, 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_show_class:
                //点击班级
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, true, null);
                break;
            case R.id.iv_statistics:
                if (!mPopWindow.isShowing()) {
                    // Drops the menu 2 px right of and 2 px below the add icon, only when it is
                    // not already showing.
                    mPopWindow.showAsDropDown(v, 2, 2);
                }
                break;
            case R.id.tv_menu_all:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                // The grid opens for the class chosen on this screen, which after a switch may
                // differ from the app-wide selected class.
                ExpressionAllStudentActivity.startMe(ExpressionActivity.this, classId);
                MobclickAgent.onEvent(ExpressionActivity.this, UmengEventKey.expression_click2all);
                break;
            case R.id.tv_menu_scan:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                //扫码
                Toast.makeText(this, LemiApp.getInstance().getString(R.string.running), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(this, CaptureActivity.class);
                // Request code 111 is not checked on return; the scan is recognised by the result
                // code CaptureActivity.RESULT_SCAN.
                startActivityForResult(i, 111);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    String classId = data.getStringExtra("classid");
                    String className = data.getStringExtra("classname");
                    LogUtil.i(TAG, "classId=" + classId + ",className=" + className);
                    // TextUtils.equals accepts nulls; picking the class already shown leaves the
                    // pages untouched, while a different id updates the label and refreshes every
                    // page.
                    if (!TextUtils.equals(this.classId, classId)) {
                        //切换班级
                        this.classId = classId;
                        this.className = className;
                        tv_class_name.setText(className);
                        initClassInfo2RefreshData();
                    }
                }
                break;
            case CaptureActivity.RESULT_SCAN:   //扫描赞成功后

                if (data != null) {
                    final String contents = data.getStringExtra("content");
                    if (TextUtils.isEmpty(contents)) {
                        Toast.makeText(ExpressionActivity.this, LemiApp.getInstance().getString(R.string.scan_not_context), Toast.LENGTH_LONG).show();
                    } else if (contents.startsWith("http") || contents.startsWith("www")) {
                        Toast.makeText(ExpressionActivity.this, LemiApp.getInstance().getString(R.string.scan_illegal_content), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SCANPraiseActivity.class);
                        intent.putExtra("content", contents);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
