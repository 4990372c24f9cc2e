/*
 * Shows the groups that match a search keyword in a pull-to-refresh list, loading them one page at
 * a time from a JSON server, and passes a joined group back to the caller. onCreate reads the
 * keyword, wires up the list and calls fetchData2. fetchData2 builds the query in doQuery on a
 * worker thread and queues a Volley request. doResult turns the reply into string maps and posts
 * WHAT_SUCCESS or WHAT_FAILED to handler. handler then updates the list, the empty view and the
 * refresh flags. The flags isFresh, isDownFresh, isUpFresh and mPageNum are shared: doQuery reads
 * them to choose the page, and handler clears them once a reply arrives.
 */
package io.rong.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.adapter.SearchGroupResultAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupResultActivity extends LemiActivity {
    public static int RESULT_FRIEND = 0;

    public static int RESULT_GROUP = 1;
    SearchGroupResultAdapter adapter;

    AlertDialog alertDialog;

    RelativeLayout empty;

    private PullToRefreshListView listView;

    private String mFriendInfo;
    private String TAG = SearchGroupResultActivity.class.getSimpleName();
    private int type = 0;
    /**
     * These are the rows on screen, and item clicks index into this list. handler replaces the
     * whole list with each non-empty page rather than appending to it.
     */
    ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
    private String keyword = "";
    private final int WHAT_SUCCESS = 0;
    private final int WHAT_FAILED = 1;
    /**
     * Set to false when a pull-up page comes back empty or fails, which stops doQuery from
     * advancing mPageNum. Any non-empty page sets it back to true.
     */
    private boolean hasNextPage = true;
    /**
     * Created on the thread that builds the activity, so every view change in handleMessage
     * happens there, even though doResult may post from elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SUCCESS:
                    mLoadingView.setVisibility(View.GONE);
                    ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
                    // An empty page leaves the previous rows and adapter in place, so the list
                    // keeps showing the last non-empty page.
                    if (temp.size() > 0) {
                        result = temp;
                        adapter = new SearchGroupResultAdapter(SearchGroupResultActivity.this,
                                result);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                        hasNextPage = true;
                    }
                    if (isFresh) {
                        if (isDownFresh) {// 下拉刷新
                            listView.getRefreshableView().setSelection(0);
                            isDownFresh = false;
                        }
                        if (isUpFresh) { //上拉加载
                            // Scrolls to the row whose index equals the row count, 40 pixels from
                            // the top. For example, with 10 rows it selects position 10.
                            listView.getRefreshableView().setSelectionFromTop(result.size(), 40);
                            if (temp.size() == 0) {
                                hasNextPage = false;
                                Toast.makeText(SearchGroupResultActivity.this, getString(R.string.error_no_more_data), Toast.LENGTH_SHORT).show();
                            }
                            isUpFresh = false;
                        }
                        isFresh = false;
                        listView.onRefreshComplete();
                    } else {
                        // The empty view replaces the list only on a load that is not a refresh
                        // and when no rows have ever arrived.
                        if (result.size() == 0) {
                            listView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case WHAT_FAILED:
                    // On failure all refresh flags are cleared so the next pull starts clean, and
                    // a failed pull-up also stops further paging.
                    if (isFresh) {
                        isFresh = false;
                        listView.onRefreshComplete();
                        if (isDownFresh) {// 下拉刷新
                            isDownFresh = false;
                        }
                        if (isUpFresh) { //上拉加载
                            isUpFresh = false;
                            hasNextPage = false;
                        }
                    }
                    mLoadingView.setVisibility(View.GONE);
                    showDialogOne(SearchGroupResultActivity.this, getString(R.string.txt_tip), getString(R.string.query_failed));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        setBackEvent();
        keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getIntExtra("type", RESULT_FRIEND);
        mLoadingView = findViewById(R.id.ly_loading);
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new SearchGroupResultAdapter(this, result);
        listView.setAdapter(adapter);
        initIndicator(listView);
        initRefreshListener(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Converts the list position to an index in result when position runs ahead of id.
                // For example, position 3 with id 2 gives index 2, and position 2 with id 2 stays
                // 2.
                int i = position > id ? position - 1 : position;
                Intent intent = new Intent(SearchGroupResultActivity.this, JoinGroupActivity.class);
                intent.putExtra("groupid", result.get(i).get("groupid"));
                // onActivityResult ignores the request code 300 and acts only on the result code.
                startActivityForResult(intent, 300);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        fetchData2();
    }

    @Override
    public void fetchData2() {
        // When checkNetState returns false, nothing is sent and handler receives no message.
        if (checkNetState()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // doQuery runs here on the worker thread, so mPageNum changes before the
                    // request is queued.
                    JsonRequest jsonRequest = doQuery();
                    JSONObject request = jsonRequest.getJsonObject();
                    LogUtil.d(TAG, request.toString());

                    JsonObjectRequest req = new JsonObjectRequest("http://www.teacher-app.example/jsonclient", request, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.d(TAG, response.toString());
                            mFriendInfo = response.toString();
                            doResult(response);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.sendEmptyMessage(WHAT_FAILED);
                            LogUtil.d(TAG, error);
                        }
                    });
                    getApp().addToRequestQueue(req);
                }
            }).start();

        }

    }

    private void doResult(JSONObject jo) {
        try {
            // The reply must have code "0" and a body array. A missing code key or a parse error
            // throws and is caught below, so every bad reply ends as WHAT_FAILED.
            if ("0".equals(jo.getString("code")) && jo.has("body")) {
                JSONArray array = jo.getJSONArray("body");
                ArrayList<HashMap<String, String>> tempResult = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // optString puts an empty string for any missing key, so each map always holds
                    // all seven keys.
                    hashMap.put("id", jsonObject.optString("id"));
                    hashMap.put("groupid", jsonObject.optString("groupid"));
                    hashMap.put("groupname", jsonObject.optString("groupname"));
                    hashMap.put("introduction", jsonObject.optString("introduction"));
                    hashMap.put("announce", jsonObject.optString("announce"));
                    hashMap.put("photourl", jsonObject.optString("photourl"));
                    hashMap.put("opertime", jsonObject.optString("opertime"));
                    tempResult.add(hashMap);
                }

                Message msg = new Message();
                msg.obj = tempResult;
                msg.what = WHAT_SUCCESS;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(WHAT_FAILED);
            }
        } catch (Exception ex) {
            handler.sendEmptyMessage(WHAT_FAILED);
            LogUtil.d("lemi", "qry classcontact", ex);
        }
    }


    /**
     * Builds the search command with the keyword and a page number chosen from the refresh flags.
     * For example, mPageNum 2 with a pull-up and hasNextPage true sends page 3. A pull-down from
     * page 3 sends page 2. A pull-down at page 1 stays at page 1.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "14");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("content", keyword);
        if (isUpFresh && hasNextPage) {
            mPageNum += 1;
        }
        if (isDownFresh && mPageNum > 1) {
            mPageNum -= 1;
        }
        req.put("currpage", mPageNum + "");
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 from JoinGroupActivity is passed straight on: its groupid and groupname
        // go to this activity's caller with the same code, and this screen closes.
        if (resultCode == 200) {
            Intent i = new Intent();
            i.putExtra("groupid", data.getStringExtra("groupid"));
            i.putExtra("groupname", data.getStringExtra("groupname"));
            setResult(200, i);
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
    }
}
