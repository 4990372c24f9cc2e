/*
 * Shows the contacts of a class in a pull-to-refresh list, with a keyword filter and an
 * alphabetical letter bar. doQuery builds the request, which goes through the app's Volley queue.
 * The response is parsed on a worker thread into resultData. WHAT_INIT_DATA then starts another
 * worker thread, which assigns index letters from the pinyin of each nickname, filters by keyword,
 * sorts and stores the rows in data. WHAT_INIT_LIST updates the adapter and chooses the empty or
 * no-result view on the handler's thread. Each edit of the search box reruns only the filter over
 * the last parsed result, with no new request.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.InfoBean;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVSelClassBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.CharacterParser;
import com.norneren.mt.client.view.MyLetterView;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.adapter.NewMyClassContactsListAdapter;
import io.rong.app.model.ClassContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同班同学列表
 * 
 */
public class MyClassContactActivity extends LemePLVSelClassBaseActivity implements AdapterView.OnItemClickListener
{

    /**
     * Used as the log tag and, prefixed with UmengEventKey.mxVersion, as the page and event name
     * in the analytics calls of onResume and onPause.
     */
    private String                      TAG            = MyClassContactActivity.class
                                                               .getSimpleName();
    /**
     * Holds the trimmed search text. Empty means searchList keeps every row, and initListView uses
     * it to choose between the no-result text and the empty view.
     */
    private String                      keyword        = "";
    private String                      sid            = "";
    private int                         PageNum        = 1;
    private EditText                    et_keywords;

    private TextView                    tv_empty_conversation;

    private NewMyClassContactsListAdapter           adapter=null;

    private MyLetterView                right_letter;
    private CharacterParser             characterParser;
    private TextView                    mDialogText;
    private WindowManager               mWindowManager;
    private String                      myUserid;
    /**
     * resultData holds the last parsed server result and is replaced on each response. data holds
     * the filtered, sorted rows the adapter shows; when resultData is empty, searchList returns
     * resultData itself, so both fields name the same list.
     */
    private List<ClassContactBean> resultData = new ArrayList<ClassContactBean>();
    private List<ClassContactBean> data       = new ArrayList<ClassContactBean>();

    /** 文本框输入监听 */
    private TextWatcher                 textWatcher    = new TextWatcher()
                                                       {

                                                           @Override
                                                           public
                                                                   void
                                                                   onTextChanged(
                                                                           CharSequence s,
                                                                           int start,
                                                                           int before,
                                                                           int count)
                                                           {

                                                           }

                                                           @Override
                                                           public
                                                                   void
                                                                   beforeTextChanged(
                                                                           CharSequence s,
                                                                           int start,
                                                                           int count,
                                                                           int after)
                                                           {

                                                           }

                                                           @Override
                                                           public
                                                                   void
                                                                   afterTextChanged(Editable s)
                                                           {
                                                               // Runs after every edit. For example, typing "  Li "
                                                               // stores "Li", and the posted WHAT_INIT_DATA
                                                               // re-filters resultData without contacting the
                                                               // server.
                                                               keyword = s
                                                                       .toString()
                                                                       .trim();
                                                               /** 调用页面更新 */
                                                               handler.sendEmptyMessage(WHAT_INIT_DATA);
                                                           }
                                                       };
    /** 保存原始数据 */
    ArrayList<InfoBean> contantList    = new ArrayList<InfoBean>();
    /**
     * WHAT_INIT_LIST does the view work and runs in handleMessage. WHAT_INIT_DATA only starts a
     * worker thread for the filtering.
     */
    private final int                   WHAT_INIT_LIST = 0x01;
    private final int                   WHAT_INIT_DATA = 0x02;
    /**
     * Set only by pull-down so that requestNetworkData skips the progress view for that request.
     * requestNetworkData clears it at once, so later requests show the progress view again.
     */
    private boolean                     isRefresh      = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. Worker
     * threads post here to get back to that thread before touching views.
     */
    @SuppressLint("HandlerLeak")
    private Handler                     handler        = new Handler()
                                                       {
                                                           public
                                                                   void
                                                                   handleMessage(Message msg)
                                                           {
                                                               switch(msg.what){
                                                                   case WHAT_INIT_LIST :
                                                                       /** 初始化该页面的listview */
                                                                       initListView();
                                                                       break;

                                                                   // Each message starts a new thread. Because
                                                                   // initListData is synchronized, overlapping runs
                                                                   // caused by fast typing execute one after another
                                                                   // instead of sorting the same data at the same time.
                                                                   case WHAT_INIT_DATA :
                                                                       /** 初始化该页面的数据源 */
                                                                       new Thread(new Runnable()
                                                                       {
                                                                           @Override
                                                                           public
                                                                                   void
                                                                                   run()
                                                                           {
                                                                               initListData();
                                                                           }
                                                                       })
                                                                               .start();
                                                                       break;
                                                               }
                                                           };
                                                       };

