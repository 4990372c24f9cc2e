/*
 * Loads one class's profile from a JSON service, shows it in text fields and four image slots, and
 * posts the edited values back. The flow is a chain of requests: the class record comes first, its
 * handler then asks for the teacher organization list, and that handler asks for the class type
 * list, so each request starts only after the one before it answers. Saving runs in a fixed order:
 * the save button checks the logo, the photo provider uploads the images, and only the provider's
 * success callback posts the form. Editing is offered only when the app reports a class-management
 * role. Image slot indices 0 to 3 are shared between the provider, the display calls and the
 * submit keys.
 */
package com.norneren.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.photo.util.Bimp;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadPhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Besides log messages, this tag is passed to every request and forms the analytics page name.
     */
    private String TAG = ClassInfoEditActivity.class.getSimpleName();

    /**
     * Read from the launching intent's "id" extra; when it is null or empty, initView closes the
     * screen before any request is sent.
     */
    private String classid = "";
    private String className = "";

    /**
     * First element of the class info response; stays null until that response arrives, and
     * initClassInfo2View, getSubmitDataParams and checkData read it.
     */
    private ClassTeamInfoBean bean;

    // 班主任信息
    private OTeacherInfoBean teacherInfoBean;
    // 组织机构成员
    private ArrayList<OrganizationBean> mSelectDatas = new ArrayList<>();
    // 副班主任信息
    private OTeacherInfoBean fTeacherInfoBean;

    private RelativeLayout rl_type;
    private TextView tv_type;
    private ImageView iv_logo;
    private EditText et_enname;
    private EditText et_chdeclaration;
    private EditText et_endeclaration;
    private ImageView iv_groupphoto;
    private EditText et_briefintroduction;
    private EditText et_classrules;
    private EditText et_message;
    private TextView tv_teacher_name;
    private TextView tv_select_teacher;
    private EditText et_teachertitle;
    private TextView tv_select_teachertitle;
    private ImageView iv_headmasterurl;
    private EditText et_fname;
    private TextView tv_select_fteacher;
    private EditText et_flevel;
    private TextView tv_select_flevel;
    private ImageView iv_ficon;

    /**
     * Filled by queryClassTypeDataByServer and cleared before each refill; its labels become the
     * items of the type dialog.
     */
    private List<LabelBean> typeData = new ArrayList<>();
    /**
     * Built only once, on the first tap, so the label array is copied from typeData at that
     * moment.
     */
    private AlertDialog typeAlertDialog;
    /**
     * Index of the checked item in the type dialog; starting at 0 marks the first type as checked,
     * even though tv_type has no tag until the user picks one.
     */
    private int currentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info_edit);

        // initData must run first because initView decides from classid whether to close or to
        // load.
        initData();
        initView();
    }

    /**
     * Its visibility also acts as the edit-permission flag: initClassInfo2View disables the text
     * fields when it is not visible.
     */
    private TextView tv_right;

    /**
     * Owns the four image slots in the order given in initProvider: 0 logo, 1 group photo, 2
     * headmaster photo, 3 vice headmaster photo.
     */
    private UploadPhotoProvider provider;

    private void initData() {
        classid = getIntent().getStringExtra("id");
        className = getIntent().getStringExtra("name");
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this); // 返回
        rl_type = (RelativeLayout) findViewById(R.id.rl_type); // 类型
        tv_type = (TextView) findViewById(R.id.tv_type); // 类型
        iv_logo = (ImageView) findViewById(R.id.iv_logo); // logo
        et_enname = (EditText) findViewById(R.id.et_enname);
        et_chdeclaration = (EditText) findViewById(R.id.et_chdeclaration);
        et_endeclaration = (EditText) findViewById(R.id.et_endeclaration);
        iv_groupphoto = (ImageView) findViewById(R.id.iv_groupphoto); // 合影
        et_briefintroduction = (EditText) findViewById(R.id.et_briefintroduction);
        et_classrules = (EditText) findViewById(R.id.et_classrules);
        et_message = (EditText) findViewById(R.id.et_message);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_select_teacher = (TextView) findViewById(R.id.tv_select_teacher);
        et_teachertitle = (EditText) findViewById(R.id.et_teachertitle);
        tv_select_teachertitle = (TextView) findViewById(R.id.tv_select_teachertitle);
        iv_headmasterurl = (ImageView) findViewById(R.id.iv_headmasterurl);
        et_fname = (EditText) findViewById(R.id.et_fname);
        tv_select_fteacher = (TextView) findViewById(R.id.tv_select_fteacher);
        et_flevel = (EditText) findViewById(R.id.et_flevel);
        tv_select_flevel = (TextView) findViewById(R.id.tv_select_flevel);
        iv_ficon = (ImageView) findViewById(R.id.iv_ficon);

        // setFilters replaces any filters set in the layout, so each of these eight fields keeps
        // only the emoji filter.
        et_enname.setFilters(new InputFilter[]{new EmojiFilter()});
        et_chdeclaration.setFilters(new InputFilter[]{new EmojiFilter()});
        et_endeclaration.setFilters(new InputFilter[]{new EmojiFilter()});
        et_briefintroduction.setFilters(new InputFilter[]{new EmojiFilter()});
        et_classrules.setFilters(new InputFilter[]{new EmojiFilter()});
        et_teachertitle.setFilters(new InputFilter[]{new EmojiFilter()});
        et_fname.setFilters(new InputFilter[]{new EmojiFilter()});
        et_flevel.setFilters(new InputFilter[]{new EmojiFilter()});

        // An empty or missing id ends the screen here; the overridden finish also clears the
        // shared Bimp selection state.
        if (TextUtils.isEmpty(classid)) {
            finish();
        } else {
            TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
            tv_common_title.setText(TextUtils.isEmpty(className) ? "编辑班级信息" : className);
            tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            // Only users with the class-manage role get the save button and the click listeners
            // for type, teachers and images; everyone else sees the data read-only.
            if (LemiApp.getInstance().isClassManageRoles()) {
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(this);
                // 选择类型触发
                rl_type.setOnClickListener(this);
                // 选择老师触发
                tv_select_teacher.setOnClickListener(this);
                // 选择副班主任触发
                tv_select_fteacher.setOnClickListener(this);

                iv_logo.setOnClickListener(this);
                iv_groupphoto.setOnClickListener(this);
                iv_headmasterurl.setOnClickListener(this);
                iv_ficon.setOnClickListener(this);
            } else {
                tv_right.setVisibility(View.GONE);
            }
            // Both title-picking buttons are hidden whatever the role, so titles can only be
            // typed.
            tv_select_flevel.setVisibility(View.GONE);
            tv_select_teachertitle.setVisibility(View.GONE);

            // The provider must exist before the first request, because the class info handler
            // calls provider.displayImageByUrl.
            initProvider();
            queryClassInfoDataByServer();
        }
    }

    /**
     * Registers the four image views with the upload provider in slot order and ties its callbacks
     * to this screen.
     */
    private void initProvider() {
        List<ImageView> viewList = new ArrayList<>();
        viewList.add(iv_logo);
        viewList.add(iv_groupphoto);
        viewList.add(iv_headmasterurl);
        viewList.add(iv_ficon);
        provider = new UploadPhotoProvider(this, viewList);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setViewClick(2, false);
        provider.setUrlPathKey("base/");
        // onSuccess is the only path to saveData2Server, so the form is posted only after the
        // provider reports a finished upload; onFailed leaves the screen open with nothing sent.
        provider.setCallback(new UploadPhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The result comes back through onActivityResult, which hands every result to the
                // provider first.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                saveData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 显示班主任信息
     */
    private void initTeacherData() {
        // 班主任姓名
        if (teacherInfoBean != null) {
            // Shows the picked headmaster's name and puts their icon in slot 2; the title field is
            // left as it was.
            tv_teacher_name.setText(teacherInfoBean.getName() == null ? "" : teacherInfoBean.getName());
            provider.displayImageByUrl(2, teacherInfoBean.getIcon(), Util.getCircleOptionsForTeacher());
        }
    }

    /**
     * 显示副班主任信息
     */
    private void initFTeacherData() {
        // 副班主任姓名
        if (fTeacherInfoBean != null) {
            // The vice headmaster's name goes into the editable et_fname, and only that text is
            // submitted, as "fname"; the picked bean's id is never sent.
            et_fname.setText(fTeacherInfoBean.getName() == null ? "" : fTeacherInfoBean.getName());
            provider.displayImageByUrl(3, fTeacherInfoBean.getIcon(), Util.getCircleOptionsForTeacher());
        }
    }

    /**
     * 显示班级信息
     */
    private void initClassInfo2View() {
        // Each text value from the server is shown as "" when null; images go to slots 0 to 3
        // through the provider.
        if (bean != null) {
            // logo
            provider.displayImageByUrl(0, bean.getPhotourl(), Util.getListviewDisplayImageOptions());
            // 班级英文名称
            et_enname.setText(bean.getEname() == null ? "" : bean.getEname());
            // 班级宣言(中文)
            et_chdeclaration.setText(bean.getChdeclaration() == null ? "" : bean.getChdeclaration());
            // 班级宣言(英文)
            et_endeclaration.setText(bean.getEndeclaration() == null ? "" : bean.getEndeclaration());
            // 合影
            provider.displayImageByUrl(1, bean.getGroupphoto(), Util.getListviewDisplayImageOptions());
            // 班级简介
            et_briefintroduction.setText(bean.getBriefintroduction() == null ? "" : bean.getBriefintroduction());
            // 班级制度
            et_classrules.setText(bean.getClassrules() == null ? "" : bean.getClassrules());
            // 留言
            et_message.setText(bean.getMessage() == null ? "" : bean.getMessage());
            // 班主任姓名
            if (teacherInfoBean == null) {
                // A headmaster bean is made from the class record's managerId and name, so a save
                // without a new pick still sends the existing managerId.
                teacherInfoBean = new OTeacherInfoBean();
            }
            teacherInfoBean.setId(bean.getManagerId());
            teacherInfoBean.setName(bean.getName());
            tv_teacher_name.setText(bean.getName() == null ? "" : bean.getName());
            // 班主任职称
            et_teachertitle.setText(bean.getTeachertitle() == null ? "" : bean.getTeachertitle());
            // 班主任照片
            provider.displayImageByUrl(2, bean.getHeadmasterurl(), Util.getCircleOptionsForTeacher());
            // 副班主任姓名
            et_fname.setText(bean.getFname() == null ? "" : bean.getFname());
            // 副班主任职称
            et_flevel.setText(bean.getFlevel() == null ? "" : bean.getFlevel());
            // 副班主任照片
            provider.displayImageByUrl(3, bean.getFicon(), Util.getCircleOptionsForTeacher());
            // 编辑权限判断
            if (tv_right.getVisibility() != View.VISIBLE) {
                // Text fields are locked for users without the manage role; the image views
                // already have no click listener for them.
                et_enname.setEnabled(false);
                et_chdeclaration.setEnabled(false);
                et_endeclaration.setEnabled(false);
                et_briefintroduction.setEnabled(false);
                et_classrules.setEnabled(false);
                et_teachertitle.setEnabled(false);
                et_fname.setEnabled(false);
                et_flevel.setEnabled(false);
            }
        }
    }

    /**
     * 获取班级信息数据
     */
    private void queryClassInfoDataByServer() {           // 获取班级数据
        // First link of the load chain; queryTeacherDataByServer is only started from a
        // successful, non-empty response here.
        JSONObject jsonObject = getClassInfoDataParams().getJsonObject();
        LogUtil.d(TAG, "queryClassInfoDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryClassInfoDataByServer: response=" + response);
                // Code "0" counts as success; any other code, an empty body, or a network error
                // shows a toast and closes the screen.
                if ("0".equals(response.optString("code"))) {
                    List<ClassTeamInfoBean> list = parseItems(response.optJSONArray("body"), ClassTeamInfoBean.class);
                    if (list != null && list.size() > 0) {
                        bean = list.get(0);
                        initClassInfo2View();
                        // 获取老师列表数据
                        queryTeacherDataByServer();
                        return;
                    }
                }
                Util.toast("获取班级信息失败");
                finish();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.toast("获取班级信息失败");
                finish();
            }
        });
    }

    /**
     * Differs from the class type and save requests only in its action value and in sending the
     * class id instead of sid.
     */
    private JsonRequest getClassInfoDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "97");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", classid);
        return req;
    }

    /**
     * Deserializes the whole JSON array into a list with Gson, using ListType to give the element
     * class at run time.
     */
    protected List<ClassTeamInfoBean> parseItems(JSONArray array, Class<ClassTeamInfoBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * 获取老师数据
     */
    private void queryTeacherDataByServer() {
        JSONObject jsonObject = getTeacherParams().getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryTeacherDataByServer: response=" + response);
                if ("0".equals(response.optString("code"))) {       // 获取老师信息数据
                    doOrganizationResult(response);
                }
                // The type list is requested on success, on a non-zero code and on error, so types
                // still load when the teacher list fails.
                queryClassTypeDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                queryClassTypeDataByServer();
            }
        });
    }

    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Builds one OrganizationBean per body entry and appends it to mSelectDatas, which is not
     * cleared first. getJSONArray throws when an entry lacks "teacherInfo"; the catch then stops
     * the loop, keeping the entries added before it. For example, with two entries where the
     * second has no "teacherInfo", only the first is added.
     */
    private void doOrganizationResult(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("body");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                OrganizationBean bean = new OrganizationBean();
                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));
                JSONArray teacherInfos = object.getJSONArray("teacherInfo");
                for (int j = 0; j < teacherInfos.length(); j++) {
                    JSONObject teacherObject = teacherInfos.getJSONObject(j);
                    String id = teacherObject.optString("id");
                    // optString returns "" for a missing id, so teachers without an id are left
                    // out of the picker.
                    if (!TextUtils.isEmpty(id)) {
                        OTeacherInfoBean teacherInfoBean = new OTeacherInfoBean();
                        teacherInfoBean.setId(teacherObject.optString("id"));
                        teacherInfoBean.setName(teacherObject.optString("name"));
                        teacherInfoBean.setMobile(teacherObject.optString("mobile"));
                        teacherInfoBean.setIcon(teacherObject.optString("icon"));
                        bean.addTeacherInfoBeans(teacherInfoBean);
                    }
                }
                mSelectDatas.add(bean);
            }
            LogUtil.d(TAG, "mSelectDatas size = " + mSelectDatas.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取类型数据
     */
    private void queryClassTypeDataByServer() {
        JSONObject jsonObject = getClassTypeDataParams().getJsonObject();
        LogUtil.d(TAG, "queryClassTypeDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryClassTypeDataByServer: response=" + response);
                if ("0".equals(response.optString("code"))) {       // 获取班级类型数据
                    try {
                        JSONArray jsonArray = response.getJSONArray("body");
                        // Cleared only once the body array is read, so a response without "body"
                        // keeps the previous list.
                        typeData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            LabelBean bean = new LabelBean();
                            bean.id = object.optString("id");
                            // The label shown in the dialog comes from the "course" field, and the
                            // id is later sent as courseId.
                            bean.labelname = object.optString("course");
                            typeData.add(bean);
                        }
                        LogUtil.d(TAG, "typeData size = " + typeData.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
            }
        });
    }

    private JsonRequest getClassTypeDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "97");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    private void saveData2Server() {
        // The progress dialog is hidden in both callbacks, whether the save succeeds, fails by
        // code or fails on the network.
        Util.showProgress(this, this.getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSubmitDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.save_success);
                    // Result code 1 tells the caller the save succeeded; a failed save keeps the
                    // screen open for another try.
                    ClassInfoEditActivity.this.setResult(1);
                    finish();
                } else {
                    Util.toast(R.string.save_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.hideProgress();
                Util.toast(R.string.save_failed);
            }
        });
    }

    /**
     * Builds the save request from current field contents and provider URLs; getUrl indices 0 to 3
     * match the image slots.
     */
    private JsonRequest getSubmitDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "97");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", classid);     // 班级ID
        req.put("photourl", provider.getUrl(0));
        // The tag is set only in the type dialog, so courseId is "" unless the user picks a type
        // on this screen.
        req.put("courseId", tv_type.getTag() == null ? "" : String.valueOf(tv_type.getTag()));
        req.put("ename", et_enname.getText().toString());
        req.put("chdeclaration", et_chdeclaration.getText().toString());
        req.put("endeclaration", et_endeclaration.getText().toString());
        req.put("groupphoto", provider.getUrl(1));
        req.put("briefintroduction", et_briefintroduction.getText().toString());
        req.put("classrules", et_classrules.getText().toString());
        req.put("message", et_message.getText().toString());
        // 班主任id
        if (teacherInfoBean != null) {
            req.put("managerId", teacherInfoBean.getId());
        } else {
            if (bean.getManagerId() != null){
                req.put("managerId", bean.getManagerId());
            }
        }
        req.put("teachertitle", et_teachertitle.getText().toString());
        req.put("headmasterurl", provider.getUrl(2));
        req.put("fname", et_fname.getText().toString());
        req.put("flevel", et_flevel.getText().toString());
        req.put("ficon", provider.getUrl(3));
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.rl_type:
                showSelectTypeDialog();
                break;
            case R.id.tv_select_teacher:
                // The picker needs the organization list; it is empty when the teacher query
                // failed, returned a non-zero code or listed no entries.
                if (mSelectDatas.isEmpty()){
                    Util.toast("未查询到老师数据");
                    break;
                }
                Intent toSelectTeacher = new Intent(this, SelectTeacherActivity.class);
                toSelectTeacher.putParcelableArrayListExtra("data", mSelectDatas);
                toSelectTeacher.putExtra("isMultiSelect", false);
                // Request codes 102 and 103 tell onActivityResult whether the pick is for the
                // headmaster or the vice headmaster.
                startActivityForResult(toSelectTeacher, 102);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_select_fteacher:
                if (mSelectDatas.isEmpty()){
                    Util.toast("未查询到老师数据");
                    break;
                }
                Intent toSelectFTeacher = new Intent(this, SelectTeacherActivity.class);
                toSelectFTeacher.putParcelableArrayListExtra("data", mSelectDatas);
                toSelectFTeacher.putExtra("isMultiSelect", false);
                startActivityForResult(toSelectFTeacher, 103);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * 选择班级类型dialog
     */
    private void showSelectTypeDialog() {
        // typeData is empty until the third request of the load chain succeeds.
        if (typeData.isEmpty()) {
            Util.toast("未获取到应用场景数据");
        } else {
            if (typeAlertDialog == null) {
                String[] items = new String[typeData.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = typeData.get(i).labelname;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(items, currentType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into typeData; the label is shown and the id is
                        // stored as the tag that getSubmitDataParams reads.
                        typeAlertDialog.dismiss();
                        currentType = which;
                        tv_type.setText(typeData.get(which).labelname);
                        tv_type.setTag(typeData.get(which).id);
                    }
                });
                typeAlertDialog = builder.create();
            }
            typeAlertDialog.show();
        }
    }

    /**
     * 检验数据
     */
    private void checkData() {
        // Shows the logo prompt in two cases, both with no image item in slot 0: a non-zero load
        // count for slot 0 together with either no bean or a bean whose photourl is non-null, or a
        // zero load count with no bean. For example, with the bean loaded and its photourl null,
        // neither branch matches and the upload starts.
        if (provider.getImageItem(0) == null && provider.getLoadCount(0) > 0 && (bean == null || bean.getPhotourl() != null)) {
            Util.toast("请设置学校logo");
        } else if (provider.getImageItem(0) == null && provider.getLoadCount(0) == 0 && bean == null) {
            Util.toast("请设置学校logo");
        } else {
            provider.uploadPhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The provider sees every result, including TAKE_PHOTO, before the null-data check below.
        provider.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 102:
                    OTeacherInfoBean bean = data.getParcelableExtra("bean");
                    // The reference check skips a result that is the same object already held;
                    // equals against the other role rejects picking one person twice, and on
                    // rejection the earlier pick stays.
                    if (bean != teacherInfoBean && bean != null) {
                        // 与副班主任同一个人做出提示
                        if (bean.equals(fTeacherInfoBean)) {
                            Util.toast("班主任和副班主任不能为同一个人");
                        } else {
                            teacherInfoBean = bean;
                            initTeacherData();
                        }
                    }
                    break;
                case 103:
                    OTeacherInfoBean fBean = data.getParcelableExtra("bean");
                    if (fBean != fTeacherInfoBean && fBean != null) {
                        // 与班主任同一个人做出提示
                        if (fBean.equals(teacherInfoBean)) {
                            Util.toast("副班主任和班主任不能为同一个人");
                        } else {
                            fTeacherInfoBean = fBean;
                            initFTeacherData();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Bimp's selection list and max count are static and shared, so they are cleared on every
        // exit, including the early finish when no id is given.
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version key followed by TAG; onPause ends the same page name.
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

}
