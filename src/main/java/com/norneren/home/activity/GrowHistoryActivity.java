/*
 * Shows a pull-to-refresh list of the current class's circle posts under two header views, loading
 * pages from a JSON endpoint and letting the user open or delete a post. The base activity
 * supplies refreshListView, commonAdapter, loadingView, emptyView, loadFinish and httpHandler.
 * initData inflates the headers, which initView then attaches, so initData must run first. Rows
 * raise callbacks into refresh(type, pos), which opens a confirmation dialog whose callback calls
 * doDelete. Tapping a row opens a detail screen, and its result is written back into the cached
 * list in onActivityResult.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.more.activity.MyPublishDetailActivity;
import com.norneren.more.adapter.MyPublishAdapter;
import com.norneren.more.bean.CircleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowHistoryActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener, CommonAdapter.CallBack {

    /**
     * Used as the log tag and as the request tag for list loads. Delete requests are tagged "103"
     * instead.
     */
    private String TAG = GrowHistoryActivity.class.getSimpleName();
    private RelativeLayout ly_life_one;
    private RelativeLayout ly_life_two;
    private RelativeLayout ly_life_three;

    private TextView tv_life_school, tv_life_nickname, tv_life_class;
    private ImageView iv_life_bg, iv_life_photo;

    private Button msg_notice;
    private ImageView back;
    /**
     * One-based page sent as "currpage". Pull-down resets it to 1 and pull-up adds one, so after
     * two pull-ups the request sends "3".
     */
    private int PageNum = 1;
    private View detailHeader, detailHeader2;
    private DeleteDialog deleteDialog;

    /**
     * Holds the adapter's data list, captured in onItemClick. onActivityResult writes into it, so
     * it stays null until a row has been tapped.
     */
    private ArrayList<CircleBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);

        initDeleteDialog();
        initActivity();

    }

    /**
     * The confirmation dialog is built once and reused. showDeleteDialog passes the row position
     * through to deleteCallback.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(
                GrowHistoryActivity.this);
        deleteDialog.showOneButtonSetText(
                getString(R.string.str_ok),
                getString(R.string.are_you_sure_to_del));

        deleteDialog
                .setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int pos) {
                        // The position is the adapter index, with headers excluded, as given by
                        // the row callback. The same index is later used to remove the row.
                        doDelete(((MyPublishAdapter) commonAdapter).getItem(pos), pos);
                    }
                });

    }

    @Override
    protected void initData() {
        detailHeader = LayoutInflater.from(this).inflate(
                R.layout.life_head_view, null);
        detailHeader2 = LayoutInflater.from(this).inflate(
                R.layout.life_head_view2, null);
        initHeadView();
        initHeadData();
    }

    private void initHeadData() {
        // The background image is sized to one third of the screen height, for example 1920 / 3 =
        // 640 px, with integer division.
        iv_life_bg.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.screenHight / 3));
        iv_life_photo.setImageResource(R.drawable.my_default_photo2);
    }

    private void initHeadView() {

        // The profile views live in the first header and the three section rows in the second.
        iv_life_photo = (ImageView) detailHeader.findViewById(R.id.iv_life_photo);
        iv_life_bg = (ImageView) detailHeader.findViewById(R.id.iv_life_bg);
        tv_life_nickname = (TextView) detailHeader.findViewById(R.id.tv_life_nickname);
        tv_life_school = (TextView) detailHeader.findViewById(R.id.tv_life_school);
        tv_life_class = (TextView) detailHeader.findViewById(R.id.tv_life_class);

        ly_life_one = (RelativeLayout) detailHeader2.findViewById(R.id.ly_life_one);
        ly_life_two = (RelativeLayout) detailHeader2.findViewById(R.id.ly_life_two);
        ly_life_three = (RelativeLayout) detailHeader2.findViewById(R.id.ly_life_three);

        // Clicks are routed to onClick, which only handles the back id.
        ly_life_two.setOnClickListener(this);
        ly_life_three.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        msg_notice = (Button) findViewById(R.id.msg_notice);
        msg_notice.setVisibility(View.INVISIBLE);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Headers must be added before setAdapter. They shift list positions by two, which
        // onItemClick corrects for.
        refreshListView.getRefreshableView().addHeaderView(detailHeader);
        refreshListView.getRefreshableView().addHeaderView(detailHeader2);

        // The adapter starts with null data. Rows arrive through handleHttpResult after each
        // request.
        commonAdapter = new MyPublishAdapter(this, null, R.layout.item_my_publish);
        commonAdapter.setCallBack(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

    }

    @Override
    protected void setListenerToView() {

        back.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);

                }
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);

    }

    @Override
    protected void requestNetworkData() {
        // Cleared before sending, so a pull-up made while this request is pending does not advance
        // PageNum.
        loadFinish = false;
        JsonRequest requestParams = getParams_2();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://api.school.example/jsonclient", jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((MyPublishAdapter) commonAdapter).handleHttpResult(response, PageNum, CircleBean.class, httpHandler);

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // A network failure only shows a toast. PageNum keeps any increment already made
                // by the pull-up.
                Util.toast(getString(R.string.error_network_wrong));

            }
        });


    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "20");
        req.put("tid", "0");
        // Page loads take the class id from getApp(), while doDeleteReq reads it from
        // LemiApp.getInstance().
        req.put("cid", getApp().getCid());
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // This converts the ListView position to an adapter index by subtracting the two headers.
        // For example, position 2 becomes item 0. Header taps give a negative index and are
        // ignored.
        int pos = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, "" + pos);
        if (pos >= 0) {
            // The list is cached here so onActivityResult can update the same list after the
            // detail screen returns.
            list = (ArrayList<CircleBean>) commonAdapter.getDatas();
            Intent intent = new Intent(this, MyPublishDetailActivity.class);
            intent.putExtra("life", list.get(pos));
            intent.putExtra("position", pos);
            // Request code 2 starts the detail screen. The result is matched on resultCode, not
            // requestCode.
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, final int pos) {
        switch (type) {
            // Only the row's delete control is handled: it opens the confirmation dialog for that
            // row.
            case R.id.iv_activity_delete:
                deleteDialog.showDeleteDialog(pos);
                break;
            default:
                break;
        }
    }

    private void doDelete(CircleBean data, final int position) {

        // The progress dialog is hidden in both the success and error callbacks.
        Util.showProgress(GrowHistoryActivity.this, getString(R.string.submit_request_please_wait), false);

        JsonRequest requestParams = doDeleteReq(data);

        JSONObject jsonObject = requestParams.getJsonObject();

        MyRequest.requestPost("http://api.school.example/jsonclient", jsonObject, "103",
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        try {
                            // Only a "code" of "0" removes the row. Any other code gives a failure
                            // toast. A missing "code" makes getString throw JSONException, which
                            // also shows the failure toast.
                            if (response.getString("code").equals("0")) {
                                List<CircleBean> list = (List<CircleBean>) commonAdapter
                                        .getDatas();
                                // The row is removed by the position captured when the dialog
                                // opened. The adapter data must not have changed since then.
                                list.remove(position);

                                commonAdapter.notifyDataSetChanged();

                                Util.toast(R.string.del_successfully);
                            } else {
                                Util.toast(R.string.del_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.toast(R.string.del_failed);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_network_wrong));
                    }

                });

    }

    private JsonRequest doDeleteReq(CircleBean data) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "14");
        req.put("cid", LemiApp.getInstance().getCid());
        // The delete request adds the user id as "tid" and the post id as "id", where list loads
        // send "tid" as "0".
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("id", data.getId());

        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 2 with data replaces the item at "position", which defaults to 0, with the
        // returned "bean". The list is then rebound and redrawn.
        switch (resultCode) {
            case 2:
                if (data != null) {
                    int pos = data.getIntExtra("position", 0);
                    CircleBean bean1 = data.getParcelableExtra("bean");
                    list.set(pos, bean1);
                    ((MyPublishAdapter) commonAdapter).bindData(list);
                    commonAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause, so the analytics
        // agent times this screen, and an event is logged on every resume.
        MobclickAgent.onPageStart(UmengEventKey.circle_my_publish);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.circle_my_publish);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This closes the page timing opened in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.circle_my_publish);
        MobclickAgent.onPause(this);
    }

}
