/*
 * Shows a paged, pull-to-refresh list of students for the honour item whose id and name arrive as
 * intent extras, and opens a student's prize list on tap. requestNetworkData posts cmd 78 with
 * action TWENTY for page PageNum and hands the reply to PersonalPrizeAdapter along with
 * httpHandler. Pull-down resets to page 1, and pull-up advances only while loadFinish is true.
 * Returning from the publish screen, started with request code 1, reloads the list from the first
 * page.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.norneren.school.adapter.PersonalPrizeAdapter;
import com.norneren.school.bean.ClassStartBean;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class PersonalPrizeClassActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG=PersonalPrizeClassActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Current page sent as currpage; starts at 1 and is reset to 1 on pull-down and after
     * returning from publishing.
     */
    private int PageNum = 1;
    private TextView tv_title;
    private String id,name;
    private Button msg_notice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initActivity();
    }

    @Override
    protected void initData() {
        // id is the honour item id sent with each request, and name becomes the title set in
        // initView.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void initView() {
        back = (ImageView)findViewById(R.id.back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(name);
        msg_notice = (Button)findViewById(R.id.msg_notice);
        // The notice button is made invisible, so it still takes its layout space, and its click
        // handler is still wired in setListenerToView.
        msg_notice.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new PersonalPrizeAdapter(PersonalPrizeClassActivity.this, null, R.layout.item_personal_prize_list);
        ((PersonalPrizeAdapter) commonAdapter).setType("1");
        // The adapter is set on the inner ListView, so header views shift click positions, and
        // onItemClick corrects for them.
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        msg_notice.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared whenever a request starts; a pull-up before it is set
                // again does not fetch the next page and sends LOAD_ALL_DATA_SUCCESS to the
                // handler instead.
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
        loadFinish = false;
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams="+requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response="+response);
                ((PersonalPrizeAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        ClassStartBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // A failed request sets loadFinish back to true, so a later pull-up is accepted,
                // and it stops the refresh animation.
                loadFinish = true;
                refreshListView.onRefreshComplete();

            }

        });
    }

    /**
     * The id from the launching intent selects the honour item; currpage carries PageNum as a
     * string.
     */
    private JsonRequest getParams_2() {
        JsonRequest re = new JsonRequest();
        re.put("cmd", "78");
        re.put("action", ActionUtils.TWENTY);
        re.put("tid", "0");
        re.put("cid",getApp().getCid());
        re.put("id", id);
        re.put("sid", getApp().getMy().getSid());
        re.put("currpage", PageNum + "");
        return re;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.msg_notice:
                Intent intent = new Intent(PersonalPrizeClassActivity.this, PublishPersonalHonourActivity.class);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the list's header count. With one header, a tap on the first row arrives as
        // position 1 and maps to index 0, while a tap on the header gives -1 and is ignored.
        final int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG,""+realPosition);
        if (realPosition < 0) {
            return;
        }
        // Reads the row straight from the adapter's data; the student id is passed on under the
        // key tid.
        ClassStartBean bean = (ClassStartBean) commonAdapter.getDatas().get(realPosition);
        Intent intent = new Intent(PersonalPrizeClassActivity.this, PrizeListActivity.class);
        intent.putExtra("tid",bean.getStuId());
        intent.putExtra("studentName",bean.getStuName());
        intent.putExtra("classid",bean.getClassid());
        intent.putExtra("classname",bean.getClassName());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, used by the msg_notice publish launch, triggers a reload from page
        // 1; the result code is not checked, so backing out of the publish screen also reloads.
        switch (requestCode){
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }
}
