/*
 * Adds a new evaluation, made of a written reason and a star rating, for a single student. The
 * student comes from the "bean" Intent extra, or else from a "tid" extra id; in that case
 * getStudentInfoByServer fetches the student and calls initData2View again to fill the views.
 * onCreate runs initIntentData, initView and initData2View in that order, because the views must
 * exist before they are filled. Saving needs a loaded bean and a non-empty reason. It then posts
 * the evaluation and, on success, sets result 2 and closes. Every close goes through onBackPressed
 * so the same exit animation plays.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.StudentInfoBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加评分
 */
@Deprecated
public class StudentEvaluationEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag, the Volley request tag and the analytics page name.
     */
    private String TAG = StudentEvaluationEditActivity.class.getSimpleName();

    // 返回
    private ImageView back;

    // 头像
    private ImageView iv_head;

    // 姓名
    private TextView tv_name;

    // 性别
    private TextView tv_stu_sex;

    // 班级
    private TextView tv_phone;

    // 评分的理由
    private EditText et_reason;

    // 评分数值
    private RatingBar rbar_score;

    // 学生Id
    private String tid;

    // 学生信息，来自Intent或服务器
    private StudentInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation_edit);
        initIntentData();
        initView();
        initData2View();
    }

    private void initIntentData() {
        // tid holds the student's stuid; requests send it under "stuid", while their own "tid" key
        // is "0" in both builders here.
        bean = getIntent().getParcelableExtra("bean");
        if (bean != null) {
            tid = bean.getStuid();
        } else {
            tid = getIntent().getStringExtra("tid");
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        ((TextView) findViewById(R.id.tv_common_title)).setText("学生评价");

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_stu_sex = (TextView) findViewById(R.id.tv_stu_sex);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_reason = (EditText) findViewById(R.id.et_reason);
        rbar_score = (RatingBar) findViewById(R.id.rbar_score);
        // setFilters replaces the field's whole filter array, so EmojiFilter is its only input
        // filter.
        et_reason.setFilters(new InputFilter[]{new EmojiFilter()});

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initData2View() {
        if (bean == null) {
            LogUtil.i(TAG, "bean == null");
            getStudentInfoByServer();
        } else {
            // Empty fields show "未设置"; tv_phone displays the class name here, not a phone number.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bean.getIcon(), iv_head, Util.getCircleOptionsForStudent());
            String name = getString(R.string.student_name_m, TextUtils.isEmpty(bean.getName()) ? "未设置" : bean.getName());
            tv_name.setText(name);
            String sex = "性        别：" + (TextUtils.isEmpty(bean.getSex()) ? "未设置" : bean.getSex());
            tv_stu_sex.setText(sex);
            String className = getString(R.string.student_class_m, TextUtils.isEmpty(bean.getCname()) ? "未设置" : bean.getCname());
            tv_phone.setText(className);
        }
    }

    private void getStudentInfoByServer() {
        // With neither a bean nor an id there is no student to load, so the screen closes.
        if (TextUtils.isEmpty(tid)) {
            onBackPressed();
        } else {
            Util.showProgress(this, null, false);
            JSONObject jsonObject = getStudentInfoParams().getJsonObject();
            LogUtil.d(TAG, "getStudentInfoByServer: requestParams=" + jsonObject);

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

                @Override
                public void onMySuccess(JSONObject response) {
                    // Each callback hides the progress indicator before doing anything else.
                    Util.hideProgress();
                    LogUtil.d(TAG, "getStudentInfoByServer: response=" + response);
                    // Code "0" means success; a missing "stuinfo" makes getJSONObject throw, which
                    // gets the same toast and close as a non-zero code.
                    if ("0".equals(response.optString("code"))) {
                        try {
                            JSONObject itemObject = response.getJSONObject("stuinfo");

                            bean = new StudentInfoBean();
                            // optString turns missing keys into empty strings, which initData2View
                            // shows as "未设置".
                            bean.setStuid(itemObject.optString("stuid"));
                            bean.setName(itemObject.optString("name"));
                            bean.setMobile(itemObject.optString("mobile"));
                            bean.setIcon(itemObject.optString("icon"));
                            bean.setSex(itemObject.optString("sex"));
                            bean.setCname(itemObject.optString("cname"));

                            // bean is non-null now, so this second call takes the display branch
                            // and does not fetch again.
                            initData2View();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.toast("未查询到学生信息");
                            onBackPressed();
                        }
                    } else {
                        Util.toast("未查询到学生信息");
                        onBackPressed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    Util.hideProgress();
                    error.printStackTrace();
                    Util.toast(getString(R.string.error_network_wrong));
                    // Any network failure closes the screen because there is no student to
                    // evaluate.
                    onBackPressed();
                }
            });
        }
    }

    private JsonRequest getStudentInfoParams() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "96");
        requestParams.put("action", "4");//获取学生信息
        requestParams.put("tid", "0");
        requestParams.put("cid", LemiApp.getInstance().getCid());
        requestParams.put("stuid", tid);
        return requestParams;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Covers a save tapped while the student fetch is still pending.
                if (bean == null) {
                    Util.toast("未获取到学生信息");
                } else {
                    checkData();
                }
                break;
        }
    }

    /**
     * 验证页面参数输入的正确性
     */
    private void checkData() {
        String reason = et_reason.getText().toString();
        // Only emptiness is checked, so a reason made only of spaces passes, and the rating is not
        // checked at all.
        if (TextUtils.isEmpty(reason)) {
            Util.toast("请输入评价原因");
        } else {
            submitData2Server();
        }
    }

    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.save_success);
                    // The result is set before closing so the caller receives 2; on failure the
                    // screen stays open and keeps the text for another try.
                    setResult(2);
                    onBackPressed();

                } else {
                    Util.toast(R.string.save_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                // A network error also leaves the screen open so the user can retry.
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getDataParams() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "96");
        requestParams.put("action", "3");//新建学生评价
        requestParams.put("tid", "0");
        requestParams.put("cid", LemiApp.getInstance().getCid());
        requestParams.put("stuid", tid);
        requestParams.put("content", et_reason.getText().toString());
        // The rating is sent as float text: 3.5 stars sends "3.5" and 4 stars sends "4.0".
        requestParams.put("score", String.valueOf(rbar_score.getRating()));
        return requestParams;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // All closes in this class pass through here, so the left-to-right exit animation always
        // plays.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause.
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
