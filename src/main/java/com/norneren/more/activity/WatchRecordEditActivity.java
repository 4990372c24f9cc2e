/*
 * Shows a form for adding or editing an observed-lesson record and posts it to the JSON service.
 * The form holds a course name, teacher, free text, a chosen class and group, five ratings and a
 * grid of photos. When the intent carries an OABean under "bean", the form is filled from it and
 * saving sends an edit request; otherwise saving adds a new record. The class and group choices
 * are parsed from a response that is first read from the disk cache and then refreshed from the
 * network. Saving runs checkData, then the photo upload, then submitData2Server from the upload
 * callback, and finishes with a result.
 */
package com.norneren.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.SpinerWindowLabel;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.OABean;
import com.norneren.home.bean.PrizeBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelAllSchoolClassesActivity;
import com.norneren.util.ACache;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single listener for all five rating groups and for picks in the group dropdown, so
 * the callbacks below switch on view ids to tell the sources apart.
 */
public class WatchRecordEditActivity extends LemePLVBaseActivity implements RadioGroup.OnCheckedChangeListener, SpinerWindowLabel.SpinerItemClickListener {
    /**
     * Besides logging, this value is the ACache key under which the option response is stored and
     * the tag given to every MyRequest call.
     */
    private String TAG = WatchRecordEditActivity.class.getSimpleName();
    private ImageView back;
    private TextView mFinish;
    private Upload9PhotoProvider photoProvider;
    /**
     * 课题名称
     */
    private EditText et_course_name;
    /**
     * 任课老师
     */
    private EditText et_course_teacher;
    /**
     * 内容
     */
    private EditText et_content;
    private TextView tv_select_class;
    private TextView tv_select_subject;
    private SpinerWindowLabel spinerWindow;
    /**
     * Index in mSubjectRows of the chosen group, or -1 when none is chosen; it is passed to
     * showWithPos so the dropdown opens on that row.
     */
    private int firPos = -1;
    /**
     * 评价
     */
    private TextView tv_watch_comment;
    /**
     * Panel holding the five rating groups; clicks on tv_watch_comment show or hide it.
     */
    private View include_watch_record;
    private RadioGroup radioGroup_one;
    private RadioGroup radioGroup_two;
    private RadioGroup radioGroup_third;
    private RadioGroup radioGroup_fourth;
    private RadioGroup radioGroup_fivth;
    private RadioButton rb_one_good;
    private RadioButton rb_one_soso;
    private RadioButton rb_one_just;
    private RadioButton rb_one_bad;
    private RadioButton rb_two_good;
    private RadioButton rb_two_soso;
    private RadioButton rb_two_just;
    private RadioButton rb_two_bad;
    private RadioButton rb_third_good;
    private RadioButton rb_third_soso;
    private RadioButton rb_third_just;
    private RadioButton rb_third_bad;
    private RadioButton rb_fourth_good;
    private RadioButton rb_fourth_soso;
    private RadioButton rb_fourth_just;
    private RadioButton rb_fourth_bad;
    private RadioButton rb_fivth_good;
    private RadioButton rb_fivth_soso;
    private RadioButton rb_fivth_just;
    private RadioButton rb_fivth_bad;


    private ACache aCache;
    private DeleteDialog deleteDialog;
    /**
     * Both lists stay empty until doResult parses a response, and the click handlers read an empty
     * list as "still loading".
     */
    private List<Classes> mClassRows = new ArrayList<>();
    private List<PrizeBean> mSubjectRows = new ArrayList<>();
    /**
     * Rating codes: "1" good, "2" soso, "3" just, "4" bad, as set in onCheckedChanged. A group the
     * user never touches is submitted as "1", unless edit mode has loaded another value.
     */
    private String aim = "1", teach = "1", attainment = "1", participate = "1", reach = "1";
    /**
     * Empty until a class is picked or the record is loaded; checkData refuses to save while it is
     * empty, and the same holds for groupid.
     */
    private String classid;
    private String groupid;
    /**
     * The record being edited, or null in add mode. Being non-null switches the title, prefills
     * the form, makes the request use action "34" with the record id, and makes the result carry
     * the updated bean.
     */
    private OABean oaBean;
    /**
     * Last class returned by the class picker; it is sent back to the picker so that screen can
     * show the current choice.
     */
    private Classes bean;

