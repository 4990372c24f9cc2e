/*
 * Shows a pull-to-refresh grid of meal-booking entries, with a toggle button that books or cancels
 * the current user's meal and a picker that submits a temporary meal count. Each action posts a
 * JSON request to Constants.MT_JSON_SERVICE; the list request's response goes to
 * BookMealAdapter.handleHttpResult and also sets the toggle's text, the three-line label and
 * endTime. endTime is shared state: the list response writes it, and the toggle's click handler
 * reads it to refuse actions after the deadline. The toggle's visible text is the only record of
 * whether a tap books or cancels, so successful book, cancel and temporary-meal requests all end
 * by reloading the list to bring that text back in line with the server. A drop-down popup from
 * the top-right icon opens the menu, comment and statistics screens.
 */
package com.norneren.home.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.leme.jf.mt.client.ui.DinnerCommentActivity;
import cc.leme.jf.mt.client.ui.SchoolDinnerActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVBaseGridViewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.BookMealAdapter;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

public class BookMealActivity extends LemePLVBaseGridViewActivity implements AdapterView.OnItemClickListener {
    /**
     * Used both as the log tag and as the tag passed to MyRequest.requestPost with every request.
     */
    private static String TAG = BookMealActivity.class.getSimpleName();

    private ImageView back;
    private ImageView iv_select_time;
    private TextView mTitle;
    private TextView tv_view_data;
    private TextView tv_right;
    private TextView tv_temp;
    private TextView tv_label;

    private DatePickerDialog dialog;
    private TimePickerDialog timePickerDialog;
    private PopupWindow popupWindow;

