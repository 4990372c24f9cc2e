/*
 * Form screen for adding a study record: subject, teacher, study record text, inspiration content
 * and attached photos. Tapping save runs checkData, which checks the four fields. It then starts
 * the photo upload, and only the provider's onSuccess callback calls submitData2Server. A code "0"
 * reply sets the result and closes the screen. Both the back icon and the system back key open a
 * confirm dialog, and only confirming it finishes the activity. Activity results go to the photo
 * provider, and resume and pause report page views through MobclickAgent.
 */
package cc.leme.jf.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加学习记录
 */
public class StudyRecordAddActivity extends LemePLVBaseActivity {
    private String TAG = "StudyRecordAddActivity";

    private TextView tv_common_title;

    private TextView tv_right;
    private ImageView back;

    private EditText et_course_name;
    private EditText et_course_teacher;
    private EditText et_content;
    private EditText et_study_reocrd;

    /**
     * Used as the request code in navigation and as the result code on a successful save, so a
     * caller sees 1 in both.
     */
    private static final int REQUESTCODE = 1;

    private Upload9PhotoProvider provider;

    private DeleteDialog deleteDialog;

    public static void navigation(Activity activity) {
        // The caller is started for a result and gets a right-to-left slide animation.
        Intent intent = new Intent(activity, StudyRecordAddActivity.class);
        activity.startActivityForResult(intent, StudyRecordAddActivity.REQUESTCODE);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record_add);

        initActivity();

        initDeleteDialog();
    }

    // 离开确认
    private void initDeleteDialog() {
        // The callback ignores position. Confirming hides the keyboard and finishes with the
        // reverse slide animation.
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

    /**
     * Overrides a base-class hook that looks up the views and sets up the photo grid.
     */
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        tv_common_title = (TextView) findViewById(R.id.tv_common_title);

        tv_right = (TextView) findViewById(R.id.tv_right);

        et_course_name = (EditText) findViewById(R.id.et_course_name);
        et_course_teacher = (EditText) findViewById(R.id.et_course_teacher);
        et_content = (EditText) findViewById(R.id.et_content);
        et_study_reocrd = (EditText) findViewById(R.id.et_study_reocrd);

        // setFilters replaces each field's filter array, so EmojiFilter is the only input filter
        // on these four fields.
        et_course_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_course_teacher.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_study_reocrd.setFilters(new InputFilter[]{new EmojiFilter()});


        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.save));

        tv_common_title.setText("添加学习记录");

        XGridView xgv_photo = (XGridView) findViewById(R.id.xgv_photo);
        // A ColorDrawable of 0 is fully transparent, so grid cells show no press highlight.
        xgv_photo.setSelector(new ColorDrawable(0));
        provider = new Upload9PhotoProvider(this, xgv_photo);
        provider.setUrlPathKey("other/");
        // Submission starts only from onSuccess after photos upload. onFailed does nothing, so the
        // form stays open with its input.
        provider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // Started with TAKE_PHOTO, so the result comes back through onActivityResult,
                // which hands it to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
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
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for every click before dispatching on the view id.
        hideSoftInputView();
        switch (v.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:  // 提交保存
                checkData();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are checked in order: subject, teacher, study record, inspiration. The first empty
     * one toasts "please enter" for that field and stops. Trimming makes whitespace-only input
     * count as empty.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_course_name.getText().toString().trim())) {
            Util.toast("请输入题目");
        } else if (TextUtils.isEmpty(et_course_teacher.getText().toString().trim())) {
            Util.toast("请输入任课老师姓名");
        } else if (TextUtils.isEmpty(et_study_reocrd.getText().toString().trim())) {
            Util.toast("请输入学习记录");
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Util.toast("请输入启发内容");
        } else {
            provider.uploadPhoto();
        }
    }

    /**
     * A code "0" reply toasts success, sets REQUESTCODE as the result and finishes. Any other
     * code, or a reply without one, toasts a save failure. A Volley error toasts a network error
     * and keeps the form.
     */
    private void submitData2Server() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "submitData2Server: response=" + response);
                        hideSoftInputView();
                        try {
                            if ("0".equals(response.getString("code"))) {
                                Util.toast(getString(R.string.ok_save_success));
                                setResult(REQUESTCODE);
                                finish();
                            } else {
                                Util.toast(getString(R.string.error_save_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Text is trimmed as in checkData, so what was validated is what gets sent. imgurl is the
     * string form of the provider's upload URL collection, taken after the upload has finished.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_QUEARY_CLASS_BRAND_ANNOUNCE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());

        req.put("imgurl", provider.getUrls().toString());
        req.put("sid", getApp().getMy().getSid());

        req.put("subject", et_course_name.getText().toString().trim());
        req.put("teacher", et_course_teacher.getText().toString().trim());
        req.put("inspire", et_content.getText().toString().trim());
        req.put("studyrecord", et_study_reocrd.getText().toString().trim());
        req.put("teacherid", getApp().getMy().getId());

        return req;
    }

    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the provider's selected bitmaps once the activity is destroyed.
        provider.clearSelectBitmapList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including TAKE_PHOTO, goes to the provider, which handles picked and taken
        // photos.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is UmengEventKey.mxVersion plus TAG, and onPause closes it with onPageEnd
        // under the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
