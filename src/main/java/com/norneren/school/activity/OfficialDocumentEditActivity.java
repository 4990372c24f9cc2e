/*
 * Shows one official-document record for viewing, or a blank form for adding one, and talks to the
 * JSON service for save, delete, forward, status update and the teacher list. The intent's "bean"
 * extra picks the mode: with a bean the form is read-only and the forward section shows; without
 * one a save button appears. Saving runs validation, then a confirm dialog, then the file upload,
 * and only the upload's success callback sends the save request. Receiver selection goes out to
 * SelectTeacherActivity and comes back through onActivityResult. The result lists replace
 * teacherData or forwardTeacherData, and each request later reads the selected ids from them.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.ItemBean;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OfficialDocumentBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialDocumentEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, as the Volley request tag and, prefixed with the version key, as the
     * analytics page name.
     */
    private String TAG = OfficialDocumentEditActivity.class.getSimpleName();

    private TextView tv_teacher_name;
    private EditText et_title, et_content;
    /**
     * Organizations with their teachers, filled from the server and later replaced by the list
     * SelectTeacherActivity returns; each teacher's isSelect flag marks a receiver for saving.
     */
    private ArrayList<OrganizationBean> teacherData = new ArrayList<>();
    /**
     * Same shape as teacherData but used only for forwarding. It is filled only in view mode, and
     * it holds the same OrganizationBean objects as teacherData.
     */
    private ArrayList<OrganizationBean> forwardTeacherData = new ArrayList<>();
    private UploadFileProvider fileProvider;
    /**
     * Record being viewed; null means add mode. Many branches and the delete, forward and status
     * requests depend on it, and those requests dereference it without a null check.
     */
    private OfficialDocumentBean bean;
    private TextView tv_delete;
    private LinearLayout ll_forward;
    private TextView tv_forward;
    private EditText et_remark;
    private TextView tv_forward_teacher_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_document_edit);

        // initView must run first: doOrganizationResult reads bean and the forward section's
        // visibility, which initView sets.
        initView();

        queryTeacherDataByServer();
    }

    private void initView() {
        // Read before initFileProvider so the provider can be locked when a record is being
        // viewed.
        bean = getIntent().getParcelableExtra("bean");

        findViewById(R.id.back).setOnClickListener(this);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        ll_forward = (LinearLayout) findViewById(R.id.ll_forward);
        tv_forward = (TextView) findViewById(R.id.tv_forward);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_forward_teacher_name = (TextView) findViewById(R.id.tv_forward_teacher_name);

        // Both text fields get only the emoji filter; this replaces any filters set in the layout.
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        // Must come before initData2View, which calls fileProvider.initFileUrl and would otherwise
        // hit a null provider.
        initFileProvider();

        findViewById(R.id.ll_select_teacher).setOnClickListener(this);
        findViewById(R.id.ll_select_forward_teacher).setOnClickListener(this);
        tv_forward.setOnClickListener(this);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        if (bean != null) {
            initData2View();

            tv_common_title.setText("查看公文");
            ll_forward.setVisibility(View.VISIBLE);

            et_title.setEnabled(false);
            et_content.setEnabled(false);

            findViewById(R.id.ll_select_teacher).setVisibility(View.GONE);

            // Delete is offered only to users with the manage role or to the teacher whose id
            // matches the record's teacherid.
            String uid = LemiApp.getInstance().getMy().getId();
            boolean isManage = LemiApp.getInstance().isManageRoles();
            if (!isManage && !uid.equals(bean.getTeacherid())) {
                tv_delete.setVisibility(View.GONE);
            } else {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            }

            // A record with status "0" triggers a status-update request as soon as it is opened.
            if ("0".equals(bean.getStatus())) {
                updateStatus2Server();
            }
        } else {
            tv_common_title.setText("添加公文");
            tv_delete.setVisibility(View.GONE);
            ll_forward.setVisibility(View.GONE);

            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }
    }

    /**
     * Fills the read-only view from bean: the receiver label, title, content and the existing
     * attachment. The receiver label is hidden when the record has no receiver list.
     */
    private void initData2View() {
        if (bean != null) {
            if (bean.getList() != null && bean.getList().size() > 0) {
                tv_teacher_name.setVisibility(View.VISIBLE);
                tv_teacher_name.setText(getReceiverNames(bean.getList()));
            } else {
                tv_teacher_name.setVisibility(View.GONE);
            }

            et_title.setText(bean.getTitle() == null ? "" : bean.getTitle());
            et_content.setText(bean.getContent() == null ? "" : bean.getContent());

            // The third argument true is passed along with the stored URL and file name; the
            // provider's own code decides what it does with it.
            fileProvider.initFileUrl(bean.getFileurl(), bean.getFile(), true);
        }
    }

    /**
     * Builds the label text: a fixed receiver prefix, then names joined by full-width commas. For
     * example, names A and B give "接收人：A，B". The trailing comma is cut off, and an empty list
     * leaves only the prefix.
     */
    private String getReceiverNames(List<ItemBean> list) {
        String result = "接收人：";
        for (ItemBean bean : list) {
            result += (bean.getName() + "，");
        }
        if (result.endsWith("，")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);
        fileProvider = new UploadFileProvider(this, ll_attachment);
        // The limit 60 is passed as is; its unit is defined by UploadFileProvider.
        fileProvider.setMaxFileSize(60);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setIsWPSFile(false);

        // In view mode the attachment cannot be changed: picking, deleting and clicking are all
        // turned off.
        if (bean != null) {
            fileProvider.setEnable(false);
            fileProvider.setDelViewVisibility(false);
            fileProvider.setClickViewVisibility(false);
        }
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                // The provider starts the file picker through this callback. The result comes back
                // with FILE_SELECT_CODE and is routed to the provider in onActivityResult.
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Reached only after uploadFile, started from the save dialog, succeeds, so the
                // save request can carry the uploaded file's URL and name.
                submitData2Server();//保存
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard before it is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right://保存
                // Checks run in order, and only the first failure is shown: title, content,
                // receiver label, then an attachment given either as a newly picked local path or
                // as an existing URL.
                if (et_title.getText().toString().trim().isEmpty()) {
                    Util.toast(R.string.please_enter_title);
                } else if (et_content.getText().toString().trim().isEmpty()) {
                    Util.toast(R.string.please_enter_context);
                } else if (TextUtils.isEmpty(tv_teacher_name.getText().toString())) {
                    Util.toast("请选择接收人");
                } else if (TextUtils.isEmpty(fileProvider.getFilePath()) && TextUtils.isEmpty(fileProvider.getFileUrl())) {
                    Util.toast("请选择上传的文档");
                } else {
                    showTipDialog(0);//保存
                }

                break;
            case R.id.tv_delete:
                showTipDialog(1);//删除
                break;
            case R.id.ll_select_teacher:
                // teacherData is empty until the teacher query succeeds, so the selector cannot be
                // opened before then.
                if (teacherData.isEmpty()) {
                    Util.toast("未查询到老师数据");
                } else {
                    Intent intent = new Intent(this, SelectTeacherActivity.class);
                    // The whole list, with current isSelect flags, is sent so the selector can
                    // show earlier choices. It comes back under the same "data" key with request
                    // code 102.
                    intent.putParcelableArrayListExtra("data", teacherData);
                    intent.putExtra("isMultiSelect", true);
                    startActivityForResult(intent, 102);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.ll_select_forward_teacher:
                // forwardTeacherData is filled only in view mode, so outside it this always shows
                // the no-data toast.
                if (forwardTeacherData.isEmpty()) {
                    Util.toast("未查询到老师数据");
                } else {
                    Intent intent = new Intent(this, SelectTeacherActivity.class);
                    intent.putParcelableArrayListExtra("data", forwardTeacherData);
                    intent.putExtra("isMultiSelect", true);
                    startActivityForResult(intent, 103);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.tv_forward://转发
                if (tv_forward_teacher_name.getText().toString().isEmpty()) {
                    Util.toast("请选择转发人");
                } else {
                    showTipDialog(2);//转发
                }
                break;
        }
    }

    /**
     * type picks both the dialog text and the action on confirm: 0 is save, which starts the
     * upload, 1 is delete and 2 is forward. Any other value shows the save text and does nothing
     * on confirm.
     */
    private void showTipDialog(final int type) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);

        String text = "是否保存？";
        if (type == 1) {
            text = "是否删除？";
        } else if (type == 2) {
            text = "是否转发？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), text);

        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (type == 0) {
                    fileProvider.uploadFile();
                } else if (type == 1) {
                    delData2Server();
                } else if(type == 2) {
                    forwardData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Sends the save request. On code "0" it sets result 1 and closes. Any other code, or a
     * network error, only shows a toast and leaves the form open for another try.
     */
    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JsonRequest jsonRequest = getSaveDataParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "submitData2Server: response=" + result);
                        Util.hideProgress();

                        if ("0".equals(result.optString("code"))) {
                            Util.toast("保存成功");
                            setResult(1);
                            finish();
                        } else {
                            Util.toast("保存失败");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError result) {
                        result.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }
                }
        );
    }

    /**
     * Builds the save request. The user, school and class values come from the app singleton, and
     * the form values and attachment details come from the current views and the provider.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "114");
        request.put("action", "2");

        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("teacherid", LemiApp.getInstance().getMy().getId());
        request.put("sid", LemiApp.getInstance().getMy().getSid());

        // The id is added only when a record exists; in add mode, the only mode with a save
        // button, it is left out.
        if(bean != null) {
            request.put("id", bean.getId());
        }
        request.put("title", et_title.getText().toString());
        request.put("content", et_content.getText().toString());
        // Receivers come from the isSelect flags in teacherData, not from the label text, so the
        // two must be kept in step by onActivityResult.
        request.put("receiveteacherid", getSelectTeacherIds(teacherData));
        request.put("fileurl", fileProvider.getFileUrl());
        request.put("file", fileProvider.getFileName());

        return request;
    }

    /**
     * Returns the ids of selected teachers as a comma-joined string, skipping organizations with
     * an empty id and teachers with an empty id. A teacher listed under two organizations is added
     * once. Example: org A selects 5, org B selects 5 and 7, giving "5,7". An empty or null list
     * gives "".
     */
    private String getSelectTeacherIds(List<OrganizationBean> dataList) {
        String result = "";

        if(dataList != null
                && dataList.size() != 0) {
            for (OrganizationBean bean : dataList) {
                String organizationId = bean.getId();
                if(TextUtils.isEmpty(organizationId)) continue;
                List<OTeacherInfoBean> teacherList = bean.getoTeacherInfoBeans();
                for(OTeacherInfoBean tBean : teacherList) {
                    String id = tBean.getId();
                    if(!TextUtils.isEmpty(id)
                            && tBean.isSelect()
                            && !containTeacher(id, result)) {
                        result += (id + ",");
                    }
                }
            }
            // Every appended id ends with a comma, so this removes only the last one.
            if(result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * Same walk as getSelectTeacherIds, but it collects names. A teacher also needs a non-empty
     * name, and duplicates are judged by name, so two different teachers with the same name appear
     * once.
     */
    private String getSelectTeacherNames(List<OrganizationBean> dataList) {
        String result = "";

        if(dataList != null
                && dataList.size() != 0) {
            for (OrganizationBean bean : dataList) {
                String organizationId = bean.getId();
                if(TextUtils.isEmpty(organizationId)) continue;
                List<OTeacherInfoBean> teacherList = bean.getoTeacherInfoBeans();
                for(OTeacherInfoBean tBean : teacherList) {
                    String id = tBean.getId();
                    String name = tBean.getName();
                    if(!TextUtils.isEmpty(id)
                            && !TextUtils.isEmpty(name)
                            && tBean.isSelect()
                            && !containTeacher(name, result)) {
                        result += (name + ",");
                    }
                }
            }
            if(result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * True when id is among the record's existing receivers. Used to pre-select them in the
     * fetched teacher list; in add mode, with no bean, it is always false.
     */
    private boolean isContainTeacher(String id) {
        boolean result = false;
        if(bean != null) {
            List<ItemBean> list = bean.getList();
            if(list != null
                    && list.size() != 0) {
                for(ItemBean itemBean : list) {
                    if(id.equals(itemBean.getId())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Whole-item membership test on a comma-joined string. For example, str "5,7," splits into "5"
     * and "7" because String.split drops trailing empty items, so name "7" gives true. An empty
     * str gives false, and a str without commas is compared whole.
     */
    private boolean containTeacher(String name, String str) {
        boolean result = false;

        if(!TextUtils.isEmpty(str)) {
            if(str.contains(",")) {
                String[] array = str.split(",");
                for(String item : array) {
                    if(item.equals(name)) {
                        result = true;
                        break;
                    }
                }
            } else {
                result = str.equals(name);
            }
        }

        return result;
    }

    /**
     * 删除数据
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        // Sends the delete request for bean's id. On code "0" it sets result 1 and closes the
        // screen; otherwise only a toast is shown.
        JsonRequest jsonRequest = getDelDataParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "delData2Server: response=" + result);
                        Util.hideProgress();

                        if ("0".equals(result.optString("code"))) {
                            Util.toast("删除成功");
                            setResult(1);
                            finish();
                        } else {
                            Util.toast("删除失败");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError result) {
                        result.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }
                }
        );
    }

    private JsonRequest getDelDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "114");
        request.put("action", "4");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("id", bean.getId());

        return request;
    }

    /**
     * Fetches the organization and teacher tree once, at creation. A non-"0" code or a network
     * error only hides the progress indicator, and both teacher lists then stay empty.
     */
    private void queryTeacherDataByServer() {
        Util.showProgress(this, null);

        JsonRequest jsonRequest = getTeacherParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "queryTeacherDataByServer: response=" + result);
                        Util.hideProgress();

                        if ("0".equals(result.optString("code"))) {
                            doOrganizationResult(result);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError result) {
                        LogUtil.d(TAG, result);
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
     * Parses the response body into OrganizationBeans and appends them to teacherData without
     * clearing it first. If any JSON step fails, parsing stops; organizations already added stay
     * in the list.
     */
    private void doOrganizationResult(JSONObject result) {
        try {
            JSONArray jsonArray = result.getJSONArray("body");
            // The body array is walked from its last element, so teacherData holds the
            // organizations in reverse server order.
            for(int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject object = jsonArray.getJSONObject(i);
                OrganizationBean bean = new OrganizationBean();

                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));

                // An organization without a teacherInfo array throws here, ending the whole parse
                // through the catch.
                JSONArray teacherInfoArray = object.getJSONArray("teacherInfo");
                for(int j = 0; j < teacherInfoArray.length(); j++) {
                    JSONObject teacherObject = teacherInfoArray.getJSONObject(j);
                    String teacherId = teacherObject.optString("id");
                    // Teachers without an id are skipped, so every stored teacher has an id, which
                    // the id and name collectors also require.
                    if(TextUtils.isEmpty(teacherId)) continue;

                    OTeacherInfoBean infoBean = new OTeacherInfoBean();

                    teacherId = teacherObject.optString("id");
                    infoBean.setId(teacherId);
                    infoBean.setName(teacherObject.optString("name"));
                    infoBean.setMobile(teacherObject.optString("mobile"));
                    infoBean.setIcon(teacherObject.optString("icon"));
                    // Marks existing receivers as selected, so the selector opens with the
                    // record's current receivers checked.
                    infoBean.setIsSelect(isContainTeacher(teacherId));

                    bean.addTeacherInfoBeans(infoBean);
                }

                teacherData.add(bean);
            }


            // 转发老师数据
            if(ll_forward.getVisibility() == View.VISIBLE) {
                forwardTeacherData.clear();
                for (int i = 0; i < teacherData.size(); i++) {
                    OrganizationBean bean = teacherData.get(i);
                    for(int j = 0; j < bean.getoTeacherInfoBeans().size(); j++) {
                        // Clearing isSelect on the shared objects also clears the pre-selection in
                        // teacherData, because both lists hold the same OrganizationBean
                        // instances.
                        bean.getoTeacherInfoBeans().get(j).setIsSelect(false);
                    }
                    forwardTeacherData.add(bean);
                }
            }

            LogUtil.d(TAG, "teacherData size = " + teacherData.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the forward request. On code "0" it sets result 1 and closes the screen; failures show
     * a toast and keep the screen open.
     */
    private void forwardData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JsonRequest jsonRequest = getForwardDataParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "forwardData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "forwardData2Server: response=" + result);
                        Util.hideProgress();

                        if ("0".equals(result.optString("code"))) {
                            Util.toast("转发成功");
                            setResult(1);
                            finish();
                        } else {
                            Util.toast("转发失败");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError result) {
                        result.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }
                }
        );
    }

    private JsonRequest getForwardDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "114");
        request.put("action", "3");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("id", bean.getId());
        // The remark field is sent as the forward content, and the receivers come from
        // forwardTeacherData's selected ids.
        request.put("content", et_remark.getText().toString());
        request.put("receiveteacherid", getSelectTeacherIds(forwardTeacherData));

        return request;
    }

    /**
     * 更新状态
     */
    private void updateStatus2Server() {
        // Runs when a record with status "0" is opened. On success it only sets result 1 and does
        // not close the screen, so the caller still sees result 1 if the user just goes back.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JsonRequest jsonRequest = getUpdateStatusParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "updateStatus2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // The log text reuses the delete method's label even though this is the
                        // status response.
                        LogUtil.d(TAG, "delData2Server: response=" + result);
                        Util.hideProgress();

                        if ("0".equals(result.optString("code"))) {
                            setResult(1);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError result) {
                        result.printStackTrace();
                        Util.hideProgress();
                    }
                }
        );
    }

    private JsonRequest getUpdateStatusParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "114");
        request.put("action", "5");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("id", bean.getId());

        return request;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the file provider first, including the teacher-selector results, so
        // the provider must ignore request codes it does not own.
        fileProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The returned list replaces teacherData entirely, flags included, and the label is
            // rebuilt from the selected names. A null intent or a missing list, as after a
            // cancelled selector, leaves the list and the label as they were.
            case 102://选择老师
                if(data != null) {
                    ArrayList<OrganizationBean> organizationBeanList = data.getParcelableArrayListExtra("data");
                    if(organizationBeanList != null) {
                        teacherData = organizationBeanList;

                        String names = getSelectTeacherNames(teacherData);
                        if(!TextUtils.isEmpty(names)) {
                            tv_teacher_name.setText(names);
                        } else {
                            tv_teacher_name.setText("");
                        }
                    }
                }
                break;
            // Same as 102, but for the forward receivers and their label.
            case 103://选择转发老师
                if(data != null) {
                    ArrayList<OrganizationBean> organizationBeanList = data.getParcelableArrayListExtra("data");
                    if(organizationBeanList != null) {
                        forwardTeacherData = organizationBeanList;

                        String names = getSelectTeacherNames(forwardTeacherData);
                        if(!TextUtils.isEmpty(names)) {
                            tv_forward_teacher_name.setText(names);
                        } else {
                            tv_forward_teacher_name.setText("");
                        }
                    }
                }
                break;
        }

    }

    /**
     * The left-to-right exit animation is applied on every finish, including back presses and the
     * success paths.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version key joined with TAG. The event is sent on every resume, not
        // only the first.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page started in onResume under the same name.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
