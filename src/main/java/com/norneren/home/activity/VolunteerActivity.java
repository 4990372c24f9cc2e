/*
 * Edits one class's volunteer team. The screen reads a ClassTeamInfoBean from its intent and posts
 * a command-91 query for that class to the JSON service. It then parses the response's "body"
 * array into VolunteerBean objects with Gson, using a hand-built List type. The overridden hooks
 * initData, initView, setListenerToView and requestNetworkData supply the setup for the base class
 * that initActivity starts. Pressing back or the back icon opens a confirmation dialog that leaves
 * without a result, while the confirm button returns the bean under "newBean" with result code 2.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.norneren.school.bean.VolunteerBean;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the volunteer list for the class passed in the "bean" extra. Leaving by back goes through
 * a confirmation dialog; the confirm button returns the class to the caller.
 */
public class VolunteerActivity extends LemeBaseActivity {
    private static final String TAG = "VolunteerActivity";
    private ImageView back;
    private TextView mTitle; // 标题
    private TextView mFinish; // 完成
    /**
     * The same value serves as the request code in navigation and as the result code passed to
     * setResult.
     */
    private static final int REQUESTCODE = 2;
    protected View emptyView;
    protected View loadingView;
    /**
     * Filled by doQueryResult; it stays as before when the code is not "0", the body is missing or
     * empty, or the JSON cannot be read.
     */
    private List<VolunteerBean> mVolunteerList;
    private ClassTeamInfoBean bean;
    private DeleteDialog deleteDialog;

    /**
     * Opens this screen for a result with request code 2. The "pos" extra is not read in this
     * class; it goes back to the caller with the result intent.
     */
    public static void navigation(Activity fromActivity, ClassTeamInfoBean bean, int pos) {
        Intent intent = new Intent(fromActivity, VolunteerActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("pos", pos);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer);
        // 初始化数据
        initActivity();
    }

    @Override
    protected void initData() {
        initDeleteDialog();
        // If the extra is absent the bean is null, and getParams_2 then leaves "classid" out of
        // the request.
        bean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("编辑志愿团");
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("确定");
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(
                            JSONObject result) {
                        // The loading view is hidden on both success and failure; only failure
                        // shows the empty view.
                        loadingView.setVisibility(View.GONE);
                        LogUtil.d(TAG, "onMySuccess: response=" + result);
                        doQueryResult(result);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    private void doQueryResult(JSONObject response) {
        try {
            // The code is compared as the string "0", and a missing "code" throws a JSONException
            // that the catch below absorbs; a body of [] returns early and leaves the list
            // unchanged.
            if ("0".equals(response.getString("code"))) {
                if (response.has("body")) {
                    if (response.getJSONArray("body").length() < 1) {
                        return;
                    }
                    JSONArray ja = response.getJSONArray("body");
                    mVolunteerList = parseLabelItems(ja, VolunteerBean.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // List<T> 的参数化类型，供 Gson 解析使用
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... types) {
            this.types = types;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    private List<VolunteerBean> parseLabelItems(JSONArray jsonArray, Class<VolunteerBean> cls) {
        Gson gson = new Gson();
        // Re-serialises the array to text for Gson; for example, an array of two objects yields a
        // list of two VolunteerBean.
        return gson.fromJson(jsonArray.toString(), new ListType(cls));
    }

    private JsonRequest getParams_2() {
        JsonRequest jsonRequest = new JsonRequest();
        // "cmd" and "tid" are fixed strings, while "cid" and "sid" come from the application's
        // current session objects.
        jsonRequest.put("cmd", "91");
        jsonRequest.put("action",
                ActionUtils.ACTION_NFC_QUEARY_PRAISE);
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", getApp().getMy().getSid());
        if (null != bean)
            jsonRequest.put("classid", bean.getId());
        return jsonRequest;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back icon does not finish directly; it goes through the same confirmation as
                // the system back key.
                deleteDialog.show();
                break;
            case R.id.tv_right:
                // Like UpdateClassInfoActivity, answers with result code 2 and the intent it came
                // with, so the caller finds "pos" and puts "newBean" back at that row.
                Intent intent = getIntent();
                // The bean stored here is the one read in initData.
                intent.putExtra("newBean", bean);
                setResult(REQUESTCODE, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }

    //弹框确认函数
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        // The dialog has one button, labelled with the confirm text, under the question asking
        // whether to leave.
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideSoftInputView();
        // super.onBackPressed() is not called, so the back key only opens the dialog and leaving
        // needs its confirm button.
        deleteDialog.show();
    }
}
