/*
 * Screen for adding a record with a title, content and photos. Save trims and checks title and
 * content, then asks Upload9PhotoProvider to upload the chosen photos. Only the provider's
 * onSuccess callback posts the form with cmd "81", so the request carries the uploaded URLs. A
 * successful save sets result 1 and finishes. Both the back button and system back open a confirm
 * dialog built in onCreate. Activity results, camera ones included, go straight to the provider.
 */
package cc.leme.jf.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class TeacherRecordAddActivity extends LemePLVBaseActivity {

    /**
     * Also used as the request tag and, after the mxVersion prefix, as the analytics page and
     * event name.
     */
    private String TAG=TeacherRecordAddActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_title;
    private TextView add_tv;
    private EditText et_title;
    private EditText et_content;
    private DeleteDialog deleteDialog;
    private Upload9PhotoProvider provider;
    private final static int REQUESTCODE=1;

    /**
     * Starts the screen for a result, so the caller's onActivityResult sees the result 1 set after
     * a successful save.
     */
    public static void navigation(Activity fromActivity){
        Intent intent=new Intent(fromActivity,TeacherRecordAddActivity.class);
        fromActivity.startActivityForResult(intent,REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_record_add);
        initActivity();

        initDeleteDialog();
    }

    private void initDeleteDialog() {
        // Built once and reused: confirming closes the keyboard and finishes without setting a
        // result, so the caller does not reload.
        deleteDialog=new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                //点击确定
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
        add_tv= (TextView) findViewById(R.id.tv_add);
        et_title= (EditText) findViewById(R.id.et_title);
        et_content= (EditText) findViewById(R.id.et_content);

        // setFilters replaces the input filters each field already had, so the emoji filter is the
        // only one left on both.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});

        add_tv.setVisibility(View.VISIBLE);
        add_tv.setText(getString(R.string.save));
        tv_title.setText("添加教研记录");

        XGridView xgv_photo = (XGridView) findViewById(R.id.xgv_photo);
        xgv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        provider = new Upload9PhotoProvider(this, xgv_photo);
        provider.setUrlPathKey("other/");
        provider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The camera intent is started from this activity, so its result comes back
                // through onActivityResult and is handed to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                //提交信息到服务器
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
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before any click is handled, including the back button's dialog.
        hideSoftInputView();
        switch (view.getId()){
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_add:
                checkData();
                break;
        }
    }

    /**
     * Checks title first, then content; text made only of whitespace is rejected because both are
     * trimmed.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_title.getText().toString().trim())){
            Util.toast("请输入标题");
        }else if (TextUtils.isEmpty(et_content.getText().toString().trim())){
            Util.toast("请输入内容");
        }else {
            provider.uploadPhoto();
        }
    }

    private void submitData2Server() {
        JsonRequest requestParams = getParams_2();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG,"submitData2Server: requestParams="+jsonObject);
        Util.showProgress(this,getString(R.string.progress_requesting),false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG,"submitData2Server: response="+response);
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)){
                        Util.toast(getString(R.string.ok_save_success));
                        // A caller such as TeacherFeedActivity reloads its list when it receives
                        // result code 1.
                        setResult(1);
                        finish();
                    }else {
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    // A response without "code" shows the same save-failed toast as a non-"0"
                    // code.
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
     * 获取参数
     */
    private JsonRequest getParams_2() {
        JsonRequest req=new JsonRequest();
        req.put("cmd","81");
        req.put("action", ActionUtils.ACTION_REPLY_ME);
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        // Sends the string form of the provider's uploaded URL collection.
        req.put("imgurl",provider.getUrls().toString());
        req.put("sid",getApp().getMy().getSid());
        req.put("content",et_content.getText().toString().trim());
        req.put("title",et_title.getText().toString().trim());
        // The record is tied to the logged-in user's id and session id.
        req.put("teacherid",getApp().getMy().getId());
        return req;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so system back leaves only through the dialog's confirm button.
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the provider's selected bitmaps once the screen is destroyed.
        provider.clearSelectBitmapList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called; every result goes straight to the provider.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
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
