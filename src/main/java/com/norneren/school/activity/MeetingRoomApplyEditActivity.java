package com.norneren.school.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.school.bean.MeetingRoomApplyBean;
import com.norneren.school.bean.MeetingRoomBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding or editing one function-room booking. A "bean" extra switches to edit mode,
 * and a "data" extra can supply the room list so it is not fetched again.
 */
public class MeetingRoomApplyEditActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = MeetingRoomApplyEditActivity.class.getSimpleName();
    private MeetingRoomApplyBean bean;
    private TextView tv_common_title, tv_state, tv_room_name, tv_start_time, tv_end_time,
            tv_day, tv_right, tv_delete,tv_audit,tv_refuse,tv_end;
    private EditText et_theme, et_content;
    private DatePickerDialog dialog;
    private String opertime;
    private String roomId = "";
    private int state = 0;
    private AlertDialog selectRoomDialog;
    private ArrayList<MeetingRoomBean> roomList = new ArrayList<>();
    /**
     * A value of -1 means this picker has not been used on this screen yet. An existing booking's
     * times are only shown as text, so these stay -1 until the user picks a time.
     */
    private int sign_start_hour = -1;//会议开始时间
    private int sign_start_minute = -1;
    private int sign_end_hour=-1;//会议结束时间
    private int sign_end_minute=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_apply_edit);
        initView();
        queryRoomDataByServer();
    }

    private void initView() {
        bean = getIntent().getParcelableExtra("bean");
        if (getIntent().hasExtra("data")) {
            roomList = getIntent().getParcelableArrayListExtra("data");
            LogUtil.i(TAG, "room list size " + roomList.size());
        }
        findViewById(R.id.back).setOnClickListener(this);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        et_theme = (EditText) findViewById(R.id.et_theme);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_room_name = (TextView) findViewById(R.id.tv_room_name);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_audit = (TextView) findViewById(R.id.tv_audit);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_end = (TextView) findViewById(R.id.tv_end);
        et_theme.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);

        findViewById(R.id.rl_select_room).setOnClickListener(this);
        findViewById(R.id.rl_select_day).setOnClickListener(this);
        findViewById(R.id.rl_select_start_time).setOnClickListener(this);
        findViewById(R.id.rl_select_end_time).setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_audit.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        tv_delete.setVisibility(View.GONE);
        tv_audit.setVisibility(View.GONE);
        tv_refuse.setVisibility(View.GONE);
        tv_end.setVisibility(View.GONE);
        // The date dialog runs first and writes today into tv_day, so in edit mode initData2View
        // must run after it to overwrite that with the booking's date.
        initDateDialog();
        initData2View();
    }

    /**
     * 初始化控件数据
     */
    private void initData2View() {
        if (bean != null) {
            et_theme.setText(bean.getTitle() == null ? "" : bean.getTitle());
            et_content.setText(bean.getContent() == null ? "" : bean.getContent());
            tv_room_name.setText(bean.getRoomname() == null ? "" : bean.getRoomname());
            tv_start_time.setText(bean.getStartime() == null ? "" : bean.getStartime());
            tv_end_time.setText(bean.getEndtime() == null ? "" : bean.getEndtime());
            tv_day.setText(bean.getDatetime() == null ? "" : bean.getDatetime());
            roomId=bean.getRoomid();
            String state="未审核";
            // Any status other than "1", "2" or "3" is shown as not yet reviewed. Only "0" unlocks
            // saving and the approve/refuse buttons below.
            if("1".equals(bean.getStatus())){
                state="已通过";
            } else if("2".equals(bean.getStatus())){
                state="已拒绝";
            }else if("3".equals(bean.getStatus())){
                state="已结束";
            }
            tv_state.setText("申请人："+bean.getTeachername()+"，状态："+state);
            tv_common_title.setText("修改功能室预约");

            MyBean myBean = LemiApp.getInstance().getMy();
            // Managers can always delete. They can save, approve or refuse only a "0" booking, and
            // end only a "1" booking. Other users can delete and edit only their own bookings,
            // saving only while the status is "0". Anyone else's booking gets read-only theme and
            // content fields.
            if(LemiApp.getInstance().isManageRoles()){
                tv_delete.setVisibility(View.VISIBLE);
                if("0".equals(bean.getStatus())){
                    tv_right.setVisibility(View.VISIBLE);
                    tv_audit.setVisibility(View.VISIBLE);
                    tv_refuse.setVisibility(View.VISIBLE);
                }else if("1".equals(bean.getStatus())){
                    tv_end.setVisibility(View.VISIBLE);
                }
            } else{
                if(myBean.getId().equals(bean.getTeacherid())){
                    tv_delete.setVisibility(View.VISIBLE);
                    if("0".equals(bean.getStatus())){
                        tv_right.setVisibility(View.VISIBLE);
                    }
                }else{
                    et_theme.setEnabled(false);
                    et_content.setEnabled(false);
                }
            }
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加功能室预约");
            tv_right.setVisibility(View.VISIBLE);
            tv_state.setVisibility(View.GONE);
            // In add mode the first room is preselected, so a room is set even if the user never
            // opens the room dialog.
            if (roomList != null && roomList.size() > 0) {
                MeetingRoomBean bean = roomList.get(0);
                if(null!=bean.getId()){
                    roomId=bean.getId();
                }else if(null!=bean.getRoomid()){
                    roomId=bean.getRoomid();
                }
                tv_room_name.setText(bean.getRoomname());
            }
        }
    }


    /**
     * 初始时间控件
     */
    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Month is zero-based and both parts are zero-padded. Month index 2 and day 5 give
        // "-03-05".
        opertime=year+"-";
        if (month+1<10)
            opertime=opertime+"0"+(month+1);
        else opertime=opertime+(month+1);
        if (day<10)
            opertime=opertime+"-0"+day;
        else opertime=opertime+"-"+day;
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int myYear, int myMonthOfYear,
                                  int myDayOfMonth) {
                String myMonth = "";
                if (myMonthOfYear + 1 < 10) {
                    myMonth = "0" + (myMonthOfYear + 1);
                } else {
                    myMonth = (myMonthOfYear + 1) + "";
                }
                String myDay = "";
                if (myDayOfMonth < 10) {
                    myDay = "0" + myDayOfMonth;
                } else {
                    myDay = myDayOfMonth + "";
                }
                opertime = myYear + "-" + myMonth + "-" + myDay;
                tv_day.setText(opertime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // This shows today until the user picks a date. initData2View may then replace it with a
        // stored date.
        tv_day.setText(opertime);

    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, so pickers and dialogs are not covered by it.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Content, day, start and end time must be non-blank after trimming. The theme and
                // the room are not checked here.
                if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                    Util.toast(R.string.please_enter_content);
                }else if(TextUtils.isEmpty(tv_day.getText().toString().trim())){
                    Util.toast(R.string.please_select_day);
                }else if(TextUtils.isEmpty(tv_start_time.getText().toString().trim())){
                    Util.toast(R.string.please_select_start_time);
                }else if(TextUtils.isEmpty(tv_end_time.getText().toString().trim())){
                    Util.toast(R.string.please_select_end_time);
                }else
                    showSureDialog(4);
                break;
            case R.id.tv_delete:
                showSureDialog(0);
                break;
            case R.id.tv_audit:
                // state has to be set before the dialog because saveOperateData2Server reads it
                // only after confirmation. Each of the three status buttons sets it first, so an
                // earlier cancelled dialog leaves no stale value.
                state = 1;
                showSureDialog(1);
                break;
            case R.id.tv_refuse:
                state = 2;
                showSureDialog(2);
                break;
            case R.id.rl_select_room:
                showSelectRoomDialog();
                break;
            case R.id.rl_select_day:
                dialog.show();
                break;
            case R.id.rl_select_start_time:
                showSelSignStartTimeDialog();
                break;
            case R.id.rl_select_end_time:
                showSelSignEndTimeDialog();
                break;
            case R.id.tv_end:
                state = 3;
                showSureDialog(3);
                break;
            default:
                break;
        }
    }

    private void showSelSignStartTimeDialog() {
        int hour = sign_start_hour;
        int minute = sign_start_minute;
        // If the start time has not been picked yet, the picker opens at the current time.
        if (hour < 0 || minute < 0) {
            Calendar c = Calendar.getInstance();// 获取当前时间
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectMinute) {
                // Times are compared in minutes since midnight, for example 9:30 is 570. An equal
                // end time is rejected, so start must be strictly earlier. No check is made while
                // the end is still unset.
                if(sign_end_hour>-1 && sign_end_minute>-1 && sign_end_hour*60+sign_end_minute<=hourOfDay*60+selectMinute)
                    Util.toast("要求开始时间小于结束时间");
                else {
                    sign_start_hour = hourOfDay;
                    sign_start_minute = selectMinute;
                    // Both parts are zero-padded, so 9 and 5 give "09:05". A rejected pick leaves
                    // the previous value and text unchanged.
                    String time = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (selectMinute < 10 ? "0" + selectMinute : selectMinute);
                    tv_start_time.setText(time);
                }
            }
        }, hour, minute, true);
        dialog.show();
    }

    private void showSelSignEndTimeDialog() {
        int hour = sign_end_hour;
        int minute = sign_end_minute;
        if (hour < 0 || minute < 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectMinute) {
                // This mirrors the start check. The end must be strictly later than a start that
                // has already been picked.
                if(sign_start_hour>-1 && sign_start_minute>-1 && sign_start_hour*60+sign_start_minute>=hourOfDay*60+selectMinute)
                    Util.toast("要求结束时间大于开始时间");
                else {
                    sign_end_hour = hourOfDay;
                    sign_end_minute = selectMinute;
                    String time = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (selectMinute < 10 ? "0" + selectMinute : selectMinute);
                    tv_end_time.setText(time);
                }
            }
        }, hour, minute, true);
        dialog.show();
    }


    /**
     * 显示功能室选择框
     */
    private void showSelectRoomDialog() {
        // The room list comes from the intent or from queryRoomDataByServer. Until one of them
        // fills it, no dialog is built.
        if (roomList.size() == 0) {
            Util.toast("当前未查询到会议室数据");
        } else {
            // The dialog is built once from the names present at that moment. The query only runs
            // when the list starts empty, and the dialog is only built once the list is non-empty,
            // so item positions stay aligned with roomList.
            if (selectRoomDialog == null) {
                String[] strings = new String[roomList.size()];
                for (int i = 0; i < roomList.size(); i++) {
                    strings[i] = roomList.get(i).getRoomname();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectRoomDialog.dismiss();
                        MeetingRoomBean bean = roomList.get(which);
                        // getId is preferred and getRoomid is the fallback. If both are null, the
                        // previous roomId is kept.
                        if(null!=bean.getId()){
                            roomId=bean.getId();
                        }else if(null!=bean.getRoomid()){
                            roomId=bean.getRoomid();
                        }
                        LogUtil.i(TAG, "roomId="+roomId+",roomname=" + bean.getRoomname());
                        tv_room_name.setText(bean.getRoomname());
                    }
                });
                selectRoomDialog = builder.create();
            }
            selectRoomDialog.show();
        }
    }


    /**
     * 显示确认对话框
     *
     */
    private void showSureDialog(final int type) {
        // The type picks both the prompt and the action: 0 deletes, 4 saves the form, and 1, 2 and
        // 3 send a status change using the matching value of state.
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title="是否确定保存？";
        if(type==0)
            title="是否确定删除？";
        else if(type==1)
            title="是否确定通过？";
        else if(type==2)
            title="是否确定拒绝？";
        else if(type==3)
            title="是否确定结束？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (type == 0)
                    delData2Server();
                else if (type == 4)
                    saveData2Server();
                else
                    saveOperateData2Server();
            }
        });
        deleteDialog.show();
    }


    /**
     * 审核/拒绝/结束申请
     *
     */
    private void saveOperateData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        // Sends only the booking id, the current user and the new state. Form edits are not
        // included.
        JSONObject jsonObject=getOperateDataParams().getJsonObject();
        LogUtil.d(TAG, "saveOperateData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveOperateData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast(R.string.operate_suceefully);
                    // Result code 1 tells the launching screen that something changed. On failure
                    // the screen stays open so the user can retry.
                    setResult(1);
                    finish();
                } else {
                    Util.toast(R.string.operate_failed);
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


    private JsonRequest getOperateDataParams() {
        JsonRequest req = new JsonRequest();
        // Save, status change and delete all use cmd "116" and differ only in action. Without a
        // bean, no id is sent.
        req.put("cmd", "116");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if(null!=bean)
            req.put("id", bean.getId());
        req.put("teacherid", LemiApp.getInstance().getMy().getId());
        req.put("state", String.valueOf(state));
        return req;
    }

    /**
     * 保存预约信息
     */
    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject=getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast(R.string.operate_suceefully);
                    setResult(1);
                    finish();
                } else {
                    Util.toast(R.string.operate_failed);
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

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "116");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        if (null != bean)
            req.put("id", bean.getId());
        req.put("teacherid", LemiApp.getInstance().getMy().getId());
        // roomId may still be the empty string if no room list was ever loaded.
        req.put("fid", roomId);
        req.put("title", et_theme.getText().toString());
        req.put("content", et_content.getText().toString());
        req.put("datetime", tv_day.getText().toString());
        req.put("startime", tv_start_time.getText().toString());
        req.put("endtime", tv_end_time.getText().toString());
        return req;
    }

    /**
     * 删除预约信息
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject=getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast("删除成功");
                    // The cached entry is dropped only when the deleted booking had an id.
                    if (null != bean&&null!=bean.getId())
                        LemiApp.getInstance().delClassData(bean.getId());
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "116");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if (null != bean && !TextUtils.isEmpty(bean.getId()))
            req.put("id", bean.getId());
        return req;
    }


    /**
     * 查询功能室列表数据
     */
    private void queryRoomDataByServer() {
        // If the list came with the intent, no request is made and the intent's first room stays
        // selected.
        if (roomList.size() > 0)
            return;
        Util.showProgress(this, null);
        JSONObject request=getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryRoomDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.i(TAG,
                        "queryRoomDataByServer:" + response.toString());
                // A non-"0" code or a missing "body" array leaves roomList unchanged. The
                // JSONException from a missing body is caught here.
                boolean equals = "0".equals(response.optString("code"));
                try {
                    if (equals) {
                        JSONArray ja = response.getJSONArray("body");
                        List<MeetingRoomBean> tempList = parseItems(ja, MeetingRoomBean.class);
                        if(null!=tempList&&tempList.size()>0){
                            roomList.clear();
                            roomList.addAll(tempList);
                            // On success the first returned room becomes the selection, replacing
                            // any earlier roomId and room name.
                            MeetingRoomBean bean=tempList.get(0);
                            if(null!=bean.getId()){
                                roomId=bean.getId();
                            }else if(null!=bean.getRoomid()){
                                roomId=bean.getRoomid();
                            }
                            tv_room_name.setText(tempList.get(0).getRoomname());
                        }
                        LogUtil.i(TAG, "room list size " + roomList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "117");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // The list request asks for page 1 only.
        req.put("state", "0");
        req.put("currpage", "1");
        return req;
    }

    /**
     * Gson maps the whole array into a list of beans through ListType.
     */
    protected  List<MeetingRoomBean> parseItems(JSONArray array, Class<MeetingRoomBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }


    @Override
    public void finish() {
        super.finish();
        // Every close uses this animation, including back navigation and closing after a
        // successful request.
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version key plus the class name. onPageEnd in onPause uses the same
        // name so the start and end calls pair up.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); // 手动统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

}
