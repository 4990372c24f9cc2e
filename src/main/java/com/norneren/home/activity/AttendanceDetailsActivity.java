/*
 * Shows the roll-call details of one class on one date as a grid of students. The grid is filtered
 * by an attendance state (attendtype) and a part of the day (period). Two requests fill the same
 * data list. getAllDataRequest (cmd 74) serves the all filter, attendtype "3", and refreshListData
 * (cmd 39) serves every other state button, each with its own parser. Both parsers replace the
 * list's contents, then post LOAD_DATA_SUCCESS or LOAD_DATA_FAIL to MyHandler, which refreshes the
 * adapter and switches between the grid, loading and empty views. The state buttons change
 * attendtype and the popup callbacks change period, and each of them picks the request from the
 * current attendtype.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.AttendanceDetailsAdapter;
import com.norneren.home.adapter.AttendancePopupWindowAdapter;
import com.norneren.home.bean.AttendanceDetailsBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetailsActivity extends LemeBaseActivity {

    /**
     * Also used as the request tag and in the analytics page name.
     */
    private static final String TAG = AttendanceDetailsActivity.class.getSimpleName();

    private String classname="";
    private String opertime="";
    private String classid="";
    /**
     * The value is sent as attendtype to the cmd 39 request. "3" is the all filter and selects the
     * cmd 74 request instead. The buttons map late to "4", affair to "2", sick to "1", absent to
     * "5" and absenteeism to "6".
     */
    private String attendtype = "3";//状态

    private List<AttendanceDetailsBean> data;
    private AttendanceDetailsAdapter adapter;
    /**
     * setCurrentTimeToview overwrites this in initView with "1" or "2". "0" only comes back
     * through the popup's show-all callback.
     */
    private String period = "0";// 0 全天 1 上午 2 下午
    private AttendancePopupWindowAdapter attendancePopupWindowAdapter;
    private GridView gridview;
    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_right;
    private LinearLayout top_relative;
    private Button tv_all;
    private Button tv_late;
    private Button tv_affair;
    private Button tv_sick;
    private Button tv_absent;
    private Button tv_absenteeism;
    protected LinearLayout ly_loading;
    protected RelativeLayout empty_list_item;
    /**
     * Message codes for MyHandler. A successful response with an empty body is also sent as
     * LOAD_DATA_FAIL, so the empty view appears.
     */
    private static final int LOAD_DATA_SUCCESS = 0X1001;
    private static final int LOAD_DATA_FAIL = 0X1002;
    private MyHandler myhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_details);
        // Created before initActivity because every response path posts to it. The no-argument
        // Handler binds to the main thread's looper, so the view updates run on the UI thread.
        myhandler = new MyHandler(this);
        // Must run before initActivity: initView builds the title from classname, and both
        // requests send opertime and classid.
        getIntentData();
        initActivity();
    }

    private void getIntentData() {
        classname = getIntent().getStringExtra("classname");
        // A missing extra becomes "". Otherwise string concatenation in the title would show
        // "null", and the requests would carry null.
        classname = TextUtils.isEmpty(classname)?"":classname;
        opertime = getIntent().getStringExtra("opertime");
        opertime = TextUtils.isEmpty(opertime)?"":opertime;
        classid = getIntent().getStringExtra("classid");
        classid = TextUtils.isEmpty(classid)?"":classid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_all:
                attendtype = "3";
                // The full-list request does not show a progress dialog itself, so this case opens
                // one first. The other filters get theirs from refreshListDataWithProgress.
                Util.showProgress(this, getString(R.string.progress_requesting), false);
                getAllDataRequest();
                break;
            case R.id.tv_late:
                attendtype = "4";
                refreshListDataWithProgress();
                break;
            case R.id.tv_affair:
                attendtype = "2";
                refreshListDataWithProgress();
                break;
            case R.id.tv_sick:
                attendtype = "1";
                refreshListDataWithProgress();
                break;
            case R.id.tv_absent:
                attendtype = "5";
                refreshListDataWithProgress();
                break;
            case R.id.tv_absenteeism:
                attendtype = "6";
                refreshListDataWithProgress();
                break;
            case R.id.tv_right:
                // Opens the period popup anchored to the top bar. The choice comes back through
                // the callbacks registered in setListenerToView.
                attendancePopupWindowAdapter.showPopupWindow(top_relative);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); // 统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        super.initView();
        attendancePopupWindowAdapter = new AttendancePopupWindowAdapter(this);
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(classname+getString(R.string.roll_call_details));
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        // Only a default label. setCurrentTimeToview at the end of initView replaces it with the
        // morning or afternoon label.
        tv_right.setText(getString(R.string.all_day));
        top_relative = (LinearLayout) findViewById(R.id.top_relative);
        tv_all = (Button) findViewById(R.id.tv_all);
        tv_late = (Button) findViewById(R.id.tv_late);
        tv_affair = (Button) findViewById(R.id.tv_affair);
        tv_sick = (Button) findViewById(R.id.tv_sick);
        tv_absent = (Button) findViewById(R.id.tv_absent);
        tv_absenteeism = (Button) findViewById(R.id.tv_absenteeism);
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        // The loading view stays visible until the first handler message hides it. If parsing
        // throws, no message is sent and it stays shown.
        ly_loading.setVisibility(View.VISIBLE);
        data = new ArrayList<AttendanceDetailsBean>();
        gridview = (GridView) findViewById(R.id.gridview);
        // The parsers clear and refill this same data list in place. The handler then only needs
        // notifyDataSetChanged and never gives the adapter a new list.
        adapter = new AttendanceDetailsAdapter(this,data,R.layout.attendance_details_gridview_item);
        gridview.setAdapter(adapter);
        setCurrentTimeToview();
    }

    private void setCurrentTimeToview() {
        int hh = TimeUtil.getCurrentHHTime();
        // Hours 1 to 12 pick the morning ("1") and every other hour picks the afternoon ("2"). For
        // example, 9 gives "1", while 13 and 0 both give "2".
        if (hh>0&&hh<=12){
            period = "1";
            tv_right.setText(getString(R.string.morning_attendance));
        }else{
            period = "2";
            tv_right.setText(getString(R.string.afternoon_attendance));
        }
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_late.setOnClickListener(this);
        tv_affair.setOnClickListener(this);
        tv_sick.setOnClickListener(this);
        tv_absent.setOnClickListener(this);
        tv_absenteeism.setOnClickListener(this);
        // The three callbacks each set the label and period, then reload for the current state
        // filter. The all filter needs its own progress call because getAllDataRequest does not
        // open one, while refreshListDataWithProgress does.
        attendancePopupWindowAdapter.setListenerCallback(new AttendancePopupWindowAdapter.AttendancePopupWindowListenerCallback() {
            @Override
            public void showAllCallback() {

                tv_right.setText(getString(R.string.all_day));
                period = "0";
                if ("3".equals(attendtype)){
                    Util.showProgress(AttendanceDetailsActivity.this,getString(R.string.progress_requesting),false);
                    getAllDataRequest();
                }else {
                    refreshListDataWithProgress();
                }
            }

            @Override
            public void showMorningCallback() {

                tv_right.setText(getString(R.string.morning_attendance));
                period = "1";
                if ("3".equals(attendtype)){
                    Util.showProgress(AttendanceDetailsActivity.this,getString(R.string.progress_requesting),false);
                    getAllDataRequest();
                }else {
                    refreshListDataWithProgress();
                }
            }

            @Override
            public void showAfternoonCallback() {

                tv_right.setText(getString(R.string.afternoon_attendance));
                period = "2";
                if ("3".equals(attendtype)){
                    Util.showProgress(AttendanceDetailsActivity.this,getString(R.string.progress_requesting),false);
                    getAllDataRequest();
                }else {
                    refreshListDataWithProgress();
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        // attendtype starts as "3", so the first load uses the all request with the period chosen
        // in setCurrentTimeToview.
        getAllDataRequest();
    }

    private void refreshListDataWithProgress() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        refreshListData();
    }

    private void refreshListData() {

        // Parameters are read when the request is built, so they reflect the attendtype and period
        // set just before this call.
        JSONObject jsonObject = getAttendanceDetailsParams().getJsonObject();
        LogUtil.i(TAG, "jsonObject=" + jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG,"onMySuccess: response=" + response);
                parserResponeJson(response);

            }

            @Override
            public void onMyError(VolleyError error) {
                // Unlike the error path in getAllDataRequest, this posts no LOAD_DATA_FAIL, so the
                // grid keeps the previous filter's rows.
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * A code other than "0" shows a toast and posts LOAD_DATA_FAIL. A missing code or body key
     * throws JSONException, which is only printed, so no handler message follows.
     */
    private void parserResponeJson(JSONObject response) {
        try {
            String code = response.getString("code");
            if (!"0".equals(code)){
                Util.toast(getString(R.string.error_save_fail));
                myhandler.sendEmptyMessage(LOAD_DATA_FAIL);
            }else {
                JSONArray body = response.getJSONArray("body");
                // Parsing happens before clear(), so an exception in parserItemJson leaves the
                // previous rows in data untouched.
                List<AttendanceDetailsBean> result = parserItemJson(body);
                data.clear();
                data.addAll(result);
                // An empty result counts as a failure, so the empty view replaces the grid.
                if (data.size()!=0){
                    myhandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                }else {
                    myhandler.sendEmptyMessage(LOAD_DATA_FAIL);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element must have id, name, photourl and state. One missing key throws and aborts the
     * whole list, with no partial result.
     */
    private List<AttendanceDetailsBean> parserItemJson(JSONArray body) throws JSONException {
        List<AttendanceDetailsBean> result = new ArrayList<AttendanceDetailsBean>();
        for (int i = 0; i < body.length(); i++) {
            AttendanceDetailsBean attendanceDetailsBean = new AttendanceDetailsBean();
            JSONObject jsonObject =  body.getJSONObject(i);
            attendanceDetailsBean.setId(jsonObject.getString("id"));
            attendanceDetailsBean.setName(jsonObject.getString("name"));
            attendanceDetailsBean.setPhotourl(jsonObject.getString("photourl"));
            attendanceDetailsBean.setState(jsonObject.getString("state"));
            result.add(attendanceDetailsBean);
        }
        return result;
    }

    /**
     * Builds the cmd 39 request for the chosen state, class, date and period.
     */
    private JsonRequest getAttendanceDetailsParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","39");
        req.put("action", ActionUtils.ACTION_ATTENDANCE_CLASS_DETAILS);
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        req.put("opertime",opertime);
        req.put("classid",classid);
        req.put("attendtype",attendtype);
        req.put("period",period);
        return req;
    }

    /**
     * Hides the progress dialog on both outcomes, but never opens one itself. Callers show it
     * first, except for the initial load from requestNetworkData.
     */
    private void getAllDataRequest() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, "jsonObject=" + jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG,"onMySuccess: response=" + response);
                parserAllDataJson(response);

            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // Unlike refreshListData, a network error here posts LOAD_DATA_FAIL, which shows
                // the empty view and hides the grid. The old rows stay in data.
                myhandler.sendEmptyMessage(LOAD_DATA_FAIL);
            }
        });
    }

    private void parserAllDataJson(JSONObject response) {
        try {
            String code = response.getString("code");
            if (!"0".equals(code)){
                Util.toast(getString(R.string.error_save_fail));
                myhandler.sendEmptyMessage(LOAD_DATA_FAIL);
            }else {
                JSONArray body = response.getJSONArray("body");
                List<AttendanceDetailsBean> result = parserAllItemJson(body);
                data.clear();
                data.addAll(result);
                if (data.size()!=0){
                    myhandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                }else {
                    myhandler.sendEmptyMessage(LOAD_DATA_FAIL);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from parserItemJson: the name comes from studentName, and no id is set, so beans
     * from the all list keep whatever default id the bean has.
     */
    private List<AttendanceDetailsBean> parserAllItemJson(JSONArray body) throws JSONException {
        List<AttendanceDetailsBean> result = new ArrayList<AttendanceDetailsBean>();
        for (int i = 0; i < body.length(); i++) {
            AttendanceDetailsBean attendanceDetailsBean = new AttendanceDetailsBean();
            JSONObject jsonObject =  body.getJSONObject(i);
            attendanceDetailsBean.setName(jsonObject.getString("studentName"));
            attendanceDetailsBean.setPhotourl(jsonObject.getString("photourl"));
            attendanceDetailsBean.setState(jsonObject.getString("state"));
            result.add(attendanceDetailsBean);
        }
        return result;
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","74");
        req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        req.put("opertime",opertime);
        req.put("classid",classid);
        // Only the first page is ever requested, so the all list shows just what page 1 returns.
        req.put("currpage","1");
        req.put("period",period);
        return req;
    }

    /**
     * Both updaters call notifyDataSetChanged, then show exactly one of the grid or the empty view
     * and always hide the loading view.
     */
    private void loadDataSuccessByhandler() {

        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
    }

    private void loadDataFailByhandler() {
        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
    }

    /**
     * Resolves the activity through the weak reference on each message and routes the two load
     * codes. Any other message code is ignored.
     */
    class MyHandler extends Handler {
        WeakReference<AttendanceDetailsActivity> mActivityReference = null;

        public MyHandler(AttendanceDetailsActivity activity) {
            this.mActivityReference = new WeakReference<AttendanceDetailsActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AttendanceDetailsActivity activity = mActivityReference.get();

            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    activity.loadDataSuccessByhandler();
                    break;
                case LOAD_DATA_FAIL:
                    activity.loadDataFailByhandler();
                    break;
            }
        }
    }


}
