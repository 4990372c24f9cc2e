/*
 * Screen for writing an activity evaluation with a title, content, photos and a set of receiving
 * teachers. On start it shows the organization list cached under TAG, then requests a fresh copy
 * (cmd 65) and rebuilds mSelectDatas from the response. The receiver row sends mSelectDatas to
 * SelectTeacherActivity, and request 102 brings back the list with selection flags, which drives
 * both the receiver label and the submitted ids. Saving checks the three inputs and uploads photos
 * through Upload9PhotoProvider. Only that provider's success callback posts the record (cmd 81).
 * Leaving, by the back icon or the system back key, goes through a confirmation dialog.
 */
package cc.leme.jf.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.util.ACache;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommentAddActivity extends LemePLVBaseActivity {

    /**
     * Used as the log tag, the network request tag and the ACache key for the organization
     * response.
     */
    private String TAG = ActivityCommentAddActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_title;
    private TextView add_tv;

    private Upload9PhotoProvider photoProvider;

    private EditText et_title;
    private EditText et_content;

    private RelativeLayout ly_receiver_layout;
    private TextView tv_receivers;

    /**
     * Organizations with their teachers and selection flags; filled from the cache and network,
     * then replaced by the picker's result.
     */
    private ArrayList<OrganizationBean> mSelectDatas = new ArrayList<>();
    private ACache aCache;

    private DeleteDialog deleteDialog;

    /**
     * Uses request code 1; a successful save calls setResult(1), so the caller sees resultCode 1
     * only after the server accepted the record.
     */
    public static void navigation(Activity activity) {
        Intent intent = new Intent(activity, ActivityCommentAddActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_comment_add);
        initActivity();
        initDeleteDialog();
    }

    @Override
    protected void initData() {
        // aCache must be set before requestNetworkData runs, because loadLocalData reads it
        // straight away.
        aCache = ACache.get(FileManagerUtil.getDataCache());
    }

    /**
     * The dialog's single confirm button is the only way out of this screen; the position passed
     * to the callback is ignored.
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
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        add_tv = (TextView) findViewById(R.id.tv_add);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        ly_receiver_layout = (RelativeLayout) findViewById(R.id.ly_receiver_layout);
        tv_receivers = (TextView) findViewById(R.id.tv_receivers);

        add_tv.setVisibility(View.VISIBLE);
        add_tv.setText(getString(R.string.save));
        tv_title.setText("添加活动评价");

        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        initPhotoProvider();
    }

    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The photo result returns through onActivityResult, which hands every result to
                // photoProvider first.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // The record is posted only after all photos upload; onFailed does nothing, so a
                // failed upload sends no record and the screen stays open.
                submitData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        ly_receiver_layout.setOnClickListener(this);
    }


    @Override
    protected void requestNetworkData() {
        // Cached organizations are parsed first so the picker has data before the network answers.
        loadLocalData();
        JSONObject jsonObject = getFirstParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // getString throws JSONException when "code" is absent; that is caught below,
                    // and the cached list stays in place.
                    if ("0".equals(response.getString("code"))) {
                        // Stores the whole response, so the next visit's loadLocalData replays it
                        // through doOrganizationResult.
                        aCache.put(TAG, response);
                        // doOrganizationResult only appends, and loadLocalData has already added
                        // the cached entries; without this clear every organization would appear
                        // twice.
                        mSelectDatas.clear();
                        doOrganizationResult(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
            }
        });
    }

    private void loadLocalData() {
        if (aCache.getAsJSONObject(TAG) != null) {
            doOrganizationResult(aCache.getAsJSONObject(TAG));
        }
    }

    private JsonRequest getFirstParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }


    /**
     * Appends one OrganizationBean per element of "body", keeping only teachers with a non-empty
     * id. A missing "teacherInfo" array throws and ends the whole loop: for body [A, B without
     * teacherInfo, C], only A is added.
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
     * Back opens the leave dialog, the receiver row opens the picker with request code 102, and
     * Save runs checkData.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.ly_receiver_layout:
                Intent toSelectTeacher = new Intent(ActivityCommentAddActivity.this, SelectTeacherActivity.class);
                // Sends the current list with its flags, so teachers already chosen come back
                // pre-selected if the picker keeps them.
                toSelectTeacher.putParcelableArrayListExtra("data", mSelectDatas);
                startActivityForResult(toSelectTeacher, 102);
                break;
            case R.id.tv_add:
                checkData();
                break;
        }
    }

    /**
     * Checks the title, then the receivers, then the content, and stops at the first empty one.
     * Receivers are judged by the label text, which is set only from selected names. When all
     * pass, the photo upload starts, and the submission follows from its callback.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
            Util.toast("请输入标题");
        } else if (TextUtils.isEmpty(tv_receivers.getText().toString().trim())) {
            Util.toast("请选择接收人");
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Util.toast("请输入内容");
        } else {
            photoProvider.uploadPhoto();
        }
    }

    /**
     * A non-zero code shows the save-failed toast and keeps the screen open with its input; a
     * network error shows the network toast instead.
     */
    private void submitData2Server() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        Util.showProgress(ActivityCommentAddActivity.this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(final JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                hideSoftInputView();
                if ("0".equals(response.optString("code"))) {
                    Util.toast(getString(R.string.ok_save_success));
                    // Result code 1 tells the screen that opened this one that a record was saved.
                    setResult(1);
                    finish();
                } else {
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                hideSoftInputView();
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Sends the trimmed title as "name" and the trimmed content, the same values checkData tested.
     * "Receiver" holds the semicolon-joined teacher ids.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_DELETE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("Receiver", getSelectTeacherIds());
        req.put("sid", getApp().getMy().getSid());
        req.put("content", et_content.getText().toString().trim());
        req.put("name", et_title.getText().toString().trim());
        req.put("teacherid", getApp().getMy().getId());
        return  req;
    }

    /**
     * Does not call super, so the system back key only opens the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoProvider.clearSelectBitmapList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the switch, so camera and gallery results reach the photo provider
        // whatever the request code.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // A null intent means the picker returned nothing; the list and the label keep
                // their previous values.
                if (data == null) {
                    LogUtil.d(TAG, "intent == null");
                    return;
                }
                // The picker returns the whole organization list with its selection flags. This
                // replaces mSelectDatas, which feeds both the label and the submitted ids. If no
                // named teacher is selected, the label is cleared.
                ArrayList<OrganizationBean> organizationBeanList2 = data.getParcelableArrayListExtra("data");
                if (organizationBeanList2 != null) {
                    mSelectDatas = organizationBeanList2;
                    String names = getSelectTeacherNames();
                    if (!TextUtils.isEmpty(names)) {
                        tv_receivers.setText(names);
                    } else {
                        tv_receivers.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Walks organizations with a non-empty id and collects the names of selected teachers that
     * have both an id and a name. A name already collected is skipped, so a teacher selected under
     * two organizations is listed once. Example: "Li" selected twice plus "Wang" gives "Li,Wang"
     * after the trailing comma is cut.
     */
    private String getSelectTeacherNames() {
        String teacherNames = "";
        for (OrganizationBean bean : mSelectDatas) {
            if (!TextUtils.isEmpty(bean.getId())) {
                for (OTeacherInfoBean teacherInfoBean : bean.getoTeacherInfoBeans()) {
                    String id = teacherInfoBean.getId();
                    String name = teacherInfoBean.getName();
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && teacherInfoBean.isSelect() && !containTeacher(name, teacherNames)) {
                        teacherNames += name + ",";
                    }
                }
            }
        }
        if (teacherNames.endsWith(",")) {
            teacherNames = teacherNames.substring(0, teacherNames.length() - 1);
        }
        return teacherNames;
    }

    /**
     * Returns true only when id equals one whole comma-separated item of ids, so "Li" does not
     * match inside "Lin,Wang". An empty ids gives false; an ids without commas is compared as a
     * whole.
     */
    private boolean containTeacher(String id, String ids) {
        boolean contains = false;
        if (!TextUtils.isEmpty(ids)) {
            if (ids.contains(",")) {
                String[] idArray = ids.split(",");
                for (String item : idArray) {
                    if (item.equals(id))
                        return true;
                }
            } else {
                contains = ids.equals(id);
            }
        }
        return contains;
    }

    /**
     * Uses the same organization and teacher filters as the name label, joining the ids with ";".
     * Example: selected ids 5 and 9 give "5;9;", which is trimmed to "5;9".
     */
    private String getSelectTeacherIds() {
        String teacherIds = "";
        for (OrganizationBean bean : mSelectDatas) {
            if (!TextUtils.isEmpty(bean.getId())) {
                for (OTeacherInfoBean teacherInfoBean : bean.getoTeacherInfoBeans()) {
                    String id = teacherInfoBean.getId();
                    if (!TextUtils.isEmpty(id) && teacherInfoBean.isSelect() && !containTeacher(id, teacherIds)) {
                        teacherIds = teacherIds + id + ";";
                    }
                }
            }
        }
        if (teacherIds.endsWith(";")) {
            teacherIds = teacherIds.substring(0, teacherIds.length() - 1);
        }
        return teacherIds;
    }
}
