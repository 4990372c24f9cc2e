/*
 * Shows the same booking filters as a two-tab pager. Each tab is a BookHistoryFragment and loads
 * its own list. The activity only holds the filter state: type for the week or month range, and
 * opertime for the picked day. When either changes, updateFragmentUI pushes both to every fragment
 * and has each one reload. onCreate runs initData, initView and setListenerToView in that order,
 * because the pager adapter needs fragmentList, and the listeners need the views bound.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.home.adapter.MyFragmentPagerAdapter;
import com.norneren.home.fragment.BookHistoryFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookMealHistoryActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private String TAG = BookMealHistoryActivity2.class.getSimpleName();
    private int PageNum = 1;

    private ImageView back;
    private TextView tv_right;
    private ImageView iv_select_time;
    private TextView tv_statistical;
    private TextView tv_title;
    private TextView tv_menu_type_free_yes;
    private TextView tv_menu_type_free_all;

    private DatePickerDialog dialog;
    private String operTimeStr;
    /**
     * Date handed to the fragments as yyyy-MM-dd; today until a different day is picked.
     */
    private String opertime;

    /**
     * The intent extras replace these defaults, with null when an extra is missing; they are only
     * logged here.
     */
    private String mobile = "";
    private String name = "";
    private String type = "1";// 1最近一周,2最近一个月

    private PopupWindow popupWindow;

    /**
     * Index-aligned with titles: fragment 0 is the first tab, fragment 1 the second.
     */
    private List<Fragment> fragmentList;
    private final String[] titles={"按时间","按老师"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meal_history2);
        // Order matters: initView reads fragmentList and setListenerToView uses the views that
        // initView binds.
        initData();
        initView();
        setListenerToView();
    }

    protected void initData() {
        mobile = getIntent().getStringExtra("mobile");
        name = getIntent().getStringExtra("name");
        LogUtil.i(TAG, "mobile=" + mobile + ",name=" + name);
        
        fragmentList = new ArrayList<>();
        // Two instances that differ only in the index passed to newInstance.
        fragmentList.add(BookHistoryFragment.newInstance(0));
        fragmentList.add(BookHistoryFragment.newInstance(1));
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_common_title);// 标题

        // Starts on the week title to match the default type "1".
        tv_title.setText("最近一周的记录");
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        tv_statistical = (TextView) findViewById(R.id.tv_statistical);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // tv_right is made visible here and opens the range popup.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");

        // initDateDialog seeds opertime with today, but fragments receive it only through
        // updateFragmentUI.
        initDateDialog();
        initPopWindow();
        
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // Tab titles come from titles, and the indicator starts on page 0.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titles));
        indicator.setViewPager(viewPager, 0);

        //设置缓存的页面数量（方便切换）
        viewPager.setOffscreenPageLimit(2);
        // 10 px gap between pages; the limit of 2 keeps both tabs alive when switching.
        viewPager.setPageMargin(10);
        
        // Switching tabs is only logged and sends no new filter to either fragment.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG,"onPageSelected: position="+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
    }

    private void initDateDialog() {
        // Calendar.MONTH is zero-based, so +1 before zero-padding; month index 2 and day 5 give
        // "-03-05".
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        opertime = mYear + "-";
        if ((mMonth + 1) < 10) {
            opertime += "0" + (mMonth + 1);
        } else {
            opertime += (mMonth + 1);
        }
        if (mDay < 10) {
            opertime += "-0" + mDay;
        } else {
            opertime += "-" + mDay;
        }

        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth;
                String myDay;

                if ((month + 1) < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = (month + 1) + "";
                }

                if (dayOfMonth < 10) {
                    myDay = "0" + dayOfMonth;
                } else {
                    myDay = (dayOfMonth) + "";
                }

                String opertime = year + "-" + myMonth + "-" + myDay;
                // Re-picking the shown date does nothing; a new date is pushed to all fragments.
                if (!opertime.equals(BookMealHistoryActivity2.this.opertime)) {
                    BookMealHistoryActivity2.this.opertime = opertime;
                    operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                    PageNum = 1;
                    
                    updateFragmentUI();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void initPopWindow() {
        // The two menu_type_isfree entries are relabelled for week and month, and their clicks go
        // to onClick.
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
        tv_menu_type_free_yes = (TextView) layout.findViewById(R.id.tv_menu_type_free_yes);
        tv_menu_type_free_all = (TextView) layout.findViewById(R.id.tv_menu_type_free_all);
        tv_menu_type_free_yes.setText("最近一周");
        tv_menu_type_free_all.setText("最近一个月");

        tv_menu_type_free_yes.setOnClickListener(this);
        tv_menu_type_free_all.setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
        popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A non-null background lets the back key and outside touches dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 响应手机键
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
    }

    protected void setListenerToView() {
        // Only header controls are wired here; the fragments handle their own lists.
        back.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        tv_statistical.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // Showing is skipped while the popup is open; it drops 2 px below tv_right.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(tv_right, 0, 2);
                }
                break;
            case R.id.iv_select_time:
                dialog.show();
                break;
            case R.id.tv_statistical:
                Intent goStatistical = new Intent(this, BookMealStatisticalActivity.class);
                // The statistics screen receives only the range, not the picked date.
                goStatistical.putExtra("type", type);
                startActivity(goStatistical);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_menu_type_free_yes:// 最近一周
                popupWindow.dismiss();
                // Only a change of range updates the title and refreshes the fragments.
                if (!"1".equals(type)) {
                    type = "1";
                    tv_title.setText("最近一周的记录");
                    updateFragmentUI();
                }
                break;
            case R.id.tv_menu_type_free_all:
                popupWindow.dismiss();
                if (!"2".equals(type)) {
                    type = "2";
                    tv_title.setText("最近一个月的记录");
                    updateFragmentUI();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every fragment gets the current type and date and reloads, not just the visible tab.
     * Entries of any other class are skipped.
     */
    private void updateFragmentUI() {
        // Each fragment gets type and opertime through its own two-argument setArguments before it
        // reloads.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BookHistoryFragment) {
                ((BookHistoryFragment) fragment).setArguments(type, opertime);
                ((BookHistoryFragment) fragment).reqeustNetworkData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session tracking, paired with the end calls in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume so each tracked page start has an end.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