    @Override
    protected
            void
            onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before initSelClassView and initActivity, since looking up views
        // needs it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_class_contant);
        initSelClassView(true);
        initActivity();
    }

    protected
            void
            initData()
    {
        // Caches the current user id from the application singleton after the base class has set
        // up its data.
        super.initData();
        myUserid = LemiApp.getInstance().getMyUserid();
    };

    protected
            void
            initView()
    {
        super.initView();
        TextView tv_common_title = (TextView)findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.title_class_address);
        et_keywords = (EditText)findViewById(R.id.et_keywords);
        tv_empty_conversation = (TextView)findViewById(R.id.tv_empty_conversation);
        right_letter = (MyLetterView)findViewById(R.id.right_letter);
        emptyView = findViewById(R.id.empty_list_item);
        // 初始化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // Inflated with no parent because it is not part of the layout. It is added straight to
        // the window manager below as a floating letter display, and the letter bar controls it.
        mDialogText = (TextView)LayoutInflater.from(MyClassContactActivity.this).inflate(
                R.layout.textview_list_position, null);
        right_letter
                .setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener()
                {

                    @Override
                    public
                            void
                            onTouchingLetterChanged(String s)
                    {
                        // adapter stays null until the first WHAT_INIT_LIST, so touches before
                        // data arrives do nothing. A position of -1 means no row has that letter,
                        // and the list is then not moved.
                        if(adapter != null){
                            int position = adapter.getPositionForSection(s.charAt(0));
                            if(position != -1){
                                refreshView.getRefreshableView().setSelection(position);
                            }
                        }
                    }
                });

        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The overlay wraps its content and is neither touchable nor focusable, so touches and key
        // input still reach the activity below it. The pixel format is translucent.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The overlay stays in the window manager until onDestroy removes it.
        mWindowManager.addView(mDialogText, lp);
        right_letter.setTextView(mDialogText);
        // The letter listener above reads refreshView only when a letter is touched, so it can be
        // assigned after that listener is created.
        refreshView = (PullToRefreshListView)findViewById(R.id.listview);

    };

    @Override
    protected
            void
            setListenerToView()
    {
        super.setListenerToView();
        et_keywords.addTextChangedListener(textWatcher);
        // A touch on the list hides the soft keyboard of the search box. Returning false lets the
        // list handle the same event as usual.
        refreshView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public
                    boolean
                    onTouch(View view, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(et_keywords.getWindowToken(), 0);
                }
                return false;
            }
        });

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public
                    void
                    onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Formats the current time as an abbreviated date and time and shows it as the
                // last-updated label of the pull header.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down resets the page to 1, marks the request as a refresh and fetches the
                // whole list again.
                PageNum = 1;
                isRefresh = true;
                requestNetworkData();
            }

            @Override
            public
                    void
                    onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull-up does not fetch anything. It reports at once that all data is loaded,
                // so the list always holds a single page.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
            }
        });
        refreshView.setOnItemClickListener(this);
    }

    @Override
    protected
            void
            requestNetworkData()
    {
        if(!isRefresh){
         Util.showProgressView(this,null);
        }
        isRefresh = false;
        // The JSON body comes from doQuery and is posted to Constants.MT_JSON_SERVICE. Both
        // callbacks below are delivered by Volley.
        JSONObject data = doQuery().getJsonObject();
        LogUtil.d(TAG, data.toString());
        JsonObjectRequest req = new JsonObjectRequest(
                Constants.MT_JSON_SERVICE, data,
                new com.android.volley.Response.Listener<JSONObject>()
                {

                    @Override
                    public
                            void
                            onResponse(final JSONObject response)
                    {
                    	LogUtil.d(TAG, response.toString());
                        // Parsing runs off the callback thread. doResult returns to the view
                        // thread only through the handler message it posts.
                        new Thread(new Runnable()
                        {
                            @Override
                            public
                                    void
                                    run()
                            {
                                doResult(response);
                            }
                        }).start();
                    }
                }, new com.android.volley.Response.ErrorListener()
                {

                    @Override
                    public
                            void
                            onErrorResponse(VolleyError error)
                    {
                        // On failure, resultData and data stay as they were, so the list keeps its
                        // rows. Only the progress view is hidden and the failure code is sent to
                        // the base class handler.
                        Util.hideProgressView();
                        LogUtil.d(TAG, error);
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
        getApp().addToRequestQueue(req);
    }

    private JsonRequest doQuery()
    {
        // The request has command "62" and action "1", plus cid and sid from the app. classid is
        // the selected class when one is set; otherwise it is the current user's own class.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "62");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if(classid != null){
            req.put("classid", classid);
        }
        else{
            req.put("classid", getApp().getMy().getClassid());
        }
        return req;
    }

    private void doResult(JSONObject jo)
    {
        try{
            // Only code "0" replaces resultData. A missing or empty body gives an empty list. Any
            // other code keeps the previous result, and a thrown exception (for example a missing
            // "code" key) empties it. WHAT_INIT_DATA is posted in every case, so the list is
            // always rebuilt.
            if("0".equals(jo.getString("code"))){
                if(jo.has("body") && jo.getJSONArray("body").length() >= 1){
                    JSONArray ja = jo.getJSONArray("body");
                    resultData = parseRows(ja);
                }
                else{
                    resultData = parseRows(null);
                }
            }
        }
        catch(Exception ex){
            LogUtil.d(TAG, "qry classcontact", ex);
            resultData = parseRows(null);
        }
        handler.sendEmptyMessage(WHAT_INIT_DATA);
    }

    /**
     * A null array gives an empty list. Fields are read with optString, so a missing key becomes
     * an empty string. A row that throws is logged and skipped, and the rows around it are still
     * kept.
     */
    public List<ClassContactBean> parseRows(JSONArray ja)
    {
        List<ClassContactBean> listvalue = new ArrayList<ClassContactBean>();
        for(int i = 0; ja != null && i < ja.length(); i++){
            try{
                JSONObject json = ja.getJSONObject(i);
                ClassContactBean bean = new ClassContactBean();
                bean.setId(json.optString("id"));
                bean.setNickname(json.optString("nickname"));
                String type = json.optString("type");
                String tmobile = json.optString("tmobile");
                // The prefix is added only when the value contains neither "t" nor "p" anywhere.
                // For example, type "2" with "123" gives "t123", type "1" with "123" gives "p123",
                // and "t55" stays as it is. An empty value becomes just "t" or "p".
                if(!tmobile.contains("t") && !tmobile.contains("p")){
                    if("2".equals(type)){
                        tmobile = "t" + tmobile;
                    }
                    else{
                        tmobile = "p" + tmobile;
                    }
                }
                bean.setType(type);
                bean.setTmobile(tmobile);
                bean.setPhotourl(json.optString("photourl"));
                bean.setStuno(json.optString("stuno"));
                listvalue.add(bean);
            }
            catch(Exception ex){
                LogUtil.d(TAG, ex);
            }
        }
        return listvalue;
    }

    private synchronized void initListData()
    {
        LogUtil.i(TAG, "initListData");
        List<ClassContactBean> listvalue = searchList();
        if(listvalue != null){
            if(!listvalue.isEmpty()){
                // Equal letters return 0, and Collections.sort is stable, so rows with the same
                // letter keep their server order. "@" sorts before every other letter, "#" after
                // every letter, and the rest compare as strings; for example, "B" against "#"
                // returns -1.
                Collections.sort(listvalue, new Comparator<ClassContactBean>()
                {
                    @Override
                    public
                            int
                            compare(ClassContactBean object1,
                                    ClassContactBean object2)
                    {
                        String letter1 = object1.getLetter();
                        String letter2 = object2.getLetter();
                        // 字母排在 # 之前
                        if(letter1 != null && letter2 != null){
                            if(letter1.equals(letter2)){
                                return 0;
                            }
                            else if(letter1.equals("@") || letter2.equals("#")){
                                return -1;
                            }
                            else if(letter1.equals("#") || letter2.equals("@")){
                                return 1;
                            }
                            else{
                                return letter1.compareTo(letter2);
                            }
                        }
                        return 0;
                    }
                });
            }
            // The new list replaces data as a whole, and posting WHAT_INIT_LIST moves the adapter
            // update onto the handler's thread.
            data = listvalue;
            /** 向handler发送消息更新页面 */
            handler.sendEmptyMessage(WHAT_INIT_LIST);
            LogUtil.d(TAG, "My Class Contants size " + data.size());
            
        }
    }

    private List<ClassContactBean> searchList()
    {
        LogUtil.i(TAG, "searchList");
        List<ClassContactBean> listvalue;
        // 原始数据为空时直接返回原始数据
        if(resultData.isEmpty()){
            listvalue = resultData;
        }
        else{
            // 搜索框为空时返回全部数据
            listvalue = new ArrayList<ClassContactBean>();
            for(ClassContactBean infos : resultData){
                // The index letter is the first character of the pinyin spelling, uppercased. For
                // example, pinyin "zhang" gives "Z", while "123" gives "1", which fails the [A-Z]
                // test and becomes "#". Letters are set on every row of resultData, including rows
                // the keyword later filters out.
                String pinyin = characterParser.getSelling(infos.getNickname());
                String sortString = "";
                if(!pinyin.isEmpty()){
                    sortString = pinyin.substring(0, 1).toUpperCase();
                }

                if(sortString.matches("[A-Z]")){
                    infos.setLetter(sortString.toUpperCase());
                }
                else{
                    infos.setLetter("#");
                }

                if(TextUtils.isEmpty(keyword)){
                    listvalue.add(infos);
                }
                else{
                    // Matching is a plain case-sensitive substring test on the nickname, not on
                    // its pinyin. For example, keyword "Li" matches "XiaoLi" but not "xiaoli".
                    if(infos.getNickname().contains(keyword)){
                        listvalue.add(infos);// 模糊查询
                    }
                }
            }
        }
        return listvalue;
    }

    private void initListView()
    {
        LogUtil.i(TAG, "initListView");
        // The adapter is created and attached only once. Later calls pass the new list through
        // setData.
        if(adapter == null){
            adapter = new NewMyClassContactsListAdapter(this,data);
            refreshView.setAdapter(adapter);
        }
        else{
            adapter.setData(data);
        }
        // There are three outcomes. With rows, the list is shown and loading is complete. With no
        // rows and a keyword, the no-result text is shown and the list's visibility is left as it
        // was. With no rows and no keyword, the list is hidden, the empty view is shown and a
        // failure code is sent. The progress view is hidden in all three.
        if(data.size() > 0){
            tv_empty_conversation.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
        }
        else if(!TextUtils.isEmpty(keyword)){
            emptyView.setVisibility(View.GONE);
            tv_empty_conversation.setVisibility(View.VISIBLE);
            tv_empty_conversation.setText(R.string.not_search_result);
        }
        else{
            emptyView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
        }
        Util.hideProgressView();
    }

    @Override
    public
            void
            onClick(View view)
    {
        super.onClick(view);
        switch(view.getId()){
            // Clicking attent_my_contacts only logs the size of contantList.
            case R.id.attent_my_contacts :
                LogUtil.d(TAG, "Contacts Size " + contantList.size());
                break;
        }

    }

    @Override
    protected
            void
            onDestroy()
    {
        // The overlay is removed from the window manager before the base class tears the activity
        // down.
        if(mDialogText != null){
            mWindowManager.removeView(mDialogText);
        }
        super.onDestroy();
    }

    @Override
    public
            void
            onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // view is the clicked row, so the lookup searches only that row. Each click toggles the
        // row's menu group between visible and gone.
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.item_menu_group);
        if(linearLayout.getVisibility() == View.GONE){
            linearLayout.setVisibility(View.VISIBLE);
        }
        else{
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected
            void
            onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected
            void
            onResume()
    {
        super.onResume();
        // The page name used here is the same one onPause passes to onPageEnd, so each start and
        // end pair matches.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion  + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion  + TAG);
    };

    protected
            void
            onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion  + TAG);
        MobclickAgent.onPause(this);
    };

}
