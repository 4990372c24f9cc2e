/*
 * Runs the splash screen: it shows a logo picked by the current minute, records the release
 * channel and app version, prepares the photo folder and database, and asks the server whether a
 * newer build exists. If no update is offered, or the check fails, whereToGo picks the next
 * screen: the main client if a session exists, a quick login with a stored uuid, a password login
 * when auto-login is on, or the login screen after a short delay. All login replies go through
 * doLoginResult, which stores the session, connects RongIM and posts a result code to the handler.
 * The handler finishes this activity and opens the next one on the main thread.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.db.DBHelper;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.UpdateManager;
import com.norneren.mt.client.ChannelUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.AnalyticsConfig;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.simcpux.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String fields are written by setChannel, the login listeners and doLoginResult, and read
 * later by the handler, so each must be set before the message that uses it is posted.
 */
public class LogoActivity extends Activity {
    private String TAG = "LogoActivity";
    /**
     * Name of the private preferences file that holds the isFirstIn flag read by LoadClass.
     */
    private static final String KEY_FIRST_IN="mt_first_pref";
    /**
     * Set from the login reply in doLoginResult, then saved by the handler under the key user name
     * plus "-token".
     */
    private String myToken=null;
    /**
     * Filled by the login response listeners just before doLoginResult runs, because doLoginResult
     * and the handler both read these two fields rather than taking parameters.
     */
    private String mUserName=null;
    private String mPassword=null;
    /**
     * Filled by setChannel and sent as "channel" and "ver" in both login payloads.
     */
    private String channelName="";
    private String versionName="";

