/*
 * Shows a paged, filterable list of OA requests. Three dropdown windows set the category (kind),
 * the scope (check) and the status; each pick resets to page 1 and reloads. requestNetworkData
 * posts the filters and page number and passes the response to OAListAdapter.handleHttpResult
 * together with httpHandler. The list also reloads on pull-down, on result code 1 from a child
 * screen, and when UPDATE_DATA_BROATCAST_ACTION arrives. The receiver for that broadcast is
 * registered in initData and unregistered in onDestroy. Pull-up moves to the next page only while
 * loadFinish is true.
 */
package com.norneren.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.SpinerWindow;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.OAListAdapter;
import com.norneren.school.bean.OAListBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OAListActivity extends LemePLVBaseActivity implements SpinerWindow.SpinerItemClickListener, AdapterView.OnItemClickListener {

    /**
     * The action string begins with a space. Sender and filter both use this constant, so they
     * still match; a literal typed elsewhere would have to include the space.
     */
    public final static String UPDATE_DATA_BROATCAST_ACTION = " com.norneren.home.activity_update_action";

    private String TAG = OAListActivity.class.getSimpleName();
    //返回
    private ImageView back;
    //申请
    private TextView mApply;
    private TextView tv_oa_type;
    private TextView tv_oa_all;
    private TextView tv_oa_state;
    private TextView tv_search;
    private SpinerWindow spinerWindow;
    private SpinerWindow spinerWindow2;
    private SpinerWindow spinerWindow3;
    /**
     * Each dropdown has a pair of fields: the position re-highlights the last pick when the window
     * reopens, and the string holds the id that is sent. The defaults are kind "", check "0" and
     * status "", and all three send the unfiltered value.
     */
    private int firPos=0;
    private String kind="";
    private int sedPos=0;
    private String check="0";
    private int thdPos=0;
    private String status="";
    private List<HonourLabelBean> mfirDatas;
    private List<HonourLabelBean> msedDatas;
    private List<HonourLabelBean> mthdDatas;

    //当前页数
    private int PageNum = 1;
    /**
     * Holds the row last tapped, which is passed to the detail screen.
     */
    private OAListBean bean;
    private TextView tv_common_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_main);
        initActivity();
    }

    @Override
    protected void initData() {
        mfirDatas = new ArrayList<HonourLabelBean>();
        msedDatas = new ArrayList<HonourLabelBean>();
        mthdDatas = new ArrayList<HonourLabelBean>();

        // Category ids run from "0" to "6"; "0" (all categories) is sent as an empty kind by
        // getParams_2.
        mfirDatas.add(new HonourLabelBean("全部类别", "0"));
        mfirDatas.add(new HonourLabelBean("请假", "1"));
        mfirDatas.add(new HonourLabelBean("报修", "2"));
        mfirDatas.add(new HonourLabelBean("经费", "3"));
        mfirDatas.add(new HonourLabelBean("采购", "4"));
        mfirDatas.add(new HonourLabelBean("用车", "5"));
        mfirDatas.add(new HonourLabelBean("文印", "6"));

        msedDatas.add(new HonourLabelBean("全部", "0"));
        msedDatas.add(new HonourLabelBean("我的申请", "1"));
        msedDatas.add(new HonourLabelBean("我的审批", "2"));
        msedDatas.add(new HonourLabelBean("我的转交", "3"));
        msedDatas.add(new HonourLabelBean("其他", "4"));

        // "All states" uses id "3" because "0" already means not yet reviewed; getParams_2 sends
        // "3" as an empty status.
        mthdDatas.add(new HonourLabelBean("全部状态", "3"));
        mthdDatas.add(new HonourLabelBean("未审核", "0"));
        mthdDatas.add(new HonourLabelBean("同意", "1"));
        mthdDatas.add(new HonourLabelBean("拒绝", "2"));

        spinerWindow = new SpinerWindow(OAListActivity.this,mfirDatas);
        spinerWindow2 = new SpinerWindow(OAListActivity.this,msedDatas);
        spinerWindow3 = new SpinerWindow(OAListActivity.this,mthdDatas);

        // Registered here and released in onDestroy, so a save on another screen can refresh this
        // list while it exists.
        IntentFilter noticeCount_intentFilter = new IntentFilter();
        noticeCount_intentFilter.addAction(UPDATE_DATA_BROATCAST_ACTION);
        registerReceiver(updateReceiver, noticeCount_intentFilter);

    }

    @Override
    protected void initView() {
        back = (ImageView)findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // Uses the caller's "title" extra when it is non-empty, otherwise the default OA title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        }else {
            tv_common_title.setText(getString(R.string.oa_manage));
        }




        tv_oa_type= (TextView)findViewById(R.id.tv_oa_type);
        tv_oa_all = (TextView)findViewById(R.id.tv_oa_all);
        tv_oa_state = (TextView)findViewById(R.id.tv_oa_state);
        tv_search = (TextView)findViewById(R.id.tv_search);
        mApply = (TextView)findViewById(R.id.tv_right);
        mApply.setVisibility(View.VISIBLE);
        mApply.setText("申请");

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with no data; rows arrive through handleHttpResult after each request.
        commonAdapter = new OAListAdapter(OAListActivity.this,null,R.layout.item_oa_main);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        mApply.setOnClickListener(this);
        tv_oa_type.setOnClickListener(this);
        tv_oa_all.setOnClickListener(this);
        tv_oa_state.setOnClickListener(this);
        spinerWindow.setOnItemClickListener(this);
        spinerWindow2.setOnItemClickListener(this);
        spinerWindow3.setOnItemClickListener(this);



        //下拉刷新
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //开始加载数据
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //开始加载数据
                if (loadFinish) {
                    // loadFinish is cleared at the start of each request. A pull-up advances the
                    // page only when it is true again; otherwise it sends LOAD_ALL_DATA_SUCCESS to
                    // the handler instead of requesting.
                    PageNum = PageNum + 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Clears loadFinish so a pull-up cannot ask for the next page while this request is still
        // pending.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        // Hides the progress that onItemClickListener shows; on a pull refresh
                        // nothing was shown.
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        ((OAListAdapter)commonAdapter).handleHttpResult(response, PageNum, OAListBean.class,
                                httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_network_wrong));

                    }
                });
    }
    /**
     * Maps the filter state to request values. For example, picking "全部状态" gives status "3", which
     * is sent as ""; picking "同意" sends "1". currpage carries PageNum as a string.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action",ActionUtils.ACTION_SERVEN);
        req.put("sid", getApp().getMy().getSid());
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        if (status.equals("3")){
            req.put("status","");
        }else {
            req.put("status",status);
        }
        // check is sent unchanged in both branches; "0" is the unfiltered scope.
        if (check.equals("0")){
            req.put("check","0");
        }else {
            req.put("check",check);
        }
        if (kind.equals("0")){
            req.put("kind","");
        }else {
            req.put("kind",kind);
        }

        req.put("currpage", "" + PageNum);
        return req;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(OAListActivity.this,OAApplyActivity.class);
                // Only a result code of 1 from any child screen triggers a reload in
                // onActivityResult.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_oa_type:
                // setType tags the window so onItemClickListener knows which filter to update. The
                // width matches the anchor view, and showWithPos highlights the stored position.
                if (!spinerWindow.isShowing()) {
                    spinerWindow.setType(1);
                    spinerWindow.setWidth(tv_oa_type.getWidth());
                    spinerWindow.showWithPos(tv_oa_type,firPos);
                }
                break;
            case R.id.tv_oa_all:
                if (!spinerWindow2.isShowing()) {
                    spinerWindow2.setType(2);
                    spinerWindow2.setWidth(tv_oa_all.getWidth());
                    spinerWindow2.showWithPos(tv_oa_all,sedPos);
                }
                break;
            case R.id.tv_oa_state:
                if (!spinerWindow3.isShowing()) {
                    spinerWindow3.setType(3);
                    spinerWindow3.setWidth(tv_oa_state.getWidth());
                    spinerWindow3.showWithPos(tv_oa_state,thdPos);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClickListener(String content, String id,
                                    int pos, int type) {
        // type is the number given through setType in onClick, i.e. 1 for category, 2 for scope, 3
        // for status.
        switch (type){
            case 1:
                tv_oa_type.setText(content);
                firPos=pos;
                kind = id;
                tv_oa_type.setSelected(true);
                break;
            case 2:
                tv_oa_all.setText(content);
                sedPos=pos;
                check=id;
                tv_oa_all.setSelected(true);
                break;
            case 3:
                tv_oa_state.setText(content);
                thdPos=pos;
                status=id;
                tv_oa_state.setSelected(true);
                break;
            default:
                break;
        }
        // Any selection, even the same one again, reloads from page 1 behind a progress dialog
        // that cannot be cancelled.
        PageNum = 1;
        Util.showProgress(OAListActivity.this,getString(R.string.progress_requesting),false);
        requestNetworkData();
    }


    @Override
    public void onItemBeanListener(HonourLabelBean bean, int position) {

    }
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The tapped position is shifted down by one to skip the header row that the
        // pull-to-refresh list adds at the top.
        bean = ((OAListAdapter) commonAdapter).getItem(position - 1);
        OAListDetailActivity.navigation(OAListActivity.this,bean);
    }
    /**
     * Fired by the edit screen after a save; restarts at page 1 so the changed entry shows up.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PageNum = 1;
            requestNetworkData();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to the result code alone, whatever the request code.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart(UmengEventKey.oa_list);
        MobclickAgent.onResume(this);
        //友盟事件统计
        MobclickAgent.onEvent(this,UmengEventKey.oa_list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.oa_list);
        MobclickAgent.onPause(this);
    }

}
