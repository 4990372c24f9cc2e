/*
 * Lists pages of grouped articles, four to a row, fetched as JSON from a server. Pulling down
 * reloads from page 1 and pulling up appends the next page. fetchData builds the query through
 * doQuery, which moves the static page counter mPageNum according to the isUpFresh, isDownFresh
 * and isNew flags. showData then parses the reply with parseRows and merges it into mRowsTotal,
 * which ParentsAdapter displays. The pull listeners set the refresh flags before calling
 * fetchData, and showData or the network callbacks clear them, so a new fetch should not start
 * while one is pending.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentsActivity extends LemiActivity {
    private String TAG = "parentsactivity";
    private PullToRefreshListView listView;
    private ParentsAdapter adapter;
    /**
     * Rows parsed from the most recent code-0 reply only. showData replaces it on each such
     * answer, and doQuery reads its size to decide whether a pull-up may advance the page.
     */
    public List<HashMap<String, String>> infoRows;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Static, so every instance of this activity shares it and it outlives recreation. onStop puts
     * it back to 1, and onActivityResult may overwrite it.
     */
    private static int mPageNum = 1;
    /**
     * Marks that the pending request came from a pull gesture, so the widget's refreshing state
     * must be ended when the request returns.
     */
    private boolean isFresh = false; //是否刷新
    private boolean isDownFresh = false; //下拉刷新
    private boolean isUpFresh = false; //上拉刷新
    private boolean isNew = false; // 是否重新显示
    /**
     * Index in mRowsTotal of the first row of the latest page, used to scroll to the newly
     * appended rows after a pull-up.
     */
    public int pos = 0;
    /**
     * Every row loaded since the last page-1 reply. The adapter holds this same list, so rows
     * added here appear once notifyDataSetChanged runs.
     */
    private List<HashMap<String, String>>mRowsTotal = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stuparents);
        adapter = new ParentsAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.listview);

        initIndicator();
        initRefreshListener();
        setBackEvent();
        options = ImageUtil.initImageOptions(null,0);

        showLocalData(TAG);
        // The first load is not a pull, so isFresh stays false and showData leaves the refresh
        // indicator alone. When mPageNum is 1, the reply replaces the list and attaches the
        // adapter.
        if (checkNetState()) {
            showProgress(true);
            fetchData();
        }
    }

    private void initRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The time of this pull becomes the header's last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFresh = true;
                isDownFresh = true;
                fetchData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Only isUpFresh is set here, so doQuery advances the page instead of resetting it
                // to 1.
                isFresh = true;
                isUpFresh = true;
                fetchData();
            }
        });
    }

    private void initIndicator() {
        // The flags (true, false) address only the pull-down header; the footer call below uses
        // (false, true) to address only the pull-up footer.
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放立即刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
    }

    private void fetchData() {
        // Captured before doQuery, which may move mPageNum, so the callbacks can roll the page
        // back. For example, a pull-up from page 2 sends page 3, and an error restores 2.
        final int prevPage = mPageNum;
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());

        String url = "http://www.server.example/jsonclient";

        JsonObjectRequest req = new JsonObjectRequest(url, request,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.d(TAG, response.toString());
                    showProgress(false);
                    showData(response.toString());
                    // showData ends a refresh only on code 0: any other answer ends it as a failure does.
                    if (isFresh) {
                        mPageNum = prevPage;
                        listView.onRefreshComplete();
                        isDownFresh = false;
                        isUpFresh = false;
                        isFresh = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d(TAG, error);
                    showProgress(false);
                    // Any network failure undoes the page move, whether or not the request came
                    // from a pull.
                    mPageNum = prevPage;
                    if (isFresh) {
                        listView.onRefreshComplete();
                        isDownFresh = false;
                        isUpFresh = false;
                        isFresh = false;
                    }
                }
            });
        // The request runs asynchronously, and Volley calls either listener back later on the main
        // thread.
        this.getApp().addToRequestQueue(req);
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "40");
        req.put("action", "1");
        req.put("tid", "0");
        // The fixed cmd, action and tid fields plus the cid from the app object form the query;
        // currpage is added last, once the page number is settled.
        req.put("cid", this.getApp().getCid());

        // A pull-up from page 1 always moves to 2. From a later page it advances only if the last
        // reply held rows, so an empty page is asked for again. Example: at page 3 after 5 rows it
        // sends 4; after 0 rows it resends 3.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum = mPageNum + 1;
            } else {
                if (infoRows.size() != 0) {
                    mPageNum = mPageNum + 1;
                }
            }
        }

        // Checked after the pull-up step, so a down-refresh or isNew always wins and restarts at
        // page 1.
        if (isDownFresh || isNew) {
            mPageNum = 1;
        }

		req.put("currpage", String.valueOf(mPageNum));
        return req;
    }

    /**
     * Each element must carry all twenty fields. A missing one makes getString throw, and only
     * that element is logged and dropped. A null array yields an empty list, never null.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("groupid", json.getString("groupid"));
                    hash.put("id1", json.getString("id1"));
                    hash.put("id2", json.getString("id2"));
                    hash.put("id3", json.getString("id3"));
                    hash.put("id4", json.getString("id4"));
                    hash.put("title1", json.getString("title1"));
                    hash.put("title2", json.getString("title2"));
                    hash.put("title3", json.getString("title3"));
                    hash.put("title4", json.getString("title4"));
                    hash.put("image1", json.getString("image1"));
                    hash.put("image2", json.getString("image2"));
                    hash.put("image3", json.getString("image3"));
                    hash.put("image4", json.getString("image4"));
                    hash.put("contenturl1", json.getString("contenturl1"));
                    hash.put("contenturl2",json.getString("contenturl2"));
                    hash.put("contenturl3",json.getString("contenturl3"));
                    hash.put("contenturl4",json.getString("contenturl4"));
                    hash.put("published1", json.getString("published1"));
                    hash.put("published2", json.getString("published2"));
                    hash.put("published3", json.getString("published3"));
                    hash.put("published4", json.getString("published4"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", "parents", ex);
                }
            }

            if(!listvalue.isEmpty()){
                // Only this page's rows are ordered, by descending character order of published1
                // rather than by parsed dates. Rows already in mRowsTotal are not reordered.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("published1").compareTo(object1.get("published1"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * Switches between the list and the shared empty-list message. It is called only for page-1
     * replies, so an empty later page never hides rows already loaded.
     */
    private void initList(){
        LogUtil.d(TAG, "" + infoRows.size());

        if (infoRows == null || infoRows.isEmpty()) {
            // no data
            Util.setEmptyListItemVisible(ParentsActivity.this, "抱歉，没有查到数据！");
            listView.setVisibility(ListView.INVISIBLE);
            return;
        }else{
            listView.setVisibility(ListView.VISIBLE);
            RelativeLayout emptyListItem = (RelativeLayout) findViewById(R.id.empty_list_item);
            emptyListItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // Any code other than "0" skips everything below, leaving the list and refresh state
            // for onResponse to settle.
            if ("0".equals(jo.getString("code"))) {
                // A missing or empty body still counts as a valid reply with no rows, so a page-1
                // answer without a body clears the list and shows the empty message.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    infoRows = parseRows(ja);
                }else {
                    infoRows = parseRows(null);
                }

                if (infoRows != null) {
                    pos = mRowsTotal.size();
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }

                    // Taken after any page-1 clear, so it indexes the first appended row. With 20
                    // rows loaded and a page 2 of 10, pos is 20.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(infoRows);
                    // bindData stores this very list, not a copy, so later appends reach the
                    // adapter without rebinding.
                    adapter.bindData(mRowsTotal);
                }

                // Setting the adapter only for page 1 avoids resetting the list's scroll position
                // when later pages are appended.
                if(mPageNum == 1){
                    listView.setAdapter(adapter);
                    initList();
                }

                // Clearing isFresh here stops onResponse from ending the refresh a second time and
                // from rolling mPageNum back.
                if (isFresh) {
                    listView.onRefreshComplete();
                    if (isDownFresh) {
                        listView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Puts the first new row 40 pixels below the top of the list, so the
                        // appended page starts in view.
                        listView.getRefreshableView().setSelectionFromTop(pos, 40);
                        if (infoRows.size() == 0) {
                            Toast.makeText(this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                }
            }
        } catch(Exception ex) {
            // A parse failure is only logged. isFresh then stays set, so onResponse ends the
            // refresh and restores the previous page.
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Shows the list given to bindData, which must be bound before the list view asks for its
     * count; showData binds before calling setAdapter.
     */
    private class ParentsAdapter extends BaseAdapter {
        private List<? extends Map<String, ?>> data;

        public void bindData(List<? extends Map<String, ?>> data) {
            LogUtil.d(TAG, "bindData() " + data);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once and recycled through the ViewHolder tag, so each bind only
            // rewrites texts, images and listeners.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ParentsActivity.this).inflate(R.layout.stuparentsitem, null);
                holder.tv_published = (TextView) convertView.findViewById(R.id.tv_published);
                holder.tv_title1 = (TextView)convertView.findViewById(R.id.tv_title1);
                holder.tv_title2 = (TextView)convertView.findViewById(R.id.tv_title2);
                holder.tv_title3 = (TextView)convertView.findViewById(R.id.tv_title3);
                holder.tv_title4 = (TextView)convertView.findViewById(R.id.tv_title4);
                holder.iv_image1 = (ImageView)convertView.findViewById(R.id.iv_image1);
                holder.iv_image2 = (ImageView)convertView.findViewById(R.id.iv_image2);
                holder.iv_image3 = (ImageView)convertView.findViewById(R.id.iv_image3);
                holder.iv_image4 = (ImageView)convertView.findViewById(R.id.iv_image4);
                holder.view1 = convertView.findViewById(R.id.rl_1);
                holder.view2 = convertView.findViewById(R.id.rl_2);
                holder.view3 = convertView.findViewById(R.id.rl_3);
                holder.view4 = convertView.findViewById(R.id.rl_4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows the first 19 characters of published1, so every row needs at least that many
            // or substring throws.
            holder.tv_published.setText(((String)data.get(position).get("published1")).substring(0,19));
            holder.tv_title1.setText((String)data.get(position).get("title1"));
            holder.tv_title2.setText((String)data.get(position).get("title2"));
            holder.tv_title3.setText((String)data.get(position).get("title3"));
            holder.tv_title4.setText((String)data.get(position).get("title4"));

            // Only the first image gets this sizing call; the other three keep their layout size.
            Util.setImageViewWight(holder.iv_image1,1,1.6f);
            imageLoader.displayImage((String)data.get(position).get("image1"), holder.iv_image1,options);
            imageLoader.displayImage((String)data.get(position).get("image2"), holder.iv_image2,options);
            imageLoader.displayImage((String)data.get(position).get("image3"), holder.iv_image3,options);
            imageLoader.displayImage((String)data.get(position).get("image4"), holder.iv_image4,options);
            // Listeners are replaced on every bind, so a recycled view opens the items of the row
            // it now shows. They read mRowsTotal, the same list the adapter displays.
            final int pos = position;
            holder.view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParentsActivity.this, ParentDetailActivity.class);
                    intent.putExtra("url", mRowsTotal.get(pos).get("contenturl1"));
                    intent.putExtra("id", mRowsTotal.get(pos).get("id1"));
                    intent.putExtra("title", mRowsTotal.get(pos).get("title1"));
                    intent.putExtra("image", mRowsTotal.get(pos).get("image1"));
                    // The current page number goes with the intent; onActivityResult reads a value
                    // back under the same key.
                    intent.putExtra("mPageNum", mPageNum);
                    startActivityForResult(intent, 1);
                }
            });

            // Same as the first item, but with the fields ending in 2.
            holder.view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParentsActivity.this, ParentDetailActivity.class);
                    intent.putExtra("url", mRowsTotal.get(pos).get("contenturl2"));
                    intent.putExtra("id", mRowsTotal.get(pos).get("id2"));
                    intent.putExtra("title", mRowsTotal.get(pos).get("title2"));
                    intent.putExtra("image", mRowsTotal.get(pos).get("image2"));
                    intent.putExtra("mPageNum", mPageNum);
                    startActivityForResult(intent, 1);
                }
            });

            holder.view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParentsActivity.this, ParentDetailActivity.class);
                    intent.putExtra("url", mRowsTotal.get(pos).get("contenturl3"));
                    intent.putExtra("id", mRowsTotal.get(pos).get("id3"));
                    intent.putExtra("title", mRowsTotal.get(pos).get("title3"));
                    intent.putExtra("image", mRowsTotal.get(pos).get("image3"));
                    intent.putExtra("mPageNum", mPageNum);
                    startActivityForResult(intent, 1);
                }
            });

            holder.view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParentsActivity.this, ParentDetailActivity.class);
                    intent.putExtra("url", mRowsTotal.get(pos).get("contenturl4"));
                    intent.putExtra("id", mRowsTotal.get(pos).get("id4"));
                    intent.putExtra("title", mRowsTotal.get(pos).get("title4"));
                    intent.putExtra("image", mRowsTotal.get(pos).get("image4"));
                    intent.putExtra("mPageNum", mPageNum);
                    startActivityForResult(intent, 1);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView tv_published;
            public TextView tv_title1;
            public TextView tv_title2;
            public TextView tv_title3;
            public TextView tv_title4;
            public ImageView iv_image1;
            public ImageView iv_image2;
            public ImageView iv_image3;
            public ImageView iv_image4;
            public View view1;
            public View view2;
            public View view3;
            public View view4;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The loader is stopped after the default back handling has finished the activity.
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // BACK is consumed here without calling super.onKeyUp, so any back handling that
        // super.onKeyUp would do does not run for this key; finishing and clearing the memory
        // cache happen here instead.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            imageLoader.clearMemoryCache();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the shared static page, so the next instance starts from page 1 even if this one
        // was left on a later page.
        mPageNum = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with data restores the page; if the extra is missing, the page
        // becomes 0.
        if (1 == resultCode && data != null) {
            mPageNum = data.getIntExtra("mPageNum", 0);
        }
    }
}
