/*
 * Shows a security dashboard. On create, if the network check passes, it fetches the monitoring
 * devices over Volley, parses them and sorts them by name into `data`. The screen then shows the
 * first device's name and a play button, plus a "more" link when there are several devices.
 * Tapping the camera or play icon opens that first device: "HK" devices go straight to
 * HKCameraListActivity with their fields as extras. "HB" devices are logged in on a worker thread,
 * and the result comes back through `handler` on the main thread. The other tiles open the
 * attendance, card, visitor and school bus screens.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;
import cc.leme.jf.mt.client.ui.QueryCardActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belsalin.ydtsdk.YdtDeviceInfo;
import com.belsalin.ydtsdk.YdtDeviceParam;
import com.belsalin.ydtsdk.YdtNetSDK;
import com.jf.client.camera.hk.HKCameraListActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.CameraListActivity;
import com.norneren.mt.client.ui.CardlogActivity;
import com.norneren.mt.client.ui.VisitorActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityActivity extends BaseNotListviewActivity {

    private String TAG = SecurityActivity.class.getSimpleName();
    private ImageView security_iv_play,security_iv_camera;
    private TextView security_tv_more,security_tv_name;
    /**
     * Parsed device rows, sorted by "devname". The list is empty until a successful response
     * arrives, and element 0 is the device that the camera and play buttons open.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    /**
     * Name of the device being logged in. It is set in onClick before the login thread starts, so
     * the success branch of `handler` can pass it on as the title.
     */
    private String cameraTitle = "";
    /**
     * Message codes that loginVveye posts to `handler`.
     */
    private final int LOGIN_SUCC = 1;
    private final int LOGIN_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        initView();
        // Without a network connection nothing is requested and the views keep their layout
        // defaults; a later camera tap then reports that there is no connection.
        if(checkNetState())
            fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.security_page);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.security_page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.security_page);
        MobclickAgent.onPause(this);
    }

    /**
     * Posts the query from doQuery to Constants.MT_JSON_SERVICE and hands the response body to
     * showData. The progress dialog is hidden on both the success and the error path. On error
     * only a log line is written, so `data` and the views stay as they were.
     */
    private void fetchData() {
        Util.showProgress(this, null);
        JsonRequest request = doQuery();
        JSONObject jo = request.getJsonObject();

        LogUtil.d(TAG, jo.toString());

        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, jo,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());

                        Util.hideProgress();
                        showData(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }

        });

        // The request runs through the app's shared Volley queue, so the listeners above run later
        // on the main thread, after fetchData has returned.
        getApp().addToRequestQueue(req);
    }

    /**
     * Replaces `data` only when "code" is "0". Any other code, or a body that fails to parse,
     * leaves the list and the views unchanged and is only logged.
     */
    protected void showData(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            if ("0".equals(jo.getString("code"))) {
                // A missing or empty "monitordev" array gives an empty list, which makes initList
                // show the no-camera text.
                if (jo.has("monitordev") && jo.getJSONArray("monitordev").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("monitordev");
                    data = parseRows(ja);
                } else {
                    data = parseRows(null);
                }
               initList();
            }
        } catch (Exception ex) {

            LogUtil.d("lemi", "qry cameralist", ex);
        }
    }

    /**
     * Hides "more" first so that a refreshed list with a single device does not keep it visible.
     * For example, 3 rows show row 0's name, the play icon and "more"; 1 row shows the name and
     * play only; 0 rows hide play and show the no-camera string.
     */
    private void initList(){
        security_tv_more.setVisibility(View.GONE);
        if(data.size()>0){
            security_tv_name.setText(data.get(0).get("devname"));
            security_iv_play.setVisibility(View.VISIBLE);
            if(data.size()>1){
                security_tv_more.setVisibility(View.VISIBLE);
            }
        }else{
            security_iv_play.setVisibility(View.GONE);
            security_tv_name.setText(R.string.no_query_to_the_camera);
        }
    }

    /**
     * Builds one string map per array element; null input gives an empty list.
     */
    public ArrayList<HashMap<String, String>> parseRows(JSONArray ja) {
        ArrayList<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // A row that lacks any of devname, devid, username, password or address throws
                    // inside this try and is skipped, so the result can be shorter than the array.
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("devname", json.getString("devname"));
                    hash.put("devid", json.getString("devid"));
                    hash.put("username", json.getString("username"));
                    hash.put("password", json.getString("password"));
                    hash.put("address", json.getString("address"));
                    // optString stores an empty string when "type" is absent, so such a device
                    // matches neither the "HK" nor the "HB" branch in onClick.
                    hash.put("type", json.optString("type"));
                    if (json.has("port")) {
                        hash.put("port", json.getString("port"));
                    } else {
                        // Rows without a "port" get "8001".
                        hash.put("port", "8001");
                    }
                    // "url" is stored only when present, so readers of the map must expect a null
                    // lookup.
                    if (json.has("url")) {
                        hash.put("url", json.getString("url"));
                    }
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", "cameralist", ex);

                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts ascending by devname with String.compareTo, which is case-sensitive, so
                // "B1" comes before "a1". This ordering decides which device sits at index 0.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return (object1.get("devname").compareTo(object2.get("devname")));
                    }
                });
            }
        }
        return listvalue;
    }


    @Override
    protected void initView() {
        super.initView();
        security_iv_play = (ImageView) findViewById(R.id.security_iv_play);
        security_iv_camera = (ImageView) findViewById(R.id.security_iv_camera);
        security_tv_more = (TextView)findViewById(R.id.security_tv_more);
        security_tv_name = (TextView)findViewById(R.id.security_tv_name);
        // Clicks on all of these views are routed to this activity's onClick.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.security_ll_attendance).setOnClickListener(this);
        findViewById(R.id.security_ll_student_card).setOnClickListener(this);
        findViewById(R.id.security_ll_visiting_management).setOnClickListener(this);
        findViewById(R.id.security_ll_school_bus).setOnClickListener(this);
        security_tv_more.setOnClickListener(this);
        security_iv_camera.setOnClickListener(this);
        security_iv_play.setOnClickListener(this);
        Util.setImageViewWight(security_iv_camera, 1, 1.6f);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.security_iv_camera:
            case R.id.security_iv_play:
                // Both camera views share this path and always act on data.get(0), the first
                // device by name.
                if (!checkNetState()) {
                    Util.showToast(this, getString(R.string.no_connection_title));
                    return;
                }
                if (data.size() < 1) {
                    Util.showToast(this, getString(R.string.no_query_to_the_camera));
                    return;
                }
                // Stored before branching so that the asynchronous login success can title the
                // next screen.
                cameraTitle = data.get(0).get("devname");
                if ("HK".equals(data.get(0).get("type"))) {//海康
                    Intent in = new Intent(this, HKCameraListActivity.class);
                    in.putExtra("devname", data.get(0).get("devname"));
                    in.putExtra("devid", data.get(0).get("devid"));
                    in.putExtra("username", data.get(0).get("username"));
                    in.putExtra("password", data.get(0).get("password"));
                    in.putExtra("address", data.get(0).get("address"));
                    in.putExtra("type", data.get(0).get("type"));
                    in.putExtra("port", data.get(0).get("port"));
                    in.putExtra("title", data.get(0).get("devname"));
                    startActivity(in);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else if ("HB".equals(data.get(0).get("type"))) {//汉邦
                    // This progress dialog is hidden only when a message reaches `handler`.
                    Util.showProgress(this, getString(R.string.device_connecting), false);
                    try {
                        // The SDK lookup and the login run on a new thread and report back only
                        // through `handler` messages.
                        Thread loginThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loginVveye(data.get(0));
                            }
                        });
                        loginThread.start();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e);
                    }
                }
                break;
            case R.id.security_tv_more:
                Intent intent = new Intent(this,CameraListActivity.class);
                // Passes the whole sorted list; an ArrayList of HashMaps is Serializable, so it
                // fits in an intent extra.
                intent.putExtra("data",data);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.security_ll_attendance://考勤记录
                startActivity(CardlogActivity.class);
                break;
            case R.id.security_ll_student_card://学生卡查询
                startActivity(QueryCardActivity.class);
                break;
            case R.id.security_ll_visiting_management://访客管理
                startActivity(VisitorActivity.class);
                break;
            case R.id.security_ll_school_bus:
                startActivity(SchoolBusActivity.class);
                break;
        }
    }


    /**
     * 根据摄像机SN号登录摄像机
     */
    private void loginVveye(HashMap<String, String> itemData) {
        // A blank devid, username or password posts LOGIN_FAILED, as do a nonzero error code from
        // getSpecifiedDeviceWithoutLogin, an empty device list, or a first device whose devNetType
        // is not "VV". Only a zero result from hbgkDeviceManager.loginVveye posts LOGIN_SUCC. A
        // null map posts nothing.
        if (itemData != null) {
            String strDevSn = itemData.get("devid");
            String strName = itemData.get("username");
            String strPassword = itemData.get("password");
            if (!Util.isBlank(strDevSn) && !Util.isBlank(strName) && !Util.isBlank(strPassword)) {
                YdtDeviceInfo devInfo = YdtNetSDK.getSpecifiedDeviceWithoutLogin(strDevSn);
                if (devInfo.nErrorCode == 0) {// 成功获取到了设备信息，开始连接
                    if (devInfo.deviceList != null && devInfo.deviceList.size() > 0) {
                        // Only the first entry of the SDK's device list is tried.
                        YdtDeviceParam devParam = devInfo.deviceList.get(0);
                        if (devParam.devNetType != null && devParam.devNetType.equalsIgnoreCase("VV")) {// 只处理VV类型的设备
                            HBGKDeviceManager device = LemiApp.getInstance().hbgkDeviceManager;
                            // The login uses the VN address and port that the SDK reports, not the
                            // "address" and "port" from the server row.
                            int nResult = device.loginVveye(strName, strPassword, devParam.devVNIp, devParam.devVNPort);
                            if (nResult != 0) {
                                handler.sendEmptyMessage(LOGIN_FAILED);
                            } else {
                                handler.sendEmptyMessage(LOGIN_SUCC);
                            }
                        } else {
                            handler.sendEmptyMessage(LOGIN_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(LOGIN_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(LOGIN_FAILED);
                }
            } else {
                handler.sendEmptyMessage(LOGIN_FAILED);
            }
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper
     * even though the messages come from the login thread. Both cases hide the progress dialog
     * opened in onClick, and returning true marks the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCC:
                    Util.hideProgress();
                    Util.showToast(SecurityActivity.this, getString(R.string.device_connect_successfully));
                    Intent intent = new Intent(SecurityActivity.this, HBGKCameraActivity.class);
                    intent.putExtra("title",cameraTitle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                case LOGIN_FAILED:
                    Util.hideProgress();
                    Util.showToast(SecurityActivity.this, getString(R.string.device_connect_failed));
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Builds the device query from fixed "cmd", "action" and "cid" values plus the logged-in
     * user's pid, cityid, did, sid and levels taken from getApp().getMy().
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "17");
        req.put("action", "1");
        req.put("cid", "0");
        req.put("pid", getApp().getMy().getPid());
        req.put("cityid", getApp().getMy().getCid());
        req.put("did", getApp().getMy().getDid());
        req.put("sid", getApp().getMy().getSid());
        req.put("levels", getApp().getMy().getLevels());
        return req;
    }
}
