/*
 * Shows one class's paged, pull-to-refresh list of score entries under a header with the chosen
 * day, a round photo, the current score and the rank. The launching intent supplies the ScoreBean,
 * the day and the period. Picking a date, choosing a period in the popup, pulling the list or
 * coming back from the publish screen first updates opertime, period or PageNum and then calls
 * requestNetworkData. That method builds its POST body from those shared fields and hands the
 * reply to the adapter, which fills the list; the header is then updated from the adapter. Only
 * users with manage roles see the publish button and can open an entry for editing.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.AttendancePopupWindowAdapter;
import com.norneren.home.bean.ScoreBean;
import com.norneren.home.bean.ScoreDetailBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.DeyuDetailAdapter;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 德育详情界面
 */
public class DeyuDetailActivity extends LemePLVBaseActivity {

    private String TAG = DeyuDetailActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_title;
    private ImageView iv_select_time;
    private DatePickerDialog dialog;
    private TextView tv_publish;
    private TextView tv_right;

    private View detailHeader;
    private TextView tv_expression_detail_name;
    private TextView tv_expression_detail_cname;
    private TextView tv_expression_detail_rank;
    private TextView tv_expression_detail_praise;
    private ImageView iv_expression_detail_header;
    private RelativeLayout ly_top_layout;
    private AttendancePopupWindowAdapter attendancePopupWindowAdapter;

    private ScoreBean scoreBean;

