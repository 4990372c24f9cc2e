/*
 * Form for adding, changing or deleting one class. initView reads the class, its current grade and
 * a grade list from the intent, fills the fields and sets add or edit mode; onCreate then queries
 * the grades from the server (cmd 99 / action 6) and refills the list when the code is "0". Save
 * and delete both go through a confirmation dialog and then post action 11 (add), 12 (update) or
 * 13 (delete). On code "0" they update the app's cached class data, set result 1 and finish. Users
 * who are not managers see an existing class read-only.
 */
package com.norneren.mibase.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mibase.bean.ClassBean;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiBaseClassEditActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MiBaseClassEditActivity.class.getSimpleName();
    /**
     * Grades offered by the picker. It starts as the intent's list, which may be null, and is
     * refilled in place by queryGradeDataByServer.
     */
    private ArrayList<GradeBean> data;
    /**
     * The grade currently chosen. Save refuses to proceed while it is null, because
     * getSaveDataParams reads its id.
     */
    private GradeBean gradeBean;
    private EditText et_name;
    private EditText et_sort;
    private TextView tv_grade;
    private TextView tv_delete;
    /**
     * The class being edited. Null means add mode, which sends action 11 instead of 12 and hides
     * delete.
     */
    private ClassBean bean;
    private DeleteDialog dialog;
    private AlertDialog selGradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_class_edit);
        initView();
        // The query is asynchronous, so it runs after initView has already taken the intent's list
        // into data.
        queryGradeDataByServer();
    }


    private void initView() {
        data = getIntent().getParcelableArrayListExtra("data");
        bean = getIntent().getParcelableExtra("bean");
        gradeBean = getIntent().getParcelableExtra("gradeBean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sort = (EditText) findViewById(R.id.et_sort);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        // setFilters replaces any existing input filters on each field with just the emoji filter.
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_sort.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        View rl_select_grade = findViewById(R.id.rl_select_grade);

        if (gradeBean != null) {
            // A null grade name is shown as empty text rather than "null".
            tv_grade.setText(gradeBean.getGradeName() == null ? "" : gradeBean.getGradeName());
        }

        if (bean != null) {
            et_name.setText(bean.getCname() == null ? "" : bean.getCname());
            et_sort.setText(bean.getSortIndex() == null ? "" : bean.getSortIndex());
            tv_title.setText("修改班级");
            if(LemiApp.getInstance().isManageRoles()){//非管理员不允许操作
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
                rl_select_grade.setOnClickListener(this);
            }else{
                // Read-only mode hides save and delete, disables both inputs and gives the grade
                // row no click listener.
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_name.setEnabled(false);
                et_sort.setEnabled(false);
            }
        } else {
            // Add mode always enables the grade picker and keeps the save button visible for every
            // role.
            tv_delete.setVisibility(View.GONE);
            tv_title.setText("添加班级");
            rl_select_grade.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The checks run in the order grade, name, sort index, and the first failure
                // toasts and stops. Trimming makes whitespace-only input count as empty, but the
                // request still sends the untrimmed text.
                if (gradeBean == null) {
                    Util.toast(R.string.please_select_a_grade);
                } else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_class_name);
                } else if (TextUtils.isEmpty(et_sort.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_sort_index);
                } else {
                    showDialog(true);
                }
                break;
            case R.id.rl_select_grade:
                showSelectGradeDialog();
                break;

            case R.id.tv_delete:
                showDialog(false);
                break;
        }
    }

    private void showSelectGradeDialog() {
        // With a null or empty grade list, tapping the row does nothing.
        if(data!=null && data.size()>0){
            // The dialog and its item names are built once on first open. Later taps reuse it, and
            // a selection looks up the grade at that index in the current data list.
            if (selGradeDialog == null) {
                String[] items = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    items[i] = data.get(i).getGradeName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selGradeDialog.dismiss();
                        gradeBean = data.get(which);
                        tv_grade.setText(gradeBean.getGradeName());
                    }
                });
                selGradeDialog = builder.create();
            }
            selGradeDialog.show();
        }
    }


    /**
     * One confirmation dialog serves both save and delete. isSave chooses the title and which
     * request runs, and the position passed to the callback is not used.
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存班级？";
        if (!isSave) {
            title = "是否删除班级？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    saveData2Server();
                } else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }


    /**
     * 同步到服务器
     */
    private void saveData2Server() {
        // The progress indicator is shown before posting and hidden in both the success and the
        // error callback.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response="+response);
                Util.hideProgress();
                // Success requires the string "0" in "code". optString returns an empty string
                // when the key is missing, so a response with no code is treated as a failure.
                if("0".equals(response.optString("code"))){
                    Util.toast("保存成功");
                    // Only an edit with a known id updates the app's cached class name. Adding a
                    // class leaves the cache alone.
                    if(bean != null && bean.getId()!=null){
                        LemiApp.getInstance().refreshClassData(bean.getId(),et_name.getText().toString());
                    }
                    // Result 1 is set here, though the list screen reloads on request code 1
                    // whatever the result is.
                    setResult(1);
                    finish();
                }else{
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error the activity stays open with the entered values so the user
                // can try again.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        // A non-empty class id selects action 12 with "classid". Otherwise action 11 is sent with
        // the user's "sid".
        if(bean!=null && !TextUtils.isEmpty(bean.getId())){
            req.put("action", "12");
            req.put("classid", bean.getId());
        }else{
            req.put("action", "11");
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("cname", et_name.getText().toString());
        req.put("sortIndex", et_sort.getText().toString());
        // gradeBean is non-null here, because onClick opens the save dialog only after checking
        // it.
        req.put("gradeid", gradeBean.getId());
        return req;
    }


    /**
     * 同步到服务器
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response="+response);
                Util.hideProgress();
                if("0".equals(response.optString("code"))){
                    Util.toast("删除成功");
                    if(bean != null && bean.getId()!=null){
                        LemiApp.getInstance().delClassData(bean.getId());
                    }
                    setResult(1);
                    finish();
                }else{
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
        req.put("cmd", "99");
        req.put("action", "13");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // "classid" is added only when the class has a non-empty id. The delete button is shown
        // only in edit mode.
        if(bean!=null && !TextUtils.isEmpty(bean.getId())){
            req.put("classid", bean.getId());
        }
        return req;
    }




    /**
     * 获取年级数据
     */
    private void queryGradeDataByServer() {
        JSONObject request = getGradeDataParams().getJsonObject();
        LogUtil.i(TAG, "queryGradeDataByServer:"+request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "queryGradeDataByServer:"+response.toString());
                // When the code is not "0", data is left exactly as it was.
                boolean equals = "0".equals(response.optString("code"));
                try {
                    if(equals){
                        // getJSONArray throws if "body" is missing or is not an array. The
                        // exception is caught before data is cleared, so the old list survives.
                        JSONArray ja = response.getJSONArray("body");
                        // The existing list object is kept and refilled, so the picker's handler,
                        // which reads the data field, sees the new contents.
                        if(data == null){
                            data = new ArrayList<>();
                        }else{
                            data.clear();
                        }
                        data.addAll(parseGradeItems(ja,GradeBean.class));
                        LogUtil.i(TAG, "data size = "+data.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getGradeDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Only page 1 of the grades is requested.
        req.put("currpage", "1");
        return req;
    }


    /**
     * 解析条目信息
     */
    protected List<GradeBean> parseGradeItems(
            JSONArray array, Class<GradeBean> clazz) {
        // The array is turned back into a JSON string and converted by Gson into GradeBean
        // objects, using the list type that ListType builds from clazz.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(),
                new ListType(clazz));
    }



    @Override
    public void finish() {
        // Every finish, including after a save or delete, plays the left-to-right exit animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page key is mxVersion plus TAG, and onPause ends the same key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(MiBaseClassEditActivity.this);  //umeng
        MobclickAgent.onEvent(MiBaseClassEditActivity.this, UmengEventKey.mxVersion + TAG); //友盟
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(MiBaseClassEditActivity.this); //umeng
    }
}
