/*
 * Lets a teacher rate one student on each sub-item of an evaluation category, attach photos and
 * save the result as praise or criticism. initView reads the category and student from the intent
 * and builds one rating row per sub-item. Either save button records the sign in isCriticism and
 * opens a confirmation dialog; confirming starts the photo upload, and the provider's success
 * callback runs saveData2Server, which reads the ratings back into the category's list and posts
 * them with cmd 96, action 19. The statistics link opens the student's evaluation detail screen.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.norneren.home.bean.EvaluationTypeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生评价编辑
 */
public class StudentEvaluationQREditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * TAG serves as the request tag and, with the version prefix, as the analytics page and event
     * name.
     */
    private String TAG = StudentEvaluationQREditActivity.class.getSimpleName();

    private TextView tv_student_info;

    private LinearLayout ll_comment;

    /**
     * Category whose sub-items become the rating rows; its list also receives the chosen levels
     * and is what gets sent.
     */
    private EvaluationTypeBean bean;
    /**
     * The student being evaluated, source of the ids and names sent to the server and to the
     * statistics screen.
     */
    private StudentBean studentBean;

    /**
     * Photo picker and uploader over the grid; its upload success is what starts the save.
     */
    private Upload9PhotoProvider provider;
    /**
     * Set by whichever save button was pressed; when true every rating is sent as a negative
     * level.
     */
    private boolean isCriticism = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation_qr_edit);
        initView();
    }

    private void initView() {
        bean = getIntent().getParcelableExtra("bean");
        studentBean = getIntent().getParcelableExtra("studentBean");
        findViewById(R.id.back).setOnClickListener(this);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_student_info = (TextView) findViewById(R.id.tv_student_info);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_criticism).setOnClickListener(this);

        // Without both extras the title, statistics link, photo provider and rating rows are never
        // set up.
        if (bean != null && studentBean != null) {
            tv_common_title.setText(bean.getBigClass());
            tv_student_info.setText(studentBean.getClassName() + "\r" + studentBean.getNickname());
            tv_right.setText(R.string.statistic);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);

            provider = new Upload9PhotoProvider(this, (XGridView) findViewById(R.id.xgv_photo));
            provider.setCallback(new Upload9PhotoProvider.Callback() {
                @Override
                public void onTakePhoto(Intent intent) {
                    // The camera result returns through onActivityResult, which forwards it to the
                    // provider.
                    startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }

                @Override
                public void onSuccess() {
                    // The save request is sent only from here, after the provider reports a
                    // finished upload; onFailed does nothing, so no save happens in that case.
                    saveData2Server();
                }

                @Override
                public void onFailed() {
                }
            });

            if (bean.getList() != null && bean.getList().size() > 0) {
                initItemSmallType(bean.getList());
            }
        }
    }

    /**
     * Replaces all rows with one per sub-item, in list order; getEvaluationSmallTypeBeanList
     * relies on child i matching list item i.
     */
    private void initItemSmallType(List<EvaluationSmallTypeBean> list) {
        ll_comment.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                final EvaluationSmallTypeBean smallTypeBean = list.get(i);
                View view = getLayoutInflater().inflate(R.layout.child_student_evaluation_edit, null);
                TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                tv_item_name.setText(smallTypeBean.getContent() == null ? "" : smallTypeBean.getContent());
                final RatingBar bar = (RatingBar) view.findViewById(R.id.rbar_item_score);

                ll_comment.addView(view);
            }
        }
    }

    /**
     * Copies each row's rating into the matching sub-item as a level string. Ratings are truncated
     * to int and negated for criticism, so 3.5 stars gives "3", or "-3". Returns the category's
     * own list, changed in place.
     */
    private List<EvaluationSmallTypeBean> getEvaluationSmallTypeBeanList() {
        int childCount = ll_comment.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        List<EvaluationSmallTypeBean> list = new ArrayList<EvaluationSmallTypeBean>();
        for (int i = 0; i < childCount; ++i) {
            View view = ll_comment.getChildAt(i);
            if (view != null) {
                RatingBar rbar_item_score = (RatingBar) view.findViewById(R.id.rbar_item_score);
                if (rbar_item_score != null) {
                    int score = (int) rbar_item_score.getRating();
                    if (isCriticism) {
                        score = 0 - score;
                    }
                    String level = String.valueOf(score);
                    LogUtil.i(TAG, bean.getList().get(i).getContent() + ":" + level);
                    bean.getList().get(i).setLevel(level);
                }
            }
        }

        return bean.getList();
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any click is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_sure:
                isCriticism = false;
                showSaveDialog();
                break;
            case R.id.tv_right:
                // Builds the bean the detail screen expects from the student, with the student id
                // used for both tid and stuid and the class name for both cname and classname.
                StudentInfoBean bean = new StudentInfoBean();
                bean.setTid(studentBean.getId());
                bean.setStuid(studentBean.getId());
                bean.setPhotourl(studentBean.getPhotourl());
                bean.setNickname(studentBean.getNickname());
                bean.setClassid(studentBean.getClassid());
                bean.setCname(studentBean.getClassName());
                bean.setClassname(studentBean.getClassName());

                Intent intent = new Intent(this, StudentEvaluationDetailActivity2.class);
                intent.putExtra("bean", bean);
                // Request code 2; its result also reaches onActivityResult and is passed to the
                // provider.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.btn_criticism:
                isCriticism = true;
                showSaveDialog();
                break;
        }
    }

    /**
     * Confirmation dialog whose single button starts the photo upload; the save follows through
     * the provider callback.
     */
    private void showSaveDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否确定保存？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                provider.uploadPhoto();
            }
        });
        deleteDialog.show();
    }

    /**
     * Sends the evaluation: the base fields from getSaveDataParams plus a pricelist array with one
     * object per sub-item holding mid (only when the item has an id), priceName and level.
     * pricelist is left out for an empty list, and a JSONException is only printed while the
     * request is still sent.
     */
    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        try {
            List<EvaluationSmallTypeBean> list = getEvaluationSmallTypeBeanList();
            if (list.size() > 0) {
                JSONArray array = new JSONArray();
                for (EvaluationSmallTypeBean item : list) {
                    JSONObject object = new JSONObject();
                    if (item.getId() != null) {
                        object.put("mid", item.getId());
                    }
                    object.put("priceName", item.getContent());
                    object.put("level", item.getLevel());
                    array.put(object);
                }
                jsonObject.put("pricelist", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE
                , jsonObject, TAG
                , new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "saveData2Server: response=" + response);
                        Util.hideProgress();
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("保存成功");
                            // Result code 1 tells the caller a save succeeded; the screen stays
                            // open, so further saves are possible.
                            setResult(1);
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
                }
        );
    }

    /**
     * Base save fields: cmd 96, action 19, the student's id as tid, the category id as pid and the
     * string form of the provider's URLs. This runs only inside saveData2Server, that is after the
     * provider has reported success.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "19");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", studentBean.getId());
        req.put("classid", studentBean.getClassid());
        req.put("stuName", studentBean.getNickname());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("pid", bean.getId());
        req.put("photourl1", provider.getUrls().toString());
        return req;
    }

    /**
     * Every finish, including the back button path, leaves with the left-to-right animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to the photo provider.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name used here must match the one passed to onPageEnd in onPause so the
        // analytics page session pairs up.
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
