/*
 * Shows a paged list of student evaluation statistics, filtered by class or whole school, time
 * range, evaluation category and grouping mode. The filter state lives in fields that doQuery
 * reads to build each POST request. Pull-to-refresh, the filter pickers, the mode dialog and
 * returned class selections each reset or advance PageNum and then call queryStatisticData. The
 * adapter parses each response and reports paging state through httpHandler. In class mode a
 * button opens a bar chart of the first ten rows.
 */
package com.norneren.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.SelectLabelPopWidow;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.StudentEvaluationStatisticAdapter;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.norneren.home.bean.EvaluationTypeBean;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生评价
 */
public class StudentEvaluationStatisticActivity extends LemePLVBaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Used as the log tag, as the Volley request tag, and, prefixed with UmengEventKey.mxVersion,
     * as the analytics page and event name.
     */
    private String TAG = StudentEvaluationStatisticActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_right;
    private LinearLayout ll_class, ll_type_time, ll_type;
    private TextView tv_class_name, tv_type_time, tv_type, tv_view_data;

    private String myUserid;
    private String sid = "";
    /**
     * One-based page sent as "page"; set back to 1 whenever a filter changes and raised by one on
     * each pull-up while more data remains.
     */
    private int PageNum = 1;
    private String classname = "";
    /**
     * Holds either a real class id or the school id sid; when it equals sid the query is sent per
     * school instead of per class.
     */
    private String classid = "";

    private final int WHAT_INIT_LIST = 1;

    private boolean isRefresh = false;
    /**
     * Labels for the time-range filter; the index into this array is what is sent as "type", so
     * the popup menu mapping in onClick must stay in this order.
     */
    private final String[] TYPE = new String[]{"当天", "本周", "当月", "当季", "学期"};
    /**
     * Index into TYPE; 0 (当天) until the user picks another range.
     */
    private int type = 0;

    private PopupWindow timeTypePopupWindow;
    private SelectLabelPopWidow selectLabelPopWidow;
    /**
     * Category labels from the launching intent's "data" extra; the category popup is built from
     * whatever list this holds when it is first opened.
     */
    private List<LabelBean> typeData = new ArrayList<LabelBean>();
    private String selectType = "-1";// 分类id，-1为全部
    private AlertDialog dialog;
    /**
     * Matches the index chosen in showModeDialog, where 0 is 按个人 and 1 is 按班级.
     */
    private int mode;// 0按人；1按班级 默认按人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation_statistic);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        myUserid = LemiApp.getInstance().getMyUserid();
        Classes sc = getApp().getSelClass();
        classid = sc.getClassid();
        classname = sc.getClassname();

        sid = getApp().getMy().getSid();
        typeData = getIntent().getParcelableArrayListExtra("data");
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.student_evaluation_statistic);
        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("按个人");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        ll_type_time = (LinearLayout) findViewById(R.id.ll_type_time);
        tv_type_time = (TextView) findViewById(R.id.tv_type_time);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        tv_type = (TextView) findViewById(R.id.tv_type);

        emptyView = findViewById(R.id.empty_list_item);
        loadingView = findViewById(R.id.ly_loading);

        tv_view_data = (TextView) findViewById(R.id.tv_view_data);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // The adapter is created with no rows and receives every page through handleHttpResult;
        // its school flag is true only when the selected class is the school itself.
        commonAdapter = new StudentEvaluationStatisticAdapter(this, null,
                R.layout.item_student_evaluation_statistic);
        ((StudentEvaluationStatisticAdapter) commonAdapter).setCname(classname);
        ((StudentEvaluationStatisticAdapter) commonAdapter).setIsSchool(sid.equals(classid));
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        tv_class_name.setText(classname);
        tv_type_time.setText(TYPE[type]);
        tv_type.setText("全部分类");

        // The chart button starts hidden because mode starts at 0 and it is only shown in class
        // mode.
        tv_view_data.setVisibility(View.GONE);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        ll_class.setOnClickListener(this);
        ll_type_time.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        tv_view_data.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time before a fresh load from
                // page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                isRefresh = true;

                queryStatisticData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While loadFinish is set, a pull-up asks for the next page.
                if (loadFinish) {
                    PageNum++;
                    isRefresh = false;
                    queryStatisticData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        queryStatisticData();
    }

    /**
     * Each call sends one POST built from the current filters. On success the adapter is given the
     * response and the current PageNum, so it can tell a first page from an appended one. On
     * failure a toast is shown and LOAD_REFRESH_DATA_FAIL is sent so the list can stop its refresh
     * state. Both paths hide any progress dialog opened by the caller.
     */
    private void queryStatisticData() {
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                Util.hideProgress();
                ((StudentEvaluationStatisticAdapter) commonAdapter).handleHttpResult(response,
                        PageNum, StudentInfoBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the statistics request with cmd 96 and action 9. For example, with classid not equal
     * to sid, type 2, selectType "-1", mode 0 and page 1, it sends cid, tid "0", classid, type "2"
     * and page "1", with no pid and no flag.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "9");// 操作
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        // 选中全校时按学校查询，否则按班级查询
        if (sid.equals(classid)) {
            req.put("sid", sid);
        } else {
            req.put("classid", classid);// 班级id
        }
        req.put("type", String.valueOf(type));
        // "-1" stands for all categories and is sent by leaving pid out.
        if (!"-1".equals(selectType)) {
            req.put("pid", selectType);
        }
        req.put("page", String.valueOf(PageNum));// 页码
        // flag is sent only in class mode; in person mode the key is left out.
        if (mode == 1) {
            req.put("flag", String.valueOf(mode));// 按班级状态值为1
        }
        return req;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays -1 unless one of the time-range menu items was clicked, so the block after the
        // switch runs only for those items.
        int value = -1;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                showModeDialog();
                break;
            case R.id.ll_class:
                SelClassesByGradeActivity.go2SelectClasses(
                        this, true, false, false, null);
                break;
            case R.id.ll_type_time:
                showTimeTypePopupWindow();
                break;
            case R.id.ll_type:
                //表扬标签
                showTypePopupWindow();
                break;
            case R.id.tv_view_data:
                // 查看数据
                List<StudentInfoBean> list = ((StudentEvaluationStatisticAdapter) commonAdapter).getDatas();
                // Passes at most the first ten loaded rows to the chart screen; with no rows a
                // toast is shown and nothing opens.
                if (list != null && list.size() > 0) {
                    ArrayList<StudentInfoBean> temp = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 10) {
                            break;
                        }
                        temp.add(list.get(i));
                    }
                    Intent intent = new Intent(this, StudentEvaluationClassBarChartActivity.class);
                    intent.putParcelableArrayListExtra("data", temp);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.toast("未查询到统计数据");
                }
                break;
            case R.id.tv_menu_0:
                value = 0;
                break;
            case R.id.tv_menu_1:
                value = 1;
                break;
            case R.id.tv_menu_2:
                value = 2;
                break;
            case R.id.tv_menu_3:
                value = 3;
                break;
            // tv_menu_4 and tv_menu_5 are hidden in the popup, so tv_menu_6 (学期) maps to index 4
            // of TYPE.
            case R.id.tv_menu_6:
                value = 4;
                break;
        }

        // Clicking the range already chosen only closes the popup; a new range resets to page 1
        // and reloads with a progress dialog.
        if (value > -1 && timeTypePopupWindow != null && timeTypePopupWindow.isShowing()) {
            timeTypePopupWindow.dismiss();
            if (value != type) {
                type = value;
                tv_type_time.setText(TYPE[type]);
                PageNum = 1;
                isRefresh = false;
                Util.showProgress(StudentEvaluationStatisticActivity.this, null);
                queryStatisticData();
            }
        }
    }

    /**
     * The dialog is built once and reused. Switching to class mode replaces the selected class
     * with the whole school, both here and on the application, and shows the chart button.
     * Switching back to person mode only hides the button and keeps the school selection.
     * Selecting the current mode again does nothing.
     */
    private void showModeDialog() {
        final String[] items = {"按个人", "按班级"};
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mode != which) {
                        mode = which;

                        if (mode == 1) {
                            tv_view_data.setVisibility(View.VISIBLE);
                            // 按班级查询
                            classid = sid;
                            classname = getApp().getMy().getSchoolname();
                            ((StudentEvaluationStatisticAdapter) commonAdapter).setCname(classname);
                            ((StudentEvaluationStatisticAdapter) commonAdapter).setIsSchool(true);
                            //更新当前班级
                            LemiApp.getInstance().setSelClass(new Classes(sid, classname));
                            tv_class_name.setText(classname);
                        } else {
                            tv_view_data.setVisibility(View.GONE);
                        }
                        tv_right.setText(items[which]);
                        PageNum = 1;
                        Util.showProgress(StudentEvaluationStatisticActivity.this, null);
                        requestNetworkData();
                    }
                }
            });
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * 表扬类别
     */
    private void showTypePopupWindow() {
        // Without category data from the launching intent the category filter does nothing when
        // tapped.
        if (typeData == null || typeData.isEmpty()) {
            return;
        }
        // Built once, so later changes to typeData do not reach an existing popup.
        if (selectLabelPopWidow == null) {
            selectLabelPopWidow = new SelectLabelPopWidow(this, typeData, true);
            selectLabelPopWidow.setCallback(new SelectLabelPopWidow.SelectLabelCallback() {
                @Override
                public void onItemClick(String id, String name) {
                    LogUtil.i(TAG, "onItemClick:id=" + id + ",name=" + name);
                    selectType = id;
                    tv_type.setText(name);
                    Util.showProgress(StudentEvaluationStatisticActivity.this, null, false);
                    PageNum = 1;
                    queryStatisticData();
                }
            });
        }
        // A second tap on the category bar closes the open popup instead of showing it again.
        if (selectLabelPopWidow.isShowing()) {
            selectLabelPopWidow.dismiss();
        } else {
            selectLabelPopWidow.showAsDropDown(ll_type, 2, 2);
        }
    }

    private void showTimeTypePopupWindow() {
        // The menu layout is inflated once and reused. Items 4 and 5 are hidden so the five
        // visible items match TYPE. Every item routes its clicks to this activity's onClick.
        if (timeTypePopupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.menu_common_7, null);

            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText("当天");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_menu_0.getLayoutParams();
            // Only the first item is given a width of a third of the screen.
            params.width = Util.screenWidth / 3;
            tv_menu_0.setLayoutParams(params);
            tv_menu_0.setOnClickListener(this);

            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText("本周");
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);

            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText("当月");
            tv_menu_2.setOnClickListener(this);

            TextView tv_menu_3 = (TextView) layout.findViewById(R.id.tv_menu_3);
            tv_menu_3.setText("当季");
            tv_menu_3.setOnClickListener(this);

            layout.findViewById(R.id.tv_menu_4).setVisibility(View.GONE);
            layout.findViewById(R.id.tv_menu_5).setVisibility(View.GONE);

            TextView tv_menu_6 = (TextView) layout.findViewById(R.id.tv_menu_6);
            tv_menu_6.setText("学期");
            tv_menu_6.setOnClickListener(this);

            timeTypePopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable and focusable lets a touch
            // outside the popup, or the back key, close it.
            timeTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            timeTypePopupWindow.setOutsideTouchable(true);
            timeTypePopupWindow.setFocusable(true);
            timeTypePopupWindow.setContentView(layout);
        }
        timeTypePopupWindow.showAsDropDown(ll_type_time, 2, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows open the detail screen only in person mode; in class mode taps are ignored.
        if (mode != 1) {
            // Converts the list position to an adapter index by removing header rows; taps on a
            // header give a negative index and are ignored.
            position = position - refreshView.getRefreshableView().getHeaderViewsCount();
            if (position >= 0) {
                StudentInfoBean bean = (StudentInfoBean) commonAdapter.getItem(position);
                // Rows that came without a class name take the currently selected one, so the
                // detail screen always has a name to show.
                if (TextUtils.isEmpty(bean.getCname())) {
                    bean.setCname(classname);
                }
                Intent intent = new Intent(this, StudentEvaluationDetailActivity2.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on resultCode rather than requestCode. Codes 2 and 3 go straight to a reload.
        // SELECT_CLASS reloads only when a different class came back. Every other code, or a
        // missing intent, returns without a request.
        switch (resultCode) {
            case 2:
            case 3:
                break;
            case LemiActivity.SELECT_CLASS:
                if (intent != null) {
                    String cid = intent.getStringExtra("classid");
                    // Re-picking the current class returns early, so no reload happens.
                    if (classid.equals(cid)) {
                        return;
                    }
                    classid = cid;
                    classname = intent.getStringExtra("classname");
                    tv_class_name.setText(classname);
                    ((StudentEvaluationStatisticAdapter) commonAdapter).setCname(classname);
                    ((StudentEvaluationStatisticAdapter) commonAdapter).setIsSchool(sid.equals(cid));
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        // Shared reload for every accepted result: page 1 with a progress dialog.
        PageNum = 1;
        isRefresh = false;
        Util.showProgress(StudentEvaluationStatisticActivity.this, null);
        queryStatisticData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause, using the same name.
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
    public void finish() {
        super.finish();
        // Plays the left-to-right exit animation, the reverse of the right-to-left one used when
        // opening the child screens.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Fetches the category list with action 6 and replaces typeData only when the response code is
     * "0". The statistics query runs afterwards on every outcome, including errors, so the list
     * still loads when categories fail.
     */
    protected void queryTypeDataByServer() {
        JSONObject request = getTypeParams().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                if ("0".equals(response.optString("code"))) {
                    JSONArray jsonArray = response.optJSONArray("body");
                    typeData = parseTypeItems(jsonArray);
                }
                queryStatisticData();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                queryStatisticData();
            }
        });
    }

    private JsonRequest getTypeParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // Sends the current statistics page number with the category request.
        req.put("page", "" + PageNum);
        return req;
    }

    /**
     * Maps each item to an EvaluationTypeBean and keeps only the sub-items that have a non-empty
     * id. getJSONArray throws when an item has no "smallClass" array. Because the catch is outside
     * the loop, that exception ends parsing and returns the items read so far. A null array gives
     * an empty list.
     */
    private List<EvaluationTypeBean> parseEvaluationTypeItems(JSONArray jsonArray) {
        List<EvaluationTypeBean> data = new ArrayList<EvaluationTypeBean>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    EvaluationTypeBean bean = new EvaluationTypeBean();
                    bean.setId(object.optString("id"));
                    bean.setBigClass(object.optString("bigClass"));
                    bean.setPicture(object.optString("picture"));

                    JSONArray smallClass = object.getJSONArray("smallClass");
                    for (int j = 0; j < smallClass.length(); j++) {
                        JSONObject jsonObject = smallClass.getJSONObject(j);
                        String id = jsonObject.optString("id");
                        if (!TextUtils.isEmpty(id)) {
                            EvaluationSmallTypeBean smallTypeBean = new EvaluationSmallTypeBean();
                            smallTypeBean.setId(jsonObject.optString("id"));
                            smallTypeBean.setContent(jsonObject.optString("content"));
                            bean.addItemSmallTypeBean(smallTypeBean);
                        }
                    }
                    data.add(bean);
                }
                LogUtil.d(TAG, "parseEvaluationTypeItems:data size = " + data.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Maps each item's id and "bigClass" to a LabelBean, then appends an id "-1" entry labelled
     * 全部分类 so the popup offers "all". For two server items the result has three entries, with
     * "all" last. A null array returns an empty list without the "all" entry. A parse error
     * returns what was read so far, also without it.
     */
    private List<LabelBean> parseTypeItems(JSONArray jsonArray) {
        List<LabelBean> data = new ArrayList<LabelBean>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    LabelBean bean = new LabelBean();
                    bean.id = object.optString("id");
                    bean.labelname = object.optString("bigClass");

                    data.add(bean);
                }

                LabelBean bean = new LabelBean();
                bean.id = "-1";
                bean.labelname = "全部分类";
                data.add(bean);

                LogUtil.d(TAG, "parseTypeItems:data size = " + data.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
