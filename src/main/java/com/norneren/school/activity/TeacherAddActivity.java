/*
 * Screen for adding a new teacher or editing an existing one; the mode depends on whether a
 * TeacherInfoBean arrives in the "bean" extra. On start it shows any cached department and class
 * data, then posts a query. A reply with code "0" is cached and parsed into departmentList and
 * classesList. The role, department and class pickers store their choices in roleId, departmentIDs
 * and selectClassesList, which the request builders read later. The save button checks the form,
 * sends either an add or an update request, and finishes with a result for the screen that
 * launched it.
 */
package com.norneren.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectDepartMentDialog;
import com.norneren.dialog.SelectLabelDialog2;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelAllSchoolClassesActivity;
import com.norneren.school.bean.TeacherInfoBean;
import com.norneren.util.ACache;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：添加老师
 */
public class TeacherAddActivity extends LemePLVBaseActivity implements SelectDepartMentDialog.SumbitInputListener {
    /**
     * Used in several places: as the log tag, the request tag, the cache key for the department
     * and class reply, and part of the analytics page name.
     */
    private static final String TAG = TeacherAddActivity.class.getSimpleName();
    private TextView tv_role;
    /**
     * Built on first use by getRolesList and then reused, so its order stays fixed.
     */
    private List<LabelBean> mRolesList;
    private SelectLabelDialog2 selectRolesDialog;
    private TextView tv_department;
    private TextView tv_class;
    private TextView tv_show_classes;
    private EditText tv_teacher_name;
    private EditText tv_mobile;
    private View ly_password;
    private View view_password_divide;

    private EditText tv_password;
    /**
     * Replaced by doResult each time a reply with code "0" is parsed, whether it comes from the
     * cache or the network; the department dialog reads it.
     */
    private List<HonourLabelBean> departmentList = new ArrayList<>();
    /**
     * Holds every class from the reply and is passed to the class picker; selectClassesList holds
     * only the classes chosen from it.
     */
    private List<Classes> classesList = new ArrayList<>();
    private List<Classes> selectClassesList = new ArrayList<>();
    private List<HonourLabelBean> selectDepartmentList = new ArrayList<>();
    private ImageView back;
    private TextView mFinish;
    /**
     * These four builders are reused by the join methods, and each method clears its own builder
     * with setLength(0) before appending.
     */
    private StringBuilder classNamesBuilder = new StringBuilder();
    private StringBuilder departmentNamesBuilder = new StringBuilder();
    private StringBuilder classIdsBuilder = new StringBuilder();
    private StringBuilder departmentIdsBuilder = new StringBuilder();
    private DeleteDialog backDialog;
    /**
     * Comma-joined department ids, sent as "groups" by both the add and the update request. It
     * stays empty if nothing is chosen and no bean filled it.
     */
    private String departmentIDs = "";
    private SelectDepartMentDialog selectDepartMentDialog;
    /**
     * Null until a role is picked or copied from the edited bean. checkData tests the role text,
     * not this field.
     */
    private String roleId;
    private TeacherInfoBean teacherInfoBean;
    private ACache aCache;
    private TextView tv_common_title;

