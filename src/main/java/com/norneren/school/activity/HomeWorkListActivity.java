/*
 * Shows a teacher's published homework as a paged list that can be narrowed to one class and to
 * one calendar day, with a month calendar whose days carry homework counts. refreshListData and
 * loadMoreData build a cmd 29, action 1 request from classid, page and, when isShowAll is false,
 * currentSelectTime. They parse the reply into PublishHomeWorkBean lists and pass them to the
 * inherited handler as messages. Swiping or tapping the arrows swaps the CalendarAdapter grid in
 * the ViewFlipper and asks for the month's counts (action 6). Those counts fill monthCountMap,
 * which the adapter shares, and a handler message then redraws the grid. The list requests and the
 * count request each use their own in-flight flag, and deleting a homework goes through a confirm
 * dialog, an action 3 request and a list reload.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.leme.jf.calendar.CalendarAdapter;
import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.BaseListViewActivity;
import cc.leme.jf.mt.client.ui.HomeworkDetailActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.PublishHomeworkActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.SchoolPublishHomeWorkAdapter;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseListViewActivity, which owns the list view, data, adapter, page, loadingStatus and
 * myhandler. This class supplies the requests, the parsing and the calendar filter.
 */
public class HomeWorkListActivity extends BaseListViewActivity
{
    private static final String TAG = HomeWorkListActivity.class.getSimpleName();
    private ImageView back;

    private TextView tv_title;

    private TextView add_tv;

    /**
     * Cleared by showFirstClassInfo when the app holds more than ten classes.
     */
    private boolean showClassInfoCurrentPage = true;

    /**
     * firstShow and openStatus drive showClassByClick: its first call builds the class buttons,
     * and later calls only toggle the panel's visibility.
     */
    private boolean firstShow = true;

    private List<Classes> classList = null;

    private boolean openStatus = false;

    private LinearLayout show_class_linear;

    private TextView classname_tv;

    private TextView right_arrow_tv;

    private LinearLayout add_class_to_view_lieanr;

    private String classname;

    private String classid;

    private TextView tv_publish;

    private ImageView iv_publish;

    private ImageView iv_select_time;

    private ClassClickListener classClickListener;

    /**
     * Index into classList of the highlighted class button. It starts at 0 to match the first
     * button, which showClassToScrollView highlights, and it is also set from the "position" extra
     * of a class-picker result.
     */
    private int currentSelectClassIndex = 0;

    private TextView currentSelectClassTv = null;

    /**
     * While true, the next successful list refresh also requests the month counts and then clears
     * it. It is set again whenever the class changes.
     */
    private boolean fisrtLoadShowCount = true;

    //当月每天的作业数记录
    private Map<String, String> monthCountMap = new HashMap<String, String>();

    //当月每天作业数请求是否正在进行
    private boolean mouthCountLoading = false;

    private GestureDetector gestureDetector = null;

    private CalendarAdapter calV = null;

    private ViewFlipper flipper = null;

    private GridView gridView = null;

    private int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private int jumpYear = 0;       //滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
    /**
     * year_c, month_c and day_c hold today's date from initCalendarData. Every CalendarAdapter
     * gets them as the base that jumpMonth and jumpYear offset.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";

    private int gvFlag = 0;         //每次添加gridview到viewflipper中时给的标记

    private TextView currentMonth;   //显示当前的月份
    private ImageView prevMonth;    //上一个月
    private ImageView nextMonth;    //下一个月

    private FrameLayout fl_calendar;

    /**
     * Grid position of the tapped day, or -1 before any tap. It is re-applied to each new month's
     * adapter so the highlight can follow.
     */
    private int currentSelectIndex = -1;
    /**
     * Day filter in yyyy-MM-dd form, starting as today. It is sent as opertime only when isShowAll
     * is false.
     */
    private String currentSelectTime = "";

    /**
     * True means all dates: getHomeWorkInfo then leaves opertime out of the request.
     */
    private boolean isShowAll = true;

    /**
     * Id of the homework waiting for delete confirmation. The adapter's delete callback sets it,
     * and getDelDataParams reads it.
     */
    private String id = "";

    private static final int UPDATE_MOUNTH_COUNT_NOTICE = 0x1008;

