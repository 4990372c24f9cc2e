/*
 * Shows a paged list of device sleep settings, lets the user filter it by class, and can turn
 * sleep on or off for one device or all devices, or delete all settings. requestNetworkData posts
 * the parameters from getParam and hands the response to DeviceDormancyAdapter together with
 * PageNum and httpHandler. The bulk menu items and the adapter's refresh(type, pos) callback write
 * the shared fields state and deviceid. They then open a confirmation dialog, and confirming it
 * calls cancelDormancyData2Server, whose getCancelDataParams reads those two fields. Every
 * successful change, and every return from the edit screen, reloads the list from page 1.
 */
package com.norneren.classbrand.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.classbrand.adapter.DeviceDormancyAdapter;
import com.norneren.classbrand.bean.DeviceDormancyBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 设备休眠设置
 */
public class DeviceDormancyActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack {
    private String TAG = DeviceDormancyActivity.class.getSimpleName();
    private TextView tv_class_name;
    /**
     * "-1" means no class is chosen. getParam then sends type "classes" with no classid, and
     * onActivityResult turns the adapter's show-all mode on only for this value.
     */
    private String classid="-1";
    private String classname;
    /**
     * The 1-based page sent as currpage. It is reset to 1 on pull-down and after changes, raised
     * on pull-up, and lowered again when a request for a page above 1 fails.
     */
    private int PageNum=1;
    /**
     * Built on the first tap of "more" and reused on later taps, so the menu items' listeners are
     * attached only once.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_dormancy);
        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // An empty or missing "title" extra falls back to the dormancy_setting string.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else {
            tv_common_title.setText(R.string.dormancy_setting);
        }
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.more);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data and is filled by handleHttpResult. Passing this as its
        // callback routes item button taps to refresh(type, pos).
        commonAdapter = new DeviceDormancyAdapter(this, null, R.layout.item_device_dormancy);
        ((DeviceDormancyAdapter)commonAdapter).setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        findViewById(R.id.ll_select_class).setOnClickListener(this);

        // The label starts as "all" to match the initial classid of "-1".
        tv_class_name.setText(R.string.all);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉时
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts paging so the list is replaced from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // With loadFinish set, the next page is requested. Otherwise no request is made
                // and LOAD_ALL_DATA_SUCCESS is sent straight to httpHandler.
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
                // ListView positions count header views, so with one header a tap at position 3 is
                // adapter item 2. A negative result is a header tap and is ignored.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    DeviceDormancyBean bean = (DeviceDormancyBean) commonAdapter.getItem(realPosition);
                    Intent intent = new Intent(DeviceDormancyActivity.this, DeviceDormancyEditActivity.class);
                    intent.putExtra("bean",bean);
                    // Request code 1 makes onActivityResult reload page 1 when the editor returns,
                    // whatever its result code.
                    startActivityForResult(intent,1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }


    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        // Parameters are rebuilt on every call, so currpage and the class filter always reflect
        // the current fields.
        JSONObject request = this.getParam().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.i(TAG, result.toString());
                ((DeviceDormancyAdapter)commonAdapter)
                        .handleHttpResult(result,PageNum,DeviceDormancyBean.class,httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // Undoing the increment lets the next pull-up retry the same page. For example, a
                // failed pull-up from page 2 to 3 sets PageNum back to 2, so the next pull asks
                // for 3 again. A failure on page 1 leaves it at 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the list query. If classid is empty or "-1", type stays "classes" with no classid. If
     * classid equals the user's sid, type becomes "scps". Any other id is sent as classid with
     * type "classes". For example, classid "-1" gives type "classes" only, while classid "42" with
     * sid "7" adds classid "42".
     */
    private JsonRequest getParam() {
        String sid = getApp().getMy().getSid();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action","88");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", sid);
        req.put("currpage", "" + PageNum);
        String type = "classes";
        if (TextUtils.isEmpty(classid) || "-1".equals(classid)){
            type = "classes";
        }else if (sid.equals(classid)){
            type = "scps";
            // Puts the same sid value again, so the request body does not change.
            req.put("sid", sid);
        }else {//选择的是班级
            req.put("classid",classid);
        }
        req.put("type",type);
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end tracking use the same key, built from mxVersion plus TAG, so
        // onPageStart here must stay paired with onPageEnd in onPause.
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
        // resultCode is ignored. Request codes 1 and 11 both reload from page 1 behind a blocking
        // progress dialog.
        switch (requestCode){
            case 1:
            case 11:
                PageNum = 1;
                Util.showProgress(this, getString(R.string.progress_requesting), false);
                requestNetworkData();
                break;
            case LemiActivity.SELECT_CLASS://选择班级
                if (data!=null){
                    // This local classid shadows the field, so the field must be written through
                    // this.classid below.
                    String classid = data.getStringExtra("classid");
                    String classname = data.getStringExtra("classname");
                    // A null id, or the class already shown, returns without reloading.
                    if (classid==null || classid.equals(this.classid))return ;
                    this.classid = classid;
                    this.classname = classname;
                    ((DeviceDormancyAdapter)commonAdapter).setIsShowAll(("-1".equals(classid)));
                    tv_class_name.setText(classname);
                    PageNum = 1;
                    Util.showProgress(this, getString(R.string.progress_requesting), false);
                    requestNetworkData();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.back:
                finish();
                // The exit transition is set right after finish so the screen slides out left to
                // right.
                this.overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.tv_right://更多
                showPopupWindow(view);
                break;
            case R.id.ll_select_class://选择班级
                SelClassesActivity2.go2SelClasses(this, true, false,
                        true, true, null);
                break;

            case R.id.tv_add:
                startActivityForResult(new Intent(this,DeviceDormancyEditActivity.class),1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.tv_menu_0://删除全部
                // The menu items exist only inside the popup, so popupWindow has already been
                // built by showPopupWindow when these cases run.
                popupWindow.dismiss();
                showSure2DelAllDialog();
                break;

            case R.id.tv_menu_1://开启休眠
                // Selects "open" for the request. Clearing deviceid makes getCancelDataParams send
                // receiveType "all" instead of a leftover single-device target.
                state = 1;
                deviceid = "";
                popupWindow.dismiss();
                showDormancyAllDialog();
                break;

            case R.id.tv_menu_2://解除休眠
                state = 0;
                deviceid = "";
                popupWindow.dismiss();
                showDormancyAllDialog();
                break;
        }
    }

    private void showPopupWindow(View v) {
        if (popupWindow==null){
            View layout = LayoutInflater.from(this).inflate(R.layout.menu_common_3,null);
            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(R.string.delete_all);
            tv_menu_0.setOnClickListener(this);
            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText(R.string.dormancy_all);
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);
            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText(R.string.cancel_dormancy_all);
            tv_menu_2.setVisibility(View.VISIBLE);
            tv_menu_2.setOnClickListener(this);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, with outside touches and focus enabled, lets a tap outside
            // the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(layout);
        }
        // The popup opens just below the "more" button, offset by 2 pixels on each axis.
        popupWindow.showAsDropDown(v, 2, 2);
    }

