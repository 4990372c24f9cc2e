/*
 * Shows the current user's contacts as a searchable pull-to-refresh list, grouped by initial
 * letter, with a letter bar for jumping between groups and a header row of shortcuts. searchList
 * queries the rows through IMInfoProvider on a worker thread, and initListData sorts them by
 * letter. They are then handed to the main-thread handler, which binds them in initListView.
 * Typing in the search box, a completed pull-down refresh through RefreshMyContantsHandle and
 * onCreate itself all send WHAT_INIT_DATA, so each of them rebuilds the list the same way. The
 * device address book is read separately into contantList and used only when the invite header row
 * is tapped.
 */
package io.rong.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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

import cc.leme.jf.client.model.InfoBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.handle.RefreshMyContantsHandle;
import com.norneren.mt.client.view.CharacterParser;
import com.norneren.mt.client.view.MyLetterView;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.IMInfoProvider;
import io.rong.app.adapter.NewMyContactsListAdapter;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles clicks on the header shortcuts through onClick and on contact rows through onItemClick;
 * the header's listeners are set to this activity.
 */
public class MyContactActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private NewMyContactsListAdapter adapter;
    private TextView mDialogText;
    private WindowManager mWindowManager;

    private CharacterParser characterParser;
    private MyLetterView right_letter;
    private View detailHeader;

    private EditText et_keywords;
    private TextView tv_empty_conversation;
    private String TAG = MyContactActivity.class.getSimpleName();
    /**
     * True while detailHeader is detached from the list because a search keyword is active; it
     * keeps the header from being removed or added twice.
     */
    private boolean removeHeadView = false;
    /**
     * Trimmed search text; an empty string means no filtering, and it also selects which
     * empty-state message initListView shows.
     */
    private String keyword = "";
    /**
     * The rows currently shown. A worker thread replaces it in initListData, and the main thread
     * reads it in initListView.
     */
    private List<UserInfos> data = new ArrayList<>();

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so input made only of spaces counts as no keyword and restores
            // the full list and header.
            keyword = s.toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                // removeHeaderView returns whether the header was actually detached, and that
                // result is stored so a later empty keyword knows whether to add it back.
                if (!removeHeadView)
                    removeHeadView = refreshListView.getRefreshableView().removeHeaderView(detailHeader);

            } else {
                // only re-add the header if it was removed before
                if (removeHeadView)
                    refreshListView.getRefreshableView().addHeaderView(detailHeader);
                removeHeadView = false;
            }

            // Message 2 is WHAT_INIT_DATA, so each edit re-runs the query and the filter on a new
            // background thread.
            handler.sendEmptyMessage(2);

        }
    };

    private String myUserid;

    /**
     * Selects which contact set is shown: 0 queries all friends, 1 the parent query, and any other
     * value the teacher query; the title in initView follows the same three-way split.
     */
    private int filter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_contant);
        initActivity();
        // The progress view shown here is hidden in initListView once the first list has been
        // bound, or in onPause.
        Util.showProgressView(this, null);
        // The message is only queued, so the background load starts after onCreate returns on the
        // main thread.
        handler.sendEmptyMessage(WHAT_INIT_DATA);
        getContacts();
    }

    @Override
    protected void initData() {
        super.initData();
        myUserid = LemiApp.getInstance().getMyUserid();
        filter = getIntent().getIntExtra("filter", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        if (filter == 0) {
            textView.setText(R.string.contants);
        } else if (filter == 1) {
            textView.setText(R.string.parent_contact);
        } else {
            textView.setText(R.string.teacher_contact);
        }
        et_keywords = (EditText) findViewById(R.id.et_keywords);
        tv_empty_conversation = (TextView) findViewById(R.id.tv_empty_conversation);
        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        characterParser = CharacterParser.getInstance();
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_list_position, null);
        right_letter.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (adapter != null) {
                    // The adapter maps the touched letter to the first row of that group and
                    // returns -1 when no contact has that letter, in which case the list does not
                    // scroll.
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        refreshListView.getRefreshableView().setSelection(position);
                    }
                }
            }
        });
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The letter popup is added as a separate non-touchable, non-focusable window, so it
        // floats over the list without taking input; onDestroy removes it again.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        right_letter.setTextView(mDialogText);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        initHeadView();
    }

    private void initHeadView() {
        detailHeader = LayoutInflater.from(this).inflate(R.layout.im_head_mycontacts, null);
        detailHeader.findViewById(R.id.newfriends).setOnClickListener(this);
        detailHeader.findViewById(R.id.ll_class_contants).setOnClickListener(this); // 班级联系人
        detailHeader.findViewById(R.id.attent_my_contacts).setOnClickListener(this); // 邀请好友
        detailHeader.findViewById(R.id.ll_mixin_service).setVisibility(View.GONE);

        // The header must be attached before the adapter is set in initListView, and the search
        // watcher later detaches and reattaches this same view instance.
        refreshListView.getRefreshableView().addHeaderView(detailHeader);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        et_keywords.addTextChangedListener(textWatcher);
        refreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching down anywhere on the list hides the keyboard opened by the search box;
                // returning false lets the list still handle the touch as a scroll or click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(et_keywords.getWindowToken(), 0);
                }
                return false;
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down resets the inherited page counter to the first page before starting
                // a refresh.
                PageNum = 1;
                refreshMyContants();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (loadFinish) {
                    PageNum++;
                    refreshMyContants();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(this);
    }

    /**
     * Created lazily on the first refresh and then reused, so each later refresh runs the same
     * handle and callback on a fresh thread.
     */
    RefreshMyContantsHandle refreshMyContantsHandle;

    private void refreshMyContants() {
        if (refreshMyContantsHandle == null) {
            refreshMyContantsHandle = new RefreshMyContantsHandle(this);
            refreshMyContantsHandle.setRefreshDataHandleCallback(new RefreshMyContantsHandle.RefreshDataHandleCallback() {
                @Override
                public void onComplete() {
                    LogUtil.i(TAG, "setRefreshDataHandleCallback onComplete");
                    // After a successful refresh, the list is rebuilt from local data through the
                    // same WHAT_INIT_DATA path used on startup.
                    handler.sendEmptyMessage(WHAT_INIT_DATA);
                }

                @Override
                public void onError(String error) {
                    LogUtil.d(TAG, "setRefreshDataHandleCallback error=" + error);
                    // A failed refresh sends the same message as having no more data, and the
                    // current list stays as it is.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            });
        }
        new Thread(refreshMyContantsHandle).start();
    }

    /**
     * Address-book and SIM contacts gathered by getContacts on a worker thread; it is filled only
     * while empty, so repeated calls do not add duplicates.
     */
    ArrayList<InfoBean> contantList = new ArrayList<>();

    /**
     * 读取用户手机通讯录
     */
    private void getContacts() {
        // Build.VERSION.SDK is the API level as a string; it is parsed so it can be compared with
        // 23, the level where contact permissions must be granted at runtime.
        int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
        LogUtil.d(TAG, "VERSION " + Build.VERSION.SDK);

        if (sdk >= 23) {
            int REQUEST_CODE_ASK_PERMISSIONS = 123;
            String[] mPermission = {
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS
            };
            // If either permission is missing, both are requested and nothing is loaded in this
            // call, so contantList stays empty and the invite row shows the empty-contacts toast.
            if (ActivityCompat.checkSelfPermission(this, mPermission[0]) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, mPermission[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_ASK_PERMISSIONS);
                LogUtil.d(TAG, "request permissions WRITE_CONTACTS and READ_CONTACTS");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (contantList.size() == 0) {
                            contantList.addAll(Util.getPhoneContacts(MyContactActivity.this));//手机联系人
                            contantList.addAll(Util.getSIMContacts(MyContactActivity.this));//sim联系人
                        }
                    }
                }).start();
            }
        } else {
            // Below API level 23 the permissions come from the manifest, so the contacts are read
            // right away.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (contantList.size() == 0) {
                        contantList.addAll(Util.getPhoneContacts(MyContactActivity.this));//手机联系人
                        contantList.addAll(Util.getSIMContacts(MyContactActivity.this));//sim联系人
                    }
                }
            }).start();
        }

    }

    /**
     * Message codes for the handler: WHAT_INIT_LIST binds data on the main thread, and
     * WHAT_INIT_DATA starts a background query.
     */
    private final int WHAT_INIT_LIST = 1;
    private final int WHAT_INIT_DATA = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_LIST:
                    initListView();
                    break;
                case WHAT_INIT_DATA:
                    // The query and sort run off the main thread; only the binding step returns to
                    // the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initListData();
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Synchronized so that overlapping rebuilds from fast typing or a refresh finishing during a
     * search run one after another, each replacing data with its own result.
     */
    private synchronized void initListData() {
        LogUtil.i(TAG, "initListData");
        List<UserInfos> listvalue = searchList();
        if (listvalue != null) {
            if (!listvalue.isEmpty()) {
                // Puts rows with letter "@" first and "#" last, and sorts other letters
                // alphabetically; for example D, #, A becomes A, D, #. Equal letters keep their
                // query order because Collections.sort is stable.
                Collections.sort(listvalue, new Comparator<UserInfos>() {
                    @Override
                    public int compare(UserInfos object1, UserInfos object2) {
                        String letter1 = object1.getLetter();
                        String letter2 = object2.getLetter();
                        // A row without a letter compares as equal to any other row, so it stays
                        // near where the query put it.
                        if (letter1 == null || letter2 == null) {
                            return 0;
                        } else {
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
                    }
                });
            }
            data = listvalue;
            // The list is bound through the handler because views may only be changed on the main
            // thread.
            handler.sendEmptyMessage(WHAT_INIT_LIST);
            LogUtil.d(TAG, "My Contants size " + data.size());
        }
    }

    private List<UserInfos> searchList() {
        LogUtil.i(TAG, "searchList");
        List<UserInfos> list;
        if (filter == 0) {
            list = IMInfoProvider.getInstance().queryFormalFriend(myUserid);
        } else if (filter == 1) {
            list = IMInfoProvider.getInstance().queryFormalFriendForParent(myUserid);
        } else {
            list = IMInfoProvider.getInstance().queryFormalFriendForTeacher(myUserid);
        }
        List<UserInfos> listvalue = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (UserInfos infos : list) {
                // The grouping letter comes from the first character of the name's spelling: a
                // spelling starting with "li" gives "L", while an empty spelling or one starting
                // with a digit or symbol gives "#".
                String pinyin = characterParser.getSelling(infos.getUsername());
                String sortString = "";
                if (!pinyin.isEmpty())
                    sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]"))
                    infos.setLetter(sortString.toUpperCase());
                else {
                    infos.setLetter("#");
                }
                // The friend type is set from the user id alone: any id containing a lowercase "t"
                // becomes type "2", and all others become type "1".
                if (infos.getUserid().contains("t")) {
                    infos.setFriendType("2");
                } else {
                    infos.setFriendType("1");
                }
                // The keyword is matched as a case-sensitive substring of the user name. Letter
                // and type are still set on the rows the filter drops, because those fields are
                // written before the check.
                if (!TextUtils.isEmpty(keyword)) {
                    if (infos.getUsername().contains(keyword)) {
                        listvalue.add(infos);
                    }
                } else {
                    listvalue.add(infos);
                }
            }
        }
        return listvalue;
    }

    private void initListView() {
        LogUtil.i(TAG, "initListView");
        // The adapter is created once and then given new data, so scroll position and the attached
        // header survive later rebuilds.
        if (adapter == null) {
            adapter = new NewMyContactsListAdapter(this, data);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.setData(data);
        }
        // The empty message depends on the search state: with a keyword it shows the
        // no-search-result text, and otherwise the no-message text.
        if (data.size() > 0)
            tv_empty_conversation.setVisibility(View.GONE);
        else {
            tv_empty_conversation.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(keyword))
                tv_empty_conversation.setText(R.string.not_search_result);
            else
                tv_empty_conversation.setText(R.string.no_chat_message_now);
        }
        Util.hideProgressView();
        // Tells the inherited httpHandler that loading has completed, which follows every
        // successful bind, including the first one.
        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.newfriends: {
                Intent searchIntent = new Intent(this, SearchFriendActivity.class);
                startActivity(searchIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            }
            case R.id.ll_mixin_service: {
                MobclickAgent.onEvent(this, UmengEventKey.custom_service);
                String targetId = "10000000001";
                FriendInfoDao dao = new FriendInfoDao(this);
                boolean isExist = dao.isMyFriend(targetId, myUserid);
                if (!isExist) {
                    UserInfos infos = new UserInfos();
                    infos.setUserid(targetId);
                    infos.setUsername(getString(R.string.mixin_service));
                    infos.setStatus("1");
                    infos.setPortrait("http://www.app.example/images/im.png");
                    infos.setTime(Util.getCurrentTime());
                    infos.setMyUserid(myUserid);
                    dao.insertOrReplace(infos);
                }
                dao.close();
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("targetId", "10000000001");
                intent.putExtra("title", getString(R.string.mixin_service));
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            }
            case R.id.ll_class_contants: {
                Intent classIntent = new Intent(this, MyClassContactActivity.class);
                startActivity(classIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            }

            // The gathered address-book list is passed on as an extra; if the background read has
            // not finished, was never run or found nothing, a toast is shown instead.
            case R.id.attent_my_contacts:
                LogUtil.d(TAG, "Contacts Size " + contantList.size());
                if (contantList.size() > 0) {
                    Intent intent = new Intent(this, AttentMyContantActivity.class);
                    intent.putExtra("contantList", contantList);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.showToast(MyContactActivity.this, "联系人数据为空。");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the popup window added in initView; without this, the window stays attached
        // after the activity is destroyed.
        if (mDialogText != null)
            mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row toggles that row's menu group between shown and hidden, and does not open
        // a new screen.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_menu_group);
        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name sent to analytics is the version key joined with the simple class name,
        // and the same name ends the page in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
        // Hides the progress view when leaving the screen, so it does not stay up if the first
        // load has not finished.
        Util.hideProgressView();
    }
}
