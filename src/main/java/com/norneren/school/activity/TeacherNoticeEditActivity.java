/*
 * Edits an existing teacher notice passed in as a Parcelable "bean" extra and saves its title,
 * content and picture URLs back to the server. When the notice has no pictures, an
 * Upload9PhotoProvider is attached to the grid so local photos can be picked. Otherwise the stored
 * URLs are shown through GridPhotoAdapter until the user clears them, which switches the grid to
 * the provider. Saving goes through a confirm dialog, then either uploads photos first (the
 * provider's onSuccess callback triggers the save) or posts directly. On a server code of "0" the
 * edited bean is returned to the caller with result code 1 and the screen closes.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.norneren.school.bean.TeacherNoticeBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mt.circle.adapter.GridPhotoAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherNoticeEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and request tag, and, prefixed with UmengEventKey.mxVersion, as the
     * analytics page and event name.
     */
    private String TAG = TeacherNoticeEditActivity.class.getSimpleName();

    //view
    private XGridView xg_photo;
    private EditText et_title;
    private EditText et_content;
    private GridPhotoAdapter adapter;
    /**
     * Non-null only after initProvider runs. Whether it is set decides if saving uploads photos
     * first and if activity results are forwarded.
     */
    private Upload9PhotoProvider photoProvider;
    private TextView tv_clear_photo;

    //params
    private String url = "";
    /**
     * The notice being edited. When the extra is missing it stays null, the fields are left empty
     * and no photo grid is set up.
     */
    private TeacherNoticeBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notice_edit);
        initView();
    }

    private void initView() {
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("编辑教师通知");
        TextView tv_right = ((TextView) findViewById(R.id.tv_right));
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_clear_photo = ((TextView) findViewById(R.id.tv_clear_photo));

        xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        //限制权限 不能输入Emoji 表情
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        initData2View();
        tv_clear_photo.setOnClickListener(this);
    }

    private void initData2View() {
        if (bean != null) {
            // Null text fields become empty strings, so the EditTexts never show "null".
            et_title.setText(bean.opertitle == null ? "" : bean.opertitle);
            et_content.setText(bean.opercontent == null ? "" : bean.opercontent);
            //图片
            if (TextUtils.isEmpty(bean.picture)) {
                tv_clear_photo.setVisibility(View.GONE);
                initProvider();
            } else {
                initPhotoUrl2View();
            }
        }
    }

    /**
     * 初始化Provider
     */
    private void initProvider() {
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The result for this intent comes back through onActivityResult, which forwards
                // it to this provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            // Called after uploadPhoto finishes, so the notice is posted only after the upload and
            // the request carries the new URLs.
            @Override
            public void onSuccess() {
                //提交数据
                saveData2Server();
            }

            // An upload failure does nothing here and leaves the screen open without a message.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 初始化九宫格图片显示
     */
    private void initPhotoUrl2View() {
        // Converts the stored picture string into a URL list with Util.getUrls, using the two
        // suffix strings shown.
        ArrayList<String> urlList = Util.getUrls(bean.picture, "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
        LogUtil.i(TAG, "urlList size = " + urlList.size());
        // The adapter is created once and rebound on later calls, so the click listener is
        // attached only once.
        if (adapter == null) {
            adapter = new GridPhotoAdapter(this, urlList, false, 4);
            adapter.setOnItemClickListener(new GridPhotoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                    Intent intent = new Intent(TeacherNoticeEditActivity.this, ImagePagerActivity.class);
                    // The pager rebuilds its list from bean.picture rather than using the
                    // adapter's list. The tapped position indexes into that list, so both are
                    // expected to keep the same order.
                    intent.putExtra("image_urls", Util.getImageOriginalList(bean.picture, "@900w_506h_0e_100sh.jpg"));
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }
            });
            xg_photo.setAdapter(adapter);
        } else {
            adapter.bindData(urlList);
        }
    }


    @Override
    public void onClick(View v) {
        // Runs before the switch on every click, so the keyboard is hidden even for the back
        // button.
        Util.hideSoftInputView(TeacherNoticeEditActivity.this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                //右上角的提交按钮
                if (et_title.getText().toString().trim().isEmpty()) {
                    Util.toast(R.string.please_enter_title);
                    return;
                }
                if (et_content.getText().toString().trim().isEmpty()) {
                    Util.toast(R.string.please_enter_content);
                    return;
                }
                // DeleteDialog serves as a generic confirm dialog, and the callback ignores its
                // position argument.
                DeleteDialog deleteDialog = new DeleteDialog(this);
                deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否保存");
                deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int position) {
                        // With a provider, saving waits for the upload. Without one, the existing
                        // bean.picture is sent again unchanged.
                        if (photoProvider != null) {
                            photoProvider.uploadPhoto();
                        } else {
                            //直接提交服务器数据
                            saveData2Server();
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
                        // After clearing, the grid is handed to a new provider. A non-null
                        // photoProvider makes the next save upload photos and send the provider's
                        // URLs instead of the old ones.
                        tv_clear_photo.setVisibility(View.GONE);
                        initProvider();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void saveData2Server() {
        // The progress dialog is hidden in both the success and the error callback.
        Util.showProgress(TeacherNoticeEditActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Only code "0" counts as success. Any other code, including a missing one
                // (optString gives ""), shows the failure toast and keeps the screen open.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.operate_suceefully);
                    // The bean is updated from the current text and from the url computed in
                    // getDataParams before it is returned to the caller.
                    bean.opertitle = et_title.getText().toString();
                    bean.opercontent = et_content.getText().toString();
                    bean.picture = url;
                    Intent intent = new Intent();
                    intent.putExtra("bean",bean);
                    // Result code 1 tells the caller that an edited bean is in the "bean" extra.
                    setResult(1,intent);
                    finish();
                } else {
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

    /**
     * 拼接数据
     */
    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        // This command/action pair, with id set to bean.id, is the save request this screen sends,
        // so bean must be non-null here.
        req.put("cmd", "65");
        req.put("action", "10");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.id);
        // Chooses the picture value. With a provider it is the string form of its getUrls();
        // otherwise it is the existing bean.picture, falling back to "" when that is null.
        if (photoProvider != null) {
            url = photoProvider.getUrls().toString();
        } else {
            if (bean.picture != null) {
                url = bean.picture;
            } else {
                url = "";
            }
        }
        req.put("pictureurl", url);
        req.put("title", et_title.getText().toString());
        req.put("content", et_content.getText().toString());
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation to every finish, including the one after a successful
        // save.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed only to the provider, and nothing happens when none exists.
        if (photoProvider != null) {
            photoProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same name, so the two calls must
        // stay paired.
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
