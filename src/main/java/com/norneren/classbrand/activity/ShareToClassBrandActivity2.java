/*
 * Lets the user pick classes to share a class-brand video to, offering only classes whose status
 * is empty. navigation passes the video bean as an Intent extra, and initData reads it back.
 * requestNetworkData posts a query, and dealResult keeps the rows with empty status, binds them to
 * the shared adapter as one section and shows the select-all/reset bar when any exist. onClick
 * routes select-all and reset to the adapter. Confirm posts the selection through sumbitUpdateReq
 * with a fixed status "0", then reloads the list.
 */
package com.norneren.classbrand.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.classbrand.bean.ClassBrandVideoBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ShareToClassBrandAdapter;
import com.norneren.school.bean.ShareToClassArrayBean;
import com.norneren.school.bean.ShareToClassBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToClassBrandActivity2 extends LemePLVBaseActivity {

    private String TAG = ShareToClassBrandActivity2.class.getSimpleName();

    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_right;

    /**
     * Shown only after a load that returns classes with empty status, and hidden when the response
     * code is not "0".
     */
    private LinearLayout ly_select_layout;
    private TextView tv_select_all, tv_reset;

    private ClassBrandVideoBean videoBean;
    private List<ShareToClassBean> mShareToClassBeanList = new ArrayList<>();
    private List<ShareToClassArrayBean> mShareArrayList = new ArrayList<>();
    /**
     * Null until the first successful load with rows, which is why onClick checks it for null.
     */
    private List<ShareToClassBean> listNoShare;

    public static void navigation(Activity fromActivity, ClassBrandVideoBean bean) {
        // The "bean" key must match the one initData reads.
        Intent intent = new Intent(fromActivity, ShareToClassBrandActivity2.class);
        intent.putExtra("bean", bean);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_classbrand);
        initActivity();
    }

    @Override
    protected void initData() {
        // getParcelableExtra returns null when the extra is missing, and the video fields are then
        // left out of both requests.
        videoBean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView)findViewById(R.id.tv_common_title);
        tv_common_title.setText(getString(R.string.share_to_class));
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.txt_confirm));

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView)findViewById(R.id.listview);

        // Starts with no data; dealResult binds the single section later.
        commonAdapter = new ShareToClassBrandAdapter(this, null, R.layout.item_more_function);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        // This bar is part of the activity layout, not a list footer.
        ly_select_layout = (LinearLayout)findViewById(R.id.ly_select_layout);
        tv_select_all = (TextView)findViewById(R.id.tv_select_all);
        tv_reset = (TextView)findViewById(R.id.tv_reset);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // Select-all and reset are both handled in onClick.
        tv_select_all.setOnClickListener(this);
        tv_reset.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // loadFinish is a field of the base class and is cleared before each query.
        loadFinish = false;
        JSONObject jsonObject = getQueryParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Also hides the progress dialog from sumbitUpdateReq, whose successful save ends
                // with this reload.
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                dealResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void dealResult(JSONObject response) {
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                JSONArray ja = response.getJSONArray("body");
                mShareToClassBeanList = parseCourseItems(ja, ShareToClassBean.class);
                // An empty body binds nothing and leaves the bar as it was, but LOAD_CHECK is
                // still sent below.
                if (mShareToClassBeanList.size() > 0) {
                    listNoShare = new ArrayList<ShareToClassBean>();
                    // Only rows with status "" are kept. For example, "","0","1","" gives two
                    // rows. A null status would throw NullPointerException, which the
                    // JSONException catch does not handle.
                    for (ShareToClassBean row : mShareToClassBeanList) {
                        if (row.getStatus().equals("")) {
                            listNoShare.add(row);
                        }
                    }

                    // The single section is bound even when it is empty, which clears the rows
                    // shown before.
                    ShareToClassArrayBean bean3 = new ShareToClassArrayBean();
                    bean3.setStatus("请选择班级");
                    bean3.setShareToClassBeanList(listNoShare);
                    // Cleared so that a reload replaces the section instead of adding another.
                    mShareArrayList.clear();
                    mShareArrayList.add(bean3);

                    // 有可选班级时显示全选/重置栏
                    if(listNoShare.size() > 0){
                        ly_select_layout.setVisibility(View.VISIBLE);
                    } else {
                        ly_select_layout.setVisibility(View.GONE);
                    }

                    ((ShareToClassBrandAdapter) commonAdapter).bindData(mShareArrayList);
                }
            } else {
                // A response code other than "0" hides the bar but leaves the shown list
                // unchanged.
                ly_select_layout.setVisibility(View.GONE);
            }
            // Sent whenever "code" parses, whatever its value, and skipped only when a
            // JSONException is thrown.
            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_CHECK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 转换成obj
    private List<ShareToClassBean> parseCourseItems(JSONArray array, Class<ShareToClassBean> rowClass) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(),
                new ListType(rowClass));
    }

    /**
     * The query sends cmd "70" with ACTION_SEVEN_FIVE, the session sid, the app cid and tid "0",
     * plus videourl when a bean is present.
     */
    private JsonRequest getQueryParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_SEVEN_FIVE);
        req.put("sid", getApp().getMy().getSid());
        if(videoBean != null){
            req.put("videourl", videoBean.getVideourl());
        }
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        return req;
    }

    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_SEVEN_FOUR);
        req.put("sid", getApp().getMy().getSid());
        req.put("syncSid", "");
        // Status is always "0" here, because this screen has no option to change it.
        req.put("status", "0");
        if(videoBean != null){
            req.put("id", videoBean.getId());
        }
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.tv_right:
                // Checks the rows from the last successful load. When none had empty status, the
                // user is told there are no classes to sync and nothing is sent.
                if(listNoShare != null && !listNoShare.isEmpty()) {
                    List<ShareToClassBean> list = ((ShareToClassBrandAdapter) commonAdapter).getSelectTeacherInfoData();
                    if (!list.isEmpty()) {
                        sumbitUpdateReq(list);
                    } else {
                        // Shown when classes exist but none are selected.
                        Util.toast("请选择班级！");
                    }
                } else {
                    Util.toast("当前没有可选择同步的班级！");
                }
                break;

            case R.id.tv_select_all:
                ((ShareToClassBrandAdapter) commonAdapter).setSelectAllOrInverse(true);
                break;

            case R.id.tv_reset:
                ((ShareToClassBrandAdapter) commonAdapter).setSelectAllOrInverse(false);
                break;

            default:
                break;
        }
    }

    private void sumbitUpdateReq(List<ShareToClassBean> list) {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        // 提交到服务器
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        JSONArray array = new JSONArray();
        try{
            // Each selected class becomes an object holding its id and status under "classid".
            for (ShareToClassBean bean : list) {
                JSONObject object = new JSONObject();
                object.put("id", bean.getId());
                object.put("status", bean.getStatus());
                array.put(object);
            }
            jsonObject.put("classid", array);
        } catch (JSONException e){
            e.printStackTrace();
        }
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getString(R.string.ok_save_success));
                        // The progress dialog stays up until this reload completes, which hides
                        // it.
                        requestNetworkData();
                    } else {
                        // Hidden here because no reload follows a failed save.
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.hideProgress();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }
}
