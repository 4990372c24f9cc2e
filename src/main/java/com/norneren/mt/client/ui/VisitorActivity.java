/*
 * Shows the visitor records for one chosen day, which are fetched from a JSON service and drawn as
 * a list with photos. onCreate sets the title, stores today's date in mDay, wires the date, back
 * and row-click handlers, and starts a fetch when the network is available. fetchData builds the
 * query from mDay through doQuery and sends it on the app's Volley queue. The reply goes to
 * doResult, which turns the body array into rows with parseRows, and then to initList, which binds
 * a new adapter. Picking a date overwrites mDay and fetches again, and tapping a row opens a
 * picture viewer for that row's icon value.
 */
package com.norneren.mt.client.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorActivity extends LemiActivity {

    /**
     * Replaced as a whole on each successful response. The click handler reads it by position, and
     * the adapter keeps its own reference to the list it was built on. When the server answers
     * with a non-zero code, the previous list stays in place and is bound again.
     */
    public List<HashMap<String, String>> rows;
    private String TAG = "VisitorActivity";
    private ListView listView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Day string in yyyy-MM-dd form, set in setQueryEvent and by the date picker, and read by
     * doQuery for both time bounds of the query.
     */
    private String mDay;
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor);
        listView = (ListView) this.findViewById(R.id.listview);
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        // Callers can pass a "title" extra. When it is null or empty, the default visit-manager
        // string is shown instead.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.txt_home_visit_manager));
        }
        setQueryEvent();
        setBackEvent();
        // getView passes these options to showImage, so they must be set before any row is drawn.
        options = ImageUtil.initImageOptions(null, 0);
        setItemClickEvent();
        // The first fetch starts only when checkNetState reports a connection. The date picker
        // path calls fetchData without this check.
        if (checkNetState())
            fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart/onResume here are paired with onPageEnd/onPause in onPause, so the analytics
        // page timing covers only the time the activity is in the foreground.
        MobclickAgent.onPageStart(UmengEventKey.visitor_manager_page);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,
                UmengEventKey.visitor_manager_page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.visitor_manager_page);
        MobclickAgent.onPause(this);
    }

    /**
     * The progress indicator is shown before sending and hidden in both the success and the error
     * listener. On error, doResult is not called, so rows and the list keep their previous
     * contents.
     */
    private void fetchData() {
        showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE,
                request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                doResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(req);
    }

    private void setItemClickEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // When the list has a header view, the click position counts the header but the id
                // from SimpleAdapter does not. With one header, tapping the first data row gives
                // pos 1 and id 0, so pos drops to 0 and indexes rows correctly. Only one step is
                // subtracted.
                if (pos > id) {
                    pos--;
                }
                LogUtil.d("visitor", "tag clicked:" + view.getTag() + "," + rows.get(pos).get("icon"));
                Intent i = new Intent(VisitorActivity.this,
                        PictureViewerActivity.class);
                i.putExtra("url", rows.get(pos).get("icon"));
                startActivity(i);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
            }
        });

    }

    private void setQueryEvent() {
        // On first display mDay is today's date, and the label tv1 shows it through the
        // txt_visitor_record format string.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(c.getTimeInMillis());
        mDay = sdf.format(d);
        String time = String.format(getString(R.string.txt_visitor_record),
                mDay);
        setItemText(R.id.tv1, time);
        View btn = findViewById(R.id.query);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog always opens on today's date, not on the day currently held in mDay.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(VisitorActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                // DatePicker reports a zero-based month, and Calendar.set also
                                // expects one, so the value is passed through unchanged.
                                c.set(year, month, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                Date d = new Date(c.getTimeInMillis());
                                mDay = sdf.format(d);
                                setItemText(
                                        R.id.tv1,
                                        String.format(
                                                getString(R.string.txt_visitor_record),
                                                mDay));
                                // Every confirmed date sends a new request for that day and
                                // rebuilds the list when the reply arrives.
                                fetchData();
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }

    /**
     * Both time bounds come from mDay. The lower bound is the bare date, and the upper bound is
     * the same date followed by a space and "24". School id, session id and roles come from the
     * app's current user.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "57");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("opertime1", mDay);
        req.put("opertime2", mDay + " 24");
        req.put("role", getApp().getMy().getRoles());
        return req;
    }

    /**
     * A code of "0" with a non-empty body array fills rows from it. A code of "0" with a missing
     * or empty body gives an empty list. Any other code leaves rows as it was, possibly null,
     * which initList handles. A missing code field or a body that is not an array lands in the
     * catch and yields an empty list. initList runs in every case.
     */
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body")
                        && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }
            }
        } catch (Exception ex) {
            rows = parseRows(null);
            LogUtil.d("lemi", "qry visitor", ex);
        }
        initList();
    }

    /**
     * Each array element is parsed on its own. An element that lacks id, vname, vitime or icon, or
     * whose vitime is too short for the substring, throws inside the loop and is skipped while the
     * others are kept. A null or empty array returns an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null && ja.length() >= 1)
            for (int i = 0; i < ja.length(); i++) {
                JSONObject json;
                try {
                    json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("vname", json.getString("vname"));
                    hash.put("vitime", json.getString("vitime"));

                    if (json.has("reason")) {
                        hash.put("reason", json.getString("reason"));
                    } else {
                        // A missing reason falls back to the generic txt_visitor string, and a
                        // missing idcard becomes "0", so getView never reads a null for these
                        // keys.
                        hash.put("reason", getString(R.string.txt_visitor));
                    }

                    hash.put("icon", json.getString("icon"));

                    if (json.has("idcard")) {
                        hash.put("idcard", json.getString("idcard"));
                    } else {
                        hash.put("idcard", "0");
                    }
                    String starttime = json.getString("vitime");
                    String weekname = Util.strToWeekday(starttime,
                            "yyyy-MM-dd HH:mm:ss");
                    // With vitime in "yyyy-MM-dd HH:mm:ss" form, substring(5, 16) keeps "MM-dd
                    // HH:mm", so opertime becomes the weekday name, a space, then month, day, hour
                    // and minute.
                    String opertime = weekname + " "
                            + starttime.substring(5, 16);
                    hash.put("opertime", opertime);
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("visitor", "visitor", ex);
                }
            }
        if (!listvalue.isEmpty()) {
            // Sorts newest first. Fixed-width "yyyy-MM-dd HH:mm:ss" strings compare lexically in
            // the same order as in time, so comparing object2 against object1 puts the latest
            // visit at the top.
            Collections.sort(listvalue, (new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                    return object2.get("vitime").compareTo(object1.get("vitime"));
                }
            }));
        }
        return listvalue;
    }

    private void initList() {
        // a non-zero result code leaves rows unset
        if (rows == null) {
            rows = parseRows(null);
        }
        LogUtil.d("visitor", "" + rows.size());
        // The from/to mapping binds only vitime to tv_time. getView sets every field itself, so
        // this mapping is not what fills the rows.
        ListAdapter adapter = new BlacknumberListAdapter(this, rows,
                R.layout.visitoritem, new String[]{"vitime"},
                new int[]{R.id.tv_time});
        listView.setAdapter(adapter);

        if (rows == null || rows.isEmpty()) {
            // An empty result shows the shared empty-list item with the no-data message and hides
            // the list. A non-empty result hides that item again, which matters after switching
            // from an empty day.
            Util.setEmptyListItemVisible(this, getString(R.string.txt_visitor_no_data));
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.empty_list_item);
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each row from the list it was given, looked up by position, and reuses row views
     * through a ViewHolder stored in the view's tag.
     */
    private final class BlacknumberListAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> data;
        private LayoutInflater inflater;

        public BlacknumberListAdapter(Context context,
                                      List<? extends Map<String, ?>> data, int resource, String[] from,
                                      int[] to) {
            super(context, data, resource, from, to);
            // 初始化LayoutInflater
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d(TAG, data.get(position).toString());
            ViewHolder holder;
            // A row view is inflated and its five child views are looked up only once. Recycled
            // views take the holder back from their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.visitoritem, parent, false);
                holder = new ViewHolder();
                holder.opertime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
                holder.id = (TextView) convertView.findViewById(R.id.tv_id);
                holder.image = (ImageView) convertView
                        .findViewById(io.rong.imkit.R.id.iv_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Each time a row view is reused, the image loader's whole memory cache is
                // cleared, so images shown before must be loaded again rather than taken from
                // memory.
                imageLoader.clearMemoryCache();
            }

            holder.name.setText((String) data.get(position).get("vname"));
            LogUtil.d(TAG, "---" + data.get(position).toString());
            // Each text is a localized label followed by the row value. The time line shows the
            // raw vitime, not the derived opertime.
            holder.opertime.setText(getString(R.string.txt_visitor_time) + (String) data.get(position).get("vitime"));
            holder.reason.setText(getString(R.string.txt_visitor_reason) + (String) data.get(position).get("reason"));
            holder.id.setText(getString(R.string.txt_visitor_caid_id) + (String) data.get(position).get("idcard"));

            // A reused ImageView may still have a load pending, or an image, from its previous
            // position. Cancelling the load and blanking the view keeps the wrong photo from
            // appearing, and the view stays blank when the new URL is not usable.
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
            if (data.get(position).containsKey("icon")) {
                String url = (String) data.get(position).get("icon");
                // An image is loaded only for URLs beginning with "http". Other values leave
                // iv_icon empty.
                if (url != null && url.startsWith("http")) {
                    setItemVisible(convertView, io.rong.imkit.R.id.iv_icon, true);
                    // Before loading, the URL is passed through Util.getSmallPath together with a
                    // fixed suffix.
                    showImage(convertView, io.rong.imkit.R.id.iv_icon,
                            Util.getSmallPath(url, "@300w_300h_0e_100sh.jpg"), options);
                }
            }
            return convertView;
        }

        /**
         * Caches the lookups of the row's child views so that scrolling does not repeat
         * findViewById for every bind.
         */
        private class ViewHolder {
            public TextView id;
            public TextView reason;
            public ImageView image;
            public TextView name;
            public TextView opertime;
        }

    }
}
