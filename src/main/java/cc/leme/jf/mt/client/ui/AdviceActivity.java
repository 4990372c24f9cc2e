/*
 * Pull-to-refresh list of feedback entries, with buttons to write new feedback and to open an
 * entry's replies. onCreate first shows the data cached under TAG, then calls fetchData2 when the
 * network is up. fetchData2 builds a page request through doQuery and passes the answer to
 * showData, which parses, sorts and appends rows. Paging and refresh state (mPageNum, rows,
 * mRowsTotal, pos and the isFresh, isUpFresh, isDownFresh flags) are inherited from LemiActivity
 * and shared by these methods. A result code of 1 from either child screen reloads from page 1.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.more.adapter.AdviceAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.FeedbackActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *意见反馈
 */
public class AdviceActivity extends LemiActivity {
    /**
     * Also the key handed to showLocalData for the cached list.
     */
    private static final String TAG = AdviceActivity.class.getSimpleName();
    private PullToRefreshListView mListView;
    private AdviceAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice);
        setBackEvent();

        mLoadingView = findViewById(R.id.ly_loading);

        // The adapter is built over mRowsTotal, the accumulated rows of all loaded pages.
        adapter = new AdviceAdapter(this, mRowsTotal, R.layout.adviceitem);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        initIndicator(mListView);
        initRefreshListener(mListView);
        setItemClickEvent();
        showLocalData(TAG);//显示缓存的数据
        setNewEvent();
        if(checkNetState()){
            fetchData2();//获取网络数据
        }
    }

    @Override
    public void fetchData2() {
        // doQuery may advance mPageNum for a pull-up. Saving it first lets a failure roll back: on
        // page 2 a pull-up asks for 3, and an error returns it to 2, so the next pull-up requests
        // 3 again.
        final int prevPage = mPageNum;
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // Requests are tagged "60", the same value as cmd.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, "60", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(response.toString());
                // showData ends a refresh only on code 0: any other answer ends it as a failure does.
                if (isFresh) {
                    mPageNum = prevPage;
                    mListView.onRefreshComplete();
                    isDownFresh = false;
                    isUpFresh = false;
                    isFresh = false;
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                // The page is restored on every error, even when no refresh gesture is active.
                mPageNum = prevPage;
                if (isFresh) {
                    mListView.onRefreshComplete();
                    isDownFresh = false;
                    isUpFresh = false;
                    isFresh = false;
                }
                LogUtil.d(TAG, error);
            }
        });

    }

    private void setNewEvent() {
        Button back = (Button) findViewById(R.id.btn_new);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(AdviceActivity.this, FeedbackActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    private void setItemClickEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Turns the clicked list position into an index of mRowsTotal: position 3 with id
                // 2 reads mRowsTotal.get(2).
                if (pos > id) pos--;
                LogUtil.d("advice", "tag clicked:" + view.getTag() + "," + mRowsTotal.get(pos).get("content"));
                Intent i = new Intent(AdviceActivity.this, AdviceReplyActivity.class);
                i.putExtra("id", mRowsTotal.get(pos).get("id"));
                // The child screen's "title" comes from the "types" field that parseRows stored
                // under that key.
                i.putExtra("title", mRowsTotal.get(pos).get("title"));
                i.putExtra("content", mRowsTotal.get(pos).get("content"));
                startActivityForResult(i, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }


    /**
     * Always asks for the fixed range 2000-01-01 to 2099-01-01. A pull-up moves from page 1 to 2,
     * and from later pages only if the last batch was not empty, so after an empty page the same
     * page is requested again. A pull-down resets to page 1.
     */
    private JsonRequest doQuery() {
        JsonRequest req=new JsonRequest();

        req.put("cmd","60");
        req.put("action", "1");
        req.put("cid",getApp().getCid());

        req.put("tid","0");
        req.put("datetime","2000-01-01");
        req.put("datetime1","2099-01-01");

        if (isUpFresh) {
            if (mPageNum==1) {
                mPageNum++;
            } else if (rows.size() != 0) {//停到底部
                mPageNum++;
            }
        }
        if (isDownFresh) {
            mPageNum=1;
        }

        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }

    /**
     * Maps each element to id, content, opertime, and types stored as "title". An element missing
     * any of these throws and is logged and skipped, while the rest are kept. A null array gives
     * an empty list. The sort compares opertime strings in reverse, and only within this page, not
     * across mRowsTotal.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<>();
                    hash.put("id",json.getString("id"));
                    hash.put("content", json.getString("content"));
                    hash.put("opertime", json.getString("opertime"));
                    hash.put("title",json.getString("types"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }

            if (!listvalue.isEmpty())//降序排列
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
        }
        return listvalue;
    }
    /**
     * Shows the list when the latest batch has rows, otherwise hides it and shows the empty
     * placeholder text.
     */
    private void initList() {
        LogUtil.d(TAG, rows.size() + "");
        if (rows != null && !rows.isEmpty()) {
            mListView.setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
        } else {
            Util.setEmptyListItemVisible(this, getMyString(R.string.tip_happy_is_power));
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only on code "0"; a missing or empty "body" yields an empty batch. Page 1 clears
     * mRowsTotal, reattaches the adapter and updates the empty state. Any exception, such as
     * malformed JSON, is logged and swallowed, which leaves isFresh set for fetchData2 to clear.
     */
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }

                if (rows != null) {
                    if (mPageNum==1) mRowsTotal.clear();
                    // Records the row count before appending: with 20 rows and a batch of 10, pos
                    // is 20, and a pull-up scrolls to the first new row 40 pixels from the top.
                    pos=mRowsTotal.size();//saved

                    mRowsTotal.addAll(rows);

                    adapter.bindData(mRowsTotal);
                }

                if (mPageNum==1) {
                    mListView.setAdapter(adapter);
                    initList();
                    adapter.notifyDataSetChanged();
                }

                if(isFresh) {
                    mListView.onRefreshComplete();
                    if(isDownFresh) {
                        mListView.getRefreshableView().setSelection(0);
                        isDownFresh=false;
                    }
                    if(isUpFresh) {

                        adapter.notifyDataSetChanged();
                        mListView.getRefreshableView().setSelectionFromTop(pos, 40);

                        // An empty batch on pull-up means the end of the list and shows the
                        // no-more-data toast.
                        if (rows.size() == 0) Toast.makeText(this,getMyString(R.string.error_no_more_data),Toast.LENGTH_SHORT).show();
                        isUpFresh=false;
                    }
                    isFresh=false;
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData",ex);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("onActivityResult", "onActivityResult" + requestCode + "," + resultCode);
        // Only result code 1 reloads; with no refresh flag set, showData treats it as a fresh page
        // 1 and replaces all rows.
        if (resultCode == 1&&checkNetState()) {
            mPageNum=1;
            fetchData2();
        }
    }

    /**
     * Reports this screen to Umeng analytics, starting the page timer and counting one event per
     * resume.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.my_feedback);
        MobclickAgent.onEvent(this, UmengEventKey.my_feedback);
    }

    /**
     * Ends the Umeng page timer started in onResume.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.my_feedback);
    }
}
