/*
 * Shows a pull-to-refresh list of records for the chosen semester, with a drop-down to change
 * semesters and, for users who pass the role check, a button that asks the server to generate
 * evaluations. The semester list is fetched first; whether it succeeds or fails, the record list
 * is then requested, so the first page always loads after a semester has been picked. The `year`
 * and `PageNum` fields are shared by every request: the picker, the pull-down refresh and
 * returning from the detail screen all reset `PageNum` to 1 before querying. Server responses go
 * to the adapter, which reports back through `httpHandler`.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LiExerciseConstitutionActivity extends LemePLVBaseActivity {

    /**
     * Used as the log tag, as the third argument to every `MyRequest.requestPost` call, and, with
     * a prefix, as the analytics page name.
     */
    private String TAG = LiExerciseConstitutionActivity.class.getSimpleName();
    /**
     * One-based page index sent as `currpage`; a pull-up moves it to 2, 3 and so on.
     */
    private int PageNum = 1;
    private ImageView back;
    private SingleTextListAdapter adapter_year;

    private PopupWindow yearPopupWindow;
    /**
     * Filled from the semester response; the picker's row positions index into this list.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();

    /**
     * Id of the selected semester. The empty string means none is selected, and the list query
     * then leaves out `yearId`.
     */
    private String year = "";
    /**
     * Sent as `type` in the list query and passed to the detail screen. The generate request sends
     * its own literal "2" instead.
     */
    private int type = 2;
    private TextView tv_current_year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_borrow_list);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title =  getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("运动体质");
        }

        // 生成体质素质评价
        if (getApp().isClassManageRoles()) {
            TextView mtv_publish = (TextView) findViewById(R.id.tv_publish);
            mtv_publish.setText("生成体质素质评价");
            mtv_publish.setVisibility(View.VISIBLE);
            mtv_publish.setOnClickListener(this);
        }


        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        findViewById(R.id.ll_select_class).setVisibility(View.GONE);
        findViewById(R.id.ll_select_year).setOnClickListener(this);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);

        // The adapter starts with no data; rows arrive later through `handleHttpResult`.
        commonAdapter = new ExerciseConstitutionAdapter(this,null,R.layout.item_text3);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // Placeholder label until the semester response selects one.
        tv_current_year.setText("全部学期");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新时更新
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 刷新时更新上次更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new page is fetched only when `loadFinish` is true; otherwise the handler gets
                // the "all data loaded" code and no request is sent.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so they are shifted down first. With one
                // header, position 1 maps to adapter item 0, and a tap on the header (p = -1) is
                // ignored.
                int p = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + p + ",id=" + id);
                if (p >= 0) {
                    LiteracyProjectBean bean = (LiteracyProjectBean) commonAdapter.getItem(p);
                    Intent intent = new Intent(LiExerciseConstitutionActivity.this, LiteracyProjectDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("bean", bean);
                    intent.putExtra("year", year);
                    // Request code 1 is matched in `onActivityResult`, which reloads page 1 when
                    // this screen returns.
                    startActivityForResult(intent,1);
                    overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
                }

            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // 获取学期信息列表
        queryYearDataByServer();
    }

    /**
     * 加载列表数据的接口
     */
    private void queryDataByServer() {
        // Builds the request from the current `year`, `type` and `PageNum`, so callers must update
        // those fields before calling.
        JSONObject json = getParams_2().getJsonObject();
        LogUtil.i(TAG, json.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, json
                , TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject json) {
                LogUtil.i(TAG, json.toString());
                ((ExerciseConstitutionAdapter) commonAdapter).handleHttpResult(json, PageNum
                        , LiteracyProjectBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // A failed request reports the refresh-failed code so the handler can update the
                // list state.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "88");
        request.put("action", "12");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        // An empty `year` means no semester is selected, so the filter is left out of the request.
        if (!TextUtils.isEmpty(year)) {
            request.put("yearId",year);
        }

        request.put("type",String.valueOf(type));
        // The page number is sent as a string. A pull-up advances PageNum; every other query in
        // this class resets it to 1 first.
        request.put("currpage", ""+PageNum);
        return request;
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish:
                // Asks for confirmation before sending the generate request.
                initMakeCommentDialog();
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(v);
                break;
        }
    }

    private void initMakeCommentDialog() {
        DeleteDialog dlg = new DeleteDialog(this);
        String text = "是否生成体质素质评价？";
        dlg.showOneButtonSetText(getString(R.string.txt_confirm), text);
        dlg.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                makeComment2Server();
            }
        });
        dlg.show();
    }

    private void showSelectDivisionPopupWindow(View view) {
        // Does nothing until the semester list has loaded, including when that request failed or
        // returned nothing.
        if (yearDataList.size() == 0) {
            return;
        }

        // The popup is built once, on the first open. Its labels are copied from `yearDataList` at
        // that moment and reused on every later open.
        if (yearPopupWindow == null) {
            ListView menuList = new ListView(this);
            menuList.setBackgroundResource(R.drawable.shape_time_item);
            List<String> stringList = new ArrayList<String>();
            for (HonourLabelBean bean : yearDataList) {
                // This local `year` shadows the field, so the loop only builds labels and leaves
                // the selected id unchanged. Each label is the year joined directly to the
                // semester number.
                String year = bean.getYear() + bean.getSemesterNo();
                stringList.add(year);
            }
            adapter_year = new SingleTextListAdapter(this, stringList);
            menuList.setAdapter(adapter_year);
            // 为listview的每一项设置监听器
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                    yearPopupWindow.dismiss();
                    String yearItem = (String) adapter_year.getItem(position);
                    // The id is read from `yearDataList` by the same position, so the labels and
                    // the list must stay in the same order.
                    year = yearDataList.get(position).getId();
                    LogUtil.i(TAG,"year="+year);
                    // Reselecting the label already shown sends no request. A different label
                    // restarts paging at page 1.
                    if (!tv_current_year.getText().toString().equals(yearItem)) {
                        tv_current_year.setText(yearItem);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            yearPopupWindow = new PopupWindow(menuList, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Giving the popup a background, together with outside-touchable and focusable, lets a
            // touch outside it or the back key dismiss it.
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            yearPopupWindow.setOutsideTouchable(true);
            yearPopupWindow.setFocusable(true);
        }
        // Opens just below the tapped row, offset 2 pixels down.
        yearPopupWindow.showAsDropDown(view, 0, 2);
    }

    /**
     * 获取学期下拉列表
     */
    protected void queryYearDataByServer() {
        JSONObject json = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + json);

        // Both callbacks end by calling `queryDataByServer`, so the list loads even if this
        // request fails or the response cannot be parsed.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, json, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject json) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + json);
                try {
                    String code = json.getString("code");
                    // Only code "0" is treated as a valid semester list; any other code keeps the
                    // previous list and selection.
                    if ("0".equals(code)) {
                        JSONArray ja = json.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        // 选中当前学期，没有则选第一项
                        if (yearDataList != null && yearDataList.size() > 0) {
                            // Selects the first semester whose status is "0". With statuses "1",
                            // "0", "0", the second entry wins.
                            for (HonourLabelBean bean : yearDataList) {
                                if ("0".equals(bean.getStatus())) {
                                    year = bean.getId();
                                    tv_current_year.setText(bean.getYear() + bean.getSemesterNo());
                                    break;
                                }
                            }
                            LogUtil.i(TAG, "current year = " + year);
                            // Falls back to the first entry when no status is "0". This applies
                            // only while `year` is still empty.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear()
                                        + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryDataByServer();
            }

        });
    }

    private JsonRequest getYearParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", ActionUtils.ACTION_TWO);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        return request;
    }

    private List<HonourLabelBean> parseYearItems(JSONArray ja, Class<HonourLabelBean> beanClass) {
        Gson gson = new Gson();
        // Gson turns the JSON array into a list of beans through the `ListType` given here.
        return gson.fromJson(ja.toString(), new ListType(beanClass));
    }

    private void makeComment2Server() {
        // The progress indicator is hidden in both callbacks, so it closes on success or failure.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject json = getMakeCommentParams().getJsonObject();
        LogUtil.d(TAG, "makeComment2Server: requestParams=" + json);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, json, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject json) {
                Util.hideProgress();
                LogUtil.d(TAG, "makeComment2Server: response=" + json);
                // `optString` returns "" when "code" is missing, which falls through to the
                // failure toast.
                String code = json.optString("code");
                if ("0".equals(code)) {
                    Util.toast("生成成功");
                } else {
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
        JsonRequest request = new JsonRequest();
        request.put("cmd", "88");
        request.put("action", "14");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("opername",getApp().getMy().getUserName());
        // Unlike the list query, `yearId` is always sent here, even when it is still empty.
        request.put("yearId", year);
        request.put("type","2");

        request.put("sid", getApp().getMy().getSid());
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // 刷新数据
                PageNum = 1;
                queryDataByServer();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
