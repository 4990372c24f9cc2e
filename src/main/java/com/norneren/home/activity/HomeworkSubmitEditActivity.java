/*
 * Shows a grid of one class's students with their homework-hand-in status for one course and date,
 * and in edit mode lets the teacher mark several students at once and save the result. onCreate
 * reads the class from the app-wide selection and the course, date and any ready-made lists from
 * the intent, then chains requests: the course list is fetched first, which in turn triggers the
 * record fetch, whose result is drawn through the handler. classId, subjectId and opertime are
 * shared state that every request reads, so changing the class, course or date updates them and
 * then reloads. The data list is shared with the grid adapter. Saving groups student ids by their
 * status code.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.HomeworkSubmitEditGridAdapter;
import com.norneren.home.bean.StudentHomeworkBean;
import com.norneren.mibase.bean.SubjectBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSubmitEditActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Used as the log tag, as the request tag passed to MyRequest and, with a version prefix, as
     * the Umeng page name.
     */
    private String TAG = HomeworkSubmitEditActivity.class.getSimpleName();

    private View loadingView;
    private View emptyView;
    private GridView gridview;
    private TextView tv_class_name,tv_subject;
    private TextView tv_bar_title;

    /**
     * These defaults are overwritten in initData; the intent-based fields become null when the
     * extra is absent.
     */
    private String classId = "";
    private String className = "";
    private ArrayList<SubjectBean> subjectData = new ArrayList<>();//课程列表数据
    private String subjectId = "";
    private String subjectName = "";

    /**
     * Shared with the grid adapter; reloads clear and refill this same list instead of replacing
     * it.
     */
    private ArrayList<StudentHomeworkBean> data = new ArrayList<>();//数据列表集合
    private HomeworkSubmitEditGridAdapter adapter;//数据适配器

    private PopupWindow popupWindow_subject;//课程选择弹窗
    private SingleTextListAdapter adapter_subject;//课程适配器

    private DatePickerDialog dialog;

    /**
     * opertime is the zero-padded dash date sent as the request "time"; operTimeStr is the display
     * form built from year, month and day.
     */
    private String opertime;
    private String operTimeStr;

    /**
     * Read from the intent; it picks the title, the right-hand toolbar control, whether the status
     * buttons get listeners and whether grid taps toggle selection.
     */
    private boolean isEditMode = false;

    /**
     * Incremented on every status-button press, even when no student is selected.
     */
    private int clickCount = 0;//点击次数，如果大于0，点击返回按钮弹出提示框，否则直接退出；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_submit_edit);

        initData();

        initView();

        // If no courses were passed in, the course fetch runs and then loads the records itself.
        // If courses came but no records, only the records are fetched. If both came, the grid is
        // drawn straight away through the handler.
        if(subjectData.size() == 0){
            querySubjectDataByServer();
        }else if(data.size() == 0){
            queryDataByServer();
        }else{
            handler.sendEmptyMessage(WHAT_INIT_VIEW);
        }
    }

    private void initData(){
        // The class comes from the app-wide selection rather than the intent, so it is the class
        // that was selected before this screen opened.
        Classes classes = LemiApp.getInstance().getSelClass();
        classId = classes.getClassid();
        className = classes.getClassname();

        isEditMode = getIntent().getBooleanExtra("isEditMode",false);

        subjectId = getIntent().getStringExtra("subjectId");
        subjectName = getIntent().getStringExtra("subjectName");
        opertime = getIntent().getStringExtra("opertime");
        operTimeStr = getIntent().getStringExtra("operTimeStr");
        LogUtil.i(TAG,"subjectId=" + subjectId + ", subjectName=" + subjectName+", operTimeStr="+operTimeStr);

        // The lists are replaced only when the extra exists, so the non-null empty defaults stay
        // otherwise.
        if (getIntent().hasExtra("data")) {
            data = getIntent().getParcelableArrayListExtra("data");
        }
        if (getIntent().hasExtra("subjectData")) {
            subjectData = getIntent().getParcelableArrayListExtra("subjectData");
        }
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView textView = findViewById(R.id.tv_common_title);
        if(isEditMode){
            textView.setText("交作业登记");
        }else{
            textView.setText("查看交作业情况");
        }

        tv_class_name = findViewById(R.id.tv_class_name);
        tv_subject = findViewById(R.id.tv_subject);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        tv_bar_title = findViewById(R.id.tv_bar_title);

        gridview = findViewById(R.id.gridview);
        gridview.setOnItemClickListener(this);

        if(!isEditMode) {
            ImageView iv_statistics = findViewById(R.id.iv_statistics);
            iv_statistics.setImageResource(R.drawable.ic_calender);
            iv_statistics.setVisibility(View.VISIBLE);
            iv_statistics.setOnClickListener(this);
            tv_bar_title.setText(operTimeStr+"交作业情况");
            tv_bar_title.setVisibility(View.GONE);
        }else{
            TextView tv_right = findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
            tv_bar_title.setVisibility(View.GONE);

            findViewById(R.id.btn_yijiao).setOnClickListener(this);
            findViewById(R.id.btn_weijiao).setOnClickListener(this);
            findViewById(R.id.btn_weizuo).setOnClickListener(this);
            findViewById(R.id.btn_weidao).setOnClickListener(this);
            findViewById(R.id.btn_weidai).setOnClickListener(this);
        }

        findViewById(R.id.ll_select_class).setOnClickListener(this);
        findViewById(R.id.ll_select_subject).setOnClickListener(this);

        if(classId != null && className != null){
            tv_class_name.setText(className);
        }

        // subjectId is null when the caller sent no course; the label then stays unset until a
        // course fetch fills it in.
        if(subjectId != null && subjectName != null){
            tv_subject.setText(subjectName);
        }

        // Must run after tv_bar_title is looked up, because it writes the date into that view.
        initDateDialog();
    }

    private void initDateDialog(){
        // These starting values are kept only when opertime is non-empty but does not split into
        // exactly three dash-separated parts.
        int year = 2017;
        int month = 7;
        int dayOfMonth = 18;

        if(TextUtils.isEmpty(opertime)){
            // Calendar months are zero-based, so one is added for the text, and values under 10
            // get a leading zero; month index 2 and day 5 give the suffix "-03-05".
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            opertime = year+"-";
            if(month+1 < 10){
                opertime += "0" + (month+1);
            }else{
                opertime += (month+1);
            }

            if(dayOfMonth < 10){
                opertime += "-0" +dayOfMonth;
            }else{
                opertime += "-"+dayOfMonth;
            }

        }else{
            // This reverses the format: the middle part minus one gives back the zero-based month
            // that DatePickerDialog expects.
            if(opertime.contains("-")){
                String[] timeArray = opertime.split("-");
                if(timeArray.length == 3){
                    year = Integer.parseInt(timeArray[0]);
                    month = Integer.parseInt(timeArray[1])-1;
                    dayOfMonth = Integer.parseInt(timeArray[2]);
                }
            }
        }

        LogUtil.i(TAG,"initDateDialog:"+year+",month="+month+",dayOfMonth="+dayOfMonth);

        // The picker reports a zero-based month. The string is rebuilt in the same padded format
        // so that comparing it with the current opertime finds a real change, and only a different
        // day triggers a reload.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth;
                if((month+1) < 10){
                    myMonth = "0"+(month+1);
                }else{
                    myMonth = ""+(month+1);
                }

                String myDay;
                if(dayOfMonth < 10){
                    myDay = "0"+dayOfMonth;
                }else{
                    myDay = ""+dayOfMonth;
                }

                String opertime = year+"-"+myMonth+"-"+myDay;
                if(!opertime.equals(HomeworkSubmitEditActivity.this.opertime)) {
                    HomeworkSubmitEditActivity.this.opertime = opertime;

                    // Unlike opertime this has no zero padding, so month index 2 and day 5 become
                    // 3月5日 after the year.
                    operTimeStr = year+"年"+(month+1)+"月"+dayOfMonth+"日";

                    tv_bar_title.setText(operTimeStr);

                    // The progress shown here is hidden by initData2View or by the handler's
                    // failure branch.
                    Util.showProgress(HomeworkSubmitEditActivity.this,null,false);
                    queryDataByServer();
                }
            }
        }, year, month, dayOfMonth);

        // This overwrites the text initView gave the bar title, using the picker's starting
        // values.
        tv_bar_title.setText(year+"年"+(month+1)+"月"+dayOfMonth+"日");
    }

    /**
     * Reached only through the WHAT_INIT_VIEW message. The adapter is created once, with the edit
     * flag, and later calls only rebind the list. Progress is hidden in both the filled and the
     * empty branch.
     */
    private void initData2View() {
        loadingView.setVisibility(View.GONE);
        if (data.size() > 0) {
            gridview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The adapter gets the data list itself, so later reloads that clear and refill it
            // before bindData reach the same object.
            if (adapter == null) {
                adapter = new HomeworkSubmitEditGridAdapter(this, data);
                adapter.setIsEditMode(isEditMode);
                gridview.setAdapter(adapter);
            } else {
                adapter.bindData(data);
            }
        } else {
            gridview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        Util.hideProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In edit mode, a confirmation is asked for only after at least one status button has
            // been pressed; otherwise the screen closes with the left-to-right animation.
            case R.id.back://返回按钮
                if(isEditMode){
                    if(clickCount > 0){
                        showExitDialog();
                    }else{
                        finish();
                        this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    }
                }else {
                    finish();
                    this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                }
                break;
            case R.id.tv_right://保存按钮
                showSaveDialog();
                break;
            case R.id.ll_select_class:
                // The chosen class comes back to onActivityResult under LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.ll_select_subject:
                showSelSubjectPopupWindow(v);
                break;
            // Each button maps to a status code from "0" to "4"; getSaveDataParams groups students
            // by these same codes.
            case R.id.btn_yijiao:
                setStatus("0");
                break;
            case R.id.btn_weijiao:
                setStatus("1");
                break;
            case R.id.btn_weizuo:
                setStatus("2");
                break;
            case R.id.btn_weidao:
                setStatus("3");
                break;
            case R.id.btn_weidai:
                setStatus("4");
                break;
            // The calendar icon gets this listener only in view mode, which is the only mode where
            // it is shown.
            case R.id.iv_statistics:
                dialog.show();
                break;
        }
    }

    /**
     * Saving runs only when the dialog's button is confirmed; the position passed to the callback
     * is ignored.
     */
    private void showSaveDialog(){
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title;
        title = "是否保存？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    private void showExitDialog(){
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title;
        title = "是否确定退出？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                finish();
                HomeworkSubmitEditActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
        deleteDialog.show();
    }

    /**
     * Gives the status to every selected student and clears their selection, so the next button
     * acts on a fresh choice. If students at positions 2 and 5 are selected and the third button
     * is pressed, both get "2" and are deselected. Nothing changes before the adapter exists, but
     * the counter still rises.
     */
    private void setStatus(String status){
        clickCount++;
        if(isEditMode && adapter != null){
            for(int i=0;i<data.size();i++){
                StudentHomeworkBean bean = data.get(i);
                if(bean.isSelect()){
                    data.get(i).setStatus(status);
                    data.get(i).setIsSelect(false);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    //-----------------------------弹出框------------------------------------------
    private void showSelSubjectPopupWindow(View view) {
        // Nothing is shown while no courses are loaded. The popup is built once and cached; the
        // course fetch sets it back to null so that it is rebuilt from the new list.
        if (subjectData.size() != 0) {
            //弹窗
            if (popupWindow_subject == null) {
                ListView listView = new ListView(this);
                listView.setBackgroundResource(R.drawable.shape_time_item);
                List<String> stringList = new ArrayList<>();
                final List<SubjectBean> shownList = new ArrayList<>();
                // Entries with an empty id or a null name are skipped; shownList keeps the same
                // indexes as stringList, so a clicked position maps back to its bean.
                for (SubjectBean bean : subjectData) {
                    if (!TextUtils.isEmpty(bean.getId()) && (bean.getCname() != null)) {
                        String text = bean.getCname();
                        stringList.add(text);
                        shownList.add(bean);
                    }
                }
                adapter_subject = new SingleTextListAdapter(this, stringList);
                listView.setAdapter(adapter_subject);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupWindow_subject.dismiss();
                        String text = (String) adapter_subject.getItem(position);
                        String tempId = shownList.get(position).getId();
                        LogUtil.i(TAG, "tempId=" + tempId+",Id="+subjectId);
                        // Picking the course that is already current does not reload.
                        if (tempId != null && !tempId.equals(subjectId)) {
                            subjectId = tempId;
                            subjectName = text;
                            tv_subject.setText(text);

                            queryDataByServer();
                        }
                    }
                });
                popupWindow_subject = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable together with outside-touchable and focusable lets a touch
                // outside the popup dismiss it.
                popupWindow_subject.setBackgroundDrawable(new BitmapDrawable());
                popupWindow_subject.setOutsideTouchable(true);
                popupWindow_subject.setFocusable(true);
            }
            popupWindow_subject.showAsDropDown(view, 0, 2);
        }
    }

    //-------------------------网络请求----------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 reloads the records whatever the result code is.
            case 1:
                queryDataByServer();
                break;
            case LemiActivity.SELECT_CLASS://选择年级班级
                if (data != null) {
                    String classId = data.getStringExtra("classid");
                    // Re-picking the same class does nothing. A new class fetches the courses
                    // again, which resets the current course to the first one and then reloads the
                    // records.
                    if (classId != null && !classId.equals(this.classId)) {
                        this.classId = classId;
                        this.className = data.getStringExtra("classname");
                        tv_class_name.setText(className);

                        Util.showProgress(this, null, false);
                        querySubjectDataByServer();
                    }
                }
                break;
        }
    }

    /**
     * Whether the request succeeds, fails or returns a non-"0" code, the record query still runs
     * afterwards. On success the first course becomes current; if the code is not "0", the list is
     * left empty and the previous subjectId is kept.
     */
    private void querySubjectDataByServer() {
        JSONObject jsonObject = getSubjectParams().getJsonObject();
        LogUtil.d(TAG, "querySubjectDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "querySubjectDataByServer: response=" + response);

                subjectData.clear();
                // The cached popup holds the old names, so it is dropped to force a rebuild on the
                // next open.
                popupWindow_subject = null;

                try {
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            SubjectBean bean = new SubjectBean();
                            bean.setId(object.optString("id"));
                            bean.setCname(object.optString("course"));
                            subjectData.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(subjectData.size()>0){
                    subjectId = subjectData.get(0).getId();
                    subjectName = subjectData.get(0).getCname();

                    tv_subject.setText(subjectName);
                }


                LogUtil.i(TAG, "subjectData size " + subjectData.size());
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryDataByServer();
            }
        });
    }


    /**
     * All three requests use cmd "29"; action "13" lists courses, "10" lists records and "11"
     * saves.
     */
    private JsonRequest getSubjectParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "29");
        req.put("action", "13");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("classId", classId);
        return req;
    }


    /**
     * The list is cleared before parsing, so a non-"0" code or a JSON error ends with an empty
     * list and the empty view. A network error keeps the old list but shows the empty view through
     * WHAT_FAILED.
     */
    private void queryDataByServer() {
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryDataByServer: response=" + response);

                data.clear();

                try {
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");

                        List<StudentHomeworkBean> tempData = parseDataItems(ja, StudentHomeworkBean.class);
                        data.addAll(tempData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, "data size " + data.size());
                // Drawing goes through the handler, so it runs on the thread that created this
                // activity.
                handler.sendEmptyMessage(WHAT_INIT_VIEW);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                handler.sendEmptyMessage(WHAT_FAILED);
            }
        });
    }


    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "29");
        req.put("action", "10");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("classId", classId);
        req.put("courseId", subjectId);
        req.put("time", opertime);
        return req;
    }

    /**
     * Gson parses the array text into a list of the given bean class, using ListType as the target
     * type.
     */
    private List<StudentHomeworkBean> parseDataItems(JSONArray array, Class<StudentHomeworkBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * On a "0" code, result code 1 is set for the caller and the screen closes; any other code or
     * a network error only shows a toast, so the edits stay on screen.
     */
    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);

                Util.hideProgress();

                if("0".equals(response.optString("code"))){
                    Util.toast(R.string.save_success);
                    setResult(1);
                    finish();
                }else{
                    Util.toast(R.string.save_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(R.string.error_network_wrong);
                Util.hideProgress();
            }
        });
    }

    /**
     * Unlike the two query builders, this one puts no "sid".
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "29");
        req.put("action", "11");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("classId", classId);
        req.put("courseId", subjectId);
        req.put("time", opertime);

        String yiJiao = "";
        String weiJiao = "";
        String weiZuo = "";
        String weiDao = "";
        String weidai = "";

        // A student whose status is null or outside "0" to "4" appears in none of the five lists.
        for(StudentHomeworkBean bean : data){
            if("0".equals(bean.getStatus())) {
                yiJiao += bean.getId() + ",";
            }else if("1".equals(bean.getStatus())){
                weiJiao += bean.getId() + ",";
            }else if("2".equals(bean.getStatus())){
                weiZuo += bean.getId() + ",";
            }else if("3".equals(bean.getStatus())){
                weiDao += bean.getId() + ",";
            }else if("4".equals(bean.getStatus())){
                weidai += bean.getId() + ",";
            }
        }

        // The trailing comma is removed, and a list with no ids stays an empty string. With ids 7
        // and 9 at status "1", weiJiao grows to "7,9," and is cut to "7,9". The contains check
        // keeps substring off an empty string.
        if(yiJiao.contains(",")){
            yiJiao = yiJiao.substring(0,yiJiao.length()-1);
        }

        if(weiJiao.contains(",")){
            weiJiao = weiJiao.substring(0,weiJiao.length()-1);
        }

        if(weiZuo.contains(",")){
            weiZuo = weiZuo.substring(0,weiZuo.length()-1);
        }

        if(weiDao.contains(",")){
            weiDao = weiDao.substring(0,weiDao.length()-1);
        }

        if(weidai.contains(",")){
            weidai = weidai.substring(0,weidai.length()-1);
        }

        LogUtil.i(TAG,"已交="+yiJiao+",未交="+weiJiao+",未做="+weiZuo+",未到="+weiDao+",未带="+weidai);

        req.put("status0Stuids", yiJiao);
        req.put("status1Stuids", weiJiao);
        req.put("status2Stuids", weiZuo);
        req.put("status3Stuids", weiDao);
        req.put("status4Stuids", weidai);
        return req;
    }

    //---------------------------------Handler---------------------------------------------
    private final int WHAT_INIT_VIEW = 1;
    private final int WHAT_FAILED = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_VIEW:
                    initData2View();
                    break;
                case WHAT_FAILED:
                    // A failed load hides the grid and shows the empty view, whatever data was
                    // shown before.
                    loadingView.setVisibility(View.GONE);
                    gridview.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Util.hideProgress();
                    break;
            }
        }
    };

    //---------------------------------Umeng统计---------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is reported under the version key plus TAG and is closed again in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);    //统计时长
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Only edit mode toggles selection. The position indexes data directly, which holds because
     * the adapter was built on this same list. The status buttons act on the selected students.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isEditMode) {
            StudentHomeworkBean bean = data.get(position);
            boolean isSelect = bean.isSelect();
            if(isSelect){
                data.get(position).setIsSelect(false);
            }else{
                data.get(position).setIsSelect(true);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
