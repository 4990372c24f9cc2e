/*
 * Builds the home screen as a list of function blocks, kept in step with the server, the local
 * push database and broadcasts. onCreate shows the user's shortcuts block at once, then
 * requestNetworkData asks for the school's blocks. doResponse rebuilds the shared data list with
 * the shortcuts at index 0 and refreshes the adapter through the handler. Red dots come from
 * unread PushRemindDao rows and are cleared when a function is opened. A second back press within
 * two seconds logs out.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.db.PushRemindBean;
import com.norneren.client.db.PushRemindDao;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.adapter.QuickModelAdapter;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.home.bean.QuickModelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.LemiService;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：第一块是"我的应用"（用户的快捷功能），其后是学校按范围分好的功能块，点击图标打开对应功能。
 */
public class NewHomeActivity3 extends BaseActivity implements QuickModelAdapter.QuickModelCallback {

    /**
     * Serves as the key in the app's activity history, the network request tag and the analytics
     * page name.
     */
    private String TAG = NewHomeActivity3.class.getSimpleName();
    /**
     * Sent when the user's shortcuts change; the receiver rebuilds only block 0.
     */
    public static final String ACTION_UPDATE_UI = "com.norneren.mt.client.new_home_update_ui";
    /**
     * Carries a "type" extra naming the function and a "state" extra: "1" shows the dot and any
     * other value hides it.
     */
    public static final String ACTION_UPDATE_RED_POINT = "com.norneren.mt.client.new_home_update_red_point";

