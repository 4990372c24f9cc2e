/*
 * Shows one contact's meal-booking records as a pull-to-refresh list, filtered by a week or month
 * range and a picked day. The contact comes from the "mobile" and "name" intent extras. Three
 * fields hold the filter state: type, opertime and PageNum. Picking a new date, choosing a
 * different range or pulling the list updates them and calls requestNetworkData. That call posts a
 * JSON body from getParams_2 and gives the reply, with PageNum and httpHandler, to the adapter to
 * parse. initView must run before any request, because opertime holds today's date only after
 * initDateDialog.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.BookMealHistoryAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

public class BookMealHistoryActivity extends LemePLVBaseActivity {
    /**
     * Serves as log tag and Volley request tag, and, prefixed with UmengEventKey.mxVersion, as the
     * analytics page and event name.
     */
    private String TAG = BookMealHistoryActivity.class.getSimpleName();
    /**
     * Page index handed to the adapter with each reply; this class only ever sets it to 1.
     */
    private int PageNum = 1;

    private ImageView back;
    private TextView tv_right;
    private ImageView iv_select_time;
    private TextView tv_statistical;
    private TextView tv_title;
    private TextView tv_menu_type_free_yes;
    private TextView tv_menu_type_free_all;

    private DatePickerDialog dialog;
    /**
     * Display form of the picked date, with year, month and day suffixes and no zero padding.
     */
    private String operTimeStr;
    /**
     * Date sent to the server as yyyy-MM-dd; today until the picker changes it.
     */
    private String opertime;

    /**
     * These "" defaults are replaced in initData, and getStringExtra yields null when an extra is
     * missing.
     */
    private String mobile = "";
    private String name = "";
    private String type = "1";// 1最近一周,2最近一个月

    /**
     * Drop-down under tv_right with two entries, one for each range.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meal_history);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        mobile = getIntent().getStringExtra("mobile");
        name = getIntent().getStringExtra("name");
        LogUtil.i(TAG, "mobile=" + mobile + ",name=" + name);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);// 标题
        TextView tv_name = (TextView) findViewById(R.id.tv_name);

        // Starts on the week title to match the default type "1".
        tv_title.setText("最近一周的记录");
        // TextUtils.isEmpty catches both null and "", so a missing name extra hides the view.
        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }
        // These are inherited fields; the base class drives loading, empty and refresh states
        // through them.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        tv_statistical = (TextView) findViewById(R.id.tv_statistical);
        tv_right = (TextView) findViewById(R.id.tv_right);

        // Starts with no data; rows arrive only through handleHttpResult.
        commonAdapter = new BookMealHistoryAdapter(this, null, R.layout.item_text);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // initDateDialog also seeds opertime, so the first request already carries today's date.
        initDateDialog();
        initPopWindow();
    }

    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, hence the +1; month and day are zero-padded, so month
        // index 2 and day 5 give "-03-05".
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

        // The picker opens on today and formats its result the same way as the seed above.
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
                // Choosing the date already shown sends nothing; a new date restarts at page 1 and
                // reloads.
                if (!opertime.equals(BookMealHistoryActivity.this.opertime)) {
                    BookMealHistoryActivity.this.opertime = opertime;
                    operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                    PageNum = 1;
                    requestNetworkData();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void initPopWindow() {
        // The two entries of menu_type_isfree are relabelled for week and month, and their clicks
        // go to onClick.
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
        // Focusable so the popup takes key input while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        tv_statistical.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the header with the time of this pull, date and time abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// Update the LastUpdatedLabel
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base class; when true the list reloads from page 1,
                // otherwise httpHandler gets LOAD_ALL_DATA_SUCCESS and no request is sent.
                if (loadFinish) {
                    PageNum = 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so with one header a tap at position 1 is row
                // 0; the click is only logged.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The body is rebuilt on each call, so it always carries the current type, opertime and
        // mobile.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        // Posts to Constants.MT_JSON_SERVICE under TAG.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // The adapter parses the reply into BookMealBean rows for PageNum and reports the
                // outcome through httpHandler.
                LogUtil.i(TAG, result.toString());
                ((BookMealHistoryAdapter) commonAdapter).handleHttpResult(result, PageNum, BookMealBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                // On failure the user sees a network-error toast and httpHandler gets
                // LOAD_REFRESH_DATA_FAIL.
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest r = new JsonRequest();
        r.put("cmd", "87");
        r.put("action", "5");
        r.put("tid", "0");
        r.put("cid", getApp().getCid());
        r.put("sid", getApp().getMy().getSid());
        // type selects the week or month window, opertime the day picked (today until then), mobile
        // the contact opened (left out when there is none). The other fields are fixed or come from
        // the app session.
        r.put("type", type);
        r.put("opertime", opertime);
        r.put("mobile", mobile);
        return r;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; the switch then handles this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Closing slides the screen out left to right, the reverse of the statistics
                // screen's entry.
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
                // The statistics screen receives only the current range, not the date or the
                // contact.
                Intent goStatistical = new Intent(this, BookMealStatisticalActivity.class);
                goStatistical.putExtra("type", type);
                startActivity(goStatistical);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_menu_type_free_yes:// 最近一周
                popupWindow.dismiss();
                // Only a change of range updates the title and reloads; picking the current range
                // just closes the popup.
                if (!"1".equals(type)) {
                    type = "1";
                    tv_title.setText("最近一周的记录");
                    requestNetworkData();
                }
                break;
            case R.id.tv_menu_type_free_all:
                popupWindow.dismiss();
                if (!"2".equals(type)) {
                    type = "2";
                    tv_title.setText("最近一个月的记录");
                    requestNetworkData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session tracking; onPause must end them with matching calls.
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