    /**
     * Starts this screen with request code 1 and no "bean" extra, so callers using it always open
     * add mode.
     */
    public static void navigation(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, WatchRecordEditActivity.class);
        fromActivity.startActivityForResult(intent, 1);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_record_add);
        initActivity();
        // Builds the leave-confirmation dialog that both the back arrow and the system back key
        // show.
        initDeleteDialog();
    }

    /**
     * The photo grid uploads under the "other/" key prefix. Its success callback is the only
     * caller of submitData2Server, so the record is posted only after the photos finish uploading.
     */
    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The camera result arrives in onActivityResult, which passes every result on to
                // photoProvider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                submitData2Server();
            }

            // Nothing happens on a failed upload: no request is sent and the form stays open.
            @Override
            public void onFailed() {
            }
        });

    }

    /**
     * The dialog has one confirm button. Confirming hides the keyboard and closes the screen
     * without saving. The position argument is not used.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void initData() {
        aCache = ACache.get(FileManagerUtil.getDataCache());
        // Null unless the caller put an OABean under "bean"; this null check decides add or edit
        // mode everywhere else.
        oaBean = (OABean) getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText(getString(R.string.save));
        et_course_name = (EditText) findViewById(R.id.et_course_name);
        et_course_teacher = (EditText) findViewById(R.id.et_course_teacher);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_select_class = (TextView) findViewById(R.id.tv_select_class);
        tv_select_subject = (TextView) findViewById(R.id.tv_select_subject);
        tv_watch_comment = (TextView) findViewById(R.id.tv_watch_comment);
        include_watch_record = findViewById(R.id.include_watch_record);
        radioGroup_one = (RadioGroup) findViewById(R.id.radioGroup_one);
        radioGroup_two = (RadioGroup) findViewById(R.id.radioGroup_two);
        radioGroup_third = (RadioGroup) findViewById(R.id.radioGroup_third);
        radioGroup_fourth = (RadioGroup) findViewById(R.id.radioGroup_fourth);
        radioGroup_fivth = (RadioGroup) findViewById(R.id.radioGroup_fivth);

        rb_one_good = (RadioButton) findViewById(R.id.rb_one_good);
        rb_one_soso = (RadioButton) findViewById(R.id.rb_one_soso);
        rb_one_just = (RadioButton) findViewById(R.id.rb_one_just);
        rb_one_bad = (RadioButton) findViewById(R.id.rb_one_bad);
        rb_two_good = (RadioButton) findViewById(R.id.rb_two_good);
        rb_two_soso = (RadioButton) findViewById(R.id.rb_two_soso);
        rb_two_just = (RadioButton) findViewById(R.id.rb_two_just);
        rb_two_bad = (RadioButton) findViewById(R.id.rb_two_bad);
        rb_third_good = (RadioButton) findViewById(R.id.rb_third_good);
        rb_third_soso = (RadioButton) findViewById(R.id.rb_third_soso);
        rb_third_just = (RadioButton) findViewById(R.id.rb_third_just);
        rb_third_bad = (RadioButton) findViewById(R.id.rb_third_bad);
        rb_fourth_good = (RadioButton) findViewById(R.id.rb_fourth_good);
        rb_fourth_soso = (RadioButton) findViewById(R.id.rb_fourth_soso);
        rb_fourth_just = (RadioButton) findViewById(R.id.rb_fourth_just);
        rb_fourth_bad = (RadioButton) findViewById(R.id.rb_fourth_bad);
        rb_fivth_good = (RadioButton) findViewById(R.id.rb_fivth_good);
        rb_fivth_soso = (RadioButton) findViewById(R.id.rb_fivth_soso);
        rb_fivth_just = (RadioButton) findViewById(R.id.rb_fivth_just);
        rb_fivth_bad = (RadioButton) findViewById(R.id.rb_fivth_bad);

        // Each setFilters call replaces the field's filter array with just the emoji filter.
        et_course_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_course_teacher.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        // The class row gets its click listener here rather than in setListenerToView. onClick
        // handles it under R.id.ll_select_class.
        findViewById(R.id.ll_select_class).setOnClickListener(this);
        // Must come before initData2View, which loads the record's image urls into photoProvider.
        initPhotoProvider();

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // oaBean must already be set by initData when this runs, or edit mode would show the add
        // title and an empty form.
        if (oaBean == null) {
            tv_common_title.setText("添加观课记录");
        } else {
            tv_common_title.setText("修改观课记录");
            initData2View();
        }
    }

    /**
     * Copies the record into the fields and views. Then it checks the rating button that matches
     * each stored code, which reverses the mapping in onCheckedChanged.
     */
    private void initData2View() {
        photoProvider.initUrls2View(oaBean.getImgurl());
        et_course_name.setText(oaBean.getName());
        et_course_teacher.setText(oaBean.getTeacher());
        et_content.setText(oaBean.getContent());
        classid = oaBean.getClassid();
        tv_select_class.setText(oaBean.getClassname());
        groupid = oaBean.getGroupid();
        tv_select_subject.setText(oaBean.getGroupname());
        aim = oaBean.getAim();
        teach = oaBean.getTeach();
        participate = oaBean.getParticipate();
        attainment = oaBean.getAttainment();
        reach = oaBean.getReach();
        LogUtil.i(TAG, "initData2View--aim=" + aim + ",teach=" + teach + ",attainment=" + attainment + ",participate=" + participate + ",reach=" + reach);
        // For example, a stored aim of "4" checks rb_one_bad. A code of "1", or any other value,
        // checks nothing here and leaves the group as the layout set it, though aim still holds
        // that value.
        if ("2".equals(oaBean.getAim())) {
            rb_one_soso.setChecked(true);
        } else if ("3".equals(oaBean.getAim())) {
            rb_one_just.setChecked(true);
        } else if ("4".equals(oaBean.getAim())) {
            rb_one_bad.setChecked(true);
        }
        if ("2".equals(oaBean.getTeach())) {
            rb_two_soso.setChecked(true);
        } else if ("3".equals(oaBean.getTeach())) {
            rb_two_just.setChecked(true);
        } else if ("4".equals(oaBean.getTeach())) {
            rb_two_bad.setChecked(true);
        }
        if ("2".equals(oaBean.getParticipate())) {
            rb_third_soso.setChecked(true);
        } else if ("3".equals(oaBean.getParticipate())) {
            rb_third_just.setChecked(true);
        } else if ("4".equals(oaBean.getParticipate())) {
            rb_third_bad.setChecked(true);
        }
        if ("2".equals(oaBean.getAttainment())) {
            rb_fourth_soso.setChecked(true);
        } else if ("3".equals(oaBean.getAttainment())) {
            rb_fourth_just.setChecked(true);
        } else if ("4".equals(oaBean.getAttainment())) {
            rb_fourth_bad.setChecked(true);
        }
        if ("2".equals(oaBean.getReach())) {
            rb_fivth_soso.setChecked(true);
        } else if ("3".equals(oaBean.getReach())) {
            rb_fivth_just.setChecked(true);
        } else if ("4".equals(oaBean.getReach())) {
            rb_fivth_bad.setChecked(true);
        }

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_select_subject.setOnClickListener(this);
        tv_watch_comment.setOnClickListener(this);
        radioGroup_one.setOnCheckedChangeListener(this);
        radioGroup_two.setOnCheckedChangeListener(this);
        radioGroup_third.setOnCheckedChangeListener(this);
        radioGroup_fourth.setOnCheckedChangeListener(this);
        radioGroup_fivth.setOnCheckedChangeListener(this);
    }

    /**
     * Cached options are parsed first so the pickers can open at once. The network response then
     * replaces them and the cache, but only when its code is "0". A network error is only printed,
     * and any cached lists stay in use.
     */
    @Override
    protected void requestNetworkData() {
        loadLocalData();
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                if ("0".equals(response.optString("code"))) {
                    aCache.put(TAG, response);
                    doResult(response);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Query for the class and group options. It uses the same cmd "81" as saving but the
     * TWENTY_ONE action.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.TWENTY_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    private void loadLocalData() {
        if (aCache.getAsJSONObject(TAG) != null) {
            doResult(aCache.getAsJSONObject(TAG));
        }
    }

    /**
     * Both arrays must be present. A missing key throws a JSONException, which is caught and
     * printed. If "classinfo" is missing, neither list changes. If only "groupinfo" is missing,
     * mClassRows is already replaced and mSubjectRows keeps its old rows.
     */
    private void doResult(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {
                JSONArray ja = response.getJSONArray("classinfo");
                JSONArray roundsArray = response.getJSONArray("groupinfo");
                mClassRows = parseClassItems(ja, Classes.class);
                mSubjectRows = parseSubjectItems(roundsArray, PrizeBean.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<Classes> parseClassItems(JSONArray array, Class<Classes> clazz) {
        Gson gson = new Gson();
        // ListType gives Gson the element class, so the JSON array is read as a list of that type.
        // The same is done for PrizeBean below.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<PrizeBean> parseSubjectItems(JSONArray array, Class<PrizeBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Left empty; group picks arrive through onItemBeanListener instead.
     */
    @Override
    public void onItemClickListener(String content, String id, int pos, int type) {

    }

    @Override
    public void onItemBeanListener(PrizeBean bean, int position) {
        // Saving the position makes the next showWithPos open on this row.
        firPos = position;
        groupid = bean.getId();
        tv_select_subject.setText(bean.getName());
    }

    @Override
    public void onClick(View view) {
        // Every click hides the keyboard first, including clicks that fall through to default.
        hideSoftInputView();
        switch (view.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.ll_select_class:
                // An empty list means neither the cache nor the network has given classes yet, so
                // the user is asked to wait.
                if (mClassRows.size() == 0) {
                    Util.toast("正在加载班级数据，请稍等...");
                } else {
                    Intent intent = new Intent(getApplicationContext(), SelAllSchoolClassesActivity.class);
                    // The picker gets the full class list and the current pick. Its answer comes
                    // back under request code 2.
                    intent.putExtra("classes", (Serializable) mClassRows);
                    intent.putExtra("bean", (Parcelable) bean);
                    intent.putExtra("isShowOK", false);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.tv_select_subject:
                // Same wait message as the class row, shown while no groups have been parsed.
                if (mSubjectRows.size() == 0) {
                    Util.toast("正在加载班级数据，请稍等...");
                } else {
                    // The dropdown is built once. Only at that point is firPos taken from groupid;
                    // later picks keep it up to date through onItemBeanListener. For example, a
                    // groupid matching the id of the third row sets firPos to 2.
                    if (spinerWindow == null) {
                        spinerWindow = new SpinerWindowLabel(this, mSubjectRows);
                        spinerWindow.setOnItemClickListener(this);

                        // preselect the group already chosen for this record
                        if(!TextUtils.isEmpty(groupid)){
                            for (int i = 0; i < mSubjectRows.size(); i++) {
                                if(groupid.equals(mSubjectRows.get(i).getId())){
                                    firPos = i;
                                    break;
                                }
                            }
                        }
                    }
                    // Guards against showing the dropdown again while it is already open.
                    if (!spinerWindow.isShowing()) {
                        spinerWindow.showWithPos(tv_select_subject, firPos);
                    }
                }
                break;
            case R.id.tv_watch_comment:
                // Toggles the rating panel and swaps the arrow icon to match. setBounds is needed
                // because setCompoundDrawables draws each drawable at its own bounds.
                if (include_watch_record.getVisibility() == View.VISIBLE) {
                    include_watch_record.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.drawable.drop_down_unselected_icon);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_watch_comment.setCompoundDrawables(null, null, drawable, null);
                    }
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.drop_down_selected_icon);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_watch_comment.setCompoundDrawables(null, null, drawable, null);
                    }
                    include_watch_record.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks course name, teacher, class, group and content in that order. Only the first problem
     * found is reported, and the text fields take focus. The text is trimmed, so input made only
     * of spaces counts as empty. When all checks pass, the photo upload starts; the request itself
     * is sent from the upload callback.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_course_name.getText().toString().trim())) {
            Util.toast("课题名称还没填写哦");
            et_course_name.requestFocus();
        } else if (TextUtils.isEmpty(et_course_teacher.getText().toString().trim())) {
            Util.toast("任课老师还没填写哦");
            et_course_teacher.requestFocus();
        } else if (TextUtils.isEmpty(classid)) {
            Util.toast("班级还没选择哦");
        } else if (TextUtils.isEmpty(groupid)) {
            Util.toast("部门还没选择哦");
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Util.toast("评价内容还没填写哦");
            et_content.requestFocus();
        } else {
            photoProvider.uploadPhoto();
        }
    }

    private void submitData2Server() {
        // Shows the progress indicator; both callbacks below hide it again.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getSaveParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                // Code "0" means success. In edit mode the form values are copied into oaBean,
                // which is returned with result code 1 so the caller can update its row. Add mode
                // returns result 1 with no data. Any other code shows a failure toast and keeps
                // the form open.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(getString(R.string.ok_save_success));
                    if (oaBean != null) {
                        oaBean.setName(et_course_name.getText().toString());
                        oaBean.setContent(et_content.getText().toString());
                        oaBean.setClassid(classid);
                        oaBean.setClassname(tv_select_class.getText().toString());
                        oaBean.setGroupid(groupid);
                        oaBean.setGroupname(tv_select_subject.getText().toString());
                        oaBean.setAim(aim);
                        oaBean.setTeach(teach);
                        oaBean.setAttainment(attainment);
                        oaBean.setParticipate(participate);
                        oaBean.setReach(reach);
                        oaBean.setTeacher(et_course_teacher.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtra("bean", oaBean);
                        setResult(1, intent);
                    } else {
                        setResult(1);
                    }
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                } else {
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * The photo urls are sent as the toString of photoProvider's list. "people" and "pid" come
     * from the signed-in user. Text fields are trimmed here, while class and group are sent as
     * chosen.
     */
    private JsonRequest getSaveParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("imgurl", photoProvider.getUrls().toString());
        req.put("teachername", et_course_teacher.getText().toString().trim());
        req.put("content", et_content.getText().toString().trim());
        req.put("name", et_course_name.getText().toString().trim());
        req.put("classid", classid);
        req.put("groupid", groupid);
        req.put("people", getApp().getMy().getUserName());
        req.put("aim", aim);
        req.put("teach", teach);
        req.put("attainment", attainment);
        req.put("participate", participate);
        req.put("reach", reach);
        req.put("pid", getApp().getMy().getId());

        // editing an existing record vs. adding a new one
        if (oaBean != null) {
            req.put("action", "34");
            req.put("id", oaBean.getId());
        } else {
            req.put("action", ActionUtils.ACTION_DEYU_COMMENT);
        }
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the photo grid first, so camera and gallery returns are handled
        // whatever their request code.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A picker closed without an answer returns null data, and the earlier class
                // choice stays.
                if (data != null) {
                    bean = data.getParcelableExtra("bean");
                    tv_select_class.setText(bean.getClassname());
                    classid = bean.getClassid();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key shows the leave dialog instead of finishing, so leaving always takes a
        // confirmation.
        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Analytics page start and an event are recorded on each resume; onPause ends the page so
        // the pair stays balanced.
        MobclickAgent.onPageStart(UmengEventKey.watch_record);
        MobclickAgent.onEvent(this, UmengEventKey.watch_record);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.watch_record);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static photo-selection state and resets Bimp.max, so the next screen
        // that uses these helpers starts with no picks.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    /**
     * Maps the checked button of each group to its code in the order good, soso, just, bad, which
     * gives "1" to "4". Group one sets aim, two teach, three participate, four attainment and five
     * reach. An unknown id changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getId()) {
            case R.id.radioGroup_one:
                switch (checkedId) {
                    case R.id.rb_one_good:
                        aim = "1";
                        break;
                    case R.id.rb_one_soso:
                        aim = "2";
                        break;
                    case R.id.rb_one_just:
                        aim = "3";
                        break;
                    case R.id.rb_one_bad:
                        aim = "4";
                        break;
                    default:
                        break;
                }
                break;

            case R.id.radioGroup_two:
                switch (checkedId) {
                    case R.id.rb_two_good:
                        teach = "1";
                        break;
                    case R.id.rb_two_soso:
                        teach = "2";
                        break;
                    case R.id.rb_two_just:
                        teach = "3";
                        break;
                    case R.id.rb_two_bad:
                        teach = "4";
                        break;
                    default:
                        break;
                }
                break;

            case R.id.radioGroup_third:
                switch (checkedId) {
                    case R.id.rb_third_good:
                        participate = "1";
                        break;
                    case R.id.rb_third_soso:
                        participate = "2";
                        break;
                    case R.id.rb_third_just:
                        participate = "3";
                        break;
                    case R.id.rb_third_bad:
                        participate = "4";
                        break;
                    default:
                        break;
                }
                break;

            case R.id.radioGroup_fourth:
                switch (checkedId) {
                    case R.id.rb_fourth_good:
                        attainment = "1";
                        break;
                    case R.id.rb_fourth_soso:
                        attainment = "2";
                        break;
                    case R.id.rb_fourth_just:
                        attainment = "3";
                        break;
                    case R.id.rb_fourth_bad:
                        attainment = "4";
                        break;
                    default:
                        break;
                }
                break;

            case R.id.radioGroup_fivth:
                switch (checkedId) {
                    case R.id.rb_fivth_good:
                        reach = "1";
                        break;
                    case R.id.rb_fivth_soso:
                        reach = "2";
                        break;
                    case R.id.rb_fivth_just:
                        reach = "3";
                        break;
                    case R.id.rb_fivth_bad:
                        reach = "4";
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        LogUtil.i(TAG, "aim=" + aim + ",teach=" + teach + ",attainment=" + attainment + ",participate=" + participate + ",reach=" + reach);
    }
}
