/*
 * Shows one practical activity passed in through the intent, loads the students taking part from
 * the JSON service, and lets the teacher open a student's process page, the lesson-plan files, the
 * score page, or ask the server to generate the practical evaluation. The parcelable bean must be
 * set in initData before initView and setListenerToView read it, since both dereference it
 * directly. The student list, the grid adapter and the bean are shared between the network
 * callbacks and the click handlers. Both requests post to the same service with cmd "88" and
 * differ in the action value and extra fields.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.android.volley.VolleyError;
import com.jf.component.MoreTextView;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.PracticalStudentAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.PracticalActivityBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single practical activity; it implements its clicks through the base
 * activity's onClick, which is why views register this as their listener.
 */
public class PracticalDetailActivity extends BaseNotListviewActivity {
    private String TAG = PracticalDetailActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_right;
    private TextView tv_common_title;
    private ScrollView sv_content,scrollview_detail;
    //标题
    private ImageView iv_activity_icon;
    private TextView tv_title;
    private TextView tv_teacher_name;
    // 内容
    private MoreTextView tv_content;

    private TextView tv_time, tv_student_count;

    private RadioGroup rg_student_type ;
    private RadioButton rb_all,  rb_prepare,  rb_underway,  rb_result,  rb_finish;
    //学生控件
    private XGridView gridview;
    //生成，查看实践素养评价
    private TextView tv_make_comment, tv_view_comment;
    private PracticalStudentAdapter adapter;
    /**
     * Activity received from the caller under the "bean" extra; its state field is rewritten to
     * "0" locally after a successful generate call.
     */
    private PracticalActivityBean bean;

    /**
     * Ids of the five filter radio buttons in the same order as the STATE_ constants, so index 0
     * is rb_all and index 4 is rb_finish.
     */
    private int[] radioButtonIdRes;

    /**
     * Current filter index set by the radio group listener, from STATE_ALL (0) to STATE_FINISH
     * (4).
     */
    private int state = 0;
    private final int STATE_ALL = 0, STATE_PREPARE = 1, STATE_UNDERWAY = 2, STATE_RESULT = 3, STATE_FINISH = 4;

