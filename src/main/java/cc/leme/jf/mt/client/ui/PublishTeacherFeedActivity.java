/*
 * Lets a teacher pick a student, choose one of four ratings, type a comment and attach photos,
 * then posts them as a cmd "33" JSON request. Tapping the add label runs checkData, which starts
 * the photo upload only when a student is set and the comment is not blank. The upload provider's
 * onSuccess callback then calls submitData2Server, so posting always comes after the upload and
 * never straight from the click. The rating is held in score and the chosen student in
 * studentBean; both are read only when the request is built. The back icon and the system back key
 * both open a confirm dialog instead of leaving directly.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.activity.SelectSingleStudentActivity;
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
 * 添加评语
 */
public class PublishTeacherFeedActivity extends LemePLVBaseActivity {
    /**
     * Serves as the log tag, the request tag passed to MyRequest, and the suffix of the analytics
     * page name.
     */
    private String TAG = "PublishTeacherFeedActivity";
    private ImageView back;
    private TextView tv_title;
    private RadioGroup group;
    private TextView add_tv,tv_student_name;
    private EditText et_feed_content;
    private Upload9PhotoProvider photoProvider;
    private DeleteDialog deleteDialog;
    /**
     * Starts at "优" to match the button that setRadioGroup checks at start-up, because the change
     * listener only runs on later changes.
     */
    private String score="优" ;
    /**
     * Stays null until a student comes back through onActivityResult; checkData refuses to submit
     * while it is null, and getParams_2 relies on that.
     */
    private StudentBean studentBean;

    /**
     * Starts this screen with request code 1, and after a successful save it sets result code 1,
     * so the caller can tell that a comment was added.
     */
    public static void navigation(Activity fromActivity
            ) {
        Intent intent = new Intent(fromActivity, PublishTeacherFeedActivity.class);
        fromActivity.startActivityForResult(intent,1);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_teacher_feed);
        initActivity();
        initDeleteDialog();
    }

    /**
     * The dialog's single button leaves the screen and ignores its position argument. Hiding the
     * keyboard first stops it from staying open over the previous screen.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        add_tv = (TextView) findViewById(R.id.tv_add);
        et_feed_content = (EditText) findViewById(R.id.et_feed_content);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        et_feed_content.setFilters(new InputFilter[]{new EmojiFilter()});
        add_tv.setVisibility(View.VISIBLE);
        add_tv.setText("添加");
        tv_title.setText("添加评语");
        setRadioGroup();
        initPhotoProvider();
    }

    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this,xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The provider builds this intent; its result comes back through onActivityResult,
                // which passes every result to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Reached only after the upload succeeds, so the request is built when the
                // provider's URL list is complete.
                submitData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void setRadioGroup() {
        group = (RadioGroup) findViewById(R.id.radioGroup);
        group.check(R.id.rb_excellent);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // Any other id leaves score unchanged.
                switch (checkedId){
                    case R.id.rb_excellent:
                        score="优";
                        break;
                    case R.id.rb_good:
                        score="良";
                        break;
                    case R.id.rb_soso:
                        score="中";
                        break;
                    case R.id.rb_bad:
                        score="差";
                        break;
                }

            }
        });
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        tv_student_name.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        hideSoftInputView();
        switch (view.getId()){
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_add:
                checkData();
                break;
            case R.id.tv_student_name:
                // The picker receives the current student, which is null before the first pick.
                SelectSingleStudentActivity.navigation(this,studentBean,"请选择学生");
                break;
        }
    }

    /**
     * The checks run in order, so when neither a student nor text is given only the student prompt
     * is shown.
     */
    private void checkData() {
        if (studentBean == null) {
            Util.toast("请选择学生");
        } else if (TextUtils.isEmpty(et_feed_content.getText().toString().trim())) {
            Util.toast("请输入评语");
        } else {
            // Nothing is posted here; the post starts in the provider's onSuccess callback once
            // the photos are uploaded.
            photoProvider.uploadPhoto();
        }
    }

    private void submitData2Server() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG,"submitData2Server: requestParams="+ jsonObject);
        Util.showProgress(this,getString(R.string.progress_requesting),false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG,"submitData2Server: response="+response);
                // Code "0" means saved. Any other code, including a missing one (optString returns
                // ""), shows the failure toast and keeps the screen open for another try.
                if ("0".equals(response.optString("code"))){
                    Util.toast(getString(R.string.ok_save_success));
                    setResult(1);
                    finish();
                }else {
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // The progress dialog is hidden on both the success and error paths, so it never
                // stays open after a reply.
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }
    /**
     * Needs a non-null studentBean, which checkData ensures. testname holds the comment trimmed
     * the same way as the emptiness check, and picture holds the toString of the provider's URL
     * list.
     */
    private JsonRequest getParams_2(){
        JsonRequest req = new JsonRequest();
        req.put("cmd","33");
        req.put("action",ActionUtils.ACTION_TWO);
        req.put("tid", studentBean.getId());//学生id
        req.put("cid", getApp().getCid());
        req.put("classid", studentBean.getClassid());//班级id
        req.put("opername", getApp().getMy().getUserName());//姓名
        req.put("score", score);//分数
        req.put("picture", photoProvider.getUrls().toString());//图片
        req.put("sid", getApp().getMy().getSid());
        req.put("testname", et_feed_content.getText().toString().trim());//评语内容
        return req;
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirm dialog as the back icon, never straight to
        // finish.
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Frees the provider's selected bitmaps before the base class tears down.
        photoProvider.clearSelectBitmapList();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on for every request code before the switch, so photo results reach the provider.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // A returned "bean" extra replaces the student. With null data the earlier choice and
            // its label stay as they were.
            case 1:
                if(data!=null){
                    studentBean = data.getParcelableExtra("bean");
                }
                if (studentBean!=null){
                    tv_student_name.setText(studentBean.getName());
                }
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG, and onPause ends the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+(TAG));
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+(TAG));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+(TAG));
        MobclickAgent.onPause(this);
    }
}
