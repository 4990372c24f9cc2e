/*
 * Shows and edits the ordered list of quick functions on the parent desktop, and lets managers
 * save it for the whole school. The list is rebuilt from comma-separated ids and names cached in
 * shared preferences through ParentQuickFunctionProvider. SelectParentFunctionActivity (request
 * code 1) replaces the list, and DragGridView reorders it through the adapter. Saving asks for
 * confirmation, sends the adapter's ids joined by commas, and on server code "0" clears the
 * provider's cached list and stores the new ids and names in preferences.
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
import com.norneren.home.ParentQuickFunctionProvider;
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
 * 家长桌面应用
 */
public class MiBaseParentFunctionActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = MiBaseParentFunctionActivity.class.getSimpleName();
    private DragGridView dragGridView;
    private MiBaseFunctionAdapter adapter;
    /**
     * Holds the working list. A non-empty result from the selection screen replaces it wholesale
     * rather than merging.
     */
    private ArrayList<QuickFunctionBean> data = new ArrayList<>();
    /**
     * Together with functionNames, this holds comma-separated values. Both are loaded from
     * preferences in initView and recomputed from the adapter's order just before saving.
     */
    private String functionIds = "";
    private String functionNames = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_function_setting);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else{
            tv_common_title.setText("家长桌面应用");
        }

        // Only manage-role users get a save button; others can view and reorder but cannot submit.
        if (LemiApp.getInstance().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }
        dragGridView = (DragGridView) findViewById(R.id.gridview);
        findViewById(R.id.rl_select_function).setOnClickListener(this);

        functionIds = LemiApp.getInstance().getSharedPreferencesValues("KEY_PARENT_FUNCTION_IDS", "");
        functionNames = LemiApp.getInstance().getSharedPreferencesValues("KEY_PARENT_FUNCTION_NAMES", "");
        List<QuickFunctionBean> myFunctionList = ParentQuickFunctionProvider.getFunctionList(functionIds, functionNames);
        // With no cached functions the adapter stays null until the first selection result
        // arrives.
        if (myFunctionList.size() > 0) {
            data.addAll(myFunctionList);
            initData2View();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:onBackPressed();
                break;
            case R.id.tv_right:
                // Saving requires at least one function in the list.
                if (data == null || data.size() <= 0){
                    Util.toast("请选择应用");
                } else {
                    showSaveDialog();
                }
                break;
            case R.id.rl_select_function:
                //当已经选择过一些应用在跳转的时候传递一下数据
                Intent intent = new Intent(this, SelectParentFunctionActivity.class);
                // The current adapter order is passed so the selection screen can show what is
                // already chosen. It is copied into a new ArrayList because the extra needs that
                // type.
                if (adapter != null){
                    intent.putParcelableArrayListExtra("selectItemData", new ArrayList<>(adapter.getData()));
                }
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private void showSaveDialog(){
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "保存成功后将统一设置全校学生家长的桌面应用，是否继续？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null){
            ArrayList<QuickFunctionBean> tempData = data.getParcelableArrayListExtra("selectItemData");
            // A missing or empty result leaves the current list untouched, so the selection screen
            // cannot clear it to zero.
            if (tempData !=null && tempData.size() > 0){
                this.data = tempData;
                initData2View();
            }
        }
    }

    /**
     * The first call creates the adapter and wires the drag callbacks; later calls only rebind the
     * new list.
     */
    private void initData2View(){
        if (adapter == null){
            adapter = new MiBaseFunctionAdapter(this, data);
            dragGridView.setAdapter(adapter);
            // The grid hands hide and swap events to the adapter. getFuncIds and getFuncNames read
            // adapter.getData(), so the saved order is the adapter's.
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
        }else {
            adapter.bindData(data);
        }
    }

    /**
     * 保存数据到服务器
     */
    private void saveData2Server(){
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        // The ids and names are computed into fields before the request, so the success callback
        // stores exactly the values that were sent.
        functionIds = getFuncIds();
        functionNames = getFuncNames();
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "requestUpdate: response=" + response);
                        Util.hideProgress();
                        String code = response.optString("code");
                        // Preferences change only on code "0". A failure or network error keeps
                        // the old cached list, even though the fields already hold the new values.
                        if ("0".equals(code)) {
                            Util.toast(R.string.save_success);
                            finish();
                            // The cached list is cleared and the new ids and names are written so
                            // a later getFunctionList call rebuilds from these values.
                            ParentQuickFunctionProvider.clearMyFunctionList();
                            LemiApp.getInstance().setSharedPreferencesValues("KEY_PARENT_FUNCTION_IDS", functionIds);
                            LemiApp.getInstance().setSharedPreferencesValues("KEY_PARENT_FUNCTION_NAMES", functionNames);
                        }else {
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

    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "74");
        req.put("action", "10");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // Only the ids go to the server; the names are kept only in local preferences.
        req.put("funcIds", functionIds);
        return req;
    }

    /**
     * Joins each item's type with commas and drops the final comma. Example: types 3, 7 and 12
     * give "3,7,12". With no adapter or an empty list the result is "".
     */
    private String getFuncIds(){
        String funcIds = "";
        if (adapter != null){
            List<QuickFunctionBean> dataList = adapter.getData();
            for (QuickFunctionBean bean: dataList) {
                funcIds += bean.getType()+",";
            }
            if (funcIds.endsWith(",")){
                funcIds = funcIds.substring(0,funcIds.length()-1);
            }
        }
        return funcIds;
    }

    /**
     * Builds the names the same way as getFuncIds, in the same adapter order, so each name lines
     * up with its id.
     */
    private String getFuncNames(){
        String funcNames = "";
        if (adapter != null){
            List<QuickFunctionBean> dataList = adapter.getData();
            for (QuickFunctionBean bean: dataList) {
                funcNames += bean.getName()+",";
            }
            if (funcNames.endsWith(",")){
                funcNames = funcNames.substring(0,funcNames.length()-1);
            }
        }
        return funcNames;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics use the version prefix plus TAG as the page name, and onPause ends the same
        // page name.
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