    /**
     * Backing list handed to the grid adapter; the same instance is appended to by doResult and
     * read by the item click handler.
     */
    private List<StudentBean> studentBeans = new ArrayList<StudentBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that any later view lookup finds the inflated views.
        setContentView(R.layout.activity_practical_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        bean = getIntent().getParcelableExtra("bean");
    }


    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.practical_detail);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The right-hand title action opens the lesson-plan files; its visibility is decided later
        // in initData2View.
        tv_right.setText("查看教案");

        sv_content = (ScrollView) findViewById(R.id.sv_content);
        scrollview_detail= (ScrollView) findViewById(R.id.scrollview_detail);
        iv_activity_icon = (ImageView) findViewById(R.id.iv_activity_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_content = (MoreTextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_student_count = (TextView) findViewById(R.id.tv_student_count);

        rg_student_type = (RadioGroup) findViewById(R.id.rg_student_type);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_prepare = (RadioButton) findViewById(R.id.rb_prepare);
        rb_underway = (RadioButton) findViewById(R.id.rb_underway);
        rb_result = (RadioButton) findViewById(R.id.rb_result);
        rb_finish = (RadioButton) findViewById(R.id.rb_finish);
        // Kept in the same order as the radio buttons so setRadioTextColor can compare each entry
        // with the checked id.
        radioButtonIdRes = new int[]{
                R.id.rb_all,
                R.id.rb_prepare,
                R.id.rb_underway,
                R.id.rb_result,
                R.id.rb_finish
        };//对应id数组

        gridview = (XGridView) findViewById(R.id.gridview);
        tv_make_comment = (TextView) findViewById(R.id.tv_make_comment);
        tv_view_comment = (TextView) findViewById(R.id.tv_view_comment);

        // Shows a count of 0 until the student list arrives from the server.
        tv_student_count.setText(getString(R.string.participation_of_stuent, 0));
        initData2View();
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        iv_activity_icon.setOnClickListener(this);
        // A state of "0" marks an evaluation that has already been generated, so the button is
        // greyed and relabelled and gets no click listener; any other state makes it clickable.
        if ("0".equals(bean.getState())) {
            tv_make_comment.setBackgroundColor(Color.parseColor("#646464"));
            tv_make_comment.setText(R.string.made_practical_comment);
        } else {
            tv_make_comment.setOnClickListener(this);
        }
        tv_view_comment.setOnClickListener(this);

        // Each change recolours all five buttons, then maps the checked id to a filter index; an
        // id outside the five cases leaves state unchanged.
        rg_student_type .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { //RadioGroup的选中事件
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setRadioTextColor(checkedId);
                switch (checkedId) {
                    case R.id.rb_all:
                        LogUtil.i(TAG, "全部");
                        state = STATE_ALL;
                        break;
                    case R.id.rb_prepare:
                        LogUtil.i(TAG, "准备中");
                        state = STATE_PREPARE;
                        break;
                    case R.id.rb_underway:
                        LogUtil.i(TAG, "进行中");
                        state = STATE_UNDERWAY;
                        break;
                    case R.id.rb_result:
                        LogUtil.i(TAG, "成果");
                        state = STATE_RESULT;
                        break;
                    case R.id.rb_finish:
                        LogUtil.i(TAG, "完成");
                        state = STATE_FINISH;
                        break;
                }
            }
        });
        // Checked after the listener is attached so the initial selection can pass through the
        // same recolouring and state update.
        rb_all.setChecked(true);
    }
    /*
 * 根据选中的RadioButton改变颜色
 */
    private void setRadioTextColor(int checkedId) {//点击选中则TextView变色，未选中则TextView不变色
        // Looks each id up again rather than using the fields; only views that really are
        // RadioButtons are recoloured, the checked one red_light and the rest way_text.
        for (int i = 0; i < radioButtonIdRes.length; i++) {//遍历数组
            View view = findViewById(radioButtonIdRes[i]);//找到数组中对应的按钮对象
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButtonIdRes[i] == checkedId) {//如果数组元素等于选中按钮id,则字体变为“颜色”
                    radioButton.setTextColor(getResources().getColor(R.color.red_light));
                } else {//未选中按钮恢复默认颜色
                    radioButton.setTextColor(getResources().getColor(R.color.way_text));
                }
            }

        }
    }

    /**
     * Fills the header views from the bean, substituting "未设置" for an empty title, content or
     * teacher name.
     */
    private void initData2View() {
        if (bean == null) {
            LogUtil.d(TAG, "数据为空");
        }
        ImageLoader.getInstance().displayImage(bean.getPhotourl(), iv_activity_icon, Util.getListviewDisplayImageOptions());
        tv_title.setText(TextUtils.isEmpty(bean.getTitle()) ? "未设置" : bean.getTitle());
        tv_content.setText(TextUtils.isEmpty(bean.getContent()) ? "未设置" : bean.getContent());
        // Called after setText so the expandable text view works on the new content.
        tv_content.post();
        tv_teacher_name.setText(TextUtils.isEmpty(bean.getTeacher_name()) ? "未设置" : bean.getTeacher_name());
        String begin_time = "";
        String end_time = "";
        // Empty or null times become "" so the concatenation below never prints "null".
        begin_time = TextUtils.isEmpty(bean.getBegin_time()) ? "" : bean.getBegin_time();
        end_time = TextUtils.isEmpty(bean.getEnd_time()) ? "" : bean.getEnd_time();
        // Strips the seconds suffix, e.g. "08:30:00.0" becomes "08:30"; the check requires the
        // match to start after index 0, and replace removes every occurrence.
        if (begin_time.indexOf(":00.0") > 0) {
            begin_time = begin_time.replace(":00.0", "");
        }
        if (end_time.indexOf(":00.0") > 0) {
            end_time = end_time.replace(":00.0", "");
        }
        tv_time.setText(begin_time + " 至 " + end_time);

        // The lesson-plan action is shown only when the bean's oper is "2"; every other value
        // hides it.
        if ("2".equals(bean.getOper())) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        // Blocking progress is shown here and hidden in both callbacks, so each outcome must call
        // hideProgress.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // Only the success path parses students; a network error just reports a toast and
                // leaves the grid as it was.
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        // Fetch request: the pid falls back to "" when the bean or its id is missing, so the
        // request is still sent.
        req.put("cmd", "88");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        String pid = "";
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            pid = bean.getId();
        }
        req.put("pid", pid);
        return req;
    }

    private void  doResult(JSONObject response) {
        // Anything other than code "0" is ignored without feedback.
        String status = response.optString("code");
        if ("0".equals(status)) {
            try {
                JSONArray jsonArray = response.getJSONArray("body");
                // Each element of "body" becomes one StudentBean holding its tid as id, name and
                // mobile; the results are appended to studentBeans without clearing it first.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StudentBean bean = new StudentBean();
                    bean.setId(jsonObject.optString("tid"));
                    bean.setName(jsonObject.optString("name"));
                    bean.setTmobile(jsonObject.optString("mobile"));
                    studentBeans.add(bean);
                }
                // The count is taken from the whole list after appending, e.g. 3 students in body
                // and an empty list gives "3".
                int size = studentBeans.size();
                LogUtil.i(TAG, "studentBeans size = " + size);
                tv_student_count.setText(getString(R.string.participation_of_stuent, size));
                // With no students the grid is left without an adapter.
                if (size > 0) {
                    initData2GridView();
                }
            } catch (JSONException e) {
                // A malformed body stops parsing at that element; students already added stay in
                // the list but the count and grid are not updated.
                e.printStackTrace();
            }
        }
    }

    private void initData2GridView() {
        // The adapter and click listener are created once; later results only rebind the same
        // list.
        if (adapter == null) {
            adapter = new PracticalStudentAdapter(this, studentBeans, R.layout.item_sign_list);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Corrects for an offset between position and id: position 1 with id 0 gives
                    // 0, while position 2 with id 2 stays 2.
                    int realPosition = position > id ? position - 1 : position;//实际加1才是当前item的position

                    LogUtil.d(TAG, "realPosition=" + realPosition);
                    // A negative result would index before the list, so such clicks are ignored.
                    if (realPosition >= 0) {
                        StudentBean studentBean = studentBeans.get(realPosition);
                        Intent intent = new Intent(PracticalDetailActivity.this, PracticalProcessMainActivity.class);
                        // Passes the activity id and the tapped student's id and name to the
                        // process screen.
                        intent.putExtra("pid", bean.getId());
                        intent.putExtra("stuid", studentBean.getId());
                        intent.putExtra("stuName", studentBean.getName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }
            });
        } else {
            adapter.bindData(studentBeans);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The file screen opens only when the bean has a non-null id.
                if (bean.getId() != null) {
                    Intent intent1 = new Intent(this, PracticalPPTFileActivity.class);
                    intent1.putExtra("id", bean.getId());
                    startActivity(intent1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.iv_activity_icon:
                // Opens the single cover image in the image browser at index 0, and only when a
                // photo URL exists.
                if (!TextUtils.isEmpty(bean.getPhotourl())) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(bean.getPhotourl());
                    Util.imageBrower(this, 0, urls);
                }
                break;
            case R.id.tv_make_comment:
                LogUtil.i(TAG, "生成实践素养评价");
                // Without a linked qeid the generate request cannot be built, so the user is told
                // instead of seeing the dialog.
                if (TextUtils.isEmpty(bean.getQeid())) {
                    Util.toast("该实践活动尚未关联综合素养。");
                } else {
                    initMakeCommentDialog();
                }
                break;
            case R.id.tv_view_comment:
                LogUtil.i(TAG, "查看实践素养评价");
                Intent intent = new Intent(this, PracticalScoreActivity.class);
                intent.putExtra("pid", bean.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * 生成实践素养评价dialog
     */
    private void initMakeCommentDialog() {
        // A one-button confirmation; its callback's selectItem argument is ignored and any
        // callback starts the request.
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = getString(R.string.are_you_sure_to_make_practical_activity);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);

        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int selectItem) {
                makeComment2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * 生成实践素养评价
     */
    private void makeComment2Server() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject jsonObject = getMakeCommentParams().getJsonObject();
        LogUtil.d(TAG, "makeComment2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "makeComment2Server: response=" + response);
                String status = response.optString("code");
                // On code "0" the button is greyed, relabelled and disabled, and the bean's state
                // is set to "0", matching what setListenerToView shows for a finished evaluation.
                if ("0".equals(status)) {
                    Util.toast("生成成功");
                    tv_make_comment.setBackgroundColor(Color.parseColor("#646464"));
                    tv_make_comment.setText(R.string.made_practical_comment);
                    tv_make_comment.setEnabled(false);
                    bean.setState("0");
                } else {
                    Util.toast("生成失败");
                    Util.hideProgress();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Generate request: same command as the fetch with action "8", plus the linked quality id,
     * operator name, year, school and class taken from the bean and the logged-in user.
     */
    private JsonRequest getMakeCommentParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "8");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        String pid = "";
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            pid = bean.getId();
        }
        req.put("pid", pid);
        // An empty qeid is sent as "" rather than null, though onClick only reaches this path when
        // it is non-empty.
        req.put("qeid", TextUtils.isEmpty(bean.getQeid()) ? "" : bean.getQeid());//关联素养id
        req.put("opername", getApp().getMy().getUserName());//操作人姓名
        req.put("yearid", bean.getYearid());//年级id
        req.put("sid", getApp().getMy().getSid());//学校id
        req.put("classid", bean.getClassid());//班级id
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse slide animation so leaving mirrors the right-to-left entry used when opening
        // screens from here.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page and session timing started in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
