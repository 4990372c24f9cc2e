/*
 * Lets a user write a notice with a title, text and photos and publish it to all teachers, to
 * chosen teachers or to chosen departments. At start the screen fetches the organization list (cmd
 * 65, action 7) into mSelectDatas. The recipient dialog hands that list to a teacher or department
 * picker, and onActivityResult takes the marked-up list back, with currentSelIndex recording which
 * mode is in force. Publishing first checks the content, then has the photo provider upload
 * images, and only the provider's success callback sends the notice (cmd 65, action 5) with ids
 * gathered from the selected beans. Leaving goes through a confirm dialog that finishes the
 * screen.
 */
package cc.leme.jf.mt.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.DepartmentListActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :发布园务通知
 */

public class PublishSchoolNoticeActivity extends LemePLVBaseActivity {

    private String TAG = PublishSchoolNoticeActivity.class.getSimpleName();

    /**
     * Request code used by navigation when starting this screen, so the caller can read the result
     * code 1 that is set after a successful publish.
     */
    private static final int REQUESTCODE = 1;

    private ImageView back;
    private TextView tv_show_recipient, tv_show_recipient_value, add_tv;
    private EditText et_title, et_content;
    private RelativeLayout rl_select_recipient;

    private Upload9PhotoProvider provider;

    private AlertDialog dialog;
    /**
     * Recipient mode: 0 all teachers, 1 individual teachers, 2 departments, matching the item
     * order in showDialog. The id and name getters return empty strings unless this holds their
     * mode.
     */
    private int currentSelIndex = 0;
    /**
     * Organizations with their teachers, each carrying selection flags. The list is passed to both
     * pickers and replaced by whatever list they return, so marks made in one visit are still
     * there the next time a picker opens.
     */
    private ArrayList<OrganizationBean> mSelectDatas = new ArrayList<>();//存储请求的数据

