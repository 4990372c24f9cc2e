/*
 * Shows the praise entries for one item, identified by the "id" extra passed into newInstance,
 * together with the count of entries loaded. onCreate reads masterid from the arguments, and
 * onCreateView builds the list and calls fetchData when the network check passes. fetchData posts
 * a query built by doQuery, and its success callback hands the response text to showData. showData
 * parses the rows with parseRows, replaces or appends them in the inherited mRowsTotal, and
 * updates the list position and refresh state. Paging uses the inherited flags isUpFresh,
 * isDownFresh and isFresh together with mPageNum.
 */
package com.norneren.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.more.adapter.PublishPraiseAdapter;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.fragment.SingleFragment;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishPraiseFragment extends SingleFragment {
    private PublishPraiseAdapter adapter;

    private static final String TAG = PublishPraiseFragment.class.getSimpleName();

    /**
     * Id of the item whose praise entries are listed; sent as masterid in every query, and null if
     * no arguments were set.
     */
    private String masterid;
    private TextView mPraise;
    private TextView mPraiseText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            masterid = bundle.getString("id");

        }
    }

    /**
     * Copies only the "id" extra from the intent into the fragment arguments, where onCreate picks
     * it up.
     */
    public static PublishPraiseFragment newInstance(Intent argument) {
        Bundle bundle = new Bundle();
        bundle.putString("id", argument.getStringExtra("id"));
        PublishPraiseFragment publishPriseFragement = new PublishPraiseFragment();
        publishPriseFragement.setArguments(bundle);
        return publishPriseFragement;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_more_publish_reply, null);
        mLoadingView = view.findViewById(R.id.ly_loading);
        empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);
        mPraise = (TextView) view.findViewById(R.id.tv_publish_reply_total);
        mPraiseText = (TextView) view.findViewById(R.id.tv_publish_praise);
        mPraiseText.setText(getResources().getString(R.string.normal_praise));
        // The adapter is built over mRowsTotal, and showData binds that same list again after each
        // change.
        adapter = new PublishPraiseAdapter(getActivity(), mRowsTotal, R.layout.adviceitem);
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);

        // 添加刷新界面
        initIndicator(mListView);
        initRefreshListener(mListView);
        if (checkNetState()) {
            fetchData();
        }
        return view;
    }

    @Override
    public void fetchData() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());

        String url = "http://www.server.example/jsonclient";
        String tag = "60";
        MyRequest.requestPost(url, request, tag, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(response.toString());
                // The counter shows the number of rows loaded so far, not a server total, so it
                // grows as more pages arrive.
                mPraise.setText(String.valueOf(mRowsTotal.size()));
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                finishRefresh();
            }
        });

    }

    /**
     * Builds the query and moves mPageNum. On pull-up, page 1 always goes to 2, while a later page
     * moves on only if the last parsed rows were not empty, so after an empty page 3 the next
     * pull-up asks for page 3 again. Pull-down resets to page 1, and since it is checked last it
     * wins if both flags are set.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "13");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("masterid", masterid);
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else {
                if (rows.size() != 0) {
                    mPageNum++;
                }
            }
        }
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }


    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // Only code "0" is handled. Any other code leaves the list as it was and ends any
            // refresh in progress. A missing "code" key throws and is caught below.
            if ("0".equals(jo.getString("code"))) {
                // An absent or empty body is treated as zero rows rather than an error.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    // parseRows(null) returns an empty list, so rows is never null past this
                    // point.
                    rows = parseRows(null);
                }
                if (rows != null) {
                    // Page 1 replaces what was loaded before; later pages append.
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    // pos remembers where the new rows start, for example 20 when 20 rows were
                    // already shown, so a pull-up can scroll to them.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }

                if(mPageNum==1){
                    mListView.setAdapter(adapter);
                    initList();
                    adapter.notifyDataSetChanged();
                }

                if (isFresh) {
                    mListView.onRefreshComplete();
                    // 下拉刷新，回到第一页
                    if (isDownFresh) {
                        mListView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }
                    // 如果是上拉，则定位到以前的位置
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Places the first newly loaded row 40 pixels below the top of the list.
                        mListView.getRefreshableView().setSelectionFromTop(pos, 40);
                        // An empty page on pull-up is reported to the user as no more data.
                        if (rows.size() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_more_data),Toast.LENGTH_SHORT).show();
                        }

                        isUpFresh = false;
                    }

                    isFresh = false;
                }
            } else {
                finishRefresh();
            }
        } catch (Exception ex) {
            // Parse failures are logged and end any refresh in progress.
            LogUtil.d("showData", ex);
            finishRefresh();

        }

    }


    /**
     * Turns each body object into a map of mobile, opername, opertime and photourl. mobile and
     * opertime are required: if either is missing, getString throws, and that entry is logged and
     * skipped. opername and photourl default to an empty string.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("mobile", json.getString("mobile"));
                    hash.put("opername", json.optString("opername"));
                    hash.put("opertime", json.getString("opertime"));
                    hash.put("photourl", json.optString("photourl"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts newest first by comparing opertime as plain strings, which matches time
                // order only when all values share one fixed-width format.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }
}
