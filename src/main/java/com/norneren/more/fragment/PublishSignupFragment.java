/*
 * Shows the sign-up rows for one item and three totals above the list, with pull-down and pull-up
 * refresh. newInstance passes the "id" extra to onCreate as masterid. onCreateView builds the
 * views and adapter and calls fetchData, which posts a cmd 70 query made by doQuery. The success
 * callback gives the JSON to showData, which fills temMap for the totals and adds parsed rows to
 * the inherited mRowsTotal. The inherited paging flags are read by doQuery before each request and
 * cleared by showData after it; refresh(int) sets isDelete so the next response updates only the
 * totals.
 */
package com.norneren.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.more.adapter.PublishSignupAdapter;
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

public class PublishSignupFragment extends SingleFragment implements CommonAdapter.CallBack{
    private final static  String TAG = PublishSignupFragment.class.getSimpleName();
    private PublishSignupAdapter adapter;
    /**
     * Holds the totals from the first "count" entry and stays null until a response has one; a
     * response without "count" leaves the previous totals in place.
     */
    private  HashMap<String,String> temMap;
    private String masterid;
    private TextView mSignup, mPayMoney,mPayTotal;
    /**
     * Set by refresh(int) and cleared by the next code "0" response, which then skips the list
     * update.
     */
    private boolean  isDelete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null) {
            // masterid stays null when no arguments were set; it is sent as the query's masterid
            // and given to the adapter.
            masterid = bundle.getString("id");
        }
    }
    public static PublishSignupFragment newInstance(Intent argument) {
        Bundle bundle = new Bundle();
        // Only the "id" extra is carried over, under the same key that onCreate reads back.
        bundle.putString("id", argument.getStringExtra("id"));
        PublishSignupFragment publishSignupFragement = new PublishSignupFragment();
        publishSignupFragement.setArguments(bundle);
        return publishSignupFragement;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_more_publish_signup,null);
        mLoadingView = view.findViewById(R.id.ly_loading);
        empty = (RelativeLayout)view.findViewById(R.id.empty_list_item);
        mSignup = (TextView)view.findViewById(R.id.tv_publish_signup_total);
        mPayMoney = (TextView)view.findViewById(R.id.tv_publish_pay_money);
        mPayTotal = (TextView)view.findViewById(R.id.tv_publish_pay_total);
        adapter = new PublishSignupAdapter(getActivity(), mRowsTotal, R.layout.item_more_signup);
        adapter.setIntentData(masterid);
        // Registering this fragment as the callback lets the adapter trigger refresh(int).
        adapter.setCallBack(this);
        mListView = (PullToRefreshListView)view.findViewById(R.id.listview);
        initIndicator(mListView);
        initRefreshListener(mListView);
        // With no network the first request is skipped and the view is returned without data.
        if(checkNetState()){
            fetchData();
        }
        return view;
    }

    @Override
    public void fetchData() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-server.example/jsonclient", request,"70", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                // 隐藏加载动画
                mLoadingView.setVisibility(View.GONE);
                // 解析返回数据
                showData(result.toString());
                // 设置头
                if(temMap!=null){
                    mSignup.setText(temMap.get("actionnum"));
                    mPayMoney.setText(temMap.get("paynum"));
                    mPayTotal.setText(temMap.get("priceTotal"));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                //网络错误,隐藏动画loading
                mLoadingView.setVisibility(View.GONE);
                // The refresh state is ended on failure, as showData does for a code other than
                // "0".
                finishRefresh();
                // isAdded keeps the toast from being shown when the callback arrives after the
                // fragment has been detached.
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                LogUtil.d(TAG, error);

            }
        });
    }
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "5");
        req.put("cid",LemiApp.getInstance().getCid());
        req.put("tid",LemiApp.getInstance().getMy().getId());
        req.put("masterid",masterid);
        // Pull-up always moves on from page 1, but from later pages only when the last page had
        // rows, so an empty page is asked for again; for example, page 3 returning 0 rows leaves
        // currpage at 3.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else if (rows.size() != 0) {
                mPageNum++;
            }

        }
        // This check runs after the pull-up check, so if both flags are set the request restarts
        // at page 1.
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }
    protected void showData(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // Any code other than "0" ends the refresh and leaves the list and totals unchanged.
            if ("0".equals(jo.getString("code"))) {
                if(jo.has("count")&&jo.getJSONArray("count").length()>=1){
                    JSONObject jsonObject = jo.getJSONArray("count").getJSONObject(0);
                    temMap = new HashMap<String,String>();
                    temMap.put("priceTotal",jsonObject.optString("price")); //总收入
                    temMap.put("paynum",jsonObject.optString("paynum")); //已付款
                    temMap.put("actionnum",jsonObject.optString("actionnum")); //已报名
                }
                // A refetch started by refresh(int) updates only temMap; the rows and refresh
                // flags stay as they were.
                if(isDelete){
                    isDelete = false;
                }else {
                    //身体bady
                    if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                        JSONArray ja = jo.getJSONArray("body");
                        rows = parseRows(ja);
                    } else {
                        // parseRows(null) returns an empty list, so rows is not null here and an
                        // empty body still goes through the paging steps.
                        rows = parseRows(null);
                    }
                    if (rows != null) {
                        // Page 1 drops the old rows; pos marks where the new page starts, so with
                        // 20 existing rows pos is 20 and pull-up scrolls to the first new row.
                        if (mPageNum == 1) {
                            mRowsTotal.clear();
                        }
                        pos = mRowsTotal.size();
                        mRowsTotal.addAll(rows);
                        adapter.bindData(mRowsTotal);
                    }
                    if (mPageNum == 1) {
                        // Only page 1 reattaches the adapter and reruns initList; later pages rely
                        // on the bindData call above.
                        mListView.setAdapter(adapter);
                        initList();
                        adapter.notifyDataSetChanged();
                    }
                    if (isFresh) {
                        mListView.onRefreshComplete();
                        if (isDownFresh) {
                            mListView.getRefreshableView().setSelection(0);
                            isDownFresh = false;
                        }
                        if (isUpFresh) {
                            adapter.notifyDataSetChanged();
                            mListView.getRefreshableView().setSelectionFromTop(pos, 40);
                            // An empty page after pull-up shows the no-more-data toast.
                            if (rows.size() == 0) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_no_more_data), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            isUpFresh = false;
                        }
                        isFresh = false;
                    }
                }
            } else {
                finishRefresh();
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
            finishRefresh();
        }
    }

    /**
     * Returns a new list, empty for null input; an entry that fails to parse is logged and
     * skipped, and missing keys become empty strings through optString.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.optString("id"));
                    hash.put("reservemobile", json.optString("reservemobile"));
                    hash.put("price", json.optString("price"));
                    hash.put("opertime", json.optString("opertime"));
                    hash.put("cphotourl", json.optString("cphotourl"));
                    hash.put("state", json.optString("state"));
                    hash.put("userid", json.optString("userid")); //用户id
                    hash.put("usertype", json.optString("usertype"));
                    hash.put("name", json.optString("name"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts newest first by comparing opertime as plain strings, so the order follows
                // time only when the strings share one fixed-width format.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(
                                object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    @Override
    public void refresh(int pos) {
        // pos is ignored; the refetch uses the current mPageNum and flags, and isDelete makes
        // showData skip the list.
        isDelete = true;
        fetchData();
    }

    @Override
    public void refresh(int type, int pos) {

    }
}
