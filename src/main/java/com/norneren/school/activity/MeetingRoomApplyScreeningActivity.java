/*
 * Lets the user edit a filter for meeting room applications (room, start date, end date and review
 * state) and hands the chosen values back to the calling screen. Starting values arrive as intent
 * extras and are shown by initView and initData2View. A room dialog, one shared date picker and a
 * state popup then change them, all writing to the same activity fields. If no room list came with
 * the intent, one is fetched from the server at creation and its first room becomes the selected
 * one. Pressing save packs the current fields into a result intent with result code 2 and
 * finishes.
 */
package com.norneren.school.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.MeetingRoomBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomApplyScreeningActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TAG also serves as the network request tag and, prefixed with the version key, as the
     * analytics page name.
     */
    private String TAG = MeetingRoomApplyScreeningActivity.class.getSimpleName();
    /**
     * Id of the selected room. It comes from the extra, then from a picked or fetched room's id,
     * falling back to roomid when id is null.
     */
    private String roomId;
    private String roomName;
    /**
     * Zero-padded year, month and day joined with dashes, as built in onDateSet or received as an
     * extra; returned unchanged on save.
     */
    private String start_time;
    private String end_time;
    /**
     * -1表示全部状态，0：未审核，1：通过，2：拒绝，3：结束
     */
    private int state = -1;
    /**
     * Built on first use from roomList and reused afterwards, so its items are the names present
     * at that moment.
     */
    private AlertDialog selectRoomDialog;
    private TextView tv_room_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_state;

    /**
     * Replaced wholesale by the "data" extra when present; otherwise filled by
     * queryRoomDataByServer.
     */
    private ArrayList<MeetingRoomBean> roomList = new ArrayList<MeetingRoomBean>();

    /**
     * 日期选择器弹窗
     */
    private DatePickerDialog dialog;
    /**
     * TIME_TYPE is set just before each show of the shared dialog so onDateSet knows whether to
     * write the start or the end fields.
     */
    private final int TIME_TYPE_START = 1;
    private final int TIME_TYPE_END = 2;
    private int TIME_TYPE;
    /**
     * Parts of the last accepted pick, with the month zero-based as the picker gives it. They stay
     * zero until a date is picked, and onClick checks them to decide whether to preset the dialog.
     */
    private int start_year, start_month, start_day;
    private int end_year, end_month, end_day;
    /**
     * Used only for the ordering checks between start and end; seeded from the extras when those
     * are non-empty.
     */
    private Date start_date, end_date;
    private PopupWindow pw;
    private SingleTextListAdapter adapter_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_apply_screening);
        initView();
        queryRoomDataByServer();
    }

    /**
     * Reads the previous filter from the intent before wiring views; with no "state" extra the
     * state falls back to -1, meaning all.
     */
    private void initView() {
        if (getIntent().hasExtra("data")) {
            roomList = getIntent().getParcelableArrayListExtra("data");
            LogUtil.i(TAG, "room list size " + roomList.size());
        }
        state = getIntent().getIntExtra("state", -1);
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        start_time = getIntent().getStringExtra("beginDate");
        end_time = getIntent().getStringExtra("endDate");
        // Parsing only non-empty text leaves start_date or end_date null for a missing extra,
        // which makes the range checks in onDateSet skip.
        if (!TextUtils.isEmpty(start_time)) {
            start_date = Util.getDateByTime(start_time);
        }
        if (!TextUtils.isEmpty(end_time)) {
            end_date = Util.getDateByTime(end_time);
        }
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("条件筛选");
        tv_room_name = (TextView) findViewById(R.id.tv_room_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_state = (TextView) findViewById(R.id.tv_state);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        findViewById(R.id.rl_select_room).setOnClickListener(this);
        findViewById(R.id.rl_select_start_time).setOnClickListener(this);
        findViewById(R.id.rl_select_end_time).setOnClickListener(this);
        findViewById(R.id.rl_select_state).setOnClickListener(this);

        // The date dialog must exist before any click, and initData2View needs the TextViews found
        // above.
        initDateDialog();
        initData2View();
    }

    /**
     * 通过查询条件初始化效果
     */
    private void initData2View() {
        // Only non-empty values overwrite the layout's default text; any state outside 0..3 shows
        // the label for all.
        if (!TextUtils.isEmpty(roomName)) {
            tv_room_name.setText(roomName);
        }
        String text = "全部";
        if (state == 0) {
            text = "未审核";
        }
        if (state == 1) {
            text = "通过";
        }
        if (state == 2) {
            text = "拒绝";
        }
        if (state == 3) {
            text = "结束";
        }
        tv_state.setText(text);
        if (!TextUtils.isEmpty(start_time)) {
            tv_start_time.setText(start_time);
        }
        if (!TextUtils.isEmpty(end_time)) {
            tv_end_time.setText(end_time);
        }
    }

    /**
     * One dialog serves both fields and opens on today's date until a date has been accepted for
     * that field.
     */
    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // Picker months are zero-based, so month 0 with day 5 becomes "01" and "05",
                // giving year-01-05.
                String myMonth = (month + 1) < 10 ? "0" + (month + 1) : (month + 1) + "";
                String myDay = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";

                String opertime = year + "-" + myMonth + "-" + myDay;
                Date date = Util.getDateByTime(opertime);
                // If the text cannot be parsed the pick is dropped and no field changes.
                if (date == null) {
                    return;
                }
                switch (TIME_TYPE) {
                    case TIME_TYPE_START:
                        // A start must be strictly before the current end; a pick equal to the end
                        // is also rejected, and nothing is stored.
                        if (end_date != null) {
                            if (end_date.getTime() <= date.getTime()) {
                                Util.toast("开始时间不能大于结束时间");
                                return;
                            }
                        }
                        start_date = date;
                        start_year = year;
                        start_month = month;
                        start_day = dayOfMonth;
                        start_time = opertime;
                        tv_start_time.setText(start_time);
                        break;
                    case TIME_TYPE_END:
                        // Mirror of the start check: the end must be strictly after the start.
                        if (start_date != null) {
                            if (date.getTime() <= start_date.getTime()) {
                                Util.toast("结束时间要大于开始时间");
                                return;
                            }
                        }
                        end_date = date;
                        end_year = year;
                        end_month = month;
                        end_day = dayOfMonth;
                        end_time = opertime;
                        tv_end_time.setText(end_time);
                        break;
                }
            }
        }, year, month, day);
    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                //点击保存后带参数返回
                Intent intent = new Intent();
                intent.putExtra("state", state);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", tv_room_name.getText().toString());
                intent.putExtra("beginDate", start_time);
                intent.putExtra("endDate", end_time);
                setResult(2, intent);
                finish();
                break;
            case R.id.rl_select_room:
                showSelectRoomDialog();
                break;
            case R.id.rl_select_start_time:
                TIME_TYPE = TIME_TYPE_START;
                // Presets the dialog with the last accepted start; otherwise it keeps whatever
                // date it last showed, which may belong to the other field.
                if (start_year > 0 && start_month >= 0 && start_day > 0) {
                    dialog.updateDate(start_year, start_month, start_day);
                }
                dialog.show();
                break;
            case R.id.rl_select_end_time:
                TIME_TYPE = TIME_TYPE_END;
                if (end_year > 0 && end_month >= 0 && end_day > 0) {
                    dialog.updateDate(end_year, end_month, end_day);
                }
                dialog.show();
                break;
            case R.id.rl_select_state:
                showPopupWindow(v);
                break;
        }

    }

    /**
     * The list and window are built once on the first tap and reused on later taps.
     */
    private void showPopupWindow(View view) {
        if (pw == null) {
            final ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            // Order matters: list positions 0..3 equal the state codes, and position 4 stands for
            // all.
            List<String> stringList = new ArrayList<>();
            stringList.add("未审核");
            stringList.add("通过");
            stringList.add("拒绝");
            stringList.add("结束");
            stringList.add("全部");
            adapter_state = new SingleTextListAdapter(this, stringList);
            listView.setAdapter(adapter_state);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pw.dismiss();
                    String text = (String) adapter_state.getItem(position);
                    LogUtil.i(TAG, "state=" + position);
                    // Position 4 first lands in state and is then mapped to -1, so the result
                    // carries the code for all.
                    if (position != state) {
                        state = position;
                        tv_state.setText(text);
                    }
                    if (position == 4) {
                        state = -1;
                    }
                }
            });
            //包装成窗体
            pw = new PopupWindow(listView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Setting a background drawable is what lets outside touches dismiss the window.
            pw.setBackgroundDrawable(new BitmapDrawable());
            //触摸listview之外的区域要消失
            pw.setOutsideTouchable(true);
            //可以获取焦点
            pw.setFocusable(true);
        }
        pw.showAsDropDown(view, 2, 2);
    }

    private void showSelectRoomDialog() {
        if (roomList.size() == 0) {
            Util.toast("当前未查询到会议室数据");
        } else {
            if (selectRoomDialog == null) {
                // Names are listed in roomList order, so the clicked index maps straight back to
                // roomList.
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
                        // Some records carry the key in id and others in roomid. Id wins when both
                        // are present, and roomId keeps its old value if both are null.
                        if (bean.getId() != null) {
                            roomId = bean.getId();
                        } else if (bean.getRoomid() != null) {
                            roomId = bean.getRoomid();
                        }
                        LogUtil.i(TAG, "roomId=" + roomId + ",roomname=" + bean.getRoomname());
                        tv_room_name.setText(bean.getRoomname());
                    }
                });
                selectRoomDialog = builder.create();
            }
            selectRoomDialog.show();
        }
    }

    /**
     * 获取可用的会议室数据
     */
    private void queryRoomDataByServer() {
        // Skips the request when rooms came from the intent. On success with code "0" and a
        // non-empty body, the list is replaced and the first room is preselected, overriding any
        // room passed in. On an error or any other code only the progress indicator is hidden.
        if (roomList.size() <= 0) {
            Util.showProgress(this, null);
            JsonRequest params = getParams_2();
            JSONObject param = params.getJsonObject();
            LogUtil.i(TAG, "queryRoomDataByServer:" + param.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, param, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    Util.hideProgress();
                    LogUtil.i(TAG, "queryRoomDataByServer:" + response.toString());
                    boolean equals = "0".equals(response.optString("code"));//0：成功
                    try {
                        if (equals) {
                            JSONArray ja = response.getJSONArray("body");
                            List<MeetingRoomBean> tempList = parseItems(ja, MeetingRoomBean.class);
                            if (tempList != null && tempList.size() > 0) {
                                roomList.clear();
                                roomList.addAll(tempList);
                                MeetingRoomBean bean = tempList.get(0);
                                if (bean.getId() != null) {
                                    roomId = bean.getId();
                                } else if (bean.getRoomid() != null) {
                                    roomId = bean.getRoomid();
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
    }

    /**
     * Builds fixed request fields plus the cid and the user's sid from the app singleton; every
     * value, including the command and page, is sent as a string.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "117");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());//用户sid
        req.put("state", "0");
        req.put("currpage", "1");
        return req;
    }

    /**
     * Gson turns the array's text into a list of beans, with ListType carrying the element class
     * as the generic type.
     */
    protected List<MeetingRoomBean> parseItems(JSONArray array, Class<MeetingRoomBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition runs on every finish, whether from save or from back.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* umeng */
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* umeng */
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
