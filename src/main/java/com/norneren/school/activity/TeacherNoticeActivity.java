/*
 * Shows a teacher's school notices in a pull-to-refresh list loaded from a JSON service, either
 * all notices or only those for one chosen date, above a swipeable month calendar whose cells show
 * per-day notice counts. Calendar taps, popup menu choices, a returned result and a finished
 * delete each set isShowAll or currentSelectTime and then call refreshListData. That method builds
 * its request from those two fields and passes the parsed beans to the base class through
 * myhandler. Month counts come from a separate request, sent after the first successful list load
 * and on every month change. Its answer refills the single monthCountMap instance that each new
 * CalendarAdapter is given. loadingStatus keeps list requests from overlapping, and
 * countRequestSeq discards stale count answers.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.leme.jf.calendar.CalendarAdapter;
import cc.leme.jf.common.base.BaseListViewActivity;
import cc.leme.jf.mt.client.ui.PublishSchoolNoticeActivity;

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
import com.norneren.school.adapter.SchoolTeacherNoticeAdapter2;
import com.norneren.school.bean.TeacherNoticeBean;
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
 * Reads and writes state declared in BaseListViewActivity rather than here: listview, adapter,
 * data, page, loadingStatus, ly_loading, myhandler and showLoadingOrErrorStatus.
 */
public class TeacherNoticeActivity extends BaseListViewActivity {
    private static final String TAG = "TeacherNoticeActivity";
    /**
     * Handler message posted once month counts are parsed; baseHandleMessageCallback answers it by
     * repainting the calendar adapter.
     */
    private static final int UPDATE_MOUNTH_COUNT_NOTICE = 0x1008;
    private ImageView back;
    private TextView tv_title;
    private TextView add_tv;
    private TextView tv_publish;
    private ImageView iv_select_time;
    private LinearLayout ll_show_time;
    private TextView tv_time_label;
    private TextView tv_right_arrow;
    /**
     * While true, the next successful list refresh also requests the month counts and then clears
     * this flag. onActivityResult sets it again so that a returned result fetches the counts anew.
     */
    private boolean fisrtLoadShowCount = true;
    /**
     * Notice chosen for deletion by the adapter's delete callback. getDelDataParams reads its id
     * once the dialog is confirmed, so it always holds the last item whose delete action was
     * pressed.
     */
    private TeacherNoticeBean teacherNoticeBean;

    /**
     * 每天的数量
     */
    private Map<String, String> monthCountMap = new HashMap<String, String>();

    /**
     * Number of the latest month-count request, so older responses can be told apart.
     */
    private int countRequestSeq = 0;

    /**
     * 滑动手势
     */
    private GestureDetector gestureDetector = null;
    /**
     * 日历实体
     */
    private CalendarAdapter calV = null;
    /**
     * 日历滑动的布局
     */
    private ViewFlipper flipper = null;
    /**
     * 日历gridview
     */
    private GridView gridView = null;
    /**
     * 上个月
     */
    private ImageView prevMonth;
    /**
     * 下个月
     */
    private ImageView nextMonth;
    /**
     * Header label with the year and month of the grid now in the flipper. addTextToTopTextView
     * rewrites it after each month change.
     */
    private TextView currentMonth;
    /**
     * 日历
     */
    private FrameLayout fl_calendar;
    /**
     * 全部/选中日期选择的popupWindow
     */
    private PopupWindow popupWindow_allTime;
    /**
     * Second popup item. It is created together with the popup and given currentSelectTime each
     * time the popup opens.
     */
    private TextView tv_current_time;

    /**
     * 滑动的月份
     */
    private int jumpMonth = 0;
    /**
     * 滑动的年
     */
    private int jumpYear = 0;
    /**
     * 年
     */
    private int year_c = 0;
    /**
     * 月
     */
    private int month_c = 0;
    /**
     * 日
     */
    private int day_c = 0;
    /**
     * 当前日期
     */
    private String currentDate = "";
    /**
     * 翻页时新视图的插入位置基准
     */
    private int gvFlag = 0;

    /**
     * 当前选择的日期位置
     */
    private int currentSelectIndex = -1;
    /**
     * Selected date as zero-padded "yyyy-MM-dd". It is sent as opertime while isShowAll is false,
     * shown in the label and popup, and starts as today.
     */
    private String currentSelectTime = "";
    private boolean isShowAll = true;// 是否显示全部

