/*
 * Shows a pageable, searchable list of classroom devices split by a radio-selected device type,
 * and lets the user delete, edit or remotely screenshot a device. Each list request goes through
 * requestNetworkData, which builds its parameters in getParams_2 and hands the response to the
 * adapter together with the page counter PageNum and httpHandler. Row actions arrive through the
 * adapter callback refresh(type, pos), which caches the tapped row in bean and the adapter data in
 * deviceManagerBeanList. The delete, screenshot and edit-result paths later read those two fields,
 * so refresh must run before them. A popup menu opens the role-dependent function screens built in
 * initFunctionData, and results from those screens trigger either a reload or an in-place row
 * update in onActivityResult.
 */
package com.norneren.classbrand.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.classbrand.adapter.ClassbrandDeviceListAdapter;
import com.norneren.classbrand.bean.DeviceManagerBean;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.more.activity.AddDeviceActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理界面
 */

public class DeviceManagerActivity extends LemePLVBaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener ,CommonAdapter.CallBack{
    /**
     * Also forms the analytics page name and serves as the request tag for list and screenshot
     * requests.
     */
    private String TAG = DeviceManagerActivity.class.getSimpleName();
    private RadioGroup mRadioGroup;
    //设备类型，取自选中单选按钮的tag
    private String deviceType="0";
    private ImageView back;
    private ImageView show_menu_dialog_iv;
    /**
     * Created lazily on the first menu tap, then reused; onPause dismisses it if it is showing.
     */
    private PopupWindow popupWindow;
    private SingleTextListAdapter adapter_menu;
    private TextView tv_right,tv_lock,tv_on_off;
    private View headView;
    private EditText searchEdit;
    private TextView mSearchBtn;
    private ImageView iv_menu;
    /**
     * Index-aligned with the popup's labels, so a tapped position maps straight to an entry; an
     * entry with a null class marks remote screenshot.
     */
    private List<QuickFunctionBean> menuFunctionData = new ArrayList<>();
    private DeleteDialog deleteDialog;
    /**
     * Null until the first row action, because only refresh(type, pos) assigns it.
     */
    private List<DeviceManagerBean> deviceManagerBeanList;
    /**
     * Row last acted on; getDeleteParams and getScreenParams read it, and onActivityResult
     * replaces it with the edited bean.
     */
    private DeviceManagerBean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_device);
        initActivity();
        initDeleteDialog();
        // isManageRoles is read only here, once per screen creation, so the menu contents stay
        // fixed while the screen is open.
        initFunctionData();
    }

    /**
     * For a manager role the menu has nine entries: add, mode, lock, password, on/off, log,
     * shutdown, dormancy and remote screenshot, in that order. For any other role it has only the
     * three middle entries: password, on/off and log.
     */
    private void initFunctionData() {
        boolean isManageRoles = LemiApp.getInstance().isManageRoles();
        menuFunctionData.clear();
        if (isManageRoles) {
            menuFunctionData.add(new QuickFunctionBean("添加设备", AddDeviceActivity.class));
            menuFunctionData.add(new QuickFunctionBean("模式设置", DeviceModeSettingActivity.class));
            menuFunctionData.add(new QuickFunctionBean("锁定设备", DeviceDetailActivity.class));
        }
        menuFunctionData.add(new QuickFunctionBean("密码设置", DevicePasswordActivity.class));
        menuFunctionData.add(new QuickFunctionBean("开关机设置", DeviceOnOffListActivity.class));
        menuFunctionData.add(new QuickFunctionBean("操作日记", DeviceLogActivity.class));
        if(isManageRoles){
            menuFunctionData.add(new QuickFunctionBean("一键关机", DeviceOneKeyShutDownActivity.class));
            menuFunctionData.add(new QuickFunctionBean("休眠设置", DeviceDormancyActivity.class));
            // The null class tells onItemClick to show the one-key screenshot confirmation instead
            // of starting an activity.
            menuFunctionData.add(new QuickFunctionBean("远程截屏", null));
        }
    }

    /**
     * A single reusable confirmation dialog: the position given to showDeleteDialog comes back in
     * deleteCallback and is forwarded to submitDeleteQue.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int newpos) {
                submitDeleteQue(newpos);
            }
        });
    }

    @Override
    protected void initView() {
        // Must run first, because it creates headView, which is added to the list below, and
        // searchEdit, which getParams_2 reads on every request.
        initHeadView();
        back = (ImageView) findViewById(R.id.back);
        show_menu_dialog_iv = (ImageView) findViewById(R.id.iv_show_menu_dialog);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_lock = (TextView) findViewById(R.id.tv_lock);
        tv_on_off = (TextView) findViewById(R.id.tv_on_off);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.getRefreshableView().addHeaderView(headView);
        // Starts with null data; rows are filled in later when handleHttpResult processes a
        // response.
        commonAdapter = new ClassbrandDeviceListAdapter(this,null,R.layout.item_device_manager);
        commonAdapter.setIntentData(deviceType);
        commonAdapter.setCallBack(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        mRadioGroup.setOnCheckedChangeListener(this);
        show_menu_dialog_iv.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_on_off.setOnClickListener(this);
        tv_lock.setOnClickListener(this);
        back.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                // Pull-down always restarts at page 1; for example, after pages 1 to 3 have been
                // loaded, the next request sends currpage "1".
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData clears loadFinish, so a pull-up while a request is pending
                // does not advance the page. It posts LOAD_ALL_DATA_SUCCESS to httpHandler
                // instead.
                if(loadFinish){
                    PageNum++;
                    requestNetworkData();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }


    @Override
    protected void requestNetworkData() {
        // Blocks further pull-up paging until loadFinish is set true again.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Closes any progress spinner opened by onCheckedChanged or onActivityResult
                // before the result is applied.
                Util.hideProgress();
                // The adapter receives the response together with the current page, the row class
                // and httpHandler, and the outcome is reported through that handler.
                LogUtil.d(TAG, "requestNetworkData: response="+response);
                ((ClassbrandDeviceListAdapter)commonAdapter).handleHttpResult(response, PageNum,  DeviceManagerBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // The failure is reported to httpHandler as LOAD_REFRESH_DATA_FAIL and to the user
                // with a toast.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Example: page 2 of type "1" with the search text " abc " sends cmd "70", action
     * ACTION_FIVITY_SIX, currpage "2", tid "0", the session sid, the class cid and content "abc".
     */
    private JsonRequest getParams_2(){
        JsonRequest req = new JsonRequest();
        req.put("cmd","70");
        if ("0".equals(deviceType)) {
            req.put("action", ActionUtils.ACTION_FIVITY_FIVE);
        }else {
            req.put("action", ActionUtils.ACTION_FIVITY_SIX);
        }
        req.put("sid",getApp().getMy().getSid());
        req.put("currpage",""+PageNum);
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        // The text is trimmed before the check, so whitespace-only input counts as empty and no
        // content key is sent.
        if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())){ // search
            req.put("content", searchEdit.getText().toString().trim());
        }
        return req;
    }

    private void initHeadView() {
        // Inflated without a parent because it is attached later as the list's header view.
        headView = LayoutInflater.from(this).inflate(R.layout.head_circle_top_search, null);
        searchEdit = (EditText) headView.findViewById(R.id.et_circle_search);
        mSearchBtn = (TextView) headView.findViewById(R.id.btn_search);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setOnClickListener(this);
        // Every character typed into the search box passes through EmojiFilter.
        searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The cast requires every radio button to carry a String tag.
        deviceType = (String) group.findViewById(checkedId).getTag();
        PageNum =1;
        Util.showProgress(this,getString(R.string.progress_requesting), false);
        commonAdapter.setIntentData(deviceType);
        // Cleared before the request so the new type is listed unfiltered; getParams_2 then omits
        // content.
        searchEdit.setText("");
        requestNetworkData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // The left-to-right slide mirrors the right-to-left animation used when the menu
                // opens other screens.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
            // Both views open the same popup, anchored under whichever view was tapped.
            case R.id.iv_menu:
                showMenuPopupWindow(v);
                break;
            case R.id.btn_search:
                // A search restarts at page 1 and uses whatever text is currently in searchEdit.
                PageNum =1;
                requestNetworkData();
                break;
        }
    }

    /**
     * A new dialog is built on each call; the position passed to the callback is ignored because
     * one-key screenshot targets no single row.
     */
    private void showOneKeyScreenDailog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title  = "是否继续远程截屏？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                oneKeyScreen2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * The popup is built once. Its labels are a snapshot from getMenuListData, in the same order
     * as menuFunctionData, so onItemClick can index that list by position.
     */
    private void showMenuPopupWindow(View view) {
        if(popupWindow == null){
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            adapter_menu = new SingleTextListAdapter(this, getMenuListData());
            listView.setAdapter(adapter_menu);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    QuickFunctionBean bean = menuFunctionData.get(position);
                    if (bean.getaClass()!=null) {
                        // Uses request code 1; onActivityResult acts only on the result code.
                        startActivityForResult(new Intent(DeviceManagerActivity.this, bean.getaClass()),1);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }else {
                        showOneKeyScreenDailog();
                    }
                }
            });
            // Width is one third of Util.screenWidth (for example 1080 px gives 360 px); height
            // wraps the list.
            popupWindow = new PopupWindow(listView, Util.screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable together with outside-touchable lets a tap outside close the
            // popup, and focusable lets it take key input such as back.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        // Drops the popup 2 px right of and 2 px below the anchor view.
        popupWindow.showAsDropDown(view, 2, 2);
    }
    private List<String> getMenuListData(){
        List<String> list = new ArrayList<>();
        for (QuickFunctionBean bean : menuFunctionData) {
            list.add(bean.getName());
        }
        return  list;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same name mxVersion+TAG; an
        // event is also counted on each resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+ TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the menu so it is not left showing while the activity is paused.
        if(popupWindow!= null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // type is the id of the tapped view inside row pos. The list and row are cached before
        // branching, so the dialogs and requests below act on this row.
        deviceManagerBeanList  = (List<DeviceManagerBean>) commonAdapter.getDatas();
        bean = deviceManagerBeanList.get(pos);
        switch (type) {
            case R.id.tv_delete:
                // This only opens the confirmation; the delete request is sent from
                // deleteCallback.
                deleteDialog.showDeleteDialog(pos);
                break;
            case R.id.tv_update:
                // The edit screen receives the row, its position and deviceType. A result code 2
                // carrying "bean" and "position" extras updates the row in onActivityResult.
                AddDeviceActivity.navigation(this,bean,pos,deviceType);
                break;
            case R.id.iv_screen_shot:

                ArrayList<String> urlList = new ArrayList<>();
                // The stored screenshot path goes through Util.getSmallPath with the "@70q.jpg"
                // suffix, and the browser opens it as the only image, at index 0.
                String path = Util.getSmallPath(bean.getScreenshot(),"@70q.jpg");

                urlList.add(path);
                Util.imageBrower(this,0,urlList);

                break;
            case R.id.tv_screen:
                showScreenDialog();
                break;

        }


    }
    /**
     * Per-row confirmation; confirming sends screen2Server for the bean cached by refresh.
     */
    private void showScreenDialog() {

        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title  = "是否对该设备进行远程截屏？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                screen2Server();
            }
        });
        deleteDialog.show();
    }
    /**
     * pos is the row removed on success; getDeleteParams reads bean, which refresh set together
     * with pos.
     */
    private void submitDeleteQue(final int pos) {

        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQue: requestParams="+jsonObject);
        // Unlike the other requests here, this tag includes deviceType.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG+"_" + deviceType, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteQue: response="+response);
                try {
                    // getString throws JSONException when "code" is missing, which leads to the
                    // failure toast in the catch block; only "0" counts as success.
                    if ( response.getString("code").equals("0") ) {
                        // The row is removed locally without a reload, so the loaded pages and the
                        // scroll state stay as they are.
                        deviceManagerBeanList.remove(pos);
                        commonAdapter.notifyDataSetChanged();
                        Util.toast(R.string.operate_suceefully);
                    } else {
                        Util.toast(R.string.operate_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.operate_failed);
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

    /**
     * Unlike the list and screenshot requests, this one carries no sid. The id is the row's
     * getId() and is left out when bean is null.
     */
    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","70");
        req.put("action", ActionUtils.ACTION_FIVITY_NINE);
        req.put("cid", ((LemiApp) getApplicationContext()).getCid());
        req.put("tid", "0");
        if (bean != null)
        req.put("id", bean.getId());
        return req.getJsonObject();
    }

    /**
     * Sends the screenshot command (action "80") for the cached row's device.
     */
    private void screen2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getScreenParams().getJsonObject();
        LogUtil.d(TAG, "screen2Server: requestParams="+jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "screen2Server: response="+response);
                Util.hideProgress();
                // optString returns "" for a missing code, so a missing or non-"0" code shows the
                // failure message. On success the screenshot is not returned; the toast tells the
                // user to refresh the list after about a minute.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("发送截图指令成功，约1分钟后可刷新列表查看截图");
                }else {
                    Util.toast("发送截图指令失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getScreenParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","70");
        req.put("action", "80");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid",getApp().getMy().getSid());
        // The device is identified here by getDeviceid(), whereas delete sends getId().
        if (bean != null)
            req.put("id",bean.getDeviceid());
        return req;
    }

    /**
     * Same flow and messages as screen2Server, but the request has no id, so it is not tied to a
     * row.
     */
    private void oneKeyScreen2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getOneKeyScreenParams().getJsonObject();

        LogUtil.d(TAG, "oneKeyScreen2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "oneKeyScreen2Server: response="+response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("发送截图指令成功，约1分钟后可刷新列表查看截图");
                }else {
                    Util.toast("发送截图指令失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * The same keys as getScreenParams but with no id key.
     */
    private JsonRequest getOneKeyScreenParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","70");
        req.put("action", "80");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid",getApp().getMy().getSid());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode only. Code 1 reloads with the current PageNum rather than page 1;
        // for example, after paging to 3 the request sends currpage "3".
        switch (resultCode) {
            case 1:
                Util.showProgress(this,getString(R.string.submit_request_please_wait));
                requestNetworkData();
                break;
            case 2:
                if (data!= null) {
                    bean = data.getParcelableExtra("bean");
                    // position defaults to 0 when the extra is absent; the replaced element
                    // belongs to the list cached by the last refresh call.
                    deviceManagerBeanList.set(data.getIntExtra("position",0), bean);
                    commonAdapter.notifyDataSetChanged();
                }


                break;
        }

    }
}
