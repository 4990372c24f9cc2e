/*
 * Shows a tabbed screen with the instant-messaging conversation list on one tab and a searchable,
 * letter-indexed list of the user's friends on the other. On creation it posts one request to the
 * app's JSON service; the group and friend arrays in the reply are saved to local databases, and
 * the ordinary friends are sorted and handed to the list. Work then moves forward through the
 * main-thread handler: list shown, then group data synced, then the conversation fragment added
 * once. Background threads for the request, the keyword search and the phone/SIM contact load all
 * end by posting a message, and the list, adapter and fragment are touched only inside those
 * handler cases. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * refreshes the conversation list or the connection warning banner.
 */
package io.rong.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.InfoBean;
import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.RoomBean;
import com.norneren.mt.client.ui.GroupNewActivity;
import com.norneren.mt.client.ui.RoomsActivity;
import com.norneren.mt.client.view.CharacterParser;
import com.norneren.mt.client.view.MyLetterView;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.IMInfoProvider;
import io.rong.app.adapter.MyContactsListAdapter;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.app.database.UserInfos;
import io.rong.app.fragment.ConversationListFragment;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云会话列表界面，包含会话内容以及phone、sim和其他类型的联系人
 */
@Deprecated
public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Broadcast action that makes the receiver refresh the conversation fragment, but only after
     * that fragment has been added.
     */
    public static final String UPDATE_CONVERSATION_DATA_ACTION = "com.norneren.mt.client.update_conversation_data_action";
    /**
     * Broadcast action that makes the receiver re-read the connection status and update the
     * warning banner, the same work onResume does.
     */
    public static final String UPDATE_CONVERSATION_HANDLE_NOTIFICATION = "com.norneren.mt.client.update_conversation_handle_notification";
    private static final String TAG = ConversationActivity.class.getSimpleName();
    /**
     * Message codes for the handler. The usual order is SET_MY_CONTANTS, then SYNC_GROUP_DATA,
     * then SET_CONVERSATION_FRAGMENT; the two GET_DATA codes report how the server request ended.
     */
    private final int WHAT_SET_CONVERSATION_FRAGMENT = 1, WHAT_SET_MY_CONTANTS = 4, WHAT_GET_DATA_SUCCESS = 2,
            WHAT_GET_DATA_FALED = 3,WHAT_SYNC_GROUP_DATA = 5;
    private ImageView back;
    private PullToRefreshListView listView;
    private WindowManager mWindowManager;
    private RelativeLayout rlConversation, rlMyContants;
    private RadioGroup radioGroup;
    private RadioButton rbConversation, rbMyContants;
    private MyContactsListAdapter adapter;
    private MyLetterView right_letter;
    private TextView titleTextView, mDialogText;
    private LinearLayout ll_warn;
    private ImageView iv_warning;
    private TextView tv_warning_text;

    /**
     * Time of the last back press that showed the exit prompt; 0 means none yet, so the first
     * press always prompts.
     */
    private long mExitTime = 0;
    private PopupWindow popupWindow;
    private ConversationListFragment mConversationFragment;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private EditText msgText;
    /**
     * Id of the signed-in user, read in onCreate. It is stored with every friend and group row so
     * local data stays per user.
     */
    private String myUserId = "";
    private CharacterParser characterParser;
    /**
     * Phone and SIM contacts, filled once by getContacts on a worker thread and later passed whole
     * to the screen that shows who follows me.
     */
    ArrayList<InfoBean> contantList = new ArrayList<InfoBean>();
    /**
     * isFresh is true while a pull-to-refresh is running: it hides the progress view in fetchData
     * and lets completeRefresh finish the gesture. isDownFresh and isUpFresh record which
     * direction started it.
     */
    protected boolean isFresh = false;
    protected boolean isDownFresh = false;
    protected boolean isUpFresh = false;
    /**
     * Set after the conversation fragment has been added; it keeps the fragment from being added
     * twice and gates refreshData calls.
     */
    private boolean addFragment = false;
    /**
     * Full list of ordinary friends from the last server reply, not filtered. searchList reads it
     * to build what is shown, and it stays null until the first reply is parsed.
     */
    private List<HashMap<String, String>> rows;//我的联系人列表

    /**
     * Runs every case on the main thread, so this is the one place where results from worker
     * threads reach the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SET_CONVERSATION_FRAGMENT://设置会话内容
                    LogUtil.d(TAG, "设置会话内容 WHAT_SET_CONVERSATION_FRAGMENT");
                    setConversationFragment();
                    break;
                case WHAT_GET_DATA_SUCCESS: //获取数据成功
                    LogUtil.d(TAG, "获取数据成功 WHAT_GET_DATA_SUCCESS");
                    Util.hideProgressView();
                    break;
                case WHAT_GET_DATA_FALED://获取数据失败
                    LogUtil.d(TAG, "获取数据失败 WHAT_GET_DATA_FALED");
                    Util.hideProgressView();
                    completeRefresh();
                    break;
                case WHAT_SET_MY_CONTANTS: //设置联系人列表内容
                    LogUtil.d(TAG, "设置通讯录内容 WHAT_SET_MY_CONTANTS");
                    // initListData posts an empty list, not null, when there are no matches, so an
                    // empty result still clears the list.
                    if (msg.obj != null) {
                        List<HashMap<String, String>> contantList = (List<HashMap<String, String>>) msg.obj;
                        setListView(contantList);
                    }
                    break;
                // Reached only from setListView while the conversation fragment does not yet
                // exist, so groups are synced before the fragment is shown.
                case WHAT_SYNC_GROUP_DATA://导入群组会话列表
                    LogUtil.d(TAG, "导入群组会话数据 WHAT_SET_MY_CONTANTS");
                    syncGroupData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Current search text, trimmed. It is written by the text watcher and read by searchList,
     * which may run on a worker thread.
     */
    private String keyWord = "";
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit re-reads the whole field rather than using the Editable, so the keyword
            // always matches what is on screen.
            keyWord = msgText.getText().toString().trim();
            // The shortcuts header shows only while the search box is empty. In the empty case the
            // header is removed before it is added again, so repeated edits never stack two
            // copies.
            if (!keyWord.equals("")) {
                listView.getRefreshableView().removeHeaderView(detailHeader);
            } else {
                listView.getRefreshableView().removeHeaderView(detailHeader);
                listView.getRefreshableView().addHeaderView(detailHeader);
            }
            // Filtering and sorting happen on a worker thread; the result comes back as
            // WHAT_SET_MY_CONTANTS.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    initListData();
                }
            }).start();
        }
    };
    /**
     * Header above the friend list with the shortcut rows (new friends, groups, class contacts,
     * followers, service chat), built in init.
     */
    private View detailHeader;

    /**
     * Order matters: the layout must be set before init and initView look up views, and init must
     * build listView and detailHeader before initView attaches the text watcher that uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversation_fragment);
        myUserId = LemiApp.getInstance().getMyUserid();
        init();
        initView();
        setShowRoomsEvent();
        // A missing network only shows a toast; fetchData still runs, and its request error
        // callback stops the progress view.
        if (!Util.isNetWorkAvailable(this)) {//网络是否可用
            Util.toast(R.string.no_connection);
        }

        fetchData();//初始化数据

        // Registered here and removed in onDestroy, so broadcasts are handled for the whole life
        // of the activity, including while it is paused.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(UPDATE_CONVERSATION_DATA_ACTION);
        updateFilter.addAction(UPDATE_CONVERSATION_HANDLE_NOTIFICATION);
        registerReceiver(updateReceiver, updateFilter);
    }

    /**
     * 获取通讯录信息
     */
    private void getContacts() {
        // Reads the API level from the legacy string field; a value of 23 or more needs runtime
        // permission before contacts can be read.
        int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        LogUtil.d(TAG, "VERSION " + Build.VERSION.SDK);
        if (sdkVersion >= 23) {//高于6.0的系统需要授权，否则读取不到通讯录
            int REQUEST_CODE_ASK_PERMISSIONS = 123;
            String[] mPermission = {Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS
            };
            // If either contacts permission is missing, it asks for both and returns at once, so
            // no contacts are loaded in this call and contantList stays as it was.
            if (ActivityCompat.checkSelfPermission(this, mPermission[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, mPermission[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_ASK_PERMISSIONS);
                LogUtil.d(TAG, "request permissions WRITE_CONTACTS and READ_CONTACTS");
                return;
            }
        }
        // Loading runs off the main thread; contantList is filled only while empty, so later calls
        // from each refresh do not add duplicates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (contantList.size() == 0) {
                    contantList.addAll(Util.getPhoneContacts(ConversationActivity.this));
                    contantList.addAll(Util.getSIMContacts(ConversationActivity.this));
                }
            }
        }).start();
    }

    /**
     * Sets up the search box, the side letter index with its floating letter view, the tab radio
     * group and the connection warning banner.
     */
    private void initView() {
        msgText = (EditText) this.findViewById(R.id.et_keywords);
        // The emoji filter stops such characters from being typed into the search box, so they
        // never reach the keyword filter.
        msgText.setFilters(new InputFilter[] {new EmojiFilter()});
        msgText.addTextChangedListener(textWatcher);
        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        characterParser = CharacterParser.getInstance();
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_list_position, null);

        // Touching a letter scrolls the list to the first friend in that section. The adapter
        // returns -1 when no friend starts with that letter, and then the list does not move.
        right_letter.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.getRefreshableView().setSelection(position);
                    }
                }
            }
        });
        // The floating letter view starts hidden; the side index, given it below, decides when to
        // show it.
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // An overlay that cannot be touched or focused, so it shows over the list without taking
        // touches or keyboard focus.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Added straight to the window manager, not to the layout, which is why onDestroy must
        // remove it by hand.
        mWindowManager.addView(mDialogText, lp);
        right_letter.setTextView(mDialogText);
        rlConversation = (RelativeLayout) findViewById(R.id.conversation_rl_conversaton);
        rlMyContants = (RelativeLayout) findViewById(R.id.conversation_rl_my_contacts);
        radioGroup = (RadioGroup) findViewById(R.id.conversation_radioGroup);
        rbConversation = (RadioButton) findViewById(R.id.radioGroup_conversation);
        rbMyContants = (RadioButton) findViewById(R.id.radioGroup_mycontacts);
        ll_warn = (LinearLayout) findViewById(R.id.ll_warn);
        iv_warning = (ImageView) findViewById(R.id.iv_warning);
        tv_warning_text = (TextView) findViewById(R.id.tv_warning_text);

        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Called by the handler after the group sync ends, with success or failure, and it does the
     * work only once per activity because of addFragment.
     */
    private void setConversationFragment() {
        if (addFragment == false) {
            mConversationFragment = ConversationListFragment.newInstance();
            // Once the fragment reports its item count, the tab is chosen: conversations if there
            // is at least one, otherwise the contacts tab. Checking a button fires
            // onCheckedChanged, which swaps the panels.
            mConversationFragment.setConversationListCallback(new ConversationListFragment.ConversationListCallback() {
                @Override
                public void onConversationCount(int count) {
                    LogUtil.i(TAG, "会话项数=" + count);
                    if (count > 0) {
                        rbConversation.setChecked(true);
                    } else {
                        rbMyContants.setChecked(true);
                    }
                }
            });
            // commitAllowingStateLoss lets the add go through even if the state was already saved,
            // since this can run from an async callback.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.conversation_fl_conversaton, mConversationFragment, "conver_list");
            transaction.addToBackStack(null).commitAllowingStateLoss();
            addFragment = true;
            LogUtil.d(TAG, "setConversationFragment--- addFragment = " + addFragment);
        }
    }

    /**
     * 初始化数据
     */
    private void fetchData() {
        // A pull-to-refresh already shows its own indicator, so the progress view is shown only
        // for the first load.
        if (isFresh == false) {
            Util.showProgressView(this, null);
        }
        // The request is built and posted from a worker thread. On success the reply is parsed
        // before GET_DATA_SUCCESS is posted; on error only GET_DATA_FALED is posted, which also
        // ends any pull-to-refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonRequest jrequest = doQuery();
                JSONObject request = jrequest.getJsonObject();
                LogUtil.d(TAG, request.toString());
                MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        // Parsing, database writes and the list rebuild run inside this callback,
                        // before the success message is sent.
                        doResult(result);
                        handler.sendEmptyMessage(WHAT_GET_DATA_SUCCESS);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                        handler.sendEmptyMessage(WHAT_GET_DATA_FALED);
                    }
                });
            }
        }).start();
        // Runs on every fetch, including each refresh, but the contact thread fills contantList
        // only once.
        getContacts();
    }

    /**
     * Builds the pull-to-refresh list, its labels and listeners, and the shortcut header. Each
     * header row uses this activity's onClick.
     */
    private void init() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Any touch-down on the list hides the soft keyboard. Returning false leaves the event for
        // the list, so scrolling and taps still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏虚拟键盘
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                }
                return false;
            }
        });
        initIndicator();
        initRefreshListener();
        listView.setOnItemClickListener(this);
        detailHeader = LayoutInflater.from(this).inflate(R.layout.im_mycontactsheader, null);
        detailHeader.findViewById(R.id.newfriends).setOnClickListener(this);//添加好友
        detailHeader.findViewById(R.id.groupchat).setOnClickListener(this);//群组
        detailHeader.findViewById(R.id.ll_class_contants).setOnClickListener(this);//班级联系人

        detailHeader.findViewById(R.id.attent_my_contacts).setOnClickListener(this);//已关注我的人
        detailHeader.findViewById(R.id.ll_mixin_service).setOnClickListener(this);//mixin服务

        // Added here so the header shows from the start; the text watcher later removes and adds
        // it again as the search text changes.
        listView.getRefreshableView().addHeaderView(detailHeader);
    }

    /**
     * 上拉下拉提示文字
     */
    public void initIndicator() {

        // The flags pick the top (pull down) loading layout here and the bottom (pull up) one
        // below, each with its own Chinese labels.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,
                false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放立即刷新");
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false,
                true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("释放立即加载");

    }

    /**
     * Both directions do the same full reload; they differ only in the flags, which
     * completeRefresh reads to decide where to scroll afterwards.
     */
    public void initRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The last-updated label is set only for pull-down and shows the current date and
                // time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFresh = true;
                isDownFresh = true;
                fetchData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isFresh = true;
                isUpFresh = true;
                fetchData();
            }
        });
    }

    /**
     * Builds the request body for the combined groups and friends query, using fixed command
     * values plus the app's current cid and the user's sid.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "67");
        req.put("action", "1");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Handles only replies whose code is "0"; any other code leaves the list and local data
     * unchanged. A JSONException from the top-level fields aborts parsing, while a bad friend
     * entry skips only that entry.
     */
    @SuppressLint("DefaultLocale")
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                // Groups are parsed and stored before friends, so the group table is already
                // filled when the group sync runs later from the handler.
                if (jo.has("group")) {
                    JSONArray ja = jo.getJSONArray("group");
                    parseGroup(ja);//解析群组
                }
                if (jo.has("friend")) {
                    JSONArray ja = jo.getJSONArray("friend");
                    List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
                    final FriendInfoDao dao = new FriendInfoDao(this);
                    LogUtil.d(TAG, ja.length() + "");

                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject json = ja.getJSONObject(i);
                            HashMap<String, String> hash = new HashMap<String, String>();//普通好友信息存在此容器
                            String name = json.optString("friendname");
                            String tomobile = json.optString("tomobile");
                            String photourl = json.optString("photourl");
                            // Entries whose number is the text "null" are dropped, and the entry
                            // with the fixed id also used by the service shortcut is only logged,
                            // never listed or stored here.
                            if (!"null".equals(tomobile)) {
                                if (("10000000001".equals(tomobile))) {
                                    LogUtil.d(TAG, "米信助手," + json.toString());
                                } else {
                                    hash.put("id", tomobile);
                                    // With no friendname key, the number becomes the display name.
                                    // A 12-character value loses its first character, so
                                    // "012345678901" becomes "12345678901"; any other length is
                                    // used as it is.
                                    if (!json.has("friendname")) {
                                        if (tomobile.length() == 12) {
                                            name = tomobile.substring(1, 12);
                                        } else {
                                            name = tomobile;
                                        }
                                        LogUtil.d(TAG, "not found name," + tomobile);
                                    }
                                    hash.put("friendtype", json.optString("friendtype"));
                                    hash.put("friendname", name);
                                    // The section letter is the first character of the name's
                                    // pinyin, in upper case: "zhang" gives "Z". Names whose pinyin
                                    // is empty or starts with a non-letter go under "#".
                                    String pinyin = characterParser.getSelling(name);
                                    String sortString = "";
                                    if (!pinyin.isEmpty()) {
                                        sortString = pinyin.substring(0, 1).toUpperCase();
                                    }
                                    if (sortString.matches("[A-Z]")) {//字母
                                        hash.put("letter", sortString.toUpperCase());
                                    } else {
                                        hash.put("letter", "#");
                                    }
                                    hash.put("photourl", photourl);
                                    String grouptype = json.optString("grouptype");
                                    // Grouptype "0" marks an ordinary friend, kept for the list
                                    // and later saved with status "1". Any other grouptype is
                                    // written to the friend table at once with status "0" and does
                                    // not show in the list.
                                    if ("0".equals(grouptype)) {//0为普通联系人
                                        listvalue.add(hash);
                                    } else {
                                        UserInfos user = new UserInfos();
                                        user.setUserid(tomobile);
                                        user.setUsername(name);
                                        user.setPortrait(photourl);
                                        user.setMyUserid(myUserId);
                                        user.setStatus("0");
                                        boolean succ = dao.insertOrReplace(user);
                                        LogUtil.d(TAG, succ + ":" + name + "," + tomobile + "," + user.getStatus());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            LogUtil.d(TAG, "classcontact", ex);
                        }
                    }
                    // The same DAO serves every non-ordinary friend in the loop, so it is closed
                    // once after the loop.
                    dao.close();
                    // rows is replaced before initListData, so the rebuilt list and any search
                    // that follows see the new data; the ordinary friends are saved only after
                    // that.
                    rows = listvalue;
                    initListData();
                    saveNormalFriends(listvalue);//保存我的普通联系人数据到本地
                }
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, e);
        }
    }

    /**
     * Saves each group in two places: as a RoomBean in the shared app-wide room list, and as a row
     * in the local group table for this user. A null or empty array returns early, so the shared
     * room list is then left as it was.
     */
    private void parseGroup(JSONArray ja) {
        if (ja == null || ja.length() == 0) {
            return;
        }
        List<RoomBean> rooms = new ArrayList<RoomBean>();
        GroupDao dao = new GroupDao(this);
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject json = ja.getJSONObject(i);
                String id = json.optString("groupid");
                String name = json.optString("groupname");
                String url = json.optString("photourl");
                String type = json.optString("type");
                RoomBean rb = new RoomBean();
                rb.setId(id);
                rb.setName(name);
                rb.setPhotourl(url);
                rb.setGrouptype(type);
                rooms.add(rb);
                GroupInfos groupInfos = new GroupInfos(id, name, type, url, myUserId);
                dao.insertOrReplace(groupInfos);
            } catch (Exception ex) {
                LogUtil.d(TAG, ex);
            }

        }
        // The room list is replaced as a whole, so groups missing from the reply drop out of it;
        // bad entries that threw are also missing.
        LemiApp.getInstance().getMc().setRooms(rooms);
        dao.close();
    }

    /**
     * Runs on the main thread from the handler. It first joins every stored group, then syncs the
     * groups that have conversations. Both branches of the sync callback add the conversation
     * fragment, so it appears even if the sync fails.
     */
    private void syncGroupData() {//同步群组
        List<Group> myGroupData = IMInfoProvider.getInstance().queryAllGroupData(myUserId);
        LogUtil.d(TAG, "myGroupData size " + myGroupData.size());
        for(final Group group:myGroupData){
            // Each join is fired without waiting; its result is only logged and does not block the
            // sync below.
            RongIMClient.getInstance().joinGroup(group.getId(),group.getName(),new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG,"join group success,groupname="+group.getName());
                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.d(TAG,"join group failed,groupname="+group.getName());
                }
            });
        }
        List<Group> myConversationGroupData = IMInfoProvider.getInstance().queryConversationGroupData(myUserId);
        LogUtil.d(TAG, "myConversationGroupData size " + myConversationGroupData.size());
        try{
            RongIMClient.getInstance().syncGroup(myConversationGroupData, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "syncGroup：导入群组会话数据成功！");
                    handler.sendEmptyMessage(WHAT_SET_CONVERSATION_FRAGMENT);
                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.d(TAG, "syngroup failed, errorcode=" + errorCode);
                    // On failure the fragment is still added, so the conversation tab is never
                    // left empty because a sync failed.
                    handler.sendEmptyMessage(WHAT_SET_CONVERSATION_FRAGMENT);
                }
            });
        }catch(Exception ex){
            LogUtil.d(TAG,ex);
        }
    }

    /**
     * synchronized because the text watcher's threads and the reply parsing can call it at the
     * same time. It reads rows and keyWord and posts the filtered, sorted list to the handler.
     */
    private synchronized void initListData() {
        List<HashMap<String, String>> listvalue = searchList();
        if (listvalue != null) {
            if (!listvalue.isEmpty()) {
                // Puts "@" before every other letter and "#" after every other letter, with real
                // letters in A–Z order between them. Example: "A" against "#" gives -1, so A comes
                // first; "#" against "B" gives 1; "A" against "B" uses compareTo. Entries with
                // equal or null letters compare as 0.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1,
                                       HashMap<String, String> object2) {
                        String letter1 = object1.get("letter");
                        String letter2 = object2.get("letter");
                        if (letter1 == null || letter2 == null || letter1.equals(letter2)) {
                            return 0;
                        } else {
                            if (!letter1.equals("@") && !letter2.equals("#")) {
                                return (!letter1.equals("#") && !letter2.equals("@")) ? letter1.compareTo(letter2) : 1;
                            } else {
                                return -1;
                            }
                        }

                    }
                });
            }
            // Posts only when searchList returns a list; before the first reply rows is null and,
            // with an empty keyword, nothing is posted.
            LogUtil.d(TAG, "My Contants size " + listvalue.size());
            Message message = new Message();
            message.obj = listvalue;
            message.what = WHAT_SET_MY_CONTANTS;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread. It reuses the adapter once it exists, calls setAdapter again every
     * time, ends any pull-to-refresh and starts the group sync if the fragment is not yet there.
     */
    private void setListView(List<HashMap<String, String>> listvalue) {
        if (adapter == null) {
            adapter = new MyContactsListAdapter(this, listvalue);
        } else {
            adapter.setData((listvalue));
        }
        listView.setAdapter(adapter);
        completeRefresh();
        // This is how the group sync starts after the first list is shown. Later list updates do
        // not start it again, because the fragment is created before the sync callback posts its
        // message.
        if (mConversationFragment == null) {
            handler.sendEmptyMessage(WHAT_SYNC_GROUP_DATA);
        }
    }

    /**
     * Does nothing unless a pull-to-refresh is running, so the first load and search updates keep
     * the scroll position.
     */
    private void completeRefresh() {
        if (isFresh) {
            if (isDownFresh) {
                listView.getRefreshableView().setSelection(0);
                isDownFresh = false;
            }
            // After a pull-up the list moves to the item at the adapter count, 40 pixels from the
            // top; with 25 friends that is position 25 in a list whose header also takes a row.
            if (isUpFresh) {
                int size = 0;
                if (adapter != null) {
                    size = adapter.getCount();
                }
                listView.getRefreshableView().setSelectionFromTop(size, 40);
                isUpFresh = false;
            }
            isFresh = false;
            listView.onRefreshComplete();
        }
    }

    /**
     * 保存普通好友数据到本地
     */
    private void saveNormalFriends(List<HashMap<String, String>> listvalue) {
        // Null or empty lists return before a DAO is opened.
        if (listvalue == null || listvalue.size() == 0) {
            return;
        }
        final FriendInfoDao dao = new FriendInfoDao(this);
        for (HashMap<String, String> item : listvalue) {
            String userid = item.get("id");
            String name = item.get("friendname");
            String photourl = item.get("photourl");
            UserInfos user = new UserInfos();
            user.setUserid(userid);
            user.setUsername(name);
            user.setPortrait(photourl);
            user.setMyUserid(myUserId);
            user.setTime(Util.getCurrentTime());
            // Ordinary friends get status "1" and the current time, unlike non-ordinary ones from
            // doResult, which get status "0" and no time.
            user.setStatus("1");
            boolean succ = dao.insertOrReplace(user);
            LogUtil.d(TAG, succ + ":" + name + "," + userid + "," + user.getStatus());
        }
        dao.close();
    }

    /**
     * An empty keyword returns the stored rows list itself, not a copy, so initListData sorts rows
     * in place. Any keyword builds a new list of friends whose name contains it, case-sensitive,
     * keeping the stored order.
     */
    private List<HashMap<String, String>> searchList() {
        List<HashMap<String, String>> listvalue = rows;
        if (keyWord != null && keyWord.length() >= 1) {
            listvalue = new ArrayList<HashMap<String, String>>();
            if (rows != null && !rows.isEmpty()) {
                for (HashMap<String, String> hm : rows) {
                    if (hm.get("friendname").contains(keyWord)) {
                        listvalue.add(hm);
                    }
                }
            }
        }
        return listvalue;
    }

    /**
     * The add button opens the popup menu; each popup entry goes to onClick.
     */
    private void setShowRoomsEvent() {//设置菜单弹出
        View add = findViewById(R.id.friends_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    /**
     * Back needs two presses within two seconds to leave. Example: a press at t=10000 ms only
     * prompts and stores 10000; a press at 11500 is 1500 ms later, so it signs out of analytics
     * and the IM client and finishes. A repeat event (count above 0) skips this check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mExitTime) > 2000) {
                Util.toast("亲~ 再按一次退出系统");
                mExitTime = currentTime;
                return true;
            } else {
                // On the second press, sign-out and finish run and then control falls through to
                // the default back handling.
                MobclickAgent.onProfileSignOff();
                RongIMClient.getInstance().logout();
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示下拉菜单
     */
    public void showPopupWindow() {
        // A new popup is inflated each time; the field keeps the last one so onClick can close it
        // before starting another screen.
        View layout = LayoutInflater.from(this).inflate(R.layout.conversation_menu, null);
        layout.findViewById(R.id.tv_addfriend).setOnClickListener(this);
        layout.findViewById(R.id.tv_joingroup).setOnClickListener(this);
        layout.findViewById(R.id.tv_createfriend).setOnClickListener(this);

        // A background drawable plus outside-touchable and focusable together let a tap outside or
        // the back key close the popup.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // Drops down under the add button, 2 pixels lower.
        popupWindow.showAsDropDown(findViewById(R.id.friends_add), 0, 2);
    }

    /**
     * Handles the popup entries and the header rows. Most cases only pick a target class and share
     * the launch code at the end; the service chat and followers cases start their own screens and
     * leave cls null.
     */
    @Override
    public void onClick(View view) {
        Class<?> cls = null;
        switch (view.getId()) {
            case R.id.tv_addfriend:
                cls = SearchFriendActivity.class;
                break;
            case R.id.tv_joingroup:
                cls = SearchGroupActivity.class;
                break;
            case R.id.tv_createfriend:
                cls = GroupNewActivity.class;
                break;
            case R.id.newfriends:
                cls = SearchFriendActivity.class;
                break;
            // Adds the service account to this user's friend table when it is not there, so the
            // chat screen can find its name and picture, then opens the chat with that fixed id.
            case R.id.ll_mixin_service://米信助手
                MobclickAgent.onEvent(this, UmengEventKey.custom_service);
                String targetId = "10000000001";
                FriendInfoDao dao = new FriendInfoDao(this);
                boolean isExist = dao.isMyFriend(targetId, myUserId);
                if (isExist == false) {
                    UserInfos infos = new UserInfos();
                    infos.setUserid(targetId);
                    infos.setUsername(getString(R.string.mixin_service));
                    infos.setStatus("1");
                    infos.setPortrait("http://www.app-service.example/images/im.png");
                    infos.setTime(Util.getCurrentTime());
                    infos.setMyUserid(myUserId);
                    dao.insertOrReplace(infos);
                }
                dao.close();
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("targetId", "10000000001");
                intent.putExtra("title", getString(R.string.mixin_service));
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_class_contants:
                cls = MyClassContactActivity.class;
                break;
            case R.id.attent_my_contacts:
                LogUtil.d(TAG, "Contacts Size " + contantList.size());
                // Opens the followers screen only when phone or SIM contacts have been loaded; the
                // whole list goes in the intent as a serializable extra.
                if (contantList.size() > 0) {
                    Intent classIntent = new Intent(this, AttentMyContantActivity.class);
                    classIntent.putExtra("contantList", contantList);
                    startActivity(classIntent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.showToast(this, "联系人数据为空。");
                }
                break;
            case R.id.groupchat:
                cls = RoomsActivity.class;
                break;
        }
        // Shared launch path: close the popup if it is showing, then start for result with request
        // code 300.
        if (cls != null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            Intent i = new Intent(this, cls);
            startActivityForResult(i, 300);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    /**
     * Two separate checks: request code 200 with result 0 opens the group chat named in the
     * returned data, and result code 300 from any screen refreshes the conversations once the
     * fragment exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // This path reads data without a null check, so a screen that returns result 0 for request
        // 200 must send an intent with groupid and groupname.
        if (requestCode == 200 && resultCode == 0) {
            Intent intent = new Intent(this, GroupChatActivity.class);
            intent.putExtra("targetId", data.getStringExtra("groupid"));
            intent.putExtra("title", data.getStringExtra("groupname"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
        if ((resultCode == 300) && mConversationFragment != null && addFragment == true) {
            mConversationFragment.refreshData();
        }
    }

    /**
     * Each resume clears the home screen's new-message flag, starts analytics page timing and
     * records this screen as current, so the IM code can tell it is in front, then updates the
     * connection banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (LeMeClientActivity.hasNewMessage) {
            sendBroadcast2Home();
        }
        MobclickAgent.onPageStart(UmengEventKey.converation); //统计页面
        MobclickAgent.onResume(this);                    //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.converation);
        IMConstants.currentActivityName = ConversationActivity.class.getSimpleName();
        handleNotification();
    }

    /**
     * Maps the IM client's connection status to the banner. Unavailable network and disconnected
     * both show the network text, being kicked by another client shows its own notice, connecting
     * shows a progress notice, and connected hides the banner. Other statuses leave the banner
     * unchanged.
     */
    private void handleNotification() {//融云连接通知
        ConnectionStatus status = RongIMClient.getInstance().getCurrentConnectionStatus();
        if (status.equals(ConnectionStatus.NETWORK_UNAVAILABLE)) {
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_network_unavailable));
        } else if (status.equals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_tick));
        } else if (status.equals(ConnectionStatus.CONNECTED)) {//已连接状态
            ll_warn.setVisibility(View.GONE);
            LogUtil.i(TAG, "重新连接上服务器啦~~");
        } else if (status.equals(ConnectionStatus.DISCONNECTED)) {
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_network_unavailable));
        } else if (status.equals(ConnectionStatus.CONNECTING)) {
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_connecting));
        }
    }

    /**
     * Shows the banner only when it is hidden, then always replaces its text, so a later status
     * overwrites an earlier one.
     */
    private void showNotification(String text) {
        if (ll_warn.getVisibility() != View.VISIBLE) {
            ll_warn.setVisibility(View.VISIBLE);
        }
        LogUtil.i(TAG, "提醒内容=" + text);
        tv_warning_text.setText(text);
    }

    /**
     * Tells the home screen that there are no unread messages left, by sending its new-message
     * action with the flag set to false.
     */
    private void sendBroadcast2Home() {
        Intent in = new Intent();
        in.setAction(LeMeClientActivity.Action_new_message);
        in.putExtra("hasNewMessage", false);
        sendBroadcast(in);
    }

    /**
     * Ends page timing, hides any progress view left from fetchData and clears the current-screen
     * marker so IM code no longer treats this screen as in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.converation);
        MobclickAgent.onPause(this);
        Util.hideProgressView();
        IMConstants.currentActivityName = null;
    }

    /**
     * Cleans up before super.onDestroy: removes the overlay letter view from the window manager
     * and unregisters the update receiver.
     */
    @Override
    protected void onDestroy() {
        if (mDialogText != null) {
            mWindowManager.removeView(mDialogText);
        }
        if (mConversationFragment != null) {
            mConversationFragment.onDestroy();
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (pos > id) {
            pos--;
        }
        // Each tap shows or hides the tapped row's action menu; the other rows are not changed.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_menu_group);
        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only one panel is visible at a time, set from the radio group's checked id.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radioGroup_mycontacts://我的通讯录界面
                rlMyContants.setVisibility(View.VISIBLE);
                rlConversation.setVisibility(View.GONE);
                break;
            case R.id.radioGroup_conversation://会话界面
                rlMyContants.setVisibility(View.GONE);
                rlConversation.setVisibility(View.VISIBLE);
                break;
        }
        // Switching tabs clears any search text; the text watcher then shows the header again and
        // rebuilds the full list on a worker thread.
        if (!TextUtils.isEmpty(msgText.getText().toString())) {
            msgText.setText("");
        }
    }

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so the null
     * check there always passes.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Data updates are dropped until the conversation fragment has been added; the status
            // action is always handled.
            if (intent.getAction().equals(UPDATE_CONVERSATION_DATA_ACTION)) {
                LogUtil.d(TAG, "收到广播，我要更新会话列表界面啦~~~");
                if (mConversationFragment != null && addFragment) {
                    mConversationFragment.refreshData();
                }
            } else if (intent.getAction().equals(UPDATE_CONVERSATION_HANDLE_NOTIFICATION)) {
                LogUtil.d(TAG, "收到广播，处理连接状态提醒~~~");
                handleNotification();
            }
        }
    };

}
