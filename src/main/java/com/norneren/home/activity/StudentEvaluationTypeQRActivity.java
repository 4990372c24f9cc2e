/*
 * Shows the same paged list of evaluation types, but tapping a row stores that type and opens the
 * barcode scanner instead of an edit screen. The scan comes back through onActivityResult. If
 * Base64Utils.analysisInfo can parse the scanned text, the raw text is posted to the JSON service.
 * doQueryResult then turns a successful reply into a StudentBean and opens the edit screen with
 * both the stored type and the student. evaluationTypeBean links the tap to the later reply, so
 * the reply is always paired with the type tapped last.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.InfoBean;
import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.Zxing.bc.CaptureActivity;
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
import com.norneren.util.Base64Utils;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentEvaluationTypeQRActivity extends LemePLVBaseActivity {


    private ImageView back;
    private String TAG = StudentEvaluationTypeQRActivity.class.getSimpleName();
    /**
     * Current 1-based page; set by pull-down, pull-up and result code 1, and read by getParams_2
     * and the success callback.
     */
    private int PageNum = 1;
    /**
     * Type from the most recent row tap, kept across the scanner round trip and read in
     * doQueryResult. While it is still null, a successful reply only shows the not-found toast.
     */
    private EvaluationTypeBean evaluationTypeBean;
    /**
     * Student built from the last successful query reply. It is cleared before each new query.
     */
    private StudentBean studentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview2);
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
        tv_title.setText(R.string.fan_zai_evaluation);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.rank);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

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
                // Pull-down restarts paging at page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is set, a pull-up requests the next page. Otherwise it only posts 4098.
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
                    // Stored before the scanner opens, because the scan result arrives later in a
                    // separate callback.
                    evaluationTypeBean = (EvaluationTypeBean) commonAdapter.getItem(realPosition);
                    Intent intent = new Intent(StudentEvaluationTypeQRActivity.this, CaptureActivity.class);
                    // Request code 111 is passed, but onActivityResult dispatches on resultCode
                    // only, so the scan is recognised by CaptureActivity.RESULT_SCAN.
                    startActivityForResult(intent, 111);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Rebuilt per call so the current PageNum goes out as "page".
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                ((StudentEvaluationTypeAdapter) commonAdapter).handleHttpResult(result,PageNum,EvaluationTypeBean.class,httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failed list request shows a toast and is reported as a failed refresh.
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Same list parameters as the list request: fixed cmd and action, tid "0", class and user ids
     * from the application object, and the page as a string.
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "96");
        params.put("action", "6");
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());
        params.put("page", PageNum + "");
        return params;
    }


    /**
     * Looks up the student for a scanned code. A progress dialog is shown first, and both
     * callbacks hide it before anything else, so it is dismissed on success and on error. On error
     * only a toast is shown, and the stored type stays selected for the next scan.
     */
    private void submitQueryRequest(String encodeMsg){
        JSONObject jsonObject = getQueryParams(encodeMsg).getJsonObject();
        LogUtil.d(TAG,"submitQueryRequest:" + jsonObject.toString());
        Util.showProgress(this, getString(R.string.progress_requesting));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG,"submitQueryRequest:" + result.toString());
                Util.hideProgress();
                doQueryResult(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG,error);
                Util.hideProgress();
                Util.toast(getString(R.string.no_connection_title));
            }
        });
    }
    /**
     * The scanned text is sent unchanged as encodeMsg; the InfoBean parsed from it is used only as
     * a validity check.
     */
    public JsonRequest getQueryParams(String msg){
        JsonRequest params = new JsonRequest();
        params.put("cmd", "72");
        params.put("action", "9");
        params.put("cid", getApp().getCid());
        params.put("encodeMsg", msg);
        return params;
    }


    /**
     * Opens the edit screen only when "code" is "0", a "tid" key exists and a type was tapped. For
     * example, {"code":"0"} without tid falls through to the toast. A missing "code" throws
     * JSONException, which is printed and also ends in the toast.
     */
    private void doQueryResult(JSONObject ret){
        try {
            if ("0".equals(ret.getString("code")) && ret.has("tid")) {
                if (evaluationTypeBean != null){
                    studentBean = new StudentBean();
                    // The remaining fields are read with optString, so missing keys become empty
                    // strings instead of failing.
                    studentBean.setId(ret.optString("tid"));
                    studentBean.setNickname(ret.optString("nickname"));
                    studentBean.setClassid(ret.optString("classid"));
                    studentBean.setClassName(ret.optString("cname"));
                    studentBean.setPhotourl(ret.optString("photourl"));
                    // Both beans are passed as Parcelables under "bean" and "studentBean".
                    Intent intent = new Intent(this, StudentEvaluationQREditActivity.class);
                    intent.putExtra("bean",(Parcelable) evaluationTypeBean);
                    intent.putExtra("studentBean",(Parcelable) studentBean);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    // Returning here skips the not-found toast below.
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a non-zero code, a missing tid, no selected type, or a JSON parse error.
        Util.toast("未查询到学生信息");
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
                // Labels come only from rows loaded so far, followed by a catch-all label with id
                // "-1"; if the adapter holds no list, no "data" extra is sent.
                List<EvaluationTypeBean> data = ((StudentEvaluationTypeAdapter) commonAdapter).getDatas();
                if (data != null) {
                    ArrayList<LabelBean> labelBeans = new ArrayList<>();
                    for (EvaluationTypeBean bean : data) {
                        labelBeans.add(new LabelBean(bean.getId(), bean.getBigClass()));
                    }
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
        // Dispatch is on resultCode, so a child returning 1 reloads the list from page 1, and the
        // scanner's RESULT_SCAN starts a student lookup.
        switch (resultCode) {
            case 1: //重新加载网络数据
                PageNum = 1;
                requestNetworkData();
                break;
            case CaptureActivity.RESULT_SCAN:
                //处理扫描结果
                if (data != null) {
                    String encodeMsg = data.getStringExtra("content");
                    LogUtil.i(TAG, "onActivityResult:scan result " + encodeMsg);
                    InfoBean infoBean = Base64Utils.analysisInfo(encodeMsg);
                    LogUtil.i(TAG, "解密后：" + infoBean);
                    // A null result from analysisInfo means the code could not be parsed; an error
                    // toast is shown and no request is made.
                    if (infoBean == null) {
                        Util.toast(getString(R.string.error_scan_fail));
                        return;
                    } else {
                        // Cleared so that a failed lookup leaves no student from an earlier scan.
                        studentBean = null;
                        submitQueryRequest(encodeMsg);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page key is the version prefix plus TAG, matching onPageEnd in onPause.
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
