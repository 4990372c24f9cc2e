/*
 * Shows a paged, pull-to-refresh list of students in the selected class for evaluation, plus a
 * scan button in the title bar. requestNetworkData posts the query built by doQuery (cmd 96,
 * action 1, the class id and the current page) and hands the JSON reply to the adapter's
 * handleHttpResult, which reports back through the inherited httpHandler. PageNum and isRefresh
 * are shared by the refresh callbacks, the request and the result handling: pull-down resets to
 * page 1, pull-up advances a page, and both suppress the progress overlay. Tapping a row opens
 * StudentEvaluationDetailActivity for that student, and a scan result opens
 * StudentEvaluationEditActivity. A result code of 2 or 3 coming back reloads page 1.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.base.LemePLVSelClassBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.StudentEvaluationAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/*
* 学生评价
* */
public class StudentEvaluationActivity extends LemePLVSelClassBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Used as the log tag, as the Volley request tag and as the suffix of the analytics page key.
     */
    private String TAG = StudentEvaluationActivity.class.getSimpleName();
    /**
     * One-based page number sent as "currpage" and passed to handleHttpResult with each reply;
     * pull-down sets it to 1 and pull-up adds one.
     */
    private int PageNum = 1;

    /**
     * True only for loads started by a pull gesture; requestNetworkData reads it once and then
     * clears it.
     */
    private boolean isRefresh = false; //请求数据时是否显示"加载中...."

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation);
        //设置选择班级view
        initSelClassView(true);

        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        // A "title" extra from the launching intent replaces the default student_evaluation title
        // when it is non-empty.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText(R.string.student_evaluation);
        }

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("扫一扫");
        tv_right.setVisibility(View.VISIBLE);
        // The right-hand title text becomes the scan button, handled in onClick under
        // R.id.tv_right.
        tv_right.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // The adapter starts with no data and gets the selected class name; onActivityResult
        // passes the name again after a class change.
        commonAdapter = new StudentEvaluationAdapter(this, null,
                R.layout.item_student_evaluation);
        ((StudentEvaluationAdapter) commonAdapter).setCname(classname);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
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
                // Restarts from the first page and sets isRefresh so that this load shows no
                // progress overlay.
                PageNum = 1;
                isRefresh = true;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new page is requested only while loadFinish is true; otherwise the handler
                // gets LOAD_ALL_DATA_SUCCESS and no request is sent.
                if (loadFinish) {
                    PageNum++;
                    isRefresh = true;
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
        // The overlay appears for loads not started by a pull, such as the reload in
        // onActivityResult. The flag is reset here, so the next load shows it again unless a pull
        // sets it first.
        if (!isRefresh){
            Util.showProgressView(StudentEvaluationActivity.this, null);
        }
        isRefresh = false;

        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // The overlay is hidden before parsing. The adapter receives PageNum and
                // StudentInfoBean as the element type, so PageNum must not change while a request
                // is in flight.
                Util.hideProgressView();
                ((StudentEvaluationAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        StudentInfoBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgressView();
                LogUtil.d(TAG, error);
                Util.toast(getString(R.string.error_network_wrong));
                // After the toast, the handler gets LOAD_REFRESH_DATA_FAIL. PageNum keeps its
                // value, so a page already incremented by pull-up stays incremented.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }

        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("sid", getApp().getMy().getSid());
        // With no class picked through the selector, classid is null and the user's own class id
        // is sent instead.
        if (classid != null) {
            req.put("classid", classid);
        } else {
            req.put("classid", getApp().getMy().getClassid());
        }
        // For example, after two pull-ups from a fresh load PageNum is 3 and "currpage" is "3".
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 3. The reply is matched in onActivityResult by result code, not by
                // this request code.
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index by removing header rows. Taps on headers
        // give a negative index and are ignored.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        if (realPosition >= 0) {
            StudentInfoBean bean = (StudentInfoBean) commonAdapter.getItem(realPosition);
            if (TextUtils.isEmpty(bean.getCname())){// 没有班级信息，则使用选择的班级名称
                bean.setCname(classname);
            }
            // Request code 2. The detail screen returns result 3 after an edit, and that result
            // reloads this list.
            Intent intent = new Intent(this, StudentEvaluationDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on resultCode only. Codes 2 and 3 reload page 1, and because isRefresh is false
        // at that point, the progress overlay is shown.
        switch (resultCode) {
            case 2://评价页返回
            case 3://扫一扫返回，刷新数据
                PageNum = 1;
                requestNetworkData();
                break;
            // After a class change only the adapter's class name is updated here; no reload is
            // started in this branch.
            case LemiActivity.SELECT_CLASS:// 班级变更
                ((StudentEvaluationAdapter) commonAdapter).setCname(classname);
                break;
            // The scanned text is forwarded as the "tid" extra to the edit screen. A null intent
            // skips the jump.
            case CaptureActivity.RESULT_SCAN://扫码返回，返回扫码结果，并跳转去评价
                if (intent != null) {
                    String content = intent.getStringExtra("content");
                    LogUtil.d(TAG, "扫描结果=" + content);
                    Intent intent1 = new Intent(this, StudentEvaluationEditActivity.class);
                    intent1.putExtra("tid", content);
                    startActivityForResult(intent1, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each visit starts the analytics page and counts an event under the version-prefixed TAG,
        // and onPause ends the same page.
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
