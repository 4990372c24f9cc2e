/*
 * Manages a course's access lists: a whitelist of classes and a blacklist of students, for the
 * course passed in through the intent. One JSON POST loads both lists, and each is shown as tags
 * in its own TagFlowLayout. Tapping a tag highlights it and opens the single confirm dialog; its
 * callback sends a delete request and, on success, removes the item locally and rebuilds that
 * list's adapter. The header rows open a class selector or a student picker, and their results
 * come back through onActivityResult. The dialog reads the shared TYPE_DELETE to know which list
 * its position indexes, so that value is set just before the dialog is shown.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.BlackBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类  名：PermitManagerActivity
 * 作  用：课程权限管理
 */
public class PermitManagerActivity extends LemePLVBaseActivity {
    private String TAG = PermitManagerActivity.class.getSimpleName();
    /**
     * Extra key that navigation writes the CourseBean under and initData reads it back from; both
     * sides must use the same key.
     */
    private static final String REQUEST_DATE = "course";
    private ImageView back;
    /**
     * Request code handed to the calling activity's startActivityForResult, so the result of this
     * screen is delivered to the caller, not to this class.
     */
    private static final int REQUESTCODE = 1;

    private CourseBean bean;

    /**
     * Backing list of whiteAdapter; the load replaces it with the parsed list, and any later
     * change only shows after setWhiteAdapter builds a new adapter over it.
     */
    private List<Classes> whiteRows = new ArrayList<>();
    private List<BlackBean> blackRows = new ArrayList<>();
    /**
     * Flattened students from every BlackBean returned by the server; tag positions in
     * black_layout index directly into this list.
     */
    private List<BlackBean.StuNameBean> StuNameBeanList = new ArrayList<>();
    private List<StudentBean> mStudentBean = new ArrayList<>();
    /**
     * Classes picked in the selector that are not already whitelisted; filled in onActivityResult,
     * sent by submitAddWhiteReq and cleared when the server answers.
     */
    private ArrayList<Classes> mSelectClass = new ArrayList<>();

    private TagFlowLayout white_layout;
    private TagFlowLayout black_layout;

    private TagAdapter whiteAdapter;
    private TagAdapter blackAdapter;

    /**
     * Index of the highlighted whitelist tag, or -1 when none; set back to -1 after a delete
     * because removing a row shifts later indices.
     */
    private int beforePos = -1;
    private int beforeBlackPos = -1;

    /**
     * Dialog target selector: TYPE_WHITE (1) or TYPE_BLACK (0) is copied in right before the
     * dialog opens and matched by the literal cases in deleteCallback; the initial -1 matches no
     * case.
     */
    private static int TYPE_DELETE = -1;
    private static int TYPE_WHITE = 1;
    private static int TYPE_BLACK = 0;

    private DeleteDialog deleteDialog;

