/*
 * Publishes a notice to parents of chosen classes, with a title, body text, optional photos and
 * one optional attachment. Pressing the publish button validates the input and shows a
 * confirmation dialog. Confirming starts a chain: the photos upload first, then the attachment if
 * one was picked, and only after those finish is the notice sent as a JSON command. Class choices
 * come back from a separate selection screen and are kept in selectData, which both the request
 * body and the class-name label are built from.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.ActionUtils;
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
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布家长通知
 */
public class PublishParentNoticeActivity extends LemeBaseActivity {

    private static final String TAG = PublishParentNoticeActivity.class
            .getSimpleName();

    /**
     * Title and content go through an emoji filter. The content is trimmed before it is checked
     * and sent; the title is not.
     */
    private EditText et_content, et_title;
    private Upload9PhotoProvider photoProvider;
    private DeleteDialog checkDataDialog;
    /**
     * Checkbox state is read in two ways: the fast and push boxes update the string flags below
     * through listeners, while the class-only and always-play boxes are read directly when the
     * request is built.
     */
    private CheckBox cb_fast_msg, cb_push_msg, cb_only_show_class, cb_always_play;
    /**
     * String flags sent as-is in the request: isFastMsg becomes "cpsstate" ("1" when checked), and
     * isRequestMsg becomes "sendsms", which starts at "1" and becomes "0" when the push box is
     * checked.
     */
    private String isFastMsg = "0", isRequestMsg = "1";
    private UploadFileProvider fileProvider;
    private TextView tv_show_classes;
    private RelativeLayout rl_select_classes;
    /**
     * Selected classes. This list is handed to the selection screen so it can show the current
     * choice, and it is replaced by that screen's result.
     */
    private ArrayList<Classes> selectData = new ArrayList<>();
    /**
     * When true, the request also carries "scps" set to the user's sid.
     */
    private boolean isSchool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_notice_publish);
        initActivity();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Rapid repeat taps are dropped here, so a double tap on publish opens the confirmation
        // only once.
        if (!Util.isNotFastDoubleClick()) {
            LogUtil.i(TAG, "连续点击了");
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                checkCommitData();
                break;
            case R.id.rl_select_classes:
                Intent intent = new Intent(this, SelClassesByGradeActivity.class);
                intent.putParcelableArrayListExtra("selectData", selectData);
                intent.putExtra("showSchool", true);
                intent.putExtra("isMultiSelect", true);
                intent.putExtra("isShowAll", false);
                // 117 is the request code that onActivityResult matches to read the returned class
                // list.
                startActivityForResult(intent, 117);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        isSchool = getIntent().getBooleanExtra("isSchool", false);
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("发布家长通知");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发布");
        tv_right.setOnClickListener(this);

        et_content = (EditText) findViewById(R.id.et_content);
        et_title = (EditText) findViewById(R.id.et_title);
        cb_fast_msg = (CheckBox) findViewById(R.id.cb_fast_msg);
        cb_push_msg = (CheckBox) findViewById(R.id.cb_push_msg);
        cb_only_show_class = (CheckBox) findViewById(R.id.cb_only_show_class);
        rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        cb_always_play = (CheckBox) findViewById(R.id.cb_always_play);
        // 设置标题和内容输入框的过滤
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        // The layout's own class-selection row is hidden; classes are picked through
        // rl_select_classes instead.
        findViewById(R.id.ll_show_select_class_root).setVisibility(View.GONE);
        initPhotoProvider();
        initFileProvider();
    }

    /**
     * 初始化图片选择器
     */
    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        // Photo URLs are stored under the "notice/" path key; getUrls() is read later when the
        // request is built.
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("notice/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Second step of the publish chain: once the photos have uploaded, the attachment
                // is uploaded if a file path was chosen; otherwise the notice is sent directly.
                if (!TextUtils.isEmpty(fileProvider.getFilePath())) {
                    fileProvider.uploadFile();
                } else {
                    submitData2Server();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 初始化多类型文本文件选择器
     */
    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);

        fileProvider = new UploadFileProvider(this, ll_attachment);
        // Limits the attachment size to 50, in the unit UploadFileProvider uses.
        fileProvider.setMaxFileSize(50);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setIsWPSFile(true);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Last upload step: the attachment is done, so the notice is sent.
                submitData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    protected void setListenerToView() {
        rl_select_classes.setOnClickListener(this);
        cb_fast_msg
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isFastMsg = "1";
                        } else {
                            isFastMsg = "0";
                        }
                    }
                });
        cb_push_msg
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isRequestMsg = "0";
                        } else {
                            isRequestMsg = "1";
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both providers first, so a photo or file pick is handled regardless
        // of the class-selection case below.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        fileProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 117:
                // A null result, such as backing out of the selection screen, keeps the previous
                // selection and label.
                if (data != null) {
                    selectData = data
                            .getParcelableArrayListExtra("selectData");
                    tv_show_classes.setText(getClassNames());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Joins class names with ";". For example, classes "A" and "B" give "A;B;", and the trailing
     * separator is cut to give "A;B". An empty selection gives "".
     */
    private String getClassNames() {
        String names = "";
        for (int i = 0; i < selectData.size(); i++) {
            names += selectData.get(i).getClassname() + ";";
        }
        if (names.endsWith(";")) {
            names = names.substring(0, names.length() - 1);
        }

        return names;
    }

    /**
     * Builds the same ";"-joined string from the class ids. It is used only to check that at least
     * one class is selected, so an empty result blocks publishing.
     */
    private String getClassIds() {
        String ids = "";
        for (int i = 0; i < selectData.size(); i++) {
            ids += selectData.get(i).getClassid() + ";";
        }
        if (ids.endsWith(";")) {
            ids = ids.substring(0, ids.length() - 1);
        }

        return ids;
    }

    /**
     * Checks run in order: title, then content, then classes. Only the first failure is shown, and
     * the dialog opens only when all three pass.
     */
    private void checkCommitData() {
        String content = et_content.getText().toString().trim();
        String title = et_title.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Util.toast("标题不能为空!");
        } else if (TextUtils.isEmpty(content)) {
            Util.toast("通知内容不能为空!");
        } else if (TextUtils.isEmpty(getClassIds())) {
            Util.toast("请选择班级!");
        } else {
            initCheckDialog();
        }
    }

    private void initCheckDialog() {
        // The dialog is created once and reused. If it is already showing it is dismissed first,
        // so show() always starts from a fresh display.
        if (checkDataDialog == null) {
            checkDataDialog = new DeleteDialog(this);
            checkDataDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_save));
            checkDataDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                @Override
                public void deleteCallback(int position) {
                    // Confirming starts the upload chain. Nothing is sent until the photo callback
                    // reports success.
                    photoProvider.uploadPhoto();
                }

            });
        } else {
            if (checkDataDialog.isShowing()) {
                checkDataDialog.dismiss();
            }
        }

        checkDataDialog.show();
    }

    /**
     * 提交数据到服务器
     */
    private void submitData2Server() {
        // The base request is built first. The class array is then added on top, because
        // JsonRequest only carries flat values.
        JSONObject request = getSendJsonRequest().getJsonObject();

        try {
            if (selectData.size() != 0) {
                JSONArray array = new JSONArray();
                for (Classes item : selectData) {
                    String id = item.getClassid();
                    // Classes with an empty id are skipped. Each remaining class gets type "1"
                    // when its id equals the user's sid and "0" otherwise. For example, sid "12"
                    // with classes "12" and "30" gives types "1" and "0".
                    if (!TextUtils.isEmpty(id)) {
                        JSONObject object = new JSONObject();
                        object.put("classid", id);
                        String sid = id.equals(getApp().getMy().getSid()) ? "1"
                                : "0";
                        object.put("type", sid);
                        array.put(object);
                    }
                }
                // If the selection is empty, the "classid" key is never added. A JSON error only
                // prints a stack trace, and the request is still sent.
                request.put("classid", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "submitData2Server:" + request.toString());
        Util.showProgress(this, "正在提交请求，请稍候~");
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.i(TAG, "submitData2Server:" + result.toString());
                // Code "0" and code "1055" both count as published: the screen closes with result
                // 1. For 1055 the toast also says there were too few SMS messages left to send
                // texts. Any other code keeps the screen open.
                if ("0".equals(result.optString("code"))) {
                    Util.toast(R.string.published_successfully);
                    setResult(1);
                    PublishParentNoticeActivity.this.finish();
                } else if ("1055".equals(result.optString("code"))) {
                    Util.toast("发布成功！短信条数不足，无法发送短信");
                    setResult(1);
                    PublishParentNoticeActivity.this.finish();
                } else {
                    Util.toast(R.string.published_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(R.string.published_failed);
            }
        });
    }

    /**
     * 组装提交到服务器的请求体
     */
    private JsonRequest getSendJsonRequest() {
        LemiApp lemiApp = getApp();
        String name = getApp().getMy().getUserName();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_SEND_BANPAI_NOTICE);
        req.put("cid", lemiApp.getCid());
        req.put("tid", "0");
        req.put("opername", name);
        // Command "70" with tid "0" and the user name as opername. cid comes from the app and sid
        // from the current user.
        if (isSchool) {
            req.put("scps", lemiApp.getMy().getSid());
        }
        req.put("sid", lemiApp.getMy().getSid());
        req.put("sendsms", isRequestMsg);
        req.put("cpsstate", isFastMsg);
        String content = et_content.getText().toString().trim();
        String title = et_title.getText().toString();
        req.put("content", content);
        req.put("title", title);
        // Photo URLs are sent as the string form of whatever getUrls() returns. The document and
        // file name stay as the provider reports them when no attachment was chosen.
        req.put("picture", photoProvider.getUrls().toString());
        req.put("document", fileProvider.getFileUrl());
        req.put("fileName", fileProvider.getFileName());
        // "filter" and "cycle" are "1"/"0" depending on whether the class-only and always-play
        // boxes are checked.
        req.put("filter", cb_only_show_class.isChecked() ? "1" : "0");
        req.put("cycle", cb_always_play.isChecked() ? "1" : "0");
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps the photo provider kept for its selection grid.
        photoProvider.clearSelectBitmapList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics are keyed by version plus the class name, and each onPageStart here is
        // paired with onPageEnd in onPause.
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
