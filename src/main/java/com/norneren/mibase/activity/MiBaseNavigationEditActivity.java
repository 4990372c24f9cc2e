/*
 * Lets the user add, view or edit a named entry with one photo, and lets managers delete one. An
 * optional "bean" extra picks the mode: absent means add, present means view or edit. Saving runs
 * in a fixed order: onClick validates the input, a confirm dialog calls provider.uploadPhoto(),
 * and the provider's onSuccess callback then posts the save request. Deleting skips the upload and
 * posts directly after its own confirm dialog. Either request finishes the screen with result code
 * 1 when the server replies code "0".
 */
package com.norneren.mibase.activity;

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

public class MiBaseNavigationEditActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = MiBaseNavigationEditActivity.class.getSimpleName();
    private EditText et_name;
    private TextView tv_delete;
    private HonourBean bean;
    private ImageView iv_photo;
    private RelativeLayout rl_select_picture;
    private UploadOnePhotoProvider provider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_school_navigation_edit);
        initView();
    }

    private void initView() {
        // A null bean means add mode, and every later branch checks it: the title, the delete
        // button, the validation rules and the request action.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        rl_select_picture = (RelativeLayout) findViewById(R.id.rl_select_picture);
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        String url = null;
        // Becomes false only for an existing entry opened by a user without manage roles, so the
        // screen turns read-only with the photo picker disabled.
        boolean enable = true;
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        if (bean != null){
            et_name.setText(bean.getName()==null?"":bean.getName());
            url = bean.getPhotourl();
            tv_common_title.setText("修改导航信息");
            // Only manage-role users get a delete button for an existing entry; everyone else also
            // loses the save button and name editing.
            if (LemiApp.getInstance().isManageRoles()){
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            }else {
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_name.setEnabled(false);
                enable = false;
            }
        }else {
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加导航信息");
        }

        // The provider owns picking, showing and uploading the single photo. Its onSuccess
        // callback is the only path to saveData2Server, so a save always follows an upload.
        provider = new UploadOnePhotoProvider(this, rl_select_picture, iv_photo);
        provider.setEnable(enable);
        // In add mode url is still null here, so the provider starts with no image.
        provider.displayImageByUrl(url,Util.getListviewDisplayImageOptions());
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("base/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The photo result comes back through onActivityResult, which forwards it to the
                // provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {

            }

            @Override
            public void onSuccess() {
                // Runs only after the upload finishes, so provider.getUrls() in getSaveDataParams
                // can include the uploaded photo's URL.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any branch, so a toast or dialog is not covered by it.
        Util.hideSoftInputView(this);
        switch (v.getId()){
            case R.id.back:onBackPressed();
                break;
            case R.id.tv_right:
                // Validation trims the name, but getSaveDataParams sends the untrimmed text.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())){
                    Util.toast(R.string.please_enter_navigation_name);
                } else if (TextUtils.isEmpty(provider.getPicturePath()) && provider.getLoadCount() > 0 && (bean == null || bean.getPhotourl() != null)) {
                    Util.toast(R.string.please_select_picture);
                }else if (TextUtils.isEmpty(provider.getPicturePath()) && provider.getLoadCount() == 0 && bean == null){//新增时候不选择图片，要提示选择图片
                    Util.toast(R.string.please_select_picture);
                }else {
                    showDialog(true);
                }
                break;
            case R.id.tv_delete:showDialog(false);
                break;
        }
    }

    /**
     * isSave chooses what the confirm button does: upload-then-save when true, delete request when
     * false.
     */
    private void showDialog(final boolean isSave){
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存导航信息？";
        if (!isSave){
            title = "是否删除导航信息？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave){
                    // Only starts the upload; the server save is sent from the provider callback.
                    provider.uploadPhoto();
                }else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * The progress indicator shown here is hidden in both the response and the error callbacks.
     */
    private void saveData2Server(){
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest requestParams = getSaveDataParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "saveData2Server: response=" + response);
                        Util.hideProgress();
                        String code = response.optString("code");
                        // On any code other than "0" the activity stays open with its input kept,
                        // so the user can retry.
                        if ("0".equals(code)) {
                            Util.toast("保存成功");
                            setResult(1);
                            finish();
                        }else {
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
     * Both actions use cmd 99: action 25 creates an entry under the current user's sid, and action
     * 26 updates the bean's id. tid, cid, name and photourl are sent in both cases.
     */
    private JsonRequest getSaveDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        if (bean == null){
            req.put("action", "25");
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        }else {
            req.put("action", "26");
            req.put("id",bean.getId());
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("name",et_name.getText().toString());
        req.put("photourl",provider.getUrls());
        return req;
    }

    private void delData2Server(){
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest requestParams = getDelDataParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "delData2Server: response=" + response);
                        Util.hideProgress();
                        String code = response.optString("code");
                        if ("0".equals(code)) {
                            Util.toast("删除成功");
                            setResult(1);
                            finish();
                        }else {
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
     * Needs a non-null bean, which holds because the delete button is only shown in edit mode for
     * managers.
     */
    private JsonRequest getDelDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "27");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id",bean.getId());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, and the provider decides which request codes belong
        // to it.
        if (provider != null){
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied on every finish, including after a successful save or
        // delete.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics use the version prefix plus TAG as the page name; onPause ends the same page
        // name.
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