    /**
     * Reads today into year_c, month_c and day_c, which every CalendarAdapter receives as its base
     * date. The "yyyy-M-d" pattern gives unpadded parts that split cleanly on "-" and parse as
     * ints.
     */
    private void initCalendarData() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当前日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        // Padding is added by hand for currentSelectTime: month 3 and day 7 become "-03-07", while
        // month 11 and day 25 stay "-11-25".
        String monthStr;
        if (month_c < 10) {
            monthStr = "0" + month_c;
        } else {
            monthStr = "" + month_c;
        }
        String dayStr = day_c < 10 ? "0" + day_c : "" + day_c;
        currentSelectTime = year_c + "-" + monthStr + "-" + dayStr;
    }

    private void setCalendarListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
    }


    /**
     * Builds the calendar once: it finds the header views, wires the prev/next buttons and swipe
     * detection, clears the flipper and inserts one grid backed by an adapter at offset
     * jumpMonth/jumpYear, both 0 at this point. It must run after initCalendarData so the adapter
     * gets today's numbers.
     */
    private void initCalendarView() {
        fl_calendar = (FrameLayout) findViewById(R.id.fl_calendar);
        currentMonth = (TextView) findViewById(R.id.currentMonth);//显示的年 月
        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        setCalendarListener();


        // Every grid created later by addGridView forwards its touches to this one detector
        // through the field, so it is created before the first grid.
        gestureDetector = new GestureDetector(this, new MyGestureListener());
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipper.removeAllViews();
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView);

        addTextToTopTextView(currentMonth);

        // Changes the height on the flipper's existing params object to 350 dp, converted to
        // pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flipper.getLayoutParams();
        lp.height = Util.dip2px(this, 350);
        // Passes the shared map itself. parserMouthJson later clears and refills this same
        // instance, so new counts reach the adapter without calling this again.
        calV.setMonthCountMap(monthCountMap);
    }


    /**
     * 向左滑动 下一个月
     *
     * @param gvFlag
     */
    private void enterNextMonth(int gvFlag) {
        // Creates a fresh grid and an adapter one month further from today, and carries the
        // selection over without a repaint (false). It inserts the grid after the current one,
        // flips to it, then removes the old grid at position 0 so the flipper holds one grid
        // again. With gvFlag at 0 the new grid goes in at position 1.
        addGridView();
        jumpMonth++;
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, false);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);

        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);

        calV.setMonthCountMap(monthCountMap);
        // Until this request answers, the new adapter shows whatever the shared map still holds
        // from the previous month.
        getShowMouthCountRequest(calV.currentTime);// 获取月历数量
    }

    /**
     * 向右滑动 上一个月
     *
     * @param gvFlag
     */
    private void enterPrevMonth(int gvFlag) {
        // Same steps as enterNextMonth but one month back. From the first child, showPrevious
        // wraps to the last child, which is the grid just added, so the insert-at-1-then-remove-0
        // order works in this direction too.
        addGridView();
        jumpMonth--;
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, false);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);

        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);

        calV.setMonthCountMap(monthCountMap);
        getShowMouthCountRequest(calV.currentTime);
    }

    /**
     * 添加头部的年月
     *
     * @param view
     */
    public void addTextToTopTextView(TextView view) {
        // Builds the year, the year suffix, the month, the month suffix and a trailing tab from
        // the current calV, so it must be called after calV has been replaced.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append(getString(R.string.pickerview_year)).append(calV.getShowMonth()).append(getString(R.string.pickerview_month)).append("\t");
        view.setText(textDate);
    }

    /**
     * 创建日历的视图 gridView
     */
    private void addGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        // Splits the screen width into seven day columns by integer division; a width of 1080
        // gives 154.
        int columnWidth = Util.screenWidth / 7;

        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(columnWidth);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(0);// 表格间隔
        gridView.setHorizontalSpacing(0);// 表格间隔

        // 滑动
        gridView.setOnTouchListener(new View.OnTouchListener() {

            // Returning the detector's result lets a fling be consumed. Other touches are not
            // consumed, so item clicks still reach the grid.
            public boolean onTouch(View v, MotionEvent event) {
                return TeacherNoticeActivity.this.gestureDetector.onTouchEvent(event);// 滑动
            }
        });

        // 监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0,//
                                    View arg1, int position, long arg3) {
                //选中的日期
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                // A tapped cell is handled only when its position meets both bounds taken from the
                // adapter's start and end positions; any other tap does nothing.
                if (startPosition <= position + 7 && position <= endPosition - 7) {

                    // The cell's text is split on "." and its first part parsed as the day number.
                    // Year and month come from the month the adapter shows, not from today.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; //这一天的阳历
                    String scheduleYear = calV.getShowYear();
                    int scheduleMonth = Integer.parseInt(calV.getShowMonth());

                    int day_temp = Integer.parseInt(scheduleDay);
                    // Same hand padding as initCalendarData, so day 5 of month 9 becomes "-09-05".
                    String monthStr;
                    if (scheduleMonth < 10) {
                        monthStr = "0" + scheduleMonth;
                    } else {
                        monthStr = "" + scheduleMonth;
                    }
                    String dayStr = day_temp < 10 ? "0" + day_temp : "" + day_temp;
                    String selectTime = scheduleYear + "-" + monthStr + "-" + dayStr;
                    //重置当前选择的时间
                    currentSelectIndex = position;
                    currentSelectTime = selectTime;
                    // Repaints the adapter (true) with the new selection. isShowAll is then
                    // cleared so that getTeacherNoticeInfo filters by this date, the calendar is
                    // hidden and the list reloads.
                    calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime, true);
                    isShowAll = false;
                    //隐藏日历
                    fl_calendar.setVisibility(View.GONE);
                    //更改显示时间细节
                    setTimeLabel();
                    //执行网络请求
                    showMyProgress(getString(R.string.progress_requesting));
                    // refreshListData returns at once while loadingStatus is set, so a tap during
                    // a running list request updates the label but sends no request for the new
                    // date.
                    refreshListData();
                }
            }
        });

        gridView.setLayoutParams(params);
    }


    @Override
    protected void baseHandleMessageCallback(Message msg) {
        // Only the month-count message is handled here. The adapter repaints from the shared map
        // that parserMouthJson has just refilled.
        switch (msg.what) {
            case UPDATE_MOUNTH_COUNT_NOTICE:
                calV.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calendar is set up before the first refreshListData because that request's success
        // handler reads calV.currentTime to ask for the month counts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notice2);
        showLoadingOrErrorStatus = true;

        initCalendarData();
        initCalendarView();
        initActivity();
        refreshListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page start here pairs with the page end in onPause. An event is also counted
        // on every resume.
        MobclickAgent.onPageStart(UmengEventKey.teacher_noticeActivity);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.teacher_noticeActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.teacher_noticeActivity);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code. Any screen returning result 1 resets
        // the filter to all notices, re-arms the month-count fetch and reloads, but only when
        // checkNetState reports a connection.
        switch (resultCode) {
            case 1:
                if (checkNetState()) {//检查网络，如果有网络，那么刷新数据
                    fisrtLoadShowCount = true;
                    isShowAll = true;
                    setTimeLabel();
                    showMyProgress(getString(R.string.progress_requesting));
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
                this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish:
                PublishSchoolNoticeActivity.navigation(this);
                break;
            case R.id.iv_select_time:
                LogUtil.i(TAG, "点击选择时间按钮");
                // The time icon toggles the calendar panel between shown and gone.
                if (fl_calendar.getVisibility() == View.GONE) {
                    fl_calendar.setVisibility(View.VISIBLE);
                } else {
                    fl_calendar.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_show_time:
                LogUtil.i(TAG, "点击时间");
                showAllTimePopupWindow();
                break;
            // The prev and next buttons and flings all pass gvFlag, which no shown code moves from
            // 0.
            case R.id.prevMonth://上一个月
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth://下一个月
                enterNextMonth(gvFlag);
                break;
            case R.id.tv_menu_0:
                LogUtil.i(TAG, "点击控件：tv_time_all");
                dismissPopupWindow();
                // Popup items: tv_menu_0 switches to all notices and tv_menu_1 to the selected
                // date. Each reloads only when the mode actually changes, so picking the current
                // mode just closes the popup.
                if (!isShowAll) {
                    isShowAll = true;
                    setTimeLabel();
                    showMyProgress(getString(R.string.progress_requesting));
                    refreshListData();
                }
                break;
            case R.id.tv_menu_1:
                LogUtil.i(TAG, "点击控件：tv_current_time");
                dismissPopupWindow();
                if (isShowAll) {
                    isShowAll = false;
                    setTimeLabel();
                    showMyProgress(getString(R.string.progress_requesting));
                    refreshListData();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Uses the "title" intent extra when it is present and non-empty, otherwise the default
        // notice title string.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.txt_home_school_notice));
        }
        add_tv = (TextView) findViewById(R.id.tv_add);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        ll_show_time = (LinearLayout) findViewById(R.id.ll_show_time);
        tv_time_label = (TextView) findViewById(R.id.tv_time_label);
        tv_right_arrow = (TextView) findViewById(R.id.tv_right_arrow);
        setTimeLabel();

        ly_loading.setVisibility(View.VISIBLE);
        LogUtil.i(TAG, "initListView执行了"
                + " listview=" + listview
                + ",ly_loading=" + ly_loading.getVisibility()
                + ",data=" + data.size());

        // The list adapter shares the base class's data list. Its delete callback only records the
        // notice and asks for confirmation; delData2Server sends the request.
        adapter = new SchoolTeacherNoticeAdapter2(this, R.layout.home_listview_item_teacher_notice2, data);
        ((SchoolTeacherNoticeAdapter2) adapter).setCallback(new SchoolTeacherNoticeAdapter2.Callback() {
            @Override
            public void onDelItem(TeacherNoticeBean teacherNoticeBeans) {
                LogUtil.i(TAG, "准备删除");
                teacherNoticeBean = teacherNoticeBeans;
                showSureDialog();
            }
        });
        listview.getRefreshableView().setAdapter(adapter);
    }

    /**
     * 删除确认对话框
     */
    private void showSureDialog() {
        DeleteDialog dialog = new DeleteDialog(this);
        // The dialog passes an int to its callback, but it is not read: any call of the callback
        // starts the delete.
        dialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int s) {
                delData2Server();
            }
        });
        dialog.show();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        ll_show_time.setOnClickListener(this);
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                LogUtil.i(TAG, "用户选中了 position=" + position);
                // The tapped position is shifted down by one before indexing data, so position 1
                // opens data[0]. Positions that land outside data, such as 0, are ignored. The
                // detail screen is started for result with request code 1.
                int intdex = position - 1;
                if (intdex >= 0 && intdex < data.size()) {
                    TeacherNoticeBean teacherNoticeBean = (TeacherNoticeBean) data.get(intdex);
                    Intent i = new Intent(TeacherNoticeActivity.this,
                            TeacherNoticeDetailActivity.class);
                    i.putExtra("bean", teacherNoticeBean);
                    startActivityForResult(i, 1);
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
                // Hides the calendar as soon as the list has scrolled past its first item, so the
                // panel does not stay open over scrolled content.
                if (firstVisibleItem > 0 && fl_calendar.getVisibility() == View.VISIBLE) {
                    fl_calendar.setVisibility(View.GONE);
                    LogUtil.d(TAG, "fl_calendar，隐藏日历");
                }

            }
        });

    }

    /**
     * 重写刷新数据
     */
    @Override
    protected void refreshDataCallback() {
        refreshListData();
    }

    /**
     * 重写加载更多数据
     */
    @Override
    protected void loadMoredDataCallback() {
        loadMoreData();
    }

    private void refreshListData() {
        // Ignored while a list request guarded by loadingStatus is running.
        if (!loadingStatus) {
            loadingStatus = true;
            // Resets to the first page; a non-empty result reaches the base class as
            // LOAD_REFRESH_DATA_SUCCESS.
            page = 1;
            JsonRequest request = getTeacherNoticeInfo();
            JSONObject response = request.getJsonObject();

            LogUtil.i(TAG, "refreshListData:" + response.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, response,
                    TAG, new VolleyInterface() {
                        @Override
                        public void onMySuccess(JSONObject result) {
                            // loadingStatus is cleared before parsing, so a JSON error in the
                            // parser cannot leave list requests blocked.
                            loadingStatus = false;
                            hideMyProgress();

                            LogUtil.i(TAG, "refreshListData:" + result.toString());
                            parserRefreshListJson(result);

                            if (fisrtLoadShowCount) {
                                fisrtLoadShowCount = false;
                                // loadingStatus is cleared above before this call. The month-count
                                // request does not depend on it. The counts are fetched only once
                                // per reset of fisrtLoadShowCount.
                                getShowMouthCountRequest(calV.currentTime);// 获取月历数量
                            }

                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            LogUtil.i(TAG, error.toString());
                            loadingStatus = false;
                            hideMyProgress();
                            Util.toast(getString(R.string.error_network_wrong));

                            // On failure fisrtLoadShowCount keeps its value, so the month counts
                            // are still fetched after the next successful refresh.
                            myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                        }
                    });
        }
    }

    /**
     * [解析列表数据]
     *
     * @param re
     */
    private void parserRefreshListJson(JSONObject re) {
        // The list succeeds only when "code" equals "0". Any other code shows a toast and posts
        // LOAD_REFRESH_DATA_FAIL, and an empty body posts LOAD_REFRESH_DATA_NOT_DATA. A missing
        // "code" or "body" throws JSONException, which is printed, and then no message is posted.
        try {
            String code = re.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.error_save_fail));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray announce = re.getJSONArray("body");
                List<TeacherNoticeBean> result = parserItemJson(announce);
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

    /**
     * Turns each array element into one bean. optString yields "" for absent fields, so those
     * fields never hold null. An empty array gives an empty list, which both callers treat as no
     * data.
     */
    private List<TeacherNoticeBean> parserItemJson(JSONArray announce) throws JSONException {
        List<TeacherNoticeBean> result = new ArrayList<TeacherNoticeBean>();
        for (int i = 0; i < announce.length(); i++) {
            JSONObject jsonObject = announce.getJSONObject(i);
            TeacherNoticeBean teacherNoticeBean = new TeacherNoticeBean();
            teacherNoticeBean.id = jsonObject.optString("id");
            teacherNoticeBean.sid = jsonObject.optString("sid");
            teacherNoticeBean.viewtotal = jsonObject.optString("viewtotal");
            teacherNoticeBean.status = jsonObject.optString("status");
            teacherNoticeBean.tname = jsonObject.optString("tname");
            teacherNoticeBean.opercontent = jsonObject.optString("opercontent");
            teacherNoticeBean.tid = jsonObject.optString("tid");
            teacherNoticeBean.opertitle = jsonObject.optString("opertitle");
            teacherNoticeBean.replytotal = jsonObject.optString("replytotal");
            teacherNoticeBean.sname = jsonObject.optString("sname");
            teacherNoticeBean.picture = jsonObject.optString("picture");
            // opertime is converted through Util.strToDate with the pattern "yyyy-MM-dd HH:mm".
            teacherNoticeBean.opertime = Util.strToDate(0, jsonObject.optString("opertime"), "yyyy-MM-dd HH:mm", true);
            // url is set only when the key is present and not JSON null; otherwise the bean keeps
            // its own default.
            if (!jsonObject.isNull("url")) {
                teacherNoticeBean.url = jsonObject.optString("url");
            }
            teacherNoticeBean.name = jsonObject.optString("name");
            teacherNoticeBean.icon = jsonObject.optString("icon");
            result.add(teacherNoticeBean);
        }
        return result;
    }

    /**
     * Shows the "all" text in show-all mode, otherwise the selected date string.
     */
    private void setTimeLabel() {
        if (isShowAll) {
            tv_time_label.setText(R.string.txt_all);
        } else {
            tv_time_label.setText(currentSelectTime);
        }
    }

    /**
     * Creates the popup on first use and reuses it afterwards. tv_current_time is relabelled every
     * time so it shows the latest selection.
     */
    private void showAllTimePopupWindow() {
        if (popupWindow_allTime == null) {
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.menu_common_2, null);
            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(R.string.all);
            tv_menu_0.setOnClickListener(this);

            tv_current_time = (TextView) layout
                    .findViewById(R.id.tv_menu_1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_current_time
                    .getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tv_current_time.setLayoutParams(params);

            tv_current_time.setOnClickListener(this);

            popupWindow_allTime = new PopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable together with outside-touchable and focusable lets a touch
            // outside the popup dismiss it.
            popupWindow_allTime.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            popupWindow_allTime.setOutsideTouchable(true);
            popupWindow_allTime.setFocusable(true);
        }
        tv_current_time.setText(currentSelectTime);
        popupWindow_allTime.showAsDropDown(
                ll_show_time, 0, 2);
        // The arrow points up while the popup is open; the dismiss listener sets it back to down
        // however the popup closes.
        tv_right_arrow.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
        popupWindow_allTime
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        tv_right_arrow
                                .setBackgroundResource(R.drawable.home_school_arrow_down_icon);
                    }
                });

    }

    private void dismissPopupWindow() {
        if (popupWindow_allTime != null && popupWindow_allTime.isShowing()) {
            popupWindow_allTime.dismiss();
        }
    }

    /**
     * Uses the same request builder and the current page value without resetting it. An empty body
     * posts LOAD_ALL_DATA_SUCCESS, which tells the base class that no more items follow.
     */
    private void loadMoreData() {
        if (!loadingStatus) {
            loadingStatus = true;
            JsonRequest request = getTeacherNoticeInfo();
            JSONObject response = request.getJsonObject();

            LogUtil.i(TAG, "loadMoreData:" + response.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, response,
                    TAG, new VolleyInterface() {
                        @Override
                        public void onMySuccess(JSONObject result) {
                            loadingStatus = false;
                            hideMyProgress();

                            LogUtil.i(TAG, "loadMoreData:" + result.toString());
                            parserLoadMoreJson(result);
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
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray body = response.getJSONArray("body");
                List<TeacherNoticeBean> result = parserItemJson(body);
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


    /**
     * List request: cmd 65, action 1, with cid, sid and currpage taken from page.
     */
    private JsonRequest getTeacherNoticeInfo() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        // opertime is added only in single-date mode; leaving it out asks for all notices.
        if (!isShowAll) {
            req.put("opertime", currentSelectTime);
        }
        req.put("currpage", page + "");
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * 获取有数据日期
     *
     * @param time
     */
    private void getShowMouthCountRequest(String time) {
        // Runs independently of loadingStatus, and a response is used only if no later month-count
        // request was sent after it. On success it also hides any progress shown by other callers.
        final int requestSeq = ++countRequestSeq;
        {
            JsonRequest request = getShowMouthCountInfo(time);
            JSONObject response = request.getJsonObject();
            LogUtil.d(TAG, "getShowMouthCountRequest:" + response.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, response,
                    TAG, new VolleyInterface() {
                        @Override
                        public void onMySuccess(JSONObject result) {
                            // If two month changes come quickly, requests 1 and 2 are sent. When
                            // request 1 answers, countRequestSeq is already 2, so the answer is
                            // dropped and the map waits for request 2.
                            if (requestSeq != countRequestSeq) return;
                            hideMyProgress();

                            LogUtil.i(TAG, "getShowMouthCountRequest:获取月天 数=" + result.toString());
                            parserMouthJson(result);
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            if (requestSeq != countRequestSeq) return;
                            hideMyProgress();
                            Util.toast(getString(R.string.error_network_wrong));
                        }
                    });
        }

    }

    /**
     * [parser解析月数据 ]
     *
     * @param re
     */
    private void parserMouthJson(JSONObject re) {
        try {
            String code = re.getString("code");
            // A non-zero code leaves the previous counts in the map.
            if ("0".equals(code)) {

                // The map is cleared in place, not replaced, because adapters hold this instance.
                // It is then refilled from keys "date1" to "date31", skipping absent or null keys,
                // so days without counts have no entry. The repaint is deferred to
                // baseHandleMessageCallback through the handler.
                monthCountMap.clear();
                String key;
                String value;
                for (int i = 1; i <= 31; i++) {
                    key = "date" + i;
                    if (!re.isNull(key)) {
                        value = re.getString(key);
                        monthCountMap.put(key, value);
                        LogUtil.i(TAG, "parserMouthJson:key==" + value);
                    }
                }
                myhandler.sendEmptyMessage(UPDATE_MOUNTH_COUNT_NOTICE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Month-count request: cmd 65, action 6, with opertime set to the adapter's currentTime passed
     * in and no page number.
     */
    private JsonRequest getShowMouthCountInfo(String time) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "6");
        req.put("cid", getApp().getCid());
        req.put("opertime", time);
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * 删除功能
     */
    private void delData2Server() {
        // Shows Util's own progress dialog rather than showMyProgress, and hides it on both the
        // success and error paths.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "delData2Server: response=" + response);
                        Util.hideProgress();
                        // A successful delete reloads the list from page 1. refreshListData skips
                        // that reload if a list request is already running.
                        if ("0".equals(response.optString("code"))) {
                            Util.toast(R.string.del_successfully);
                            showMyProgress(getString(R.string.progress_requesting));
                            refreshListData();
                        } else {
                            Util.toast(R.string.del_failed);
                        }
                    }
                });
    }

    /**
     * Delete request: cmd 65, action 9, tid "0", with cid taken from the LemiApp instance.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "9");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // id is added only when a notice with a non-empty id was recorded; otherwise the request
        // goes out without an id.
        if (teacherNoticeBean != null && !TextUtils.isEmpty(teacherNoticeBean.id)) {
            req.put("id", teacherNoticeBean.id);
        }

        return req;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Compares horizontal travel from the first touch to the last. Moving left by more
            // than 120 px shows the next month and moving right by more than 120 px shows the
            // previous one. For example, x going from 400 to 200 gives 200, so the next month
            // opens. Shorter flings return false and are not consumed.
            if (e1.getX() - e2.getX() > 120) {
                enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }

    }
}
