/*
 * Shows a form for applying to use vehicles, used both to create a new application and, when
 * launched with an id, to edit an existing one. navigation packs a server record into intent
 * extras. onCreate then binds the views, copies either those extras or the last remembered
 * approver into the form, and prepares the leave-confirmation dialog. Start and end times come
 * from one shared time picker, and the static TIME_TYPE, set in onClick, chooses which field it
 * fills. Submit runs checkData, which on success posts the fields built by getUpdateParams to the
 * JSON service; when the server answers code 0, the activity broadcasts an update and finishes
 * with result code REQUESTCODE.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.LemePLVBaseActivity;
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
import com.norneren.school.bean.ApproverBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OACarApplyActivity extends LemePLVBaseActivity implements View.OnClickListener {
    private String TAG = OACarApplyActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Serves two roles: it is the request code navigation starts this activity with, and the
     * result code submitUpdateReq passes to setResult on success, so a caller sees 2 in both
     * places.
     */
    private static final int REQUESTCODE = 2;
    private TextView mTitle;
    private TextView mFinish;
    private TextView tv_has_student;
    private TextView tv_car_start_date;
    private TextView tv_car_end_date;
    private TextView tv_approver;
    private EditText et_car_user_count;
    private EditText et_car_count;
    private EditText et_car_type;
    private EditText et_content;
    private EditText et_address;
    private PopupWindow popupWindow;
    private TimePickerView pvTime;
    private String start_time;
    private Date start_date;
    private Date end_date;
    private String end_time;
    /**
     * Created up front so setIntentData can fill in the approver directly; onActivityResult
     * replaces it with the bean returned by the approver picker.
     */
    private ApproverBean bean=new ApproverBean();
    private static final int START_TIME_TYPE=1;
    private static final int END_TIME_TYPE=2;
    /**
     * Static, so it is shared by every instance; onClick sets it just before showing pvTime, and
     * the picker's listener reads it to decide which date to update.
     */
    private static int TIME_TYPE;
    private DeleteDialog deleteDialog;
    /**
     * Non-null only in edit mode, where it is copied from the intent; getUpdateParams sends it
     * only when non-empty, which is what turns the request into an update.
     */
    private String id;
    /**
     * Copies the record's fields into extras whose keys must match the ones setIntentData reads,
     * then starts this activity for a result so the caller can react to result code REQUESTCODE.
     */
    public static void navigation(Activity mContext, JSONObject object, String reviewerid, String reviewername, String id) {
        String beginDate;
        // A value longer than 11 characters keeps only the text before its first space, so a
        // "<date> <time>" string becomes just the date part; shorter values, and long ones with no
        // space, pass through unchanged.
        if (object.optString("beginDate").length() > 11){
            String[] time = object.optString("beginDate").split(" ");
            beginDate = time[0];
        }else{
            beginDate = object.optString("beginDate");
        }
        String endDate;
        if (object.optString("endDate").length() > 11){
            String[] time = object.optString("endDate").split(" ");
            endDate = time[0];
        }else {
            endDate = object.optString("endDate");
        }
        Intent intent = new Intent(mContext, OACarApplyActivity.class);
        intent.putExtra("usernumber", object.optString("usernumber"));
        intent.putExtra("carnumber", object.optString("carnumber"));
        intent.putExtra("model", object.optString("model"));
        intent.putExtra("startime", beginDate);
        intent.putExtra("endtime", endDate);
        intent.putExtra("userreason", object.optString("content"));
        intent.putExtra("withStudent", object.optString("withStudent"));
        intent.putExtra("arrived", object.optString("arrived"));
        intent.putExtra("reviewerid", reviewerid);
        intent.putExtra("reviewername", reviewername);
        intent.putExtra("id", id);
        mContext.startActivityForResult(intent, REQUESTCODE);
        mContext.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_apply);
        initActivity();
        // setIntentData writes into the widgets and into mFinish, so it depends on initView having
        // already bound those fields.
        setIntentData();
        initDeleteDialog();
    }
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        // A single confirm button asks whether to leave; both the back icon and the hardware back
        // key show this dialog instead of closing the form directly.
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    private void setIntentData() {
        // A non-null id extra marks edit mode: the button reads "Save" (保存) and every field is
        // loaded from the extras that navigation put there.
        if (getIntent().getStringExtra("id")!=null){
            mFinish.setText("保存");
            Intent intent=getIntent();
            id=intent.getStringExtra("id");
            // Only the text is restored here; start_date and end_date stay null, so the picker's
            // ordering checks compare only against times picked during this session.
            start_time=intent.getStringExtra("startime");
            end_time=intent.getStringExtra("endtime");
            et_car_user_count.setText(intent.getStringExtra("usernumber"));
            et_car_count.setText(intent.getStringExtra("carnumber"));
            et_car_type.setText(intent.getStringExtra("model"));
            et_content.setText(intent.getStringExtra("userreason"));
            tv_approver.setText(intent.getStringExtra("reviewername"));
            // A withStudent value of "1" shows 无 (none), and anything else shows 有 (with);
            // getUpdateParams maps the text back as 有 to "0" and otherwise to "1", so an edit
            // round-trips the value.
            tv_has_student.setText("1".equals(intent.getStringExtra("withStudent"))?"无":"有");
            et_address.setText(intent.getStringExtra("arrived"));
            tv_car_start_date.setText(start_time);
            tv_car_end_date.setText(end_time);
            bean.setManagerid(intent.getStringExtra("reviewerid"));
            bean.setName(intent.getStringExtra("reviewername"));
        }else{
            // For a new application, the approver chosen last time, as saved by onActivityResult,
            // is restored from shared preferences.
            String id = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_CAR_ID", "");
            String name = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_CAR_NAME", "");
            // The stored approver is not applied when its id equals the current user's id, which
            // leaves the approver empty until the user picks one.
            if(!id.equals(LemiApp.getInstance().getMy().getId())){
                bean.setManagerid(id);
                bean.setName(name);
                tv_approver.setText(name);
            }
        }
    }

    protected void initView() {
        back=(ImageView) findViewById(R.id.back);
        tv_has_student= (TextView) findViewById(R.id.tv_has_student);
        tv_car_start_date= (TextView) findViewById(R.id.tv_car_start_date);
        tv_car_end_date= (TextView) findViewById(R.id.tv_car_end_date);
        tv_approver= (TextView) findViewById(R.id.tv_approver);
        et_car_user_count= (EditText) findViewById(R.id.et_car_user_count);
        et_car_count= (EditText) findViewById(R.id.et_car_count);
        et_car_type= (EditText) findViewById(R.id.et_car_type);
        et_content= (EditText) findViewById(R.id.et_content);
        et_address= (EditText) findViewById(R.id.et_address);
        // Each text field gets an EmojiFilter; setFilters replaces any filters the layout had.
        et_car_user_count.setFilters(new InputFilter[]{new EmojiFilter()});
        et_car_count.setFilters(new InputFilter[]{new EmojiFilter()});
        et_car_type.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_address.setFilters(new InputFilter[]{new EmojiFilter()});
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("用车申请");
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("提交");
        initDateDialog();
    }

    private void initDateDialog() {
        // One picker with TimePickerView.Type.ALL serves both the start and the end field, and it
        // opens on the current time.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (TIME_TYPE){
                    case START_TIME_TYPE:
                        // The start must be strictly earlier than any picked end: with the end at
                        // 10:00, choosing 10:00 as the start is rejected because <= also catches
                        // equal times, and the previous start is kept.
                        if (end_date != null && end_date.getTime() <= date.getTime()){
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        }
                        start_date = date;
                        // The stored string keeps minute precision in "yyyy-MM-dd HH:mm" form;
                        // this string, not the Date, is what getUpdateParams sends.
                        start_time = getTime(date,"yyyy-MM-dd HH:mm");
                        tv_car_start_date.setText(start_time);
                        break;
                    case END_TIME_TYPE:
                        // This mirrors the start check: an end equal to or before the picked start
                        // is rejected with a toast and nothing changes.
                        if (start_date != null && date.getTime() <= start_date.getTime()){
                            Util.toast("结束时间要大于开始时间");
                            return;
                        }
                        end_date = date;
                        end_time = getTime(date,"yyyy-MM-dd HH:mm");
                        tv_car_end_date.setText(end_time);
                        break;
                }
            }
        });
    }
    protected void setListenerToView() {
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_approver.setOnClickListener(this);
        tv_has_student.setOnClickListener(this);
        tv_car_start_date.setOnClickListener(this);
        tv_car_end_date.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back://返回
                deleteDialog.show();
                break;
            case R.id.tv_right://提交
                checkData();
                break;
            case R.id.tv_has_student:
                showPopupWindow(view);
                break;
            case R.id.tv_car_start_date://开始日期
                hideSoftInputView();
                TIME_TYPE=START_TIME_TYPE;
                // The show call is skipped while the picker is already open; TIME_TYPE is still
                // switched, so an open picker fills whichever field was tapped last.
                if (!pvTime.isShowing()){
                    pvTime.show();
                }
                break;
            case R.id.tv_car_end_date://结束日期
                hideSoftInputView();
                TIME_TYPE=END_TIME_TYPE;
                if (!pvTime.isShowing()){
                    pvTime.show();
                }
                break;
            case R.id.tv_approver://选择审批人
                // The "5" type extra is passed to ApproverActivity, and request code 1 is used,
                // but onActivityResult checks only the result code.
                Intent i=new Intent(this,ApproverActivity.class);
                i.putExtra("type","5");
                startActivityForResult(i,1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            // These two ids belong to the popup menu built in showPopupWindow, which sends its
            // clicks here.
            case R.id.tv_menu_0:
                popupWindow.dismiss();
                tv_has_student.setText("有");
                break;
            case R.id.tv_menu_1:
                popupWindow.dismiss();
                tv_has_student.setText("无");
                break;
        }
    }

    private void showPopupWindow(View view) {
        // The popup is inflated once and then reused on every later tap.
        if (popupWindow == null) {
            View menuView = getLayoutInflater().inflate(R.layout.menu_common_2, null);
            TextView tv_menu_0 = (TextView) menuView.findViewById(R.id.tv_menu_0);
            TextView tv_menu_1 = (TextView) menuView.findViewById(R.id.tv_menu_1);
            tv_menu_0.setText("有");
            tv_menu_1.setText("无");
            tv_menu_0.setOnClickListener(this);
            tv_menu_1.setOnClickListener(this);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the menu spans the full width under
            // the anchor; the background drawable together with outside-touchable lets a tap
            // outside dismiss it.
            popupWindow = new PopupWindow(menuView, -1, -2);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        popupWindow.showAsDropDown(view);
    }
    private void submitUpdateReq() {
        JsonRequest json=getUpdateParams();
        JSONObject requestParams = json.getJsonObject();
        LogUtil.d(TAG, "submitUpdateReq: requestParams="+requestParams);
        // The progress indicator is hidden again in both callbacks, so every reply, success or
        // error, clears it.
        Util.showProgress(this, getString(R.string.progress_requesting),false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitUpdateReq: response="+response);
                try {
                    // Only code "0" counts as success; any other code fails, and so does a
                    // response with no code key, because getString then throws JSONException and
                    // the catch shows the same save-failure toast.
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        sendBroadcast(new Intent(" com.norneren.home.activity_update_action"));
                        hideSoftInputView();
                        // Paired with navigation's request code, this lets the launching activity
                        // refresh after a save.
                        setResult(REQUESTCODE);
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    }else {
                        Util.showLongToast(getString(R.string.error_save_fail));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showLongToast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.showLongToast(getString(R.string.error_network_wrong));
			}
		});
	}
    /**
     * The same command builds both new and edited applications; the id key, added only in edit
     * mode, is the one difference.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req=new JsonRequest();
        req.put("cmd","81");
        req.put("action", ActionUtils.ACTION_NFC_QUEARY_PRAISE);
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        req.put("usernumber",et_car_user_count.getText().toString().trim());
        req.put("carnumber",et_car_count.getText().toString().trim());
        req.put("model",et_car_type.getText().toString().trim());
        req.put("startime",start_time);
        req.put("endtime",end_time);
        req.put("userreason",et_content.getText().toString().trim());
        req.put("reviewerid",bean.getManagerid());
        req.put("arrived",et_address.getText().toString());
        // The text shown is turned back into the flag that setIntentData decodes: 有 gives "0" and
        // 无 gives "1".
        req.put("withStudent",tv_has_student.getText().toString().equals("有")?"0":"1");
        if (!TextUtils.isEmpty(id)){
            req.put("id",id);
        }
        return req;
    }
    /**
     * Fields are checked in screen order, and only the first empty one is reported; the request is
     * sent only when every check passes, including a selected approver.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_car_user_count.getText().toString().trim())){
            Util.toast("用车人数还没填写哦");
        }else if (TextUtils.isEmpty(et_car_count.getText().toString().trim())){
            Util.toast("车辆数还没填写哦");
        }else if (TextUtils.isEmpty(et_car_type.getText().toString().trim())){
            Util.toast("车型还没填写哦");
        }else if (TextUtils.isEmpty(tv_car_start_date.getText().toString().trim())){
            Util.toast("开始时间还没选择哦");
        }else if (TextUtils.isEmpty(tv_car_end_date.getText().toString().trim())){
            Util.toast("结束时间还没选择哦");
        }else if (TextUtils.isEmpty(et_content.getText().toString().trim())){
            Util.toast("用车原因还没有填写哦");
        } else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
            Util.toast("到达地点还没有填写哦");
        }else if(bean==null || TextUtils.isEmpty(bean.getManagerid())){
            Util.toast(getString(R.string.error_no_approver));
        }else {
            submitUpdateReq();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 1 and data is taken as the approver picker's reply, and the chosen
        // approver is saved to shared preferences so that setIntentData can preselect it for the
        // next new application.
        if (resultCode == 1 && data != null) {
            bean = (ApproverBean) data.getParcelableExtra("bean");
            tv_approver.setText(bean.getName());
            LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_CAR_ID", bean.getManagerid());
            LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_CAR_NAME", bean.getName());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with onPageEnd in onPause for Umeng page tracking; onEvent
        // also counts every resume as a visit to this screen.
        MobclickAgent.onPageStart(UmengEventKey.oa_apply_car);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.oa_apply_car);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.oa_apply_car);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the leave dialog appears, and finishing happens only if
        // the user confirms in the dialog.
        hideSoftInputView();
        deleteDialog.show();
    }
}
