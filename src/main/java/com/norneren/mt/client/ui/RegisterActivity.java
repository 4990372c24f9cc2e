/*
 * Runs a registration screen: it collects region, school, name, phone, SMS code and password,
 * checks them locally, then posts a registration request and returns the phone and password to the
 * activity that started it. onCreate starts two asynchronous sources in parallel: a local database
 * load of the province/city/district tree, and a location fix. Each of these posts
 * WHAT_INIT_LOCATION, and the handler presets the region picker only once both flags are set, so
 * the order of arrival does not matter. Timer ticks, the database task, the location listener and
 * network callbacks all report through the single handler, which applies UI changes on the main
 * thread. The area TextView's tag holds the deepest selected region id and is read by the school
 * query, its cache check and validation.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.pickerview.OptionsPickerView;
import com.norneren.client.db.DBManager;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.ProvinceBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
    /**
     * Serves as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page name.
     */
    private final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * 选择地区
     */
    private RelativeLayout rl_select_area;
    /**
     * 地区
     */
    private TextView tv_area;
    /**
     * 学校名称
     */
    private EditText et_school_name;
    /**
     * 选择学校
     */
    private TextView tv_select_school;
    /**
     * 姓名
     */
    private EditText et_name;
    /**
     * 手机号
     */
    private EditText et_mobile;
    /**
     * 验证码
     */
    private EditText et_security_code;
    /**
     * 获取验证码
     */
    private TextView tv_get_code;
    /**
     * 密码
     */
    private EditText et_password;
    /**
     * 确认新密码
     */
    private EditText et_confirm_password;
    /**
     * 阅读同意协议
     */
    private CheckBox cb_agreement;
    /**
     * 信用证服务协议
     */
    private TextView tv_agreement_link;

    /**
     * Ids of the selected province, city and district, filled by handleSelectData2View with an
     * empty string for a level without data. Also holds the id and name chosen in the school
     * picker; sname is later compared with the typed school name.
     */
    private String pid,cityId,did,sid,sname;

    LocationClient mLocClient;
    /**
     * Latest location fix; only initLocation2View reads it.
     */
    private BDLocation mMyPosition;
    /**
     * Becomes true on the first non-null fix and is never reset, so only that first fix triggers
     * the region preset.
     */
    private boolean isFirstLocation = false;
    private boolean isFinish = false;   //省市区数据加载完毕

    private OptionsPickerView pvPickerView;
    private OptionsPickerView schoolPickerView;

    /**
     * Index-aligned lists for the cascading picker: options2Items.get(i) holds the cities of
     * provinces.get(i), and options3Items.get(i).get(j) holds the districts of that province's
     * j-th city. Every lookup by picker position depends on this alignment.
     */
    private ArrayList<City> provinces = new ArrayList<>();
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<City>>> options3Items = new ArrayList<>();

    /**
     * 存储分类查询到的学校数据
     */
    private ArrayList<ProvinceBean> schoolArrayList = new ArrayList<ProvinceBean>();

    /**
     * Countdown timer for the code button; non-null only between startWaitReceiveMSG and
     * clearCodeTimer.
     */
    private Timer mTimer;
    /**
     * Area tag for which schoolArrayList was last loaded; set in getSchoolParams and cleared on
     * query failure so the next tap queries again.
     */
    private String currentPid="";

    /**
     * Seconds left before the code button is re-enabled; decremented on the timer thread and reset
     * to 60 by clearCodeTimer.
     */
    private int time = 60;
    /**
     * 短信验证码
     */
    private String authCode;
    /**
     * Number the last code was requested for; checkData rejects submission if the phone field now
     * holds a different number.
     */
    private String mobile;//注册手机号

    /**倒计时显示验证码handler*/
    private final int GET_MSG_UPDATE_TIME_CODE= 0x04;
    /**等待接收验证码最大超时handler*/
    private final int WAIT_TIME_END_CODE = 0x05;
    /**获取验证码成功handler*/
    private final int GET_SMS_SUCCESS_CODE = 0x06;
    /**查询学校数据成功*/
    private final int WHAT_QUERY_SCHOOL_SUCC = 0x00;
    /**查询学校数据失败*/
    private final int WHAT_QUERY_SCHOOL_FAILED = 0x01;
    /**初始化定位view*/
    private final int WHAT_INIT_LOCATION = 0x02;


    /**
     * Starts false, so the first tap on the eye icon switches the field to a hidden password type
     * and the second tap back to visible text.
     */
    private boolean isPasswordMode = false;

    /**
     * Region picker positions matched from the location fix. -1 means no match at that level, and
     * the preset is applied only when all three levels match.
     */
    private int pIndex = -1;
    private int cIndex = -1;
    private int zIndex = -1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QUERY_SCHOOL_SUCC:
                    //学校数据查询成功
                    Util.hideProgress();
                    // An empty result leaves the picker hidden but keeps currentPid set, so a
                    // later tap on the same area shows the same toast without querying again.
                    if (schoolArrayList.size() > 0) {
                        // Dismissing a picker that is already showing lets the new data appear
                        // when it is shown again.
                        if (schoolPickerView.isShowing()) {
                            schoolPickerView.dismiss();
                        }
                        schoolPickerView.setPicker(schoolArrayList);//设置选择数据
                        // 设置选择的三级单位
                        schoolPickerView.setLabels(null, null, null);
                        //设置标题，不设置无标题栏
                        schoolPickerView.setTitle("选择学校");
                        //不设置循环滚动，设置可以调整
                        schoolPickerView.setCyclic(false);
                        schoolPickerView.show();
                    } else {
                        Util.toast("未查询到学校信息");
                    }
                    break;
                case WHAT_QUERY_SCHOOL_FAILED:
                    //学校数据查询失败
                    Util.hideProgressView();
                    Util.toast("查询学校数据失败");
                    Util.hideProgress();
                    // Resetting the cached area forces the next school tap to query the server
                    // rather than reuse the list.
                    currentPid = "";
                    break;
                case WHAT_INIT_LOCATION:
                    //定位成功后执行
                    if (isFirstLocation && isFinish) {
                        initLocation2View();
                    }
                    break;
                case GET_MSG_UPDATE_TIME_CODE:
                    //更新倒计时时间
                    tv_get_code.setText(time + "" + getString(R.string.get_after_seconds));
                    break;
                case WAIT_TIME_END_CODE:
                    // Sent when the countdown reaches zero or when the server reports that sending
                    // the SMS failed.
                    clearCodeTimer();
                    break;
                case GET_SMS_SUCCESS_CODE:
                    getSmsSuccessByhandler();
                    break;
            }

        }
    };

    /**
     * 清理获取验证码计数器
     */
    private void clearCodeTimer(){
        // Once the countdown ends, ticks keep sending the end message until cancel runs; the null
        // check makes any second end message harmless.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        tv_get_code.setText(R.string.get_identifying_code);
        tv_get_code.setEnabled(true);
        time = 60;
        // Clearing the code expires it: after the countdown ends or sending fails, checkData asks
        // for a new code.
        authCode = "";
    }

    /**获取验证码成功后续操作*/
    private void getSmsSuccessByhandler() {
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // The progress indicator stays until the region data task finishes in onPostExecute.
        Util.showProgress(this, null, false);
        // The pickers must exist before the task starts, because its onPostExecute fills
        // pvPickerView.
        initOptionsPickerView();
        new QueryProvincesDataTask().execute();
        initLocation();
    }

    private void initView() {
        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.register);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.finish);
        tv_right.setVisibility(View.VISIBLE);  //显示完成按钮
        tv_right.setOnClickListener(this);

        rl_select_area = (RelativeLayout) findViewById(R.id.rl_select_area);
        tv_area = (TextView) findViewById(R.id.tv_area);
        et_school_name = (EditText) findViewById(R.id.et_school_name);
        tv_select_school = (TextView) findViewById(R.id.tv_select_school);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_security_code = (EditText) findViewById(R.id.et_security_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        tv_agreement_link = (TextView) findViewById(R.id.tv_agreement_link);

        // setFilters replaces any filters the fields already had; the code field gets no emoji
        // filter.
        et_school_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_mobile.setFilters(new InputFilter[]{new EmojiFilter()});
        et_password.setFilters(new InputFilter[]{new EmojiFilter()});
        et_confirm_password.setFilters(new InputFilter[]{new EmojiFilter()});

        findViewById(R.id.back).setOnClickListener(this);   //返回
        findViewById(R.id.iv_see_password).setOnClickListener(this);
        rl_select_area.setOnClickListener(this);
        tv_select_school.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_agreement_link.setOnClickListener(this);
    }

    private void initOptionsPickerView() {
        pvPickerView = new OptionsPickerView(this);
        pvPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                LogUtil.i(TAG, "options1=" + options1 + ",option2=" + option2 + ",options3=" + options3);
                // Converts picker positions into ids and display text.
                handleSelectData2View(options1, option2, options3);
            }
        });

        schoolPickerView = new OptionsPickerView(this);
        schoolPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes schoolArrayList directly because the school picker has a single
                // level.
                sid = schoolArrayList.get(options1).getId();
                sname = schoolArrayList.get(options1).getPickerViewText();
                et_school_name.setText(sname);
            }
        });
    }

    private void initLocation() {
        // Bound to the application context and stopped in onDestroy.
        mLocClient = new LocationClient(this.getApplicationContext());
        //定位监听，首次定位成功后通知初始化地区
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Every periodic fix replaces mMyPosition, but only the first one posts the preset
                // message.
                if (location != null) {
                    mMyPosition = location;
                    if (!isFirstLocation) {
                        isFirstLocation = true;
                        LogUtil.d(TAG, mMyPosition.getProvince() + mMyPosition.getCity() + mMyPosition.getDistrict());
                        handler.sendEmptyMessage(WHAT_INIT_LOCATION);
                    }
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 是否打开GPS
        option.setCoorType("bd09ll");//bd09ll：百度经纬度坐标
        option.setScanSpan(1000 * 30);//定时定位时间间隔是每30s
        option.setIsNeedAddress(true);///可选，设置是否需要地址信息，默认不需要
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void initLocation2View() {
        LogUtil.i(TAG, "initLocation2View");
        // Matching accepts any entry whose full name contains the fix's text. For example, if the
        // third province matches, pIndex becomes 2 and the city search runs only in
        // options2Items.get(2).
        String province = mMyPosition.getProvince();
        if (!TextUtils.isEmpty(province)) {
            for (int i = 0; i < provinces.size(); i++) {
                City p = provinces.get(i);
                if (p.getFname() != null && p.getFname().contains(province)) {
                    pIndex = i;
                    break;
                }
            }
        }

        String city = mMyPosition.getCity();
        if (!TextUtils.isEmpty(city)) {
            // The city search runs only after a province matched, since the city list is chosen by
            // pIndex.
            if (pIndex > -1) {
                ArrayList<City> cities = options2Items.get(pIndex);
                for (int i = 0; i < cities.size(); i++) {
                    City p = cities.get(i);
                    if (p.getFname() != null && p.getFname().contains(city)) {
                        cIndex = i;
                        break;
                    }
                }
            }
        }

        String area = mMyPosition.getDistrict();
        if (!TextUtils.isEmpty(area)) {
            if (pIndex > -1 && cIndex > -1) {
                // The district list is chosen by both earlier indices.
                ArrayList<City> cities = options3Items.get(pIndex).get(cIndex);
                for (int i = 0; i < cities.size(); i++) {
                    City p = cities.get(i);
                    if (p.getFname() != null && p.getFname().contains(area)) {
                        zIndex = i;
                        break;
                    }
                }
            }
        }
        LogUtil.i(TAG, "pIndex=" + pIndex + ",cIndex=" + cIndex + ",zIndex=" + zIndex);
        // A partial match leaves the picker and the area text unchanged; the indices are not reset
        // between calls.
        if (pIndex > -1 && cIndex > -1 && zIndex > -1) {
            // Moves the picker wheels so the picker opens at the located region.
            pvPickerView.setSelectOptions2(pIndex, cIndex, zIndex);
            handleSelectData2View(pIndex, cIndex, zIndex);
        }
    }

    /**
     * 解析三级联动数据
     * @param options1
     * @param option2
     * @param options3
     */
    private void handleSelectData2View(int options1, int option2, int options3) {
        String pv = provinces.get(options1).getPickerViewText();
        // Clearing the ids first means a level without data ends with an empty id instead of
        // keeping the previous selection's id.
        pid = "";
        cityId = "";
        did = "";
        pid = provinces.get(options1).getId();
        // A province without cities yields province-only text and uses the province id as the tag.
        if (options2Items.get(options1).size() > 0) {
            String city = options2Items.get(options1).get(option2).getPickerViewText();
            cityId = options2Items.get(options1).get(option2).getId();
            if (options3Items.get(options1).get(option2).size() > 0) {
                String area = options3Items.get(options1).get(option2).get(options3).getPickerViewText();
                did = options3Items.get(options1).get(option2).get(options3).getId();
                // The province is not repeated when its name equals the city's: province A, city
                // A, district B shows "AB", while province A, city C, district B shows "ACB".
                if (pv.equals(city)) {
                    tv_area.setText(city + area);
                } else {
                    tv_area.setText(pv + city + area);
                }
                if (did != null) {
                    // The tag is the deepest available id (district, else city, else province) and
                    // is what the school query and validation read.
                    tv_area.setTag(did);
                }
            } else {
                if (!pv.equals(city)) {
                    tv_area.setText(pv + city);
                } else {
                    tv_area.setText(city);
                }
                if (cityId != null) {
                    tv_area.setTag(cityId);
                }
            }
        } else {
            tv_area.setText(pv);
            if (pid != null) {
                tv_area.setTag(pid);
            }
        }
        LogUtil.i(TAG, "pid=" + pid + ",cityId=" + cityId + ",did=" + did);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click, before dispatching.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right: //完成
                checkData();
                break;
            case R.id.rl_select_area:   //选择地区
                if (pvPickerView.isShowing()) {
                    pvPickerView.dismiss();
                }
                pvPickerView.show();
                break;
            case R.id.tv_select_school:   //选择学校
                // The tag is set only after a region has been selected, by picker or by location
                // preset.
                Object tagObject = tv_area.getTag();
                if (tagObject == null) {
                    Util.toast("请先选择学校所在地");
                    return;
                } else if (currentPid != null && currentPid.equals(tagObject.toString())) {
                    if (schoolArrayList.size() > 0) {
                        if (schoolPickerView.isShowing()) {
                            schoolPickerView.dismiss();
                        }
                        schoolPickerView.show();
                    } else {
                        Util.toast("未查询到学校信息");
                    }
                    return;
                }
                // The handler hides this progress indicator on both success and failure.
                Util.showProgress(this, "正在查询学校信息中……", true);
                // The query is started from a new thread; results come back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        querySchoolDataByServer();
                    }
                }).start();
                break;
            case R.id.tv_get_code:  //获取验证码
                startWaitReceiveMSG();
                break;
            case R.id.iv_see_password:
                LogUtil.i(TAG, "iv_see_password:isPasswordMode=" + isPasswordMode);
                // The visible mode uses the URI text variation, and the hidden mode uses a text
                // class with the password variation.
                if (isPasswordMode) {
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                    isPasswordMode = false;
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordMode = true;
                }
                // Changing the input type can move the cursor, so it is placed back at the end of
                // the text.
                Editable etable = et_password.getText();
                if (etable != null) {
                    Selection.setSelection((Spannable) etable, etable.length());
                }
                break;
            case R.id.tv_agreement_link:    //跳转协议页
                startActivity(new Intent(this, AgreementActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast. Only when all pass
     * is the confirmation dialog shown, and its button calls saveData2Server.
     */
    private void checkData() {
        //验证手机号码
        String mobile = et_mobile.getText().toString().trim();
        // Only the length of 11 characters is checked, not the digits.
        if (mobile.length() != 11) {
            Util.toast(R.string.please_enter_the_correct_phone_number);
            return;
        }
        //验证阅读信用证服务协议
        if (!cb_agreement.isChecked()) {
            Util.toast(R.string.please_read_and_agree_to_the_letter_of_credit_service_agreement);
            return;
        }
        //验证所在地
        String area = tv_area.getText().toString();
        // Both text and tag are required; the tag is set only through handleSelectData2View.
        if (TextUtils.isEmpty(area)) {
            Util.toast(R.string.please_select_area);
            return;
        } else if (tv_area.getTag() == null) {
            Util.toast(R.string.please_select_area);
            return;
        }
        //验证学校
        String school_name = et_school_name.getText().toString();
        // The school name may be typed freely; getSaveDataParams resolves its id.
        if (TextUtils.isEmpty(school_name)) {
            Util.toast("学校不能为空！");
            return;
        }

        //验证姓名
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Util.toast("姓名不能为空！");
            return;
        }

        // Empty before any code request and again after clearCodeTimer.
        if (TextUtils.isEmpty(authCode)) {
            Util.toast("请先获取验证码！");
            return;
        }

        // For example, if the code was requested for one number and the field was then edited to
        // another, submission is refused.
        if (!mobile.equals(this.mobile)) {
            Util.toast("手机号码已被更换，请重新获取验证码");
            return;
        }

        String code = et_security_code.getText().toString().trim();
        if(code.length()==0) {
            Util.toast("请输入短信验证码！");
            return;
        }
        // Compared with the code generated on the device in getSecurityCodeByServer.
        if(!code.equals(authCode)) {
            Util.toast(R.string.vcode_error);
            return;
        }

        //验证设置密码
        String password = et_password.getText().toString();
        // Requires at least 6 characters; content is not checked.
        if (password.length() < 6) {
            Util.toast(R.string.enter_at_least_6_digits_password);
            return;
        }
        if (!password.equals(et_confirm_password.getText().toString())) {
            Util.toast("两次输入的密码不一致！");
            return;
        }

        //是否完成注册
        showDialog();
    }

    private void startWaitReceiveMSG() {
        // The field is stored before the length check, so it always holds the number typed at the
        // last tap.
        mobile = et_mobile.getText().toString().trim();
        if(mobile.length() != 11) {
            Util.toast(R.string.please_enter_the_correct_phone_number);
            return;
        }
        et_security_code.requestFocus();
        // The button stays disabled until clearCodeTimer re-enables it, so no second timer starts
        // while counting.
        tv_get_code.setEnabled(false);
        mTimer = new Timer();
        // Ticks every 1000 ms starting immediately: the first tick shows 59, after 60 ticks time
        // is 0, and the next tick, about 60 seconds after the tap, ends the countdown.
        mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);

        getSecurityCodeByServer(mobile);
    }

    /**
     * 确认是否完成注册
     */
    private void showDialog(){
        // Uses a one-button dialog; the position passed to the callback is ignored.
        DeleteDialog deleteDialog = new DeleteDialog(this);

        String title = "是否完成注册？";

        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * Finds a school by exact name in the last loaded list, using the first match. Returns its id,
     * "" if that entry has a null id, or null when the list is empty or no name matches.
     */
    private String getSid(String sname){
        String sid = null;
        if(schoolArrayList!=null&&schoolArrayList.size()>0){
            for(ProvinceBean bean:schoolArrayList){
                if(sname.equals(bean.getPname())){
                    if(bean.getId()==null){
                        return "";
                    }else{
                        sid = bean.getId();
                        break;
                    }
                }
            }
        }
        return sid;
    }

    /**
     * 请求服务器发送验证码
     * @param phone
     */
    private void getSecurityCodeByServer(String phone) {
        // The code is generated on the device, embedded in the SMS text, and kept in authCode for
        // checkData to compare; each new request replaces the previous code.
        authCode = Util.getAuthCode();
        LogUtil.d(TAG, "getSecurityCodeByServer");
        String content = String.format("验证码：%s", authCode);
        JSONObject request = getSecurityCodeParams(content, phone).getJsonObject();
        LogUtil.i(TAG, "getSecurityCodeByServer: send request");
        MyRequest.requestPost("http://www.school-service.example/jsonclient", request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(final JSONObject response) {
                        LogUtil.i(TAG, "getSecurityCodeByServer:" + response.toString());
                        String code = response.optString("code");
                        String showMsg = null;
                        // Any code other than "0" ends the countdown and clears authCode through
                        // WAIT_TIME_END_CODE.
                        if ("0".equals(code)) {
                            //成功
                            showMsg = getString(R.string.send_sms_vcode_success);
                            handler.sendEmptyMessage(GET_SMS_SUCCESS_CODE);
                        } else {
                            //失败
                            showMsg = getString(R.string.send_sms_vcode_failed);
                            handler.sendEmptyMessage(WAIT_TIME_END_CODE);
                        }
                        Util.toast(showMsg);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A network error leaves the timer running and authCode set, so the
                        // countdown continues.
                        error.printStackTrace();
                        Util.toast(getString(R.string.sms_vcode_sent_failure));
                    }
                });
    }

    private JsonRequest getSecurityCodeParams(String content, String phone) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "111");
        req.put("action", "1");
        req.put("tid", "0");
        // The phone number is sent under both cid and mobile.
        req.put("cid", phone);//验证发送短信功能指令号为111
        req.put("type", "3");
        req.put("mobile", phone);
        req.put("content", content);
        return req;
    }

    /**
     * 注册
     */
    private void saveData2Server(){
        // Both callbacks below hide this progress indicator.
        Util.showProgress(this,getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: send request");
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                // On success, result code 100 with "mobile" and "password" extras is delivered to
                // the activity that started this one for a result.
                if ("0".equals(code)) {
                    Util.toast("注册成功！");
                    //成功后将手机号和密码返回上一页面
                    Intent intent = new Intent();
                    intent.putExtra("mobile", et_mobile.getText().toString());
                    intent.putExtra("password", et_password.getText().toString());
                    setResult(100, intent);
                    finish();
                }else if("1003".equals(response.optString("code"))){
                    Util.toast("所在城市定位有误！");
                }else if("1053".equals(response.optString("code"))){
                    Util.toast("添加新学校失败！");
                }else if("1054".equals(response.optString("code"))){
                    Util.toast("无法关联学校！");
                }else if("1013".equals(response.optString("code"))){
                    Util.toast("该号码已注册！");
                }else if("1048".equals(response.optString("code"))){
                    Util.toast("该用户是黑名单用户，无法注册！");
                } else if("1061".equals(response.optString("code"))){
                    Util.toast("注册失败，该学校不开放注册权限！");
                }else {
                    Util.toast("注册失败！");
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
     * Builds the cmd 5 body from the current field values and the stored region and school ids.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "5");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", et_mobile.getText().toString());
        req.put("mobile", et_mobile.getText().toString());
        req.put("pid",pid);
        req.put("cityid",cityId);
        req.put("did",did);

        String sname = et_school_name.getText().toString();
        // If the typed name differs from the name picked in the school picker, the id is looked up
        // by name through getSid and may be null; otherwise the picked id is sent.
        if(!sname.equals(this.sname)){
            req.put("sid",getSid(sname));
        }else{
            req.put("sid",sid);
        }
        req.put("sname", sname);
        req.put("name", et_name.getText().toString());
        req.put("pwd", et_password.getText().toString());
        return req;
    }

    /**
     * 根据区域查询学校数据
     */
    private void querySchoolDataByServer() {
        JSONObject requestParams = getSchoolParams().getJsonObject();
        LogUtil.d(TAG, "querySchoolDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost("http://www.school-service.example/jsonclient", requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "querySchoolDataByServer: response=" + response);
                try {
                    // getString throws JSONException when "code" is missing, and that path reports
                    // failure.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray jsonArray = response.optJSONArray("body");
                        // The list is cleared first so it holds only the schools of the current
                        // area; each body element supplies an "id" and an "sname".
                        schoolArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ProvinceBean school = new ProvinceBean();
                            school.setId(jsonArray.getJSONObject(i).optString("id"));
                            school.setPname(jsonArray.getJSONObject(i).optString("sname"));
                            schoolArrayList.add(school);
                        }
                        handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_SUCC);
                    } else {
                        handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
            }
        });
    }

    /**
     * Also copies the area tag into currentPid, which marks the loaded list as belonging to that
     * area. Depending on how deep the selection went, the tag is a province, city or district id,
     * and it is sent as "did".
     */
    public JsonRequest getSchoolParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "24");
        req.put("action", "1");
        req.put("cid", "0");
        req.put("tid", "0");
        if(tv_area.getTag() != null){
            currentPid = tv_area.getTag().toString();
        }
        req.put("did", currentPid);
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is the version key plus the class name, and it is paired with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);//UMeng
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);//UMeng
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic location updates started in initLocation.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    /**
     * 自定义获取验证码定时器任务
     */
    private class GetRegisterMsgTask extends TimerTask {

        /**
         * Runs on the Timer thread: it only changes the counter and posts messages, leaving all
         * view changes to the handler. At zero it posts the end message every second until
         * clearCodeTimer cancels the timer.
         */
        @Override
        public void run() {
            if (time > 0) {
                time--;
                handler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
            } else {
                handler.sendEmptyMessage(WAIT_TIME_END_CODE);
            }
        }
    }

    /**
     * 加载省市区数据
     */
    class QueryProvincesDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d(TAG, "QueryProvincesDataTask");
            try {
                DBManager db = new DBManager(RegisterActivity.this);
                provinces = db.queryCityByPid("0");
                for (City p : provinces) {
                    ArrayList<ArrayList<City>> cityAreas = new ArrayList<>();
                    ArrayList<City> cityDataFromProvinces = db.queryCityByPid(p.getId());
                    options2Items.add(cityDataFromProvinces);
                    for (City c : cityDataFromProvinces) {
                        ArrayList<City> cityAreas01 = db.queryCityByPid(c.getId());
                        cityAreas.add(cityAreas01);
                    }
                    options3Items.add(cityAreas);
                }
                db.closeDB();
            } catch (Exception ex) {
                // An exception is only logged; onPostExecute still runs with whatever was loaded
                // before it.
                LogUtil.d(TAG, "Exception=", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The final true links the wheels, so the city and district wheels follow the selected
            // province and city.
            pvPickerView.setPicker(provinces, options2Items, options3Items, true);
            // 设置选择的三级单位
            pvPickerView.setLabels(null, null, null);
            //设置标题，不设置无标题栏
            pvPickerView.setTitle("选择区域");
            //不设置循环滚动，设置可以调整
            pvPickerView.setCyclic(false);
            Util.hideProgress();
            // Setting the flag and then posting the message triggers initLocation2View if a fix
            // has already arrived.
            isFinish = true;
            handler.sendEmptyMessage(WHAT_INIT_LOCATION);
        }
    }
}
