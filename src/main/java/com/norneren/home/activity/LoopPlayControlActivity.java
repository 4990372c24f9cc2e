/*
 * Shows, for one class-brand video, which classes already play it in a loop and which do not, and
 * lets the user submit changes to that set. The caller passes the video through navigation() as an
 * Intent extra, and initData() reads it back. A pull-down on the list calls requestNetworkData().
 * That posts a query, and dealResult() splits the returned classes by status into two sections and
 * binds them to the adapter. When the adapter calls back refresh(pos) with a section index, the
 * selected rows go to submitUpdateReq(). A successful save runs the query again, so the list is
 * rebuilt from the server.
 */
package com.norneren.home.activity;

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
import com.jf.CommonAdapter;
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

/**
 * Implements CommonAdapter.CallBack so the adapter can call refresh(pos) when a section's action
 * is tapped.
 */
public class LoopPlayControlActivity extends LemePLVBaseActivity
        implements CommonAdapter.CallBack {
    private String TAG = LoopPlayControlActivity.class.getSimpleName();


    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_right;

    private LinearLayout ly_select_layout;
    private TextView tv_select_all;
    private TextView tv_reset;

    private ClassBrandVideoBean videoBean;
    /**
     * Replaced by each parsed response body, so it always holds the most recent server rows.
     */
    private List<ShareToClassBean> mShareToClassBeanList = new ArrayList<ShareToClassBean>();
    /**
     * Sections bound to the adapter, in a fixed order: index 0 holds classes already looping and
     * index 1 holds the rest, matching the cases in refresh(pos).
     */
    private List<ShareToClassArrayBean> mShareArrayList = new ArrayList<ShareToClassArrayBean>();


    /**
     * Both split lists are created anew on each non-empty response, so the sections never keep
     * rows from an earlier load.
     */
    private List<ShareToClassBean> listNoShare;
    private List<ShareToClassBean> listRepeat;

    //启动页面并传递视频bean
    public static void navigation(
            Activity fromActivity
            , ClassBrandVideoBean bean
    ) {
        // The "bean" key must match the key initData() reads with getParcelableExtra.
        Intent intent = new Intent(fromActivity, LoopPlayControlActivity.class);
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
        // Stays null if the activity was started without the extra; both request builders check
        // for null before adding video fields.
        videoBean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(getString(R.string.loop_play_control));


        tv_right = (TextView) findViewById(R.id.tv_right);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // Created with no data; rows arrive later through bindData() in dealResult().
        commonAdapter = new ShareToClassBrandAdapter(this, null, R.layout.item_more_function);
        ((ShareToClassBrandAdapter) commonAdapter).setCallBack(this);


        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // MANUAL_REFRESH_ONLY is set as the list mode; the pull-down listener below reloads
        // through requestNetworkData() whenever it fires.
        refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        ly_select_layout = (LinearLayout) findViewById(R.id.ly_select_layout);

        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_reset = (TextView) findViewById(R.id.tv_reset);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_reset.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time in abbreviated form as the "last updated" text
                // before reloading.
                String label = DateUtils.formatDateTime(
                        getApplicationContext()
                        , System.currentTimeMillis()
                        , DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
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
        // Cleared at the start of every query; the field is inherited from the base activity.
        loadFinish = false;
        JsonRequest jsonRequest = getQueryParams();
        JSONObject jsonObject = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                //通知加载结束
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                // Parsing runs after the handler message is queued, so the list content is
                // replaced right after the loading state ends.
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

    //解析Json
    private void dealResult(JSONObject response) {
        try {
            // A code of "0" means success; any other code hides the select-all/reset bar. If
            // "code" or "body" is missing, a JSONException is caught below and LOAD_CHECK is not
            // sent.
            if ("0".equals(response.getString("code"))) {
                JSONArray ja = response.getJSONArray("body");
                mShareToClassBeanList = parseCourseItems(ja, ShareToClassBean.class);

                // An empty body leaves the adapter's previous sections and the bar's visibility
                // unchanged, but LOAD_CHECK is still sent.
                if (mShareToClassBeanList.size() > 0) {
                    listNoShare = new ArrayList<>();
                    listRepeat = new ArrayList<>();

                    for (ShareToClassBean row : mShareToClassBeanList) {
                        // Only status "1" counts as already looping; any other value goes to the
                        // unlooped section. For example, statuses "1","0","2" give one looping row
                        // and two unlooped rows.
                        if (row.getStatus().equals("1")) {
                            listRepeat.add(row);
                        } else {
                            listNoShare.add(row);
                        }

                    }

                    ShareToClassArrayBean bean = new ShareToClassArrayBean();
                    bean.setStatus("已轮播班级");
                    bean.setOperate(getString(R.string.cancel_loop));
                    bean.setShareToClassBeanList(listRepeat);

                    ShareToClassArrayBean bean3 = new ShareToClassArrayBean();
                    bean3.setStatus("请选择班级");
                    bean3.setOperate(getString(R.string.sure_loop));
                    bean3.setShareToClassBeanList(listNoShare);
                    // Clearing first stops repeated loads from appending extra sections after the
                    // two expected ones.
                    mShareArrayList.clear();
                    mShareArrayList.add(bean);
                    mShareArrayList.add(bean3);
                    if (ly_select_layout.getVisibility()!=View.VISIBLE){
                        ly_select_layout.setVisibility(View.VISIBLE);
                    }
                    ((ShareToClassBrandAdapter) commonAdapter).bindData(mShareArrayList);
                }

            } else {
                ly_select_layout.setVisibility(View.GONE);
            }
            //通知刷新数据
            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_CHECK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the array back to text so Gson can build a typed list through ListType.
     */
    private List<ShareToClassBean> parseCourseItems(final JSONArray array, Class<ShareToClassBean> targetClass) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(targetClass));
    }

    private JsonRequest getQueryParams(){
        JsonRequest jsonRequest = new JsonRequest();
        // Query and update share cmd "70" but use different actions; the query identifies the
        // video by its URL, while the update uses its id.
        jsonRequest.put("cmd","70");
        jsonRequest.put("action", ActionUtils.ACTION_SEVEN_FIVE);
        jsonRequest.put("sid",getApp().getMy().getSid());

        if (videoBean != null){
            jsonRequest.put("videourl",videoBean.getVideourl());
        }
        jsonRequest.put("tid","0");
        jsonRequest.put("cid",getApp().getCid());

        return jsonRequest;
    }


    private JsonRequest getUpdateParams(int pos) {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "70");
        jsonRequest.put("action", ActionUtils.ACTION_SEVEN_FOUR);
        jsonRequest.put("sid", getApp().getMy().getSid());
        jsonRequest.put("syncSid","");
        // Sends the section index as the status: 0 when acting on the looping section and 1 when
        // acting on the unlooped section.
        jsonRequest.put("status",""+pos);
        if (videoBean != null){
            jsonRequest.put("id",videoBean.getId());
        }
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());

        return jsonRequest;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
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

    //提交请求
    private void submitUpdateReq(List<ShareToClassBean> list, int pos) {
        // The non-cancelable progress dialog is hidden on failure paths here, or on success by the
        // reload's callback in requestNetworkData().
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JsonRequest jsonRequest = getUpdateParams(pos);
        JSONObject jsonObject = jsonRequest.getJsonObject();
        JSONArray array = new JSONArray();
        try {
            // Each selected class becomes an {id, status} object, and the whole array is attached
            // under "classid". If building it throws, the request is still sent without that key.
            for (ShareToClassBean bean : list) {
                JSONObject object = new JSONObject();
                object.put("id", bean.getId());
                object.put("status", bean.getStatus());
                array.put(object);
            }
            jsonObject.put("classid", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitUpdateReq: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        // The progress dialog is left showing here; the follow-up query hides it
                        // when that request finishes.
                        requestNetworkData();
                    } else {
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

    @Override
    public void refresh(int pos) {
        List<ShareToClassBean> list = null;

        switch (pos){
            case 0:
                // Section 0 is the looping section, so its selected rows are the ones whose
                // looping is to be cancelled.
                list = ((ShareToClassBrandAdapter) commonAdapter).getReadyLoopData();
                break;
            case 1:
                // Section 1 is the unlooped section, so its selected rows are the ones to start
                // looping.
                list = ((ShareToClassBrandAdapter) commonAdapter).getNoLoopData();
                break;
            default:
                break;
        }
        if (!list.isEmpty()){
            submitUpdateReq(list,pos);
        }else{
            // An empty selection only shows a prompt to choose a class and sends no request.
            Util.toast("请选择班级！");
        }

    }

    @Override
    public void refresh(int type, int pos) {

    }
}
