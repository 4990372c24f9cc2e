/*
 * Shows a paged, pull-to-refresh list of PrizeStartBean rows in one of two modes, chosen by the
 * "tid" extra. With a non-empty tid it lists one student's entries under the student's name;
 * otherwise it lists one class's entries under the class name. The same tid test picks the request
 * action and fields in getParams_2, the publish screen opened by the button, and the editor opened
 * on a row tap. PageNum is reset on pull-down and on return from any started screen, incremented
 * on pull-up, and read by getParams_2 and the adapter.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.PrizeListAdapter;
import com.norneren.school.bean.PrizeStartBean;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class PrizeListActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {

    private String TAG = PrizeListActivity.class.getSimpleName();
    /**
     * 1-based page index sent as "currpage"; reset to 1 on refresh or return, incremented on
     * pull-up.
     */
    private int PageNum = 1;

    private ImageView back;
    private Button msg_notice;

    /**
     * Filled from intent extras. PrizeClassActivity supplies "classid" and "classname" but no
     * "tid"; a missing tid is null, which TextUtils.isEmpty treats as empty, so it selects class
     * mode.
     */
    private String className, tid, classid;
    private TextView tv_title;
    /**
     * Used as the title in student mode and forwarded to the personal publish screen.
     */
    private String studentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initActivity();
    }

    @Override
    protected void initData() {
        className = getIntent().getStringExtra("classname");
        classid = getIntent().getStringExtra("classid");
        tid = getIntent().getStringExtra("tid");
        studentName = getIntent().getStringExtra("studentName");
        LogUtil.i(TAG, "classid=" + classid + ",className=" + className + ",tid=" + tid + ",studentName=" + studentName);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        msg_notice = (Button) findViewById(R.id.msg_notice);
        msg_notice.setText(getString(R.string.publish_prize));
        // The title follows the mode: the student's name when tid is present, otherwise the class
        // name.
        if(!TextUtils.isEmpty(tid)) {
            tv_title.setText(studentName);
        }else{
            tv_title.setText(className);
        }
        // Unlike PrizeClassActivity, the publish button is shown to every role here.
        msg_notice.setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts empty and is filled by handleHttpResult.
        commonAdapter = new PrizeListAdapter(this, null, R.layout.item_prize_list);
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
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before requesting because getParams_2 reads PageNum.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is false from the start of each request, so a pull-up then posts
                // LOAD_ALL_DATA_SUCCESS instead of fetching another page.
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
        // Cleared first so that a pull-up before the reply does not request another page.
        loadFinish = false;
        final JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The adapter parses the reply into PrizeStartBean rows for the current PageNum
                // and reports through httpHandler.
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((PrizeListAdapter) commonAdapter).handleHttpResult(response, PageNum, PrizeStartBean.class,
                        httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // On failure, httpHandler receives LOAD_REFRESH_DATA_FAIL; loadFinish is not reset
                // in this callback.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Two request shapes share cmd, cid, sid and currpage. Student mode sends
     * ACTION_CLASS_BRAND_ALBUM with the real tid and no classid. Class mode sends
     * ACTION_NFC_QUEARY_PRAISE with classid and tid "0". For example, tid "15" on page 1 gives the
     * album action, tid "15" and currpage "1".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        if (!TextUtils.isEmpty(tid)) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM);
            req.put("tid", tid);
        } else {
            req.put("action", ActionUtils.ACTION_NFC_QUEARY_PRAISE);
            req.put("classid", classid);
            req.put("tid", "0");
        }
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.msg_notice:
                // Class mode opens the class publisher with no extras. Student mode forwards the
                // student and class identity so the personal publisher knows its target.
                if (TextUtils.isEmpty(tid)) {
                    Intent intent = new Intent(this, PublishClassHonourActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Intent intent = new Intent(this, PublishPersonalHonourActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("studentName", studentName);
                    intent.putExtra("classid", classid);
                    intent.putExtra("className", className);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header rows count in the list position, so they are subtracted. With one header, a tap
        // at position 1 maps to item 0; a tap on the header gives a negative value and is ignored.
        int headerViewsCount = refreshListView.getRefreshableView().getHeaderViewsCount();
        position -= headerViewsCount;
        LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
        if (position < 0) {
            return;
        }
        PrizeStartBean bean;
        bean = ((PrizeListAdapter) commonAdapter).getItem(position);
        // Only managing roles open the matching publisher, with the tapped bean for editing under
        // request code 1; for other roles a tap does nothing.
        if (getApp().isManageRoles()) {
            if (TextUtils.isEmpty(tid)) {
                Intent intent = new Intent(this, PublishClassHonourActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("classid", classid);
                intent.putExtra("className", className);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            } else {
                Intent intent = new Intent(this, PublishPersonalHonourActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("classid", classid);
                intent.putExtra("className", className);
                intent.putExtra("tid", tid);
                intent.putExtra("studentName", studentName);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so any return from a publisher reloads page 1.
        switch (requestCode){
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }
}