    /**
     * Starts this screen for a result from the given activity and plays a right-to-left slide; the
     * reverse slide is played when the screen finishes.
     */
    public static void navigation(Activity activity) {
        Intent intent = new Intent(activity, PublishSchoolNoticeActivity.class);
        activity.startActivityForResult(intent, REQUESTCODE);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_school_notice);
        initActivity();
        // The leave dialog must exist before any click, because both the back view and
        // onBackPressed call show on it without a null check.
        initDeleteDialog();
    }

    @Override
    protected void requestNetworkData() {
        // Loads the organization and teacher list. tid is sent as "0" here, while the publish
        // request sends the user's id.
        JSONObject requestParams = getFirstParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "requestNetworkData: response=" + response);
                        // Only code "0" fills mSelectDatas. Any other code, or a network error
                        // that is only logged, leaves the list empty, and the pickers then receive
                        // an empty list.
                        if ("0".equals(response.optString("code"))) {
                            doOrganztionResult(response);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                    }
                });
    }

    private JsonRequest getFirstParams() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "65");
        params.put("action", "7");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        params.put("sid", LemiApp.getInstance().getMy().getSid());
        return params;
    }

    /**
     * Turns each element of "body" into an OrganizationBean with its teachers and appends it to
     * mSelectDatas. Teachers whose id is empty are dropped. A missing "body" or "teacherInfo"
     * array throws JSONException, which is caught. Beans already appended stay in the list, and
     * the bean being built is lost.
     */
    private void doOrganztionResult(JSONObject response) {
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

    private DeleteDialog deleteDialog;

    /**
     * One-button confirmation shared by the back view and the system back key. Confirming hides
     * the keyboard, finishes the screen and plays the left-to-right slide.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int postion) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        add_tv = (TextView) findViewById(R.id.tv_add);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        // Both text fields get the EmojiFilter as their only input filter.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        add_tv.setVisibility(View.VISIBLE);
        add_tv.setText("发布");
        tv_title.setText(R.string.publish_teacher_notice);

        rl_select_recipient = (RelativeLayout) findViewById(R.id.rl_select_recipient);
        tv_show_recipient = (TextView) findViewById(R.id.tv_show_recipient);
        tv_show_recipient_value = (TextView) findViewById(R.id.tv_show_recipient_value);

        // Default label; it matches currentSelIndex starting at 0.
        tv_show_recipient.setText("全体教师");

        // 发送图片
        XGridView xgv_photo = (XGridView) findViewById(R.id.xgv_photo);
        xgv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        provider = new Upload9PhotoProvider(this, xgv_photo);
        // Key passed to the provider for the upload path of this screen's photos.
        provider.setUrlPathKey("notice/");
        provider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The camera intent is started with LemiActivity.TAKE_PHOTO; its result arrives in
                // onActivityResult, which passes every result to the provider first.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // The notice is sent only from here, after the provider reports its upload as
                // successful, so the photo URLs are available when getParams_2 reads them.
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
        rl_select_recipient.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the double-click check, so even a click that is ignored
        // still closes it.
        hideSoftInputView();
        // Clicks that Util.isNotFastDoubleClick rejects are dropped, which keeps one tap on
        // publish from starting two uploads.
        if (!Util.isNotFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_add:
                // 检查数据是否符合条件
                checkData();
                break;
            case R.id.rl_select_recipient:
                showDialog();
                break;
        }
    }

    private void initCheckDialog() {
        if (checkDataDialog == null) {
            checkDataDialog = new DeleteDialog(this);
            checkDataDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_save));
            checkDataDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                @Override
                public void deleteCallback(int postion) {
                    provider.uploadPhoto();
                }
            });
        } else if (checkDataDialog.isShowing()) {
            checkDataDialog.dismiss();
        }
        checkDataDialog.show();
    }

    /**
     * Any dialog still showing is dismissed before a new one is built, so only one stays on
     * screen. The current mode is pre-checked.
     */
    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_recipient);
        final String[] items = {"全部", "个人", "部门"};
        builder.setSingleChoiceItems(items, currentSelIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // Choosing all teachers takes effect at once. The two picker choices below
                        // leave currentSelIndex unchanged until a list comes back, so cancelling a
                        // picker keeps the previous mode.
                        currentSelIndex = which;
                        tv_show_recipient.setText(R.string.all_teacher);
                        tv_show_recipient_value.setText("");
                        tv_show_recipient_value.setVisibility(View.GONE);
                        break;
                    case 1:
                        Intent toSelectTeacher = new Intent(PublishSchoolNoticeActivity.this, SelectTeacherActivity.class);
                        toSelectTeacher.putParcelableArrayListExtra("data", mSelectDatas);
                        // Request codes 102 (teachers) and 101 (departments) must match the cases
                        // in onActivityResult.
                        startActivityForResult(toSelectTeacher, 102);
                        break;
                    case 2:
                        Intent toDepartment = new Intent(PublishSchoolNoticeActivity.this, DepartmentListActivity.class);
                        toDepartment.putParcelableArrayListExtra("data", mSelectDatas);
                        startActivityForResult(toDepartment, 101);
                        break;
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 检查输入数据是否完整
     */
    private void checkData() {
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Util.toast("请输入内容");
        } else {
            provider.uploadPhoto();
        }
    }

    private DeleteDialog checkDataDialog;

    /**
     * Shows a progress dialog and posts the notice. Codes "0", "1055" and "1067" all count as
     * published: each shows its own message, then sets result 1 and finishes. Any other code shows
     * the failure message and returns early, so the user can edit and try again. A network error
     * only hides the progress dialog and shows a toast.
     */
    private void submitData2Server() {
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + requestParams);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                hideSoftInputView();
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.published_successfully);
                } else if ("1055".equals(response.optString("code"))) {
                    Util.toast("发布成功！短信条数不足，无法发送短信");
                } else if ("1067".equals(response.optString("code"))) {
                    Util.toast("发布成功！短信发送失败！");
                } else {
                    Util.toast(R.string.published_failed);
                    return;
                }
                setResult(1);
                finish();
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "65");
        params.put("action", "5");
        params.put("tid", getApp().getMy().getId());
        params.put("cid", getApp().getCid());
        params.put("picture", provider.getUrls().toString());
        params.put("sid", getApp().getMy().getSid());
        params.put("opercontent", et_content.getText().toString().trim());
        params.put("opertitle", et_title.getText().toString().trim());
        params.put("tname", getApp().getMy().getUserName());
        // sendsms is always "1"; the 1055 and 1067 replies handled above are about these messages.
        params.put("sendsms", "1");
        // Only one of groups and teacher can be non-empty, because each getter checks
        // currentSelIndex. In mode 0 both are empty strings.
        params.put("groups", getSelectGroupIds());
        params.put("teacher", getSelectTeacherIds());
        return params;
    }

    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the photo provider's selected bitmaps when the screen is destroyed.
        provider.clearSelectBitmapList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The provider sees every result, including 101 and 102, and the picker cases below run
        // after it. resultCode is not checked, so any returned intent counts.
        provider.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101: {//部门选择
                // A picker closed without an intent leaves the list and the mode as they were.
                if (data == null) {
                    LogUtil.d(TAG, "intent == null");
                    break;
                }
                ArrayList<OrganizationBean> organizationBeanList1 = data.getParcelableArrayListExtra("data");
                if (organizationBeanList1 != null) {
                    // The index is set before the names are read, because getSelectGroupNames
                    // returns "" unless currentSelIndex is 2.
                    mSelectDatas = organizationBeanList1;
                    // The index changes whenever a list comes back. If nothing in it is selected,
                    // the choice falls back to all teachers, which is what empty ids send.
                    currentSelIndex = 2;
                    String names = getSelectGroupNames();
                    if (!TextUtils.isEmpty(names)) {
                        tv_show_recipient.setText(R.string.department);
                        tv_show_recipient_value.setVisibility(View.VISIBLE);
                        tv_show_recipient_value.setText("接收对象：\n" + names);
                    } else {
                        currentSelIndex = 0;
                        tv_show_recipient.setText(R.string.all_teacher);
                        tv_show_recipient_value.setText("");
                        tv_show_recipient_value.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 102: {//个人选择
                if (data == null) {
                    LogUtil.d(TAG, "intent == null");
                    break;
                }
                ArrayList<OrganizationBean> organizationBeanList2 = data.getParcelableArrayListExtra("data");
                if (organizationBeanList2 != null) {
                    mSelectDatas = organizationBeanList2;
                    // Set before getSelectTeacherNames, which returns "" unless the mode is 1. If
                    // no teacher name comes back, the mode falls back to 0, as in the department
                    // case.
                    currentSelIndex = 1;
                    String names = getSelectTeacherNames();
                    if (!TextUtils.isEmpty(names)) {
                        tv_show_recipient.setText(R.string.persion);
                        tv_show_recipient_value.setVisibility(View.VISIBLE);
                        tv_show_recipient_value.setText("接收对象：\n" + names);
                    } else {
                        currentSelIndex = 0;
                        tv_show_recipient.setText(R.string.all_teacher);
                        tv_show_recipient_value.setText("");
                        tv_show_recipient_value.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    /**
     * 获取选中部门的id,用,分割
     */
    private String getSelectGroupIds() {
        String ids = "";
        if (currentSelIndex == 2) {
            for (OrganizationBean bean : mSelectDatas) {
                if (!TextUtils.isEmpty(bean.getId())) {
                    if (bean.isSelect()) {
                        ids += bean.getId() + ",";
                    }
                }
            }
            // Drops the single trailing comma left by the loop; an empty result stays "".
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * 获取选中教师的id,用,分割
     */
    private String getSelectTeacherIds() {
        String ids = "";
        if (currentSelIndex == 1) {
            for (OrganizationBean bean : mSelectDatas) {
                if (!TextUtils.isEmpty(bean.getId())) {
                    for (OTeacherInfoBean teacherInfoBean : bean.getoTeacherInfoBeans()) {
                        String id = teacherInfoBean.getId();
                        if (!TextUtils.isEmpty(id)) {
                            if (teacherInfoBean.isSelect()) {
                                if (!containTeacher(id, ids))
                                    ids += id + ",";
                            }
                        }
                    }
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * Checks for an exact token in a comma-separated string, not a substring. Example: id "1"
     * against "11,12," splits into "11" and "12" (split drops the trailing empty token), so the
     * result is false. An empty ids always gives false.
     */
    private boolean containTeacher(String id, String ids) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(ids)) {
            if (ids.contains(",")) {
                String[] idArray = ids.split(",");
                for (String temp : idArray) {
                    if (temp.equals(id)) {
                        isContain = true;
                        break;
                    }
                }
            } else if (ids.equals(id)) {
                isContain = true;
            }
        }
        return isContain;
    }

    /**
     * 获取选中教师的姓名,用,分割
     */
    private String getSelectTeacherNames() {
        String ids = "";
        if (currentSelIndex == 1) {
            for (OrganizationBean bean : mSelectDatas) {
                if (!TextUtils.isEmpty(bean.getId())) {
                    for (OTeacherInfoBean teacherInfoBean : bean.getoTeacherInfoBeans()) {
                        String id = teacherInfoBean.getId();
                        String name = teacherInfoBean.getName();
                        if (!TextUtils.isEmpty(id)) {
                            if (!TextUtils.isEmpty(name)) {
                                if (teacherInfoBean.isSelect()) {
                                    // containTeacher is reused for names because it only compares
                                    // comma-separated tokens.
                                    if (!containTeacher(name, ids))
                                        ids += name + ",";
                                }
                            }
                        }
                    }
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * 获取选中部门的名称,用,分割
     */
    private String getSelectGroupNames() {
        String ids = "";
        if (currentSelIndex == 2) {
            for (OrganizationBean bean : mSelectDatas) {
                if (!TextUtils.isEmpty(bean.getId())) {
                    if (bean.isSelect()) {
                        // The name itself is not checked for emptiness, unlike the teacher names
                        // above.
                        ids += bean.getName() + ",";
                    }
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

}
