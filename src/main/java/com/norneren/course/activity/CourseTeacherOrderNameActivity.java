/*
 * Shows a paged list of teacher statistics for a chosen period, picked from a drop-down of today,
 * this week, this month and this term. queryDataByServer posts the current period and page to the
 * JSON service, then hands the reply, the page number and httpHandler to the adapter. Pull-down
 * and choosing a new period restart at page 1, while pull-up moves to the next page once a load
 * has finished. Returning from the detail screen, opened by tapping a row, reloads page 1.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.norneren.course.adapter.CourseTeacherOrderNameAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.CourseTeacherOrderNameBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseTeacherOrderNameActivity extends LemePLVBaseActivity {
    private String TAG = CourseTeacherOrderNameActivity.class.getSimpleName();
    /**
     * The page to request. Refresh, a period change and a return from the detail screen all reset
     * it to 1.
     */
    private int PageNum = 1;

    private TextView tv_class_name;
    private PopupWindow pw;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        back= (ImageView) this.findViewById(R.id.back);
        TextView tv_common_title = (TextView) this.findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("教师考勤统计");
        }
        loadingView = this.findViewById(R.id.ly_loading);
        emptyView = this.findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) this.findViewById(R.id.listview);
        this.findViewById(R.id.ll_select_class).setOnClickListener(this);
        tv_class_name = (TextView) this.findViewById(R.id.tv_class_name);
        // The adapter starts with no data, and the first reply fills it.
        commonAdapter = new CourseTeacherOrderNameAdapter(this, null, R.layout.item_course_teacher_order_name);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // Matches the default type 0.
        tv_class_name.setText("今天");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                PageNum = 1;
                // Do work to refresh the list here.
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-up after a finished load fetches the next page. Otherwise it only sends
                // 4098 to httpHandler.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler
                            .sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap positions include the list's header views, so with one header a tap at
                // position 1 maps to item 0. Taps on a header give a negative value and are
                // ignored.
                int newPoistion = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + newPoistion + ",id=" + id);
                if (newPoistion >= 0) {
                    CourseTeacherOrderNameBean item = (CourseTeacherOrderNameBean) commonAdapter.getItem(newPoistion);
                    Intent intent = new Intent(CourseTeacherOrderNameActivity.this, CourseTeacherOrderNameDetailActivity.class);
                    intent.putExtra("bean", item);
                    // Request code 1 is the one onActivityResult checks to reload the list.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Loads with the current type and page, which start as today and page 1.
        queryDataByServer();
    }

    private void queryDataByServer() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.i(TAG, "queryDataByServer:" + result.toString());
                ((CourseTeacherOrderNameAdapter) commonAdapter).handleHttpResult(result, PageNum, CourseTeacherOrderNameBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // On failure, the user gets a network toast and httpHandler gets the
                // refresh-failed code.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "111");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        // The server counts periods from 1, so picking this month (index 2) sends "3".
        request.put("type", String.valueOf(type+1));
        request.put("currpage", "" + PageNum);
        return request;
    }

    private int type = 0;//0 今天 1 本周 2 本月 3 本学期
    private SingleTextListAdapter adapter_state;

    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                this.overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.ll_select_class:
                showPopupWindow(view);
                break;
        }
    }

    private void showPopupWindow(View view) {
        // The popup and its list are built on first use and reused afterwards.
        if (pw == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> list_state = new ArrayList<>();
            list_state.add("今天");
            list_state.add("本周");
            list_state.add("本月");
            list_state.add("本学期");
            adapter_state = new SingleTextListAdapter(this, list_state);
            listView.setAdapter(adapter_state);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pw.dismiss();
                    String tname = (String) adapter_state.getItem(position);
                    LogUtil.i(TAG, "type=" + position);
                    // Picking the period already shown just closes the popup. A different one
                    // updates the label and reloads from page 1.
                    if (position != type) {
                        type = position;
                        tv_class_name.setText(tname);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            pw = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty background together with outside-touchable lets a tap outside the popup
            // dismiss it.
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
        }
        // Shown below the tapped bar, offset 2 pixels right and down.
        pw.showAsDropDown(view, 2, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reloads page 1 for any result code, so the list refreshes even if the detail screen
            // returned without setting a result.
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Page tracking uses the same version-plus-class name here and in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
