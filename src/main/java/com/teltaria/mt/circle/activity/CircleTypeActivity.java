/*
 * Shows a pull-to-refresh grid of circle categories loaded from the server and returns the chosen
 * one to the caller. onCreate sets up the views and calls fetchData only when the network is
 * available. fetchData posts the query built by doQuery, and its success callback passes the
 * response text to showData. showData parses it with parseRows, binds the rows to the adapter, and
 * lets initList switch visibility. mTypeRows is shared by the adapter and onItemClick, so a tap
 * indexes the same list the grid shows; a category or title tap finishes with result code 103 and
 * the extras "label" and "name".
 */
package com.teltaria.mt.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mt.circle.adapter.CircleTypeListAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static String TAG = CircleTypeActivity.class.getSimpleName();
    private PullToRefreshGridView mGridView;
    private CircleTypeListAdapter mTypeAdapter;
    /**
     * Each row is a map with the keys "id", "labelname" and "photourl". The field stays null until
     * the first successful response, and showData replaces the whole list each time it runs.
     */
    private List<HashMap<String, String>> mTypeRows;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_type);
        mGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mLoadingView = findViewById(R.id.ly_loading);
        mTypeAdapter = new CircleTypeListAdapter(this, mTypeRows, R.layout.item_circle_type);
        mGridView.setOnItemClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_title_type).setOnClickListener(this);
        // Without a network no request is sent, so the loading view stays visible and the grid
        // gets no rows.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
        } else {
            fetchData();
        }
    }

    private void fetchData() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // The loading view is hidden on both outcomes. An error is only logged, which leaves the
        // grid without an adapter.
        MyRequest.requestPost("http://api.example/jsonclient",
                request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        mLoadingView.setVisibility(View.GONE);
                        showData(result.toString());
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        mLoadingView.setVisibility(View.GONE);
                        LogUtil.d(TAG, error);
                    }
                });
    }

    /**
     * The query carries fixed cmd and action values, the app-wide cid, and the current user's id
     * as tid.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "8");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        return req;
    }

    protected void showData(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // A code other than "0" is ignored without any message. Any exception during parsing
            // is caught below and only logged.
            if ("0".equals(jo.getString("code"))) {
                // A missing or empty body goes through parseRows(null), which yields an empty
                // list, so mTypeRows is never null after this branch.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    mTypeRows = parseRows(ja);
                } else {
                    mTypeRows = parseRows(null);
                }
                mTypeAdapter.bindData(mTypeRows);
                mTypeAdapter.setPos(mTypeRows.size());
                mGridView.setAdapter(mTypeAdapter);
                initList();
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Turns each body element into a map of id, labelname and photourl. id is required: an element
     * without it throws, is logged and is skipped, so the result can be shorter than the array.
     * The other two fields fall back to empty strings through optString. For example, three
     * elements where the second lacks id give two rows.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject json;
                try {
                    json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("labelname", json.optString("labelname"));
                    hash.put("photourl", json.optString("photourl"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", TAG, ex);
                }
            }
        }
        return listvalue;
    }

    private void initList() {
        LogUtil.d(TAG, "" + mTypeRows.size());
        // An empty list makes the grid INVISIBLE, so it keeps its space and the empty-list view
        // stays shown. When there are rows, that view is set to GONE.
        if (mTypeRows == null || mTypeRows.isEmpty()) {
            mGridView.setVisibility(View.INVISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            RelativeLayout rl_content_list = (RelativeLayout) findViewById(R.id.empty_list_item);
            rl_content_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // position indexes mTypeRows directly. This matches the grid because showData bound the
        // adapter to this same list.
        String label = mTypeRows.get(position).get("id");
        // The launching Intent is reused as the result, so any extras it was started with come
        // back alongside label and name.
        Intent intent = getIntent().putExtra("label", label);
        intent.putExtra("name",mTypeRows.get(position).get("labelname"));
        setResult(103,intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_title_type:
                // label "0" selects the main circle
                Intent intent = getIntent().putExtra("label", "0");
                intent.putExtra("name",getString(R.string.txt_main_circle));
                setResult(103,intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same key. An event is also
        // counted on every resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.circle_type);
        MobclickAgent.onEvent(this, UmengEventKey.circle_type);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.circle_type);
    }
}
