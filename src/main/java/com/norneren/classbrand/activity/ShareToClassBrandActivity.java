/*
 * Lets the user choose which classes a class-brand video is shared to, then sends that choice to
 * the server. navigation starts the screen with the video bean as an Intent extra, and initData
 * reads it back. The overridden hooks serve the base LemePLVBaseActivity, whose fields
 * commonAdapter, refreshView, httpHandler and loadFinish they share. requestNetworkData posts a
 * query, and dealResult sorts the returned classes by status into three labelled sections for the
 * adapter. The confirm button takes the adapter's selected classes and sumbitUpdateReq posts them,
 * reloading the list after a successful save.
 */
package com.norneren.classbrand.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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

public class ShareToClassBrandActivity extends LemePLVBaseActivity {

    /**
     * Used both as the log tag and as the request tag passed to MyRequest.requestPost.
     */
    private String TAG = ShareToClassBrandActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_right;

    private View footerView;
    private CheckBox cb_always_play;

    /**
     * Stays null when the Intent has no "bean" extra, and both parameter builders then leave out
     * the video fields.
     */
    private ClassBrandVideoBean videoBean;
    private List<ShareToClassBean> mShareToClassBeanList = new ArrayList<>();
    private List<ShareToClassArrayBean> mShareArrayList = new ArrayList<>();
    /**
     * Rebuilt on each successful response that has rows, and null until the first one.
     */
    private List<ShareToClassBean> listNoShare, listReadyShare, listRepeat;

    /**
     * 共用跳转方法
     */
    public static void navigation(Activity fromActivity, ClassBrandVideoBean bean) {
        // The "bean" key must match the one initData reads with getParcelableExtra.
        Intent intent = new Intent(fromActivity, ShareToClassBrandActivity.class);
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
        // getParcelableExtra returns null when the extra is absent.
        videoBean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView)findViewById(R.id.tv_common_title);
        tv_common_title.setText(getString(R.string.please_choose_class));
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.txt_confirm));

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView)findViewById(R.id.listview);

        // Starts with no data; dealResult fills it later through bindData.
        commonAdapter = new ShareToClassBrandAdapter(this, null, R.layout.item_more_function);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // In this mode the library disables the pull gestures, so the listener below runs only
        // when a refresh is started from code.
        refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        // The checkbox in this footer sets the "status" field that getUpdateParams sends ("1" when
        // checked), and it is cleared after a successful save.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_play_always, null);
        cb_always_play = (CheckBox)footerView.findViewById(R.id.cb_always_play);
        refreshView.getRefreshableView().addFooterView(footerView);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down refresh reloads with the same query as the first load.
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared before posting; loadFinish is a field of the base class.
        loadFinish = false;
        JSONObject jsonObject = getQueryParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Also hides the progress dialog left up by sumbitUpdateReq, because a successful
                // save ends by calling this reload.
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // Sent before parsing; when the body has rows, dealResult follows it with
                // LOAD_CHECK.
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
            // A missing "code" throws JSONException, which is caught below and leaves the list as
            // it was.
            String code = response.getString("code");
            if ("0".equals(code)) {
                JSONArray ja = response.getJSONArray("body");
                // An empty body array gives size 0, so nothing is rebound and the earlier sections
                // stay on screen.
                mShareToClassBeanList = parseCourseItems(ja, ShareToClassBean.class);
                if (mShareToClassBeanList.size() > 0) {
                    listNoShare = new ArrayList<ShareToClassBean>();
                    listReadyShare = new ArrayList<ShareToClassBean>();
                    listRepeat = new ArrayList<ShareToClassBean>();

                    // Status "" goes to listNoShare, "0" to listReadyShare and "1" to listRepeat,
                    // and any other value is dropped. For example, statuses "1","","0","1" give
                    // two repeat rows, one ready row and one unshared row. A null status would
                    // throw NullPointerException, which the JSONException catch does not handle.
                    for (ShareToClassBean row : mShareToClassBeanList) {
                        if (row.getStatus().equals("")) {
                            listNoShare.add(row);
                        } else if (row.getStatus().equals("0")) {
                            listReadyShare.add(row);
                        } else if (row.getStatus().equals("1")) {
                            listRepeat.add(row);
                        }
                    }

                    // The section order is fixed at repeat, ready, then unshared. setStatus holds
                    // the header label here, not a status code, and every section is added even
                    // when its list is empty.
                    ShareToClassArrayBean bean = new ShareToClassArrayBean();
                    bean.setStatus("轮播班级");
                    bean.setShareToClassBeanList(listRepeat);

                    ShareToClassArrayBean bean2 = new ShareToClassArrayBean();
                    bean2.setStatus("同步班级");
                    bean2.setShareToClassBeanList(listReadyShare);

                    ShareToClassArrayBean bean3 = new ShareToClassArrayBean();
                    bean3.setStatus("未同步班级");
                    bean3.setShareToClassBeanList(listNoShare);

                    // Cleared first so that a reload replaces the three sections instead of adding
                    // three more.
                    mShareArrayList.clear();
                    mShareArrayList.add(bean);
                    mShareArrayList.add(bean2);
                    mShareArrayList.add(bean3);

                    ((ShareToClassBrandAdapter) commonAdapter).bindData(mShareArrayList);

                    // Sent only when the body held at least one row.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_CHECK);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 转换成obj
    private List<ShareToClassBean> parseCourseItems(JSONArray array, Class<ShareToClassBean> rowClass) {
        // ListType is passed as the type Gson deserializes the array into, which gives a list of
        // rowClass objects.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(),
                new ListType(rowClass));
    }

    /**
     * The query sends cmd "70" with ACTION_SEVEN_FIVE, the session sid, the app cid and tid "0".
     * videourl is added only when a video bean is present.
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

    /**
     * The save request uses ACTION_SEVEN_FOUR with the video id, and sumbitUpdateReq adds the
     * "classid" array afterwards.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_SEVEN_FOUR);
        req.put("sid", getApp().getMy().getSid());
        req.put("syncSid", "");
        // The checkbox maps to "1" when checked and "0" when not.
        req.put("status", cb_always_play.isChecked()?"1":"0");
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
                // With nothing selected, no request is sent and the user gets no message.
                List<ShareToClassBean> list = ((ShareToClassBrandAdapter)commonAdapter).getSelectTeacherInfoData();
                if(!list.isEmpty()) {
                    sumbitUpdateReq(list);
                }
                break;

            default:
                break;
        }
    }

    private void sumbitUpdateReq(List<ShareToClassBean> list) {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        // 提交到服务器
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        // Each selected class becomes an object holding its id and status, as the adapter's beans
        // hold them.
        JSONArray array = new JSONArray();
        try{
            for (ShareToClassBean bean : list) {
                JSONObject object = new JSONObject();
                object.put("id", bean.getId());
                object.put("status", bean.getStatus());
                array.put(object);
            }
            // If a put throws, the request is still sent, possibly without "classid".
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
                        // The progress dialog stays up here and is hidden when this reload
                        // finishes. The checkbox is cleared right after the reload starts.
                        requestNetworkData();
                        cb_always_play.setChecked(false);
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
