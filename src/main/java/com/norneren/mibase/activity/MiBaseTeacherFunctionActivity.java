/*
 * Lets a user with a managing role choose and reorder the quick functions shown on every teacher's
 * desktop and save them for the whole school. The working list starts as the entries returned by
 * QuickFunctionProvider.getFunctionList(). A result from SelectTeacherFunctionActivity (request
 * code 1) can replace it. The list is shown in a DragGridView, which forwards its drag callbacks
 * to MiBaseFunctionAdapter. Saving goes through a confirmation dialog and then posts the adapter's
 * current order as comma-joined types. On code "0" it clears the cached function list, stores the
 * returned shortcut keys on the user object, sends two UI-update broadcasts and finishes.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.mibase.adapter.MiBaseFunctionAdapter;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.DragGridView;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 教师应用设置页
 */
public class MiBaseTeacherFunctionActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MiBaseTeacherFunctionActivity.class.getSimpleName();
    /**
     * Given to the adapter when it is first created. onActivityResult later replaces this
     * reference and rebinds the adapter. The IDs that are saved come from adapter.getData(), not
     * from this field.
     */
    private ArrayList<QuickFunctionBean> data = new ArrayList<>();  //数据源
    private MiBaseFunctionAdapter adapter; //适配器
    private DragGridView dragGridView; //可拖拽的GridView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_function_setting);
        initData(); //初始默认数据
        initView();
    }

    /**
     * 初始数据
     */
    private void initData() {
        List<QuickFunctionBean> myData = QuickFunctionProvider.getFunctionList();
        LogUtil.i(TAG, "my function data size " + myData.size());
        // An empty provider list leaves data empty, so initView skips initData2View and the
        // adapter stays null until a selection comes back from the selection page.
        if (myData.size() > 0) {
            data.clear();
            data.addAll(myData);
        }
    }

    private void initView() {
        this.findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else{
            tv_common_title.setText("教师桌面应用");
        }
        // Only managing roles get the visible save button and its click listener; for other users
        // tv_right keeps its layout state and does not react.
        if (LemiApp.getInstance().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        // Must be assigned before initData2View, which sets the adapter and drag callbacks on it.
        dragGridView = findViewById(R.id.gridview);

        this.findViewById(R.id.rl_select_function).setOnClickListener(this);
        if (data.size() > 0) {
            initData2View();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right: {
                //保存
                if (data == null || data.size() <= 0) {
                    Util.toast("请选择应用");
                    break;
                }
                showSaveDialog();
                break;
            }
            case R.id.rl_select_function: {
                //跳转到选择页面
                Intent intent = new Intent(MiBaseTeacherFunctionActivity.this, SelectTeacherFunctionActivity.class);
                // With no adapter yet, no extra is sent, so the selection page opens with nothing
                // preselected.
                if (adapter != null) {
                    // Copies the adapter's current list, including any drag reordering, into a
                    // fresh ArrayList that is passed as the preselected items.
                    intent.putParcelableArrayListExtra("selectItemData", new ArrayList<>(adapter.getData())); // 已选中的数据
                }
                // Request code 1 is the only code handled in onActivityResult.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 保存确认提示框
     */
    private void showSaveDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "保存成功后将统一设置全校教师的桌面应用，是否继续？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The save request is only sent after the user confirms in the dialog.
                saveData2Server();
            }
        });
        deleteDialog.show();
    }


    @Override
    public void finish() {
        // Every exit path, including the finish() in doResult, plays the left-to-right exit
        // animation.
        super.finish();
        this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any returned intent with a non-empty selectItemData list
        // replaces the selection. A missing or empty list keeps the current grid unchanged.
        if (requestCode == 1 && data != null) {
            ArrayList<QuickFunctionBean> tempData = data.getParcelableArrayListExtra("selectItemData"); //已选中的数据
            if (tempData != null && tempData.size() > 0) {
                this.data = tempData;
                initData2View();
            }
        }
    }

    private void initData2View() {
        // The first call creates the adapter and wires the drag callbacks. Later calls only rebind
        // the new list, so the callbacks keep using the same adapter instance.
        if (adapter == null) {
            adapter = new MiBaseFunctionAdapter(this, data);
            dragGridView.setAdapter(adapter);
            dragGridView.setCallback(new DragGridView.Callback() {

                @Override
                public void showHideView() {
                    adapter.showHideView();
                }

                @Override
                public void swapView(int oldPosition, int currentPosition) {
                    adapter.swapView(oldPosition, currentPosition);
                }

                @Override
                public void hideView(int position) {
                    adapter.hideView(position);
                }

            });
        } else {
            adapter.bindData(data);
        }
    }


    /**
     * 更新数据至服务器
     */
    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestUpdate: response=" + response);
                Util.hideProgress();
                // The code is compared as a string. optString returns "" when the key is missing,
                // so a response without a code is treated as a failure.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.save_success);
                    doResult(response.optString("shortcutkeys"), response.optString("shortcutkeystr"));
                } else {
                    Util.toast(R.string.save_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void doResult(String shortcutkeys, String shortcutkeystr) {
        // Drops the cached function list and overwrites the user's shortcut fields with the
        // server's strings. It then broadcasts so other screens can refresh before this page
        // closes.
        QuickFunctionProvider.clearMyFunctionList();
        LemiApp.getInstance().getMy().setShortcutkeys(shortcutkeys);
        LemiApp.getInstance().getMy().setShortcutkeystr(shortcutkeystr);
        sendBroadcast(new Intent("com.norneren.mt.client.moreFunction.UPDATE_UI_FUNCTION"));
        sendBroadcast(new Intent("com.norneren.mt.client.new_home_update_ui"));
        finish();
    }

    /**
     * 教师应用保存：
     * cid：当前学校cid
     * cmd：74 接口号
     * action：2     操作序号
     * tid：0
     * funcIds：快捷键ids（例,10003,10004,10005,10007）
     * ao：all
     * */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "74");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("funcIds", getFuncIds());
        req.put("ao", "all");
        return req;
    }

    /**
     * 获取快捷键ids
     *
     * @return String
     */
    private String getFuncIds() {
        String funcIds = "";
        // If the adapter is null the result is an empty string. With types 10003 and 10004 the
        // loop builds "10003,10004," and the trailing comma is then stripped to give
        // "10003,10004".
        if (adapter != null) {
            List<QuickFunctionBean> list = adapter.getData();
            for (QuickFunctionBean bean : list) {
                funcIds += bean.getType() + ",";
            }
            if (funcIds.endsWith(",")) {
                funcIds = funcIds.substring(0, funcIds.length() - 1);
            }
        }
        return funcIds;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus the class name. It is started here and ended in onPause
        // so Umeng pairs the two calls per visit.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        // 根据activity的类名区分界面
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
