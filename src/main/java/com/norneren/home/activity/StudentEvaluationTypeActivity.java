/*
 * Shows a pull-to-refresh list of evaluation types, loaded page by page from the JSON service.
 * Tapping a row opens an edit screen for that type, and the title bar's right button opens a
 * statistics screen with the loaded types as labels. The shared PageNum field drives paging:
 * pull-down and a child result code of 1 reset it to 1, pull-up increments it, and getParams_2
 * sends it as "page". Each response goes to the adapter together with PageNum and httpHandler.
 * back is assigned in initView and used in setListenerToView, so initView must run first.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.StudentEvaluationTypeAdapter;
import com.norneren.home.bean.EvaluationTypeBean;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentEvaluationTypeActivity extends LemePLVBaseActivity {


    private ImageView back;
    private String TAG = StudentEvaluationTypeActivity.class.getSimpleName();
    /**
     * Current 1-based page. onMySuccess reads it when the response arrives, not when the request
     * is sent, so a reset or increment in between changes the page number the adapter is given.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview2);
        // Runs after setContentView so that any findViewById done during setup finds this layout's
        // views.
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        // Optional "title" extra from the launching intent; null or empty falls back to the
        // default title resource.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else {
            tv_title.setText(R.string.student_evaluation);
        }

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.rank);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        // loadingView, emptyView, refreshView and commonAdapter are inherited fields assigned
        // here, not locals.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // The adapter is created with null data; rows arrive only through handleHttpResult after a
        // request.
        commonAdapter = new StudentEvaluationTypeAdapter(this, null, R.layout.item_student_evaluation_type);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);


        // Set a listener to be invoked when the list should be refreshed.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts from the first page, so the adapter is handed page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is set, a pull-up fetches the next page. Otherwise it only posts
                // 4098 to httpHandler and makes no request.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击事件
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position="+realPosition+",id="+id);
                if (realPosition >= 0) {
                    EvaluationTypeBean item = (EvaluationTypeBean) commonAdapter.getItem(realPosition);
                    Intent intent = new Intent(StudentEvaluationTypeActivity.this, StudentEvaluationEditActivity2.class);
                    // The item is passed as a Parcelable, so the bean class must implement
                    // Parcelable or this cast throws ClassCastException.
                    intent.putExtra("bean", (Parcelable) item);
                    intent.putExtra("nfc", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Parameters are rebuilt on every call so that the current PageNum is sent.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                // The adapter receives the raw result, the page number, the bean class to parse
                // into and httpHandler to notify.
                LogUtil.i(TAG, result.toString());
                ((StudentEvaluationTypeAdapter) commonAdapter).handleHttpResult(result,PageNum,EvaluationTypeBean.class,httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Any network error is reported to the base class as a failed refresh, whichever
                // page was requested.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        // All values are strings: the page number is converted by concatenation, tid is fixed at
        // "0", and cid and sid come from the application object.
        params.put("cmd", "96");
        params.put("action", "6");
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());
        params.put("page", PageNum + "");
        return params;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, StudentEvaluationStatisticActivity.class);
                // Labels are built only from the rows loaded so far. If the adapter holds no list,
                // no "data" extra is sent.
                List<EvaluationTypeBean> data = ((StudentEvaluationTypeAdapter) commonAdapter).getDatas();
                if (data != null) {
                    ArrayList<LabelBean> labelBeans = new ArrayList<>();
                    for (EvaluationTypeBean bean : data) {
                        labelBeans.add(new LabelBean(bean.getId(), bean.getBigClass()));
                    }
                    // A final label with id "-1" is appended after all loaded types.
                    labelBeans.add(new LabelBean("-1", "全部分类"));

                    intent.putParcelableArrayListExtra("data", labelBeans);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child that returns 1 triggers a reload from page 1.
        switch (resultCode) {
            case 1: //重新加载网络数据
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page key is the version prefix plus TAG; onPause ends the same key, so start and end
        // pair up.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
