/*
 * Edits one existing student evaluation passed in the intent: it shows the student's name and
 * stored star rating, fetches the evaluation label options from the server, and lays them out as a
 * grid of tappable text views. It then saves the chosen label with a positive or negative rating,
 * or deletes the record after a dialog confirms it. initView loads the bean and starts the label
 * query, and the query callback fills smallTypeData and calls addLabelToView. LabelClickListener
 * keeps selectData and currentTextView in step with the highlighted label, and checkData allows a
 * save only when both lists are non-empty. A successful save or delete calls setResult(1) and
 * finishes the screen.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.norneren.home.bean.StudentEvaluationBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEvaluationPersonEditActivity extends BaseActivity implements OnClickListener {
    /**
     * Serves as the request tag passed to MyRequest and, prefixed with UmengEventKey.mxVersion, as
     * the analytics page name.
     */
    private String TAG = StudentEvaluationPersonEditActivity.class.getSimpleName();
    private LinearLayout ll_comment;
    private RatingBar rbar_score;
    private LabelClickListener labelClickListener;
    private StudentEvaluationBean bean;
    /**
     * Label options from the last successful query; they are cleared and refilled each time, and
     * checkData treats an empty list as no options loaded.
     */
    private List<EvaluationSmallTypeBean> smallTypeData = new ArrayList<>();
    /**
     * Number of labels per grid row; it is also the divisor for each label's width in
     * addLabelToView.
     */
    private int numColumns = 4;
    /**
     * Labels currently selected. With isMultiSelect false, every label tap clears the list and
     * re-adds one entry, so it holds zero or one item. getSaveDataParams reads only index 0.
     */
    private ArrayList<EvaluationSmallTypeBean> selectData = new ArrayList<>();
    private boolean isMultiSelect = false;//标签是否支持多选,true为支持,false为不支持,默认不支持
    private boolean isCriticism = false;//是否为批评,默认不是
    /**
     * The view last tapped, or restored as selected during layout; in single-select mode it is
     * restyled as unselected when a different label is tapped.
     */
    private TextView currentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation_person_edit);
        initView();
    }

    private void initView() {
        // The listeners below are attached before the null check; a missing bean just finishes the
        // screen without querying labels.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("修改");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.delete);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        rbar_score = (RatingBar) findViewById(R.id.rbar_score);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_criticism).setOnClickListener(this);
        labelClickListener = new LabelClickListener();
        if (bean == null) {
            finish();
        } else {
            if (TextUtils.isEmpty(bean.getNickname())) {
                tv_name.setVisibility(View.GONE);
            } else {
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(bean.getNickname());
            }
            // An empty level becomes "0", and a string rejected by Util.isNumberString also leaves
            // level at 0. Math.abs lets a criticism stored as a negative level (for example "-3",
            // if it passes the check) show as 3 stars.
            String levelStr = TextUtils.isEmpty(bean.getLevel()) ? "0" : bean.getLevel();
            int level = 0;
            if (Util.isNumberString(levelStr)) {
                level = Integer.parseInt(levelStr);
            }
            // A level of 0 leaves the RatingBar at its layout default.
            if (level != 0) {
                rbar_score.setRating(Math.abs(level));
            }
            querySmallTypeDataByServer();
        }
    }

    /**
     * Clears ll_comment and rebuilds it as horizontal rows of numColumns fixed-width labels; it is
     * called from the query callback once smallTypeData is filled.
     */
    private void addLabelToView(List<EvaluationSmallTypeBean> data) {
        ll_comment.removeAllViews();
        LinearLayout lineLinear = new LinearLayout(this);
        int marginDip = Util.dip2px(StudentEvaluationPersonEditActivity.this, 5);
        // Each label has a left and a right margin, so four labels use eight margins and two more
        // are kept as slack; for example, a screen width of 1080 px with 15 px margins gives (1080
        // - 150) / 4 = 232 px per label.
        int tvWidth = (Util.screenWidth - marginDip * 10) / numColumns;
        LayoutParams lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineLp.topMargin = marginDip;
        lineLp.bottomMargin = marginDip;
        for (int i = 0; i < data.size(); i++) {
            EvaluationSmallTypeBean bean = data.get(i);
            TextView itemTextview = new TextView(this);
            LayoutParams itemLp = new LayoutParams(tvWidth, LayoutParams.WRAP_CONTENT);
            itemLp.leftMargin = marginDip;
            itemLp.rightMargin = marginDip;
            itemTextview.setPadding(0, marginDip, 0, marginDip);
            itemTextview.setGravity(Gravity.CENTER);
            // Restores the highlight from selectData, which relies on EvaluationSmallTypeBean
            // equality; currentTextView is set so a later single-select tap can un-highlight this
            // view.
            if (selectData.contains(bean)) {
                currentTextView = itemTextview;
                itemTextview.setTextColor(getResources().getColor(R.color.white));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
            } else {
                itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
            }
            // The id is stored as the tag and read back as a String by LabelClickListener, which
            // rebuilds the bean from it and the label text.
            itemTextview.setTag(bean.getId());
            itemTextview.setOnClickListener(labelClickListener);
            itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);// 编辑标签字体大小
            String name = bean.getContent();
            itemTextview.setText(name);
            lineLinear.addView(itemTextview, itemLp);
            // A row is added after every fourth label, for example after indexes 3 and 7.
            if ((i + 1) % numColumns == 0) {
                ll_comment.addView(lineLinear, lineLp);
                lineLinear = new LinearLayout(this);
                lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lineLp.topMargin = marginDip;
                lineLp.bottomMargin = marginDip;
            }
        }
        // Adds the last, partial row; when the label count is zero or a multiple of numColumns,
        // this row is empty.
        ll_comment.addView(lineLinear, lineLp);
    }

    @Override
    public void onClick(View v) {
        // Both submit buttons go through checkData; isCriticism is set first because
        // getSaveDataParams reads it to choose the sign of the level.
        switch (v.getId()) {
            case R.id.back://返回
                onBackPressed();
                break;
            case R.id.btn_sure://鼓励
                isCriticism = false;
                checkData();
                break;
            case R.id.tv_right://删除
                showDialog();
                break;
            case R.id.btn_criticism://批评
                isCriticism = true;
                checkData();
                break;
        }
    }

    /**
     * 提交检测本地数据合法性
     */
    private void checkData() {
        // The missing-options message takes precedence over the nothing-selected message.
        if (smallTypeData.size() == 0) {
            Util.toast("未获取到评价选项");
        } else if (selectData.size() == 0) {
            Util.toast("请选择评价选项");
        } else {
            saveData2Server();
        }
    }

    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否删除学生评价记录？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int i) {
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    protected void querySmallTypeDataByServer() {
        JSONObject request = getSmallTypeDataParams().getJsonObject();
        LogUtil.i(TAG, "querySmallTypeDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "querySmallTypeDataByServer:" + response.toString());
                // Only a "0" code with a body array replaces the options and rebuilds the grid;
                // other responses change nothing and show no message.
                if ("0".equals(response.optString("code"))) {
                    JSONArray jsonArray = response.optJSONArray("body");
                    if (jsonArray != null) {
                        smallTypeData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // An entry that is not an object is skipped, and optString turns a
                                // missing id or content into an empty string.
                                JSONObject object = jsonArray.getJSONObject(i);
                                EvaluationSmallTypeBean smallTypeBean = new EvaluationSmallTypeBean();
                                smallTypeBean.setId(object.optString("id"));
                                smallTypeBean.setContent(object.optString("content"));
                                smallTypeData.add(smallTypeBean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtil.i(TAG, "smallTypeData size " + smallTypeData.size());
                        addLabelToView(smallTypeData);
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * The query, save and delete requests all send cmd 96 with the same tid and cid and differ in
     * action (18, 17, 16); this one adds only the bean's pid.
     */
    private JsonRequest getSmallTypeDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "18");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("pid", bean.getPid());
        return req;
    }

    private void saveData2Server() {
        // The progress indicator shown here is hidden in both the success and the error callback.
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
                    // Result code 1 tells the launching screen the record changed; the delete path
                    // returns the same code.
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

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "17");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        req.put("stu_id", bean.getStuid());
        req.put("pid", bean.getPid());
        // Only the first selected label is sent, even if multi-select were enabled.
        req.put("mid", selectData.get(0).getId());
        String level;
        // The rating is truncated to an int and negated for criticism: 3.5 stars saved as
        // criticism becomes "-3", and 0 stars becomes "0" either way.
        if (isCriticism) {
            level = String.valueOf(-(int) rbar_score.getRating());
        } else {
            level = String.valueOf((int) rbar_score.getRating());
        }
        req.put("level", level);
        return req;
    }

    private void delData2Server() {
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
     * Deleting identifies the record by its id and student id only; no pid or label is sent.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "16");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        req.put("stu_id", bean.getStuid());
        return req;
    }

    /**
     * Handles taps on the generated labels, updating both the highlight and selectData; it is
     * shared by every label view.
     */
    private class LabelClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            TextView textView = (TextView) view;
            // A fresh bean is built from the tag and text, so finding it in selectData depends on
            // bean equality, not on object identity.
            EvaluationSmallTypeBean bean = new EvaluationSmallTypeBean();
            bean.setId(id);
            bean.setContent(textView.getText().toString());
            // In single-select mode the previous view is un-highlighted and the list cleared
            // before the toggle below. Tapping the selected label again therefore re-adds it and
            // keeps it highlighted; only multi-select mode can deselect.
            if (!isMultiSelect) {
                if (currentTextView != null) {
                    if (!(textView == currentTextView)) {
                        currentTextView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                        currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                    }
                }
                if (selectData.size() > 0) {
                    selectData.clear();
                }
            }
            currentTextView = textView;
            // Toggles this label: an absent bean is highlighted and added, and a present one is
            // restyled and removed.
            if (!selectData.contains(bean)) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                selectData.add(bean);
            } else {
                textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                selectData.remove(bean);
            }
        }

    }

    @Override
    public void finish() {
        // The slide animation applies to every finish, including the one triggered by a missing
        // bean and those after a save or delete.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with onPageEnd in onPause under the same mxVersion-prefixed
        // name, and each resume also logs an event.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          // 统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session timing begun in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
