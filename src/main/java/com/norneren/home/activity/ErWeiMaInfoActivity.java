/*
 * Shows the details of one visit record, looked up by the id passed in the "id" extra; navigation
 * is the entry point that supplies that id. requestNetworkData posts a request carrying the id. On
 * a response whose code is "0", Gson parses the body array through ListType into VisitBean objects
 * stored in rows, and the first row fills seven text views. A network error only shows a toast,
 * and a non-zero code or an empty body leaves the views as they were.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.VisitBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErWeiMaInfoActivity extends LemePLVBaseActivity {
    private String TAG = ErWeiMaInfoActivity.class.getSimpleName();
    /**
     * Intent extra key under which navigation stores the record id and initData reads it back.
     */
    private static final String REQUEST_DATE = "id";
    private ImageView back;
    private TextView tv_title;
    private Button msg_notice;
    private TextView tv_visit_name;
    private TextView tv_visit_sex;
    private TextView tv_visit_phone;
    private TextView tv_visit_id_card;
    private TextView tv_visit_reason;
    private TextView tv_visit_time;
    private TextView tv_visit_remark;

    private String id;
    /**
     * Starts as an empty list so the size check in doReuslt still works when the response has no
     * body.
     */
    private List<VisitBean> rows = new ArrayList<>();

    /**
     * Starts this screen from any activity and applies the right-to-left entry slide the other
     * screens use.
     */
    public static void navigation(Activity fromActivity, String id) {
        Intent intent = new Intent(fromActivity, ErWeiMaInfoActivity.class);
        intent.putExtra(REQUEST_DATE, id);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweima_info);
        initActivity();
    }

    @Override
    protected void initData() {
        // Null if the screen was started without the extra; the request then carries that null id.
        id = getIntent().getStringExtra(REQUEST_DATE);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("扫码结果");
        msg_notice = (Button) findViewById(R.id.msg_notice);
        // INVISIBLE hides the button but keeps its space in the title bar, unlike GONE.
        msg_notice.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        tv_visit_name = (TextView) findViewById(R.id.tv_visit_name);
        tv_visit_sex = (TextView) findViewById(R.id.tv_visit_sex);
        tv_visit_phone = (TextView) findViewById(R.id.tv_visit_phone);
        tv_visit_id_card = (TextView) findViewById(R.id.tv_visit_id_card);
        tv_visit_reason = (TextView) findViewById(R.id.tv_visit_reason);
        tv_visit_time = (TextView) findViewById(R.id.tv_visit_time);
        tv_visit_remark = (TextView) findViewById(R.id.tv_visit_remark);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Built at call time from the id read in initData and the PageNum inherited from the base
        // class.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "onMySuccess: response=" + result);
                doReuslt(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                // Only logs and shows a toast: the fields keep whatever they showed before, and no
                // retry is made.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Request body: fixed cmd "83", an action constant from ActionUtils, tid "0", session cid and
     * sid, the record id, and currpage as a decimal string.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "83");
        req.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("id", id);
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }

    private void doReuslt(JSONObject result) {
        try {
            // getString throws JSONException when code is missing, and the catch below logs it;
            // any code other than "0" is dropped without feedback.
            if ("0".equals(result.getString("code"))) {
                // has is checked first because getJSONArray throws on a missing key; an empty
                // array skips parsing and leaves rows as it was.
                if (result.has("body") && result.getJSONArray("body").length() >= 1) {
                    JSONArray ja = result.getJSONArray("body");
                    rows = parseItems(ja, VisitBean.class);

                }
                // Checks for at least one record, so the get(0) in setSuccessData has an element
                // to read.
                if (rows.size() != 0) {
                    setSuccessData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setSuccessData() {
        // Only the first record is shown, even if the body holds several.
        VisitBean bean = rows.get(0);
        tv_visit_name.setText(bean.getName());
        // Sex code "1" maps to one label; any other value, null included, maps to the other.
        tv_visit_sex.setText("1".equals(bean.getSex()) ? "男" : "女");
        tv_visit_phone.setText(bean.getMobile());
        tv_visit_id_card.setText(bean.getIdcard());
        tv_visit_reason.setText(bean.getReason());
        // Start and end times are joined with a dash; by Java string concatenation, a null part
        // shows as the text "null".
        tv_visit_time.setText(bean.getVisitstarttime() + " —— " + bean.getVisitendtime());
        // Null and empty remarks both become an empty string.
        tv_visit_remark.setText(TextUtils.isEmpty(bean.getRemark()) ? "" : bean.getRemark());
    }

    /**
     * Gson needs the full generic type to build VisitBean objects instead of plain maps, so the
     * element class is wrapped in ListType.
     */
    private List<VisitBean> parseItems(JSONArray array, Class<VisitBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * A minimal ParameterizedType that describes List of the given type arguments; Gson reads the
     * raw type and the arguments from it.
     */
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... args) {
            types = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so there is no owner type.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking through onResume and onPause, page tracking under the
        // visit_erweima_info key, and one event counted per resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.visit_erweima_info);
        MobclickAgent.onEvent(this, UmengEventKey.visit_erweima_info);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.visit_erweima_info);

    }
}