    /**
     * Asks for confirmation before delData2Server runs. The position argument of the callback is
     * not used.
     */
    private void showSure2DelAllDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定全部删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                delData2Server();
            }});
        deleteDialog.show();
    }

    private void showDormancyAllDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定全部开启休眠？";
        // state 0 asks about lifting sleep. Any other value keeps the wording for turning sleep
        // on.
        if (state==0){
            title = "是否确定全部解除休眠？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Confirming sends both the open and the close request through one method. state
                // decides which, and the empty deviceid makes it target all devices.
                cancelDormancyData2Server();
            }});
        deleteDialog.show();
    }

    /**
     * The single-device version of the sleep dialog. It is reached from refresh(type, pos) after
     * deviceid and state are set there.
     */
    private void showDormancyDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定开启休眠？";
        if (state==0){
            title = "是否确定解除休眠？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelDormancyData2Server();
            }});
        deleteDialog.show();
    }

    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response="+response);
                Util.hideProgress();
                // Only a "code" of "0" counts as success and triggers a reload from page 1. Any
                // other value, including a missing code, shows the failure toast.
                if ("0".equals(response.optString("code"))){
                    Util.toast("删除成功");
                    PageNum=1;
                    requestNetworkData();
                }else {
                    Util.toast("删除失败");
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "87");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Type "all" is sent with no classid, so the delete is not limited by the class filter
        // shown on screen.
        req.put("type", "all");
        return req;
    }

    private void cancelDormancyData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getCancelDataParams().getJsonObject();
        LogUtil.d(TAG, "cancelDormancyData2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "cancelDormancyData2Server: response="+response);
                Util.hideProgress();
                // deviceid is cleared on both success and error, so a single-device target never
                // carries over into a later request.
                deviceid = "";
                if ("0".equals(response.optString("code"))){
                    Util.toast(R.string.operate_suceefully);
                    PageNum=1;
                    requestNetworkData();
                }else {
                    Util.toast(R.string.operate_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                deviceid = "";
            }
        });
    }

    private JsonRequest getCancelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "89");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // state 0 sends "close". Any other state sends "open".
        req.put("type",state==0?"close":"open");
        // A non-empty deviceid targets that one device. An empty one targets all devices.
        if (!TextUtils.isEmpty(deviceid)){
            req.put("receiveType","one");
            req.put("deviceid",deviceid);
        }else {
            req.put("receiveType","all");
        }
        return req;
    }

    private final String TYPE_classes = "classes";
    private final String TYPE_scps = "scps";
    private final String TYPE_device = "device";
    /**
     * The sleep direction for the next request: 1 opens sleep and 0 closes it. It is written by
     * the menu items and by refresh(type, pos), and read by the dialogs and getCancelDataParams.
     */
    private int state = 0;
    /**
     * The device for a single-device request. An empty value means all devices.
     */
    private String deviceid = "";
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        DeviceDormancyBean bean = (DeviceDormancyBean) commonAdapter.getItem(pos);
        deviceid = bean.getDeviceid();
        // The requested state is the opposite of the item's current one. A bean state of "0" gives
        // state 1 (open sleep), and any other value, such as "1", gives state 0 (close).
        state = ("0".equals(bean.getState())?1:0);
        LogUtil.i(TAG, "device id="+deviceid+",state="+bean.getState());
        // Only the tv_function button opens the dialog. Other view ids still overwrite deviceid
        // and state but send no request.
        if (type == R.id.tv_function){
            showDormancyDialog();
        }
    }
}
