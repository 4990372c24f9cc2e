/*
 * Screen for posting a dining review: the user writes text, picks one of three ratings and may
 * attach photos, then taps the add button. Submission runs in two stages: checkData rejects blank
 * text, otherwise the photo provider uploads the photos, and only its success callback calls
 * submitData2Server, which posts a JSON request built by getParams_2. The rating lives in the
 * shared field type, which is seeded from an intent extra and then kept in step with the radio
 * group. A server code of "0" sets result 1 and closes the screen, while leaving by back always
 * goes through a confirmation dialog.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import org.json.JSONObject;

/**
 * 发布就餐评价
 */
public class PublishDinnerCommentActivity extends LemePLVBaseActivity {
    /**
     * TAG
     */
    private String TAG = PublishDinnerCommentActivity.class.getSimpleName();
    /**
     * title
     */
    private TextView tv_title;
    /**
     * back button
     */
    private ImageView back;
    /**
     * Title-bar action that starts the submit flow; it is made visible and labelled in initView.
     */
    private TextView add_tv;
    private EditText et_feed_content;
    /**
     * 放弃发布提示
     */
    private DeleteDialog deleteDialog;
    /**
     * Handles photo selection, camera capture and upload; its onSuccess callback is the only
     * caller of submitData2Server, and its URLs feed the photourl parameter.
     */
    private Upload9PhotoProvider photoProvider;
    private RadioGroup group;
    /**
     * Rating sent as the type parameter: 1 excellent, 2 good, 3 so-so. It defaults to 1 when the
     * caller passes no extra.
     */
    private int type = 1;
    /**
     * When false, initView hides the comment-item layout.
     */
    private boolean showCommentItem = true;

    /**
     * Opens this screen with request code 1 so the caller can look for result code 1 after a
     * successful save.
     */
    public static void navigation(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, PublishDinnerCommentActivity.class);
        fromActivity.startActivityForResult(intent, 1);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dinner_comment);
        initActivity();
        initDeleteDialog();
    }

    @Override
    protected void initData() {
        super.initData();
        // initView reads type and showCommentItem, so these extras only take effect if they are
        // read before it runs.
        type = getIntent().getIntExtra("type", 1);
        showCommentItem = getIntent().getBooleanExtra("showCommentItem", true);
    }

    //放弃发布提示
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        // Confirming the dialog discards the draft: the keyboard is hidden and the screen finishes
        // with the reverse slide animation, without setting a result. The position argument is
        // ignored.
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
        et_feed_content = (EditText) findViewById(R.id.et_feed_content);
        // Emoji are filtered out as they are typed, so they never reach the content parameter.
        et_feed_content.setFilters(new InputFilter[]{new EmojiFilter()});//过滤表情
        add_tv.setVisibility(View.VISIBLE);
        add_tv.setText("添加");
        tv_title.setText("添加就餐评价");
        setRadioGroup();
        LinearLayout ll_comment_item = (LinearLayout) findViewById(R.id.ll_comment_item);
        ll_comment_item.setVisibility(showCommentItem ? View.VISIBLE : View.GONE);

        initPhotoProvider();
    }

    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                //拍照
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            // Upload has to finish before the request is built, because getParams_2 reads the
            // uploaded URLs.
            @Override
            public void onSuccess() {
                submitData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void setRadioGroup() {
        group = (RadioGroup) findViewById(R.id.radioGroup);
        // Checks the button matching type; for example, an extra of 2 selects rb_good. Any value
        // other than 1 or 2 selects rb_soso.
        if(type==1)
            group.check(R.id.rb_excellent);
        else if(type==2)
            group.check(R.id.rb_good);
        else
            group.check(R.id.rb_soso);
        // The listener is attached after the initial check, so it does not fire for the preset
        // selection; after that, each user choice rewrites type.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_excellent:
                        type = 1;
                        break;
                    case R.id.rb_good:
                        type = 2;
                        break;
                    case R.id.rb_soso:
                        type = 3;
                        break;
                }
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
        switch (view.getId()) {
            case R.id.back:
                // The toolbar back button and the system back key both lead to the same
                // confirmation dialog.
                deleteDialog.show();
                break;
            case R.id.tv_add:
                checkData();
                break;
        }
    }

    private void checkData() {
        String content = et_feed_content.getText().toString().trim();
        // The trimmed text is tested, so input made only of spaces is rejected like empty input,
        // and no photos are uploaded in that case.
        if (TextUtils.isEmpty(content)) {
            Util.toast("请输入评价内容");
        } else {
            photoProvider.uploadPhoto();
        }
    }

    private void submitData2Server() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        // The progress indicator is hidden in both the success and the error callback.
        Util.showProgress(PublishDinnerCommentActivity.this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                hideSoftInputView();
                // Only a code of "0" counts as saved. Any other code, or a missing one (optString
                // then gives an empty string), shows the failure toast and keeps the screen open.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(getString(R.string.ok_save_success));
                    // Result 1 tells a caller that opened this screen via navigation that a review
                    // was saved.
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
     * Builds the publish request. Content is trimmed the same way checkData tested it, and type is
     * sent as a decimal string, for example "3" for so-so.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", ActionUtils.ACTION_DEYU_PUBLISH);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("photourl", photoProvider.getUrls().toString());
        req.put("sid", getApp().getMy().getSid());
        req.put("content", et_feed_content.getText().toString().trim());
        req.put("type", String.valueOf(type));
        req.put("uid", getApp().getMy().getId());
        return req;
    }

    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Clears the provider's selected bitmap list before the activity is torn down.
        photoProvider.clearSelectBitmapList();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result, including the LemiActivity.TAKE_PHOTO camera capture, to the
        // photo provider, which drives the photo flow.
        photoProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        // The page start/end and resume/pause calls are paired across onResume and onPause so
        // analytics can measure time on this page; the page name is TAG prefixed with the version
        // key.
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
