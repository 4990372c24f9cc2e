/*
 * Lists one student's evaluations in pages with pull-to-refresh. The student comes from the
 * parcelable "bean" extra, which StudentEvaluationActivity sets. requestNetworkData posts the
 * query built by getParams_2 (cmd 96, action 2, the student's stuid and the current page) and
 * hands the reply to the adapter along with PageNum and httpHandler. The "去评价" button opens
 * StudentEvaluationEditActivity for the same bean. When the editor returns result 2, this screen
 * reloads page 1 and sets its own result to 3, which makes the calling list reload as well.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.norneren.home.adapter.StudentEvaluationDetailAdapter;
import com.norneren.home.bean.StudentEvaluationBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/*
* 学生编评列表
* */
public class StudentEvaluationDetailActivity extends LemePLVBaseActivity {
    private String TAG = StudentEvaluationDetailActivity.class.getSimpleName();
    private ImageView back;
    /**
     * One-based page number sent as "currpage". Pull-down sets it to 1, pull-up adds one, and
     * returning from an edit sets it to 1.
     */
    private int PageNum = 1;

    /**
     * The student shown here. It may be null if the extra is missing; the title name, the request
     * and the edit button each check for that.
     */
    private StudentInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);

        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // initView reads bean, so this assignment has to happen before initView runs for the name
        // to appear.
        bean = getIntent().getParcelableExtra("bean");
        LogUtil.i(TAG, "bean=" + bean);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_title.setText("查看学生评价");

        // A missing bean or an empty name hides the name line instead of showing a blank label.
        if (bean == null || TextUtils.isEmpty(bean.getName())) {
            tv_name.setVisibility(View.GONE);
        } else {
            tv_name.setText(bean.getName());
            tv_name.setVisibility(View.VISIBLE);
        }

        TextView add_tv = (TextView) findViewById(R.id.tv_add);
        add_tv.setText("去评价");
        add_tv.setVisibility(View.VISIBLE);
        add_tv.setOnClickListener(this);

        // Unlike the class list screen, this layout also provides a loading view to the inherited
        // list handling.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new StudentEvaluationDetailAdapter(this, null,
                R.layout.item_student_evaluation_detail);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // Unlike StudentEvaluationActivity, this screen keeps no refresh flag; every load
                // goes through the same requestNetworkData path.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is fetched only while loadFinish is true. Otherwise the handler
                // gets LOAD_ALL_DATA_SUCCESS and no request is made.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are only logged with the header-adjusted index; no screen is opened.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The query is rebuilt on every call, so it always carries the current PageNum.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                ((StudentEvaluationDetailAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        StudentEvaluationBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // On failure a toast is shown and the handler gets LOAD_REFRESH_DATA_FAIL. PageNum
                // is left as it was.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {// 某个学生教师的评价
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "2");
        req.put("tid", "0");// 教师id是0
        req.put("cid", getApp().getCid());
        // Without a bean, an empty stuid is sent rather than skipping the request.
        req.put("stuid", bean != null ? bean.getStuid() : "");
        req.put("currpage", "" + PageNum);
        return req;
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
                // The edit screen opens only when a student bean is present, and it receives that
                // same bean.
                if (bean != null) {
                    Intent intent = new Intent(this, StudentEvaluationEditActivity.class);
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 2 is handled. It reloads from page 1 and sets result 3, which
        // StudentEvaluationActivity treats as a signal to reload once this screen finishes.
        switch (resultCode) {
            case 2:
                PageNum = 1;
                setResult(3);
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page and counts an event for each resume; onPause ends the page
        // under the same version-prefixed key.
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