    /**
     * The order matters: setChannel must fill channelName and versionName before any login request
     * is built, and checkUpdate goes last because its reply starts the navigation chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
        initLogo();
        setChannel();
        Util.setContext(this);
        initDirectory();
        DBHelper.initDB(this);
        checkUpdate();
    }

    private void initLogo() {
        final TextView tv_welcome=(TextView) findViewById(R.id.tv_logo_welcome_txt);
        final ImageView iv_logo=(ImageView) findViewById(R.id.iv_logo);
        final TextView tv_about=(TextView) findViewById(R.id.tv_about);
        final int[] resIds=new int[]{R.drawable.teacher_first_logo,
                R.drawable.iv_logo_blue,
                R.drawable.iv_logo_green,R.drawable.iv_logo_pink};
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        calendar.get(Calendar.DATE);
        // Picks one of the four logos by minute, so the index is always 0 to 3: at minute 37 it is
        // 1, the blue logo is shown and the welcome text is hidden; at minute 40 it is 0, the
        // first logo is shown with a random welcome line.
        int minute=calendar.get(Calendar.MINUTE);
        int position=minute%4;//4条信息，取余确定，ps:不超过4
        LogUtil.i(TAG, minute+"%4="+position);
        if (position > 0){
            tv_welcome.setVisibility(View.GONE);
        } else {
            tv_welcome.setText(Util.getProString(Util.getRandomTxt()));
            tv_welcome.setVisibility(View.VISIBLE);
        }
        iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_logo.setImageResource(resIds[position]);
        tv_about.setBackgroundResource(R.color.white);
        LogUtil.d(TAG, "配置文件内容=="+Util.getDayOfYear()+"----"+Util.getProString(Util.getDayOfYear()));
    }

    /**
     * The channel is reported to Umeng analytics and kept for the login payloads; if the package
     * info lookup fails, the version stays empty rather than null.
     */
    private void setChannel() {
        // 取得发布渠道ID
        channelName = ChannelUtil.getChannel(this, "mixin");
        // 号码统计
        AnalyticsConfig.setChannel(channelName);
        String packname = getPackageName();
        try {
            versionName = this.getPackageManager().getPackageInfo(
                    packname, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }
        LogUtil.i(TAG, "channelName="+channelName+",versionName="+versionName);
    }

    /**
     * Turns each array element into a map with keys id, logourl and outsideurl; the logourl value
     * is read from the JSON key "logurl". An element that lacks a key is logged and skipped, and a
     * null array gives an empty list.
     */
    private List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    final JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("logourl", json.getString("logurl"));
                    hash.put("outsideurl", json.getString("outsideurl"));
                    listvalue.add(hash);

                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
        }
        return listvalue;
    }
    /**
     * Sends the version-check payload; a reply goes to doResult, while a network error skips the
     * update check and goes straight to whereToGo.
     */
    private void checkUpdate() {
        JSONObject request = checkVersion().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://www.appvendor.example/jsonclient", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                doResult(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                whereToGo();
                LogUtil.d(TAG, error);
            }
        });
        LemiApp.getInstance().addToRequestQueue(req);
    }

    /**
     * 版本更新判断
     *
     * @param jo
     */
    private void doResult(JSONObject jo) {
        // Code "0" means an update is on offer: its text and download URL are stored in
        // LemiContext and handed to UpdateManager, and this branch does not call whereToGo. Any
        // other code continues to navigation.
        if ("0".equals(jo.optString("code")) ) {
            LemiContext.updateContent = jo.optString("mContent");
            LemiContext.newVersionURL = jo.optString("dlUrl");

            UpdateManager mUpdateManager = new UpdateManager(this, LemiContext.updateContent, LemiContext.newVersionURL, true);
            mUpdateManager.checkUpdateInfo(this);
        }else{
            whereToGo();
        }
    }
    /** 检查更新 */
    private JsonRequest checkVersion() {
        // All values here are constants; no user data goes into this request.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "28");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", "0");
        req.put("edTime", "2018-10-09");
        req.put("ct", "mtg");
        return req;
    }

    /**
     * Decides the next step in order of priority: an existing session, then a stored uuid for
     * quick login, then auto-login with the saved name and password, and otherwise the delayed
     * jump to the login screen.
     */
    public void whereToGo() {
        if (LemiApp.isLogin) {
            finish();
            startActivity(new Intent(this, LeMeClientActivity.class));
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        } else {
            String uuid = LemiApp.getInstance().getSharedPreferencesValues("LOGIN_UUID", "");
            if (!uuid.equals("")) {
                this.doQuickLogin(LemiApp.getInstance().getSharedPreferencesValues("LOGIN_CID", ""), uuid);
            } else {
                String auto = LemiApp.getInstance().getSharedPreferencesValues("LOGIN_AUTO", "false");
                String uu = LemiApp.getInstance().getSharedPreferencesValues("LOGIN_CID", "");
                String mm = LemiApp.getInstance().getSharedPreferencesValues("LOGIN_MM", "");
                if (auto.equals("true")) {
                    // Removes every "t" from the stored name, so "t123" becomes "123";
                    // doLoginResult later puts a single "t" back in front when it builds the IM
                    // user id.
                    if (uu.contains("t"))
                        uu = uu.replace("t", "");
                    LogUtil.d(TAG,"autoLogin——start");
                    this.login(uu, mm);
                } else {
                    // Runs on a worker thread, so the delay does not block the UI; the result
                    // comes back through the handler.
                    new LoadClass().start();
                }
            }
        }
    }

    /**
     * Logs in with the stored uuid instead of a password; a network error is treated as a generic
     * login failure.
     */
    private void doQuickLogin(final String userName, String uuid) {
        JSONObject request = doQuickLoginReq(userName, uuid).getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                // 请求成功后就可以解析数据并且更新ui了
                mUserName=userName;
                mPassword="";
                doLoginResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
            }
        });
        LemiApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Same command as the password login, except that it sends "uuid" in place of the hashed "mm"
     * field.
     */
    private JsonRequest doQuickLoginReq(String userName, String uuid) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "1");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", userName);
        req.put("uuid", uuid);
        req.put("channel", channelName);
        req.put("ver", versionName);
        return req;
    }

    /**
     * The path is recorded in LemiApp whether the folder already existed or was just created; any
     * exception is only logged, and startup goes on.
     */
    private void initDirectory() {
        final String photopath = Environment.getExternalStorageDirectory() + "/jf-mixin";
        File file;
        try {
            file = new File(photopath);
            if (!file.exists()) {
                file.mkdir();
                LemiApp.getInstance().setPHOTO_PATH(photopath);
            } else {
                LemiApp.getInstance().setPHOTO_PATH(photopath);
            }
        } catch (Exception ex) {
            LogUtil.d("qqt", "create photopath", ex);
        }
    }

    /**
     * 访问网络自动登录
     *
     * @param userName
     * @param password
     */
    private void login(final String userName, final String password) {
        // Used for auto-login with the saved name and password; both are kept in fields on success
        // so doLoginResult can store them again.
        JSONObject request = doLogin(userName, password).getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                // 请求成功后就可以解析数据并且更新ui了
                Util.hideProgress();
                mUserName=userName;
                mPassword=password;
                doLoginResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
            }
        });
        LemiApp.getInstance().addToRequestQueue(req);
    }

    /** 登录密码以MD5加密后发送 */
    private JsonRequest doLogin(String userName, String password) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "1");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", userName);
        req.put("mm", MD5.encode(password));
        req.put("channel", channelName);
        req.put("ver", versionName);
        return req;
    }

    /**
     * Code 1002 means a wrong name or password; codes 0 and 1006 are both handled as success; any
     * other code falls through to the generic failure message.
     */
    private void doLoginResult(JSONObject jo) {
        LogUtil.d(TAG, "doResult:"+jo.toString());
        if ("1002".equals(jo.optString("code"))) {
            handler.sendEmptyMessage(WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR);
            return;
        } else if ("0".equals(jo.optString("code")) || "1006".equals(jo.optString("code"))) {
            LemiApp.getInstance().setWalletid( jo.optString("walletid"));
            LemiApp.getInstance().setInviteCode(jo.optString("invitecode"));
            LoginCache lc = new LoginCache();
            lc.saveLogin(mUserName, jo.toString());
            String userId= jo.optString("id");
            String name=jo.optString("userName");
            String photourl=jo.optString("photourl");
            // Builds the IM user id by putting "t" in front of the login name, so name "123" gives
            // "t123"; the same id is used as both the friend and the owner in the saved UserInfos
            // row.
            String userid="t"+mUserName;
            MyBean mb=new MyBean(jo);
            LemiApp.getInstance().setMy(mb);
            LemiApp.getInstance().setCid(mUserName);
            LemiApp.getInstance().setCphotourl(photourl);

            UserInfos userInfos=new UserInfos();
            userInfos.setUserid(userid);
            userInfos.setUsername(name);
            userInfos.setPortrait(photourl);
            userInfos.setStatus("1");
            userInfos.setMyUserid(userid);
            FriendInfoDao friendInfoDao=new FriendInfoDao(this);
            friendInfoDao.insertOrReplace(userInfos);
            friendInfoDao.close();

            // The whole reply is passed on as a string, and LOGIN_CID and LOGIN_MM are overwritten
            // so the next start can log in again.
            LemiApp.getInstance().requestLoginData(jo.toString());
            // 保存账号密码
            LemiApp.getInstance().setSharedPreferencesValues("LOGIN_CID", mUserName);
            LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", mPassword);

            // 获取token，进行IM登录
            myToken = jo.optString("token");
            // Class ids are collected and IM_TOKEN is saved only when a token came back, but
            // loginRongIM is called either way.
            if (!TextUtils.isEmpty(myToken)) {
                if(jo.has("body")){
                    List<String> s=new ArrayList<String>();
                    org.json.JSONArray array;
                    try {
                        // The body field is parsed as a JSON array string; blank, "0" and repeated
                        // class ids are dropped, so classid values "5", "5", "0" give the list
                        // ["5"]. The list is stored only if it is not empty, and a parse error is
                        // printed and skipped.
                        array = new org.json.JSONArray(jo.optString("body"));
                        for (int i=0;i<array.length();i++) {
                            String t=array.getJSONObject(i).optString("classid");
                            if (!t.isEmpty() && !t.equals("0") && !s.contains(t))
                                s.add(t);
                        }
                        if(s.size()>0)
                            LemiApp.getInstance().setClassids(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LemiApp.getInstance().setSharedPreferencesValues("IM_TOKEN",myToken);
            }
            loginRongIM(myToken);
            return;
        }
        handler.sendEmptyMessage(WHAT_LOGIN_FAILED);
    }

    /**
     * Each of the three callbacks posts WHAT_LOGIN_SUCCESS, so the app goes on to the main screen
     * whether the RongIM connection succeeds, fails or rejects the token.
     */
    private void loginRongIM(final String token) {
        LogUtil.d(TAG,"login RongIM");
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtil.d(TAG,"onsuccess userid=" + userId);
                handler.sendEmptyMessage(WHAT_LOGIN_SUCCESS);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.d(TAG,"rim connect errorcode=" + errorCode);
                handler.sendEmptyMessage(WHAT_LOGIN_SUCCESS);
            }

            @Override
            public void onTokenIncorrect() {
                LogUtil.d(TAG,"connect rim error: token incorrect");
                handler.sendEmptyMessage(WHAT_LOGIN_SUCCESS);
            }
        });
    }
    /**
     * Message codes for the handler; each must stay distinct, because the switch dispatches on
     * them.
     */
    private final int WHAT_LOGIN_SUCCESS = 1;
    private final int WHAT_LOGIN_FAILED = 2;
    private final int WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR=3;
    private final int WHAT_GO_2_LOGIN=4;

    /**
     * Created while the activity is built on the main thread, so messages posted from network
     * callbacks or from LoadClass are handled there, where finishing the activity and starting
     * another one is done.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOGIN_SUCCESS:
                    Util.hideProgress();
                    // The token is stored under a key tied to the user, so the name "123" saves it
                    // under "123-token".
                    LemiApp.getInstance().setSharedPreferencesValues(mUserName+"-token", myToken);
                    LemiApp.getInstance().setCid(mUserName);
                    LemiApp.getInstance().setPassword(mPassword);
                    finish();
                    Intent intent = new Intent(LogoActivity.this, LeMeClientActivity.class);
                    // 获取传入的数据
                    Bundle bundle = getIntent().getBundleExtra("push");
                    if (bundle != null) {
                        intent.putExtra("push", bundle);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                case WHAT_LOGIN_FAILED:
                    Util.hideProgress();
                    Util.toast(getResources().getString(R.string.error_login_fail));
                    finish();
                    startActivity(new Intent(LogoActivity.this, NewLoginActivity.class));
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                case WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR:
                    Util.hideProgress();
                    Util.toast(getResources().getString(R.string.error_login_account_or_psd));
                    finish();
                    startActivity(new Intent(LogoActivity.this, NewLoginActivity.class));
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                case WHAT_GO_2_LOGIN:
                    finish();
                    startActivity(new Intent(LogoActivity.this, NewLoginActivity.class));
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
            }
        }
    };

    /**
     * Waits on a worker thread, then asks the handler to open the login screen.
     */
    private class LoadClass extends Thread{
        @Override
        public void run(){
            SharedPreferences pre=getSharedPreferences(KEY_FIRST_IN, MODE_PRIVATE);
            boolean b=pre.getBoolean("isFirstIn", true);
            // First launch waits 3000 ms; later launches wait 2000 ms.
            long s=2000;
            if(b){
                s=3000;
            }
            try {
                sleep(s);
            } catch (InterruptedException e) {
                LogUtil.d("mx",e);
            }
            // The flag is cleared only after the wait, and also when the sleep is interrupted, so
            // the longer delay happens just once.
            if(b){
                pre.edit().putBoolean("isFirstIn", false).apply();
            }
            // Posting to the handler moves the activity switch back onto the main thread.
            handler.sendEmptyMessage(WHAT_GO_2_LOGIN);
        }
    }
}
