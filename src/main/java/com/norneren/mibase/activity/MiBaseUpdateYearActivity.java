/*
 * Lets a user with a managing role pick a school year and term from the list the server offers,
 * and upgrade the school to it. onCreate immediately requests the candidates (cmd 99, action 22)
 * and stores them in data. Tapping tv_year opens a list dialog built from their names and records
 * the choice in yearBean. Saving requires a choice and shows an irreversible-upgrade confirmation.
 * After confirmation it posts cmd 99, action 23 with the chosen id and finishes when the code is
 * "0".
 */
package com.norneren.mibase.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.norneren.mibase.bean.YearBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级管理页面
 */
public class MiBaseUpdateYearActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MiBaseUpdateYearActivity.class.getSimpleName();
    private TextView tv_year;
    /**
     * Stays null until the user picks an item. getDataParams dereferences it, and it is only
     * reached after the null check in onClick.
     */
    private YearBean yearBean;
    private List<YearBean> data = new ArrayList<>();   //学期数据源
    /**
     * Built lazily on first open and then reused, so its item list is the set of names that data
     * held at that moment.
     */
    private AlertDialog selGradeDialog; //学期选择框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_update_year);
        initView();
        queryYearDataByServer();    // 获取学期可升级数据
    }

    private void initView() {
        this.findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = findViewById(R.id.tv_common_title);
        TextView tv_right = findViewById(R.id.tv_right);
        tv_year = findViewById(R.id.tv_year);

        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else{
            tv_common_title.setText("升级管理");
        }
        tv_right.setText(R.string.save);
        // The click listener is always attached, but the button is only made visible for managing
        // roles.
        tv_right.setOnClickListener(this);

        tv_year.setOnClickListener(this);

        if (LemiApp.getInstance().isManageRoles()) {
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // 保存
                if (yearBean == null) {
                    Util.toast("请选择学年学期");
                    break;
                }
                showDialog(); //显示保存确认框
                break;
            case R.id.tv_year:
                showSelectGradeDialog();   //展示学期选择对话框
                break;
        }
    }

    /**
     * 展示学期选择对话框
     */
    private void showSelectGradeDialog() {
        // data is empty if the query has not returned yet, failed, returned a non-zero code or
        // returned no rows. Each of these cases ends in the same toast.
        if (data != null && data.size() > 0) {

            if (selGradeDialog == null) {
                // The items are filled in the same order as data, so the dialog's which index maps
                // straight back to data.get(which).
                String[] items = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    items[i] = data.get(i).getYearName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selGradeDialog.dismiss();
                        // The choice is kept only in memory and shown in tv_year. Nothing is sent
                        // until the user saves and confirms.
                        yearBean = data.get(which);
                        tv_year.setText(yearBean.getYearName());
                    }
                });

                selGradeDialog = builder.create();
            }

            selGradeDialog.show();
        } else {
            Util.toast("未查询到可升级的学年学期");
        }
    }

    /**
     * 升级保存确认框
     */
    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "升级后将不能进行降级操作，确定要升级吗？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * 获取学期可升级数据
     */
    private void queryYearDataByServer() {
        Util.showProgress(this, this.getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getYearDataParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                Util.hideProgress();
                // With a non-"0" code the list is left as it was and no message is shown; the
                // dialog later reports that nothing is available.
                if ("0".equals(response.optString("code"))) { //请求成功
                    try {
                        JSONArray ja = response.getJSONArray("body");
                        // Clearing happens before parsing, so a JSONException part-way through
                        // leaves only the entries added before it.
                        data.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            YearBean bean = new YearBean();
                            // optString yields "" for a missing id or name, so such rows are still
                            // added with empty fields.
                            bean.setId(object.optString("id"));
                            bean.setYearName(object.optString("name"));
                            data.add(bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // The progress indicator is hidden on both paths, so the page is not left blocked
                // after a network failure.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }


    /**
     * 请求学期可升级数据：
     * cid：当前学校cid
     * sid：当前用户sid，（保存功能传入）
     * cmd：99 接口号
     * action：22
     * tid：0
     */
    private JsonRequest getYearDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "22");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * 更新数据至服务器
     */
    private void saveData2Server() {
        Util.showProgress(this, this.getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Success closes the page through the overridden finish(), which also plays the
                // exit animation. On failure the page stays open so the user can retry.
                if ("0".equals(response.optString("code"))) { //请求成功
                    Util.toast("升级成功");
                    finish(); //结束页面
                } else {
                    Util.toast("升级失败");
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
     * 升级管理信息保存：
     * cid：当前学校cid
     * sid：当前用户sid，（保存功能传入）
     * cmd：99 接口号
     * action：23
     * tid：0
     * id：学期id
     */
    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "23");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // yearBean.getId() is the id parsed from the action 22 response for the chosen term.
        req.put("id", yearBean.getId());
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        // 根据activity的类名区分界面
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