    public static void navigation(Activity from, CourseBean bean) {
        Intent intent = new Intent(from, PermitManagerActivity.class);
        // The cast requires CourseBean to be Parcelable at runtime, otherwise putExtra is never
        // reached because of a ClassCastException.
        intent.putExtra(REQUEST_DATE, (Parcelable) bean);
        from.startActivityForResult(intent, REQUESTCODE);
        from.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_manager);
        initActivity();
    }

    @Override
    protected void initData() {
        // Null when the caller supplied no course; every parameter builder checks for that and
        // then leaves out the course fields.
        bean = getIntent().getParcelableExtra(REQUEST_DATE);
        initDeleteDialog();
    }

    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "确认删除该条数据吗？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The position is the tag index captured when the dialog was opened, so it indexes
                // the list named by TYPE_DELETE: 0 uses StuNameBeanList, 1 uses whiteRows.
                switch (TYPE_DELETE) {
                    case 0:
                        submitDeleteBlackReq(StuNameBeanList.get(position));
                        break;
                    case 1:
                        submitDeleteReq(whiteRows.get(position));
                        break;
                }
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("权限管理");

        white_layout = (TagFlowLayout) findViewById(R.id.white_layout);
        black_layout = (TagFlowLayout) findViewById(R.id.black_layout);

        white_layout.setCheckable(false);
        black_layout.setCheckable(false);

        white_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(ViewGroup vg, View v, int position) {
                // Moves the single highlight: the tapped row gets state "1" and the previous one
                // "0". Tapping 2 then 4 leaves row 2 at "0", row 4 at "1" and beforePos at 4;
                // tapping the same tag again changes nothing.
                if (beforePos != position) {
                    whiteRows.get(position).setState("1");
                    if (beforePos != -1) {
                        whiteRows.get(beforePos).setState("0");
                    }
                    beforePos = position;
                }
                // A new adapter is built so the changed highlight colours are drawn before the
                // dialog appears.
                setWhiteAdapter();
                // With one class left the dialog is not offered, so the whitelist can never be
                // emptied from here; the tag still stays highlighted.
                if (whiteRows.size() == 1) {
                   Util.toast("不能全部删除白名单");
                } else {
                    TYPE_DELETE = TYPE_WHITE;
                    deleteDialog.showDeleteDialog(position);
                }
            }
        });

        black_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(ViewGroup vg, View v, int position) {
                if (beforeBlackPos != position) {
                    StuNameBeanList.get(position).setState("1");
                    if (beforeBlackPos != -1) {
                        StuNameBeanList.get(beforeBlackPos).setState("0");
                    }
                    beforeBlackPos = position;
                }
                setBlackAdapter();
                // The blacklist has no size guard, so its last student can be removed.
                TYPE_DELETE = TYPE_BLACK;
                deleteDialog.showDeleteDialog(position);
            }
        });

        // Both header rows are routed to onClick, which opens the matching picker.
        findViewById(R.id.rl_white_list).setOnClickListener(this);
        findViewById(R.id.rl_black_list).setOnClickListener(this);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {

        // Request parameters come from getParams_2, which adds course_id only when a course was
        // passed.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                try {
                    // Only code "0" is processed; any other code leaves both lists as they were,
                    // with no message.
                    if ("0".equals(response.getString("code"))) {
                        // The whitelist is replaced only when the array is present and non-empty;
                        // an absent or empty array keeps the current rows, and the adapter is only
                        // set when rows exist.
                        if (response.has("whitelist") && response.getJSONArray("whitelist").length() >= 1) {
                            JSONArray ja = response.getJSONArray("whitelist");
                            whiteRows = parseItems(ja, Classes.class);
                        }
                        if (whiteRows.size() != 0) {
                            setWhiteAdapter();
                        }
                        if (response.has("blacklist") && response.getJSONArray("blacklist").length() >= 1) {
                            JSONArray ja = response.getJSONArray("blacklist");
                            blackRows = parseBlackItems(ja, BlackBean.class);
                        }
                        if (blackRows.size() != 0) {
                            // Each BlackBean holds several names, so two entries with 2 and 3
                            // names give 5 tags; they are appended to StuNameBeanList rather than
                            // replacing it.
                            for (BlackBean blackRow : blackRows) {
                                for (BlackBean.StuNameBean stuNameBean : blackRow.getStuName()) {
                                    StuNameBeanList.add(stuNameBean);
                                }
                            }
                            setBlackAdapter();
                        }
                    }
                } catch (JSONException e) {
                    // getString and getJSONArray throw when a key is missing, for example "code";
                    // the error is only printed and the screen keeps its lists.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * A fresh adapter is built over whiteRows on every change; getView dereferences getState(), so
     * each row needs a non-null state, and "1" selects white text on the checked background.
     */
    private void setWhiteAdapter() {
        whiteAdapter = new TagAdapter<Classes>(whiteRows) {
            @Override
            public View getView(ViewGroup parent, int position, Classes bean) {
                TextView tv = (TextView) LayoutInflater.from(PermitManagerActivity.this).inflate(
                        R.layout.item_select_tag, parent, false);
                tv.setText(bean.getClassname());
                if (bean.getState().equals("1")) {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundResource(R.drawable.checked_bg);
                } else {
                    tv.setTextColor(Color.parseColor("#666666"));
                    tv.setBackgroundResource(R.drawable.normal_bg);
                }
                return tv;
            }
        };
        white_layout.setAdapter(whiteAdapter);
    }

    /**
     * Same scheme as the whitelist, over StuNameBeanList and using the second pair of drawables
     * for the blacklist tags.
     */
    private void setBlackAdapter() {
        blackAdapter = new TagAdapter<BlackBean.StuNameBean>(StuNameBeanList) {

            @Override
            public View getView(ViewGroup parent, int position, BlackBean.StuNameBean bean) {
                TextView tv = (TextView) LayoutInflater.from(PermitManagerActivity.this).inflate(
                        R.layout.item_select_tag, parent, false);
                tv.setText(bean.getStuName());
                if (bean.getState().equals("1")) {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundResource(R.drawable.checked_bg2);
                } else {
                    tv.setTextColor(Color.parseColor("#666666"));
                    tv.setBackgroundResource(R.drawable.normal_bg2);
                }
                return tv;
            }
        };
        black_layout.setAdapter(blackAdapter);
    }

    private List<Classes> parseItems(JSONArray array, Class<Classes> clazz) {
        Gson gson = new Gson();
        // Gson parses the array's JSON text, using the ListType built from the element class as
        // the target type.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<BlackBean> parseBlackItems(JSONArray array, Class<BlackBean> blackBean) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(blackBean));
    }

    /**
     * Load request: cmd "82" with ACTION_PRIZE_LIST, tid "0" and the app's cid; the response is
     * expected to carry "whitelist" and "blacklist" arrays.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_PRIZE_LIST);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        if (bean != null) {
            req.put("course_id", bean.getId());
        }
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.rl_white_list:
                // The chosen classes come back in onActivityResult under LemiActivity.SELECT_CLASS
                // with the "selectData" extra.
                SelClassesByGradeActivity.go2SelectClasses(this, false, true, false, null);
                break;
            case R.id.rl_black_list:
                // The picked students come back with resultCode 2 and a "student" extra, handled
                // in onActivityResult.
                SchoolDutyAddActivity.navigation(this, bean, "1", "black");
                break;
        }
    }

    //添加白名单
    private void submitAddWhiteReq() {
        // The selection is appended as a "className" array of {"id": classid} objects; two picked
        // classes give [{"id":a},{"id":b}].
        JSONObject jsonObject = getAddWhiteParams().getJsonObject();
        JSONArray array = new JSONArray();
        try {
            for (Classes bean : mSelectClass) {
                JSONObject object1 = new JSONObject();
                object1.put("id", bean.getClassid());
                array.put(object1);
            }
            jsonObject.put("className", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitAddWhiteReq: requestParams=" + jsonObject);
        // The progress indicator is hidden again in both callbacks.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitAddWhiteReq: response=" + response);
                // optString returns an empty string for a missing code, so such a reply falls
                // through to the failure toast.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(getString(R.string.operate_suceefully));
                    // On success the selected classes are appended locally rather than reloading
                    // from the server.
                    whiteRows.addAll(mSelectClass);
                    setWhiteAdapter();
                } else if ("1023".equals(response.optString("code"))) {
                    Util.toast("不能重复添加同一个班级");
                } else {
                    Util.toast(getString(R.string.operate_failed));
                }
                // Cleared after every server reply, whatever its code, so the next selection
                // starts from an empty list.
                mSelectClass.clear();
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
     * Add parameters extend the common ones with sid from the current user and, when a course
     * exists, manager_id and year.
     */
    private JsonRequest getAddWhiteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TEN);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if (bean != null) {
            req.put("course_id", bean.getId());
            req.put("manager_id", bean.getTeacher_id());
            req.put("year", bean.getYear());
        }
        return req;
    }

    private void submitDeleteReq(Classes classes) {
        JSONObject jsonObject = getDeleteParams(classes).getJsonObject();
        LogUtil.d(TAG, "submitDeleteReq: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteReq: response=" + response);
                if ("0".equals(response.optString("code"))) {
                    Util.toast(getString(R.string.operate_suceefully));
                    // remove uses Classes.equals; the highlight index is reset because the
                    // remaining rows shift down.
                    whiteRows.remove(classes);
                    beforePos = -1;
                    setWhiteAdapter();
                } else {
                    Util.toast(getString(R.string.operate_failed));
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
     * Shares ACTION_TWELVE with the blacklist delete; the classes_id field marks a class removal,
     * where the other request sends stu_id.
     */
    private JsonRequest getDeleteParams(Classes classes) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWELVE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        if (bean != null) {
            req.put("course_id", bean.getId());
        }
        req.put("classes_id", classes.getClassid());
        return req;
    }

    private void submitDeleteBlackReq(BlackBean.StuNameBean stuNameBean) {
        JSONObject jsonObject = getDeleteBlackParams(stuNameBean).getJsonObject();
        LogUtil.d(TAG, "submitDeleteBlackReq: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteBlackReq: response=" + response);
                if ("0".equals(response.optString("code"))) {
                    Util.toast(getString(R.string.operate_suceefully));
                    // Mirrors the whitelist delete: the student is removed by equals, and the
                    // highlight index is reset before the rebuild.
                    StuNameBeanList.remove(stuNameBean);
                    beforeBlackPos = -1;
                    setBlackAdapter();
                } else {
                    Util.toast(getString(R.string.operate_failed));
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

    private JsonRequest getDeleteBlackParams(BlackBean.StuNameBean stuNameBean) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWELVE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        if (bean != null) {
            req.put("course_id", bean.getId());
        }
        // stu_id in place of classes_id is what sets this request apart from the whitelist delete.
        req.put("stu_id", stuNameBean.getStu_id());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 79: result of the class selection screen
        if (requestCode == LemiActivity.SELECT_CLASS && data != null) {
            ArrayList<Classes> list = data.getParcelableArrayListExtra("selectData");
            if (list != null && list.size() > 0) {
                for (Classes classes : list) {
                    // contains relies on Classes.equals: picking A and B while A is listed queues
                    // only B, and if nothing new remains the toast is shown instead.
                    if (!whiteRows.contains(classes)) {
                        mSelectClass.add(classes);
                    }
                }
                LogUtil.i(TAG, "mSelectClass size "+mSelectClass.size());
                if (mSelectClass.size() > 0) {
                    submitAddWhiteReq();
                }else {
                    Util.toast("所选班级已出现在白名单列表中");
                }
            }
        }
        // This switch runs whatever the requestCode was, so any result with code 2 and data is
        // treated as a student selection.
        switch (resultCode) {
            // 2: students picked for the black list
            case 2:
                if (data != null) {
                    // Unchecked cast of the serializable extra to List<StudentBean>.
                    mStudentBean = (List<StudentBean>) data.getSerializableExtra("student");
                    for (StudentBean studentBean : mStudentBean) {
                        BlackBean.StuNameBean bean = new BlackBean.StuNameBean();
                        bean.setStuName(studentBean.getName());
                        bean.setStu_id(studentBean.getId());
                        // Students are only added locally, with no server request here; the
                        // adapter is rebuilt once per student, and the final display matches a
                        // single rebuild.
                        StuNameBeanList.add(bean);
                        setBlackAdapter();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; onPageStart here pairs with onPageEnd in onPause using the same
        // key.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_permit_manager);
        MobclickAgent.onEvent(this, UmengEventKey.course_permit_manager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.course_permit_manager);
    }
}
