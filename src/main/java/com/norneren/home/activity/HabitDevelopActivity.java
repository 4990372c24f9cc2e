/*
 * Shows a paged, pull-to-refresh list of habit entries with a grade filter, and lets the user add,
 * open, delete or praise an entry. Startup runs a fixed chain of requests: the grade list, then
 * the edit permission, then the first page of entries. Each step starts the next one whether it
 * succeeds or fails, so the list always loads. Refreshing, deleting, returning from a child screen
 * or changing the grade all reload from page 1 through the shared PageNum and gradeId fields.
 * Every request goes to the same JSON service and differs only in its cmd, action and extra
 * parameters.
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
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.HabitDevelopAdapter;
import com.norneren.home.bean.HabitBean;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the habit list, built on a base activity that holds the adapter, refresh view,
 * loading and empty views and the HTTP result handler.
 */
public class HabitDevelopActivity extends LemePLVBaseActivity {

    /**
     * Used both as the log tag and as the Volley request tag. The analytics page name in onResume
     * and onPause is also built from it.
     */
    private String TAG = HabitDevelopActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_right;
    /**
     * Current page, sent as "currpage". It is reset to 1 on every full reload, raised by one on
     * each pull-up, and lowered again when a request fails.
     */
    private int PageNum = 1;
    private TextView tv_class_name;
    /**
     * Filled by the grade query at startup and kept unchanged if that query fails. The add screen
     * and the grade picker both read it, and the picker is refused while it is empty.
     */
    private List<GradeBean> gradeBeans = new ArrayList<>();
    /**
     * Selected grade id. When it is null (nothing picked yet) or "-1" (the synthetic "all" entry),
     * the list request carries no grade filter.
     */
    private String gradeId = null;
    /**
     * Position of the current selection in the picker list, where index 0 is the synthetic "all"
     * entry and each real grade sits one place after its position in gradeBeans.
     */
    private int currentIndex = 0;
    /**
     * Entry the user last pressed delete or praise on. The delete and praise parameter builders
     * read it later, so it must be set before those requests are sent.
     */
    private HabitBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        // Delegates to the base class, which is expected to call initView, setListenerToView and
        // requestNetworkData.
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // Callers may pass a title; when the extra is missing or empty, the default title is used
        // instead.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("习惯培养");
        }
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setOnClickListener(this);

        //加载视图
        loadingView = findViewById(R.id.ly_loading);
        //空视图
        emptyView = findViewById(R.id.empty_list_item);
        //下拉控件
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        // The adapter starts with no data and in show-all mode, which matches the initial "全部"
        // filter label set at the end of this method.
        commonAdapter = new HabitDevelopAdapter(HabitDevelopActivity.this, null, R.layout.item_habit_develop);
        ((HabitDevelopAdapter)commonAdapter).setIsShowAll(true);
        ((HabitDevelopAdapter) commonAdapter).setCallback(new HabitDevelopAdapter.Callback() {

            @Override
            public void onDeleteItem(HabitBean bean) {
                // The chosen entry is stored before the dialog opens because the confirm callback
                // takes no argument and relies on this field.
                HabitDevelopActivity.this.bean = bean;
                showSure2DelDialog();
            }

            @Override
            public void onPraiseItem(HabitBean bean) {
                HabitDevelopActivity.this.bean = bean;
                // The "1" check stops a second praise on the client. A repeat that reaches the
                // server anyway is handled by code 1035 in the response.
                if (!"1".equals(HabitDevelopActivity.this.bean.getHasPraise())){
                    submitPraiseData2Server();
                }else{
                    Util.toast("您已经点过赞了！");
                }
            }
        });
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        findViewById(R.id.ll_select_class).setOnClickListener(this);
        tv_class_name.setText("全部");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        //下拉监听
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time as the last-update label, then
                // restarts at page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);//设置刷新时间
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The base class sets loadFinish after a page arrives. When it is false, no
                // request is sent; the handler just receives the "all loaded" message so the
                // pull-up indicator stops.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        //条目点击监听
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pull-to-refresh list adds header views, so the raw position is shifted by
                // the header count. A tap on a header gives a negative index, which is skipped.
                int position = i - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + l);
                if (position >= 0) {
                    Object object = commonAdapter.getItem(position);
                    HabitBean obj = (HabitBean) object;
                    Intent intent = new Intent(HabitDevelopActivity.this, HabitDevelopDetailActivity.class);
                    intent.putExtra("bean", obj);
                    // Request code 1 makes onActivityResult reload page 1 once the detail screen
                    // returns.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Only the grade query starts here. The permission and list queries follow from its
        // callbacks in that fixed order.
        queryGradeByServer();
    }

    /**
     * function：加载网络数据
     */
    private void queryDataByServer() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "queryDataByServer" + result.toString());
                ((HabitDevelopAdapter) commonAdapter).handleHttpResult(result, PageNum, HabitBean.class,
                        httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Rolls back the increment made by a failed pull-up, so the next pull-up asks for
                // the same page again. Page 1 is never lowered below 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * function:组装通过网络获取数据的参数列表
     */
    private JsonRequest getParams_2() {
        JsonRequest reParams = new JsonRequest();
        reParams.put("cmd", "112");
        reParams.put("action", "1");
        reParams.put("tid", "0");
        reParams.put("cid", getApp().getCid());
        reParams.put("sid", getApp().getMy().getSid());
        reParams.put("currpage", PageNum + "");
        // "-1" is the id of the synthetic "all" entry built in onClick, so choosing it removes the
        // grade filter rather than sending -1.
        if (gradeId != null&& !"-1".equals(gradeId)) {
            reParams.put("gradeId", gradeId);
        }
        return reParams;
    }

    /**
     * function：查询年级
     */
    protected void queryGradeByServer() {
        JSONObject request = getGradeParams().getJsonObject();
        LogUtil.i(TAG, "queryGradeByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "queryGradeByServer:" + result.toString());
                // gradeBeans is replaced only when code is "0" and the body array parses.
                // Otherwise the previous list stays, empty on first load.
                String code = result.optString("code");
                if ("0".equals(code)) {
                    try {
                        JSONArray itemsArray = result.getJSONArray("body");
                        gradeBeans = parseItems(itemsArray, GradeBean.class);
                        LogUtil.i(TAG, "gradeBeans size " + gradeBeans.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called on both success and error so the chain always goes on to the permission
                // query.
                queryEditPermissionByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                queryEditPermissionByServer();

            }
        });
    }

    /**
     * function:组装通过网络获取数据的参数列表
     */
    private JsonRequest getGradeParams() {
        JsonRequest reParams = new JsonRequest();
        reParams.put("cmd", "99");
        reParams.put("action", "6");
        reParams.put("tid", "0");
        reParams.put("cid", getApp().getCid());
        reParams.put("sid", getApp().getMy().getSid());
        reParams.put("currpage", "1");
        return reParams;
    }

    /**
     * Hands the JSON array text to Gson, with ListType describing the target element class.
     */
    protected List<GradeBean> parseItems(JSONArray itemsArray, Class<GradeBean> clazz) {
        Gson mGson = new Gson();
        return mGson.fromJson(itemsArray.toString(), new ListType(clazz));
    }

    /**
     * 显示确认删除对话框
     */
    private void showSure2DelDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String text = "是否确定删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), text);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int action) {
                // The action value from the dialog is ignored, so any callback from it triggers
                // the delete.
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: " + "requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "delData2Server: " + "response=" + result);
                Util.hideProgress();
                String code = result.optString("code");
                if ("0".equals(code)) {
                    Util.toast("删除成功");
                    // After a delete succeeds, the list reloads from page 1 so the removed row
                    // disappears and paging starts over.
                    PageNum = 1;
                    queryDataByServer();
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getDelParams() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "112");
        requestParams.put("action", "5");
        requestParams.put("tid", "0");
        requestParams.put("cid", LemiApp.getInstance().getCid());
        // When no entry has been chosen, the request is sent without an id.
        if (bean != null) {
            requestParams.put("id", bean.getId());
        }
        return requestParams;
    }

    /**
     * 点赞
     */
    private void submitPraiseData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "submitPraiseData2Server: " + "requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "submitPraiseData2Server: " + "response=" + result);
                Util.hideProgress();
                String code = result.optString("code");
                // Success only shows a toast. The list is not reloaded here.
                if ("0".equals(code)) {
                    Util.toast("点赞成功");
                } else if ("1035".equals(code)) {
                    Util.toast("不能重复点赞！");
                } else {
                    Util.toast("点赞失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getPraiseDataParams() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "112");
        requestParams.put("action", "7");
        requestParams.put("tid", "0");
        requestParams.put("cid", LemiApp.getInstance().getCid());
        if (bean != null) {
            requestParams.put("id", bean.getId());
        }
        requestParams.put("name", LemiApp.getInstance().getMy().getUserName());
        return requestParams;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(HabitDevelopActivity.this, HabitDevelopEditActivity.class);
                if (gradeBeans != null && gradeBeans.size() > 0) {
                    // Grades are passed as a new ArrayList because the extra needs an ArrayList of
                    // Parcelables. The extra is left out when no grades loaded.
                    intent.putParcelableArrayListExtra("data", new ArrayList(gradeBeans));
                }
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                if (gradeBeans != null && gradeBeans.size() > 0) {
                    ArrayList<GradeBean> data = new ArrayList<>();
                    // The list sent to the picker always begins with this "全部" entry (id "-1").
                    // With three loaded grades, for example, the picker gets four items, and
                    // currentIndex 0 means "all".
                    GradeBean all = new GradeBean();
                    all.setGradeName("全部");
                    all.setId("-1");
                    data.add(all);
                    for (GradeBean grade : gradeBeans) {
                        // Clears the flag left over from the last time the picker opened, so
                        // exactly one item, the one at currentIndex, is marked selected.
                        grade.setIsSelect(false);
                        data.add(grade);
                    }
                    data.get(currentIndex).setIsSelect(true);

                    Intent selGrade = new Intent(this, SelGradeActivity.class);
                    selGrade.putParcelableArrayListExtra("data", data);
                    selGrade.putExtra("isMultiSelect", false);
                    // Request code 116 routes the picker's result to the grade branch of
                    // onActivityResult.
                    startActivityForResult(selGrade, 116);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.toast("未查询到年级数据");
                }
                break;
            default:
                break;
        }
    }

    /**
     * function：查询编辑权限
     */
    protected void queryEditPermissionByServer() {
        JSONObject request = getPermissionParams().getJsonObject();
        LogUtil.i(TAG, "queryEditPermissionByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "queryEditPermissionByServer:" + result.toString());
                String code = result.optString("code");
                if ("0".equals(code)) {
                    try {
                        JSONObject body = result.getJSONObject("body");
                        int permission = body.optInt("permission");
                        // The add button is only ever made visible, and only when the body reports
                        // permission 1. Any other value or a failed request leaves it as the
                        // layout defines it.
                        if (permission == 1) {
                            tv_right.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called on both paths so the first page of entries always loads after the
                // permission check.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                queryDataByServer();

            }
        });
    }

    /**
     * function:组装通过网络获取数据的参数列表
     */
    private JsonRequest getPermissionParams() {
        JsonRequest reParams = new JsonRequest();
        reParams.put("cmd", "112");
        reParams.put("action", "2");
        reParams.put("tid", "0");
        reParams.put("cid", getApp().getCid());
        return reParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the add or detail screen always reloads page 1, whatever the result
            // code.
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
            case 116:
                if (data != null) {
                    Parcelable parcelable = data.getParcelableExtra("bean");
                    if (parcelable != null) {
                        GradeBean oneBean = (GradeBean) parcelable;
                        // Reloads only when the picked id differs from the current one. Because
                        // gradeId starts as null, even picking "全部" the first time counts as a
                        // change and triggers a reload.
                        if (oneBean != null && oneBean.getId() != null && !oneBean.getId().equals(gradeId)) {
                            // The picker returns its index in the list that includes the "all"
                            // entry, and that index is kept as-is for the next time the picker
                            // opens.
                            int index = data.getIntExtra("currentIndex", 0);
                            currentIndex = index;
                            gradeId = oneBean.getId();
                            tv_class_name.setText(oneBean.getGradeName() == null ? "" : oneBean.getGradeName());
                            // The adapter's show-all mode follows the filter: on for "-1", off for
                            // a specific grade.
                            if ("-1".equals(gradeId)){
                                ((HabitDevelopAdapter) commonAdapter).setIsShowAll(true);
                            }else{
                                ((HabitDevelopAdapter) commonAdapter).setIsShowAll(false);
                            }
                            PageNum = 1;
                            queryDataByServer();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end events are paired in onResume and onPause under the same name, the
        // version key plus TAG.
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
