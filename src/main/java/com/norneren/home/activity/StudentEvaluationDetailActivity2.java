/*
 * Shows one student's evaluation history as a paged pull-to-refresh list, under a header with the
 * student's photo, name and class taken from the "bean" Intent extra. onCreate hands setup to the
 * base class's initActivity, and initStudentInfo2View relies on bean having been read in initData
 * before it runs. requestNetworkData posts a request built by getParams_2 for the current PageNum,
 * and the adapter's handleHttpResult turns the response into rows and reports to httpHandler.
 * PageNum is shared state: the refresh listeners and onActivityResult set it before each request.
 * Tapping a row opens the editor for permitted users, and result codes 1 or 2 from it reload from
 * page one.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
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
import com.norneren.home.adapter.StudentEvaluationDetailAdapter3;
import com.norneren.home.bean.StudentEvaluationBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 评分历史详情——新
 */
public class StudentEvaluationDetailActivity2 extends LemePLVBaseActivity {

    /**
     * Used as the log tag, the Volley request tag and the analytics page name.
     */
    private String TAG = StudentEvaluationDetailActivity2.class.getSimpleName();

    // 返回
    private ImageView back;

    // 头像
    private ImageView iv_photo;

    // 班级名称
    private TextView tv_class_name;

    // 姓名
    private TextView tv_name;

    // 从Intent获取的学生信息
    private StudentInfoBean bean;

    //第几页
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id that initView looks up, such as back, iv_statistics,
        // ly_loading, empty_list_item and listview.
        setContentView(R.layout.activity_base_listview2);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // Can be null when the extra is missing; the header setup then finishes the activity and
        // getParams_2 sends an empty stuid.
        bean = getIntent().getParcelableExtra("bean");
        LogUtil.i(TAG, "bean=" + bean);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.student_evaluation_detail);

        int padding = Util.dip2px(this, 10f);
        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setPadding(padding, padding, padding, padding);
        iv_statistics.setVisibility(View.VISIBLE);
        // Clicks arrive in onClick, which opens the pie chart screen for this student.
        iv_statistics.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // The adapter starts with a null list; rows only appear once handleHttpResult processes a
        // response.
        commonAdapter = new StudentEvaluationDetailAdapter3(this, null, R.layout.item_student_evaluation_detail3);
        refreshView.getRefreshableView().setAdapter(commonAdapter);


        View view = LayoutInflater.from(this).inflate(R.layout.head_student_info, null);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);

        // The header shifts list positions by the header count, which onItemClick subtracts before
        // looking up an item.
        refreshView.getRefreshableView().addHeaderView(view);

        initStudentInfo2View();
    }

    private void initStudentInfo2View() {
        if (bean != null) {
            tv_name.setText(bean.getNickname() == null ? "" : bean.getNickname());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bean.getPhotourl(), iv_photo, Util.getCircleOptionsForStudent());
            tv_class_name.setText(bean.getClassname() == null ? "" : bean.getClassname());
        }else {
            finish();
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down always restarts at page one, so handleHttpResult receives 1 as the
                // page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base class; when it is false no request is sent and
                // the handler just gets LOAD_ALL_DATA_SUCCESS.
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

            // With one header, position 1 becomes item 0; a tap on the header gives a negative
            // value and is ignored.
            int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
            LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            if (realPosition >= 0) {
                StudentEvaluationBean bean = ((StudentEvaluationDetailAdapter3) commonAdapter).getItem(realPosition);
                // Only managers or the user whose id equals the evaluation's master_id can open
                // the editor; for anyone else the tap does nothing.
                if (getApp().isManageRoles() ||
                        LemiApp.getInstance().getMy().getId().equals(bean.getMaster_id())) {
                    Intent intent = new Intent(StudentEvaluationDetailActivity2.this, StudentEvaluationPersonEditActivity.class);
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Parameters are rebuilt on every call so currpage always carries the PageNum in effect at
        // that moment.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The adapter is given PageNum so it knows which page this response belongs to.
                LogUtil.i(TAG, response.toString());
                ((StudentEvaluationDetailAdapter3) commonAdapter).handleHttpResult(response, PageNum, StudentEvaluationBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Both a pull-down and a pull-up failure report the same LOAD_REFRESH_DATA_FAIL
                // code.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2(){
        JsonRequest requestParams = new JsonRequest();
        // The service dispatches on cmd and action; currpage is PageNum as text, so the second
        // page sends "2".
        requestParams.put("cmd", "96");
        requestParams.put("action", "10");
        requestParams.put("tid", "0");
        requestParams.put("cid", getApp().getCid());
        requestParams.put("stuid", bean != null ? bean.getStuid() : "");
        requestParams.put("currpage", "" + PageNum);
        return requestParams;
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
            case R.id.iv_statistics:
                // Both ids open the pie chart screen, and only when a student bean is present.
                if(bean!= null){
                    Intent intent = new Intent(this, StudentEvaluationPieActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode; 1 or 2 reloads page one and sets result 3
        // so this screen's own caller is told as well.
        switch (resultCode){
            case 1:
            case 2:
                PageNum = 1;
                setResult(3);
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause must end the page with the same mxVersion plus TAG string so start and end pair
        // up.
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
