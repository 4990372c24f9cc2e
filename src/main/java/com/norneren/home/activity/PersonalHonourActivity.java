/*
 * Shows a two-level honour ranking screen: a pull-to-refresh list of labels on top and a paged
 * list of content for the selected label below. requestNetworkData fetches the labels with action
 * twelve, selects the first one and then calls submitContentReq, which fetches page PageNum of the
 * content for that label with action eleven. Tapping a label reruns only the content request. The
 * label field and the inherited PageNum carry the current selection between these requests. A
 * broadcast of UPDATE_DATA_BROATCAST_ACTION restarts the whole chain, and the class from the app
 * or from the class-selection screen decides whether publishing is offered.
 */
package com.norneren.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.PersonalHonourContentBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.HonourLabelAdapter;
import com.norneren.school.adapter.PersonalHonourContentAdapter;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class PersonalHonourActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack, CommonAdapter.CallBackObject {
    private String TAG=PersonalHonourActivity.class.getSimpleName();
    private TextView tv_common_title;
    private ImageView back;
    private TextView tv_right, tv_show_time,classname_tv;
    /**
     * Label currently selected; sent as the label parameter of every content request and shown in
     * tv_show_time.
     */
    private String label;
    private HonourLabelAdapter honourLabelAdapter;
    private PullToRefreshListView listview_type;
    /**
     * Set to true only by refresh(100, ...) from the label adapter and set to false at the start
     * of each label request, so a pull-up on the label list is honoured only after the previous
     * label load has reported back.
     */
    private boolean isLabelFinish = false;
    /**
     * Page counter for the label list; reset to 1 on pull-down and advanced on pull-up.
     */
    private int page;
    private LinearLayout show_class_linear;
    private TextView right_arrow_tv;
    private String classid,classname;
    private View ly_label_loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_honour);
        initActivity();
    }

    @Override
    protected void initData() {
        IntentFilter count_intentFilter = new IntentFilter();
        count_intentFilter.addAction(UPDATE_DATA_BROATCAST_ACTION);
        // Registered here and unregistered in onDestroy; the receiver reloads labels and content
        // whenever the update action is broadcast.
        registerReceiver(countReceiver, count_intentFilter);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);

        // Optional title extra from the launching intent; an empty or absent value falls back to
        // the default rank title.
        String title=getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else{
            tv_common_title.setText(getString(R.string.personal_honour_rank));
        }
        tv_show_time = (TextView) findViewById(R.id.tv_show_time);
        ly_label_loading=findViewById(R.id.ly_label_loading);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        // Both adapters start with no data and are filled later by handleHttpResult in the network
        // callbacks; the label adapter reports back through refresh(int, int) and the content
        // adapter through callBackObject.
        honourLabelAdapter = new HonourLabelAdapter(PersonalHonourActivity.this, null, R.layout.item_time);
        honourLabelAdapter.setCallBack(this);
        listview_type = (PullToRefreshListView) findViewById(R.id.listview_type);
        listview_type.setAdapter(honourLabelAdapter);
        initIndicator(listview_type);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_content);
        commonAdapter = new PersonalHonourContentAdapter(PersonalHonourActivity.this, null, R.layout.item_class_honour);
        commonAdapter.setObjectCallBack(this);
        refreshListView.setAdapter(commonAdapter);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        // The class preselected in the app decides whether the publish button is shown; if either
        // the id or the name is empty, the button keeps its layout state until a class is picked
        // in onActivityResult.
        Classes classes= getApp().getSelClass();
        classid =classes.getClassid();
        classname=classes.getClassname();
        tv_right = (TextView) findViewById(R.id.tv_right);
        if(!TextUtils.isEmpty(classid)&&!TextUtils.isEmpty(classname)){
            tv_right.setText(getString(R.string.publish));
            tv_right.setVisibility(View.VISIBLE);
            classname_tv.setText(classname);
        }

    }

    @Override
    public void initIndicator(PullToRefreshListView listView) {
        // Blanks every pull, release and refreshing caption at both ends of the given list, and
        // the last-updated caption, so only the loading indicator shows.
        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");
        endLabels.setReleaseLabel("");
        listView.getLoadingLayoutProxy()
                .setLastUpdatedLabel("");
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("");

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_show_time.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        listview_type.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts both lists from page 1; requestNetworkData then also reloads
                // the content for the first label.
                page = 1;
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up is sent only once the last label load has completed; otherwise the
                // user is told that all data is loaded.
                if (isLabelFinish) {
                    page++;
                    requestNetworkData();
                } else {
                    Util.toast(getString(R.string.all_data_has_been_loaded));
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // This local label holds the refresh timestamp and shadows the field, so the
                // selected label below has to be qualified with the activity.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                submitContentReq(PersonalHonourActivity.this.label);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is false, no request is made and the handler is sent
                // LOAD_ALL_DATA_SUCCESS instead.
                if (loadFinish) {
                    PageNum++;
                    submitContentReq(label);
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadingView.setVisibility(View.VISIBLE);
                // position 0 is the pull-to-refresh header
                honourLabelAdapter.setSelectedPosition(position - 1);
                honourLabelAdapter.notifyDataSetInvalidated();

                label = honourLabelAdapter.getItem(position - 1).getLabel();
                tv_show_time.setText(label);
                // Selecting a label always restarts its content at page 1.
                PageNum = 1;
                submitContentReq(label);

            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Position is shifted by one for the pull-to-refresh header, as in the label list;
                // the chosen item's id and name open its class breakdown.
                PersonalHonourContentBean bean = ((PersonalHonourContentAdapter)commonAdapter).getItem(position - 1);
                Intent intent = new Intent(PersonalHonourActivity.this,PersonalPrizeClassActivity.class);
                intent.putExtra("id",bean.getId());
                intent.putExtra("name",bean.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    private void submitContentReq(String label) {
        // Fetches one page of content for the given label using the current PageNum; the reply is
        // handed to the content adapter together with PageNum and httpHandler.
        JSONObject requestParams = getContentParams(label).getJsonObject();
        LogUtil.d(TAG, "submitContentReq: requestParams="+requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                ly_label_loading.setVisibility(View.GONE);
                LogUtil.d(TAG, "submitContentReq: response="+response);
                ((PersonalHonourContentAdapter)commonAdapter).handleHttpResult(response,PageNum, PersonalHonourContentBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                ly_label_loading.setVisibility(View.GONE);
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getContentParams(String label) {

        // Content request: same cmd, tid and identity fields as the label request, but with action
        // eleven plus the page and the label; label is null if no label has ever been selected.
        JsonRequest re = new JsonRequest();
        re.put("cmd", "78");
        re.put("action", ActionUtils.ACTION_ELEVEN);
        re.put("tid", "0");
        re.put("cid",getApp().getCid());
        re.put("sid", getApp().getMy().getSid());
        re.put("currpage", PageNum + "");
        re.put("label", label);
        return re;
    }

    @Override
    protected void requestNetworkData() {
        // Cleared so that label pull-ups are refused until the label adapter signals completion
        // through refresh(100, ...).
        isLabelFinish=false;
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams="+requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response="+response);
                honourLabelAdapter.handleHttpResult(response, PageNum,
                        HonourLabelBean.class, httpHandler);
                // An empty or missing label list hides both the time header and the label list;
                // label keeps its previous value, and that value is still sent to submitContentReq
                // below.
                if(honourLabelAdapter.getDatas()==null||honourLabelAdapter.getDatas().size()==0){
                    tv_show_time.setVisibility(View.GONE);
                    listview_type.setVisibility(View.GONE);
                }else{
                    // Otherwise the first label is selected and becomes the content filter, so
                    // every label reload also switches the content back to that label.
                    honourLabelAdapter.setSelectedPosition(0);
                    honourLabelAdapter.notifyDataSetInvalidated();

                    label = honourLabelAdapter.getDatas().get(0).getLabel();
                    tv_show_time.setText(label);
                }

                // Content is requested after every successful label load, even when no labels came
                // back.
                submitContentReq(label);
            }

            @Override
            public void onMyError(VolleyError error) {
                ly_label_loading.setVisibility(View.GONE);
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // Stops the label list's refresh animation, because the completion callback from
                // the adapter is not reached on failure.
                listview_type.onRefreshComplete();

            }


        });
    }


    /**
     * Label request: only cmd, action twelve, tid and the user ids; it has no page or label field.
     */
    private JsonRequest getParams_2() {
        JsonRequest re = new JsonRequest();
        re.put("cmd", "78");
        re.put("action", ActionUtils.ACTION_TWELVE);
        re.put("tid", "0");
        re.put("cid",getApp().getCid());
        re.put("sid", getApp().getMy().getSid());
        return re;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                startPublishActivity();
                break;
            case R.id.tv_show_time:
                // The time header acts as a toggle that shows or hides the label list.
                if (listview_type.getVisibility() == View.VISIBLE) {
                    listview_type.setVisibility(View.GONE);
                } else {
                    listview_type.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_show_class:
                // Opens the class picker; its choice comes back in onActivityResult under the
                // SELECT_CLASS result code.
                SelClassesByGradeActivity.go2SelectClasses(PersonalHonourActivity.this,false,false,false,null);
                break;

        }
    }

    private void startPublishActivity() {
        // Publishing needs a class id; with none, the click does nothing.
        if(!TextUtils.isEmpty(classid)){
            Intent intent=new Intent(PersonalHonourActivity.this,PublishPersonalHonourActivity.class);
            intent.putExtra("classid",classid);
            intent.putExtra("className",classname);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
        }
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        switch (type) {
            case 100:
                listview_type.onRefreshComplete();
                isLabelFinish = true;
                break;
        }

    }

    public void startNewActivity(String classid, String classname) {
        Intent intent = new Intent(PersonalHonourActivity.this, PersonalPrizeListActivity.class);
        intent.putExtra("classid", classid);
        intent.putExtra("classname", classname);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void callBackObject(Object type, Object pos) {
        startNewActivity((String) type, (String) pos);
    }

    public static final String UPDATE_DATA_BROATCAST_ACTION = "com.norneren.home.activity.PersonalHonourActivity_update_action";
    public BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast of the update action restarts from page 1, reloading the labels and
            // then the content.
            PageNum = 1;
            requestNetworkData();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code, so any screen returning
        // SELECT_CLASS with data switches the class here, shows the publish button and opens that
        // class's prize list at once.
        switch (resultCode){
            // result of the class selection screen
            case LemiActivity.SELECT_CLASS:
                if(data!=null){
                    classid = data.getStringExtra("classid");
                    classname=data.getStringExtra("classname");
                    classname_tv.setText(classname);
                    if(tv_right.getVisibility()!=View.VISIBLE){
                        tv_right.setVisibility(View.VISIBLE);
                    }
                    startNewActivity(classid,classname);
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver does not outlive the activity.
        unregisterReceiver(countReceiver);
    }
}
