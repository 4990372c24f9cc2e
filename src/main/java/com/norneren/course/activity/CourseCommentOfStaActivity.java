/*
 * Ranks the school's courses by how often they were evaluated, in a pull-to-refresh list with a
 * column header row, and can filter by semester. Semester choices come from the yearDataList
 * intent extra, which initYearData turns into labels led by an all-semesters entry with id "-1";
 * the filter bar is shown only when there are labels. Picking a label in the popup sets year and
 * reloads page 1; requestNetworkData posts getInfo's parameters, maps the body into
 * ClassTeamInfoBean rows, and replaces or appends them depending on PageNum. Tapping a row opens
 * the per-person screen for that course and, unless all semesters is chosen, for the semester.
 * onResume and onPause report the page to Umeng as a pair.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.SelectLabelPopWidow;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.ClassInfoAdapter2;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCommentOfStaActivity extends LemePLVBaseActivity {

    private String TAG = CourseCommentOfStaActivity.class.getSimpleName();

    /**
     * One-based page number; when a later page fails it is stepped back so the next pull-up asks
     * for the same page again.
     */
    private int PageNum = 1;

    private TextView tv_class_name;
    private LinearLayout ll_select_class;

    /**
     * Holds the chosen label's id, and "-1" means all semesters; its first value "" is not "-1",
     * so before any choice requests send year as an empty string.
     */
    private String year = "";
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Popup labels, built once in initData from yearDataList.
     */
    private List<LabelBean> yearLabelData = new ArrayList<>();//学期筛选

    // 筛选弹出框
    private SelectLabelPopWidow selectLabelPopWidow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();

        // Without this extra the list stays empty and no semester labels are built.
        if (getIntent().hasExtra("yearDataList")) {
            yearDataList = getIntent().getParcelableArrayListExtra("yearDataList");
        }
        initYearData();
    }

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("课程评价排行");

        ll_select_class = (LinearLayout) findViewById(R.id.ll_select_class);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);

        loadingView = findViewById(R.id.ly_loading);

        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts empty; requestNetworkData binds or appends rows.
        commonAdapter = new ClassInfoAdapter2(this, null, R.layout.item_class_info_list2);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        View view = getLayoutInflater().inflate(R.layout.head_list, null);
        //在ListView的顶部显示一个view
        TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
        TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
        tv_head_0.setText("课程名称");
        tv_head_1.setText("评价次数");
        // Adding this header shifts item positions, which the click listener corrects by
        // subtracting the header count.
        refreshView.getRefreshableView().addHeaderView(view);

        tv_class_name.setText("全部学期");
        // Reads yearLabelData, so initData must have filled it before initView runs.
        ll_select_class.setVisibility(yearLabelData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化学期数据
     */
    private void initYearData() {

        // Two semesters give three labels: the "-1" all-semesters entry, then one per semester
        // with its id and a name made of getYear followed by getSemesterNo.
        if (yearDataList != null && !yearDataList.isEmpty()) {
            LabelBean bean = new LabelBean();
            bean.id = "-1";
            bean.labelname = "全部学期";
            yearLabelData.add(bean);
            for (HonourLabelBean item : yearDataList) {
                LabelBean labelBean = new LabelBean();
                labelBean.id = item.getId();
                labelBean.labelname = item.getYear() + item.getSemesterNo();
                yearLabelData.add(labelBean);
            }
            LogUtil.d(TAG, "initYearData:yearLabelData size = " + yearLabelData.size());
        }
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();

        ll_select_class.setOnClickListener(this);
        (refreshView).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 下拉刷新操作
                PageNum = 1;
                // Page 1 makes the success handler replace the adapter's data instead of
                // appending.
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (loadFinish) {
                    // 上拉加载更多操作
                    PageNum += 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header rows count as positions; with one header, position 1 becomes row 0, and a
                // tap on the header gives a negative value and is ignored.
                int realPosition = position - (refreshView.getRefreshableView()).getHeaderViewsCount();
                if (realPosition >= 0) {
                    ClassTeamInfoBean bean = (ClassTeamInfoBean) commonAdapter.getItem(realPosition);
                    LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id + ",courseId=" + bean.getId());
                    Intent intent = new Intent(CourseCommentOfStaActivity.this, CourseCommentPersonOfStaActivity.class);
                    intent.putExtra("courseId", bean.getId());
                    intent.putExtra("courseName", bean.getCname());
                    // For all semesters no year is passed, so the next screen is not filtered by
                    // semester.
                    if (!"-1".equals(year)) {
                        intent.putExtra("year", year);
                        intent.putExtra("yearName", tv_class_name.getText().toString());
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();

        JSONObject request = getInfo().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                Util.hideProgress();

                // Sent before parsing, whether or not the response code is "0".
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
                try {
                    // Code "0" marks success; each body element becomes a row, with the evaluation
                    // count stored through setName.
                    if ("0".equals(response.getString("code"))) {
                        List<ClassTeamInfoBean> rows = new ArrayList<>();
                        JSONArray ja = response.getJSONArray("body");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            ClassTeamInfoBean bean = new ClassTeamInfoBean();
                            bean.setId(object.optString("id"));//课程ID
                            bean.setCname(object.optString("cname"));//课程名称
                            bean.setName(object.optString("count"));//数量
                            rows.add(bean);
                        }

                        // Page 1 replaces the rows and later pages append; an empty later page
                        // means nothing is left to load. LOAD_CHECK follows either case.
                        if (PageNum == 1) {
                            ((ClassInfoAdapter2) commonAdapter).bindData(rows);
                        } else {
                            ((ClassInfoAdapter2) commonAdapter).appendData(rows);

                            if (rows.size() == 0) { // 如果这次请求是空的说明已经加载完了
                                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                            }
                        }
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_CHECK);
                    } else {
                        // A first-page failure is reported; a later-page failure only steps
                        // PageNum back, so a failed page 3 leaves 2 and the next pull-up asks for
                        // 3 again.
                        if (PageNum == 1)
                            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                        else
                            PageNum--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (PageNum == 1)
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    else
                        PageNum--;
                }
            }

            @Override
            public void onMyError(VolleyError error) {

                LogUtil.i(TAG, error.toString());
                Util.hideProgress();

                Util.toast(getString(R.string.error_network_wrong));
                // Same step-back as above, but failure is sent for every page here.
                if (PageNum > 1)
                    PageNum--;
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 获取请求参数
     *
     * @return
     */
    private JsonRequest getInfo() {
        // Action "58" under cmd "82" with the app's cid and the logged-in user's sid; year is left
        // out only for the all-semesters id "-1".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "58");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if (!"-1".equals(year)) {
            req.put("year", year);
        }
        req.put("currpage", PageNum + "");

        return req;
    }

    /*
    * add umeng statistics.
    * */
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the mxVersion prefix plus TAG, the same key onPause ends, so starts and
        // ends pair up.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any result 1 reloads page 1 whatever the request code.
        switch (resultCode) {
            case 1:

                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_select_class:
                showSelectPopupWindow();
                break;
        }
    }

    /**
     * 筛选弹出框
     */
    private void showSelectPopupWindow() {

        // With no semester labels there is nothing to pick, so the popup is never built.
        if (yearLabelData == null || yearLabelData.isEmpty()) {
            return;
        }

        // Built once and reused; picking a label shows a progress dialog, stores the id in year,
        // shows the name in the bar and reloads from page 1.
        if (selectLabelPopWidow == null) {
            selectLabelPopWidow = new SelectLabelPopWidow(this, yearLabelData, true, 1);
            selectLabelPopWidow.setCallback(new SelectLabelPopWidow.SelectLabelCallback() {
                @Override
                public void onItemClick(String id, String name) {

                    LogUtil.i(TAG, "onItemClick:id=" + id + ",name=" + name);
                    year = id;
                    tv_class_name.setText(name);

                    Util.showProgress(CourseCommentOfStaActivity.this, null, false);
                    PageNum = 1;
                    requestNetworkData();
                }
            });
        }

        // Tapping the bar while the popup is open closes it instead of reopening it.
        if (selectLabelPopWidow.isShowing()) {
            selectLabelPopWidow.dismiss();
        } else {
            selectLabelPopWidow.showAsDropDown(ll_select_class, 0, 2);
        }
    }

}
