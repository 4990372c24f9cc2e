/*
 * Lets the user pick classes or the whole school and send a one-key shutdown request for their
 * devices, or send a restore request that cancels shutdown for all devices. onCreate builds the
 * views and fires one query (cmd 70, action 70). doResponse parses the reply into the class and
 * school lists and posts a message to the handler, which draws the chosen tab as rows of three
 * tappable labels. Taps, select all and reset edit selectData and repaint the labels. Save and
 * restore each show a confirm dialog before posting their request, and a "0" reply code sets
 * result 11 and closes the screen.
 */
package com.norneren.classbrand.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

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
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Purpose: 一键关机
 */
public class DeviceOneKeyShutDownActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as the log tag, the request tag passed to MyRequest and the suffix of the analytics
     * page name.
     */
    private String TAG = DeviceOneKeyShutDownActivity.class.getSimpleName();
    private LinearLayout show_label_linear;
    private TextView tv_reset, tv_select_all, tv_set_back;
    private Button btnSave;
    private RadioGroup radioGroup;
    private TextView currentTextView;
    /**
     * Labels currently chosen on the visible tab. It is filled by select all or by taps, emptied
     * by reset and by every grid rebuild, and turned into the shutdown request by getParams_2.
     */
    private ArrayList<Classes> selectData = new ArrayList<>();
    /**
     * Every parsed class plus the school entry, used only to choose between the label grid and the
     * empty view. classData and schoolData hold the same objects split by tab.
     */
    private List<Classes> data = new ArrayList<Classes>();
    private List<Classes> schoolData = new ArrayList<Classes>();
    private List<Classes> classData = new ArrayList<Classes>();
    /**
     * Which tab is shown, starting on the class tab. It picks the list for grid rebuilds and
     * select all, and is sent as the "type" field of the shutdown request.
     */
    private int type = 1;
    private final int TYPE_SCHOOL = 0;
    private final int TYPE_CLASS = 1;
    private ClassesClickListener classesClickListener;
    private final int WHAT_INIT_DATA_2_VIEW = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_INIT_DATA_2_VIEW:
                    initClassData2View();
                    break;
                default:
                    break;
            }
        }
    };
    private View ly_select_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_onekey_shut_down);
        initView();
        // initView must run first, because drawing the response reads show_label_linear and
        // attaches classesClickListener, both set there.
        queryDeviceDataByServer();
    }

    private void initView() {
        show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
        ly_select_layout = findViewById(R.id.ly_select_layout);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_set_back = (TextView) findViewById(R.id.tv_set_back);
        btnSave = (Button) findViewById(R.id.btn_save);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        findViewById(R.id.ly_loading).setVisibility(View.GONE);

        btnSave.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_set_back.setOnClickListener(this);

        // Switching tabs rebuilds the grid from the other list, and that rebuild also empties the
        // selection.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_left) {
                    type = TYPE_CLASS;
                    addLabelToView(classData);
                } else {
                    type = TYPE_SCHOOL;
                    addLabelToView(schoolData);
                }
            }
        });
        // One listener instance is shared by every label; it tells labels apart by the class id
        // kept in each view's tag.
        classesClickListener = new ClassesClickListener();
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_select_all:
                // Select all copies every item of the current tab into selectData, then repaints
                // each label in the selected style. It walks show_label_linear assuming each child
                // is a row LinearLayout holding only TextViews, as addLabelToView builds it.
                List<Classes> tempData;
                if (type == TYPE_CLASS) {
                    tempData = classData;
                } else {
                    tempData = schoolData;
                }
                if (selectData == null || tempData == null) return;
                selectData.clear();
                for (Classes classes : tempData) {
                    selectData.add(classes);
                }
                int childCount = this.show_label_linear.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    LinearLayout linearLayout = (LinearLayout) this.show_label_linear.getChildAt(i);
                    int count = linearLayout.getChildCount();
                    for (int j = 0; j < count; j++) {
                        TextView textView = (TextView) linearLayout.getChildAt(j);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                    }
                }
                break;
            case R.id.btn_save:
                checkPassword();
                break;
            case R.id.tv_reset:
                // Reset only empties the selection and repaints every label in the unselected
                // style; the tab and the loaded lists stay as they are.
                if (selectData == null || data == null) return;
                selectData.clear();
                int childCount2 = this.show_label_linear.getChildCount();
                for (int i = 0; i < childCount2; i++) {
                    LinearLayout linearLayout = (LinearLayout) this.show_label_linear.getChildAt(i);
                    int count = linearLayout.getChildCount();
                    for (int j = 0; j < count; j++) {
                        TextView textView = (TextView) linearLayout.getChildAt(j);
                        textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                    }
                }
                break;
            case R.id.tv_set_back:
                setBack();
                break;
        }
    }

    /**
     * The restore request built by getBackParams carries only cid and sid, so it ignores the
     * current selection and tab.
     */
    private void setBack() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "还原成功后将取消所有设备的关机操作，是否继续？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                submitBackData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * Only checks that at least one label is selected; confirming the dialog then sends the
     * shutdown request.
     */
    private void checkPassword() {
        if (selectData.size() == 0) {
            Util.toast("请选择设备！");
            return;
        }
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否确定关机所选择的设备？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                submitShutDownData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * 导入班级数据到界面显示
     */
    private void initClassData2View() {
        // The check uses the combined list, so with no classes but a school with id "5", data has
        // size 1: the class tab draws no labels, yet the empty view stays hidden.
        if (data.size() > 0) {
            if (type == TYPE_CLASS) {
                addLabelToView(classData);
            } else {
                addLabelToView(schoolData);
            }
            findViewById(R.id.empty_list_item).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_list_item).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds show_label_linear from tempData as horizontal rows of three fixed-width labels,
     * each tagged with its class id.
     */
    private void addLabelToView(List<Classes> tempData) {
        LinearLayout lineLinear = new LinearLayout(this);
        int padding = Util.dip2px(this, 10);
        // Three labels each carry a left and a right margin of padding, six margins in all. With a
        // 1080 px screen and padding of 30 px this gives (1080 - 180) / 3 = 300 px per label.
        int width = (Util.screenWidth - padding * 6) / 3;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.topMargin = padding;
        lineLp.bottomMargin = padding;
        // Clearing here means the selected branch below finds no match, so every label starts
        // unselected after a tab switch or reload.
        selectData.clear();
        show_label_linear.removeAllViews();
        for (int i = 0; i < tempData.size(); i++) {
            Classes bean = tempData.get(i);
            TextView itemTextview = new TextView(this);
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLp.leftMargin = padding;
            itemLp.rightMargin = padding;
            itemTextview.setPadding(0, padding, 0, padding);
            itemTextview.setGravity(Gravity.CENTER);
            if (selectData.contains(bean)) {
                currentTextView = itemTextview;
                itemTextview.setTextColor(getResources().getColor(
                        R.color.white));
                itemTextview
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.shape_my_lable_solid_red));
            } else {
                itemTextview.setTextColor(getResources().getColor(
                        R.color.listview_content_text_color));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.home_public_grwoth_dairy_black_shape));
            }
            // ClassesClickListener reads this tag back as the class id of the tapped label.
            itemTextview.setTag(bean.getClassid());
            itemTextview
                    .setOnClickListener(classesClickListener);
            itemTextview.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 12);
            String name = bean.getClassname();
            itemTextview.setText(name);
            lineLinear.addView(itemTextview, itemLp);
            // 每行三个标签
            if (i % 3 == 2) {
                show_label_linear.addView(lineLinear, lineLp);
                lineLinear = new LinearLayout(this);
                lineLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLp.topMargin = padding;
                lineLp.bottomMargin = padding;
            }
        }
        // The last row is always added. Four items give rows [0,1,2] and [3]; three items give a
        // full row followed by an empty one; no items give a single empty row.
        show_label_linear.addView(lineLinear, lineLp);
    }

    /***
     * 查询设备数据
     **/
    private void queryDeviceDataByServer() {
        JSONObject request = getParam().getJsonObject();
        LogUtil.i(TAG, "queryDeviceDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.i(TAG, "queryDeviceDataByServer" + response.toString());
                doResponse(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // The refresh is still posted on a network error, so with no data the empty view
                // is shown.
                handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
            }
        });
    }

    /**
     * 处理网络请求响应
     */
    private void doResponse(JSONObject response) {
        String code = response.optString("code");
        if ("0".equals(code)) {
            try {
                // 班级列表数据
                JSONArray classArray = response.getJSONArray("classes");
                // Parsed entries are appended without clearing the lists, which depends on the
                // query running only once, from onCreate.
                for (int i = 0; i < classArray.length(); i++) {
                    JSONObject jsonObject = classArray.getJSONObject(i);
                    Classes classes = new Classes();
                    classes.setClassid(jsonObject.optString("id"));
                    classes.setClassname(jsonObject.optString("name"));
                    data.add(classes);
                    classData.add(classes);
                }
                // A missing "school" object throws after the classes have already been added;
                // those classes stay, and the view is still refreshed below. A school id of "" or
                // "0" adds no school entry.
                JSONObject schoolJson = response.getJSONObject("school");
                String id = schoolJson.optString("id");
                if (!"".equals(id) && !"0".equals(id)) {
                    Classes classes = new Classes(id, schoolJson.optString("name"));
                    data.add(classes);
                    schoolData.add(classes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Posted whatever the reply code, so a non-"0" code also ends in the empty view.
        handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
    }

    /**
     * 同步服务器设备数据 请求参数
     */
    private JsonRequest getParam() {
        String sid = LemiApp.getInstance().getMy().getSid();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "70");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", sid);
        return req;
    }

    /**
     * 提交关机设备到服务器
     */
    private void submitShutDownData2Server() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitShutDownData2Server: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitShutDownData2Server: response="+response);
                String code = response.optString("code");
                Util.hideProgress();
                if ("0".equals(code)) {
                    Util.toast("保存成功");
                    // Result code 11 tells the calling screen that a change was saved.
                    setResult(11);
                    finish();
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
     * 一键关机-请求参数
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "76");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // When the class tab is shown and the selection count equals the class count, the school
        // sid is sent instead of an id list. With 4 classes and 4 selected, sid is sent; with 3
        // selected, "id" is "a;b;c". Only the counts are compared.
        if (type == TYPE_CLASS && selectData.size() == classData.size()) {
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        } else {
            req.put("id", getSelectIds());
        }
        // Sent as "1" for the class tab and "0" for the school tab.
        req.put("type", String.valueOf(type));
        return req;
    }

    /**
     * Joins the selected class ids with ";". For ids "12" and "15" it returns "12;15", and an
     * empty selection gives "".
     */
    private String getSelectIds() {
        String ids = "";
        if (selectData.size() > 0) {
            ids = (selectData.get(0)).getClassid();
        }
        for (int i = 1; i < selectData.size(); i++) {
            ids = ids + ";" + (selectData.get(i)).getClassid();
        }
        return ids;
    }
    /**
     * 提交还原请求到服务器
     */
    private void submitBackData2Server() {
        JSONObject jsonObject = getBackParams().getJsonObject();
        LogUtil.d(TAG, "submitShutDownData2Server: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitShutDownData2Server: response=" + response);
                String code = response.optString("code");
                Util.hideProgress();
                if ("0".equals(code)) {
                    Util.toast("还原成功");
                    setResult(11);
                    finish();
                } else {
                    Util.toast("还原失败");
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
     * 还原-请求参数
     */
    private JsonRequest getBackParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "77");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }
    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every close, including the one after a successful save or
        // restore, the left-to-right transition.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and event tracking use the version prefix plus TAG; onPause closes the same page
        // name.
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

    /**
     * Toggles one label. An unselected label turns red and is added to selectData; a selected one
     * reverts and is removed.
     */
    private class ClassesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            TextView textView = (TextView) view;
            // The bean is rebuilt from the tag and the label text, so contains and remove find
            // entries added by select all only through Classes equality, not by reference.
            Classes bean = new Classes();
            bean.setClassid(id);
            bean.setClassname(textView.getText().toString());
            currentTextView = textView;
            if (!selectData.contains(bean)) {
                textView.setTextColor(getResources().getColor(
                        R.color.white));
                textView.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_my_lable_solid_red));
                selectData.add(bean);
            } else {
                textView.setTextColor(getResources().getColor(
                        R.color.listview_content_text_color));
                textView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.home_public_grwoth_dairy_black_shape));
                selectData.remove(bean);
            }
        }
    }
}
