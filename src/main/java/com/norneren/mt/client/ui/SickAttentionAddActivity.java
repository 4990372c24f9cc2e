/*
 * Records a sick-leave entry for one student and submits it to the server. The student comes back
 * from a picker screen through onActivityResult, symptoms come from the reason dialog through
 * onInputComplete, and the disease comes from a label dialog. The leave start time comes from a
 * date-time picker, and the half or whole day from two toggle labels. These choices are held in
 * fields until the submit button runs checkData, which validates them and then has getUpdateParams
 * turn them into one request. Leaving by the back icon or the system back key always goes through
 * a confirmation dialog.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectLabelDialog;
import com.norneren.dialog.SelectSicnReasonDialog;
import com.norneren.home.activity.SelectSingleStudentActivity;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病假登记
 */
public class SickAttentionAddActivity extends LemePLVBaseActivity implements SelectSicnReasonDialog.SumbitInputListener {

    /**
     * Used both as the log tag and as the request tag handed to MyRequest.requestPost.
     */
    private String TAG="SickAttentionAddActivity";

    //选择时间
    private TimePickerView pvTime;

    /**
     * Created on the first tap of the disease field and reused after that, so its callback is
     * wired only once.
     */
    private SelectLabelDialog selectLabelDialog;

    private DeleteDialog deleteDialog;

    /**
     * A fresh instance is made on every tap of the reason field, seeded with the current
     * otherReason.
     */
    private SelectSicnReasonDialog selectSicnReasonDialog;
    //选择学生
    public static final int REQUESTCODE = 2; //请求码

    private TextView tv_student_name,tv_student_class,tv_sick_time,//
    tv_sick_reason,tv_sick_day_one,tv_sick_day_two,//
    tv_common_title,mFinish,et_sick_name;

    /**
     * Stays null until a student is returned from the picker; checkData refuses to submit while it
     * is null, which getUpdateParams relies on.
     */
    private StudentBean studentBean;

    /**
     * Disease choices, built once by getSickList and cached here.
     */
    private ArrayList<LabelBean> list=null;

    private List<LabelBean> mLabelDatas;

    private ImageView back;

    private RadioGroup rg_sex,rg_visited;

    /**
     * Free-text reason from the reason dialog; when it is non-empty it replaces any chosen labels.
     */
    private String otherReason="";

    private View ly_sick_name;

    /**
     * builder holds the comma-joined label ids and builderName the matching names, in the same
     * order; both are rebuilt on each onInputComplete and read by getUpdateParams.
     */
    private StringBuilder builder=new StringBuilder(),builderName=new StringBuilder();

    /**
     * Sent as "days"; the two day labels switch it between "0.5" and "1".
     */
    private String sickTime = "0.5";

    /**
     * Sent as "heal" and "sex"; the radio-group listeners below set them to "0" or "1".
     */
    private String visited="0",sex="0";

