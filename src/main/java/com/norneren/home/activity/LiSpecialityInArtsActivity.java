/*
 * Shows one class's items of a fixed type as a paged pull-to-refresh list, filtered by a school
 * term chosen from a popup. Class managers also get a button that asks the server to generate an
 * evaluation. Start-up first fetches the term list, picks a default term, and then always loads
 * page 1 of the items. The fields year and PageNum are shared state: every list request is built
 * from them, so each reload path sets them before querying. Tapping an item opens a detail screen,
 * and returning from it reloads page 1.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.ExerciseConstitutionAdapter;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.LiteracyProjectBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特长、艺术-特长、艺术
 */

public class LiSpecialityInArtsActivity extends LemePLVBaseActivity{
    private String TAG = LiSpecialityInArtsActivity.class.getSimpleName();
    private ImageView back;
    /**
     * 1-based page index sent as "currpage"; handleHttpResult also receives it with each response.
     */
    private int PageNum = 1;
    private SingleTextListAdapter adapter_year;
    private TextView tv_current_year;
    /**
     * Created on the first tap of the term selector and reused after that.
     */
    private PopupWindow yearPopupWindow;
    /**
     * Replaced wholesale by the term query; the popup's row positions index into this list.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Id of the selected term; while empty, the list request omits "yearId" and so is not filtered
     * by term.
     */
    private String year = "";//学年
    /**
     * Sent as "type" in the list request and passed to the detail screen.
     */
    private int type = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_borrow_list);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView titleTV = (TextView) findViewById(R.id.tv_common_title);
        // The caller may set the screen title through the "title" extra; a missing or empty extra
        // falls back to the default text.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            titleTV.setText(title);
        }else{
            titleTV.setText("艺术特长");
        }
        // Only class-manage roles see and can click the evaluation button.
        if(getApp().isClassManageRoles()){
            TextView publishTV = (TextView) findViewById(R.id.tv_publish);
            publishTV.setText("生成体质素质评价");
            publishTV.setVisibility(View.VISIBLE);
            publishTV.setOnClickListener(this);
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // This screen filters by term only, so the class selector is hidden.
        findViewById(R.id.ll_select_class).setVisibility(View.GONE);
        findViewById(R.id.ll_select_year).setOnClickListener(this);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);
        // Starts with no data; rows arrive through handleHttpResult after each list query.
        commonAdapter = new ExerciseConstitutionAdapter(LiSpecialityInArtsActivity.this, null, R.layout.item_text3);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // Placeholder label, replaced once the term query picks a default term.
        tv_current_year.setText("全部学期");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is set, the next page is requested; otherwise no request is made
                // and the handler is sent LOAD_ALL_DATA_SUCCESS instead.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The raw position counts the list's header views. With one header, a tap on raw
                // position 1 maps to item 0. A tap on a header gives a negative value and is
                // ignored.
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    LiteracyProjectBean bean = (LiteracyProjectBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(LiSpecialityInArtsActivity.this, LiteracyProjectDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("bean", bean);
                    intent.putExtra("year", year);
                    // Request code 1 is the one onActivityResult answers with a reload.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Only the term list is requested here; its callbacks then start the first list load.
        queryYearDataByServer();
    }

    /**
     * 根据条件从服务器查询数据
     */
    private void queryDataByServer() {
        // Every list request is built from the current year and PageNum, so callers must set these
        // before calling.
        JsonRequest jsonRequest = getParams_2();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.i(TAG, requestParams.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // Parsing, paging and the refresh state are left to the adapter, which reports
                // back through httpHandler.
                LogUtil.i(TAG, result.toString());
                ((ExerciseConstitutionAdapter) commonAdapter).handleHttpResult(result, PageNum, LiteracyProjectBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Tells the handler the load failed so the pull-to-refresh state can be reset.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest jsonRequest = new JsonRequest();
        // cmd "88" with action "12" lists the items; the evaluation request uses the same cmd with
        // action "14".
        jsonRequest.put("cmd", "88");
        jsonRequest.put("action", "12");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", getApp().getMy().getSid());
        // No term selected means no filter is sent.
        if (!TextUtils.isEmpty(year)) {
            jsonRequest.put("yearId", year);
        }
        jsonRequest.put("type", String.valueOf(type));
        // Pages start at 1. A pull-up advances PageNum; every other reload path resets it to 1
        // first.
        jsonRequest.put("currpage", "" + PageNum);
        return jsonRequest;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish:
                // The evaluation is only generated after the user confirms in the dialog.
                initMakeCommentDialog();
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(v);
                break;
            default:
                break;
        }
    }

    private void initMakeCommentDialog() {
        DeleteDialog dialog = new DeleteDialog(this);
        String msg = "是否生成体质素质评价？";
        String confirm = getString(R.string.txt_confirm);
        dialog.showOneButtonSetText(confirm, msg);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int index) {
                // Runs for whichever index the dialog reports; the index is not checked.
                makeComment2Server();
            }
        });
        dialog.show();
    }

    private void showSelectDivisionPopupWindow(View view) {
        // Until the term query returns at least one entry, tapping the selector does nothing.
        if (yearDataList.size() == 0) {
            return;
        }
        if (yearPopupWindow == null) {
            ListView listView = new ListView(LiSpecialityInArtsActivity.this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> stringList = new ArrayList<>();
            for (HonourLabelBean bean : yearDataList) {
                // The label joins year and semester number, the same format the term query writes
                // to tv_current_year, so the equality check below compares like with like.
                String text = bean.getYear() + bean.getSemesterNo();
                stringList.add(text);
            }
            adapter_year = new SingleTextListAdapter(LiSpecialityInArtsActivity.this, stringList);
            listView.setAdapter(adapter_year);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopupWindow.dismiss();
                    String text = (String) adapter_year.getItem(position);
                    // The term id is taken from yearDataList at the same position as the tapped
                    // row.
                    year = yearDataList.get(position).getId();
                    LogUtil.i(TAG, "year=" + year);
                    // Choosing the term that is already shown dismisses the popup without
                    // reloading.
                    if (tv_current_year.getText().toString().equals(text)) {
                        return;
                    }
                    tv_current_year.setText(text);
                    PageNum = 1;
                    queryDataByServer();
                }
            });
            yearPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            yearPopupWindow.setOutsideTouchable(true);
            yearPopupWindow.setFocusable(true);
        }
        // Drops the popup just below the selector, offset 2 pixels down.
        yearPopupWindow.showAsDropDown(view, 0, 2);
    }

    /**
     * 根据条件从服务器查询学年数据
     */
    protected void queryYearDataByServer() {
        JsonRequest jsonRequest = getYearParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + result.toString());
                try {
                    // Only a response whose code is "0" updates the terms; any other code leaves
                    // year and the label unchanged.
                    if ("0".equals(result.getString("code"))) {
                        JSONArray object = result.getJSONArray("body");
                        yearDataList = parseYearItems(object, HonourLabelBean.class);
                        if(yearDataList != null && yearDataList.size() > 0){
                            for(HonourLabelBean bean : yearDataList){
                                // The first entry with status "0" becomes the default. For
                                // example, with [A status "1", B status "0"], B's id becomes year
                                // and B's label is shown.
                                if("0".equals(bean.getStatus())){
                                    year = bean.getId();
                                    tv_current_year.setText(bean.getYear() + bean.getSemesterNo());
                                    break;
                                }
                            }
                            LogUtil.i(TAG,"current year = " + year);
                            // If no entry has status "0" and year is still empty, the first entry
                            // is the fallback: with [A status "1", B status "1"], A is chosen.
                            if(TextUtils.isEmpty(year)){
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is loaded whatever the term result, including a JSON error, so the
                // screen is never left without a first query.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // A failed term request still loads the list, with whatever year holds at that
                // point.
                queryDataByServer();
            }
        });
    }

    private JsonRequest getYearParams() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "82");
        // cmd "82" asks for the term list for this class and school.
        jsonRequest.put("action", ActionUtils.ACTION_TWO);
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", getApp().getMy().getSid());
        return jsonRequest;
    }

    private List<HonourLabelBean> parseYearItems(JSONArray patterns, Class<HonourLabelBean> object) {
        Gson gson = new Gson();
        // Gson maps the "body" array straight onto HonourLabelBean objects.
        return gson.fromJson(patterns.toString(), new ListType(object));
    }

    /**
     * 生成体质素质评价
     */
    private void makeComment2Server() {
        // The progress indicator is hidden in both callbacks, on success and on network error.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JsonRequest jsonRequest = getMakeCommentParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "makeComment2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, "makeComment2Server: response=" + result);
                // optString yields an empty string when "code" is missing, so such a response
                // counts as failed.
                if("0".equals(result.optString("code"))){
                    Util.toast("生成成功");
                }else{
                    Util.toast("生成失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getMakeCommentParams() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "88");
        jsonRequest.put("action", "14");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("opername", getApp().getMy().getUserName());
        // Unlike the list query, "yearId" is always sent here, even when year is empty.
        jsonRequest.put("yearId", year);
        jsonRequest.put("type", "2");
        jsonRequest.put("sid", getApp().getMy().getSid());
        return jsonRequest;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Any return from the detail screen reloads page 1, whatever the result code.
                PageNum = 1;
                queryDataByServer();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and end use the same name, so onResume and onPause must stay
        // paired.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
