/*
 * Edits the type and time of one sign-in record and saves them to the server. The intent supplies
 * the record id, name, time and an sType index. initView maps that index to the type and flag sent
 * to the server, and the type dialog applies the same mapping when the user changes it. Saving
 * checks that both labels have text, asks for confirmation, then posts the record; a reply with
 * code "0" returns result code 1 and closes the screen.
 */
package com.norneren.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONObject;

public class SignUpdateActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = SignUpdateActivity.class.getSimpleName();
    private String id;
    private String name;
    private String opertime;
    private String mobile;
    private int sType = 0;
    /**
     * type and flag together encode the four TypeArray entries: indices 0 to 2 give type 1 to 3
     * with flag 0, and index 3 gives type 1 with flag 1.
     */
    private int type = 0;//类型（1:正常签到  2:公差签到   3:请假签到 ）
    private int flag = 0;

    private TextView tv_time;
    private TextView tv_type;
    private TimePickerView timePickerView;
    private AlertDialog dialog_type;
    /**
     * Order matters, because these indices are both the sType values from the intent and the
     * positions in the selection dialog.
     */
    private final String[] TypeArray = {"正常签到", "公差签到", "请假签到", "迟到签到"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_update);
        initData();
        initView();
        // Runs after initView because its listener writes into tv_time.
        initTimePickerView();
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        opertime = getIntent().getStringExtra("opertime");
        sType = getIntent().getIntExtra("sType",0);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("修改签到记录");

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        if(!TextUtils.isEmpty(name)){
            tv_name.setText(name);
        } else {
            tv_name.setVisibility(View.GONE);
        }
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_type = (TextView) findViewById(R.id.tv_type);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        if(!TextUtils.isEmpty(opertime)){
            tv_time.setText(opertime);
        }
        // For example, sType 2 gives type 3 and flag 0, and the label shows TypeArray[2]. An
        // out-of-range sType leaves type and flag at 0 and sets no text on tv_type.
        if(sType > -1 && sType < 4){
            if(sType == 3){
                type = 1;
                flag = 1;
            } else {
                type = sType + 1;
                flag = 0;
            }
            tv_type.setText(TypeArray[sType]);
        }
        findViewById(R.id.rl_select_type).setOnClickListener(this);
        findViewById(R.id.rl_select_time).setOnClickListener(this);
    }

    private void initTimePickerView() {
        //时间选择器
        timePickerView = new TimePickerView(SignUpdateActivity.this, TimePickerView.Type.ALL);
        Date date = null;
        if(!TextUtils.isEmpty(opertime)){
            // If opertime is missing, or TimeUtil.getDate returns null, the picker opens at the
            // current time.
            date = TimeUtil.getDate(opertime);
        }
        if(date == null){
            date = new Date();
        }
        timePickerView.setTime(date);
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picked time is kept only as tv_time's text, and getDataParams sends that
                // text, so the shown string is exactly what the server receives. If no time is
                // picked, the intent's opertime string is sent unchanged.
                String timeStr = TimeUtil.getString("yyyy-MM-dd HH:mm:ss", date);
                tv_time.setText(timeStr);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // This local type is the label text, not the type field; saving is blocked until
                // both labels have text.
                String type = tv_type.getText().toString().trim();
                if(TextUtils.isEmpty(type)){
                    Util.toast("请选择签到类型");
                } else {
                    String time = tv_time.getText().toString().trim();
                    if(TextUtils.isEmpty(time)){
                        Util.toast("请选择签到时间");
                    } else {
                        showDialog();
                    }
                }
                break;
            case R.id.rl_select_type:
                showSelectTypeDialog();
                break;
            case R.id.rl_select_time:
                timePickerView.show();
                break;
            default:
                break;
        }
    }

    private void showSelectTypeDialog() {
        // Created on first use and reused afterwards.
        if (dialog_type == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(SignUpdateActivity.this);
            builder.setItems(TypeArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the same mapping as initView: which 1 gives type 2 with flag 0, and
                    // which 3 gives type 1 with flag 1.
                    if(which + 1 < 4){
                        SignUpdateActivity.this.type = which + 1;
                        SignUpdateActivity.this.flag = 0;
                    } else {
                        SignUpdateActivity.this.type = 1;
                        SignUpdateActivity.this.flag = 1;
                    }
                    dialog.dismiss();
                    tv_type.setText(TypeArray[which]);
                }
            });
            dialog_type = builder.create();
        }
        dialog_type.show();
    }

    private void showDialog() {
        // The one-button dialog serves as a save confirmation. Its callback ignores the position
        // argument, so any confirm triggers the save.
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存修改" + name + "的签到记录？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    private void saveData2Server() {
        // The progress shown here is hidden in both callbacks, so it closes whether the request
        // succeeds or fails.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        final JsonRequest requestParams = getDataParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                if("0".equals(response.optString("code"))){
                    Util.toast("修改成功");
                    // Result code 1 tells the starting activity that the record was changed.
                    setResult(1);
                    finish();
                } else {
                    Util.toast("修改失败");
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

    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "77");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("id", id);
        // type and flag are sent as strings, taken from the fields set by initView or the type
        // dialog.
        req.put("type", String.valueOf(type));
        req.put("flag", String.valueOf(flag));
        req.put("opertime", tv_time.getText().toString());
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end share one key so the analytics agent can pair them; each resume
        // also logs an event under that key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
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
