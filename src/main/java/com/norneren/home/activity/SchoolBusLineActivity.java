/*
 * Shows school bus lines in a pull-to-refresh list with a header view. Pulling down or up sets
 * flags that doQuery turns into a page number, and requestNetworkData posts the query. On success
 * parseResult replaces lineBeans with twelve fixed entries, not read from the response, and posts
 * a success message. On error a failure message is posted. The handler then hides the loading
 * view, rebinds the adapter or shows the empty view, positions the list and clears the refresh
 * flags. The fields isFresh, isDownFresh, isUpFresh, hasNextPage and pageNum are shared between
 * the refresh callbacks, doQuery and the handler, and must be reset by the handler after each
 * response.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.SchoolBusLineAdapter;
import com.norneren.home.bean.LineBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SchoolBusLineActivity extends LemePLVBaseActivity {

    private String TAG=SchoolBusLineActivity.class.getSimpleName();
    /**
     * 1-based page sent as currpage, adjusted in doQuery before every request.
     */
    private int pageNum = 1;

    /**
     * Replaced as a whole by parseResult, never appended to.
     */
    private List<LineBean> lineBeans = new ArrayList<LineBean>();
    private ImageView iv_activity_share;
    private View headView;
    private ImageView ivBack;
    private SchoolBusLineAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus_line);

        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        loadingView=findViewById(R.id.ly_loading);
        emptyView=findViewById(R.id.empty_list_item);
        iv_activity_share=(ImageView)findViewById(R.id.iv_activity_share);
        refreshListView=(PullToRefreshListView)findViewById(R.id.listview);
        ivBack = (ImageView)findViewById(R.id.back);
        headView= LayoutInflater.from(this).inflate(R.layout.head_school_bus_line,null);
        // The header is added here, before any adapter is set, which is the order older ListView
        // versions require.
        refreshListView.getRefreshableView().addHeaderView(headView);
        initIndicator(refreshListView);
    }

    @Override
    protected void setListenerToView() {
        ivBack.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Marks a pending pull-down; the handler clears both flags and completes the
                // refresh when the response comes back.
                isFresh = true;
                isDownFresh = true;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                isFresh = true;
                // isDownFresh is not cleared here, so if it is still set the page moves up and
                // back down again in doQuery.
                isUpFresh = true;
                requestNetworkData();
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count makes position index lineBeans: with one header, a
                // tap on the first line gives 1 - 1 = 0.
                position=position-refreshListView.getRefreshableView().getHeaderViewsCount();
                Log.i(TAG, "onItemClick: position="+position+",id="+id);
            }
        });

    }

    /**
     * 是否再刷新
     */
    private boolean isFresh = true;
    private boolean isDownFresh = true;
    /**
     * Cleared when a pull-up fails or returns no lines, so further pull-ups stop raising pageNum.
     */
    protected boolean isUpFresh = false;
    private boolean hasNextPage=true;
    /**
     * Builds the paged query from the current user id, class id and pageNum, and adjusts pageNum
     * first.
     */
    private JsonRequest doQuery(){
        JsonRequest request=new JsonRequest();
        request.put("cmd","41");
        request.put("action","15");
        request.put("tid",getApp().getMy().getId());
        request.put("cid",getApp().getCid());

        // Example: on page 3, a pull-up with hasNextPage gives page 4, and a pull-down on 4 gives
        // 3; with both flags set the page ends unchanged, and a pull-down on page 1 stays on 1.
        if(isUpFresh&&hasNextPage){
            pageNum++;
        }
        if(isDownFresh&&pageNum>1){
            pageNum--;
        }
        request.put("currpage",""+pageNum);
        return request;
    }

    @Override
    protected void requestNetworkData() {
        if (!checkNetState()) {
            return;
        }
        JSONObject obj = doQuery().getJsonObject();
        LogUtil.d(TAG,obj.toString());

        // The request is tagged with TAG, and its result comes back asynchronously through the
        // callbacks below.
        MyRequest.requestPost("http://www.jsonserver.example/jsonclient", obj, TAG,
                new VolleyInterface(){

                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        parseResult(result);
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error.toString());
                        // Failures go through the handler, so every UI change after a response
                        // happens in handleMessage.
                        handler.sendEmptyMessage(WHAT_GET_DATA_FAILED);
                    }
                });

    }
    private final int WHAT_GET_DATA_SUCCEE = 0,WHAT_GET_DATA_FAILED=1;
    /**
     * Created with the no-argument constructor during field initialisation on the main thread, so
     * messages are handled on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The empty view appears only if nothing was loaded before; a failed pull-up also
                // ends paging.
                case WHAT_GET_DATA_FAILED:
                    loadingView.setVisibility(View.GONE);
                    if (lineBeans.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (isFresh) {
                        isFresh = false;
                        refreshListView.onRefreshComplete();
                        if (isDownFresh) {
                            isDownFresh = false;
                        }
                        if (isUpFresh) {
                            isUpFresh = false;
                            hasNextPage=false;
                        }
                    }
                    break;
                case WHAT_GET_DATA_SUCCEE:
                    loadingView.setVisibility(View.GONE);

                    // A new adapter is built over the current lineBeans on each success with data,
                    // and paging is re-enabled.
                    if (lineBeans.size()>0) {
                        adapter = new SchoolBusLineAdapter(SchoolBusLineActivity.this,
                                lineBeans);
                        refreshListView.setAdapter(adapter);
                        refreshListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        hasNextPage=true;
                    }

                    if (isFresh) {
                        if (isDownFresh) {
                            // After a pull-down the list returns to its top.
                            refreshListView.getRefreshableView()
                                    .setSelection(0);
                            isDownFresh = false;
                        }
                        if (isUpFresh) {
                            // Positions count the header, so with 12 lines position 12 is the last
                            // line, placed 40 px below the top of the list.
                            refreshListView.getRefreshableView().setSelectionFromTop(lineBeans.size(), 40);
                            // An empty pull-up result stops paging and tells the user there is no
                            // more data.
                            if (lineBeans.size() == 0) {

                                hasNextPage=false;

                                Util.showToast(SchoolBusLineActivity.this,getString(R.string.error_no_more_data));
                            }
                            isUpFresh = false;
                        }
                        isFresh = false;
                        refreshListView.onRefreshComplete();

                    }else{
                        // A load that did not come from a pull and returned nothing hides the list
                        // in favour of the empty view.
                        if(lineBeans.size()==0){
                            refreshListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }

                    break;
            }
        }
    };

    /**
     * The json argument is not read; the twelve entries are built here, replace lineBeans and
     * trigger the success branch of the handler.
     */
    protected void parseResult(JSONObject json) {
        // 临时数据List
        List<LineBean> tempData = new ArrayList<>();
        tempData.add(new LineBean("TCL国际E城-1"));
        tempData.add(new LineBean("TCL国际E城-2"));
        tempData.add(new LineBean("TCL国际E城-3"));
        tempData.add(new LineBean("TCL国际E城-4"));
        tempData.add(new LineBean("TCL国际E城-5"));
        tempData.add(new LineBean("TCL国际E城-6"));
        tempData.add(new LineBean("TCL国际E城-7"));
        tempData.add(new LineBean("TCL国际E城-8"));
        tempData.add(new LineBean("TCL国际E城-9"));
        tempData.add(new LineBean("TCL国际E城-10"));
        tempData.add(new LineBean("TCL国际E城-11"));
        tempData.add(new LineBean("TCL国际E城-12"));
        lineBeans = tempData;
        handler.sendEmptyMessage(WHAT_GET_DATA_SUCCEE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // The soft keyboard is hidden before the activity finishes.
                hideSoftInputView();
                finish();
                overridePendingTransition(
                        R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page under the same name that onPause ends.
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