    //疾病ID
    private String diseaseid="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sick_add);
        initActivity();
        initDeleteDialog();
    }

    /**
     * One dialog serves both the back icon and onBackPressed; its only button hides the keyboard,
     * finishes the screen and plays the left-to-right exit animation.
     */
    private void initDeleteDialog() {
        deleteDialog=new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    protected void initData() {
        initDateDialog();
    }

    protected void initView() {
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_student_class = (TextView) findViewById(R.id.tv_student_class);

        tv_sick_reason = (TextView) findViewById(R.id.tv_sick_reason);
        tv_sick_time = (TextView) findViewById(R.id.tv_sick_time);

        tv_sick_day_one = (TextView) findViewById(R.id.tv_sick_day_one);
        tv_sick_day_two = (TextView) findViewById(R.id.tv_sick_day_two);

        tv_sick_time = (TextView) findViewById(R.id.tv_sick_time);

        rg_sex=(RadioGroup)findViewById(R.id.rg_sex);
        rg_visited=(RadioGroup)findViewById(R.id.rg_visited);

        ly_sick_name=findViewById(R.id.ly_sick_name);
        et_sick_name=(TextView) findViewById(R.id.et_sick_name);

        back=(ImageView)findViewById(R.id.back);

        tv_common_title=(TextView)findViewById(R.id.tv_common_title);
        tv_common_title.setText("病假登记");

        mFinish=(TextView)findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("提交");
    }

    protected void setListenerToView() {
        tv_student_name.setOnClickListener(this);
        tv_sick_reason.setOnClickListener(this);
        tv_sick_time.setOnClickListener(this);
        tv_sick_day_one.setOnClickListener(this);
        tv_sick_day_two.setOnClickListener(this);
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        et_sick_name.setOnClickListener(this);

        // Maps the checked radio id to "0" or "1"; any other id leaves sex unchanged.
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_man:  // 男
                        sex="0";
                        break;
                    case R.id.rb_woman:  // 女
                        sex="1";
                        break;
                    default:
                        break;
                }
            }
        });

        // Besides setting visited, this shows or hides the disease-name row. Hiding the row does
        // not clear et_sick_name or diseaseid, so getUpdateParams still sends whatever was chosen
        // before.
        rg_visited.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_no:  // 否
                        visited="0";
                        ly_sick_name.setVisibility(View.GONE);
                        break;
                    case R.id.rb_yes:  // 是
                        visited="1";
                        ly_sick_name.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected void requestNetworkData() {

    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_student_name:
                // The chosen student arrives in onActivityResult with result code 1.
                SelectSingleStudentActivity.navigation(this, studentBean,null);// 选择学生
                break;
            case R.id.tv_sick_reason:
                selectSicnReasonDialog=new SelectSicnReasonDialog(otherReason,this);
                selectSicnReasonDialog.setCancelable(false);
                selectSicnReasonDialog.showDialog(getFragmentManager(), "selectSicnReasonDialog");
                break;
            case R.id.tv_sick_time:
                // The guard keeps repeated taps from showing the picker again while it is already
                // open.
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.tv_sick_day_one:
                // The chosen option turns red and the other grey; only sickTime reaches the
                // request.
                tv_sick_day_one.setTextColor(Color.parseColor("#ff5454"));
                tv_sick_day_two.setTextColor(Color.parseColor("#646464"));
                sickTime = "0.5";
                break;
            case R.id.tv_sick_day_two:
                tv_sick_day_two.setTextColor(Color.parseColor("#ff5454"));
                tv_sick_day_one.setTextColor(Color.parseColor("#646464"));
                sickTime = "1";
                break;
            case R.id.et_sick_name:
                if (selectLabelDialog==null){
                    selectLabelDialog=new SelectLabelDialog(this,getSickList());
                    selectLabelDialog.setCanceledOnTouchOutside(true);
                    selectLabelDialog.setListenerCallback(new SelectLabelDialog.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(String id,String content) {
                              diseaseid=id;
                              et_sick_name.setText(content);
                        }
                    });
                }
                // The current trimmed disease name is handed to the dialog when it opens.
                if (selectLabelDialog!=null&&!selectLabelDialog.isShowing()){
                    selectLabelDialog.showSelectDialog(et_sick_name.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    // 页面请求结束返回
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with a "bean" extra is accepted; the request code is not checked.
        if (resultCode==1) {
            if (data!=null){
                studentBean = data.getParcelableExtra("bean");
                if (studentBean!=null){
                    tv_student_name.setText(studentBean.getName());
                    tv_student_class.setText(studentBean.getNickname());
                }
            }
        }
    }

    /**
     * Example: labels with ids 2 and 5 plus empty text give builder "2,5" and a reason line
     * showing both names joined by a comma. Any non-empty text clears the names and sets builder
     * to "7", so free text and labels never mix.
     */
    @Override
    public void onInputComplete(List<LabelBean> label, String content) {
        this.mLabelDatas=label;
        this.otherReason=content;
        if (TextUtils.isEmpty(content)){
            otherReason="";
            builder.setLength(0);
            builderName.setLength(0);
            for (int i=0;i<mLabelDatas.size();i++){
                builder.append(mLabelDatas.get(i).id);
                builderName.append(mLabelDatas.get(i).labelname);
                if (mLabelDatas.size()>1){
                    // No comma follows the last item, so a single label produces just its id and
                    // name.
                    if (i!=(mLabelDatas.size()-1)){
                        builder.append(",");
                        builderName.append(",");
                    }
                }
            }
            tv_sick_reason.setText(builderName.toString());
        }else{
            builder.setLength(0);
            builderName.setLength(0);
            // builderName is left empty here, so getUpdateParams sends otherReason as
            // "opercontent".
            builder.append("7");
            tv_sick_reason.setText(otherReason);
        }
    }

    /**
     * 初始化时间控件
     */
    private void initDateDialog() {
        // Type.ALL lets the user pick both date and time. The picker starts at the current moment
        // and its wheels do not wrap around. onClick uses pvTime directly, so this must run before
        // the time field can be tapped.
        pvTime = new TimePickerView(this,TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_sick_time.setText(getTime(date,"yyyy-MM-dd HH:mm"));
            }
        });
    }

    /**
     * Checks run in order: student, then time, then disease name, and the first failure shows a
     * toast and stops. The progress indicator is shown only once all checks pass, and
     * sumbitSaveReq hides it on both success and error.
     */
    private void checkData(){
        if (studentBean==null){
            Util.toast("请假人还没填写哦");
            return;
        }

        if (TextUtils.isEmpty(tv_sick_time.getText().toString().trim())){
            Util.toast("请假时间还没填写哦");
            return;
        }

        // A disease name is required only when visited is "1".
        if (visited.equals("1")&&TextUtils.isEmpty(et_sick_name.getText().toString().trim())){
            Util.toast("疾病名称还没填写哦");
            et_sick_name.requestFocus();
            return;
        }
        Util.showProgress(this,getString(R.string.progress_requesting,false));
        sumbitSaveReq();
    }

    /**
     * The save counts as done only when the response "code" is "0"; the screen then sets result 2
     * for its caller and finishes. A missing "code" raises JSONException, which shows the same
     * failure toast as any other code.
     */
    private void sumbitSaveReq() {
        JSONObject obj=getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams="+obj);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,obj,TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response="+response);
                hideSoftInputView();
                try {
                    if ("0".equals(response.getString("code"))){
                        Util.toast(getString(R.string.ok_save_success));
                        setResult(2);
                        finish();
                    }else{
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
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
     * Builds the cmd "85" request from the fields gathered above. studentBean must be non-null
     * here, which checkData ensures.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req=new JsonRequest();
        req.put("cmd", "85");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid",studentBean.getId());
        req.put("cid", getApp().getCid());
        req.put("classid",studentBean.getClassid());
        req.put("sex",sex);
        req.put("stuname",studentBean.getName());
        req.put("days",sickTime);
        req.put("diseaseid",diseaseid);
        // When no reason was chosen at all, builder is empty and "7" is sent as the symptom id.
        if (builder.toString().equals("")){
            req.put("symptomid","7");
        }else{
            req.put("symptomid",builder.toString());
        }
        req.put("heal",visited);
        // The joined label names are preferred; if there are none, the free-text reason is sent
        // instead, possibly empty.
        if (!builderName.toString().equals("")){
            req.put("opercontent", builderName.toString());
        }else{
            req.put("opercontent", otherReason);
        }
        req.put("diseasename", et_sick_name.getText().toString().trim());
        req.put("attendtype","1");
        req.put("starttime",tv_sick_time.getText().toString().trim());
        return req;
    }

    /**
     * Ids "1" to "18" are strings; the id picked in the label dialog lands in diseaseid through
     * its callback.
     */
    private List<LabelBean> getSickList() {
        if (list==null){
            list=new ArrayList<>();
            list.add(new LabelBean("1","原因不明/其它"));
            list.add(new LabelBean("2","感冒"));
            list.add(new LabelBean("3","气管炎、肺炎"));
            list.add(new LabelBean("4","水痘"));
            list.add(new LabelBean("5","风疹"));
            list.add(new LabelBean("6","麻疹"));
            list.add(new LabelBean("7","流行性腮腺炎"));
            list.add(new LabelBean("8","胃肠道疾病"));
            list.add(new LabelBean("9","心脏病"));
            list.add(new LabelBean("10","眼病"));
            list.add(new LabelBean("11","牙病"));
            list.add(new LabelBean("12","耳鼻喉疾病"));
            list.add(new LabelBean("13","泌尿系统疾病"));
            list.add(new LabelBean("14","神经衰弱"));
            list.add(new LabelBean("15","意外伤害"));
            list.add(new LabelBean("16","结核"));
            list.add(new LabelBean("17","肝炎"));
            list.add(new LabelBean("18","其他传染病"));
        }
        return list;
    }

    /**
     * The system back key goes through the same confirmation as the back icon instead of finishing
     * at once.
     */
    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }
}
