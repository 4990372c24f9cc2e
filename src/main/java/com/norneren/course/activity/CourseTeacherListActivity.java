/*
 * Shows a searchable, letter-indexed contact list of teachers fetched from the JSON service. A
 * POST request refills the shared list under its own lock. The handler then moves work to a
 * background thread, where searchList filters by the typed keyword and tags each entry with an
 * index letter, and initListData sorts the result into data. A second handler message brings
 * control back to initListView, which binds data to the adapter and sets the empty hint. Each
 * keyword change reruns only the filter and sort over the last fetched list, and the side letter
 * bar scrolls to the first row of the touched letter.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.CharacterParser;
import com.norneren.mt.client.view.MyLetterView;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.adapter.ContactsListAdapter2;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles item clicks itself, so a tap on a row toggles that row's menu area.
 */
public class CourseTeacherListActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = CourseTeacherListActivity.class.getSimpleName();
    /**
     * Trimmed search text; empty means every fetched teacher is shown. It is read on the
     * background thread by searchList.
     */
    private String keyword = "";//查询关键词
    private EditText et_keywords;
    private TextView tv_empty_conversation;
    private MyLetterView right_letter;// 右边栏字母索引
    private TextView mDialogText;//对话框中字母索引
    private CharacterParser characterParser;//汉字转拼音类
    private WindowManager mWindowManager;
    /**
     * Raw entries from the last successful response. It is also the lock object shared by the
     * response callback and searchList.
     */
    private List<UserInfos> list = new ArrayList<>();
    /**
     * Filtered and sorted entries handed to the adapter. initListData replaces it as a whole
     * rather than editing it in place.
     */
    private List<UserInfos> data = new ArrayList<>();
    private ContactsListAdapter2 adapter;
    private String myUserid;//用户登录id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_contant);
        initActivity();
        // The progress view shown here is hidden in initListView once a list has been bound.
        Util.showProgressView(this, null);
        queryCourseTeacherListByServer();
    }

    @Override
    protected void initData() {
        super.initData();
        myUserid = LemiApp.getInstance().getMyUserid();
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("社团老师通讯录");
        et_keywords = (EditText) findViewById(R.id.et_keywords);
        tv_empty_conversation = (TextView) findViewById(R.id.tv_empty_conversation);
        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        characterParser = CharacterParser.getInstance();
        // Inflated without a parent because it is attached straight to the WindowManager below,
        // floating over the activity to show the touched letter.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.textview_list_position, null);
        right_letter.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // The adapter returns -1 when no row starts with that letter, and the list
                    // then stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        refreshListView.getRefreshableView().setSelection(position);
                    }
                }
            }
        });
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay is neither touchable nor focusable, so touches and key input still reach the
        // activity beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        right_letter.setTextView(mDialogText);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        et_keywords.addTextChangedListener(textWatcher);

        refreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden on the first finger down. Returning false leaves the
                // touch to the list, so scrolling and item clicks still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(et_keywords.getWindowToken(), 0);
                }
                return false;
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // The teacher request carries no page number, so every refresh reloads the whole
                // list.
                PageNum = 1;
                // Do work to refresh the list here.
                queryCourseTeacherListByServer();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // After a finished load, a pull-up reloads the whole list from page 1; otherwise
                // it only tells httpHandler that all data is loaded.
                if (loadFinish) {
                    PageNum = 1;
                    queryCourseTeacherListByServer();
                } else {
                    httpHandler
                            .sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(this);

    }

    // 根据服务器请求查询老师用户
    private void queryCourseTeacherListByServer() {
        JSONObject object = getCourseTeacherPrarms().getJsonObject();
        LogUtil.d(TAG, "queryCourseTeacherListByServer:" + object.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, object, TAG,
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG,
                                "queryCourseTeacherListByServer:" + result.toString());
                        try {
                            // Only code "0" replaces the list. Any other code leaves the previous
                            // entries in place, and the UI is still rebuilt from them below.
                            if ("0".equals(result.optString("code"))) {
                                JSONArray jsonArray = result.getJSONArray("body");
                                // Clearing and refilling happen under the list lock, so searchList
                                // never walks a half-built list.
                                synchronized (list) {
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    UserInfos bean = new UserInfos();
                                    bean.setMid(object.optString("id"));
                                    bean.setUsername(object.optString("name"));
                                    String mobile = object.optString("mobile");
                                    // Entries with no mobile are dropped. A mobile without a "t"
                                    // gets one in front, so "13800" becomes "t13800", and that
                                    // value becomes the user id.
                                    if (!mobile.isEmpty()) {
                                        if (!mobile.contains("t")) {
                                            mobile = "t" + mobile;
                                        }
                                        bean.setUserid(mobile);
                                        bean.setPortrait(object.optString("icon"));
                                        list.add(bean);
                                    }
                                }
                                }
                                LogUtil.i(TAG, "list size " + list.size());
                            }
                        } catch (JSONException e) {
                            // On a parse error, the entries read before the failure stay in the
                            // list.
                            e.printStackTrace();
                        }
                        // Sent for every successful reply whatever its code, so the filter, sort
                        // and bind run each time.
                        handler.sendEmptyMessage(WHAT_INIT_DATA);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                        // A failed request sends the same code as the no-more-data path and leaves
                        // the list untouched.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                    }
                });
    }

    // 老师用户信息请求参数
    private JsonRequest getCourseTeacherPrarms() {
        // Fixed command codes plus the cid of the app instance and the sid of its current user. No
        // keyword or page goes to the server, since filtering is done locally.
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "76");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        return request;
    }

    /**
     * Runs on a worker thread started by the handler. It is synchronized, so two quick keyword
     * changes cannot sort and assign data at the same time.
     */
    private synchronized void initListData() {
        LogUtil.i(TAG, "initListData");
        List<UserInfos> listvalue;
        listvalue = searchList();
        if (listvalue != null) {
            if (!listvalue.isEmpty()) {
                // Orders by index letter: "@" comes before all others, "#" after all others, and
                // other letters alphabetically. So "B" against "#" gives -1 and "#" against "A"
                // gives 1. Entries with the same letter keep their fetched order, as
                // Collections.sort is stable.
                Collections.sort(listvalue, new Comparator<UserInfos>() {

                    @Override
                    public int compare(UserInfos object1, UserInfos object2) {

                        String letter1 = object1.getLetter();
                        String letter2 = object2.getLetter();
                        if (letter1 != null && letter2 != null) {
                            if (letter1.equals(letter2)) {
                                return 0;
                            } else if (letter1.equals("@") || letter2.equals("#")) {
                                return -1;
                            } else if (letter1.equals("#") || letter2.equals("@")) {
                                return 1;
                            } else {
                                return letter1.compareTo(letter2);
                            }
                        }
                        // A null letter on either side compares as equal.
                        return 0;
                    }
                });
            }
            // data is swapped only after sorting, and the UI thread reads it once WHAT_INIT_LIST
            // arrives.
            data = listvalue;
            handler.sendEmptyMessage(WHAT_INIT_LIST);
            LogUtil.d(TAG, "My Contants size " + data.size());
        }
    }

    private List<UserInfos> searchList() {
        LogUtil.i(TAG, "searchList");
        // Returns a new list each time, never null. It is empty when nothing was fetched or
        // nothing matches.
        List<UserInfos> listvalue = new ArrayList<UserInfos>();
        synchronized (list) {
        if (list != null && !list.isEmpty()) {
            Iterator<UserInfos> iterator = list.iterator();
            while (iterator.hasNext()) {
                UserInfos info = iterator.next();
                String username = info.getUsername();
                String letter = "";
                String sortString = "";
                // The first pinyin character, upper-cased, becomes the index letter. A pinyin
                // starting "li" gives "L"; an empty or non-letter start gives "#".
                String pinyin = characterParser.getSelling(username);
                if (!pinyin.isEmpty()) {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                }
                if (sortString.matches("[A-Z]")) {
                    letter = sortString.toUpperCase();
                    info.setLetter(letter);
                } else {
                    letter = "#";
                    info.setLetter(letter);
                }
                // Every entry stored by the response handler has a "t" in its user id, so on this
                // screen the type is always "2".
                if (info.getUserid().contains("t")) {
                    info.setFriendType("2");
                } else {
                    info.setFriendType("1");
                }
                // The keyword is matched case-sensitively against the raw name, not the pinyin.
                if (TextUtils.isEmpty(keyword)) {
                    listvalue.add(info);
                } else {
                    if (info.getUsername().contains(keyword)) {
                        listvalue.add(info);
                    }
                }

            }
        }
        }
        return listvalue;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_LIST:
                    initListView();
                    break;
                case WHAT_INIT_DATA:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            initListData();
                        }
                    }).start();
                    break;
            }
        }
    };

    private void initListView() {
        LogUtil.i(TAG, "initListView");
        // The adapter is built once; later passes only hand it the new list.
        if (adapter == null) {
            adapter = new ContactsListAdapter2(this, data);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.setData(data);
        }
        if (data.size() > 0) {
            tv_empty_conversation.setVisibility(View.GONE);
        } else {
            tv_empty_conversation.setVisibility(View.VISIBLE);
            // With no rows, the text says "no search result" when a keyword is set and "no data"
            // otherwise.
            if (!TextUtils.isEmpty(keyword)) {
                tv_empty_conversation.setText(R.string.not_search_result);
            } else {
                tv_empty_conversation.setText(R.string.no_chat_message_now);
            }
        }
        Util.hideProgressView();//隐藏
        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
    }

    private final int WHAT_INIT_LIST = 0x0001;
    private final int WHAT_INIT_DATA = 0x0002;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit, deletions included, triggers a full local filter and sort over the
            // fetched list without a new request.
            keyword = s.toString().trim();
            handler.sendEmptyMessage(WHAT_INIT_DATA);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                break;
        }
    }

    @Override
    protected void onDestroy() {// 移除对话框的显示
        // The overlay was added to the WindowManager directly, so it must be removed here or its
        // window would leak after the activity ends.
        if (mDialogText != null) {
            mWindowManager.removeView(mDialogText);
        }
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toggle acts on the tapped row view only; position and id are not used.
        LinearLayout itemMenuGroup = (LinearLayout) view.findViewById(R.id.item_menu_group);
        if (itemMenuGroup.getVisibility() == View.GONE) {
            itemMenuGroup.setVisibility(View.VISIBLE);
        } else {
            itemMenuGroup.setVisibility(View.GONE);
        }
    }

    protected void onResume() {
        super.onResume();
        // The analytics page name is the version key joined to the class name, and onPause ends
        // the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
        // Also hides the progress view if the user leaves before the list was bound.
        Util.hideProgressView();//隐藏
    }

}
