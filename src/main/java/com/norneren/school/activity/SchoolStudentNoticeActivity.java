/*
 * Lists a class's student notices for one chosen day, with a swipeable month calendar placed as
 * the list's header. onCreate works out today's date, builds the calendar, sets up the views,
 * picks the current class and loads page one. Tapping a day stores it in currentSelectTime and
 * reloads the list. Swiping or the arrow buttons swap in a new month grid and request per-day
 * notice counts. The counts land in monthCountMap, a single map handed to every CalendarAdapter,
 * and a handler message then redraws the visible grid. All three network calls share the
 * loadingStatus flag, so a call made while another is in flight is dropped, not queued.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.leme.jf.calendar.CalendarAdapter;
import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.BaseListViewActivity;

import com.android.volley.VolleyError;
import com.norneren.classbrand.activity.AnnounceDetailActivity;
import com.norneren.classbrand.activity.AnnounceNewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.SchoolStudentNoticeAdapter;
import com.norneren.school.bean.StudentNoticeBean;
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
 * Two selections feed every request: classid and classname pick the class, and currentSelectTime
 * picks the day. Both are read each time a request body is built, so they must be set before
 * refreshListData is called.
 */
public class SchoolStudentNoticeActivity extends BaseListViewActivity {
    private static final String TAG = "SchoolStudentNoticeActivity";
    private TextView add_tv;
    private ImageView back;
    private TextView tv_title;
    private LinearLayout show_class_linear;
    private LinearLayout add_class_to_view_lieanr;

    private TextView classname_tv;
    private TextView right_arrow_tv;

    private boolean showClassInfoCurrentPage = true;

    private boolean firstShow = true;
    private List<Classes> classList = null;
    private boolean openStatus = false;
    /**
     * Index of the highlighted class chip. A click on the chip at this index is ignored, and a
     * class picked in the selection screen overwrites it with the returned position.
     */
    private int currentSelectClassIndex = 0;
    private TextView currentSelectClassTv = null;

    /**
     * When true, the next successful list refresh also fetches the shown month's per-day counts
     * and then clears the flag. A class change and the return from the add screen set it again, so
     * the counts follow the new data.
     */
    private boolean fisrtLoadShowCount = true;

    private String classname;
    /**
     * Class sent with each request: "-1" leaves the classid field out, and null falls back to the
     * user's own class id.
     */
    private String classid;

    /**
     * 日历相关
     */
    private static final int UPDATE_MOUNTH_COUNT_NOTICE = 0x1008;

    /**
     * The same map instance is given to each new CalendarAdapter. parserMouthJson can therefore
     * clear and refill it in place, and the current grid sees the new counts once it is notified.
     */
    private Map<String, String> monthCountMap = new HashMap<String, String>();//key是日期 格式：date1是1号 date2是2号 value是有多少条
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calV = null;
    private ViewFlipper flipper = null;
    private GridView gridView = null;
    /**
     * Months away from today's month shown by calV: 0 is the current month, +1 the next and -1 the
     * previous. It is passed to every new adapter along with today's year, month and day.
     */
    private int jumpMonth = 0;
    private int jumpYear = 0;
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Stays 0 here, so each new month grid is inserted at flipper index 1, right after the grid
     * being replaced.
     */
    private int gvFlag = 0;
    private int currentSelectIndex = -1;//当前选中的日期下标id
    /**
     * Starts as today and is sent as opertime in list requests. Month swipes keep it, so the list
     * still shows the last tapped day.
     */
    private String currentSelectTime = "";//格式为yyyy-MM-dd


    private View headerView;

    private TextView currentMonth;
    private ImageView prevMonth, nextMonth;

