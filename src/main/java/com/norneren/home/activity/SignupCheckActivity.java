/*
 * Shows a two-page pager for reviewing sign-up records, one page titled with the not_audit string
 * and one with the be_audited string, each backed by a SignupCheckFragment, and pushes the chosen
 * class id into both fragments. The sign-up lists arrive as serializable intent extras and reach
 * the fragments through the public getters. Fragments report back through addCount, setDataChange
 * and setShowCheck. onCreate must run initData, initPager, initViews and then showFirstClassInfo,
 * because the last step needs both the fragment list and the class-name view. On leaving, the
 * accumulated count is returned with result code 1 only when the data was flagged as changed.
 */
package com.norneren.home.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseSignupBean;
import com.norneren.home.fragment.SignupCheckFragment;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SignupCheckActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = "SignupCheckActivity";

    private ImageView back;
    private ViewPager viewPager;

    /**
     * Built once when the class is initialized, from the application instance, so
     * LemiApp.getInstance() must already return a live app by then; its length (2) is the page
     * count and the modulo base in MyPageAdapter.
     */
    private final static String titles[] = new String[]{LemiApp.getInstance().getString(R.string.not_audit), LemiApp.getInstance().getString(R.string.be_audited)};
    private List<SignupCheckFragment> fragmentList;

    /**
     * Updated on every page selection and used by refreshResultData to decide which fragment is
     * refreshed last.
     */
    private int currentFragmentIndex = 0;
    /**
     * Set from outside through setDataChange; when false, leaving the screen sets no result at
     * all.
     */
    private boolean isDataChange = false;
    /**
     * Running total built from addCount; it can go down if callers pass negative values, and it is
     * returned as the "count" extra.
     */
    private int count = 0;


    /**
     * Filled from the "isCheck" and "noCheck" extras; either list is null when its extra is
     * absent.
     */
    public List<CourseSignupBean> mIsCheckBean, mNoCheckBean;

    private TextView tv_right;

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_class_brand_album);
        // Created before initViews and the class chips are built, because showClassToScrollView
        // attaches this same listener to every chip.
        classClickListener = new ClassClickListener();
        initData();
        initPager();
        initViews();
        showFirstClassInfo();
    }

    private void initData() {
        // Unchecked cast of the serialized extra; a list of any other element type would only fail
        // later, when an element is read.
        mIsCheckBean = (List<CourseSignupBean>) getIntent().getSerializableExtra("isCheck");
        mNoCheckBean = (List<CourseSignupBean>) getIntent().getSerializableExtra("noCheck");

    }

    public void addCount(int add) {
        count += add;
    }


    public List<CourseSignupBean> getIsCheckData() {
        return mIsCheckBean;
    }

    public List<CourseSignupBean> getNoCheckData() {
        return mNoCheckBean;
    }

    /**
     * Hides the batch-review button on page 0 and shows it on every other page, so batch review is
     * only offered on page 1.
     */
    public void setCheckButton() {
        if (viewPager.getCurrentItem() == 0) {
            tv_right.setVisibility(View.INVISIBLE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    private void showFirstClassInfo() {

        // Starts from the app's currently selected class rather than the first list entry; with a
        // null or empty list, classid stays null and setClassId still pushes null into both
        // fragments.
        classList = getApp().getClassAndSchoolInfo(true);
        if (classList != null && classList.size() > 0) {
            Classes firstClass = getApp().getSelClass();
            classname = firstClass.getClassname();
            classid = firstClass.getClassid();
            classname_tv.setText(classname);

            if (classList.size() > 10) { //超过10个班级时不在当前页显示
                showClassInfoCurrentPage = false;
            }
        }
        setClassId();
    }

    /**
     * Must run after any change to classid and before refreshResultData, so that fragments reload
     * with the new id.
     */
    private void setClassId() {
        for (SignupCheckFragment stuList : fragmentList) {
            stuList.setClassId(classid);
        }
    }

    /**
     * List index equals pager position: index 0 is newInstance(1) and index 1 is newInstance(0).
     */
    private void initPager() {

        fragmentList = new ArrayList<>();
        fragmentList.add(SignupCheckFragment.newInstance(1));
        fragmentList.add(SignupCheckFragment.newInstance(0));
    }

    private LinearLayout show_class_linear;
    private LinearLayout add_class_to_view_lieanr;
    private TextView classname_tv;
    private TextView right_arrow_tv;
    private View show_select_class_linear_root;
    private boolean showClassInfoCurrentPage = true;    //是否是显示在布局中的那个层
    private String classname, classid;
    private boolean firstShow = true;   //是否第一次显示
    private List<Classes> classList = null; //班级数据

    private void initViews() {
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The button starts invisible; setCheckButton later makes it visible only when page 1 is
        // showing.
        tv_right.setText("批量审核");
        tv_right.setVisibility(View.INVISIBLE);
        tv_right.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_common_title);
        title.setText("报名审核");

        show_select_class_linear_root = findViewById(R.id.ll_show_select_class_root);
        // The class-selection panel is hidden here; class changes come from the ll_show_class row
        // instead.
        show_select_class_linear_root.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        ViewPagerIndicator mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);

        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        initListener();
        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        mIndicator.setViewPager(viewPager, 0);

        // With only two pages, a limit of 2 keeps the unseen fragment's view alive instead of
        // letting the pager destroy it.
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
                // Lets the newly visible fragment react to being shown.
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
    }


    /**
     * Handles the back icon, the batch-review toggle and the class row; unlike onBackPressed, the
     * back icon leaves at once even while batch review is on.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                if (isDataChange) {
                    Intent data = getIntent();
                    data.putExtra("count", count);
                    // Result code 1 plus the "count" extra are set only when a fragment has
                    // reported a change.
                    setResult(1, data);
                }
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // Flips batch mode, updates the label to match, and then tells every fragment
                // through showCheck.
                if (!isShowCheck) {
                    isShowCheck = true;
                    tv_right.setText("取消审核");
                } else {
                    isShowCheck = false;
                    tv_right.setText("批量审核");
                }
                showCheck(isShowCheck);
                break;
            case R.id.ll_show_class:
                // The chosen class comes back through onActivityResult with result code
                // LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(SignupCheckActivity.this, true, false, false,null);
                break;

        }
    }

    private boolean openStatus = false;
    private int currentSelectClassIndex = 0;
    private TextView currentSelectClassTv = null;
    /**
     * A three-state toggle: the first call opens the panel and builds the class chips; later calls
     * only alternate the panel between shown and hidden, with the arrow icon following openStatus.
     */
    private void showClassByClick() {
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();

        } else if (openStatus) {
            openStatus = false;
            add_class_to_view_lieanr.setVisibility(View.GONE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);

        } else {
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);

        }
    }

    /**
     * Resets the shown class to the first list entry before the chips are built, so the name
     * matches the chip highlighted at index 0.
     */
    private void showClasses() {
        if (classList != null && classList.size() > 0) {
            Classes firstClass = classList.get(0);
            classname = firstClass.getClassname();
            classid = firstClass.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    private void showClassToScrollView() {
        int leftMargin = Util.dip2px(this, 5);
        int topMargin = Util.dip2px(this, 8);

        // Three chips fit per row, each with margins on both sides; for example, a 1080 px screen
        // with a 15 px margin gives (1080 - 6*15) / 3 = 330 px per chip.
        int with = (Util.screenWidth - 6 * leftMargin) / 3;

        for (int index = 0; index < classList.size(); index++) {
            Classes cc = classList.get(index);

            LinearLayout.LayoutParams linear = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            linear.width = with;
            linear.leftMargin = leftMargin;
            linear.rightMargin = leftMargin;
            TextView textview = new TextView(this);
            textview.setPadding(0, topMargin, 0, topMargin);
            LogUtil.i("className=" + cc.getClassname() + ",Classid=" + cc.getClassid());
            // The first chip starts highlighted and is remembered as currentSelectClassTv, which
            // matches the initial currentSelectClassIndex of 0.
            if (index == 0) {
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(cc.getClassname());
            // The tag carries the list index that ClassClickListener uses to look up classList.
            textview.setTag(Integer.valueOf(index));
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, linear);
        }
    }

    private ClassClickListener classClickListener;

    /**
     * Tapping the chip that is already selected does nothing; any other chip takes the highlight
     * from the previous one, becomes the current class, and triggers a push and refresh of both
     * fragments.
     */
    private class ClassClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag();
            TextView classNameTv = (TextView) view;

            int index = tag.intValue();

            if (index >= 0) {
                if (currentSelectClassIndex != index) {
                    currentSelectClassIndex = index;
                    Classes cc = classList.get(index);
                    classname = cc.getClassname();
                    classid = cc.getClassid();
                    classname_tv.setText(classname);

                    LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);

                    classNameTv.setBackgroundResource(R.drawable.home_school_class_select);
                    classNameTv.setTextColor(getResources().getColor(R.color.common_white));

                    if (currentSelectClassTv != null) {
                        currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                        currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                    }

                    currentSelectClassTv = classNameTv;

                    setClassId();
                    refreshResultData();
                }
            }

        }
    }

    /**
     * Serves the two fragments with a fixed count of titles.length; the modulo keeps any position
     * inside both the fragment list and the titles array.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
     * Only the result code is checked, and the request code is ignored; a missing "position" extra
     * falls back to index 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {

            case LemiActivity.SELECT_CLASS://跳转回来
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    currentSelectClassIndex = data.getIntExtra("position", 0);
                    classname_tv.setText(classname);
                    setClassId();
                    refreshResultData();
                }
                break;
        }

    }

    /**
     * Both fragments reload with onDataChange, and the visible one goes last: on page 1 the order
     * is index 0 then 1, otherwise index 1 then 0.
     */
    public void refreshResultData() {
        if (fragmentList != null) {
            if (currentFragmentIndex == 1) {
                SignupCheckFragment checkFragment = fragmentList.get(0);
                checkFragment.onDataChange();
                checkFragment = fragmentList.get(1);
                checkFragment.onDataChange();
            } else {
                SignupCheckFragment checkFragment = fragmentList.get(1);
                checkFragment.onDataChange();
                checkFragment = fragmentList.get(0);
                checkFragment.onDataChange();
            }
        }
    }

    /**
     * Batch-review state shared by the toggle button, onBackPressed and setShowCheck.
     */
    private boolean isShowCheck = false;

    public void showCheck(boolean isShowCheck) {
        if (fragmentList != null) {
            for (SignupCheckFragment checkFragment : fragmentList) {
                checkFragment.showCheck(isShowCheck);
            }
        }
    }

    public void setDataChange(boolean isDataChanged) {
        this.isDataChange = isDataChanged;
    }

    /**
     * Updates the flag, the button visibility and its label, but unlike the toggle button it does
     * not call showCheck on the fragments.
     */
    public void setShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
        setCheckButton();
        if (!isShowCheck) {
            tv_right.setText("批量审核");
        } else {
            tv_right.setText("取消审核");
        }
    }

    /**
     * The first back press only leaves batch review; when batch review is off, it returns the
     * count result as the back icon does and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isShowCheck) {
            isShowCheck = false;
            tv_right.setText("批量审核");
            showCheck(isShowCheck);
        } else {
            if (isDataChange) {
                Intent data = getIntent();
                data.putExtra("count", count);
                setResult(1, data);
            }
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the analytics page and logs an event; onPause closes the page with
        // the same key.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_stu_check);
        MobclickAgent.onEvent(this,UmengEventKey.course_stu_check);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.course_stu_check);
    }
}
