/*
 * Shows a form for changing the end time and leave type of an existing leave record, then posts
 * the change to the JSON service. onCreate builds the fixed leave-type list and reads the record
 * id, end date, end half-day flag and type from the launching intent. initView then wires up the
 * time picker and the type dropdown. Picking a time or a type updates the end_time,
 * end_launch_time and pos fields, and the save button asks for confirmation before
 * getXiaoJiaDataParams packs those fields into the request. On a "0" response code the activity
 * returns result 2 and closes.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.jf.component.SpinerWindow;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改请假结束时间
 */
public class OAAttentionApplyXiaojiaActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the log tag and the request tag, and, with a version prefix, as the analytics page
     * name.
     */
    private String TAG = OAAttentionApplyXiaojiaActivity.class.getSimpleName();
    private TextView tv_end_time,tv_attention_type;
    private TimePickerView pvTime;
    private Date end_date;
    /**
     * end_time holds the chosen end as "yyyy-MM-dd HH:mm". end_launch_time holds "1" for a morning
     * end and "0" for an afternoon end. id is the record being edited.
     */
    private String end_time = "", end_launch_time="", id;
    private List<HonourLabelBean> mDatas;
    private SpinerWindow spinerWindow;
    private String type;
    /**
     * Index into mDatas of the selected leave type, not its id. It stays -1 until initView finds
     * the intent's type.
     */
    private int pos = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_attention_apply_xiaojia);
        // initData must run first because initView builds the dropdown from mDatas and looks up
        // pos in it.
        initData();
        initView();
    }

    private void initData() {
        mDatas = new ArrayList<>();
        // Each entry pairs a label with the id sent to the server. The ids are not in list order
        // ("其他" is "5" but comes last), so list position and id must not be confused.
        mDatas.add(new HonourLabelBean("事假","1"));
        mDatas.add(new HonourLabelBean("非住院病假","2"));
        mDatas.add(new HonourLabelBean("住院病假","3"));
        mDatas.add(new HonourLabelBean("机动假","4"));
        mDatas.add(new HonourLabelBean("产假","6"));
        mDatas.add(new HonourLabelBean("陪产假","7"));
        mDatas.add(new HonourLabelBean("丧假","8"));
        mDatas.add(new HonourLabelBean("公务假","9"));
        mDatas.add(new HonourLabelBean("其他","5"));

        id = getIntent().getStringExtra("id");
        // These two values are replaced by the current time as soon as initPickerTime runs inside
        // initView.
        end_time = getIntent().getStringExtra("endDate");
        end_launch_time = getIntent().getStringExtra("endTime");
        type = getIntent().getStringExtra("type");
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_common_title)).setText("销假");
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        tv_attention_type = (TextView)findViewById(R.id.tv_attention_type);

        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_attention_type.setOnClickListener(this);
        spinerWindow = new SpinerWindow(this, mDatas);
        initPickerTime();

        // Linear search for the intent's type id; for type "6" this sets pos to 4. The type extra
        // must equal one of the ids, because pos is used unchecked as an index on the next line
        // and again at save time.
        for(int i=0;i<mDatas.size();i++){
            if(mDatas.get(i).getRedflagid().equals(type)){
                pos = i;
            }
        }
        tv_attention_type.setText("请假类型：   "+ mDatas.get(pos).getLabel());

        spinerWindow.setOnItemClickListener(new SpinerWindow.SpinerItemClickListener() {
            @Override
            public void onItemClickListener(String content, String id, int pos, int type) {
                tv_attention_type.setText("请假类型：   "+content);
                // Stores the dropdown position, so getXiaoJiaDataParams sends the id found at that
                // position in mDatas.
                OAAttentionApplyXiaojiaActivity.this.pos = pos;
            }

            @Override
            public void onItemBeanListener(HonourLabelBean bean, int postion) {

            }
        });
    }

    private void initPickerTime() {
        // Type.ALL lets the user pick date and time together, and the picker opens on the current
        // time.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                setEndTimeData2View(date);
            }
        });
        // Seeds the view and fields with the current time, so a save without touching the picker
        // sends the current moment as the end time.
        setEndTimeData2View(new Date());
    }

    /**
     * Splits the chosen instant into a formatted string and a half-day flag. Calendar.AM_PM is AM
     * for hours 0 to 11, so 14:30 gives end_launch_time "0" and the suffix "下午", while 09:15 gives
     * "1" and "上午".
     */
    private void setEndTimeData2View(Date date) {
        GregorianCalendar gc=new GregorianCalendar();
        gc.setTime(date);
        int amPm = gc.get(Calendar.AM_PM);
        LogUtil.d(TAG, "AM_PM=" + amPm);
        end_date = date;
        end_time = getTime(date, "yyyy-MM-dd HH:mm");
        if(amPm == Calendar.AM){
            end_launch_time = "1";
            tv_end_time.setText("调整结束时间：" + end_time + "  上午");
        }else{
            end_launch_time = "0";
            tv_end_time.setText("调整结束时间：" + end_time + "  下午");
        }

    }

    private String getTime(Date date, String timeFrmat) {
        // Uses the device's default locale and time zone. HH is the 24-hour clock, so the AM/PM
        // flag is the only separate record of the half-day.
        SimpleDateFormat format = new SimpleDateFormat(timeFrmat);
        return format.format(date);

    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()){
            case R.id.back://返回
                onBackPressed();
                break;
            case R.id.tv_right:
                showSaveDialog();
                break;
            case R.id.tv_end_time:
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.tv_attention_type:
                if(!spinerWindow.isShowing()){
                    // Matches the dropdown width to the field and opens it with the current pos
                    // selected.
                    spinerWindow.setWidth(tv_attention_type.getWidth());
                    spinerWindow.showWithPos(tv_attention_type,pos);
                }
                break;
        }
    }

    private void showSaveDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存？";
        // The dialog's confirm callback is the only path to xiaoJiaData2Server, so nothing is sent
        // without confirmation.
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                xiaoJiaData2Server();
            }
        });
        deleteDialog.show();
    }

    private void xiaoJiaData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest jsonRequest = getXiaoJiaDataParams();
        JSONObject requestParams = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "xiaoJiaData2Server: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "xiaoJiaData2Server: response=" + response);
                Util.hideProgress();
                // Success means code "0"; any other code keeps the form open for another try.
                // Result 2 tells the caller that the record changed.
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
                // A network failure leaves the form and its fields as they were, so the user can
                // save again.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getXiaoJiaDataParams() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "81");
        jsonRequest.put("action", "36");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", LemiApp.getInstance().getCid());
        jsonRequest.put("id", id);
        jsonRequest.put("time", end_time);
        jsonRequest.put("endTime", end_launch_time);
        // Reads the id at the selected list position, so pos must be a valid index here.
        jsonRequest.put("type", mDatas.get(pos).getRedflagid());
        return jsonRequest;
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the left-to-right transition on every close, including back and after a successful
        // save.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // This page start pairs with the page end in onPause, both under the same version-prefixed
        // name.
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