    /**
     * Reads today's date with the unpadded yyyy-M-d pattern so each part parses as an int, then
     * rebuilds a zero-padded yyyy-MM-dd string for currentSelectTime. For example, month 3 and day
     * 7 become "03" and "07".
     */
    private void initCalendarData() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);//当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        String monthStr = null;
        if (month_c < 10) {
            monthStr = "0" + month_c;
        } else {
            monthStr = month_c + "";
        }

        String day_cStr = null;
        if (day_c < 10) {
            day_cStr = "0" + day_c;
        } else {
            day_cStr = day_c + "";
        }

        currentSelectTime = year_c + "-" + monthStr + "-" + day_cStr;
    }

    private void setCalendarListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
    }

    private void initCalendarView() {
        // Inflated without a parent so it can be handed to the list as a header view in initView.
        headerView = LayoutInflater.from(SchoolStudentNoticeActivity.this).inflate(R.layout.home_teacher_notice_header, null);
        currentMonth = (TextView) headerView.findViewById(R.id.currentMonth);
        prevMonth = (ImageView) headerView.findViewById(R.id.prevMonth);
        nextMonth = (ImageView) headerView.findViewById(R.id.nextMonth);

        setCalendarListener();

        gestureDetector = new GestureDetector(SchoolStudentNoticeActivity.this, new MyGestureListener());
        flipper = (ViewFlipper) headerView.findViewById(R.id.flipper);
        flipper.removeAllViews();

        // Adapter for the current month, since jumpMonth and jumpYear are still 0 at this point.
        calV = new CalendarAdapter(SchoolStudentNoticeActivity.this, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);

        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView);
        addTextToTopTextView(currentMonth);

        // Fixes the calendar area at 350 dp tall, converted to pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flipper.getLayoutParams();
        lp.height = Util.dip2px(SchoolStudentNoticeActivity.this,350);
        // Hands the shared count map to the first adapter. It stays empty until the first count
        // request succeeds.
        calV.setMonthCountMap(monthCountMap);
    }

    /**
     * Turns horizontal flings on a month grid into month changes. Each grid feeds its touches to
     * this listener through the gesture detector.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 用户按下触摸屏、快速移动后松开即触发这个事件
        // e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // velocityX：X轴上的移动速度，像素/秒
        // velocityY：Y轴上的移动速度，像素/秒
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A fling counts only when the finger moved more than 120 px horizontally. Leftward
            // (start x minus end x above 120) goes to the next month and rightward to the previous
            // one. Anything shorter is left unhandled and returns false.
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

    /**
     * Shows the following month. A fresh grid and adapter are built for jumpMonth + 1 and added
     * after the current grid, with the push-left animations. The old grid at index 0 is then
     * removed, so the flipper holds one grid again.
     */
    private void enterNextMonth(int gvFlag) {
        addGridView(); // 添加一个gridView
        jumpMonth++; // 下一个月

        calV = new CalendarAdapter(SchoolStudentNoticeActivity.this, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);
        // Hands the remembered selection to the new adapter with false, whereas a day tap passes
        // true.
        calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, false);

        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);

        flipper.setInAnimation(AnimationUtils.loadAnimation(SchoolStudentNoticeActivity.this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(SchoolStudentNoticeActivity.this, R.anim.push_left_out));
        flipper.showNext();
        // Removing index 0 after showNext drops the old month grid. Without it, every swipe would
        // leave another grid in the flipper.
        flipper.removeViewAt(0);

        calV.setMonthCountMap(monthCountMap);

        // Asks for the new month's per-day counts using the adapter's currentTime. The call is
        // skipped if a list load is still running.
        getShowMouthCountRequest(calV.currentTime);
    }

    /**
     * Mirror of enterNextMonth going back one month, using showPrevious and the push-right
     * animations.
     */
    private void enterPrevMonth(int gvFlag) {
        addGridView(); // 添加一个gridView
        jumpMonth--; // 上一个月

        calV = new CalendarAdapter(SchoolStudentNoticeActivity.this, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);
        calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, false);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);

        flipper.setInAnimation(AnimationUtils.loadAnimation(SchoolStudentNoticeActivity.this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(SchoolStudentNoticeActivity.this, R.anim.push_right_out));
        // With two children, showPrevious wraps from index 0 to the new grid at index 1. Removing
        // index 0 then leaves only that grid.
        flipper.showPrevious();
        flipper.removeViewAt(0);

        calV.setMonthCountMap(monthCountMap);

        getShowMouthCountRequest(calV.currentTime);
    }

    // 添加头部的年份月份信息
    public void addTextToTopTextView(TextView view) {
        // Builds the header text as: shown year, year suffix string, shown month, month suffix
        // string, then a tab. All values come from the current calV, so this must be called after
        // calV is replaced.
        StringBuffer textDate = new StringBuffer();

        textDate.append(calV.getShowYear()).append(getString(R.string.pickerview_year)). //
                append(calV.getShowMonth()).append(getString(R.string.pickerview_month)).append("\t");

        view.setText(textDate);
    }

    // 添加gridView
    private void addGridView() {
        // Creates a fresh seven-column grid in the gridView field. Callers set its adapter and add
        // it to the flipper afterwards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        display.getWidth();
        display.getHeight();

        // Column width is an integer division of the screen width by 7. For example, 1080 px gives
        // 154 px per column with 2 px left over.
        int columnWidth = Util.screenWidth / 7;

        gridView = new GridView(SchoolStudentNoticeActivity.this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(columnWidth);
        gridView.setGravity(Gravity.CENTER_VERTICAL);

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除gridView边框
        gridView.setVerticalSpacing(0);// 垂直间隔
        gridView.setHorizontalSpacing(0);// 水平间隔
        // Sends every grid touch through the gesture detector so flings on the month are
        // recognised. The detector's result decides whether the touch is consumed.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            // 将gridview中的触摸事件回传给gestureDetector
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The adapter bounds the cells of the shown month. Only positions that pass this
                // range test change the selection, and any other tap is ignored.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();

                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    // The cell's date text is cut at the first dot, and the part before it is
                    // parsed as the day number. Year and month come from the shown month, and both
                    // month and day are zero-padded into yyyy-MM-dd.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    int scheduleMonth = Integer.parseInt(calV.getShowMonth());
                    int day_temp = Integer.parseInt(scheduleDay);
                    String monthStr = null;
                    if (scheduleMonth < 10) {
                        monthStr = "0" + scheduleMonth;
                    } else {
                        monthStr = scheduleMonth + "";
                    }

                    String day_tempStr = null;
                    if (day_temp < 10) {
                        day_tempStr = "0" + day_temp;
                    } else {
                        day_tempStr = day_temp + "";
                    }

                    String selectTime = scheduleYear + "-" + monthStr + "-" + day_tempStr;

                    // Both the grid index and the date are kept so a later month swipe can hand
                    // the same selection to the new adapter.
                    currentSelectIndex = position;
                    currentSelectTime = selectTime;

                    calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, true);

                    // Reloads page one of the list for the newly tapped day. It is dropped if
                    // another request is in flight.
                    refreshListData();
                }
            }
        });

        gridView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_notice);

        // Created before any class chips can be built, since showClassToScrollView attaches this
        // listener to each chip.
        classClickListener = new ClassClickListener();
        showLoadingOrErrorStatus = false;

        // Order matters here. Today's date must exist before the calendar adapter is built.
        // headerView must also be built before initView, which adds it to the list only if it is
        // non-null.
        initCalendarData();
        initCalendarView();

        initActivity();
        // The class is chosen before the first load because every request body reads classid.
        showFirstClassInfo();
        refreshListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same key.
        MobclickAgent.onPageStart(UmengEventKey.student_notice);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(SchoolStudentNoticeActivity.this, UmengEventKey.student_notice);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.student_notice);
        MobclickAgent.onPause(SchoolStudentNoticeActivity.this);
    }

    private void showFirstClassInfo() {
        // Takes the selected class from the app, not classList's first entry. Nothing is set when
        // the list is null or empty, which leaves classid null so requests fall back to the user's
        // class id.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on the result code, not the request code. Code 3 reloads the list and the
        // counts, while SELECT_CLASS takes the class id, name and list position from the returned
        // intent.
        switch (resultCode) {
            case 3:
                fisrtLoadShowCount = true;
                refreshListData();
                break;
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    classid = intent.getStringExtra("classid");
                    classname = intent.getStringExtra("classname");
                    currentSelectClassIndex = intent.getIntExtra("position", 0);
                    classname_tv.setText(classname);
                    fisrtLoadShowCount = true;
                    refreshListData();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_add:
                // The new-notice screen gets the current class and is started with request code 3.
                Intent i = new Intent(SchoolStudentNoticeActivity.this, AnnounceNewActivity.class);
                i.putExtra("classid", classid);
                i.putExtra("classname", classname);
                startActivityForResult(i, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_show_class:
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.prevMonth://上一个月
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth://下一个月
                enterNextMonth(gvFlag);
                break;
        }
    }

    private void showClassByClick() {
        // The first call builds the class chips. Later calls only toggle their container's
        // visibility and the arrow icon.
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

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // A title passed in the intent wins; an empty or missing one falls back to the default
        // string.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.txt_home_student_notice));
        }

        add_tv = (TextView) findViewById(R.id.tv_add);
        add_tv.setVisibility(View.VISIBLE);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);

        ly_loading.setVisibility(View.GONE);
        LogUtil.i("initListView执行了 listview=" + listview + ",ly_loading=" + ly_loading.getVisibility() + ",data=" + data.size());
        // The adapter's rows come from the same data list that the item click handler indexes
        // into.
        adapter = new SchoolStudentNoticeAdapter(this, R.layout.home_listview_item_teacher_notice, data);

        // The header is added before setAdapter. headerView is null only if the calendar was not
        // built first.
        if (headerView != null) {
            listview.getRefreshableView().addHeaderView(headerView);
        }

        listview.getRefreshableView().setAdapter(adapter);
    }


    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtil.i("用户选中了 position=" + position);
                // List positions run two ahead of the notices, so position 2 opens data index 0.
                // Out-of-range positions do nothing.
                int intdex = position - 2;
                if (intdex >= 0 && intdex < data.size()) {
                    StudentNoticeBean studentNoticeBean = (StudentNoticeBean) data.get(intdex);
                    Intent i = new Intent(SchoolStudentNoticeActivity.this, AnnounceDetailActivity.class);
                    i.putExtra("id", studentNoticeBean.id);
                    i.putExtra("title", studentNoticeBean.title);
                    i.putExtra("content", studentNoticeBean.content);
                    i.putExtra("opertime", studentNoticeBean.opertime);
                    i.putExtra("opername", studentNoticeBean.opername);
                    i.putExtra("viewtotal", studentNoticeBean.viewtotal);
                    i.putExtra("replytotal", studentNoticeBean.replytotal);
                    // url is added only when non-empty, so otherwise the extra is absent.
                    String url = studentNoticeBean.url;
                    if (!TextUtils.isEmpty(url)) {
                        i.putExtra("url", url);
                    }
                    // Request code 2; onActivityResult branches only on result codes, so this code
                    // is never matched there.
                    startActivityForResult(i, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void refreshDataCallback() {
        // Pull-to-refresh restarts at page one through refreshListData.
        refreshListData();
    }

    @Override
    protected void loadMoredDataCallback() {
        loadMoreData();
    }

    @Override
    protected void baseHandleMessageCallback(Message msg) {
        // Runs through the handler after parserMouthJson refills the shared map, so calV redraws
        // with the new counts. Any other message code is ignored here.
        switch (msg.what) {
            case UPDATE_MOUNTH_COUNT_NOTICE:
                calV.notifyDataSetChanged();
                break;
        }
    }

    private void showClasses() {
        if (classList != null && classList.size() > 0) {
            // Selects the first class in classList, then builds one chip per class.
            Classes classes = classList.get(0);
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    private void showClassToScrollView() {


        // Three chips fit per row: each chip is width wide plus left and right margins of padding,
        // so three of them span the screen. For example, 1080 px with 15 px padding gives (1080 -
        // 90) / 3 = 330 px.
        int padding = Util.dip2px(SchoolStudentNoticeActivity.this, 5);
        int paddingTop = Util.dip2px(SchoolStudentNoticeActivity.this, 8);

        int width = (Util.screenWidth - padding * 6) / 3;

        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.leftMargin = padding;
            lp.rightMargin = padding;

            TextView textview = new TextView(SchoolStudentNoticeActivity.this);
            textview.setPadding(0, paddingTop, 0, paddingTop);

            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());

            // The first chip starts highlighted and is remembered in currentSelectClassTv so the
            // click handler can un-highlight it later.
            if (i == 0) {
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The tag holds the chip's index in classList; the click listener reads it back to
            // pick the class.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);

        }
    }

    private ClassClickListener classClickListener;

    private class ClassClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A click on the already selected index does nothing. Otherwise the class fields, the
            // label and the highlight move to this chip, and the list and counts reload for the
            // new class.
            int index = (int) view.getTag();
            TextView textview = (TextView) view;
            if (index >= 0 && currentSelectClassIndex != index) {

                currentSelectClassIndex = index;

                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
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

    private void refreshListData() {
        // Skipped entirely while another request runs. Otherwise page is reset to 1 before the
        // body is built, so the request asks for the first page.
        if (!loadingStatus) {
            loadingStatus = true;
            page = 1;
            JSONObject request = getStudentNoticeInfo().getJsonObject();
            LogUtil.d("SchoolStudentNoticeActivity",request.toString());
            showMyProgress(getString(R.string.progress_requesting));
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i(response.toString());
                    parserRefreshListJson(response);
                    // loadingStatus was cleared above, so the count request is not blocked by the
                    // list load that just ended.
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
                    // After the toast, the failure is reported to the handler as
                    // LOAD_REFRESH_DATA_FAIL.
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                }
            });
        }
    }

    /**
     * Uses the page value as it stands. Unlike refreshListData, it does not reset page and never
     * triggers a count request.
     */
    private void loadMoreData() {
        if (!loadingStatus) {
            loadingStatus = true;
            showMyProgress(getString(R.string.progress_requesting));
            JSONObject request = getStudentNoticeInfo().getJsonObject();
            LogUtil.i(request.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i(response.toString());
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
            // A code other than "0" is a failure. On success, an empty announce array is sent as
            // LOAD_ALL_DATA_SUCCESS, not as a page. A JSON error is only printed and sends no
            // message.
            String code = response.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray body = response.getJSONArray("announce");
                List<StudentNoticeBean> result = parserItemJson(body);
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserRefreshListJson(JSONObject response) {
        try {
            String code = response.getString("code");
            // Same shape as parserLoadMoreJson. Here an empty first page is sent as
            // LOAD_REFRESH_DATA_NOT_DATA, and a non-zero code shows the save-failed text.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.error_save_fail));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray announce = response.getJSONArray("announce");
                List<StudentNoticeBean> result = parserItemJson(announce);
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<StudentNoticeBean> parserItemJson(JSONArray announce) throws JSONException {
        StudentNoticeBean studentNoticeBean = null;
        List<StudentNoticeBean> result = new ArrayList<>();
        // Each entry must have id, content, title, viewtotal, opermobile, replytotal, opertime and
        // classid, or getString throws and the whole page is lost. opername, accesstype and url
        // are optional and stay unset when absent or null.
        for (int i = 0; i < announce.length(); i++) {
            studentNoticeBean = new StudentNoticeBean();
            JSONObject jsonObject = announce.getJSONObject(i);
            studentNoticeBean.id = jsonObject.getString("id");
            studentNoticeBean.content = jsonObject.getString("content");
            studentNoticeBean.title = jsonObject.getString("title");
            studentNoticeBean.viewtotal = jsonObject.getString("viewtotal");
            studentNoticeBean.opermobile = jsonObject.getString("opermobile");
            studentNoticeBean.replytotal = jsonObject.getString("replytotal");
            studentNoticeBean.opertime = Util.strToDate(2, jsonObject.getString("opertime"), "yyyy-MM-dd HH:mm");
            if (!jsonObject.isNull("opername")) {
                studentNoticeBean.opername = jsonObject.getString("opername");
            }
            if (!jsonObject.isNull("accesstype")) {
                studentNoticeBean.accesstype = jsonObject.getString("accesstype");
            }
            if (!jsonObject.isNull("url")) {
                studentNoticeBean.url = jsonObject.getString("url");
            }
            studentNoticeBean.classid = jsonObject.getString("classid");
            result.add(studentNoticeBean);
        }
        return result;
    }

    private JsonRequest getStudentNoticeInfo() {
        JsonRequest req = new JsonRequest();
        // The response to this body is parsed as the announce list. getShowMouthCountInfo sends
        // the same fields with action 6 and a month time instead of the selected day.
        req.put("cmd", "28");
        req.put("action","1");
        req.put("cid", getApp().getCid());
        req.put("opertime", currentSelectTime);
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", page + "");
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
        // Shares loadingStatus with the list calls, so counts requested while a list load runs are
        // dropped, not retried.
        if (!loadingStatus) {
            loadingStatus = true;
            JSONObject request = getShowMouthCountInfo(time).getJsonObject();
            LogUtil.i(request.toString());
            showMyProgress(getString(R.string.progress_requesting));
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i("获取月天 数=" + response.toString());
                    parserMouthJson(response);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    hideMyProgress();
                    // On failure the map keeps its old counts and no redraw message is sent.
                    Util.toast(getString(R.string.error_network_wrong));
                }
            });
        }
    }

    private void parserMouthJson(JSONObject response) {
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                // The map is cleared only on a "0" code. Keys date1 to date31 are then copied when
                // present and non-null, so days without a key show no count. For example, a
                // response holding only date3 leaves one entry.
                monthCountMap.clear();
                for (int i = 1; i <= 31; i++) {
                    String key = "date" + i;
                    if (!response.isNull(key)) {
                        String value = response.getString(key);
                        monthCountMap.put(key, value);
                    }
                }
                myhandler.sendEmptyMessage(UPDATE_MOUNTH_COUNT_NOTICE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequest getShowMouthCountInfo(String time) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "28");
        req.put("action","6");
        req.put("cid", getApp().getCid());
        // opertime here is the adapter's currentTime for the shown month, not the selected day.
        req.put("opertime", time);
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", page + "");
        if (!"-1".equals(classid)) {
            if (classid != null) {
                req.put("classid", classid);
            } else {
                req.put("classid", getApp().getMy().getClassid());
            }
        }
        return req;
    }
}