    //      选择班级（点击日历选择某一天）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. Results 1 and 2 both drop the day filter and
        // reload page 1. A class-picker result also switches the class and sets
        // fisrtLoadShowCount, so the counts are fetched again for the new class.
        switch (resultCode) {
            //刷新全部
            case 1:
                isShowAll = true;
                refreshListData();
                break;
            case 2:
                isShowAll = true;
                refreshListData();
                break;
            //选择班级
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    currentSelectClassIndex = data.getIntExtra("position", 0);
                    classname_tv.setText(classname);
                    fisrtLoadShowCount = true;
                    isShowAll = true;
                    refreshListData();

                }
                break;
        }
    }

    private void initCalendarData() {
        // Formats with "yyyy-M-d" (no zero padding) and splits on '-', so each part parses as a
        // plain int. For example, month 3 and day 5 give month_c 3 and day_c 5, and these become
        // "03" and "05" in currentSelectTime.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); //当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        String monthStr=month_c < 10 ? "0" + month_c: "" + month_c;
        String dayStr=day_c < 10 ? "0" + day_c: "" + day_c;

        currentSelectTime=year_c+"-"+monthStr+"-"+dayStr;

    }

    private void setCalendarListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
    }

    private void initCalendarView() {
        // Must run after initCalendarData, because the first adapter is built from year_c, month_c
        // and day_c. The flipper is emptied first so that it holds only this one grid.
        fl_calendar = (FrameLayout) findViewById(R.id.fl_calendar);

        currentMonth = (TextView) findViewById(R.id.currentMonth);
        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        nextMonth = (ImageView) findViewById(R.id.nextMonth);

        setCalendarListener();
        gestureDetector = new GestureDetector(this, new MyGestureListener());

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipper.removeAllViews();
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView);
        addTextToTopTextView(currentMonth);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flipper.getLayoutParams();
        lp.height = Util.dip2px(this, 350);

        // Passes the same map instance that parserMouthJson clears and refills, so new counts
        // appear once the adapter is notified.
        calV.setMonthCountMap(monthCountMap);


    }

    /**
     * 移动到下一个月
     */
    private void enterNextMonth(int gvFlag) {
        // addGridView replaces the gridView field before the new adapter is set. The old grid
        // stays at flipper index 0 until showNext has animated to the new one, and only then is it
        // removed. The counts for the new month are requested at the end. Until they arrive, the
        // adapter shows whatever monthCountMap still holds.
        addGridView();      //添加一个gridView
        jumpMonth++;      //下一个月

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        //判断当前点击，是否和之前的相同，如果相同则高亮显示
        calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, false);

        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);

        //下一页之前显示需要显示标注的班级记录
        calV.setMonthCountMap(monthCountMap);
        getShowMouthCountRequest(calV.currentTime);
    }

    /**
     * 移动到上一个月
     */
    private void enterPrevMonth(int gvFlag) {
        // Mirrors enterNextMonth, with jumpMonth decremented, the right-push animations and
        // showPrevious.
        addGridView();      //添加一个gridView
        jumpMonth--;        //上一个月

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        //判断当前点击，是否和之前的相同，如果相同则高亮显示
        calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, false);

        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

        flipper.showPrevious();
        flipper.removeViewAt(0);

        //上一页之前显示需要显示标注的班级记录
        calV.setMonthCountMap(monthCountMap);
        getShowMouthCountRequest(calV.currentTime);
    }

    /**
     * 添加头部的年份和月份信息
     */
    public void addTextToTopTextView(TextView view) {
        // Header text is the adapter's shown year, the localized year label, the month, the month
        // label and then a tab.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append(getString(R.string.pickerview_year)).append(calV.getShowMonth()).append(getString(R.string.pickerview_month)).append("\t");
        view.setText(textDate);
    }

    /**
     * 添加gridview
     */
    private void addGridView() {
        // Creates a fresh seven-column grid for one month, with column width one seventh of
        // Util.screenWidth. Its touch events go to gestureDetector, so a fling across the days
        // changes the month.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getWidth();
        display.getHeight();

        int columnWidth = Util.screenWidth / 7; // 列表中每一项的宽度

        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(columnWidth);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));    //去掉gridView的选中色


        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);


        // Returns the detector's result, so a recognized fling consumes the touch.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // A tap is accepted only when position + 7 >= startPosition and position <=
                // endPosition - 7. For example, with start 10 and end 40, positions 3 through 33
                // pass and all others are ignored.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();

                if (startPosition <= position + 7 && position <= endPosition - 7) {

                    // The day number is the text before the first '.' of the adapter's string for
                    // that cell. A day of 5 in month 3 becomes "yyyy-03-05" once both parts are
                    // zero-padded.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历

                    String scheduleYear = calV.getShowYear();

                    int scheduleMonth = Integer.parseInt(calV.getShowMonth());

                    int day_temp = Integer.parseInt(scheduleDay);
                    String monthStr=scheduleMonth < 10 ? "0" + scheduleMonth: "" + scheduleMonth;
                    String dayStr=day_temp < 10 ? "0" + day_temp: "" + day_temp;
                    String selectTime = scheduleYear + "-" + monthStr+ "-" +dayStr;

                    currentSelectIndex = position;
                    currentSelectTime = selectTime;

                    // Highlights the cell, switches the list to this one day, hides the calendar
                    // and reloads from page 1.
                    calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, true);
                    isShowAll = false;
                    fl_calendar.setVisibility(View.GONE);
                    refreshListData();


                }
            }
        });
        gridView.setLayoutParams(params);
    }


    /**
     * Order matters here: the calendar date is computed before the calendar view is built. The
     * final refreshListData runs with fisrtLoadShowCount still true, so the first successful list
     * load also fetches this month's counts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_homework2);
        classClickListener = new ClassClickListener();
        showLoadingOrErrorStatus = true;
        initCalendarData();
        initCalendarView();
        initActivity();
        showFirstClassInfo();
        refreshListData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start here is paired with the page end in onPause.
        MobclickAgent.onPageStart(UmengEventKey.publish_homework_info);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.publish_homework_info);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.publish_homework_info);
        MobclickAgent.onPause(this);
    }

    /**
     * Each publish control opens PublishHomeworkActivity with the current class, using request
     * code 3. The calendar button only toggles fl_calendar, and the arrow buttons change the
     * month.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_add:
            case R.id.tv_publish:
            case R.id.iv_publish:
                Intent toNew = new Intent(HomeWorkListActivity.this, PublishHomeworkActivity.class);
                toNew.putExtra("classid", classid);
                toNew.putExtra("classname", classname);
                startActivityForResult(toNew, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_select_time:
                LogUtil.i(TAG, "点击选择时间按钮");
                if (fl_calendar.getVisibility() == View.GONE) {
                    fl_calendar.setVisibility(View.VISIBLE);
                } else {
                    fl_calendar.setVisibility(View.GONE);
                }

                break;
            case R.id.ll_show_class: {
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            }
            case R.id.prevMonth:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth:
                enterNextMonth(gvFlag);
                break;
        }
    }

    private void showFirstClassInfo() {
        // Takes the app's selected class, not the first in the list, and only when the list is
        // non-empty. Otherwise classid stays null, and requests then fall back to the user's own
        // classid.
        classList = getApp().getClassesList();
        if (classList != null && classList.size() > 0) {
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }
        }
    }

    /**
     * With firstShow still true, this opens the panel and fills it with buttons through
     * showClasses. Later calls only flip openStatus, the panel's visibility and the arrow icon.
     */
    private void showClassByClick() {
        //如果不是第一次显示了，则通过openStatus来判断显示或者不显示
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();

        } else {
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }
    }

    /**
     * The title comes from the "title" extra when it is non-empty, otherwise from a default
     * string. The adapter's delete callback records the bean's id and opens the confirm dialog.
     * Because id is a single field, only one deletion can be pending at a time.
     */
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.txt_home_publish_homework));
        }
        add_tv = (TextView) findViewById(R.id.tv_add);
        add_tv.setVisibility(View.GONE);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);

        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);

        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        ly_loading.setVisibility(View.VISIBLE);
        LogUtil.i(TAG, "initListView执行了 listview=" + listview + ",ly_loading=" + ly_loading.getVisibility() + ",data=" + data.size());
        adapter = new SchoolPublishHomeWorkAdapter(HomeWorkListActivity.this, R.layout.item_homework_list, data);

        ((SchoolPublishHomeWorkAdapter) adapter).setCallback(new SchoolPublishHomeWorkAdapter.Callback() {
            @Override
            public void onDelItem(int position) {
                PublishHomeWorkBean bean = (PublishHomeWorkBean) adapter.getItem(position);
                id = bean.getId();
                showDelDialog();
            }
        });
        listview.getRefreshableView().setAdapter(adapter);
    }

    /**
     * Besides the click listeners, this wires up list taps that open a detail screen and scrolling
     * that hides the calendar.
     */
    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);

        iv_publish.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);

        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtil.i(TAG, "用户选中了 position=" + position);
                // 列表带一个头部视图
                int intdex = position - 1;
                if ((intdex >= 0) && (intdex < data.size())) {
                    PublishHomeWorkBean publishHomeWorkBean = (PublishHomeWorkBean) data.get(intdex);
                    Intent i = new Intent(HomeWorkListActivity.this, HomeworkDetailActivity.class);
                    i.putExtra("id", publishHomeWorkBean.id);
                    i.putExtra("bean", publishHomeWorkBean);
                    startActivityForResult(i, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });

        listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the list has scrolled past its first row, an open calendar is hidden.
                if (firstVisibleItem > 0) {
                    if (fl_calendar.getVisibility() == View.VISIBLE) {
                        fl_calendar.setVisibility(View.GONE);
                        LogUtil.d(TAG, "fl_calendar，隐藏日历");
                    }
                }
            }
        });
    }

    /**
     * Pull-to-refresh reloads page 1 with the current class and day filter.
     */
    @Override
    protected void refreshDataCallback() {
        refreshListData();
    }

    @Override
    protected void loadMoredDataCallback() {
        loadMoreData();

    }

    /**
     * Counts are parsed inside a network callback, and the calendar is redrawn here, when the
     * handler processes the message.
     */
    @Override
    protected void baseHandleMessageCallback(Message msg) {
        switch (msg.what) {
            case UPDATE_MOUNTH_COUNT_NOTICE:
                calV.notifyDataSetChanged();
                break;
        }
    }

    private void showClasses() {
        // Selects the first class in the list, not the app's selected class, and then builds the
        // button panel.
        if (classList != null && classList.size() > 0) {
            Classes classes = classList.get(0);
            classname = classes.getClassname();
            classid = classes.getClassid();

            //显示班级名称
            classname_tv.setText(classname);

            //显示班级列表
            showClassToScrollView();
        }
    }


    private void showClassToScrollView() {
        // Three buttons fit each row, and each button has a left and a right margin, so six
        // paddings are removed before dividing by three. For example, a screen width of 1080 px
        // with a padding of 15 px gives (1080 - 90) / 3 = 330 px per button.
        int padding = Util.dip2px(this, 5);

        int paddingTop = Util.dip2px(this, 8);

        int width = (Util.screenWidth - padding * 6) / 3;


        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            //计算布局的宽度
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.leftMargin = padding;
            lp.rightMargin = padding;

            //添加布局
            TextView textview = new TextView(this);
            textview.setPadding(0, paddingTop, 0, paddingTop);
            LogUtil.i(TAG, "className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            if (i == 0) {
                currentSelectClassTv = textview;//初始化的时候把第一个选中的字段赋给这个值
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The tag holds the list index that ClassClickListener reads back.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);

            add_class_to_view_lieanr.addView(textview, lp);
        }

    }


    /**
     * Tapping the class already selected does nothing. Any other tap moves the highlight from
     * currentSelectClassTv to the tapped button, switches classid and reloads the list and the
     * counts.
     */
    private class ClassClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            int index = (Integer) view.getTag();
            TextView textview = (TextView) view;
            if (index >= 0) {
                if (currentSelectClassIndex != index) {
                    currentSelectClassIndex = index;
                    //获取点击对应的数据
                    Classes classes = classList.get(index);
                    classname = classes.getClassname();
                    classid = classes.getClassid();

                    //显示班级名称
                    classname_tv.setText(classname);

                    LogUtil.i(TAG, "classid=" + classid + ",classname_tv=" + classname_tv);

                    textview.setBackgroundResource(R.drawable.home_school_class_select);
                    textview.setTextColor(getResources().getColor(R.color.common_white));

                    if (currentSelectClassTv != null) {
                        currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                        currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                    }
                    currentSelectClassTv = textview;

                    fisrtLoadShowCount = true;
                    refreshListData();
                }
            }
        }
    }


    /**
     * A call made while a list request is in flight is dropped, not queued. page is reset to 1
     * before getHomeWorkInfo runs, because getHomeWorkInfo reads it into currpage.
     */
    private void refreshListData() {
        if (!loadingStatus) {
            loadingStatus = true;
            page = 1;
            JsonRequest request = getHomeWorkInfo();
            JSONObject jsonObject = request.getJsonObject();
            LogUtil.d(TAG, "refreshListData:" + jsonObject.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i(TAG, "refreshListData:" + response.toString());
                    parserRefreshListJson(response);

                    // The count request has its own in-flight flag, so it does not block list
                    // requests and is not blocked by them. The flag means counts load once
                    // after start-up or a class change, not on every pull-to-refresh.
                    if (fisrtLoadShowCount) {
                        fisrtLoadShowCount = false;
                        getShowMouthCountRequest(calV.currentTime);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    hideMyProgress();
                    Util.toast(getString(R.string.error_network_wrong));
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                }
            });


        }

    }

    private void parserRefreshListJson(JSONObject response) {

        try {
            String code = response.getString("code");
			/*
            code:0(正常)
			 */
            if ("0".equals(code)) {
                JSONArray homeworks = response.getJSONArray("homeworks");
                List<PublishHomeWorkBean> result = parserItemJson(homeworks);
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            } else {
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getString throws when a required key is missing, which abandons the whole page. Only
     * opername and file are optional, and opertime is reformatted to "yyyy-MM-dd HH:mm" through
     * Util.strToDate.
     */
    private List<PublishHomeWorkBean> parserItemJson(JSONArray announce) throws JSONException {
        List<PublishHomeWorkBean> result = new ArrayList<>();
        for (int i = 0; i < announce.length(); i++) {
            PublishHomeWorkBean publishHomeWorkBean = new PublishHomeWorkBean();
            JSONObject jsonObject = announce.getJSONObject(i);
            publishHomeWorkBean.id = jsonObject.getString("id");
            publishHomeWorkBean.content = jsonObject.getString("content");
            publishHomeWorkBean.title = jsonObject.getString("title");
            publishHomeWorkBean.viewtotal = jsonObject.getString("viewtotal");
            publishHomeWorkBean.opermobile = jsonObject.getString("opermobile");
            publishHomeWorkBean.replytotal = jsonObject.getString("replytotal");
            publishHomeWorkBean.opertime = Util.strToDate(0, jsonObject.getString("opertime"), "yyyy-MM-dd HH:mm", true);
            publishHomeWorkBean.cname = jsonObject.getString("cname");
            publishHomeWorkBean.classid = jsonObject.getString("classid");
            if (!jsonObject.isNull("opername")) {
                publishHomeWorkBean.opername = jsonObject.getString("opername");
            }
            if (!jsonObject.isNull("file")) {
                publishHomeWorkBean.url = jsonObject.getString("file");
            }

            publishHomeWorkBean.receivedNum = jsonObject.getString("receivedNum");
            publishHomeWorkBean.totalNum = jsonObject.getString("totalNum");
            result.add(publishHomeWorkBean);
        }

        return result;
    }


    /**
     * Uses the same loadingStatus guard as refreshListData, so a refresh and a load-more never
     * overlap. This method leaves page unchanged, and the current filters are reused.
     */
    private void loadMoreData() {
        if (!loadingStatus) {
            loadingStatus = true;
            JsonRequest request = getHomeWorkInfo();

            JSONObject jsonObject = request.getJsonObject();
            LogUtil.i(TAG, "loadMoreData:" + jsonObject.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i(TAG, "loadMoreData:" + response.toString());
                    parserLoadMoreJson(response);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    hideMyProgress();
                    Util.toast(getString(R.string.error_network_wrong));
                    myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                }
            });
        }
    }

    private void parserLoadMoreJson(JSONObject response) {
        try {
            String code = response.getString("code");
			/*
            code:0(正常)
			 */
            if ("0".equals(code)) {
                JSONArray homeworks = response.getJSONArray("homeworks");
                List<PublishHomeWorkBean> result = parserItemJson(homeworks);
                // An empty page is reported as everything loaded, not as a failure.
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            } else {
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    private JsonRequest getHomeWorkInfo() {
        // Action 1 lists homework. A classid of "-1" leaves the classid key out, a null classid
        // falls back to the user's own classid, and any other value is sent as it is.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "29");
        req.put("action", "1");
        req.put("cid", getApp().getCid());

        if (!isShowAll) {
            req.put("opertime", currentSelectTime);
        }

        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", "" + page);

        if (!"-1".equals(classid)) {
            if (classid != null) {
                req.put("classid", classid);
            } else {
                req.put("classid", getApp().getMy().getClassid());
            }
        }
        return req;
    }

    private void getShowMouthCountRequest(String time) {
        // This guard uses its own flag. While an earlier count request is in flight, the month
        // counts are not requested again, and the calendar keeps its previous marks.
        if (!mouthCountLoading) {
            // A progress dialog is shown for each count request. On error, the map and the
            // calendar are left as they were.
            mouthCountLoading = true;
            JsonRequest request = getShowMouthCountInfo(time);

            JSONObject jsonObject = request.getJsonObject();
            LogUtil.i(TAG, "getShowMouthCountRequest:" + jsonObject.toString());
            showMyProgress(getString(R.string.progress_requesting));
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    mouthCountLoading = false;
                    hideMyProgress();
                    LogUtil.i(TAG, "getShowMouthCountRequest:" + response.toString());
                    parserMouthJson(response);
                }

                @Override
                public void onMyError(VolleyError error) {
                    mouthCountLoading = false;
                    hideMyProgress();
                    Util.toast(getString(R.string.error_network_wrong));
                }
            });
        }

    }

    private void parserMouthJson(JSONObject response) {
        try {
            // The map is cleared before filling, so days missing from the reply lose their marks.
            // Only the keys date1 through date31 are read, and each value is stored as a string;
            // for example, {"date1":3} puts "date1" -> "3". A reply with a non-"0" code leaves the
            // map untouched.
            String code = response.getString("code");
			/*
            code:0(正常)
			 */
            if ("0".equals(code)) {
                //格式：{"date1" : 3,"date20" : 2,"date16" : 1,"date9" : 1,"date15" : 1,"date10" : 1}
                monthCountMap.clear();
                for (int i = 1; i <= 31; i++) {
                    String key = "date" + i;
                    if (!response.isNull(key)) {
                        String value = response.getString(key);
                        monthCountMap.put(key, value);
                    }
                }
                //更新
                myhandler.sendEmptyMessage(UPDATE_MOUNTH_COUNT_NOTICE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private JsonRequest getShowMouthCountInfo(String time) {
        // Action 6 returns per-day counts for the month given in time. It uses the same class
        // rules as getHomeWorkInfo, along with the current page value.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "29");
        req.put("action", "6");
        req.put("cid", getApp().getCid());
        req.put("opertime", time);

        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", "" + page);

        if (!"-1".equals(classid)) {
            if (classid != null) {
                req.put("classid", classid);
            } else {
                req.put("classid", getApp().getMy().getClassid());
            }
        }
        return req;
    }


    private void showDelDialog() {
        // The position passed to the dialog callback is ignored. The homework to delete is the one
        // stored in the id field.
        DeleteDialog deleteDialog = new DeleteDialog(this);

        String title = "是否确定删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);

        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                delData2Server();
            }
        });

        deleteDialog.show();
    }

    private void delData2Server() {
        // On a "0" code the list reloads from page 1; on any other reply, or on a network error,
        // the list stays as it was. The progress dialog is hidden in both callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JsonRequest requestParams = getDelDataParams();

        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    refreshListData();
                } else {
                    Util.toast("删除失败");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }


    private JsonRequest getDelDataParams() {
        // Action 3 deletes the homework named by id. The cid comes from the LemiApp singleton, not
        // from getApp().
        JsonRequest req = new JsonRequest();
        req.put("cmd", "29");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", id);
        return req;
    }


    /**
     * 手势监听，用来切换上一月和下一月的日历
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Compares the start and end x of a fling. A drag of more than 120 px to the left moves to
         * the next month, and more than 120 px to the right moves to the previous one. For
         * example, a start x of 400 and an end x of 200 differ by 200, so the next month is shown.
         * The method returns true only when it changed the month.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            if (e1.getX() - e2.getX() > 120) {

                enterNextMonth(gvFlag);
                result = true;

            } else if (e1.getX() - e2.getX() < -120) {
                enterPrevMonth(gvFlag);
                result = true;
            }
            return result;
        }
    }

}
