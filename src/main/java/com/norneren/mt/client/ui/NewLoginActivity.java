/*
 * A login screen with two modes: password login, and quick login by SMS code. One container layout
 * swaps between three inflated panels: the password form, the phone-number form, and the
 * code-entry form. Both login paths post a JSON request and share parserQuickLoginJson. On success
 * it stores the profile, cache and class ids, then sends WHAT_LOGIN_RONG_IM through the handler.
 * The handler connects RongIMClient, and whichever callback fires leads to WHAT_LOGIN_SUCC. That
 * step persists the credentials, closes this activity and opens LeMeClientActivity.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import com.android.volley.VolleyError;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.ChannelUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements View.OnClickListener, so one onClick switch serves every button on all three
 * panels; a new clickable view must be both registered in an init*Listener method and given a case
 * there.
 */
public class NewLoginActivity extends Activity implements View.OnClickListener{
    private static String TAG=NewLoginActivity.class.getSimpleName();
    private String channelName = "";
    private String versionName = "";

    private EditText et_login_mobile;
    private Button btn_getCode;
    private TextView tv_change;
    private RelativeLayout mNoneLayout,mMiddleLayout,mQuickMiddleLayout,mQuickMiddleLayoutTwo;
    private TextView login_quick_tv;
    private TextView forget_password;
    private EditText login_username;
    private EditText login_password;
    private Button login_login;
    private EditText et_login_code;
    private Button tv_login_finish;
    private TextView tv_to_quick_one;
    /**
     * LOGIN_TYPE is static, so the last chosen mode outlives this instance; each login entry point
     * sets it right before sending its request, because the success handling reads it later.
     */
    private static  String QUICK_LOGIN="1";
    private static  String PSD_LOGIN="2";
    private static String LOGIN_TYPE=QUICK_LOGIN;


    private String username;//登录账号
    private String authCode;//验证码
    private String mytoken;//登陆返回
    /**
     * Message codes for the handler; WHAT_LOGIN_RONG_IM must differ from the others because it
     * drives the step between a successful server login and the final navigation.
     */
    private final int WHAT_LOGIN_SUCC = 1;
    private final int WHAT_LOGIN_FAILED = 2;
    private final int WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR = 3;
    private final int WHAT_LOGIN_RONG_IM = 24;

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOGIN_SUCC:
                    if (!TextUtils.isEmpty(username)) {
                        LemiApp.getInstance().setCid(username);
                    }
                    // LOGIN_TYPE decides what is saved: a password login stores the typed password
                    // with spd "1", while a quick login stores empty strings for both.
                    if (LOGIN_TYPE.equals(PSD_LOGIN)) {
                        LemiApp.getInstance().setPassword(NewLoginActivity.this.login_password.getText().toString().trim());//二级密码
                        saveLoginInfo(username, login_password.getText().toString().trim(), "1", true);
                    }else {
                        saveLoginInfo(username, "", "", true);
                    }
                    Util.hideProgress();
                    // finish() comes before startActivity, so this screen leaves the back stack
                    // and back from the client screen will not return to it.
                    finish();
                    startActivity(new Intent(NewLoginActivity.this, LeMeClientActivity.class));
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                case WHAT_LOGIN_FAILED:
                    Util.hideProgress();
                    Util.toast(getResources().getString(R.string.error_login_fail));
                    break;
                case WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR:
                    Util.hideProgress();
                    Util.toast(getResources().getString(R.string.error_login_account_or_psd));
                    break;

