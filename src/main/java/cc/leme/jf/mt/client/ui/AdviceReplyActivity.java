/*
 * Shows the reply thread for one advice item, named by the "id" intent extra, and lets the user
 * post a new reply. onCreate runs initData, then initView, then initListener, and fetches only
 * when checkNetState passes. fetchData sends a cmd 60 / action 5 query. Its response goes through
 * showData, which parses the body into rows sorted by opertime and rebuilds the list. Sending
 * posts cmd 60 / action 6 through addData, and a success code clears the input and fetches the
 * thread again, so the new reply appears.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceReplyActivity extends LemiActivity {
    /**
     * Serves as the log tag, and once initData appends the id it is also the key prefix for
     * showLocalData and saveToData.
     */
    private String TAG = "AdviceReplyActivity";
    private String id;
    private PullToRefreshListView listView;
    private EditText   msgText;
    private ImageButton send;
    /**
     * Replaced on every successful showData and read by initList. Each map holds id, content,
     * opername, opertime, accesstype and an optional photourl.
     */
    public List<HashMap<String, String>> rows;
    /**
     * Avatar options with a circular displayer and the default photo as placeholder, used by the
     * row adapter.
     */
    private DisplayImageOptions options1;
    private InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advicereply);
        initData();
        initView();
        initListener();
        if (checkNetState())
            fetchData();
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Appending the id keys logs and stored data per advice item, so id "42" gives
        // "AdviceReplyActivity42". This must run before showLocalData so the lookup uses the
        // per-item key.
        TAG += id;
        options1 = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        showLocalData(TAG);
    }

    private void initListener() {
        setBackEvent();
        setSendEvent();
        initIndicator(listView);
        initRefreshListener();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-down is enabled, which is why onPullUpToRefresh below is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        msgText = (EditText) findViewById(R.id.chat_text);
        msgText.addTextChangedListener(textWatcher);
        send = (ImageButton) findViewById(R.id.chat_send);
        msgText.setFilters(new InputFilter[] {new EmojiFilter()});
    }

    /**
     * Shows the send button only while the box holds at least one character. Whitespace-only text
     * still shows it, so the click handler checks isBlank again.
     */
    private TextWatcher textWatcher = new TextWatcher(){
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s) {
            if(msgText.getText().toString().length() > 0){
                send.setVisibility(View.VISIBLE);
            } else {
                send.setVisibility(View.GONE);
            }
           }
     };

    /**
     * Pull-down stamps the current date and time as the last-updated label and reloads the whole
     * thread. There is no paging.
     */
    public void initRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                fetchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Turns progress on here. Both callbacks turn it off and call onRefreshComplete so the pull
     * indicator does not stay open after either outcome. The response is passed on as a string,
     * and showData parses it again.
     */
    private void fetchData() {
        showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                listView.onRefreshComplete();
                showData(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, error);
                listView.onRefreshComplete();
                showProgress(false);
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * Unlike fetchData, this does not turn progress on itself, because setSendEvent does that
     * before calling it. On a non-success code only progress is cleared, and the typed text is
     * kept so the user can retry.
     */
    private void addData() {
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                // optString yields an empty string when "code" is missing, which counts as failure
                // here.
                if ("0".equals(response.optString("code"))) {
                    // Clearing the box also fires textWatcher, which hides the send button again.
                    msgText.setText("");
                    fetchData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, error);
                showProgress(false);
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * The network is checked before the text is read, so with no connection only a toast appears
     * and nothing is sent.
     */
    private void setSendEvent() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isNetWorkAvailable(AdviceReplyActivity.this))
                    Util.toast(R.string.no_connection);
                else {
                    if (msgText == null) {
                        LogUtil.d("chat", "chat msgText null");
                        msgText = (EditText) findViewById(R.id.chat_text);
                    }
                    String text = msgText.getText().toString();
                    if (!Util.isBlank(text)) {
                        // Hides the keyboard before the request so the list is visible when the
                        // refreshed thread arrives.
                        imm.hideSoftInputFromWindow(msgText.getWindowToken(),0);
                        showProgress(true);
                        addData();
                    }
                }
            }
        });
    }

    /**
     * 查询
     */
    private JsonRequest doQuery() {
        // Query for one advice thread: the class is taken from getApp().getCid(), and the advice
        // item goes in "id".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "60");
        req.put("action", "5");
        req.put("cid", getApp().getCid());
        req.put("id", id);
        return req;
    }

    /**
     * In this request "id" carries the current user's id and the advice item moves to "adviceid".
     * The content is read from the chat_text field at call time.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "60");
        req.put("action", "6");
        req.put("cid", getApp().getCid());
        req.put("adviceid", id);
        req.put("id", getApp().getMy().getId());
        req.put("content", getEditText(R.id.chat_text));
        // parseRows maps every accesstype other than "1" to the client label, so a reply sent with
        // "2" is shown as "发自客户端".
        req.put("accesstype", "2");
        req.put("opername", (getApp().getMy().getUserName()));
        return req;
    }

    /**
     * A null array gives an empty list. Each element needs id, content, opername, opertime and
     * accesstype. A missing key makes getString throw, and only that element is skipped and
     * logged. photourl is optional, and rows without it fall back to the default avatar in
     * getView.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null ) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("content", json.getString("content"));
                    hash.put("opername", json.getString("opername"));
                    hash.put("opertime", json.getString("opertime"));
                    String accesstype = json.getString("accesstype");
                    // "1" marks a reply from the website; any other value, including an empty one,
                    // is labelled as from the client.
                    if ("1".equals(accesstype))
                        accesstype = "发自网站";
                    else
                        accesstype = "发自客户端";
                    hash.put("accesstype", accesstype);
                    if (json.has("photourl")) {
                        hash.put("photourl", json.getString("photourl"));
                    }
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", "advicereply", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // 按时间升序排序
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                 public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        // This is a plain string comparison, so the order matches time order only
                        // while every opertime uses the same zero-padded format. For example,
                        // "2-05 09:00" sorts before "2-05 10:00".
                        return object1.get("opertime").compareTo(object2.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one. It then selects the
     * last position, which after the ascending sort is the newest reply.
     */
    private void initList() {
        LogUtil.d("advicereply",""+rows.size());
        // getView below inflates its own row layout and fills every field itself, so the layout
        // and the single opertime mapping passed here do not decide what a row shows.
        ListAdapter adapter = new BlacknumberListAdapter(this, rows, R.layout.advicereplyitem,
                new String[]{"opertime"}, new int[]{R.id.tv_opertime});
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelection(adapter.getCount() - 1);
        // An empty thread hides the list and shows the shared empty-list item with a message.
        // Otherwise that item is hidden again, so it does not linger after a later fetch returns
        // rows.
        if (rows == null || rows.isEmpty()) {
            Util.setEmptyListItemVisible(this, "没有回复信息");
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps its own reference to the row list because getView reads the maps directly.
     */
    private final class BlacknumberListAdapter extends SimpleAdapter {
        private LayoutInflater inflater;
        private List<? extends Map<String, ?>> data;

        public BlacknumberListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder pattern: child views are looked up once per inflated row and stored
            // in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sc_replyitem, null);
                holder = new ViewHolder();
                holder.opertime = (TextView) convertView.findViewById(R.id.tv_opertime);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.opername = (TextView) convertView.findViewById(R.id.tv_username);
                holder.accesstype = (TextView) convertView.findViewById(R.id.tv_accesstype);
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_friend);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String opertime = (String) data.get(position).get("opertime");
            String date = Util.strToDate(0,opertime, "yyyy-MM-dd HH:mm");
            holder.opertime.setText(date);
            holder.content.setText((String) data.get(position).get("content"));
            holder.opername.setText((String) data.get(position).get("opername"));
            holder.accesstype.setText((String) data.get(position).get("accesstype"));
            String photo = ((String) data.get(position).get("photourl"));
            // A photourl of more than 10 characters loads the small image variant. A null or
            // shorter value, for example "", cancels any pending load on the recycled ImageView
            // before setting the default, so an earlier row's avatar cannot appear later.
            if (photo != null && photo.length() > 10) {
                ImageLoader.getInstance().displayImage(Util.getSmallPath(photo,null),
                        holder.photo, options1);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.photo);
                holder.photo.setImageResource(R.drawable.my_default_photo);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView photo,image;
            public TextView opername, opertime, content, accesstype;
        }
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code")))
            {
                JSONArray ja;
                if ((!jo.has("body")) || (jo.getJSONArray("body").length() < 1)){
                    rows = parseRows(null);
                }
                else {
                    ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                    saveToData(TAG + getApp().getCid(), response);
                }
                initList();
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume both starts the page timer and counts one my_reply_feedback event. onPause
        // ends the same page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.my_reply_feedback);
        MobclickAgent.onEvent(this, UmengEventKey.my_reply_feedback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.my_reply_feedback);
    }
}