    /**
     * Opens the screen in add mode with request code 1 and no "bean" extra, so the password row
     * stays visible and is required.
     */
    public static void navigation(Activity activity) {
        Intent intent = new Intent(activity, TeacherAddActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * Opens the screen in edit mode with request code 2. The bean travels as a Serializable extra
     * under "bean", and initData reads it back.
     */
    public static void navigation(Activity activity, TeacherInfoBean teacherInfoBean) {
        Intent intent = new Intent(activity, TeacherAddActivity.class);
        intent.putExtra("bean", teacherInfoBean);
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_add);
        initActivity();
    }

    /**
     * Must run before initView, because initView chooses add or edit mode from the teacherInfoBean
     * set here.
     */
    @Override
    protected void initData() {
        initBackDialog();
        //缓存
        aCache = ACache.get(FileManagerUtil.getDataCache());
        if (getIntent().hasExtra("bean")) {
            // Set only when the extra exists, so teacherInfoBean stays null in add mode; the rest
            // of the screen uses that null as its mode flag.
            teacherInfoBean = (TeacherInfoBean) getIntent().getSerializableExtra("bean");
        }
    }

    /**
     * 加载本地缓存
     */
    private void loadLocalData() {
        //读取硬盘缓存数据
        if (aCache.getAsJSONObject(TAG) != null) {
            // Runs only when an earlier successful request cached a reply, so the pickers have
            // data before the network answers. Otherwise the lists stay empty until then.
            JSONObject jsonObject = aCache.getAsJSONObject(TAG);
            doResult(jsonObject);
        }
    }

    @Override
    protected void requestNetworkData() {
        // The cached data is applied first. A successful network reply then overwrites both lists
        // and refreshes the cache.
        loadLocalData();
        JSONObject requestParams = getDepartmentAndClassParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.d(TAG, "onMySuccess: response=" + jsonObject);
                try {
                    String code = jsonObject.getString("code");
                    // Only replies with code "0" are cached, so an error reply never replaces good
                    // cached data. A missing "code" key throws, and the exception is only printed.
                    if ("0".equals(code)) {
                        aCache.put(TAG, jsonObject);
                        doResult(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                // On failure the user sees nothing; any lists loaded from the cache stay in use.
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * 处理返回结果
     *
     * @param jsonObject
     */
    private void doResult(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if ("0".equals(code)) {
                // Both arrays are read before either list is assigned. If "classInfo" is missing,
                // the exception leaves both departmentList and classesList unchanged.
                JSONArray groupInfoArray = jsonObject.getJSONArray("groupInfo");
                JSONArray classInfoArray = jsonObject.getJSONArray("classInfo");
                // Each parse goes through Gson with a ListType built from the element class,
                // giving a typed list of that class.
                departmentList = parseDepartmentItems(groupInfoArray, HonourLabelBean.class);
                classesList = parseClassItems(classInfoArray, Classes.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the department and class query. "tid" is fixed at "0", and cid and sid come from the
     * app's current user.
     */
    private JsonRequest getDepartmentAndClassParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "93");
        request.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        return request;
    }

    /**
     * 部门列表
     *
     * @param jsonArray
     * @param t
     * @param <T>
     * @return
     */
    private <T> List<T> parseDepartmentItems(JSONArray jsonArray, Class<T> t) {
        Gson gson = new Gson();
        // Gson converts the org.json array to its string form and parses that string.
        return gson.fromJson(jsonArray.toString(), new ListType(t));
    }

    /**
     * 解析班级信息
     *
     * @param jsonArray
     * @param t
     * @param <T>
     * @return
     */
    private <T> List<T> parseClassItems(JSONArray jsonArray, Class<T> t) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray.toString(), new ListType(t));
    }

    private void initBackDialog() {
        backDialog = new DeleteDialog(this);
        // Leaving goes through this one-button confirmation. The back arrow and the system back
        // key both show it.
        backDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        backDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int index) {
                // Hides the keyboard before finishing, so it does not stay open over the previous
                // screen.
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void initView() {
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        tv_teacher_name = (EditText) findViewById(R.id.tv_teacher_name);
        tv_mobile = (EditText) findViewById(R.id.tv_mobile);
        ly_password = findViewById(R.id.ly_password);
        view_password_divide = findViewById(R.id.view_password_divide);
        tv_password = (EditText) findViewById(R.id.tv_password);
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("添加教师");
        // The name and password fields block emoji input; the mobile field has no such filter.
        tv_teacher_name.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_password.setFilters(new InputFilter[]{new EmojiFilter()});
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText(R.string.save);
        // Edit mode does not change passwords here, so the password row and its divider are hidden
        // and the fields are filled from the bean.
        if (teacherInfoBean != null) {
            tv_common_title.setText("修改教师");
            ly_password.setVisibility(View.GONE);
            view_password_divide.setVisibility(View.GONE);
            setIntentData();
        }
    }

    /**
     * Copies the bean into the form and into roleId and departmentIDs, so an edit that touches
     * neither picker resends the existing role and department ids.
     */
    private void setIntentData() {
        tv_role.setText(teacherInfoBean.getRolesname());
        roleId = teacherInfoBean.getRoles();
        tv_department.setText(teacherInfoBean.getGroupname());
        departmentIDs = teacherInfoBean.getGid();
        tv_mobile.setText(teacherInfoBean.getMobile());
        tv_teacher_name.setText(teacherInfoBean.getName());
        tv_show_classes.setText(teacherInfoBean.getCname());
        // Rebuilds the class selection only when the bean names at least one class.
        if (!TextUtils.isEmpty(teacherInfoBean.getCname())) {
            setSelectClasses(teacherInfoBean);
        }
    }

    private void setSelectClasses(TeacherInfoBean teacherInfoBean) {
        // If neither string contains a comma, the bean holds one class, and it is added as a
        // single entry.
        if (!teacherInfoBean.getCname().contains(",") && !teacherInfoBean.getCid().contains(",")) {
            Classes classes = new Classes();
            classes.setClassname(teacherInfoBean.getCname());
            classes.setClassid(teacherInfoBean.getCid());
            selectClassesList.add(classes);
            return;
        }
        // Names and ids are paired by index, so names "A,B" with ids "3,7" give class A with id 3
        // and class B with id 7.
        String[] tempName = teacherInfoBean.getCname().split(",");
        String[] tempID = teacherInfoBean.getCid().split(",");
        for (int i = 0; i < tempName.length; i++) {
            Classes classes = new Classes();
            classes.setClassname(tempName[i]);
            classes.setClassid(tempID[i]);
            selectClassesList.add(classes);
        }
    }

    @Override
    protected void setListenerToView() {
        tv_role.setOnClickListener(this);
        tv_department.setOnClickListener(this);
        tv_class.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The back arrow does not close the screen directly; the dialog callback does
                // that.
                backDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            // Opens the class picker with all classes and the current selection. Its answer comes
            // back to onActivityResult with result code 110.
            case R.id.tv_class: {
                Intent intent = new Intent(getApplicationContext(), SelAllSchoolClassesActivity.class);
                intent.putExtra("classes", (Serializable) classesList);
                intent.putExtra("selectList", (Serializable) selectClassesList);
                intent.putExtra("isShowOK", true);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
            break;
            case R.id.tv_department:
                // Created on the first tap with the department list held at that moment, and
                // reused on later taps. The choice comes back through onInputComplete.
                if (selectDepartMentDialog == null) {
                    selectDepartMentDialog = new SelectDepartMentDialog(departmentList);
                    selectDepartMentDialog.setCancelable(false);
                }
                selectDepartMentDialog.show(getFragmentManager(), "department");
                break;
            case R.id.tv_role:
                // Created once with the fixed role list. Picking a role sets both the label shown
                // and roleId.
                if (selectRolesDialog == null) {
                    selectRolesDialog = new SelectLabelDialog2(this, getRolesList());
                    selectRolesDialog.setCanceledOnTouchOutside(true);
                    selectRolesDialog.setListenerCallback(new SelectLabelDialog2.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(String id, String label) {
                            tv_role.setText(label);
                            roleId = id;
                        }

                        @Override
                        public void setSelectCallback(LabelBean bean) {

                        }
                    });
                }
                if (selectRolesDialog != null && !selectRolesDialog.isShowing())
                    selectRolesDialog.showSelectDialog(tv_role.getText().toString().trim());
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: name, mobile, then the password in add
     * mode only, then role. Department and classes are optional.
     */
    private void checkData() {
        if (TextUtils.isEmpty(tv_teacher_name.getText().toString().trim())) {
            Util.toast("姓名还没填写哦");
            return;
        }
        if (TextUtils.isEmpty(tv_mobile.getText().toString().trim())) {
            Util.toast("手机号还没填写哦");
            return;
        }
        if (teacherInfoBean == null) {
            if (TextUtils.isEmpty(tv_password.getText().toString().trim())) {
                Util.toast("密码还没填写哦");
                return;
            }
            // Length is counted after trimming, so "abc12" (5 characters) is rejected and any
            // password of 6 to 20 characters passes.
            if ((tv_password.getText().toString().trim().length()) < 6 || (tv_password.getText().toString().trim().length()) > 20) {
                Util.toast("请填写6到20位的密码");
                return;
            }
        }
        if (TextUtils.isEmpty(tv_role.getText().toString().trim())) {
            Util.toast("角色还没选择哦");
            return;
        }
        // The mode is decided by whether the bean exists, not by the request code.
        if (teacherInfoBean == null) {
            submitSaveReq();
        } else {
            sumbitUpdateReq();
        }
    }

    /**
     * 修改
     */
    private void sumbitUpdateReq() {
        // The progress indicator is hidden in both the success and the error callback, before the
        // response is handled.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject requestParams = getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitUpdateReq: response=" + jsonObject);
                hideSoftInputView();
                try {
                    String code = jsonObject.getString("code");
                    // On success the bean is updated from the form and put back into the launching
                    // intent, so the caller can show the edited values.
                    if ("0".equals(code)) {
                        Util.toast(getString(R.string.ok_save_success));
                        if (teacherInfoBean != null) {
                            Intent intent = getIntent();
                            setBeanData();
                            intent.putExtra("bean", teacherInfoBean);
                            setResult(2, intent);
                            setResult(1, intent);
                        } else {
                            setResult(2);
                        }
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    } else {
                        // Any code other than "0" gives a generic failure toast, and the screen
                        // stays open so the user can retry.
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                hideSoftInputView();
                Util.hideProgress();
                volleyError.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Writes the form back into the bean. Class ids come from selectClassesList, while class names
     * come from the text shown.
     */
    private void setBeanData() {
        teacherInfoBean.setRolesname(tv_role.getText().toString().trim());
        teacherInfoBean.setRoles(roleId);
        teacherInfoBean.setGroupname(tv_department.getText().toString().trim());
        teacherInfoBean.setGid(departmentIDs);
        // Uses the same join as the request, so the stored ids match what was sent.
        teacherInfoBean.setCid(getClassesIds());
        teacherInfoBean.setCname(tv_show_classes.getText().toString().trim());
        teacherInfoBean.setMobile(tv_mobile.getText().toString().trim());
        teacherInfoBean.setName(tv_teacher_name.getText().toString().trim());
    }

    private void submitSaveReq() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        // The parameters are built twice, so "password" can be removed from the logged copy
        // without changing the object that is sent.
        JSONObject requestParams = getParams_2().getJsonObject();
        // 日志中不输出密码
        JSONObject logParams = getParams_2().getJsonObject();
        logParams.remove("password");
        LogUtil.d(TAG, "submitSaveReq: requestParams=" + logParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitSaveReq: response=" + jsonObject);
                hideSoftInputView();
                try {
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getString(R.string.ok_save_success));
                        // Add mode returns result code 2 with no data; the caller has to reload to
                        // see the new teacher.
                        setResult(2);
                        finish();
                    } else if ("1049".equals(code)) {
                        Util.toast("该号码已注册");
                    } else if ("1048".equals(code)) {
                        Util.toast("该号码已被拉黑");
                    } else {
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                hideSoftInputView();
                Util.hideProgress();
                volleyError.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }


    /**
     * Add request: the same cmd as the query but with the add action, carrying the selections, the
     * contact details and the trimmed password.
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "93");
        request.put("action", ActionUtils.ACTION_ONE);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("classid", getClassesIds());
        request.put("sid", getApp().getMy().getSid());
        request.put("roles", roleId);
        request.put("groups", departmentIDs);
        request.put("name", tv_teacher_name.getText().toString().trim());
        request.put("mobile", tv_mobile.getText().toString().trim());
        request.put("password", tv_password.getText().toString().trim());
        return request;
    }

    /**
     * 老师修改提交
     *
     * @return
     */
    private JsonRequest getUpdateParams() {
        // Update request: like the add request, plus the teacher "id" from the bean and without a
        // password. It needs a non-null teacherInfoBean, which only edit mode has.
        JsonRequest request = new JsonRequest();
        request.put("cmd", "93");
        request.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("classid", getClassesIds());
        request.put("id", teacherInfoBean.getId());
        request.put("sid", getApp().getMy().getSid());
        request.put("roles", roleId);
        request.put("groups", departmentIDs);
        request.put("name", tv_teacher_name.getText().toString().trim());
        request.put("mobile", tv_mobile.getText().toString().trim());
        return request;
    }

    /**
     * 角色
     *
     * @return
     */
    private List<LabelBean> getRolesList() {
        // Fixed id and label pairs. The id is what gets sent as "roles", and the label is what the
        // role field shows.
        if (mRolesList == null) {
            mRolesList = new ArrayList<>();
            mRolesList.add(new LabelBean("1", "校长"));
            mRolesList.add(new LabelBean("4", "老师"));
            mRolesList.add(new LabelBean("8", "班主任"));
            mRolesList.add(new LabelBean("9", "副校长"));
            mRolesList.add(new LabelBean("12", "学校管理员"));
            mRolesList.add(new LabelBean("17", "办公室"));
        }
        return mRolesList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code. Only result code 110 from the class
        // picker is handled.
        switch (resultCode) {
            case 110:
                if (data != null) {
                    // Replaces the whole selection with the picker's list. The ids are joined
                    // later, when a request is built.
                    selectClassesList = (List<Classes>) data.getSerializableExtra("selectData");
                    tv_show_classes.setText(getClassesNames());
                }
                break;
        }
    }

    /**
     * 拼接字符串用","
     *
     * @return
     */
    private String getClassesNames() {
        // Joins with commas and cuts off the trailing one: "A" and "B" give "A,B", and an empty
        // list gives "".
        classNamesBuilder.setLength(0);
        for (int i = 0; i < selectClassesList.size(); i++) {
            classNamesBuilder.append(selectClassesList.get(i).getClassname()).append(",");
        }
        return classNamesBuilder.length() > 0 ? classNamesBuilder.substring(0, classNamesBuilder.length() - 1) : classNamesBuilder.toString();
    }

    /**
     * 返回Ids
     *
     * @return
     */
    private String getClassesIds() {
        classIdsBuilder.setLength(0);
        for (int i = 0; i < selectClassesList.size(); i++) {
            // Null ids are skipped, so the id string can hold fewer entries than the name string.
            if (selectClassesList.get(i).getClassid() != null) {
                classIdsBuilder.append(selectClassesList.get(i).getClassid()).append(",");
            }
        }
        return classIdsBuilder.length() > 0 ? classIdsBuilder.substring(0, classIdsBuilder.length() - 1) : classIdsBuilder.toString();
    }

    /**
     * 部门
     *
     * @return
     */
    private String getDepartmentNames() {
        departmentNamesBuilder.setLength(0);
        for (int i = 0; i < selectDepartmentList.size(); i++) {
            departmentNamesBuilder.append(selectDepartmentList.get(i).getGroupname()).append(",");
        }
        // Same join as for the class names, with the empty check written the other way round.
        return departmentNamesBuilder.length() == 0 ? departmentNamesBuilder.toString() : departmentNamesBuilder.substring(0, departmentNamesBuilder.length() - 1);
    }

    /*
    * 部门Ids
    * */
    private String getDepartmentIds() {
        departmentIdsBuilder.setLength(0);
        for (int i = 0; i < selectDepartmentList.size(); i++) {
            // Uses the group id here and the group name in getDepartmentNames, both in list order,
            // so the names and ids line up.
            departmentIdsBuilder.append(selectDepartmentList.get(i).getGroupid()).append(",");
        }
        return departmentIdsBuilder.length() == 0 ? departmentIdsBuilder.toString().trim() : departmentIdsBuilder.substring(0, departmentIdsBuilder.length() - 1);
    }

    @Override
    public void onInputComplete(List<HonourLabelBean> HonourLabelBean) {
        selectDepartmentList = HonourLabelBean;
        tv_department.setText(getDepartmentNames());
        departmentIDs = getDepartmentIds();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the confirmation dialog instead of closing the screen
        // at once.
        backDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause. The page name is a version prefix plus TAG.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this); //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the calls in onResume so each visit is timed once.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }


}
