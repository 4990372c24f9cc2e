/*
 * Shows a paged, pull-to-refresh list of class entries fetched from the JSON service, and opens an
 * edit or a team screen for a row. Each pull, or a returned result, sets PageNum and calls
 * requestNetworkData. That method builds its parameters in getParams_2 and passes the response to
 * ClassInfoAdapter together with PageNum and httpHandler. PageNum and loadFinish hold the paging
 * state that these callbacks share. Buttons on each row call back into refresh(type, pos) through
 * the adapter's CallBack, which copies the adapter's list into beansList so onActivityResult can
 * later write an edited bean back.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ClassInfoAdapter;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 班级信息
 */
public class ClassInfoActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack {

    private ImageView back;
    private TextView tv_title;
    private Button msg_notice;

    /**
     * Stays unset until refresh(type, pos) copies the adapter's data into it; the request code 2
     * branch of onActivityResult replaces an entry in it by position.
     */
    private List<ClassTeamInfoBean> beansList;
    private String TAG = ClassInfoActivity.class.getSimpleName();
    /**
     * Page index sent as currpage; it starts at 1, is reset to 1 on pull-down or when request code
     * 1 returns, and goes up by one on pull-up.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initActivity();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("班级信息");
        msg_notice = (Button) findViewById(R.id.msg_notice);
        // Hidden but still given the click listener below; an invisible view takes no taps, so the
        // publish screen opens only if this button is made visible.
        msg_notice.setVisibility(View.INVISIBLE);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);


        // The adapter starts with no list and gets rows only through handleHttpResult; making this
        // activity its CallBack sends row button taps to refresh(type, pos).
        commonAdapter = new ClassInfoAdapter(this, null, R.layout.item_class_info_list);
        ((ClassInfoAdapter) commonAdapter).setCallBack(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        msg_notice.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A next page is asked for only while loadFinish is set; otherwise httpHandler
                // receives LOAD_ALL_DATA_SUCCESS and no request is sent.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared when each request starts and set again in onMyError, so a pull-up while this
        // request is pending does not advance PageNum.
        loadFinish = false;
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                requestParams, TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "onMySuccess: response=" + result);
                        ((ClassInfoAdapter) commonAdapter).handleHttpResult(result, PageNum, ClassTeamInfoBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        // Undo the pull-up increment so that a retry asks for the same page: a
                        // failed step from page 2 to 3 leaves PageNum at 2, and page 1 stays 1.
                        if (PageNum > 1) {
                            PageNum--;
                        }
                        loadFinish = true;
                        // Stops the refresh spinner, because on this path no result goes to the
                        // adapter.
                        refreshListView.onRefreshComplete();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    private JsonRequest getParams_2() {
        // cid and sid are taken from the app's current user, currpage carries PageNum as text, and
        // classid is sent empty.
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "91");
        jsonRequest.put("action", ActionUtils.ACTION_TWO);
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", getApp().getMy().getSid());
        jsonRequest.put("currpage", "" + PageNum);
        jsonRequest.put("classid", "");
        return jsonRequest;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.msg_notice:
                // Request code 1 makes onActivityResult reload from page 1 when this screen
                // returns, whatever result it sets.
                Intent intent = new Intent(this, PublishClassHonourActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on requestCode: 1 reloads page 1; 2 puts the returned newBean at the returned
        // pos and redraws. pos falls back to 0 if the extra is missing.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
            case 2:
                if (data != null) {
                    int pos = data.getIntExtra("pos", 0);
                    beansList.set(pos, (ClassTeamInfoBean) data.getParcelableExtra("newBean"));
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(int id) {

    }

    @Override
    public void refresh(int type, int pos) {
        // Re-read from the adapter on every tap, so pos indexes the rows now on screen; both
        // navigation helpers receive the bean and its pos for the reply.
        beansList = (List<ClassTeamInfoBean>) commonAdapter.getDatas();
        switch (type) {
            case R.id.tv_info_update:
                UpdateClassInfoActivity.navigation(this, beansList.get(pos), pos);
                break;
            case R.id.tv_add_team:
                VolunteerActivity.navigation(this, beansList.get(pos), pos);
                break;
            default:
                break;
        }
    }
}
