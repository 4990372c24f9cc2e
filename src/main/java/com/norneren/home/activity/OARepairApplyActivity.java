/*
 * Runs a repair-request form that either creates a new request or edits an existing one, depending
 * on whether the launching intent carries an "id" extra. Device-type labels come first from a disk
 * cache and then from the server, and both sources go through doLabelResult. That method fills
 * mDatas and sets pos, the index of the chosen label. The approver is held in bean, the expected
 * time comes from a date-time picker, and checkData validates the fields before submitUpdateReq
 * posts them. On success the screen broadcasts an update, returns a result to its caller and
 * closes.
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
import com.google.gson.Gson;
import com.jf.component.SpinerWindow;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ApproverBean;
import com.norneren.util.ACache;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修申请
 */
public class OARepairApplyActivity extends LemePLVBaseActivity implements View.OnClickListener, SpinerWindow.SpinerItemClickListener {
    private ACache aCache;
    /**
     * Besides logging, this class name is the cache key for the label reply in loadLocalData and
     * doLabelResult, and the request tag for both network calls.
     */
    private String TAG = OARepairApplyActivity.class.getSimpleName();
    private ImageView back;
    private TextView mTitle;
    private TextView mFinish;

    private TextView tv_device_type;
    private TextView tv_approver;
    private EditText et_device_name;
    private EditText et_device_model;
    private EditText et_device_num;
    private EditText et_repair_loc;
    private EditText et_content;
    private TextView tv_car_time;

    private SpinerWindow spinerWindow;
    /**
     * Holds the chosen approver, whose managerid is sent as "reviewerid". It is filled from the
     * edit intent, from saved preferences for a new form, or from ApproverActivity's result.
     */
    private ApproverBean bean = new ApproverBean();
    private DeleteDialog deleteDialog;
    /**
     * Written only by the picker callback. submitUpdateReq reads the time text view instead, so an
     * edit-mode value from the intent is also submitted.
     */
    private String time;
    private List<HonourLabelBean> mDatas = new ArrayList<>();

    /**
     * Index into mDatas of the selected device type. getUpdateParams reads mDatas.get(pos) to send
     * its redflagid, so pos must stay within the current list.
     */
    private int pos = 0;
    private String id;
    /**
     * Serves as the request code when navigation starts this screen and as the result code set on
     * a successful save, so the caller can match either value.
     */
    private static final int REQUESTCODE = 2;