    /**
     * One-based page number sent as currpage; it is reset to 1 whenever a filter changes and is
     * raised by pull-up.
     */
    private int PageNum = 1;
    /**
     * Taken once when the activity is created and used as today's date for the header fallback and
     * for the dialog's first selection.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Server-format day "yyyy-MM-dd" sent in every request, while operTimeStr holds the same day
     * for display.
     */
    private String opertime;
    private String operTimeStr;
    /**
     * Index into periodData and the value sent as "period".
     */
    private int period = 0;//0全天，1上午，2下午
    private String[] periodData = {"全天","上午","下午"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deyu_main);
        initActivity();
        // The dialog is built after initActivity, and its callback writes to the header date view
        // that initHeadView creates.
        initDateDialog();
    }

    /**
     * Needs scoreBean and refreshListView to be set already; initView calls it after the list is
     * found.
     */
    private void initHeadView() {
        detailHeader = LayoutInflater.from(this).inflate(R.layout.header_expression_detail, null);
        tv_expression_detail_name = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_name);
        tv_expression_detail_cname = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_cname);
        tv_expression_detail_rank = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_rank);
        tv_expression_detail_praise = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_praise);
        iv_expression_detail_header = (ImageView) detailHeader.findViewById(R.id.iv_expression_detail_header);
        tv_expression_detail_rank.setShadowLayer(1, 2, 1, getResources().getColor(R.color.shadow_color));
        // With no day from the intent or the dialog, the header shows today's date from calendar;
        // the month is zero-based, so index 2 displays as 3.
        if (!TextUtils.isEmpty(opertime)) {
            tv_expression_detail_name.setText(operTimeStr);
        } else {
            tv_expression_detail_name.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        }
        ImageLoader.getInstance().displayImage(Util.getSmallPath(scoreBean.getPhotourl(), "@300w_300h_0e_100sh.jpg"), iv_expression_detail_header, ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo));
        // A header row shifts every list position by one, which the item click handler undoes.
        refreshListView.getRefreshableView().addHeaderView(detailHeader, null, true);
    }

    private void initDateDialog() {
        dialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month,
                                          int dayOfMonth) {

                        // The month and day are zero-padded so the server string is fixed-width:
                        // month index 2 and day 5 give "year-03-05", while operTimeStr shows
                        // "year年3月5日".
                        String myMonth, myDay;
                        if (month + 1 < 10) {
                            myMonth = "0" + (month + 1);
                        } else {
                            myMonth = "" + (month + 1);
                        }

                        if (dayOfMonth < 10) {
                            myDay = "0" + dayOfMonth;
                        } else {
                            myDay = "" + dayOfMonth;
                        }

                        opertime = year + "-" + myMonth + "-" + myDay;
                        operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                        tv_expression_detail_name.setText(operTimeStr);

                        // A new day starts again from the first page so the adapter replaces the
                        // list rather than appending.
                        PageNum = 1;

                        Util.showProgress(DeyuDetailActivity.this, getString(R.string.progress_requesting, false));
                        requestNetworkData();
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void initData() {
        scoreBean = getIntent().getParcelableExtra("deyu");
        opertime = getIntent().getStringExtra("opertime");
        operTimeStr = getIntent().getStringExtra("operTimeStr");
        period = getIntent().getIntExtra("period",0);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // scoreBean must have arrived in the intent; a missing extra would fail here.
        tv_title.setText(scoreBean.getClassName());
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);

        ly_top_layout = (RelativeLayout) findViewById(R.id.ly_top_layout);
        attendancePopupWindowAdapter = new AttendancePopupWindowAdapter(this);
        commonAdapter = new DeyuDetailAdapter(this, null, R.layout.item_deyu_detail);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        initHeadView();
        // The publish button is shown only for manage roles; the item click handler checks the
        // same condition before opening the editor.
        if (getApp().isManageRoles()) {
            tv_publish.setVisibility(View.VISIBLE);
        } else {
            tv_publish.setVisibility(View.GONE);
        }
        setCurrentTimeToview();
    }

    /**
     * Chooses the period from the current hour: hours 1 through 12 pick morning (1), and hour 0 or
     * 13 to 23 picks afternoon (2); the label is read from periodData by that index.
     */
    private void setCurrentTimeToview(){
        int hh = TimeUtil.getCurrentHHTime();
        if (hh>0&&hh<=12){
            period = 1;
        }else {
            period = 2;
        }

        tv_right.setText(periodData[period]);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        tv_publish.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time before reloading page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true the next page is requested; otherwise the handler gets
                // LOAD_ALL_DATA_SUCCESS and no request is made.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count so adapter indexes line up: with one header, position
                // 1 is item 0, and a tap on the header gives -1 and is ignored.
                int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    ScoreDetailBean bean = ((DeyuDetailAdapter)commonAdapter).getItem(realPosition);
                    if (getApp().isManageRoles()) {
                        Intent intent = new Intent(DeyuDetailActivity.this, PublishDeyuActivity.class);
                        intent.putExtra("bean",bean);
                        // The editor gets the tapped entry and the current period, and uses
                        // request code 1 so a result of 1 reloads this list.
                        intent.putExtra("period",period);
                        startActivityForResult(intent,1);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }
            }
        });

        // Each popup choice sets the label and period, goes back to page 1, shows progress and
        // reloads; these labels come from string resources, not from periodData.
        attendancePopupWindowAdapter.setListenerCallback(new AttendancePopupWindowAdapter.AttendancePopupWindowListenerCallback() {
            @Override
            public void showAllCallback() {
                tv_right.setText(getString(R.string.all_day));
                period = 0;
                PageNum = 1;
                Util.showProgress(DeyuDetailActivity.this, getString(R.string.progress_requesting, false));
                requestNetworkData();
            }

            @Override
            public void showMorningCallback() {
                tv_right.setText(getString(R.string.morning_attendance));
                period = 1;
                PageNum = 1;
                Util.showProgress(DeyuDetailActivity.this, getString(R.string.progress_requesting, false));
                requestNetworkData();
            }

            @Override
            public void showAfternoonCallback() {
                tv_right.setText(getString(R.string.afternoon_attendance));
                period = 2;
                PageNum = 1;
                Util.showProgress(DeyuDetailActivity.this, getString(R.string.progress_requesting, false));
                requestNetworkData();
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The body is built at call time, so callers must update opertime, period and PageNum
        // before calling.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);

                ((DeyuDetailAdapter) commonAdapter).handleHttpResult(response, PageNum, ScoreDetailBean.class, httpHandler);
                if (PageNum == 1) {
                    // Re-attaches the adapter only for page 1, which returns the list to the top
                    // after a fresh load; later pages are appended in place.
                    refreshListView.setAdapter(commonAdapter);
                }

                // Score and rank are read after the response is handed to the adapter; an empty
                // value leaves the header text unchanged.
                String score = ((DeyuDetailAdapter)commonAdapter).getScore();
                String rank = ((DeyuDetailAdapter)commonAdapter).getMyRank();
                if (!TextUtils.isEmpty(score)){
                    tv_expression_detail_praise.setText("当前分数:"+score+"分");
                }
                if (!TextUtils.isEmpty(rank)){
                    tv_expression_detail_cname.setText("第"+rank+"名");
                    tv_expression_detail_rank.setText(rank);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // Undoes the increment from pull-up so the next pull-up asks for the same page
                // again: a failure on page 3 leaves PageNum at 2, and the next pull-up requests 3.
                if (PageNum > 1) {
                    PageNum--;
                }
                // Ends the pull animation, which would otherwise keep spinning after a failed
                // request.
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Every request carries the shared state: the day, the period index, the class id from
     * scoreBean and the page number.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_REPLY_ME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("opertime", opertime);
        req.put("period", String.valueOf(period));
        req.put("classid", scoreBean.getClassid());
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // Opens the period popup anchored to the top bar; the choice returns through the
                // callbacks registered in setListenerToView.
                attendancePopupWindowAdapter.showPopupWindow(ly_top_layout);
                break;
            case R.id.tv_publish:
                // Opens the publish screen with no entry to edit, under the same request code 1 as
                // editing.
                Intent intent = new Intent(DeyuDetailActivity.this, PublishDeyuActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_select_time:
                // The dialog keeps the last date picked, because it is built once in onCreate.
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics tracking for this page and records a view event each time the activity
        // resumes; onPause ends the same page.
        MobclickAgent.onPageStart(UmengEventKey.deyu_comment);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.deyu_comment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.deyu_comment);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child returning 1 resets to page 1 and reloads
        // with the current day and period.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }
}
