/*
 * Shows a child's praise card, looked up by the id passed in the "content" extra, and lets the
 * teacher add one praise with a reason. Setup stores that id in metaInfo and prepares the reason
 * dialog. requestNetworkData sends the query built by getQueryParams, and doQueryResult either
 * fills the card from the first parsed row or shows the no-data tip. Tapping the praise button
 * opens the dialog, whose updateCallback sends getPraiseParams with the typed reason. On success
 * the shown count is raised locally rather than by querying again.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.InputWithButtonDialog;
import com.norneren.home.bean.NFCPraiseBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCANPraiseActivity extends LemeBaseActivity implements InputWithButtonDialog.UpdateListenerCallback{

    private static String TAG = SCANPraiseActivity.class.getSimpleName();

    private TextView tv_common_title;

    private ImageView back;

    /**
     * Id read from the launching intent in initData and sent as "tid" in both the query and the
     * praise request; it stays an empty string until initData runs.
     */
    private String metaInfo = "";

    private ImageView iv_nfc_header;

    private TextView tv_nfc_name;

    private TextView tv_nfc_sex;

    private TextView tv_nfc_class;

    private TextView tv_nfc_praise_num;

    private TextView tv_nfc_praise;

    private TextView tv_nfc_praise_des;

    private TextView tv_no_data_tip;

    /**
     * Rows from the last successful query; set to an empty list when the body has no elements, and
     * left unchanged on network errors or non-"0" codes.
     */
    private List<NFCPraiseBean> rows;

    /**
     * First row of the last non-empty query; the praise success handler updates its count, and
     * while it is null no count is changed.
     */
    private NFCPraiseBean bean;

    private InputWithButtonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_praise);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // The title is set here, before initActivity, because initView does not look up the title
        // view.
        tv_common_title.setText(R.string.txt_home_scan_praise);
        initActivity();
    }

    @Override
    protected void initData() {
        metaInfo = getIntent().getStringExtra("content");
        dialog = new InputWithButtonDialog(this);
        dialog.setListenerCallback(this);
        dialog.setMsg("添加点赞理由");
        dialog.setContentVisible(false);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        iv_nfc_header = (ImageView) findViewById(R.id.iv_nfc_header);
        tv_nfc_name = (TextView) findViewById(R.id.tv_nfc_name);
        tv_nfc_sex = (TextView) findViewById(R.id.tv_nfc_sex);
        tv_nfc_class = (TextView) findViewById(R.id.tv_nfc_class);
        tv_nfc_praise_num = (TextView) findViewById(R.id.tv_nfc_praise_num);
        tv_nfc_praise = (TextView) findViewById(R.id.tv_nfc_praise);
        tv_nfc_praise_des = (TextView) findViewById(R.id.tv_nfc_praise_des);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);
    }

    @Override
    protected void setListenerToView() {
        tv_nfc_praise.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        submitQueryRequest();
    }

    /**
     * 查询请求
     */
    private void submitQueryRequest() {
        JSONObject request = getQueryParams().getJsonObject();
        LogUtil.d(TAG, request.toString());
        showProgress(this, getString(R.string.querying_child_information));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                // Progress is hidden before parsing, so it is cleared even when doQueryResult hits
                // a JSONException.
                hideProgress();
                doQueryResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network failure uses the same empty state as a no-data reply: the description is
                // cleared, the praise button hidden and the tip shown, so no praise can be started
                // without a loaded child.
                LogUtil.d(TAG, error);
                hideProgress();
                Util.toast(R.string.no_connection_title);
                tv_nfc_praise_des.setText("");
                tv_nfc_praise.setVisibility(View.GONE);
                tv_no_data_tip.setVisibility(View.VISIBLE);
            }
        });
    }

    private void doQueryResult(JSONObject response) {
        try {
            // Only a "code" of "0" with at least one element in "body" fills the card. A missing
            // "code" or a non-array "body" throws JSONException, which is only printed and leaves
            // the views as they were.
            if ("0".equals(response.getString("code"))) {
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, NFCPraiseBean.class);
                    setResultData();
                } else {
                    rows = new ArrayList<>();
                    tv_nfc_praise_des.setText("");
                    tv_nfc_praise.setVisibility(View.GONE);
                    tv_no_data_tip.setVisibility(View.VISIBLE);
                }
            } else {
                tv_nfc_praise_des.setText("");
                tv_nfc_praise.setVisibility(View.GONE);
                tv_no_data_tip.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the array back into JSON text and lets Gson build a List of the given class through
     * ListType, because a plain Class cannot carry the List element type.
     */
    protected List<NFCPraiseBean> parseItems(JSONArray array, Class<NFCPraiseBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void setResultData() {
        // Only the first row is displayed; any later rows are kept in rows but not shown.
        bean = rows.get(0);
        if (rows.size() > 0) {
            // Each photo or text field is applied only when non-empty, so a blank field keeps
            // whatever the view already held.
            if (!TextUtils.isEmpty(bean.getPhotourl())) {
                ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getPhotourl(), null), iv_nfc_header, Util.getDisplayImageOptions());
            }
            if (!TextUtils.isEmpty(bean.getNickname())) {
                tv_nfc_name.setText(bean.getNickname());
            }
            if (!TextUtils.isEmpty(bean.getCname())) {
                tv_nfc_class.setText(bean.getCname());
            }

            tv_nfc_praise.setVisibility(View.VISIBLE);
            tv_nfc_praise_des.setText(R.string.praise_for_today_m);
            tv_no_data_tip.setVisibility(View.INVISIBLE);

            // The count is a String in the bean and is shown as text, for example "5".
            tv_nfc_praise_num.setText(bean.getPraise());
            if (!TextUtils.isEmpty(bean.getSex())) {
                tv_nfc_sex.setText(bean.getSex());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_nfc_praise:
                // The null and isShowing checks stop a second tap from reopening the dialog while
                // it is already up.
                if(dialog != null && !dialog.isShowing()){
                    dialog.showDeleteDialog(0);
                }
                break;
        }
    }

    @Override
    public void updateCallback(String content, int position) {
        submitPraiseRequest(content);
    }

    @Override
    public void dismissCallback() {
        Util.toast("已取消点赞操作");
    }

    private void submitPraiseRequest(String content){
        JSONObject request = getPraiseParams(content).getJsonObject();
        LogUtil.d(TAG, request.toString());
        showProgress(this, getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                hideProgress();
                try {
                    // Only a "code" equal to the String "0" counts as success; any other code
                    // changes nothing on screen.
                    if(response.get("code").equals("0")){
                        Toast.makeText(SCANPraiseActivity.this, R.string.praise_success, Toast.LENGTH_SHORT).show();
                        if(bean!=null){
                            // The count is raised from the bean's stored value, so "5" becomes 6.
                            // It is written back to the bean, so a second praise on the same
                            // screen shows 7 without a new query.
                            int praiseNum = Integer.valueOf(bean.getPraise());
                            praiseNum++;
                            bean.setPraise(String.valueOf(praiseNum));
                            tv_nfc_praise_num.setText(String.valueOf(praiseNum));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Errors only hide progress and log; the bean and the shown count stay unchanged.
                hideProgress();
                LogUtil.d(TAG, error);
            }
        });
    }

    /**
     * Minimal ParameterizedType describing List<T> for Gson: the raw type is List and the type
     * arguments are those given to the constructor, here just NFCPraiseBean.
     */
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... args) {
            this.types = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            // Null owner because List is a top-level type.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    /**
     * 获取点赞请求参数
     */
    public JsonRequest getPraiseParams(String content) {
        // Praise request: the same cmd, cid and tid as the query, plus the current user's name and
        // id as the teacher and the typed reason.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "72");
        req.put("action", ActionUtils.ACTION_NFC_PRAISE);
        req.put("cid", getApp().getCid());
        req.put("tid", metaInfo);
        req.put("teachername", getApp().getMy().getUserName());
        req.put("teacherid", getApp().getMy().getId());
        req.put("state", "1");
        req.put("reason", content);
        return req;
    }

    /**
     * 获取查询请求参数
     */
    public JsonRequest getQueryParams() {
        // Query request identifies the child only by the app's cid and the tid read from the
        // intent.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "72");
        req.put("action", ActionUtils.ACTION_NFC_QUEARY_PRAISE);
        req.put("cid", getApp().getCid());
        req.put("tid", metaInfo);
        return req;
    }
}