    /**
     * Copies the stored request's fields into extras. optString gives "" for a missing key, so
     * absent fields show as blank text. Passing a non-null id makes setIntentData enter edit mode;
     * a null id leaves the form in create mode.
     */
    public static void navigation(Activity fromActivity, JSONObject jsonObject, String reviewerid, String reviewername, String id) {
        Intent intent = new Intent(fromActivity, OARepairApplyActivity.class);
        intent.putExtra("deviceType", jsonObject.optString("deviceType"));
        intent.putExtra("name", jsonObject.optString("name"));
        intent.putExtra("deviceModel", jsonObject.optString("deviceModel"));
        intent.putExtra("count", jsonObject.optString("count"));
        intent.putExtra("position", jsonObject.optString("position"));
        intent.putExtra("content", jsonObject.optString("content"));
        intent.putExtra("reviewerid", reviewerid);
        intent.putExtra("reviewername", reviewername);
        intent.putExtra("expectime", jsonObject.optString("expectime"));
        intent.putExtra("id", id);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply);
        // setIntentData writes into the form views and mFinish, so those views must already be
        // found when it runs.
        initActivity();
        setIntentData();
        initDeleteDialog();
        initDateDialog();
    }

    private TimePickerView pvTime;

    private void initDateDialog() {
        // Type.ALL lets the user pick both the date and the time of day, which matches the
        // "yyyy-MM-dd HH:mm" pattern used in the callback.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                time = getTime(date, "yyyy-MM-dd HH:mm");
                tv_car_time.setText(time);
            }
        });
    }

    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        // A one-button confirm-to-leave dialog. Its callback closes the form without saving, and
        // both back paths (the back icon and onBackPressed) show it.
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int num) {
              hideSoftInputView();
                finish();
                OARepairApplyActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }

        });
    }

    private void setIntentData() {
        // The presence of an "id" extra is the edit-mode test. The same test is repeated in
        // doLabelResult to choose the label to preselect.
        if (getIntent().getStringExtra("id") != null) {
            mFinish.setText("保存");
            Intent intent = getIntent();
            id = intent.getStringExtra("id");
            bean.setManagerid(intent.getStringExtra("reviewerid"));
            // This match only takes effect if mDatas already holds labels at this point.
            // doLabelResult repeats the same search whenever labels are loaded. The loop has no
            // break, so if device types repeat, the last match wins.
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).getRedflagid().equals(intent.getStringExtra("deviceType"))) {
                    pos = i;
                }
            }
            et_device_name.setText(intent.getStringExtra("name"));
            et_device_model.setText(intent.getStringExtra("deviceModel"));
            et_device_num.setText(intent.getStringExtra("count"));
            et_repair_loc.setText(intent.getStringExtra("position"));
            et_content.setText(intent.getStringExtra("content"));
            tv_approver.setText(intent.getStringExtra("reviewername"));
            tv_car_time.setText(intent.getStringExtra("expectime"));
            if (pos < mDatas.size()) {
                tv_device_type.setText(mDatas.get(pos).getLabel());
            }
        } else {
            // For a new request, the approver last chosen in onActivityResult is restored from
            // shared preferences. Both values default to "" when nothing has been saved.
            String id = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_repair_ID", "");
            String name = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_repair_NAME", "");
            // The saved approver is skipped when it is the current user. For example, a stored id
            // equal to getMy().getId() leaves bean and the approver field empty, so checkData then
            // asks for an approver.
            if (!id.equals(LemiApp.getInstance().getMy().getId())) {
                bean.setManagerid(id);
                bean.setName(name);
                tv_approver.setText(name);
            }
        }
    }

    @Override
    protected void initData() {
        this.aCache = ACache.get(FileManagerUtil.getDataCache());
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        tv_device_type = (TextView) findViewById(R.id.tv_device_type);
        tv_approver = (TextView) findViewById(R.id.tv_approver);

        et_device_name = (EditText) findViewById(R.id.et_device_name);
        et_device_model = (EditText) findViewById(R.id.et_device_model);
        et_device_num = (EditText) findViewById(R.id.et_device_num);
        et_repair_loc = (EditText) findViewById(R.id.et_repair_loc);
        et_content = (EditText) findViewById(R.id.et_content);

        tv_car_time = (TextView) findViewById(R.id.tv_car_time);

        et_device_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_device_model.setFilters(new InputFilter[]{new EmojiFilter()});
        et_device_num.setFilters(new InputFilter[]{new EmojiFilter()});
        et_repair_loc.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("报修申请");
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("提交");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_device_type.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_approver.setOnClickListener(this);
        tv_car_time.setOnClickListener(this);
    }

    private void loadLocalData() {
        // A null cache or no cached entry under TAG simply leaves the label list empty until the
        // network reply arrives.
        if (aCache != null && aCache.getAsJSONObject(TAG) != null) {
            doLabelResult(aCache.getAsJSONObject(TAG));
        }
    }

    @Override
    protected void requestNetworkData() {
        // The cached labels are applied first, so the picker has entries even when offline. A
        // successful network reply then overwrites mDatas and refreshes the cache.
        loadLocalData();
        JSONObject jsonObject = getLabelParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "onMySuccess: response=" + result);
                doLabelResult(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Only a reply with code "0" is cached and applied. An empty or missing body leaves mDatas as
     * it was. Every applied load resets the selection to the first label, or in edit mode to the
     * label matching the stored device type.
     */
    private void doLabelResult(JSONObject result) {
        try {
            // A missing "code" key, or a "body" that is not an array, makes getString or
            // getJSONArray throw. The catch below then leaves mDatas and pos unchanged.
            if ("0".equals(result.getString("code"))) {
                if (aCache != null) {
                    aCache.put(TAG, result);
                }
                if (result.has("body") && result.getJSONArray("body").length() >= 1) {
                    JSONArray ja = result.getJSONArray("body");
                    mDatas = parseLabelItems(ja, HonourLabelBean.class);
                    if (mDatas.size() > 0) {
                        pos = 0;
                        if (getIntent().getStringExtra("id") != null) {
                            String deviceType = getIntent().getStringExtra("deviceType");
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (mDatas.get(i).getRedflagid().equals(deviceType)) {
                                    pos = i;
                                }
                            }
                        }
                        tv_device_type.setText(mDatas.get(pos).getLabel());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the device-type labels. It shares cmd "81" with the submit request but uses a
     * different action, and it adds the user's sid.
     */
    private JsonRequest getLabelParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_DEYU_PUBLISH);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Gson needs the full generic type to build HonourLabelBean objects, so ListType describes
     * List<clazz> at runtime.
     */
    private List<HonourLabelBean> parseLabelItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
              // Submission goes through validation first. Nothing is posted unless every required
              // field is filled.
              checkData();
                break;
            case R.id.tv_device_type:// 设备类别
                hideSoftInputView();
                // Without loaded labels, the selector is not opened; the user only sees a toast.
                if (mDatas.size() == 0) {
                    Util.toast("未查询到设备类型");
                    break;
                }
                // The popup is built once with the list and width from its first use, then reused.
                // It opens with pos preselected, and a second tap while it is showing does
                // nothing.
                if (spinerWindow == null) {
                    spinerWindow = new SpinerWindow(this, mDatas);
                    spinerWindow.setWidth(tv_device_type.getWidth());
                    spinerWindow.setOnItemClickListener(this);
                }
                if (!spinerWindow.isShowing()) {
                    spinerWindow.showWithPos(tv_device_type, pos);
                }
                break;
            case R.id.tv_car_time:// 期望时间选择框
                pvTime.show();
                break;
            case R.id.tv_approver:
                //审批人
                Intent i = new Intent(this, ApproverActivity.class);
                i.putExtra("type", "2");
                // Request code 1 is not checked in onActivityResult. That method only checks for
                // result code 1 and a non-null intent.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private void checkData() {
        // The fields are checked in form order, and the first empty one shows its own toast and
        // stops. Device model is the only text field that may stay empty. All values are trimmed,
        // so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(tv_device_type.getText().toString().trim())) {
            Util.toast("设备类别还没选择哦");
        } else if (TextUtils.isEmpty(et_device_name.getText().toString().trim())) {
            Util.toast("设备名称还没填写哦");
        } else if (TextUtils.isEmpty(et_device_num.getText().toString().trim())) {
            Util.toast("设备数量还没填写哦");
        } else if (TextUtils.isEmpty(et_repair_loc.getText().toString().trim())) {
            Util.toast("报修位置还没填写哦");
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Util.toast("具体说明还没填写哦");
        } else if (TextUtils.isEmpty(tv_car_time.getText().toString().trim())) {
            Util.toast("期望时间还没选择哦");
        } else if (TextUtils.isEmpty(tv_approver.getText().toString().trim())) {
            Util.toast(getString(R.string.error_no_approver));
        } else {
            submitUpdateReq();
        }
    }

    private void submitUpdateReq() {
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
        Util.showProgress(OARepairApplyActivity.this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitUpdateReq: response=" + result);
                try {
                    // Only code "0" counts as success. Any other code, or a reply without "code",
                    // shows the save-failed toast and keeps the form open so the user can retry.
                    if ("0".equals(result.getString("code"))) {
                        sendBroadcast(new Intent(" com.norneren.home.activity_update_action"));
                        Util.showLongToast(getString(R.string.ok_save_success));
                        hideSoftInputView();
                        // Returns REQUESTCODE (2) as the result code so the screen that called
                        // navigation can refresh its data.
                        setResult(REQUESTCODE);
                        finish();
                        OARepairApplyActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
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

    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // Sends the id of the label at pos, not the text shown in tv_device_type, which may carry
        // a leading space from onItemClickListener.
        req.put("deviceType", mDatas.get(pos).getRedflagid());
        req.put("name", et_device_name.getText().toString().trim());
        req.put("deviceModel", et_device_model.getText().toString().trim());
        req.put("count", et_device_num.getText().toString().trim());
        req.put("position", et_repair_loc.getText().toString().trim());
        req.put("content", et_content.getText().toString().trim());
        req.put("reviewerid", bean.getManagerid());
        req.put("expectime", tv_car_time.getText().toString());
        // Only edit mode adds "id", so a new request is posted without one.
        if (!TextUtils.isEmpty(id))
            req.put("id", id);

        req.put("reviewerid", bean.getManagerid());
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking is paired here with the matching end and pause calls in
        // onPause. An event is also counted each time the screen resumes.
        MobclickAgent.onPageStart(UmengEventKey.oa_apply_repair);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.oa_apply_repair);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.oa_apply_repair);
        MobclickAgent.onPause(this);
    }

    /**
     * The popup reports the index of the chosen item, which becomes pos for submission. The
     * leading space added to the text is removed by the trim in checkData.
     */
    @Override
    public void onItemClickListener(String content, String id, int pos, int type) {
        tv_device_type.setText(" " + content);
        this.pos = pos;
    }

    @Override
    public void onItemBeanListener(HonourLabelBean bean, int pos) {

    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; leaving always goes through the confirm dialog.
        hideSoftInputView();
        deleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            // The chosen approver is saved to shared preferences so the next new request starts
            // with it (see setIntentData).
            bean = data.getParcelableExtra("bean");
            tv_approver.setText(bean.getName());
            LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_repair_ID", bean.getManagerid());
            LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_repair_NAME", bean.getName());
        }
    }

    /**
     * A minimal ParameterizedType that reports List as its raw type and the given types as its
     * arguments. Its owner type is null because List is a top-level interface. With
     * HonourLabelBean as the argument, it makes Gson parse a JSON array into
     * List<HonourLabelBean>.
     */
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
}