    private ListView listView;
    private QuickModelAdapter adapter;
    /**
     * Shared with the adapter. Once onCreate has run, index 0 is always the shortcuts block, and
     * school blocks follow in server order.
     */
    private List<QuickModelBean> data = new ArrayList<>();
    private boolean isAutoLogin;
    private String resp;
    /**
     * Time of the last back press that showed the exit hint. The starting value 0 makes the first
     * press always show it.
     */
    private long mExitTime = 0;
    private final int WHAT_INIT_LISTVIEW = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_LISTVIEW:
                    initListView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home3);
        LemiApp.getInstance().getHistory().put(TAG, this);
        isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", false);
        resp = getIntent().getStringExtra("resp");
        LogUtil.d(TAG, "isAutoLogin=" + isAutoLogin + ",resp=" + resp);
        initView();
        // The shortcuts block is added and shown before the network request, so the screen is not
        // empty while the request runs.
        data.add(getMyFunction());
        initListView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_UI);
        filter.addAction(ACTION_UPDATE_RED_POINT);
        // Registered after initListView has created the adapter, so a broadcast arriving during
        // loading can already use it.
        registerReceiver(homeReceiver, filter);
        requestNetworkData();
    }

    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String schoolName = LemiApp.getInstance().getMy().getSchoolname();
        tv_common_title.setText(TextUtils.isEmpty(schoolName) ? "首页" : schoolName);
        listView = (ListView) findViewById(R.id.listview);
    }

    /**
     * 我的应用：来自登录用户的快捷键，id 为 "-1"
     */
    private QuickModelBean getMyFunction() {
        QuickModelBean myFunction = new QuickModelBean();
        // The id "-1" sets this block apart from the school blocks, whose ids come from the
        // server.
        myFunction.setId("-1");
        myFunction.setName("我的应用");
        // The range is the user's shortcut keys, and QuickFunctionProvider's function list
        // supplies the items. That list is cleared on logout.
        myFunction.setRange(LemiApp.getInstance().getMy().getShortcutkeys());
        myFunction.addAllMyQuickFunctionBean(QuickFunctionProvider.getFunctionList());
        return myFunction;
    }

    /**
     * 学校的功能块：cmd 74 action 1
     */
    private void requestNetworkData() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "74");
        jsonRequest.put("action", "1");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", LemiApp.getInstance().getCid());
        jsonRequest.put("sid", LemiApp.getInstance().getMy().getSid());
        JSONObject jsonObject = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // Any other code is dropped silently, leaving only the shortcuts block; only a
                // network failure shows a toast.
                if ("0".equals(response.optString("code"))) {
                    doResponse(response);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void doResponse(JSONObject jsonObject) {
        try {
            // Names from "body" are loaded before any block is built, because items below are kept
            // only when getOtherFunctionItem returns one with a non-empty name.
            QuickFunctionProvider.initFunctionName(jsonObject.optJSONArray("body"));
            // The list is cleared and the shortcuts block re-added first, so a repeated response
            // replaces the school blocks instead of appending to them.
            data.clear();
            data.add(getMyFunction());
            JSONArray array = jsonObject.optJSONArray("rangearry");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    QuickModelBean model = new QuickModelBean();
                    model.setId(object.optString("id"));
                    model.setName(object.optString("name"));
                    String range = object.optString("range");
                    // A block with an empty range is dropped before setRange, so its id and name
                    // never reach the list.
                    if (TextUtils.isEmpty(range)) {
                        continue;
                    }
                    model.setRange(range);
                    // Range is a comma-separated list of function types. For example, "5,9,x"
                    // looks up 5, 9 and x, and any type with no known item or no name is skipped.
                    for (String type : range.split(",")) {
                        QuickFunctionBean otherFunctionItem = QuickFunctionProvider.getOtherFunctionItem(type);
                        if (otherFunctionItem != null && !TextUtils.isEmpty(otherFunctionItem.getName())) {
                            model.addQuickFunctionBean(QuickFunctionProvider.getNewQuickFunctionBean(otherFunctionItem, "0"));
                        }
                    }
                    // A block whose types were all skipped is left out, so no empty heading
                    // appears.
                    if (model.getQuickFunctionBeans().size() > 0) {
                        data.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            // getJSONObject throws when an entry is not an object. Blocks built before that entry
            // stay in data, and the list still refreshes below.
            e.printStackTrace();
        }
        // Sent on every path, including after a parse error, so the list always reflects the
        // current data.
        handler.sendEmptyMessage(WHAT_INIT_LISTVIEW);
    }

    private void initListView() {
        // The first call creates and attaches the adapter; later calls only rebind the same list.
        if (adapter == null) {
            adapter = new QuickModelAdapter(this, data);
            adapter.setQuickModelCallback(this);
            listView.setAdapter(adapter);
        } else {
            adapter.bindData(data);
        }
        // Dots are reapplied from the database after every bind, so rebuilt blocks get them too.
        initRedPoint();
    }

    /**
     * 未读的推送（state 为 "1"）在对应功能上显示小红点
     */
    private void initRedPoint() {
        PushRemindDao dao = new PushRemindDao(this);
        // Unread rows for this user are read into a list first, so the DAO can be closed before
        // the adapter is touched.
        List<PushRemindBean> list = dao.queryPushRemindList("0", LemiApp.getInstance().getCid(), "1");
        dao.close();
        for (PushRemindBean bean : list) {
            adapter.showRedPoint(bean.getType());
        }
    }

    @Override
    public void onClickItemView(QuickFunctionBean quickFunctionBean) {
        LogUtil.d(TAG, "onClickItemView:" + quickFunctionBean);
        // The unread flag is cleared both in the database and on screen before opening. Otherwise
        // the next initRedPoint would bring the dot back.
        if (quickFunctionBean.isHasMessage()) {
            PushRemindDao dao = new PushRemindDao(this);
            dao.updateState("0", LemiApp.getInstance().getCid(), quickFunctionBean.getType(), "0");
            dao.close();
            adapter.hideRedPoint(quickFunctionBean.getType());
        }
        if (quickFunctionBean.getaClass() != null) {
            Intent intent = new Intent(this, quickFunctionBean.getaClass());
            // Target screens read the name as "title"; HBGKCameraActivity, for one, uses it as its
            // heading.
            if (quickFunctionBean.getName() != null) {
                intent.putExtra("title", quickFunctionBean.getName());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    public void onLongClickItemView(QuickFunctionBean quickFunctionBean) {
    }

    /**
     * 快捷键保存后刷新"我的应用"；推送到来时显示或取消小红点
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive:" + intent.getAction());
            if (ACTION_UPDATE_UI.equals(intent.getAction())) {
                // Replaces block 0 in place so the school blocks keep their positions; the else
                // branch only covers an empty list.
                if (data.size() > 0) {
                    data.set(0, getMyFunction());
                } else {
                    data.add(getMyFunction());
                }
                initListView();
            } else if (ACTION_UPDATE_RED_POINT.equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                // A broadcast without a type is ignored, since no function could be matched.
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                if ("1".equals(intent.getStringExtra("state"))) {
                    adapter.showRedPoint(type);
                } else {
                    adapter.hideRedPoint(type);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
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

    //双击才退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key repeats from holding back are ignored, so only a fresh press counts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long now = System.currentTimeMillis();
            // For example, presses at 10000 ms and 11500 ms: the first sees 10000 > 2000 and shows
            // the hint, and the second sees 1500 and logs out. A gap over 2000 ms starts the count
            // again.
            if ((now - mExitTime) > 2000) {
                Util.toast(getString(R.string.normal_exit_app));
                mExitTime = now;
                return true;
            } else {
                // Logout sends ACTION_LOGOUT with the user's cid as "mobile", resets the
                // first-login flag, clears the cached function list, closes the connection and
                // ends the analytics profile, then finishes.
                Intent in = new Intent(LemiService.ACTION_LOGOUT);
                in.putExtra("mobile", LemiApp.getInstance().getCid());
                sendBroadcast(in);
                LemiApp.getInstance().setFirstLoginQuest("1");
                QuickFunctionProvider.clearFunctionList();
                LemiApp.getInstance().getMc().closeConnection();
                MobclickAgent.onProfileSignOff();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(homeReceiver);
        super.onDestroy();
    }
}
