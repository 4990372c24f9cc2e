/*
 * Shows a paged, pull-to-refresh list of teacher records loaded from Constants.MT_JSON_SERVICE,
 * which can be narrowed by search text and by a school year picked in a SpinerWindow.
 * requestNetworkData posts the getParams_2 fields (page, yearid, optional content) and passes the
 * response to TeacherRecordAdapter.handleHttpResult together with httpHandler. The first
 * successful list load also calls sumbitYearReq, which fills the year lists the spinner needs.
 * Searching, picking a year and result code 1 reset PageNum to 1 and reload, while a pull-up moves
 * to the next page. Tapping a row opens TeacherRecordDetailActivity, and its result code 2 removes
 * that row locally.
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
import cc.leme.jf.mt.client.ui.TeacherRecordAddActivity;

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
import com.norneren.school.adapter.TeacherRecordAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRecordActivity extends LemePLVBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SpinerWindow.SpinerItemClickListener {
    private ImageView back;
    private TextView tv_common_title;
    /**
     * Also passed as the tag argument of every MyRequest.requestPost made here.
     */
    private String TAG = TeacherRecordActivity.class.getSimpleName();
    private TextView tv_right;


    private EditText searchEdit;
    private TextView mSearchBtn;
    private List<OABean> oaBeanList ;
    private TextView tv_year_type;//学年类型
    private SpinerWindow spinerWindow;//学年类型的窗体
    /**
     * Spinner row picked last; showWithPos reopens the window at this row. It starts at 0, the
     * all-years entry.
     */
    private int firPos = 0;
    /**
     * Sent as yearid in every list request. It is null until a year is picked, then holds the
     * picked bean's id, for example "-1" for the all-years entry.
     */
    private String yearid;
    /**
     * Years exactly as the server returned them. While this list is empty, every list success asks
     * for the years again and the spinner will not open.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
    /**
     * Rows the spinner shows: an all-years entry with id "-1" first, then yearDataList.
     */
    private List<HonourLabelBean> realYearDataList = new ArrayList<HonourLabelBean>();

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
        tv_common_title.setText(R.string.teacher_record);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.add));

        searchEdit = (EditText) findViewById(R.id.et_circle_search);
        // Keeps emoji out of the text that getParams_2 sends as content.
        searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        mSearchBtn = (TextView) findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Created with no data; rows arrive later through handleHttpResult.
        commonAdapter = new TeacherRecordAdapter(TeacherRecordActivity.this, null,
                R.layout.item_teacher_record_list);

        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_year_type.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Going back to page 1 tells handleHttpResult that this response starts
                        // the list again.
                        PageNum = 1;
                        requestNetworkData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // requestNetworkData clears loadFinish, so a pull-up that comes before the
                        // flag is set again does not fetch another page. It only sends
                        // LOAD_ALL_DATA_SUCCESS to httpHandler.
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
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams="
                + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        // The year list is fetched lazily after a list response. If that fetch
                        // fails, the next list success tries again.
                        if (yearDataList.size() == 0) {
                            sumbitYearReq();
                        }
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);

                        ((TeacherRecordAdapter) commonAdapter).handleHttpResult(response,
                                PageNum, OABean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.hideProgress();
                        // Ends the refresh animation through the base handler, and tells the user
                        // with a toast.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }


    private void sumbitYearReq() {
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams="
                + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        try {
                            // Only code "0" fills the lists. Any other code, or a JSONException,
                            // leaves yearDataList empty.
                            if ("0".equals(response.getString("code"))) {
                                JSONArray ja = response.getJSONArray("SchoolYear");
                                yearDataList = parseYearItems(ja, HonourLabelBean.class);
                                // The all-years entry goes first, so spinner position 0 means no
                                // year filter beyond id "-1".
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
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_SEN_BANPAI_PHOTO);
        req.put("sid", getApp().getMy().getSid());
        // The page number is sent as a string, e.g. "3" after two pull-ups from page 1.
        req.put("currpage", "" + PageNum);
        req.put("yearid", yearid);
        // content is only added when the search text is not blank after trimming, so an empty box
        // searches everything.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            req.put("content", searchEdit.getText().toString().trim());
        }
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        return req;
    }

    // 这里可以泛型
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Minimal ParameterizedType that describes List<args...> so that Gson builds a typed list.
     */
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... args) {
            types = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            // Null because List is a top-level type, not a nested one.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    @Override
    public void onItemClickListener(String content, String id, int pos, int type) {

    }

    @Override
    public void onItemBeanListener(HonourLabelBean bean, int position) {
        // Shows the year text when there is one, otherwise the bean's label.
        if (TextUtils.isEmpty(bean.getYear())) {
            tv_year_type.setText(bean.getLabel());
        } else {
            tv_year_type.setText(bean.getYear());
        }
        firPos = position;
        yearid = bean.getId();
        Util.showProgress(TeacherRecordActivity.this,
                getString(R.string.submit_request_please_wait), false);
        // A new filter always starts again from page 1 with a progress dialog.
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                TeacherRecordAddActivity.navigation(TeacherRecordActivity.this);
                break;
            case R.id.tv_year_type:
                hideSoftInputView();
                // The spinner only opens once the years have loaded. It is built once and reused,
                // and it keeps a reference to realYearDataList.
                if (yearDataList.size() != 0) {
                    if (spinerWindow == null) {
                        spinerWindow = new SpinerWindow(this, realYearDataList);
                        spinerWindow.setOnItemClickListener(this);
                    }
                    if (!spinerWindow.isShowing()) {
                        spinerWindow.showWithPos(tv_year_type, firPos, 0, 2);
                    }
                }
                break;
            case R.id.btn_search:
                searchEdit.clearFocus();
                hideSoftInputView();
                Util.showProgress(TeacherRecordActivity.this,
                        getString(R.string.submit_request_please_wait), false);
                PageNum = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The pull-to-refresh ListView counts its header views in position. With one header,
        // tapping position 1 opens item 0, and taps on headers give a negative value and are
        // ignored.
        int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        if (realPosition >= 0) {
            // "1" is TYPE_TEACHER, so the detail screen shows the photo grid and uses the teacher
            // delete action.
            TeacherRecordDetailActivity.navigation(this, (OABean) commonAdapter.getItem(realPosition), realPosition, "1");
        }
    }


    //activity跳转需要的特殊地方（下一个界面有删除则返回时需要处理）

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, which the called screen sets, not on requestCode.
        switch (resultCode) {
            case 1:  //新增一个后，刷新一次这里
                Util.showProgress(TeacherRecordActivity.this,
                        getString(R.string.submit_request_please_wait), false);
                PageNum = 1;
                requestNetworkData();
                break;
            case 2:   //直接在Adapter删除
                if (data != null) {
                    // The detail screen returns its own launch intent, so "position" is the
                    // realPosition sent in onItemClick. Removing it locally avoids a reload.
                    oaBeanList = ((List<OABean>) commonAdapter.getDatas());
                    oaBeanList.remove(data.getIntExtra("position", 0));
                    commonAdapter.notifyDataSetChanged();
                }
            default:
                break;
        }
    }


}
