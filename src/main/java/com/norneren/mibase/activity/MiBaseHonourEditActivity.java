/*
 * Lets a user add a new honour record, or view, edit or delete an existing one passed in as the
 * Parcelable "bean" extra, with one picture handled by UploadOnePhotoProvider. Saving is chained:
 * the confirm dialog calls provider.uploadPhoto(), and the server request is sent only from the
 * provider's onSuccess callback, while deleting posts straight after confirmation. All requests go
 * to Constants.MT_JSON_SERVICE with cmd "99" and differ by action ("31" create, "32" update, "33"
 * delete). A response code of "0" sets result 1 and finishes, so the caller can reload its list.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mibase.bean.HonourBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MiBaseHonourEditActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = MiBaseHonourEditActivity.class.getSimpleName();
    private EditText et_honour_name;
    private EditText et_honour_intro;
    private RadioGroup rg_type;
    private RadioButton rb_left;
    private RadioButton rb_right;
    private ImageView iv_photo;
    private TextView tv_delete;
    private RelativeLayout rl_select_honour;

    private UploadOnePhotoProvider provider;
    /**
     * Null means add mode and non-null means edit mode; this one reference decides the title, the
     * request action and which fields are sent.
     */
    private HonourBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_honour_edit);
        initView();
    }

    private void initView() {
        // Null when the activity is started without a "bean" extra, which is what selects add mode
        // below.
        bean = getIntent().getParcelableExtra("bean");

        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_honour_name = (EditText) findViewById(R.id.et_honour_name);
        et_honour_intro = (EditText) findViewById(R.id.et_honour_intro);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        rl_select_honour = (RelativeLayout) findViewById(R.id.rl_select_honour);
        et_honour_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_honour_intro.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        rl_select_honour.setOnClickListener(this);

        String url = null;
        boolean enable = true;
        if (bean != null) {
            et_honour_name.setText(bean.getName() == null ? "" : bean.getName());
            et_honour_intro.setText(bean.getDetail() == null ? "" : bean.getDetail());
            url = bean.getIcon();
            // Type "1" checks the left button and "2" the right; any other value leaves neither
            // checked. The buttons are then locked because an update request never sends a type.
            if ("1".equals(bean.getType())) {
                rb_left.setChecked(true);
            } else if ("2".equals(bean.getType())) {
                rb_right.setChecked(true);
            }
            rb_left.setEnabled(false);
            rb_right.setEnabled(false);
            rg_type.setEnabled(false);
            tv_common_title.setText("修改荣誉");

            // Managers get the delete action; everyone else sees the record read-only, with save
            // hidden, both fields disabled and enable=false handed to the photo provider.
            if (LemiApp.getInstance().isManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            } else {
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_honour_name.setEnabled(false);
                et_honour_intro.setEnabled(false);
                enable = false;
            }

        } else {
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加荣誉");
        }

        // Configured for a single photo at index 0 with the "base/" path key; in add mode url is
        // still null when it is passed to displayImageByUrl.
        provider = new UploadOnePhotoProvider(this, iv_photo, iv_photo);
        provider.setEnable(enable);
        provider.displayImageByUrl(url, Util.getListviewDisplayImageOptions());
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("base/");
        // onFailed is empty, so a failed upload sends no request and leaves the screen open for
        // another try.
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {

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

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, including the validation toasts.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Checks run in order: name, intro, then picture, and only the first failing check
                // shows a toast. Blank text is judged after trim, but the untrimmed text is what
                // gets sent.
                if (TextUtils.isEmpty(et_honour_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_honour_name);
                } else if (TextUtils.isEmpty(et_honour_intro.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_honour_indro);
                } else if (TextUtils.isEmpty(provider.getPicturePath()) && provider.getLoadCount() > 0 && (bean == null || bean.getIcon() != null)) {
                    Util.toast(R.string.please_select_picture);
                } else if (TextUtils.isEmpty(provider.getPicturePath()) && provider.getLoadCount() == 0 && bean == null) {
                    Util.toast(R.string.please_select_picture);
                } else {
                    showDialog(true);
                }
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            case R.id.rl_select_honour:
                // The template row only shows a toast and opens nothing.
                Util.toast("未查询到模板数据");
                break;
        }
    }

    /**
     * isSave picks both the dialog title and what confirming does; it is captured by the anonymous
     * callback, so it must stay effectively final.
     */
    private void showDialog(boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存荣誉奖项？";
        if (!isSave) {
            title = "是否删除荣誉奖项？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    // Saving does not call saveData2Server here; that happens only once the
                    // provider reports success.
                    provider.uploadPhoto();
                } else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }


    /**
     * The progress dialog is shown before the post and hidden in both callbacks. Any code other
     * than "0" shows a failure toast and keeps the screen open for a retry.
     */
    private void saveData2Server() {
        //更新到服务器
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("保存失败");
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

    /**
     * Create sends action "31" with sid and a type taken from the left button ("1" if it is
     * checked, otherwise "2"). Update sends "32" with the record id and no type. Both send tid
     * "0", cid, name, detail and icon.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        if (bean == null) {
            req.put("action", "31");
            req.put("sid", LemiApp.getInstance().getMy().getSid());
            req.put("type", rb_left.isChecked() ? "1" : "2");
        } else {
            req.put("action", "32");
            req.put("id", bean.getId());
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("name", et_honour_name.getText().toString());
        req.put("detail", et_honour_intro.getText().toString());
        String url = provider.getUrls();
        // If the provider has no uploaded URL, editing keeps the existing icon, and a null icon is
        // sent as "". In add mode an empty URL is sent as it is.
        if (TextUtils.isEmpty(url) && bean != null) {
            url = bean.getIcon() == null ? "" : bean.getIcon();
        }
        req.put("icon", url);
        return req;
    }

    private void delData2Server() {
        //更新到服务器
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    setResult(1);
                    finish();
                } else {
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


    /**
     * Reached only from the delete dialog, and that button is wired only when bean is non-null and
     * the user manages roles, so bean is set here.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "33");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of the TAKE_PHOTO request started from the provider callback is forwarded so
        // the provider can pick up the captured picture.
        if (provider != null)
            provider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every close, including the finish after a save or delete, gets the left-to-right exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is mxVersion followed by the class simple name, and onPause ends
        // the same name.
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
