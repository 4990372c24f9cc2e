/*
 * Shows a pull-to-refresh list of system messages fetched page by page from the JSON service.
 * onCreate wires the views and listeners and shows locally cached data, then calls fetchData2 if
 * the network is up. fetchData2 builds its query through doQuery, which moves the page number
 * according to the pull direction, and hands the response string to showData. showData parses rows
 * with parseRows, swaps them into the adapter and clears the refresh flags kept by the base class;
 * the error callback clears the same flags. hasNextPage decides whether a pull-up advances the
 * page.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.more.adapter.SystemMessageAdapter;
import com.norneren.more.bean.SystemMessageBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMessageActivity extends LemiActivity {
    private static final String TAG = SystemMessageActivity.class.getSimpleName();
    private PullToRefreshListView mListView;
    private SystemMessageAdapter adapter;
    RelativeLayout rlEmpty;
    /**
     * Holds only the rows of the page last shown: showData replaces it rather than appending, and
     * item clicks index into it.
     */
    private List<SystemMessageBean> data = new ArrayList<>();
    private List<SystemMessageBean> totalData = new ArrayList<>();

    /**
     * Set false when a pull-up returns no rows or fails, and back to true whenever a page with
     * rows arrives; while false, doQuery does not advance the page.
     */
    private boolean hasNextPage = true;//是否有下一页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice);
        setBackEvent();
        mLoadingView = findViewById(R.id.ly_loading);
        rlEmpty = (RelativeLayout) findViewById(R.id.empty_list_item);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getMyString(R.string.title_system_msg));
        initIndicator(mListView);
        initRefreshListener(mListView);
        setItemClickEvent();
        // Cached data keyed by TAG is shown before any request, so the list has content while the
        // network call is pending.
        showLocalData(TAG);

        setNewEvent();
        if (checkNetState()) {
            fetchData2();
        }
    }

    @Override
    public void fetchData2() {
        JSONObject submitQuery = doQuery().getJsonObject();
        LogUtil.d(TAG, submitQuery.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, submitQuery, "60", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                mLoadingView.setVisibility(View.GONE);
                // showData parses this string again and also finishes any running pull refresh.
                showData(result.toString());
            }

            @Override
            public void onMyError(VolleyError result) {
                mLoadingView.setVisibility(View.GONE);
                // Only a user-triggered refresh needs its spinner stopped and its direction flags
                // cleared; a failed pull-up also sets hasNextPage false, so the next pull-up does
                // not move the page further.
                if (isFresh) {
                    isFresh = false;
                    mListView.onRefreshComplete();
                    if (isDownFresh) {
                        isDownFresh = false;
                    }
                    if (isUpFresh) {
                        isUpFresh = false;
                        hasNextPage = false;
                    }
                }
                LogUtil.d(TAG, result);
            }
        });
    }

    private void setNewEvent() {
        Button btn = (Button) findViewById(R.id.btn_new);
        // The button is hidden and its click handler is empty, so this screen offers no create
        // action.
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void setItemClickEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // With one header row, a tap that reports pos 3 and id 2 maps to data index 2.
                int position = pos;
                if (position > id) { // 标题占用了一行
                    position = pos - 1;
                }
                LogUtil.d(TAG, data.get(position).toString());
            }
        });
    }

    /**
     * Changes mPageNum as a side effect, so calling it twice for one request would move the page
     * twice. From page 1, a pull-up with hasNextPage true requests page 2. A pull-down from page 2
     * requests page 1, and a pull-down at page 1 stays at 1.
     */
    private JsonRequest doQuery() {
        JsonRequest submitQuery = new JsonRequest();
        submitQuery.put("cmd", "73");
        submitQuery.put("action", "2");
        submitQuery.put("cid", getApp().getCid());
        submitQuery.put("tid", "0");
        if (isUpFresh && hasNextPage) {// 上拉
            mPageNum++;
        }
        if (isDownFresh && mPageNum > 1) {// 下拉
            mPageNum--;
        }
        submitQuery.put("currpage", String.valueOf(mPageNum));
        return submitQuery;
    }

    /**
     * Builds one bean per array element and reads each field with optString, so a missing key
     * yields an empty string. An element that cannot be read as an object is logged and skipped,
     * and a null array gives an empty list.
     */
    public List<SystemMessageBean> parseRows(JSONArray jsonArray) {
        List<SystemMessageBean> lists = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    SystemMessageBean systemMsgBean = new SystemMessageBean();
                    systemMsgBean.setId(json.optString("id"));
                    systemMsgBean.setContent(json.optString("content"));
                    systemMsgBean.setMsgtype(json.optString("msgtype"));
                    systemMsgBean.setMsgtypestr(json.optString("msgtypestr"));
                    systemMsgBean.setOpername(json.optString("opername"));
                    systemMsgBean.setOpertime(json.optString("opertime"));
                    systemMsgBean.setOperuser(json.optString("operuser"));
                    lists.add(systemMsgBean);
                } catch (Exception e) {
                    LogUtil.d(TAG, e);
                }
            }
            LogUtil.d(TAG, "System message size " + lists.size());
        }
        return lists;
    }

    @Override
    protected void showData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            List<SystemMessageBean> tempData = new ArrayList<>();
            // Only code "0" can update the list; any other code leaves tempData empty, which leads
            // to the empty view below when no refresh is running.
            if ("0".equals(jsonObject.getString("code"))) {
                if (!jsonObject.has("body") || jsonObject.getJSONArray("body").length() < 1) {
                    tempData = parseRows(null);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    tempData = parseRows(jsonArray);
                }
                // An empty page never replaces the current rows, so a pull-up past the last page
                // keeps the previous page on screen.
                if (tempData.size() > 0) {
                    this.data = tempData;
                    if (adapter == null) {
                        adapter = new SystemMessageAdapter(this, this.data, R.layout.item_system_message);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.bindData(this.data);
                    }
                    hasNextPage = true;
                    mListView.setVisibility(View.VISIBLE);
                    rlEmpty.setVisibility(View.GONE);
                }
            }
            // During a pull refresh an empty result keeps the list visible; only a load that is
            // not a pull refresh switches to the empty view.
            if (!isFresh && tempData.size() == 0) {
                mListView.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.VISIBLE);
            }

            if (isFresh) {
                mListView.onRefreshComplete();
                if (isDownFresh) {
                    mListView.getRefreshableView().setSelection(
                            0); // 下拉到顶加载完成后要定位到顶层
                    isDownFresh = false;
                }
                if (isUpFresh) { // 上拉后到底部加载后定位到前面分界点
                    mListView.getRefreshableView().setSelectionFromTop(
                            this.data.size(), 40);
                    // An empty pull-up result marks the end: hasNextPage false stops doQuery from
                    // incrementing the page, and the user sees a no-more-data toast.
                    if (tempData.size() == 0) {
                        hasNextPage = false;
                        Toast.makeText(this,
                                getMyString(R.string.error_no_more_data),
                                Toast.LENGTH_SHORT).show();
                    }
                    isUpFresh = false;
                }
                isFresh = false;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "onActivityResult" + requestCode + "," + resultCode);
        // Keys on the result code, not the request code: any child that returns result code 1
        // causes a reload from page 1 when the network is available.
        switch (resultCode) {
            case 1:
                if (checkNetState()) {
                    mPageNum = 1;
                    fetchData2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start and timing calls here are paired with the page-end and pause calls in
        // onPause, so the visit duration is recorded.
        MobclickAgent.onPageStart(UmengEventKey.system_message); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(SystemMessageActivity.this,UmengEventKey.system_message);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.system_message);
        MobclickAgent.onPause(this);
    }
}
