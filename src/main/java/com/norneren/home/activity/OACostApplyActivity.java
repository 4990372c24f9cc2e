/*
 * Builds and sends a funding request with an amount, a date, a purpose and an approver. The screen
 * runs in one of two modes, chosen by whether the launching intent carries a "costnumber" extra.
 * In edit mode the extras fill the fields and supply the record id. In new mode the approver last
 * picked is read back from shared preferences. Submitting runs checkData, then getUpdateParams and
 * sumbitUpdateReq; on success it broadcasts OAListActivity.UPDATE_DATA_BROATCAST_ACTION so the
 * list reloads, then finishes. Both the back button and the back key go through a confirm dialog.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ApproverBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OACostApplyActivity extends LemePLVBaseActivity implements View.OnClickListener{

    /**
     * Used twice: as the request code when navigation starts this screen, and as the result code
     * set after a successful save.
     */
    private static final int REQUESTCODE = 2;

    private String TAG = OACostApplyActivity.class.getSimpleName();

    private ImageView back;
    private TextView mTitle;//标题
    private TextView mFinish;//申请

    private EditText et_cost_count;
    private TextView tv_cost_date;
    private TextView tv_approver;
    private EditText et_content;//申请原因
    /**
     * Holds the chosen approver, whose manager id is sent as "reviewerid". It starts empty; in
     * edit mode only the manager id is filled in, not the name.
     */
    private ApproverBean bean = new ApproverBean();

    private TimePickerView pvTime;//日期选择器


    private DeleteDialog deleteDialog;
    /**
     * Stays null for a new request because setIntentData's else branch declares its own local id;
     * when it is non-empty it is added to the request body.
     */
    private String id;


    /**
     * Opens the screen in edit mode: passing a non-null costnumber is what makes setIntentData
     * take the prefill branch.
     */
    public static void navigation(Activity from, String costnumber,String costtime,String purpose,String reviewerid,String reviewername,String id){
        Intent intent = new Intent(from, OACostApplyActivity.class);
        intent.putExtra("costnumber", costnumber);
        intent.putExtra("costtime", costtime);
        intent.putExtra("purpose", purpose);
        intent.putExtra("reviewerid", reviewerid);
        intent.putExtra("reviewername", reviewername);
        intent.putExtra("id", id);
        from.startActivityForResult(intent, REQUESTCODE);
        from.overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_apply);
        initActivity();
        // setIntentData writes into the view fields, so those views must already be looked up by
        // the time it runs.
        setIntentData();
        initDeleteDialog();



    }

    /**
     * Uses a single-button confirm dialog whose callback closes the screen without sending
     * anything.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(OACostApplyActivity.this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
            }
        });
    }

    private void setIntentData() {
        if (getIntent().getStringExtra("costnumber") != null){
            // Overrides the "提交" label set in initView, so initView must have run first.
            mFinish.setText("保存");
            Intent intent = getIntent();
            id = intent.getStringExtra("id");
            bean.setManagerid(intent.getStringExtra("reviewerid"));
            et_cost_count.setText(intent.getStringExtra("costnumber"));
            tv_cost_date.setText(intent.getStringExtra("costtime"));
            et_content.setText(intent.getStringExtra("purpose"));
            tv_approver.setText(intent.getStringExtra("reviewername"));
        }else {
            // Reads the approver saved by onActivityResult; both keys default to an empty string
            // when nothing was ever saved.
            String id = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_COST_ID","");
            String name = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_COST_NAME","");
            // A saved approver is applied only when it is not the current user. With nothing
            // saved, id is "", so bean gets an empty manager id and the approver text stays empty;
            // checkData then blocks submission until one is picked.
            if (!id.equals(LemiApp.getInstance().getMy().getId())){
                bean.setManagerid(id);
                bean.setName(name);
                tv_approver.setText(name);
            }

        }
    }

    @Override
    protected void initView() {
        back = (ImageView)findViewById(R.id.back);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_approver = (TextView) findViewById(R.id.tv_approver);
        et_cost_count = (EditText) findViewById(R.id.et_cost_count);
        tv_cost_date = (TextView) findViewById(R.id.tv_cost_date);
        // setFilters replaces any filters already on these fields with this single EmojiFilter.
        et_cost_count.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        mTitle = (TextView)findViewById(R.id.tv_common_title);
        mTitle.setText("经费申请");
        mFinish = (TextView)findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("提交");
        // Builds the date picker here so pvTime exists before any click on the date field can
        // reach onClick.
        initDateDialog();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_approver.setOnClickListener(this);
        tv_cost_date.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_cost_date:
                hideSoftInputView();
                // Prevents a second show call while the picker is already open.
                if ( !pvTime.isShowing()){
                    pvTime.show();
                }
                break;
            case R.id.tv_approver:
                Intent i = new Intent(OACostApplyActivity.this, ApproverActivity.class);
                i.putExtra("type", "3");
                // onActivityResult tests only the result code, not this request code 1.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }
    private void initDateDialog() {

        // Offers a year-month-day picker that starts on today, does not wrap around, and can be
        // dismissed.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener(){

            @Override
            public void onTimeSelect(Date date) {
                // The pattern leaves a trailing space in the text, e.g. "2020-03-05 "; checkData
                // and getUpdateParams trim it before checking or sending.
                tv_cost_date.setText(OACostApplyActivity.getTime(date,"yyyy-MM-dd "));
            }

        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 replaces bean with the returned parcel and saves its id and name, so
        // later new requests start with this approver.
        if( resultCode == 1 ){
            if (data != null) {
                bean = data.getParcelableExtra("bean");
                tv_approver.setText(bean.getName());
                LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_COST_ID", bean.getManagerid());
                LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_COST_NAME", bean.getName());
            }
        }
    }

    private void sumbitUpdateReq() {
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        // The progress dialog cannot be cancelled; both callbacks hide it.
        Util.showProgress(OACostApplyActivity.this,getString(R.string.progress_requesting),false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        try {
                            // Only a "code" of "0" counts as success. Any other value, or a
                            // missing key (which throws JSONException), shows the save-failure
                            // toast.
                            if ("0".equals(response.getString("code"))) {
                                //更新主界面
                                sendBroadcast(new Intent(OAListActivity.UPDATE_DATA_BROATCAST_ACTION));
                                Util.toast(getString(R.string.ok_save_success));
                                hideSoftInputView();
                                setResult(REQUESTCODE);
                                finish();
                                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                            } else {
                                Util.showLongToast(getString(R.string.error_save_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.showLongToast(getString(R.string.error_save_fail));
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.showLongToast(getString(R.string.error_network_wrong));
                    }
                });
    }
    /**
     * Sends trimmed field text and always sends tid "0". The "id" key is added only when editing,
     * so a new request carries no id.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action",ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("costnumber", et_cost_count.getText().toString().trim());
        req.put("costtime", tv_cost_date.getText().toString().trim());
        req.put("purpose", et_content.getText().toString().trim());
        req.put("reviewerid", bean.getManagerid());
        if (!TextUtils.isEmpty(id)){
            req.put("id", id);
        }
        return req;
    }

    /**
     * Checks amount, date, purpose and approver in that order; the first empty one shows its toast
     * and stops. The approver is checked through its displayed text, not through bean.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_cost_count.getText().toString().trim())) {
            Util.toast("用款金额还没填写哦");
        }else if (TextUtils.isEmpty(tv_cost_date.getText().toString().trim())) {
            Util.toast("用款日期还没填写哦");
        }else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Util.toast("用款原因还没有填写哦");
        }else if (TextUtils.isEmpty(tv_approver.getText().toString().trim())) {
            Util.toast(getString(R.string.error_no_approver));
        }else {
            sumbitUpdateReq();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart(UmengEventKey.oa_apply_cost);
        MobclickAgent.onResume(this);
        //友盟事件统计
        MobclickAgent.onEvent(this,UmengEventKey.oa_apply_cost);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.oa_apply_cost);
        MobclickAgent.onPause(this);
    }
    @Override
    public void onBackPressed() {
        hideSoftInputView();
	    deleteDialog.show();
    }
}
