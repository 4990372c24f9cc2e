/*
 * Lets a teacher rate one student on a literacy project as qualified, not qualified or not joined,
 * and save that result for the student or for the whole class. initData2View builds the label and
 * title and preselects a radio button from the student's stored score. The radio listener turns
 * the choice into currentScore, and setRadioCheck highlights the matching button. Both save
 * buttons open a confirmation dialog and then call saveData2Server, which posts currentScore. On
 * success it sets result 1 and finishes. currentScore and maxScore are shared by the listener,
 * setRadioCheck and getSaveDataParams.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.LiteracyProjectBean;
import com.norneren.home.bean.StudentGradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LiteracyProjectCommentActivity extends BaseActivity
        implements View.OnClickListener {

    private String TAG = LiteracyProjectCommentActivity.class.getSimpleName();

    private RadioGroup rg_score;
    private RadioButton rb_score_qualified;
    private RadioButton rb_score_not_qualified;
    private RadioButton rb_score_not_join;
    private TextView tv_label;

    private String classId = "", className = "", year = "";
    private LiteracyProjectBean projectBean;
    private StudentGradeBean studentGradeBean;
    private int type = 2; //2-运动体质 3-艺术特长 4-心理健康
    /**
     * −1 means not joined, maxScore means qualified, and any other value means not qualified. It
     * stays 0 when nothing is selected and no numeric score was stored.
     */
    private int currentScore = 0;
    /**
     * Replaced by the project credit when that credit string is numeric; otherwise it stays 100.
     */
    private int maxScore = 100;

    private TextView tv_common_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literacy_comment2);
        initData();
        initView();
    }


    private void initData() {
        type = getIntent().getIntExtra("type", 2);
        studentGradeBean = getIntent().getParcelableExtra("studentGradeBean");
        classId = getIntent().getStringExtra("classId");
        className = getIntent().getStringExtra("className");
        year = getIntent().getStringExtra("year");
        projectBean = getIntent().getParcelableExtra("projectBean");
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_label = (TextView) findViewById(R.id.tv_label);
        rg_score = (RadioGroup) findViewById(R.id.rg_score);
        rb_score_qualified = findViewById(R.id.rb_score_qualified);
        rb_score_not_qualified = findViewById(R.id.rb_score_not_qualified);
        rb_score_not_join = findViewById(R.id.rb_score_not_join);
        // Attached here, then detached and reattached in initData2View so that preselection does
        // not run the listener.
        rg_score.setOnCheckedChangeListener(listener);

        TextView tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        TextView tv_set_other = findViewById(R.id.tv_set_other);
        tv_set_other.setVisibility(View.VISIBLE);
        tv_set_other.setOnClickListener(this);

        initData2View();

    }

    private void initData2View() {

        // If any of these is missing, the label, title and radio buttons stay untouched and
        // maxScore stays 100. studentGradeBean is not checked here.
        if(projectBean == null ||
                classId == null ||
                className == null ||
                year == null){
            return;
        }
        String pro_name = projectBean.getName() == null ?
                "" : projectBean.getName();
        String score = projectBean.getScore() == null ?
                "0" : projectBean.getScore();
        // For example, class "三班", project "跳绳" with credit "5" and range "R" gives
        // "三班\n跳绳（5学分）\nR".
        String label = className + "\n" +
                pro_name +
                "（" + score + "学分）\n" +
                projectBean.getRange();

        tv_label.setText(label);

        // Falls back to the nickname when the student name is null or empty.
        String title = studentGradeBean.getStudentName() == null ? "" : studentGradeBean.getStudentName();
        if(title.isEmpty()){
            title = studentGradeBean.getNickname() == null ?
                    "" : studentGradeBean.getNickname();
        }

        tv_common_title.setText(title);

        if( Util.isNumberString(score) ){
            maxScore = Integer.parseInt(score);
        }

        // 初始化选中状态时不触发监听
        rg_score.setOnCheckedChangeListener(null);
        // A stored "-1" checks not joined. A numeric score equal to maxScore checks qualified, and
        // any other number checks not qualified while keeping its value. For example, with
        // maxScore 5 a stored "3" stays 3 and is not recalculated to the 60% value. A null or
        // non-numeric score checks nothing and leaves currentScore at 0.
        if("-1".equals(studentGradeBean.getScore())){
            currentScore = -1;
            rb_score_not_join.setChecked(true);
        } else if( Util.isNumberString(studentGradeBean.getScore()) ){
            //有录入过分数
            currentScore = Integer.parseInt(studentGradeBean.getScore());
            if(currentScore == maxScore){
                rb_score_qualified.setChecked(true);
            } else {
                rb_score_not_qualified.setChecked(true);
            }
        }
        rg_score.setOnCheckedChangeListener(listener);

        LogUtil.i(TAG, "currentScore=" + currentScore + ",maxScore=" + maxScore);
        // Called directly because the listener was detached while the buttons were set.
        setRadioCheck();
    }

    /**
     * Resets all three buttons to the normal colour, then marks one in red. The −1 test comes
     * first. The last branch needs a checked button, so with nothing checked no button is
     * highlighted unless currentScore happens to equal maxScore.
     */
    private void setRadioCheck() {
        rb_score_qualified.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_score_not_qualified.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_score_not_join.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if(currentScore == -1){
            rb_score_not_join.setTextColor(getResources().getColor(R.color.red_light));
        } else if(currentScore == maxScore){
            rb_score_qualified.setTextColor(getResources().getColor(R.color.red_light));
        } else if(rg_score.getCheckedRadioButtonId() != -1){
            rb_score_not_qualified.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    /**
     * Not qualified is 60% of maxScore, truncated. maxScore 100 gives 60, 5 gives (int)3.0 = 3,
     * and 1 gives 0.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_score_qualified:
                    currentScore = maxScore;
                    break;
                case R.id.rb_score_not_qualified:
                    currentScore = (int)(maxScore*0.6) ;
                    break;
                case R.id.rb_score_not_join:
                    currentScore = -1;
                    break;
                default:
                    break;
            }
            LogUtil.i(TAG, "currentScore=" + currentScore );
            setRadioCheck();
        }
    };


    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click before dispatching on the view id.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                showSaveDialog();
                break;
            case R.id.tv_set_other:
                showSetOtherSaveDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The callback ignores its int argument and saves for this student only.
     */
    private void showSaveDialog() {
        DeleteDialog mdialog = new DeleteDialog(this);
        String s = "是否保存？";

        mdialog.showOneButtonSetText(getString(R.string.txt_confirm), s);
        mdialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int delete) {

                saveData2Server(false);
            }
        });

        mdialog.show();
    }

    /**
     * Same confirmation as showSaveDialog, but the save asks the server to apply the result to the
     * whole class.
     */
    private void showSetOtherSaveDialog() {
        DeleteDialog mdialog = new DeleteDialog(this);
        String s = "是否应用到全班同学？";

        mdialog.showOneButtonSetText(getString(R.string.txt_confirm), s);
        mdialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int delete) {
                saveData2Server(true);
            }
        });

        mdialog.show();
    }

    private void saveData2Server(boolean isApplyAll) {

        // Checked after confirmation, so the dialog appears even when no result is chosen; a
        // button preselected from the stored score counts as a choice.
        if(rg_score.getCheckedRadioButtonId() == -1){
            Util.toast("请先选择评价结果");
            return;
        }

        // The progress dialog is hidden in both the success and error callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getSaveDataParams(isApplyAll).getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "saveData2Server: response=" + result);
                Util.hideProgress();

                if ("0".equals(result.optString("code"))) {
                    Util.toast("保存成功");
                    // Result 1 tells the caller that a save happened; the list screen reloads on
                    // its request code regardless of the result.
                    setResult(1);
                    finish();
                } else {
                    // On a non-zero code the screen stays open so the teacher can try again.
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
     * Builds the save body: action 11 stores the result, score is currentScore as text (for
     * example "-1" for not joined or "60" for not qualified out of 100), and isApplyAll is "1" for
     * the whole class and "0" for one student.
     */
    private com.norneren.mt.client.service.JsonRequest getSaveDataParams(boolean isApplyAll) {
        com.norneren.mt.client.service.JsonRequest params = new com.norneren.mt.client.service.JsonRequest();

        params.put("cmd", "88");
        params.put("action", "11");// 保存
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());

        params.put("classId", classId);
        //评级类型
        params.put("type", String.valueOf(type));
        //评级项目id
        params.put("level", projectBean.getId());

        //学生id
        params.put("stuId", studentGradeBean.getId());

        params.put("score", String.valueOf(currentScore));
        params.put("isApplyAll", (isApplyAll ? "1" : "0"));//全班学生

        return params;
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same exit animation as the list screen so that moving back looks consistent.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and event keys are the version prefix plus this class's simple name, matching
        // onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
