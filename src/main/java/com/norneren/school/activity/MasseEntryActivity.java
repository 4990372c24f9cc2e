/*
 * Collects a contestant's registration form, checks it and posts it to the server, then hands a
 * successful order to the payment screen. The two radio groups feed the tag of their checked
 * button into masse and place through onGroupChecked. submit copies the five trimmed text fields
 * into the matching fields before getDataFromServer builds the request from them in getParams_2. A
 * "0" reply opens ShopPayActivity for result, and when that screen returns, onActivityResult
 * closes this one with RESULT_FIRST_USER. The pay button is disabled while a request is pending
 * and enabled again on a network error or a reply code that matches no known case.
 */
package com.norneren.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.ShopPayActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MasseEntryActivity extends LemeBaseActivity {
    private static final java.lang.String TAG = "MasseEntryActivity";
    private ImageView back;
    private EditText et_name_competitor;
    private EditText et_phone_num;
    private EditText et_name_scholl;
    private EditText et_grade;
    private EditText et_class;
    private RadioGroup radioGroup_place;
    private RadioGroup radioGroup_messa;
    private TextView tv_fee;
    private Button btn_pay;
    /**
     * These five hold the trimmed form values captured by the last submit call; getParams_2 and
     * the success handler read these fields rather than the views, so later edits are not seen
     * until submit runs again.
     */
    private String competitor;
    private String num;
    private String scholl;
    private String grade;
    private String className;
    /**
     * masse and place hold the tag string of the button checked in each group, written by
     * onGroupChecked; they stay null until a check event reaches the listener.
     */
    private String masse;
    private String place;


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_masse_entry);
        initActivity();
        // R.id.rb1 is resolved among each group's own children, so the same id selects one option
        // in each group and both start with a selection.
        radioGroup_messa.check(R.id.rb1);
        radioGroup_place.check(R.id.rb1);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        et_name_competitor = (EditText) findViewById(R.id.et_name_competitor);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_name_scholl = (EditText) findViewById(R.id.et_name_scholl);
        et_grade = (EditText) findViewById(R.id.et_grade);
        et_class = (EditText) findViewById(R.id.et_class);
        //添加过滤
        et_name_competitor.setFilters(new InputFilter[]{
                new EmojiFilter()
        });
        et_name_scholl.setFilters(new InputFilter[]{
                new EmojiFilter()
        });
        et_grade.setFilters(new InputFilter[]{
                new EmojiFilter()
        });
        et_class.setFilters(new InputFilter[]{
                new EmojiFilter()
        });
        radioGroup_place = (RadioGroup) findViewById(R.id.radioGroup_place);
        radioGroup_messa = (RadioGroup) findViewById(R.id.radioGroup_messa);
        tv_fee = (TextView) findViewById(R.id.tv_fee);

        btn_pay = (Button) findViewById(R.id.btn_pay);

        // Must run after tv_fee is bound, since it restyles the text the layout already placed in
        // that view.
        setFeeText();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        radioGroup_place.setOnCheckedChangeListener(new MyCheckedChangeListener());
        radioGroup_messa.setOnCheckedChangeListener(new MyCheckedChangeListener());
    }


    /**
     * RadioGroup选择事件
     */
    private class MyCheckedChangeListener implements
            RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // The checked button is looked up inside the group that fired, and its view tag, cast
            // to String, becomes the stored value.
            View radio = group.findViewById(checkedId);
            String tag = (String) radio.getTag();
            onGroupChecked(group, tag);
        }
    }

    /**
     * The group reference is compared with the two fields, so one listener class serves both
     * groups; a group that matches neither is ignored.
     */
    private void onGroupChecked(RadioGroup group, String tag) {
        if (group == radioGroup_messa) {
            masse = tag;
        } else if (group == radioGroup_place) {
            place = tag;
        }
    }

    /**
     * 设置应缴费用的字体颜色
     */
    private void setFeeText() {
        CharSequence sshow = tv_fee.getText();
        SpannableString ss = new SpannableString(sshow);
        // The color covers index 4 up to, but not including, the last character: for a
        // 10-character text, characters 4 through 8 turn red_light while the first four and the
        // final one keep the default color. The text needs at least five characters, or setSpan
        // rejects the range.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_light)), 4, sshow.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_fee.setText(ss);
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                break;
            case R.id.back:
                hideSoftInputView();//隐藏软键盘
                finish();
                break;
            case R.id.btn_pay: {
                submit();
                break;
            }

        }
    }

    /**
     * Checks the fields in on-screen order and stops at the first empty one with a toast of its
     * hint; because values are trimmed, a field holding only spaces counts as empty. Each field is
     * checked only for presence, so the phone number is not checked for format.
     */
    private void submit() {
        competitor = et_name_competitor.getText().toString().trim();
        if (TextUtils.isEmpty(competitor)) {
            String hint = getString(R.string.hint_input_name_competitor);
            Util.toastSingle(MasseEntryActivity.this,hint );
        } else{

            num = et_phone_num.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                String hint  = getString(R.string.hint_input_phone_patriarch);
                Util.toastSingle(MasseEntryActivity.this, hint);
            } else {

                scholl = et_name_scholl.getText().toString().trim();
                if (TextUtils.isEmpty(scholl)) {
                    String hint = getString(R.string.hint_input_name_scholl);
                    Util.toastSingle(MasseEntryActivity.this, hint);
                } else {

                    grade = et_grade.getText().toString().trim();
                    if (TextUtils.isEmpty(grade)) {
                        String hint = getString(R.string.hint_input_grade);
                        Util.toastSingle(MasseEntryActivity.this, hint);
                    } else {
                        className = et_class.getText().toString().trim();
                        if (TextUtils.isEmpty(className)) {
                            String hint = getString(R.string.hint_input_class);
                            Util.toastSingle(MasseEntryActivity.this, hint);
                        } else {
                            // Disabling the button before the request keeps a second tap from
                            // sending a duplicate registration while this one is pending.
                            btn_pay.setEnabled(false);
                            hideSoftInputView();
                            getDataFromServer();
                        }
                    }
                }
            }
        }
    }

    private void getDataFromServer() {
        showProgress(this, "正在报名中...");


        // Built only here, after submit has filled the form fields, because getParams_2 reads
        // those fields.
        JSONObject requestParams = getParams_2();

        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);


        MyRequest.requestPost("https://www.school-app.example/jsonclient", requestParams,
                TAG, new VolleyInterface() {


                    @Override

                    public void onMySuccess(JSONObject response) {
                        hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);


                        try {
                            // The code is read as a string and compared with string literals; a
                            // reply without a "code" key makes getString throw JSONException,
                            // which goes to the catch below.
                            String code = response.getString("code");

                            if ("0".equals(code)) {
                                Intent intent1 = new Intent();
                                // The caller's result is set as soon as the order exists, before
                                // the pay screen opens; onActivityResult sets the same code again
                                // when this screen closes.
                                setResult(Activity.RESULT_FIRST_USER, intent1);
                                Intent intent = new Intent(MasseEntryActivity.this, ShopPayActivity.class);
                                intent.putExtra("productname", response.getString("title"));
                                intent.putExtra("desc", "参赛者姓名:" + competitor + "\n电话:" + num + "\n报名编号:" + response.getString("orderid"));
                                intent.putExtra("amounts", response.getString("price"));
                                intent.putExtra("orderid",response.getString("orderid"));
                                intent.putExtra(ShopPayActivity.ACTIVITY_PAY, "1");
                                // Request code 1 is not checked on return: onActivityResult closes
                                // this screen for any result from the pay screen.
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                            } else if ("1038".equals(code)) {
                                showDialogOne(MasseEntryActivity.this,"提示信息","报名失败，名额已满！");
                            } else if ("1048".equals(code)) {
                                showDialogOne(MasseEntryActivity.this, "提示信息", "您已经报名了，无需重复报名，需要支付的活动，请前往（我的报名）支付！");
                            } else {
                                showDialogOne(MasseEntryActivity.this,"提示信息","报名失败");
                                btn_pay.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onMyError(VolleyError error) {
                        // Enabling the button again lets the user retry after a network failure.
                        error.printStackTrace();
                        hideProgress();
                        Util.toast("网络连接异常");
                        btn_pay.setEnabled(true);
                    }
                });

    }


    /**
     * Reads the fields filled by submit and the radio tags, so it is meant to run after submit has
     * passed all checks. actionid comes from the "id" extra of the launching intent, cid from the
     * app object.
     */
    private JSONObject getParams_2() {
        JsonRequest request = new JsonRequest();

        request.put("cmd", "70");
        request.put("action", "6");
        request.put("cid",getApp().getCid());
        request.put("tid", "0");
        request.put("actionid", getIntent().getStringExtra("id"));
        request.put("reservename", competitor);
        request.put("reservemobile", num);
        request.put("actiontype","0");
        request.put("scName",scholl);
        request.put("grade",grade);
        request.put("className",className);
        request.put("place",place);
        request.put("masse", masse);
        request.put("usertype", "1");
        return request.getJsonObject();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(Activity.RESULT_FIRST_USER);
        hideSoftInputView();
        finish();
    }
}
