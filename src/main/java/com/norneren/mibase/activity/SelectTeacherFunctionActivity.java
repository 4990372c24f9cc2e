/*
 * Shows the shortcut-selection screen. It first draws any reply cached in shared preferences, then
 * posts a request and redraws only when the server's reply differs from the cache. doResponse
 * turns a reply into groups, with group 0 holding the current selection, seeded from the caller's
 * items and the user's stored shortcut keys. Taps reach clickQuickBtn through the adapter callback
 * and add or remove items in group 0. Save returns group 0's items under "selectItemData" with
 * result code 1. onCreate must run initView and initData before requestNetworkData, because the
 * request uses cid and sid and the callbacks change the views.
 */
package com.norneren.mibase.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.home.bean.QuickModelBean;
import com.norneren.mibase.adapter.SelectFunctionAdapter;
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

/**
 * 勾选快捷键
 */
public class SelectTeacherFunctionActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = SelectTeacherFunctionActivity.class.getSimpleName();
    private ListView listView;
    private SelectFunctionAdapter adapter;
    /**
     * Groups shown in the list. Index 0 is always the selection group from getMyFunction, which
     * clickQuickBtn and the save button read and change.
     */
    List<QuickModelBean> data = new ArrayList<>();
    /**
     * Caller's current choices. initData replaces this list with the intent extra when present,
     * and getMyFunction copies it into group 0.
     */
    ArrayList<QuickFunctionBean> myQuickButtonBeans = new ArrayList<>();
    private View empty_list_item;
    /**
     * Filled by initData from the app object and sent with every request.
     */
    private String cid = "";
    private String sid = "";
    private String funcIds = "";
    private TextView tv_right;
    private final int WHAT_INIT_LISTVIEW = 1;
    private View loadingView;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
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
        setContentView(R.layout.activity_select_quick_button3);
        initView();
        initData();
        // Runs last, because getParams_2 reads cid and sid set in initData, and the callbacks
        // change views found in initView.
        requestNetworkData();

    }

    private void initData(){
        cid = LemiApp.getInstance().getCid();
        sid = LemiApp.getInstance().getMy().getSid();
        // No extra means group 0 starts with no caller items.
        if(getIntent().hasExtra("selectItemData")){
            myQuickButtonBeans = getIntent().getParcelableArrayListExtra(
                    "selectItemData");
            LogUtil.i(TAG, "select item size "+myQuickButtonBeans.size());
        }

    }

    private void initView(){
        listView = (ListView) findViewById(R.id.listview);
        loadingView = findViewById(R.id.ly_loading);
        empty_list_item = findViewById(R.id.empty_list_item);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.all_function);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void requestNetworkData() {

        // cached response is shown first, then replaced if the server returns something new
        final String responseStr = LemiApp.getInstance().getSharedPreferencesValues("SELECT_QUICK_RESULT_DATA","");

        LogUtil.d(TAG, "KEY_SELECT_QUICK_RESULT_DATA: response=" + responseStr);
        // An unreadable cached string only logs its error, and the screen then waits for the
        // network reply.
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                doResponse(new JSONObject(responseStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        // Codes other than "0" and "1033" change nothing, leaving either the
                        // cached list or the loading view.
                        if("0".equals(response.optString("code"))){
                            // Compares the reply's full text with the cache. When they are equal,
                            // the cached copy already drawn is kept and nothing is redrawn; when
                            // the cache was empty, any reply differs.
                            if (!responseStr.equals(response.toString())) {
                                QuickFunctionProvider.setIsSetName(false);
                                // Stored before drawing, so the next visit draws this reply at
                                // once.
                                LemiApp.getInstance().setSharedPreferencesValues("SELECT_QUICK_RESULT_DATA", response.toString());
                                doResponse(response);
                            }
                        }else if("1033".equals(response.optString("code"))){
                            // Shows the empty view even when a cached list is on screen. The
                            // cached string is not cleared, so it is drawn again on the next
                            // visit.
                            getEmptyData();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        // With a cached list drawn, a network failure keeps that list and only
                        // shows the toast.
                        if(TextUtils.isEmpty(responseStr)){
                            getEmptyData();
                        }
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Hides the list and the loading view and shows the empty placeholder in their place.
     */
    private void getEmptyData(){
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds data as group 0 plus one group per "rangearry" entry with a non-empty "range". Each
     * comma-separated id is looked up in the provider, and only named hits are added, as copies
     * tagged "0". Groups that end up empty are skipped. Example: range "2,5", where neither id
     * resolves, adds no group.
     */
    private void doResponse(JSONObject jsonObject){

        try {
            if("0".equals(jsonObject.optString("code"))){

                JSONArray bodyArray = jsonObject.optJSONArray("body");
                QuickFunctionProvider.initFunctionName(bodyArray);
                // Cleared because this runs twice per visit, once for the cache and once for a
                // changed reply, and the groups must not stack up.
                data.clear();
                QuickModelBean myFunction = getMyFunction();
                data.add(myFunction);
                JSONArray array = jsonObject.optJSONArray("rangearry");
                if(array != null){
                    for (int i=0; i<array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        QuickModelBean model = new QuickModelBean();
                        model.setId(object.optString("id"));
                        model.setName(object.optString("name"));
                        String range = object.optString("range");
                        if(!TextUtils.isEmpty(range)){
                            model.setRange(range);
                            // For an id with no comma, split would give the same one-element
                            // result, so the two branches add the same items.
                            if(!range.contains(",")){
                                QuickFunctionBean otherFunctionItem = QuickFunctionProvider.getOtherFunctionItem(range);
                                if(otherFunctionItem != null
                                        && !TextUtils.isEmpty(otherFunctionItem.getName())){
                                    model.addQuickFunctionBean(QuickFunctionProvider.getNewQuickFunctionBean(otherFunctionItem, "0"));
                                }
                                if(model.getQuickFunctionBeans().size() > 0){
                                    data.add(model);
                                }
                            }else{
                                // A doubled comma gives an empty id, and that empty id is still
                                // passed to the provider.
                                String [] str =range.split(",");
                                for (String string : str) {
                                    QuickFunctionBean otherFunctionItem = QuickFunctionProvider.getOtherFunctionItem(string);
                                    if(otherFunctionItem != null
                                            && !TextUtils.isEmpty(otherFunctionItem.getName())){
                                        model.addQuickFunctionBean(QuickFunctionProvider.getNewQuickFunctionBean(otherFunctionItem, "0"));
                                    }
                                }
                                if(model.getQuickFunctionBeans().size() > 0){
                                    data.add(model);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The redraw goes through the handler, so both the cached and the network paths draw
        // through initListView.
        handler.sendEmptyMessage(WHAT_INIT_LISTVIEW);


    }

    /**
     * Builds group 0 with id "-1", the value clickQuickBtn checks to decide on removal. Its range
     * starts as the user's stored shortcut keys, and its items are the caller's items when any
     * were passed.
     */
    private QuickModelBean getMyFunction(){
        QuickModelBean myFunction = new QuickModelBean();
        // 我的应用
        String range = LemiApp.getInstance().getMy().getShortcutkeys();
        LogUtil.d(TAG, "range:" + range);
        myFunction.setId("-1");
        myFunction.setName("我的应用");
        // Seeds the range that addType and removeType later change, so the logged range starts
        // from the stored keys.
        myFunction.setRange(range);
        if(myQuickButtonBeans!=null&&myQuickButtonBeans.size()>0){
            myFunction.addAllMyQuickFunctionBean(myQuickButtonBeans);
        }
        return myFunction;
    }

    /**
     * cid and sid come from initData; the other fields are fixed strings.
     */
    private JsonRequest getParams_2() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", 74 + "");
        jsonRequest.put("action", "1");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", cid);
        jsonRequest.put("sid", sid);
        return jsonRequest;
    }


    /**
     * Hides the loading view, then shows either the list or the empty view. The adapter is built
     * and given its tap callback only once; any later call rebinds it with the same data list.
     */
    private void initListView() {
        loadingView.setVisibility(View.GONE);
        if (data == null || data.size() == 0) {
            empty_list_item.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            empty_list_item.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new SelectFunctionAdapter(this, data);
                adapter.setCallback(new SelectFunctionAdapter.Callback() {
                    @Override
                    public void onClickItemView(QuickFunctionBean clickItem) {
                        clickQuickBtn(clickItem);
                    }
                });
                listView.setAdapter(adapter);
            } else {
                adapter.bindData(data);
            }
        }

    }

    /**
     * Items from group 0 carry range id "-1", and tapping one removes it by type. A tap on an item
     * from any other group tries to add it to group 0. Only a change the bean reports updates the
     * type record and rebinds the adapter.
     */
    private void clickQuickBtn(QuickFunctionBean clickItem) {
        String rid = clickItem.getType();
        clickItem.getName();
        String rangId = clickItem.getRangId();

        LogUtil.d(TAG, "click item:" + clickItem);
        LogUtil.d(TAG, "before range:" + data.get(0).getRange());

        if ("-1".equals(rangId)) {
            boolean isRemove = data.get(0).removeQuickFunctionBean(rid);
            if (isRemove) {
                data.get(0).removeType(rid);
                adapter.bindData(data);
            }

        } else {
            boolean isAdd = data.get(0).addMyQuickFunctionBean(clickItem);
            LogUtil.d(TAG, "isAdd=" + isAdd);
            if (isAdd) {
                data.get(0).addType(rid);
                adapter.bindData(data);
            }
        }
        LogUtil.d(TAG, "after range:" + data.get(0).getRange());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Runs right after finish to replace the default exit animation.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // data stays empty until a reply, cached or from the network, has been drawn, so
                // an early save tap is ignored.
                if(data.size() != 0){
                    Intent intent = new Intent();
                    List<QuickFunctionBean> quickFunctionBeans = data.get(0).getQuickFunctionBeans();
                    // Copied into a new ArrayList because the extra API takes an ArrayList, while
                    // group 0 returns a List.
                    intent.putParcelableArrayListExtra( "selectItemData" , new ArrayList<>(quickFunctionBeans));
                    // Result code 1 is not RESULT_OK, so the caller has to test for 1.
                    setResult( 1 , intent);

                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page timer that onPageEnd in onPause stops, and logs a visit event
        // on every resume.
        MobclickAgent.onPageStart(UmengEventKey.more_function);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.more_function);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timer started in onResume, keeping the pair balanced for each visit.
        MobclickAgent.onPageEnd(UmengEventKey.more_function);
        MobclickAgent.onPause(this);
    }
}
