/*
 * Shows a paged, searchable list of watch-course records and lets the user narrow it by school
 * year. Each list request posts the current page, the chosen yearid and any search text, and the
 * response goes to WatchRecordAdapter, which reports back through httpHandler. The first
 * successful list load also fetches the school years, which fill the spinner behind tv_year_type.
 * Picking a year, searching, pulling down or getting result 1 from a child screen all reset
 * PageNum to 1 and reload. Result 2 removes a single row in place.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.SpinerWindow;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.OABean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.WatchRecordAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchCourseRecordActivity extends LemePLVBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SpinerWindow.SpinerItemClickListener {
    private TextView tv_common_title, tv_year_type, tv_right, mSearchBtn;
    private ImageView back;
    private String TAG = WatchCourseRecordActivity.class.getSimpleName();
    private SpinerWindow spinerWindow;
    private EditText searchEdit;
    private List<OABean> oaBeanList;
    /**
     * Index of the last chosen spinner entry, so the spinner reopens with that entry selected.
     */
    private int firPos = 0;
    /**
     * Years as parsed from the server; while this is empty the year request is retried after each
     * successful list load and the spinner stays closed.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Spinner entries: a leading entry with id "-1" followed by every parsed year.
     */
    private List<HonourLabelBean> realYearDataList = new ArrayList<>();
    /**
     * Null until a year is picked, so the first requests carry no chosen year.
     */
    private String yearid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_manager);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_year_type = (TextView) findViewById(R.id.tv_year_type);
        tv_common_title.setText(R.string.watch_course_record);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.add));

        searchEdit = (EditText) findViewById(R.id.et_circle_search);
        searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        mSearchBtn = (TextView) findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new WatchRecordAdapter(this, null, R.layout.item_oa_list);

        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_year_type.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData clears loadFinish at the start of every request, so a pull-up
                // while loadFinish is false sends the all-loaded message instead of requesting
                // another page.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }

            }
        });
    }

    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        JSONObject jsonObject =  getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Years are fetched only after the list request succeeds and only while none are
                // held, so a failed or non-zero year response is retried on the next successful
                // load.
                if(yearDataList.size() == 0){
                    sumbitYearReq();
                }
                Util.hideProgress();
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                ((WatchRecordAdapter) commonAdapter).handleHttpResult(response, PageNum, OABean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // The failure message lets the refresh handling stop its loading state, and the
                // toast tells the user the network failed.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void sumbitYearReq() {
        JSONObject jsonObject =  getYearParams().getJsonObject();
        LogUtil.d(TAG, "sumbitYearReq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "sumbitYearReq: response=" + response);
                try {
                    // Years are parsed only when the response code is the string "0"; any other
                    // code leaves both year lists unchanged.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("SchoolYear");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        // The leading entry uses id "-1", so choosing it sends yearid "-1" rather
                        // than a real year.
                        realYearDataList.add(new HonourLabelBean("全部学年", "-1"));
                        realYearDataList.addAll(yearDataList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    private JsonRequest getYearParams() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "81");
        requestParams.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);
        requestParams.put("tid", "0");
        requestParams.put("cid", getApp().getCid());
        requestParams.put("sid", getApp().getMy().getSid());
        return requestParams;
    }


    /**
     * Builds the list query: currpage comes from PageNum, and content is added only when the
     * trimmed search text is non-empty, so blank or space-only input searches nothing.
     */
    private JsonRequest getParams_2() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "81");
        requestParams.put("action", ActionUtils.ACTION_SEND_BANPAI_NOTICE);
        requestParams.put("sid", getApp().getMy().getSid());
        requestParams.put("currpage", "" + PageNum);
        requestParams.put("yearid", yearid);
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            requestParams.put("content", searchEdit.getText().toString().trim());
        }
        requestParams.put("tid", "0");
        requestParams.put("cid", getApp().getCid());
        return requestParams;
    }

    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        // Gson needs the full generic type to build list elements of clazz; ListType supplies
        // List<clazz>, so a HonourLabelBean class yields List<HonourLabelBean>.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }
    @Override
    public void onItemClickListener(String content, String id, int pos, int type) {

    }

    @Override
    public void onItemBeanListener(HonourLabelBean bean, int position) {
        // Shows the entry's year when it has one, otherwise its label, as for the leading "-1"
        // entry.
        if(TextUtils.isEmpty(bean.getYear())){
            tv_year_type.setText(bean.getLabel());
        }else{
            tv_year_type.setText(bean.getYear());
        }
        // Stores the chosen position and id before reloading, so the new request carries this
        // yearid and the spinner reopens on this entry.
        firPos = position;
        yearid = bean.getId();
        Util.showProgress(this,getString(R.string.submit_request_please_wait),false);
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                WatchRecordEditActivity.navigation(this);
                break;
            case R.id.tv_year_type:
                hideSoftInputView();
                // Until the years have loaded, the tap does nothing.
                if (yearDataList.size() == 0)
                    return;
                // The spinner is built once, on first use, from realYearDataList, and is reused on
                // later taps.
                if (spinerWindow == null) {
                    spinerWindow = new SpinerWindow(this, realYearDataList);
                    spinerWindow.setOnItemClickListener(this);
                }

                if (!spinerWindow.isShowing()) {
                    spinerWindow.showWithPos(tv_year_type, firPos, 0, 2);

                }
                break;
            case R.id.btn_search:
                // Hides the keyboard and reloads page 1 with the current search text.
                searchEdit.clearFocus();
                hideSoftInputView();
                Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list counts header views in position, so they are subtracted; with
        // one header, position 1 maps to adapter item 0, and taps on a header (negative result)
        // are ignored.
        int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        if (realPosition >= 0){
            WatchCourseRecordDetailActivity.navigation(this,(OABean)commonAdapter.getItem(realPosition),realPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode; 1 reloads the whole list, and 2 removes a
        // single row.
        switch (resultCode){
            case 1:
                Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
                PageNum = 1;
                requestNetworkData();
                break;
            case 2:
                if(data != null){
                    // The detail screen returns its launching intent on delete, and that intent
                    // carries the "position" extra set by its navigation, so that row is removed
                    // here without a reload; a missing extra falls back to row 0.
                    oaBeanList = (List<OABean>) commonAdapter.getDatas();
                    oaBeanList.remove(data.getIntExtra("position", 0));
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * Minimal ParameterizedType describing List<types...>; it has no owner type because List is a
     * top-level interface.
     */
    private class ListType implements ParameterizedType {

        Type[] types;

        public ListType(Type... types) {
            this.types = types;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

    }
}