                case WHAT_LOGIN_RONG_IM:
                    // All three RongIMClient callbacks in loginRongIM send WHAT_LOGIN_SUCC, so
                    // this progress dialog is hidden there whatever the IM connection result is.
                    Util.showProgress(NewLoginActivity.this,getResources().getString(R.string.progress_security_checking));
                    LemiApp.getInstance().setSharedPreferencesValues("IM_TOKEN",mytoken);
                    loginRongIM(mytoken);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        // Order matters: initView must inflate the panels before initListener attaches listeners
        // to their views, and initData fills fields that exist only after inflation.
        setChannelAndVersion();
        initView();
        initListener();
        initData();
    }

    private void initListener() {
        initPsdListener();
        initQuickListenerOne();
    }

    private void initQuickListenerOne() {
        tv_change.setOnClickListener(this);
        btn_getCode.setOnClickListener(this);
        tv_login_finish.setOnClickListener(this);
        tv_to_quick_one.setOnClickListener(this);
    }

    private void initPsdListener() {
        login_quick_tv.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        login_login.setOnClickListener(this);
        login_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Editing the user name clears the password field. This also runs when initData or
                // onActivityResult set the user name, which is why both set the password only
                // after the name.
                login_password.setText("");
            }
        });
    }

    private void initData() {
        String cid = LemiApp.getInstance().getSharedPreferencesValues("LOGIN_CID","");
        String mm = LemiApp.getInstance().getSharedPreferencesValues("LOGIN_MM","");
        // The saved cid fills the user field on both panels with the cursor at the end. Every "t"
        // is removed, so a stored "t123" shows as "123".
        if (!TextUtils.isEmpty(cid.trim())) {
            if (cid.contains("t")) {
                cid=cid.replace("t","");
            }
            et_login_mobile.setText(cid);
            login_username.setText(cid);
            et_login_mobile.setSelection(cid.length());
            login_username.setSelection(cid.length());
        }
        // The password field is filled only from the stored LOGIN_MM value. This step comes after
        // the user name is set, so the text watcher does not wipe it.
        if (!TextUtils.isEmpty(mm.trim())) {
            login_password.setText(mm);
        }
    }

    /**
     * setChannelAndVersion
     */
    private void setChannelAndVersion() {
        // "mixin" is passed to ChannelUtil.getChannel; the result is sent as "channel" in both
        // login requests.
        channelName = ChannelUtil.getChannel(this, "mixin");

        String pageName = getPackageName();
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(pageName, 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }
        LogUtil.i(TAG, "channelName=" + channelName + ",versionName=" + versionName);
    }

    private void initView() {
        mNoneLayout= (RelativeLayout) findViewById(R.id.ly_middle_layout);
        initPsdLoginView();
        initQuickLoginViewOne();
        // mNoneLayout is the single container: panels are swapped by removeAllViews plus addView,
        // and the password panel is shown first.
        mNoneLayout.removeAllViews();
        mNoneLayout.addView(mMiddleLayout);
    }

    private void initQuickLoginViewOne() {
        // Each panel is inflated with a null parent and kept as a field, so switching panels
        // reuses the same views and keeps their typed text.
        mQuickMiddleLayout= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_login_quick,null);
        tv_change= (TextView) mQuickMiddleLayout.findViewById(R.id.tv_change);
        et_login_mobile = (EditText)mQuickMiddleLayout.findViewById(R.id.et_login_mobile);
        btn_getCode = (Button) mQuickMiddleLayout.findViewById(R.id.btn_getCode);
        mQuickMiddleLayoutTwo= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_pop_quick_login,null);
        tv_login_finish=(Button)mQuickMiddleLayoutTwo.findViewById(R.id.tv_login_finish);
        tv_to_quick_one= (TextView) mQuickMiddleLayoutTwo.findViewById(R.id.tv_to_quick_one);
        et_login_code=(EditText)mQuickMiddleLayoutTwo.findViewById(R.id.et_login_code);
    }

    private void initPsdLoginView() {
        mMiddleLayout= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_login_psd,null);
        login_quick_tv= (TextView) mMiddleLayout.findViewById(R.id.login_quick_tv);
        forget_password= (TextView) mMiddleLayout.findViewById(R.id.forget_password);
        login_username= (EditText) mMiddleLayout.findViewById(R.id.login_username);
        login_password= (EditText) mMiddleLayout.findViewById(R.id.login_password);
        login_login= (Button) mMiddleLayout.findViewById(R.id.login_login);
        mMiddleLayout.findViewById(R.id.tv_register).setOnClickListener(this);
        login_username.setFilters(new InputFilter[]{new EmojiFilter()});
        login_password.setFilters(new InputFilter[]{new EmojiFilter()});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_login:
                // LOGIN_TYPE must be set before the request, because parserQuickLoginJson and the
                // success handler read it only after the response arrives.
                LOGIN_TYPE=PSD_LOGIN;
                psdLogin();
                break;
            case R.id.forget_password://跳转到忘记密码界面
                Intent intent2=new Intent(this,ForgetPasswordActivity.class);
                // Both child screens use request code 100, but onActivityResult checks only for
                // result code 100 with data, so either screen can hand back a mobile and password.
                startActivityForResult(intent2,100);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_register://注册跳转
                Intent toRegister=new Intent(this,RegisterActivity.class);
                startActivityForResult(toRegister,100);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.login_quick_tv://切换到快速登录
                mNoneLayout.removeAllViews();
                mNoneLayout.addView(mQuickMiddleLayout);
                // setAnimation only attaches the animation to the container; it is not started
                // here.
                mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.enter_righttoleft));
                break;
            case R.id.btn_getCode://获取验证码
                getCode();
                break;
            case R.id.tv_change://切换到账号登陆
                mNoneLayout.removeAllViews();
                mNoneLayout.addView(mMiddleLayout);
                mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.enter_righttoleft));
                break;
            // Goes back from the code-entry panel to the phone-number panel; the number typed
            // earlier is still in et_login_mobile.
            case R.id.tv_to_quick_one:
                mNoneLayout.removeAllViews();
                mNoneLayout.addView(mQuickMiddleLayout);
                mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.enter_righttoleft));
                break;
            case R.id.tv_login_finish:
                // Marks the mode as quick before the request, so a later success stores LOGIN_UUID
                // and empty credentials instead of the password.
                LOGIN_TYPE=QUICK_LOGIN;
                quickLogin();
                break;
            default:
                break;
        }
    }
    private void getCode() {
        // Stores the phone in the username field; quickLogin later sends this value, and
        // parserQuickLoginJson builds the user id from it.
        username = et_login_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            et_login_mobile.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
            Util.toast(getResources().getString(R.string.tip_input_phone_number));
        } else if (username.length()!=11) {
            Util.toast(getResources().getString(R.string.error_input_right_phone_number));
            et_login_mobile.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
        } else {
            doSendTask(username);
        }
    }

    /**
     * 快速登录--1.短信验证登录
     */
    private void quickLogin() {
        String code =et_login_code.getText().toString().trim();
        // The code must be exactly 6 characters after trimming, so an empty field or "12345" fails
        // here before any comparison.
        if (code.length()!=6) {
            Util.toast(getResources().getString(R.string.error_sms_code_empty_or_wrong));
            et_login_code.startAnimation(AnimationUtils.loadAnimation(this,R.anim.login_no_data));
        } else {
            // The typed code is compared with authCode, which doSendTask set when the SMS was
            // requested. Without a prior request authCode is null, and this branch shows the
            // wrong-code toast.
            if (authCode!=null && authCode.equals(code)) {
                //隐藏软键盘
                InputMethodManager im= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(et_login_code.getWindowToken(),0);
                //发送登录请求
                quickLoginRequest(code,username);
            } else {
                Util.toast(getResources().getString(R.string.error_sms_code_wrong));
                et_login_code.startAnimation(AnimationUtils.loadAnimation(this,R.anim.login_no_data));
            }
        }
    }


    /**
     * 快速登陆的请求
     */
    private void quickLoginRequest(String authCode, String phone) {
        // quickLoginRequest takes the code first and the phone second; getQuickLoginInfo places
        // them under "captcha" and "cid".
        JSONObject request=getQuickLoginInfo(authCode,phone).getJsonObject();
        LogUtil.i(request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, "111", new VolleyInterface() {
            @Override
            public void onMySuccess(org.json.JSONObject result) {
                LogUtil.i(result.toString());

                // Quick login and password login share the same response parser, so both must
                // return the same code, token and profile fields.
                parserQuickLoginJson(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.error_login_fail));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getQuickLoginInfo(String authCode, String phone) {
        JsonRequest req = new JsonRequest();
        // Quick login uses cmd "1" with action "2"; password login in doLogin uses cmd "1" with
        // action "1".
        req.put("cmd", "1");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", phone);
        req.put("captcha",authCode);
        req.put("channel",channelName);
        req.put("ver",versionName);
        return req;
    }

    /**
     * 获取验证码
     */
    private void doSendTask(String phone) {
        // A new authCode replaces the old one on every request, so only the code from the latest
        // SMS request will match in quickLogin.
        authCode = Util.getAuthCode();
        String content =String.format("验证码:%s",authCode);
        Util.showProgress(this,getResources().getString(R.string.progress_get_sms_code));
        JSONObject request=doQuery(content,phone,authCode).getJsonObject();
        LogUtil.i(request.toString());
        // Unlike the login calls, this request goes to a fixed endpoint string rather than
        // Constants.MT_JSON_SERVICE.
        MyRequest.requestPost("http://www.service.example/jsonclient", request, "111", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.i(response.toString());
                parserGetSMSResponseJson(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.error_get_sms_code_fail));
            }
        });

    }

    private JsonRequest doQuery(String content, String phone, String code) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "111");
        req.put("action","1");
        req.put("tid", "0");
        req.put("cid", phone);
        req.put("type", "2");
        req.put("mobile", phone);
        req.put("content",content);
        req.put("captcha", code);
        return req;
    }
    /**
     * A missing "code" field throws JSONException, which is only printed, so the user stays on the
     * phone panel without a message.
     */
    private void parserGetSMSResponseJson(JSONObject response) {
        String code= null;
        try {
            code = response.getString("code");
            // Code "1014" shows error_account_no_register. Every other code, including ones not
            // listed here, counts as sent and moves to the code-entry panel.
            if ("1014".equals(code)) {
                Util.toast(getResources().getString(R.string.error_account_no_register));
            } else {
                Util.toast(getResources().getString(R.string.ok_get_sms_code));
                mNoneLayout.removeAllViews();
                mNoneLayout.addView(mQuickMiddleLayoutTwo);
                mNoneLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.enter_righttoleft));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 二级密码登录
     */
    private void psdLogin() {
        // Like getCode, this writes the username field, which parserQuickLoginJson and the success
        // handler later use as the account.
        username = login_username.getText().toString().trim();
        String pwd = login_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            login_username.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
            Util.toast(getString(R.string.error_username_is_null));
        } else if (TextUtils.isEmpty(pwd)) {
            Util.toast(getResources().getString(R.string.error_psd_is_null));
            login_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_no_data));
        } else {
            Util.showProgress(this,getResources().getString(R.string.progress_logining));
            login(username,pwd);
        }
    }

    /**
     * The progress dialog comes from psdLogin; success and error both hide it before any other
     * step.
     */
    private void login(String userName, String password) {

        JSONObject request=doLogin(userName,password).getJsonObject();
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, "1", new VolleyInterface() {
            @Override
            public void onMySuccess(org.json.JSONObject result) {
                LogUtil.d(TAG, result.toString());
                Util.hideProgress();
                parserQuickLoginJson(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.error_network_wrong));
                LogUtil.d(TAG, error);
            }
        });
    }

    private JsonRequest doLogin(String userName, String password) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "1");
        req.put("action","1");
        req.put("tid", "0");
        req.put("cid", userName);
        // The password is sent as MD5.encode of the trimmed text; the plain text is kept only in
        // the field and in the saved preferences.
        req.put("mm", MD5.encode(password));
        req.put("channel",channelName);
        req.put("ver",versionName);
        return req;
    }

    /**
     * 登录返回解析
     */
    private void parserQuickLoginJson(org.json.JSONObject result) {
        // optString returns "" when "code" is absent, so a response without it falls through to
        // the generic WHAT_LOGIN_FAILED message.
        String code=result.optString("code");

        // The specific toasts for 1002, 1033 and 1034 do not return, so control still reaches the
        // final WHAT_LOGIN_FAILED message and a generic failure toast follows.
        if ("1002".equals(code)) {//用户名或密码错误
            Util.toast(getResources().getString(R.string.error_login_account_or_psd));
        } else if ("1033".equals(code)) {//验证码失效
            Util.toast(getResources().getString(R.string.error_sms_code_out));
        } else if ("1034".equals(code)) {//验证码匹配失败
            Util.toast(getResources().getString(R.string.error_sms_code_match_fail));
        } else if ("0".equals(code)||"1006".equals(code)) {
            if (result.has("walletid")) {
                LemiApp.getInstance().setWalletid(result.optString("walletid"));
            } else {
                LemiApp.getInstance().setWalletid("");
            }
            if (result.has("invitecode")) {
                LemiApp.getInstance().setInviteCode(result.optString("invitecode"));
            } else {
                LemiApp.getInstance().setInviteCode("");
            }

            result.optString("id");
            String name = result.optString("userName");
            String photourl = result.optString("photourl");

            // The local user id is "t" plus the account, so account "123" is saved as "t123" for
            // both the user and myUserid of the UserInfos row.
            String userid = "t" + username;

            UserInfos userInfos = new UserInfos();
            userInfos.setUserid(userid);
            userInfos.setUsername(name);
            userInfos.setPortrait(photourl);
            userInfos.setStatus("1");
            userInfos.setMyUserid(userid);

            // insertOrReplace writes the row for this user id, and close() follows right after,
            // since the DAO is not used again.
            FriendInfoDao dao = new FriendInfoDao(this);
            dao.insertOrReplace(userInfos);
            dao.close();
            // 保存用户的缓存信息。。
            LoginCache lc = new LoginCache();
            lc.saveLogin(username, result.toString());
            LemiApp.getInstance().setMy(new MyBean(result));
            LemiApp.getInstance().setCid(username);
            // A password login saves the account and the raw field text, which is not trimmed, and
            // clears LOGIN_UUID. A quick login saves only the returned uuid and leaves LOGIN_CID
            // and LOGIN_MM as they were.
            if (LOGIN_TYPE.equals(PSD_LOGIN)) {
                LemiApp.getInstance().setSharedPreferencesValues("LOGIN_CID", username);
                LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", login_password.getText().toString());
                LemiApp.getInstance().setSharedPreferencesValues("LOGIN_UUID", "");
            } else {
                LemiApp.getInstance().setSharedPreferencesValues("LOGIN_UUID", result.optString("uuid"));
            }

            LemiApp.getInstance().requestLoginData(result.toString());
            // mytoken is kept in a field because the handler reads it later for the IM connection
            // and the saved IM_TOKEN.
            mytoken=result.optString("token");
            LogUtil.i(TAG,"token received=" + !TextUtils.isEmpty(mytoken));
            if (!TextUtils.isEmpty(mytoken)) {
                // Class ids are read only when a token came back. "body" holds a JSON array
                // string; a parse error is only printed and login still goes on.
                if (result.has("body")) {
                    List<String> tags=new ArrayList<>();
                    try {
                        JSONArray array=new JSONArray(result.optString("body"));
                        for (int i = 0; i < array.length(); i++) {
                            org.json.JSONObject jsonObject = array.getJSONObject(i);
                            String classidString = jsonObject.optString("classid");
                            // Empty, "0" and duplicate class ids are skipped. For body
                            // [{"classid":"5"},{"classid":"0"},{"classid":"5"},{"classid":"7"}],
                            // tags becomes ["5","7"], and setClassids runs only when the list is
                            // not empty.
                            if (!TextUtils.isEmpty(classidString)&&!classidString.equals("0")&&!tags.contains(classidString)) {
                                tags.add(classidString);
                            }
                        }
                        if (tags.size()>0) {
                            LemiApp.getInstance().setClassids(tags);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The return skips the final failure message; the handler does the IM connection on
            // the main thread.
            handler.sendEmptyMessage(WHAT_LOGIN_RONG_IM);
            return;
        }
        // Reached for every code other than "0" and "1006", after any specific toast above.
        handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
    }

    /**
     * 登录融云
     */
    private void loginRongIM(String token) {
        LogUtil.d(TAG,"login RongIM");
        // The connect callbacks send messages to the handler rather than changing the UI directly,
        // since the activity is finished in WHAT_LOGIN_SUCC.
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtil.d(TAG, "token error");
                // A token error and an error code both still finish the login, so a failed IM
                // connection never blocks entry to the client screen.
                handler.sendEmptyMessage(WHAT_LOGIN_SUCC);
            }

            @Override
            public void onSuccess(String userid) {
                LogUtil.d(TAG, "onsuccess userid="+userid);
                handler.sendEmptyMessage(WHAT_LOGIN_SUCC);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.d(TAG, "rim connect errorcode="+errorCode);
                handler.sendEmptyMessage(WHAT_LOGIN_SUCC);
            }
        });
    }

    /**
     * save login info
     */
    private void saveLoginInfo(String un, String mm, String spd, boolean isautologin) {
        // isautologin is stored as the string form of the boolean, "true" or "false"; every call
        // here passes true.
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_CID", un);
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", mm);
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_SPD", spd);
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_AUTO", "" + isautologin);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code, and needs data. The returned mobile
        // is set before the password, because setting the user name clears the password field.
        if (resultCode==100&&data!=null) {
            login_username.setText(data.getStringExtra("mobile"));
            login_password.setText(data.getStringExtra("password"));
            // Sets the mode and starts a password login right away, so returning from register or
            // forget-password signs in without a tap.
            LOGIN_TYPE=PSD_LOGIN;
            Util.hideSoftInputView(this);
            psdLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Logs out of RongIMClient before back ends the process. killProcess stops the whole app,
        // not just this activity.
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().logout();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
