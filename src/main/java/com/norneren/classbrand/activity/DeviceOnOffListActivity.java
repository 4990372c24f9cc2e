/*
 * Shows a paged, pull-to-refresh list of device on/off schedules, which can be narrowed to one
 * class chosen in a class picker. initView attaches a DeviceOnOffListAdapter to the list, and
 * setListenerToView wires the refresh gestures, row taps and buttons. requestNetworkData posts the
 * request built by getParam, which uses PageNum and classid, then hands the JSON reply and
 * httpHandler to the adapter. A return from the class picker or from any settings screen opened
 * with request code 11 resets PageNum to 1 and reloads. The function bar and the per-row settings
 * dialog are only available when getApp().isManageRoles() is true.
 */
package com.norneren.classbrand.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.classbrand.adapter.DeviceOnOffListAdapter;
import com.norneren.classbrand.bean.DeviceOnOffBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DeviceOnOffListActivity extends LemePLVBaseActivity {
    private String TAG = DeviceOnOffListActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Built once on the first row tap and reused for every later tap.
     */
    private AlertDialog alertDialog;
    /**
     * One-based page number sent as "currpage". Pull-down, a class change and a return from a
     * settings screen reset it to 1, and pull-up increments it.
     */
    private int PageNum = 1;
    private TextView add_tv;
    private LinearLayout show_class_linear;
    private TextView tv_class_name;
    /**
     * Null until a class is picked. Null, empty or "-1" makes getParam send no class fields at
     * all.
     */
    private String classid;
    private TextView tv_on_off;
    private TextView tv_holiday_setting;
    /**
     * The row tapped last. The dialog listener reads this field when an option is chosen, so the
     * cached dialog always sends the current row.
     */
    private DeviceOnOffBean bean;
    private String classname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_on_off);
        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // A non-empty "title" extra replaces the default on/off title.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else {
            tv_title.setText(R.string.on_off);
        }
        add_tv = (TextView) findViewById(R.id.tv_add);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no rows; rows only arrive through handleHttpResult after a
        // request.
        commonAdapter = new DeviceOnOffListAdapter(this, null, R.layout.item_device_on_off);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        findViewById(R.id.iv_select_time).setVisibility(View.GONE);

        tv_on_off = (TextView) findViewById(R.id.tv_on_off);
        tv_holiday_setting = (TextView) findViewById(R.id.tv_holiday_setting);
        LinearLayout ll_function = (LinearLayout) findViewById(R.id.ll_function);
        // This uses the same role test as showSelDialog, so users without manage roles see neither
        // the buttons nor the dialog.
        if (getApp().isManageRoles()) {
            ll_function.setVisibility(View.VISIBLE);
        } else {
            ll_function.setVisibility(View.GONE);
        }
        // The label starts as "all", which matches the null classid.
        tv_class_name.setText(R.string.all);

    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        tv_on_off.setOnClickListener(this);
        tv_holiday_setting.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 显示上次更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always starts again from page 1.
                PageNum = 1;
                requestNetworkData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is false, no request is made. The handler gets
                // LOAD_ALL_DATA_SUCCESS instead, so the pull-up ends without fetching another
                // page.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows. For example, with one header, a tap on
                // the first data row gives position 1 and p 0. A tap on a header gives a negative
                // p and is ignored.
                int p = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG,"onItemClick: position=" + p + ",id=" + id);
                if(p >= 0){
                    bean = (DeviceOnOffBean) commonAdapter.getItem(p);
                    showSelDialog();
                }

            }
        });
    }

    private void showSelDialog() {
        if(bean == null){
            return;
        }
        // The role is only read for the log line below; access is decided by isManageRoles.
        String role = LemiApp.getInstance().getMy().getRoles();
        if(!getApp().isManageRoles()){
            LogUtil.d(TAG,"访问受限制，role=" + role);
            return;
        }

        if(alertDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Index 0 is daily settings and index 1 is holiday settings, which matches the which
            // test in onClick.
            String[] temp = {"日常设置", "节假日设置"};
            builder.setItems(temp, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    Class<?> cls;
                    if(which == 0){
                        cls = DeviceOnOffDetailActivity.class;
                    }else {
                        cls = DeviceHolidaySettingActivity.class;
                    }
                    Intent intent = new Intent(DeviceOnOffListActivity.this, cls);
                    intent.putExtra("bean", bean);
                    // Request code 11 makes onActivityResult reload page 1 on return, whatever the
                    // result code.
                    startActivityForResult(intent, 11);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });
            alertDialog = builder.create();
        }

        alertDialog.show();
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        JsonRequest jsonRequest = getParam();
        JSONObject json = jsonRequest.getJsonObject();
        LogUtil.i(TAG, json.toString());
        // All pages are posted as JSON to the same service address.
        String getReqServerIp=Constants.MT_JSON_SERVICE;//获取请求服务器的地址
        MyRequest.requestPost(getReqServerIp, json, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // This dismisses any progress dialog shown by onActivityResult before the adapter
                // takes the reply.
                Util.hideProgress();
                LogUtil.i(TAG, result.toString());
                ((DeviceOnOffListAdapter) commonAdapter).handleHttpResult(result, PageNum, DeviceOnOffBean.class, httpHandler);

            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                // On failure the progress dialog is hidden, a network toast is shown and the
                // handler gets LOAD_REFRESH_DATA_FAIL.
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParam() {
        String sid = getApp().getMy().getSid();
        JsonRequest jsonRequest = new JsonRequest();
        // The cmd, action and tid values are fixed for every page of this list.
        jsonRequest.put("cmd", "70");
        jsonRequest.put("action", "65");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", sid);
        jsonRequest.put("currpage", "" + PageNum);
        // For example, classid null or "-1" adds no flag; a classid equal to sid adds flag "1"
        // with no classid; any other classid adds flag "0" together with that classid.
        if (!TextUtils.isEmpty(classid) && !"-1".equals(classid)) {
            if(sid.equals(classid)){
                //本班信息
                jsonRequest.put("flag", "1");
            }else {
                jsonRequest.put("flag", "0"); //0：非本班信息
                jsonRequest.put("classid", classid);
            }

        }
        return jsonRequest;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and event names are mxVersion plus the class's simple name, and onPause ends
        // the same page name.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked. A class pick with no data is ignored, while request code 11
        // always reloads.
        switch (requestCode){
            case LemiActivity.SELECT_CLASS:
                if(data != null ){
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    // The label takes whatever "classname" the picker sent back.
                    tv_class_name.setText(classname);
                    PageNum = 1;
                    // The progress dialog shown here is hidden in both request callbacks.
                    Util.showProgress(this, getString(R.string.progress_requesting), false);
                    requestNetworkData();
                }
                break;
            case 11:
                // Returning from daily or holiday settings always reloads from the first page.
                PageNum = 1;
                Util.showProgress(this, getString(R.string.progress_requesting), false);
                requestNetworkData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                // The left-to-right transition reverses the right-to-left one used when settings
                // screens open.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_on_off:
                Intent intent = new Intent(DeviceOnOffListActivity.this, DeviceOnOffDetailActivity.class);
                // Unlike the dialog route, this sends no "bean" extra.
                startActivityForResult(intent, 11);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_holiday_setting://节假日设置
                Intent intent1 = new Intent(DeviceOnOffListActivity.this, DeviceHolidaySettingActivity.class);
                startActivityForResult(intent1, 11);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_show_class:
                // This opens the class picker with the flag arguments shown and a null final
                // argument.
                SelClassesActivity2.go2SelClasses(this, true,false, true, true, null);
                break;
        }
    }


}
