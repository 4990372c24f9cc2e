/*
 * Edits an existing meeting room passed in as the "bean" extra, or creates a new one when that
 * extra is absent. On creation the form is filled from the room, or from the signed-in user for a
 * new room. Then the organization and teacher list is fetched into teacherData, which the teacher
 * picker needs before it can open. Save and delete each go through a confirmation dialog and then
 * POST to Constants.MT_JSON_SERVICE. On success the activity sets result 1 and finishes. The state
 * index, teacherId and teacherName are shared between the form, the picker result and the save
 * request.
 */
package com.norneren.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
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
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.MeetingRoomBean;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Room being edited; null means a new room, and that choice decides the title, the delete
     * button's visibility and whether "id" is sent.
     */
    private MeetingRoomBean bean;
    private DeleteDialog dialog;
    private EditText et_name, et_desc, et_max_num, et_device_desc;
    private TextView tv_delete, tv_teacher_name, tv_state;
    /**
     * Built lazily on first open and then reused, so the item listener always dismisses this same
     * instance.
     */
    private AlertDialog selectStateDialog;

    private String TAG = MeetingRoomEditActivity.class.getSimpleName();
    /**
     * An index into this array is sent to the server as "state", and initView maps fstate "1" to
     * "3" onto the same indices.
     */
    private String[] stateArray = { "空闲", "已被预约", "正在使用", "维修"};
    /**
     * Stays within 0..3 because it is only set from the fstate mapping or from the dialog's item
     * position.
     */
    private int state = 0;
    /**
     * Groups with their teachers, rebuilt by doOrganizationResult and handed to
     * SelectTeacherActivity; while it is empty the picker cannot be opened.
     */
    private ArrayList<OrganizationBean> teacherData = new ArrayList<>();
    /**
     * teacherId is required by the save check and sent as "teacherid"; teacherName is only used
     * for display.
     */
    private String teacherId = "", teacherName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_edit);
        initView();
        // Runs after initView and shows a progress indicator until either callback hides it.
        queryTeacherDataByServer();
    }

    private void initView() {
        // Read first because everything below branches on whether a room was passed.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = findViewById(R.id.tv_common_title);
        et_name = findViewById(R.id.et_name);
        et_desc = findViewById(R.id.et_desc);
        et_max_num = findViewById(R.id.et_max_num);
        et_device_desc = findViewById(R.id.et_device_desc);
        tv_delete = findViewById(R.id.tv_delete);
        tv_teacher_name = findViewById(R.id.tv_teacher_name);
        tv_state = findViewById(R.id.tv_state);

        // setFilters replaces any filters declared in the layout, so each input ends up with only
        // the emoji filter.
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_desc.setFilters(new InputFilter[]{new EmojiFilter()});
        et_max_num.setFilters(new InputFilter[]{new EmojiFilter()});
        et_device_desc.setFilters(new InputFilter[]{new EmojiFilter()});

        TextView tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);


        findViewById(R.id.rl_select_teacher).setOnClickListener(this);
        findViewById(R.id.rl_select_state).setOnClickListener(this);

        if (bean != null) {
            et_name.setText(bean.getRoomname() == null ? "" : bean.getRoomname());
            et_desc.setText(bean.getDescribe() == null ? "" : bean.getDescribe());
            et_max_num.setText(bean.getNumber() == null ? "" : bean.getNumber());
            // The device description input holds the room's status text, sent back as "status"; it
            // is separate from the numeric "state".
            et_device_desc.setText(bean.getStatus() == null ? "" : bean.getStatus());
            tv_teacher_name.setText(bean.getTeachername() == null ? "" : bean.getTeachername());
            // Example: fstate "2" gives index 2 and the third label, while null, "0" or any other
            // value keeps index 0.
            state = 0;
            if ("1".equals(bean.getFstate())) {
                state = 1;
            } else if ("2".equals(bean.getFstate())) {
                state = 2;
            } else if ("3".equals(bean.getFstate())) {
                state = 3;
            }
            tv_state.setText(stateArray[state]);
            // May be empty for an existing room, in which case saving is refused until a teacher
            // is picked.
            teacherId = bean.getTeacherid();
            teacherName = bean.getTeachername();
            tv_common_title.setText("修改会议室");
            // Only management roles get save and delete; other users see the form with saving
            // hidden, though only the name input is disabled.
            if (LemiApp.getInstance().isManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
                tv_right.setVisibility(View.VISIBLE);
            }else{
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_name.setEnabled(false);
            }
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加会议室");
            tv_right.setVisibility(View.VISIBLE);

            // A new room defaults its managing teacher to the signed-in user, so the teacher check
            // passes without opening the picker.
            MyBean myBean = LemiApp.getInstance().getMy();
            teacherId = myBean.getId();
            teacherName = myBean.getUserName();
            tv_teacher_name.setText(myBean.getUserName());
            tv_state.setText(stateArray[state]);
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before dispatching.
        Util.hideSoftInputView(MeetingRoomEditActivity.this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Checks run in order (name, teacher, capacity), and the first failure toasts and
                // stops. Trimming applies only to the check, so "  A " passes and is sent with its
                // spaces, while "  " is refused.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_name_m);
                } else if (TextUtils.isEmpty(teacherId)) {
                    Util.toast("请选择管理老师");
                } else if (TextUtils.isEmpty(et_max_num.getText().toString().trim())) {
                    Util.toast("请输入容纳人数");
                } else {
                    showDialog(true);
                }
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            case R.id.rl_select_state:
                showSelectStateDialog();
                break;
            case R.id.rl_select_teacher:
                // Empty while the query is still running, or after it failed or returned a
                // non-zero code.
                if(teacherData.isEmpty()){
                    Util.toast("未查询到老师数据");
                }else {
                    Intent toSelectTeacher = new Intent(MeetingRoomEditActivity.this, SelectTeacherActivity.class);
                    toSelectTeacher.putParcelableArrayListExtra("data", teacherData);
                    toSelectTeacher.putExtra("isMultiSelect", false);
                    // Request code 102 matches the case in onActivityResult; single selection
                    // means one teacher comes back.
                    startActivityForResult(toSelectTeacher, 102);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
        }
    }

    private void showSelectStateDialog() {
        if (selectStateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingRoomEditActivity.this);
            builder.setItems(stateArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refers to the field, which is assigned before the dialog can first be shown.
                    selectStateDialog.dismiss();
                    state = which;
                    tv_state.setText(stateArray[which]);
                }
            });
            selectStateDialog = builder.create();
        }
        selectStateDialog.show();
    }


    /**
     * Shared by save and delete: isSave picks the title and which request runs on confirm, and the
     * callback's position argument is ignored.
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(MeetingRoomEditActivity.this);
        String title = "是否保存？";
        if(!isSave){
            title = "是否删除？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if(isSave){
                    saveData2Server();
                }else{
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    private void saveData2Server() {
        // Both callbacks hide the progress indicator, so it never stays up after a response or a
        // network error.
        Util.showProgress(MeetingRoomEditActivity.this, getString(R.string.submit_request_please_wait));
        JsonRequest params = getSaveDataParams();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Code "0" finishes with result 1 and code "1073" shows a specific
                // booking-conflict message. Any other code, or a network error, leaves the screen
                // open so the user can try again.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    setResult(1);
                    finish();
                } else if ("1073".equals(response.optString("code"))) {
                    Util.toast("发布失败，此时间内该功能室已被预约！");

                } else {
                    Util.toast("保存失败");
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
     * Add and edit requests differ only by the presence of "id"; the text fields are sent
     * untrimmed.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "117");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        if (bean != null) {
            req.put("id", bean.getId());
        }
        req.put("roomname", et_name.getText().toString());
        req.put("describe", et_desc.getText().toString());
        req.put("number", et_max_num.getText().toString());
        req.put("status", et_device_desc.getText().toString());
        // Sent as the index digit; for example, the fourth label gives "3", matching the fstate
        // mapping in initView.
        req.put("state", String.valueOf(state));
        req.put("teacherid", teacherId);
        return req;
    }

    /**
     * Mirrors saveData2Server, but every non-zero code gets the same failure message.
     */
    private void delData2Server() {
        Util.showProgress(MeetingRoomEditActivity.this, getString(R.string.submit_request_please_wait));
        JsonRequest params = getDelDataParams();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("删除失败");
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
     * Unlike the save request, no "sid" is sent, and "id" is added only when it is non-empty.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "117");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            req.put("id", bean.getId());
        }
        return req;
    }

    private void queryTeacherDataByServer() {
        // Shown with no message text.
        Util.showProgress(this, null);
        JsonRequest params = getTeacherParams();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "queryTeacherDataByServer: response=" + response);
                        Util.hideProgress();
                        // A non-zero code is ignored, and on error the failure is only logged, so
                        // teacherData stays empty and the picker reports no data.
                        if ("0".equals(response.optString("code"))) {
                            doOrganizationResult(response);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Logged without a toast, unlike the save and delete errors.
                        LogUtil.d(TAG, error);
                        Util.hideProgress();
                    }
                });
    }

    private JsonRequest getTeacherParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "65");
        request.put("action", "7");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        return request;
    }

    /**
     * Rebuilds teacherData from "body", one OrganizationBean per element together with its
     * teachers. A teacher with an empty id is skipped, so a group whose teacherInfo is
     * [{id:""},{id:"7"}] keeps one teacher.
     */
    private void doOrganizationResult(JSONObject object) {
        try {
            // Read before clear, so a response without "body" throws here and leaves the previous
            // list untouched.
            JSONArray jsonArray = object.getJSONArray("body");
            teacherData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                OrganizationBean bean = new OrganizationBean();
                bean.setId(jsonObject.optString("id"));
                bean.setName(jsonObject.optString("name"));

                // A group without "teacherInfo" throws here; the catch then leaves the groups
                // added so far and drops this group and any after it.
                JSONArray teacherInfo = jsonObject.getJSONArray("teacherInfo");
                for (int j = 0; j < teacherInfo.length(); j++) {
                    JSONObject teacherObject = teacherInfo.getJSONObject(j);
                    String id = teacherObject.optString("id");
                    if (!TextUtils.isEmpty(id)) {
                        OTeacherInfoBean teacherInfoBean = new OTeacherInfoBean();
                        teacherInfoBean.setId(teacherObject.optString("id"));
                        teacherInfoBean.setName(teacherObject.optString("name"));
                        teacherInfoBean.setMobile(teacherObject.optString("mobile"));
                        teacherInfoBean.setIcon(teacherObject.optString("icon"));
                        bean.addTeacherInfoBeans(teacherInfoBean);
                    }
                }

                teacherData.add(bean);
            }
            LogUtil.d(TAG, "teacherData size = " + teacherData.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the teacher picker's request code is handled; any result that carries a "bean"
        // extra updates the teacher.
        switch (requestCode) {
            case 102:
                if (data != null) {
                    OTeacherInfoBean bean = data.getParcelableExtra("bean");
                    // teacherId may be null when the room has no managing teacher
                    if (bean != null && !TextUtils.equals(teacherId, bean.getId())) {
                        teacherId = bean.getId();
                        teacherName = bean.getName();
                        tv_teacher_name.setText(teacherName);
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every exit, including success after save or delete, the
        // left-to-right animation that mirrors the one used when opening the picker.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page key is the version prefix plus the class name, and each onPageStart here is
        // paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must use the same key as onPageStart in onResume so the analytics page session closes.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