    /**
     * Starts as today's date in yyyy-MM-dd form from initDateDialog and is replaced when a date is
     * picked; requestNetworkData hands it to Util.getBeforeTime2.
     */
    private String opertime;
    private String operTimeStr;
    private BookMealBean mealBean;
    /**
     * Last count chosen in the temporary-meal picker, always within the picker's 1 to 10 range; it
     * outlives the dialog, so the next picker opens at the previous choice.
     */
    private int tempVal = 1;
    private AlertDialog selectTempAlertDialog;
    /**
     * Page index passed to the adapter with each list response; every reload path in this class
     * sets it back to 1 before requesting.
     */
    private int PageNum = 1;
    private int countSign = 0;
    /**
     * Empty until the first successful list response, so until then isBeforeEndBookTime finds no
     * colon and the toggle refuses to act.
     */
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bool_meal);
        // initActivity belongs to the base class; the overridden initView and setListenerToView
        // below are where this screen's views and listeners are set up.
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);

        // A non-empty "title" extra from the launching Intent overrides the default screen title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setText(R.string.book_meal);

        }
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        tv_view_data = (TextView) findViewById(R.id.tv_view_data);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_label = (TextView) findViewById(R.id.tv_label);

        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_select_time.setImageResource(R.drawable.add_icon_white);
        iv_select_time.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.GONE);
        // The book or cancel toggle stays hidden until a list response arrives and sets its text,
        // so it cannot be tapped while its meaning is still undecided.
        tv_view_data.setVisibility(View.GONE);

        // The adapter starts with no data; rows arrive only through handleHttpResult in
        // requestNetworkData.
        commonAdapter = new BookMealAdapter(BookMealActivity.this, null,
                R.layout.item_sign_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        initDateDialog();
    }

    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, hence the +1; month index 2 and day 5 give the suffix
        // -03-05, with single digits padded by a leading zero.
        opertime = year + "-";
        if ((month + 1) < 10) {
            opertime += "0" + (month + 1);
        } else {
            opertime += month + 1;
        }
        if (day < 10) {
            opertime += "-" + "0" + day;
        } else {
            opertime += "-" + day;
        }
        dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    // Rebuilds opertime in the same padded form and also a display form without
                    // padding; the list is reloaded from page 1 only when that display form
                    // differs from the current title text.
                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        String myMonth;
                        if ((month + 1) < 10) {
                            myMonth = "0" + (month + 1);
                        } else {
                            myMonth = "" + (month + 1);
                        }

                        String myDay;
                        if (dayOfMonth < 10) {
                            myDay = "0" + dayOfMonth;
                        } else {
                            myDay = "" + dayOfMonth;
                        }
                        opertime = year + "-" + myMonth + "-" + myDay;
                        operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                        if (!operTimeStr.equals(mTitle.getText().toString())) {// 不相等
                            PageNum = 1;
                            requestNetworkData();
                        }
                    }
                }, calendar.get(Calendar.YEAR), // 传入年份
                calendar.get(Calendar.MONTH), // 传入月份
                calendar.get(Calendar.DAY_OF_MONTH) // 传入天数
        );
    }

    /**
     * Builds a 24-hour picker preset to the current hour and minute; its listener does nothing
     * with the chosen time.
     */
    private void initTimePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            }
        }, hour, minute, true);
    }


    /**
     * 弹出选择窗口
     */
    private void showPopupWindow() {
        // Built once on first use and then reused, so the labels and click listeners are set only
        // the first time.
        if (popupWindow == null) {
            View viewSelect = LayoutInflater.from(this).inflate(
                    R.layout.menu_type_isfree, null);
            TextView select_view = (TextView) viewSelect.findViewById(R.id.tv_menu_type_free_yes);
            select_view.setText("查看菜谱");
            // All three menu entries send their taps to this activity's onClick, which tells them
            // apart by view id and dismisses the popup before navigating.
            select_view.setOnClickListener(this);
            TextView collect_view = (TextView) viewSelect.findViewById(R.id.tv_menu_type_free_no);
            collect_view.setText("查看评价");
            collect_view.setVisibility(View.VISIBLE);
            collect_view.setOnClickListener(this);

            TextView sort_comment = (TextView) viewSelect.findViewById(R.id.tv_menu_type_free_all);
            sort_comment.setText("查看统计");

            sort_comment.setOnClickListener(this);

            popupWindow = new PopupWindow(viewSelect, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable, outside-touchable and focusable settings together let a tap
            // outside the popup or the back key close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(viewSelect);
        }
        // Appears just below the top-right icon with a 2-pixel vertical gap.
        popupWindow.showAsDropDown(iv_select_time, 0, 2);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        tv_view_data.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_temp.setOnClickListener(this);
        tv_label.setOnClickListener(this);
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Shows the time of this pull as the header's last-updated text before
                        // reloading page 1.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);

                        PageNum = 1;
                        requestNetworkData();

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // When loadFinish is true the pull reloads page 1; otherwise the base
                        // handler receives LOAD_ALL_DATA_SUCCESS and no request is made.
                        if (loadFinish) {
                            PageNum = 1;
                            requestNetworkData();
                        } else {
                            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                        }
                    }
                });
        refreshView.setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Cleared at the start of every request in this class, so a pull-up that arrives while a
        // request is in flight goes to the no-request branch.
        loadFinish = false;


        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((BookMealAdapter) commonAdapter).handleHttpResult(response, PageNum, BookMealBean.class, httpHandler);
                // This also ends the progress dialog that bookMeal and cancelBookMeal leave open
                // after a successful submit, since their success path comes back through this
                // request.
                Util.hideProgress();

                if ("0".equals(response.optString("code"))) {
                    Util.getBeforeTime2(opertime);
                }

                // The adapter's answer decides the toggle's text, replacing the optimistic text
                // set after a book or cancel.
                boolean isBookMeal = ((BookMealAdapter) commonAdapter).isBookMeal();
                tv_view_data.setVisibility(View.VISIBLE);
                if (isBookMeal) {
                    tv_view_data.setText(R.string.cancel_book_meal);
                } else {
                    tv_view_data.setText(R.string.book_meal_now);
                }
                String countStr = response.optString("count");
                String countTemp = response.optString("countTemp");
                // A response without endDate falls back to 18:00, which feeds both the label and
                // the deadline check.
                endTime = response.optString("endDate");
                if (TextUtils.isEmpty(endTime)) {
                    endTime = "18:00";
                }
                tv_label.setText(getLabelText(countStr, countTemp, endTime));
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                // The base handler is told the refresh failed so it can end the pull-to-refresh
                // state.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * The four request builders share cmd, tid, cid and sid taken from the app at call time and
     * differ in action and extra fields; this one asks for the list.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("opertime", "");
        return req;
    }

    /**
     * Builds two joined lines: the booking count and temporary count from two format strings, then
     * a newline and the deadline from a third; each value is located in the text and given
     * coloured, non-underlined styling.
     */
    private SpannableStringBuilder getLabelText(String countStr, String countTemp, String endDate) {
        String content = getString(R.string.book_meal_label, countStr);
        String countTempString = getString(R.string.book_meal_label2, countTemp);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content + countTempString);
        // The first match of countStr anywhere in the combined text marks the first highlight.
        int start = ssb.toString().indexOf(countStr);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                ds.setUnderlineText(false);
            }
        }, start, start + countStr.length(), 0);

        // The search begins one past the first highlight's start, so when both counts are equal,
        // for example both "2", the second value is highlighted instead of the first one again.
        int startTemp = ssb.toString().indexOf(countTemp, start + 1);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                ds.setUnderlineText(false);
            }
        }, startTemp, startTemp + countTemp.length(), 0);

        String endDataStr = getString(R.string.book_meal_label3, endDate);
        ssb.append("\n").append(endDataStr);
        // Searching from after the temporary count keeps a deadline such as "18:00" from matching
        // digits earlier in the text.
        int startIndex = ssb.toString().indexOf(endDate, startTemp + 1);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + endDate.length(), 0);
        return ssb;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's mobile, name and operid are passed to the per-person history screen.
        mealBean = (BookMealBean) commonAdapter.getItem(position);
        LogUtil.d(TAG, String.valueOf(mealBean));
        Intent intent = new Intent(this, BookMealPersonHistoryActivity.class);
        intent.putExtra("mobile", mealBean.getMobile());
        intent.putExtra("name", mealBean.getName());
        intent.putExtra("operid", mealBean.getOperid());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.iv_select_time:
                showPopupWindow();
                break;
            case R.id.tv_temp:
                showSelectTemporary();
                break;

            // The popup's statistics entry and the hidden top-right text share one path to the
            // history screen.
            case R.id.tv_menu_type_free_all:
            case R.id.tv_right:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent goHistory = new Intent(this, BookMealHistoryActivity2.class);
                startActivity(goHistory);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_label:
                Intent tempIntent = new Intent(this, BookMealTempHistoryActivity.class);
                startActivity(tempIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_view_data:
                // The local clock is checked against endTime first; past the deadline only a toast
                // appears and no request is sent.
                boolean isBefore = isBeforeEndBookTime();
                if (!isBefore){
                    Util.toast("预约截止时间已过，操作失败。");
                    break;
                }
                LogUtil.d(TAG, tv_view_data.getText().toString());
                String cancel_book_meal = getString(R.string.cancel_book_meal);
                // The toggle's current text is compared with the cancel string to choose between
                // cancelling and booking.
                boolean isCancel = cancel_book_meal.equals(tv_view_data.getText().toString());
                if (isCancel) {
                    cancelBookMeal();
                } else {
                    bookMeal();
                }
                break;
            case R.id.tv_menu_type_free_yes:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent goSchoolDinner = new Intent(this, SchoolDinnerActivity.class);
                startActivity(goSchoolDinner);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_menu_type_free_no:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent dinnerCommentIntent = new Intent(this, DinnerCommentActivity.class);
                startActivity(dinnerCommentIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }

    }

    /**
     * 判断当前时间是否能进行预约
     *
     * @return true 在预约时间内，能预约；否则 false。
     */
    private boolean isBeforeEndBookTime() {
        // Compares the current hour and minute with endTime, including the end minute itself: with
        // "18:00", 17:59 and 18:00 return true and 18:01 returns false.
        boolean isBefore = false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (endTime != null && endTime.contains(":")) {
            String[] str = endTime.split(":");
            // Exactly two numeric parts are needed; "18:00:00", "18" or "" all leave the result
            // false.
            if (str.length == 2) {
                if (Util.isNumberString(str[0]) && Util.isNumberString(str[1])){
                    int endHour = Integer.parseInt(str[0]);
                    int endMinute = Integer.parseInt(str[1]);
                    if (hour < endHour || (hour == endHour && minute <= endMinute)) {
                        isBefore = true;
                    }
                }
            }
        }
        return isBefore;
    }

    /**
     * The confirm dialog's title and its callback are both chosen from the toggle's text as read
     * when the dialog is built, so the callback runs the same book or cancel choice even if the
     * text changes later.
     */
    private void initDeleteDialog() {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = getString(R.string.are_you_sure_to_book_meal);

        String cancel_book_meal = getString(R.string.cancel_book_meal);
        boolean isCancel = cancel_book_meal.equals(tv_view_data.getText().toString());
        if (isCancel) {
            title = getString(R.string.are_you_sure_to_cancel_book_meal);
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isCancel) {
                    cancelBookMeal();
                } else {
                    bookMeal();
                }

            }
        });
        deleteDialog.show();
    }

    /**
     * 添加临时用餐
     */
    private void showSelectTemporary() {
        // A new dialog is built on every call; selectTempAlertDialog holds the one currently shown
        // so the buttons can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择临时用餐人数");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectTempAlertDialog.dismiss();
                doTempMeal(String.valueOf(tempVal));
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectTempAlertDialog.dismiss();
            }
        });
        // The count is limited to 1 through 10 and opens at the last chosen value.
        NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(tempVal);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                LogUtil.i(TAG, "oldVal=" + oldVal + ",newVal=" + newVal);
                // The field is updated on every change, so the confirm button sends the value
                // shown at the moment it is pressed.
                tempVal = newVal;
            }
        });
        builder.setView(numberPicker);
        selectTempAlertDialog = builder.create();
        selectTempAlertDialog.show();
    }

    /**
     * 预约
     */
    private void bookMeal() {
        // The progress dialog opened here stays up through the follow-up list reload on success;
        // each failure branch closes it at once.
        loadFinish = false;
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getBookMealParams().getJsonObject();
        LogUtil.d(TAG, "bookMeal: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "bookMeal: response=" + response);
                String code = response.optString("code");
                // Code 0 means success; two other specific codes get their own failure toasts and
                // any other code gets a generic one.
                if ("0".equals(code)) {
                    Util.toast("预约成功");
                    // The toggle is switched at once to the cancel text, and the reload that
                    // follows resets it from the server's answer.
                    tv_view_data.setText(R.string.cancel_book_meal);
                    requestNetworkData();
                } else if("1043".equals(code)) {
                    Util.toast("预约失败，失败原因：今天已预约了。");
                    Util.hideProgress();
                } else if ("1045".equals(code)) {
                    Util.toast("预约截止时间已过，预约失败。");
                    Util.hideProgress();
                } else {
                    Util.toast("预约失败");
                    Util.hideProgress();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * The booking request adds oper and operid, the current user's id, to the shared fields.
     */
    private JsonRequest getBookMealParams() {
        JsonRequest req = new JsonRequest();

        req.put("cmd", "87");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("oper", "2");
        req.put("operid", getApp().getMy().getId());
        return req;
    }

    /**
     * 取消预约
     */
    private void cancelBookMeal() {
        loadFinish = false;
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getCancelBookMealParams().getJsonObject();
        LogUtil.d(TAG, "cancelBookMeal: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "cancelBookMeal: response=" + response);
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast("取消成功");
                    // The toggle goes straight back to the book text on success, and the reload
                    // that follows confirms it.
                    tv_view_data.setText(R.string.book_meal_now);
                    requestNetworkData();
                } else {
                    Util.toast("取消失败。");
                    Util.hideProgress();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);

            }
        });
    }

    /**
     * Carries the same fields as the booking request, with only the action value different.
     */
    private JsonRequest getCancelBookMealParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("operid", getApp().getMy().getId());
        req.put("oper", "2");
        return req;
    }

    /**
     * 添加临时用餐
     */
    private void doTempMeal(String temporary) {
        // Unlike booking and cancelling, no progress dialog is opened before sending.
        loadFinish = false;
        JSONObject jsonObject = getTempMealParams(temporary).getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast("操作成功");
                    // On success the list is reloaded so the temporary count shown in the label is
                    // updated.
                    requestNetworkData();
                } else {
                    Util.toast("操作失败");
                    Util.hideProgress();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getTempMealParams(String temporary) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", "9");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("operid", getApp().getMy().getId());
        req.put("oper", "2");
        // Sends the chosen count as a string together with the current user's name.
        req.put("number", temporary);
        req.put("name", getApp().getMy().getUserName());
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking starts here and ends in onPause, and the screen's event is
        // recorded on each resume.
        MobclickAgent.onPageStart(UmengEventKey.book_meal);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.book_meal);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.book_meal);
        MobclickAgent.onPause(this);
        // An open popup is dismissed when the activity pauses, so it does not remain showing while
        // another screen is in front.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
