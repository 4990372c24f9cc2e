/*
 * Lets the user replace or keep the photo and file attachments of an existing attendance record
 * and saves them with one request. navigation packs the record's fields into an intent and starts
 * this screen for a result. initView then shows the record's existing photos read-only, or, when
 * there are none or no id, sets up Upload9PhotoProvider for picking new ones; in both cases it
 * sets up UploadFileProvider seeded with the existing file. Saving chains the uploads through
 * their callbacks: photos first when a photo provider exists, then the file, then saveData2Server
 * with the resulting URLs. Camera and file-manager results reach the providers through
 * onActivityResult.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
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
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.ApproverBean;
import com.norneren.view.Upload9PhotoProvider;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mt.circle.adapter.GridPhotoAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改考勤图片附件
 */
public class OAAttentionSupplementActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = OAAttentionSupplementActivity.class.getSimpleName();
    private TextView tv_clear_photo;
    private XGridView xg_photo;
    private GridPhotoAdapter adapter;
    /**
     * Photo URLs of the record as received in the intent. They are sent back unchanged when no
     * photo provider was created.
     */
    private String newsurl;
    /**
     * Null while the existing photos are only displayed. initProvider creates it for new records
     * or after the user clears the photos, and whether it exists decides which URLs are saved.
     */
    private Upload9PhotoProvider photoProvider;
    private UploadFileProvider fileProvider;

    /**
     * 界面跳转
     * @param fromActivity
     */
    public static void navigation(Activity fromActivity, JSONObject object, String reviewerid, String reviewername, String id, List<ApproverBean> noticeList) {
        Intent intent = new Intent(fromActivity, OAAttentionSupplementActivity.class);
        intent.putExtra("beginDate", object.optString("beginDate"));
        intent.putExtra("beginTime", object.optString("beginTime"));
        intent.putExtra("endDate", object.optString("endDate"));
        intent.putExtra("endTime", object.optString("endTime"));
        intent.putExtra("type", object.optString("type"));
        intent.putExtra("content", object.optString("content"));
        intent.putExtra("reviewerid", reviewerid);
        intent.putExtra("reviewername", reviewername);
        intent.putExtra("id", id);
        intent.putExtra("noticeList", (Serializable)noticeList);

        intent.putExtra("newsurl", object.optString("newsurl"));
        intent.putExtra("fileUrl", object.optString("fileUrl"));
        intent.putExtra("fileName", object.optString("fileName"));
        fromActivity.startActivityForResult(intent, 12);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_attention_supplement);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_common_title)).setText("修改图片附件");
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_clear_photo = (TextView)findViewById(R.id.tv_clear_photo);
        xg_photo = (XGridView)findViewById(R.id.xgv_photo);
        tv_clear_photo.setOnClickListener(this);
        newsurl = getIntent().getStringExtra("newsurl");
        // Turns a missing extra into "" so the isEmpty check below and the fallback in
        // getDataParams never see null.
        if(newsurl==null){
            newsurl = "";
        }

        // Without a record id or existing photos there is nothing to display or clear, so the
        // screen starts directly in upload mode. Otherwise the photos are shown, and the clear
        // button offers the switch to upload mode.
        if(getIntent().getStringExtra("id") == null || newsurl.isEmpty()){
            tv_clear_photo.setVisibility(View.GONE);
            initProvider();
        }else{
            initPhotoUrl2View();
        }
        // The file provider is built in both branches, because both save paths end in
        // fileProvider.uploadFile and onActivityResult uses it without a null check.
        initFileProvider();
        fileProvider.initFileUrl(getIntent().getStringExtra("fileUrl"), getIntent().getStringExtra("fileName"),false);
    }

    private void initProvider() {
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        // Key prefix passed to the provider for the uploaded photo paths.
        photoProvider.setUrlPathKey("other/");

        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The result comes back through onActivityResult, which forwards it to
                // photoProvider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // The photo upload has finished, so the file upload runs next; its own success
                // callback then calls saveData2Server.
                fileProvider.uploadFile();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout)findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = (LinearLayout)findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView)findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView)findViewById(R.id.iv_delete_file);
        fileProvider = new UploadFileProvider(this, ll_attachment);
        // Passed to the provider as its file size limit.
        fileProvider.setMaxFileSize(50);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Last link of the upload chain. By now getFileUrl and, in upload mode,
                // photoProvider.getUrls hold the uploaded locations.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void initPhotoUrl2View() {
        // Builds the grid list from the received newsurl, passing two suffix strings. The tap
        // handler below uses the second suffix to build the full pager list.
        ArrayList<String> urlList = Util.getUrls(getIntent().getStringExtra("newsurl"), "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
        LogUtil.i(TAG, "urlList size = " + urlList.size());

        // The adapter is created on the first call; any later call only rebinds the list.
        if (adapter == null) {
            adapter = new GridPhotoAdapter(OAAttentionSupplementActivity.this, urlList, false, 4);
            adapter.setOnItemClickListener(new GridPhotoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                    Intent intent = new Intent(OAAttentionSupplementActivity.this, ImagePagerActivity.class);
                    // The pager receives every photo, and the tapped position selects the one
                    // shown first.
                    intent.putExtra("image_urls", Util.getImageOriginalList(newsurl, "@900w_506h_0e_100sh.jpg"));
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }
            });
            xg_photo.setAdapter(adapter);
        }else{
            adapter.bindData(urlList);
        }
    }


    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                DeleteDialog deleteDialog = new DeleteDialog(this);
                String title = "是否保存";
                deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
                deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int position) {
                        // The photo upload's success callback starts the file upload itself, so
                        // only one of these two calls is needed here. Without a photo provider,
                        // the existing newsurl is saved as it is.
                        if(photoProvider != null){
                            photoProvider.uploadPhoto();
                        }else{
                            fileProvider.uploadFile();
                        }
                    }
                });
                deleteDialog.show();
                break;
            case R.id.tv_clear_photo:
                DeleteDialog dialog = new DeleteDialog(this);
                dialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否清除所有图片，重新选择本地图片？");
                dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int position) {
                        // Switches to upload mode. From now on photoProvider is non-null, so the
                        // save sends its URLs and the original newsurl is no longer used.
                        tv_clear_photo.setVisibility(View.GONE);
                        initProvider();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Only code "0" counts as success. Result 2 tells the caller that the record
                // changed, and any other code leaves the screen open.
                if("0".equals(response.optString("code"))) {
                    Util.toast(R.string.operate_suceefully);
                    setResult(2);
                    finish();
                }else{
                    Util.toast(R.string.operate_failed);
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

    private JsonRequest getDataParams() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "81");
        jsonRequest.put("action", "42");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", LemiApp.getInstance().getCid());
        jsonRequest.put("id", getIntent().getStringExtra("id"));
        if (photoProvider!=null) {
            // Sends the string form of the provider's URL list, which replaces the newsurl the
            // record had.
            jsonRequest.put("newsurl", photoProvider.getUrls().toString());
        }else{
            jsonRequest.put("newsurl", newsurl);
        }
        // The file URL and name come from the provider, which was seeded with the record's
        // existing file, so an unchanged attachment is sent back as before.
        jsonRequest.put("fileurl", fileProvider.getFileUrl());
        jsonRequest.put("filename", fileProvider.getFileName());
        return jsonRequest;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both providers receive every result. The photo provider exists only in upload mode,
        // while the file provider always exists.
        if(photoProvider!=null) {
            photoProvider.onActivityResult(requestCode, resultCode, data);
        }
        fileProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same version-prefixed page name.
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
