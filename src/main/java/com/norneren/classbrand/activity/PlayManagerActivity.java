/*
 * Lists class-brand playback devices in a pull-to-refresh list. The list is filtered by a query
 * type, taken from the tag of the checked radio button, and by an online/offline/all status picked
 * from a popup menu. Each filter change, pull-down or allowed pull-up rebuilds the request from
 * the shared fields type, status and PageNum and posts it. The adapter parses the response into
 * the list, and the online and offline totals from the same response fill a highlighted count
 * line. Tapping a row opens the detail screen with that row's position, and the result code that
 * comes back chooses between a full reload and replacing that one row in place.
 */
package com.norneren.classbrand.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.classbrand.adapter.ClassBrandPlayListAdapter;
import com.norneren.classbrand.bean.DeviceBean;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.activity.PlayDetailActivity;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 播放管理
 */
public class PlayManagerActivity extends LemePLVBaseActivity
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = PlayManagerActivity.class.getSimpleName();
    private TextView tv_count;            //在线、离线数量
    private TextView tv_state_name;       //显示状态名字
    private ImageView back;               //返回
    /**
     * Also an index into STATUS, so it must stay in 0..2; the value 2 leaves the status key out of
     * the request.
     */
    private int status = 2;               //查询状态 0在线， 1离线， 2全部
    private final String[] STATUS = {"在线", "离线", "全部"};
    private RadioGroup mRadioGroup;       //查询类型选择
    /**
     * Stays "0" until a radio button with a different non-null tag is checked, and is sent as the
     * "flag" parameter and passed on to the detail screen.
     */
    private String type = "0";            //查询类型，取自选中项的tag
    /**
     * Built on the first open of the state selector and reused after that; onClick dismisses it
     * when one of its items is picked.
     */
    private PopupWindow timeTypePopupWindow;    //筛选状态
    private DeviceBean bean;
    /**
     * Holds the adapter's own data list, captured on a row click, so that onActivityResult can
     * replace one item in it and notify the adapter.
     */
    private List<DeviceBean> deviceBeanList;   //详情页返回数据时用于更新列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_play);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data and handleHttpResult fills it after each response.
        commonAdapter = new ClassBrandPlayListAdapter(this, null, R.layout.item_classbrand_device_list);
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_state_name = (TextView) findViewById(R.id.tv_state_name);
        findViewById(R.id.ll_select_state).setOnClickListener(this);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        // Only manage roles get the "控制" action that opens the device control screen; INVISIBLE
        // keeps its layout space for everyone else.
        if (getApp().isManageRoles()) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("控制");
            tv_right.setOnClickListener(this);
        } else {
            tv_right.setVisibility(View.INVISIBLE);
        }


        //listView的头布局
        View view = getLayoutInflater().inflate(R.layout.head_play_management, null);
        // Adding a header shifts list positions by the header count, which onItemClick subtracts
        // before indexing the adapter data.
        refreshListView.getRefreshableView().addHeaderView(view);
    }


    @Override
    protected void setListenerToView() {
        mRadioGroup.setOnCheckedChangeListener(this);
        back.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts paging at page 1, and that page number goes both into the
                // request and to handleHttpResult.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared when a request starts, so pulling up while one is pending
                // sends the all-loaded message instead of asking for the next page.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }


    /**
     * 查询播放设备
     */
    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((ClassBrandPlayListAdapter) commonAdapter).handleHttpResult
                        (response, PageNum, DeviceBean.class, httpHandler);
                // optString gives an empty string for a missing key, so the count line is shown
                // only when both totals are present.
                String zxNum = response.optString("zxNum");
                String lxNum = response.optString("lxNum");
                if (!zxNum.isEmpty() && !lxNum.isEmpty()) {
                    tv_count.setText(getLabelText(zxNum, lxNum));
                    tv_count.setVisibility(View.VISIBLE);
                } else {
                    tv_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // On failure the handler gets the refresh-fail code and the count line is hidden,
                // so stale totals are not left on screen.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(R.string.error_network_wrong);
                tv_count.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the cmd 90 query with type as "flag" and PageNum as "currpage". Status is sent only
     * for 0 or 1; for example, choosing 全部 (status 2) sends no status key at all.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "90");
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("flag", type);
        if (status < 2) {
            req.put("status", String.valueOf(status));
        }
        req.put("currpage", PageNum + "");
        return req;
    }


    /**
     * 生成在线、离线数量文字，数字高亮显示
     *
     * @param zxNum 在线
     * @param lxNum 离线
     * @return
     */
    private SpannableStringBuilder getLabelText(String zxNum, String lxNum) {
        // Both format strings take the raw numbers, so the spans are placed by searching for those
        // numbers in the joined text.
        String content = getString(R.string.play_manage_zx_count, zxNum);
        String countTempString = getString(R.string.play_manage_lx_count, lxNum);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content + countTempString);
        // For zxNum "3" the highlighted range runs from start to start + 1.
        int start = ssb.toString().indexOf(zxNum);
        // The empty onClick means this span only changes how the text is drawn: red #ff5454 and no
        // underline.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                ds.setUnderlineText(false);
            }
        }, start, zxNum.length() + start, 0);
        // 从在线数字之后查找离线数字，避免两个数字相同时匹配到同一位置
        int startTemp = ssb.toString().indexOf(lxNum, start + 1);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                ds.setUnderlineText(false);
            }
        }, startTemp, lxNum.length() + startTemp, 0);
        return ssb;
    }

    /**
     * 切换查询类型
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked child's tag becomes the new type; a button without a tag triggers nothing.
        View childView = group.findViewById(checkedId);
        if (childView.getTag() != null) {
            String type = (String) childView.getTag();
            // Reloads only when the type really changes, resetting to page 1 and showing a
            // progress dialog that onMySuccess or onMyError hides.
            if (!type.equals(this.type)) {
                this.type = type;
                PageNum = 1;
                Util.showProgress(this, getString(R.string.progress_requesting), false);
                requestNetworkData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 marks clicks that aren't popup items, so only the three menu entries reach the
        // status-change block below.
        int tempState = -1;
        switch (v.getId()) {
            case R.id.back:
                finish();
                this.overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                startActivity(DevicePlayControlActivity.class);
                break;
            case R.id.ll_select_state:
                showTimeTypePopupWindow(v);
                break;
            case R.id.tv_menu_0:
                tempState = 0;
                break;
            case R.id.tv_menu_1:
                tempState = 1;
                break;
            case R.id.tv_menu_2:
                tempState = 2;
                break;
        }
        if (tempState > -1) {
            // The popup closes even when the same status is picked again, but the label update and
            // reload happen only when the status changes.
            timeTypePopupWindow.dismiss();
            if (status != tempState) {
                status = tempState;
                tv_state_name.setText(STATUS[status]);
                Util.showProgress(this, null, true);
                PageNum = 1;
                requestNetworkData();
            }
        }
    }


    /**
     * 显示状态筛选菜单
     *
     * @param view
     */
    private void showTimeTypePopupWindow(View view) {
        // Its items use this activity as their listener, so menu taps come back through onClick
        // with the tv_menu ids.
        if (timeTypePopupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.menu_common_3, null);
            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(STATUS[0]);
            tv_menu_0.setOnClickListener(this);
            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText(STATUS[1]);
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);
            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText(STATUS[2]);
            tv_menu_2.setOnClickListener(this);
            timeTypePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable is needed for the outside-touch setting to close a
            // PopupWindow.
            timeTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            timeTypePopupWindow.setOutsideTouchable(true);
            timeTypePopupWindow.setFocusable(true);
            timeTypePopupWindow.setContentView(layout);
        }
        timeTypePopupWindow.showAsDropDown(view, 2, 2);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, a tap at position 1 gives realPosition 0, the first device.
        int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        // realPosition < 0表示点击的是头部布局，不处理
        if (realPosition >= 0) {
            // Keeps the adapter's list by reference, so later changes to deviceBeanList are what
            // notifyDataSetChanged shows.
            deviceBeanList = (List<DeviceBean>) commonAdapter.getDatas();
            bean = deviceBeanList.get(realPosition);
            // The position is passed along so the detail screen can send it back with the updated
            // bean.
            PlayDetailActivity.navigation(this, bean, realPosition, type);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. Code 1 reloads from page 1, and code 2 swaps in
        // the returned bean at the returned position without any request.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
            case 2://详情页返回更新后的数据，刷新列表
                if (data != null) {
                    bean = (DeviceBean) data.getParcelableExtra("bean");
                    // The position defaults to 0 when the extra is absent.
                    deviceBeanList.set(data.getIntExtra("position", 0), bean);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
