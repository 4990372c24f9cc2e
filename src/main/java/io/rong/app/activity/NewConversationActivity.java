/*
 * Shows the chat conversation list and the screens around it: a connection-status banner, a
 * keyword search bar and a popup menu for adding friends or groups. The list fragment is attached
 * only once the shared IMConstants flag says its data is ready; until then a progress view is
 * shown. onResume, the broadcasts received in updateReceiver and the text watcher all act on the
 * same mConversationFragment field, and each does nothing to it while it is still null. Connection
 * state shows in the ll_warn banner, and the isConnecting flag stops a second reconnect while one
 * is still running. Pressing back twice within two seconds logs out and closes the screen.
 */
package io.rong.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.LemiService;
import com.norneren.mt.client.ui.GroupNewActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.fragment.NewConversationListFragment;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;

/**
 * @Description: 会话列表界面
 */
public class NewConversationActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the key under which onCreate stores this activity in the
     * app's history map.
     */
    private String TAG = NewConversationActivity.class.getSimpleName();
    private NewConversationListFragment mConversationFragment;

    public static final String UPDATE_CONVERSATION_HANDLE_NOTIFICATION = "com.norneren.client.update_new_conversation_handle_notification";
    public static final String UPDATE_CONVERSATION_DATA_ACTION = "com.norneren.client.update_new_conversation_data_action";
    public static final String UPDATE_SET_CONVERSATION_FRAGMENT = "com.norneren.client.SET_CONVERSATION_FRAGMENT";

    private LinearLayout ll_warn;
    private ImageView iv_warning, iv_add;
    private TextView tv_warning_text;
    /**
     * True while a reconnect is in flight or the status is CONNECTING; onClick reads it so that
     * tapping the banner again does not start a second reconnect.
     */
    private boolean isConnecting = false;
    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always lands in the toast branch.
     */
    private long mExitTime = 0;

    private RelativeLayout rl_keywords;
    private EditText et_keywords;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_new_conversation_fragment);
        LemiApp.getInstance().getHistory().put(TAG, this);

        initView();

        /**
         * 注册广播
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_CONVERSATION_DATA_ACTION);
        intentFilter.addAction(UPDATE_CONVERSATION_HANDLE_NOTIFICATION);
        intentFilter.addAction(UPDATE_SET_CONVERSATION_FRAGMENT);

        // Registered here and unregistered only in onDestroy, so broadcasts are still handled
        // while the activity is paused in the background.
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Creates the fragment at most once. If the data flag is not yet set, it only shows a progress
     * view and waits to be called again from onResume or the UPDATE_SET_CONVERSATION_FRAGMENT
     * broadcast.
     */
    private void initConversationFragment() {
        if (null == mConversationFragment) {
            //判断是否初始化过会话列表界面的数据
            if (IMConstants.success2ConversationDATA) {
                mConversationFragment = NewConversationListFragment.newInstance();
                mConversationFragment.setConversationListCallback(new NewConversationListFragment.ConversationListCallback() {
                    @Override
                    public void onConversationCount(int count) {
                        LogUtil.i(TAG, "会话项数=" + count);
                        // A non-empty list shows the search bar. An empty list hides it only when
                        // no keyword is typed, so a search that filters out every item (count 0
                        // with "abc" typed) keeps the bar visible and the user can clear the
                        // search.
                        if (count > 0) {
                            if (rl_keywords.getVisibility() == View.GONE) {
                                rl_keywords.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //如果数据为空并且关键字为空，则隐藏搜索框显示
                            if (TextUtils.isEmpty(et_keywords.getText().toString())) {
                                rl_keywords.setVisibility(View.GONE);
                            }
                        }

                        // Hides the progress view that the else branch below shows while the data
                        // is not ready.
                        Util.hideProgressView();
                    }

                    @Override
                    public void onClickHeadView() {
                        if (popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();
                    }
                });

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.conversation_fl_conversaton, mConversationFragment, "conver_list");
                // commitAllowingStateLoss is used because this can run from the receiver after the
                // activity's state has been saved, where a plain commit would throw
                // IllegalStateException.
                transaction.addToBackStack(null).commitAllowingStateLoss();
            } else {
                Util.showProgressView(NewConversationActivity.this, null);
            }
        }
    }

    private void initView() {
        iv_add = (ImageView) findViewById(R.id.friends_add);
        et_keywords = (EditText) findViewById(R.id.et_keywords);
        et_keywords.setFilters(new InputFilter[]{new EmojiFilter()});
        rl_keywords = (RelativeLayout) findViewById(R.id.rl_keywords);

        ll_warn = (LinearLayout) findViewById(R.id.ll_warn);
        iv_warning = (ImageView) findViewById(R.id.iv_warning);
        tv_warning_text = (TextView) findViewById(R.id.tv_warning_text);

        // Stays hidden until the fragment reports at least one conversation through
        // onConversationCount.
        rl_keywords.setVisibility(View.GONE);

        iv_add.setOnClickListener(this);
        et_keywords.addTextChangedListener(textWatcher);
        ll_warn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a key press counts, so holding the back key down is not read as
        // a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            // Example: mExitTime 0 and a press at 10000 ms gives 10000 > 2000, so the toast shows
            // and mExitTime becomes 10000; a press at 11500 gives 1500, which is not over 2000, so
            // the app logs out.
            if ((currentTime - mExitTime) > 2000) {
                Util.toast(getResources().getString(R.string.normal_exit_app));
                mExitTime = currentTime;
                // Consuming the event here keeps super.onKeyDown from closing the activity on the
                // first press.
                return true;
            } else {
                /* 发送一个广播来关闭本地service */
                Intent intent = new Intent(LemiService.ACTION_LOGOUT);
                intent.putExtra("mobile", LemiApp.getInstance().getCid());
                sendBroadcast(intent);
                LemiApp.getInstance().setFirstLoginQuest("1");
                QuickFunctionProvider.clearFunctionList();
                LemiApp.getInstance().getMc().closeConnection();

                MobclickAgent.onProfileSignOff();
                finish();
            }
        }
        // Reached for every other key, and also after the logout branch has called finish.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        LogUtil.i(TAG, "finish");
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is read on each resume, so the home screen's red dot is cleared whenever
        // this screen comes back into view.
        if (LeMeClientActivity.hasNewMessage) {
            sendBroadcast2Home();// 切回到主页时，使得首页红点消失
        }
        MobclickAgent.onPageStart(UmengEventKey.converation);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.converation);

        // Marks this screen as the one in the foreground for code that reads IMConstants; onPause
        // sets it back to null.
        IMConstants.currentActivityName = NewConversationActivity.class.getSimpleName();
        // Tried again on every resume in case the data became ready while the activity was in the
        // background.
        initConversationFragment();

        //是否是重新点击了会话tab 或者 是否有新消息，
        if (IMConstants.updateConversationList) {
            // The flag is reset before the refresh so that each request refreshes only once; if
            // there is no fragment yet, the request is dropped.
            IMConstants.updateConversationList = false;
            if (null != mConversationFragment) {
                mConversationFragment.refreshData();
            }
        }

        handleNotification();
    }

    private void handleNotification() {
        // Maps the IM connection status to banner text. Only NETWORK_UNAVAILABLE and DISCONNECTED
        // start an automatic reconnect, KICKED_OFFLINE_BY_OTHER_CLIENT only shows a notice, and
        // CONNECTED hides the banner; any other status leaves both the banner and isConnecting
        // unchanged.
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIMClient.getInstance().getCurrentConnectionStatus();
        LogUtil.d(TAG, "ConnectionStatus=" + status);

        if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)) {
            isConnecting = false;
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_network_unavailable));
            reconnectIM();
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            isConnecting = false;
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_tick));
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            ll_warn.setVisibility(View.GONE);
            isConnecting = false;
            LogUtil.i(TAG, "重新连接上服务器啦~~");
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            isConnecting = false;
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_network_disconnected));
            reconnectIM();
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
            isConnecting = true;
            showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_connecting));
        }
    }

    /**
     * 重连
     */
    private void reconnectIM() {
        // Set before the call so that taps on the banner are ignored until one of the callbacks
        // clears it.
        isConnecting = true;
        RongIMClient.getInstance().reconnect(new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, "reconnect-onSuccess:" + s);
                isConnecting = false;
                // Only a successful reconnect hides the banner; onError clears the flag but keeps
                // the banner, so the user can tap it again to retry.
                ll_warn.setVisibility(View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                isConnecting = false;
                LogUtil.i(TAG, "reconnect-onError:" + e);
            }
        });
    }

    private void showNotification(String result) {
        // Makes the banner visible if it is hidden and replaces its text on every call.
        if (ll_warn.getVisibility() != View.VISIBLE) {
            ll_warn.setVisibility(View.VISIBLE);
        }

        LogUtil.i(TAG, "提醒内容=" + result);
        tv_warning_text.setText(result);
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch matches one action added to the filter in onCreate; a data refresh does
            // nothing until the fragment exists.
            if (UPDATE_CONVERSATION_DATA_ACTION.equals(intent.getAction())) {
                LogUtil.d(TAG, "收到广播，我要更新会话列表界面啦~~~");
                if (null != mConversationFragment)
                    mConversationFragment.refreshData();
            } else if (UPDATE_CONVERSATION_HANDLE_NOTIFICATION.equals(intent.getAction())) {
                LogUtil.d(TAG, "收到广播，处理连接状态提醒~~~");
                handleNotification();
            } else if (UPDATE_SET_CONVERSATION_FRAGMENT.equals(intent.getAction())) {
                LogUtil.d(TAG, "收到广播，加载会话界面~~~");
                initConversationFragment();
            }
        }
    };

    /**
     * 通知首页清除新消息提示
     */
    private void sendBroadcast2Home() {
        Intent intent = new Intent();
        intent.setAction(LeMeClientActivity.Action_new_message);
        intent.putExtra("hasNewMessage", false);
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.converation);
        MobclickAgent.onPause(this);
        Util.hideProgressView();
        IMConstants.currentActivityName = null;
    }

    @Override
    protected void onDestroy() {
        if (null != updateReceiver) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the banner and the add button, which do their own work, so only the three
        // popup items launch an activity.
        Class toClass = null;
        switch (v.getId()) {
            case R.id.ll_warn:
                if (!isConnecting)
                    reconnectIM();
                break;
            case R.id.friends_add:
                showPopupWindow();
                break;
            case R.id.tv_addfriend:
                toClass = SearchFriendActivity.class;
                break;
            case R.id.tv_joingroup:
                toClass = SearchGroupActivity.class;
                break;
            case R.id.tv_createfriend:
                toClass = GroupNewActivity.class;
                break;
            default:
                break;
        }

        // The popup is dismissed first so that it is not still open when the user comes back from
        // the launched screen.
        if (toClass != null) {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();

            Intent intent = new Intent(this, toClass);
            startActivityForResult(intent, 300);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    /**
     * 展示添加好友/群组菜单popwindow
     */
    private void showPopupWindow() {
        // Built only the first time and then reused; its three items use this activity as their
        // click listener, so their clicks go through onClick.
        if (popupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.conversation_menu, null);

            layout.findViewById(R.id.tv_addfriend).setOnClickListener(this);
            layout.findViewById(R.id.tv_joingroup).setOnClickListener(this);
            layout.findViewById(R.id.tv_createfriend).setOnClickListener(this);

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Setting a background drawable together with outside-touchable lets a touch outside
            // the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int densityDpi = dm.densityDpi;
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(layout);

        }
        // Shown below the add icon, offset 2 pixels right and 2 pixels down.
        popupWindow.showAsDropDown(iv_add, 2, 2);
    }

    /**
     * 监听输入框关键字来实现搜索功能
     */
    private String keyWord = "";
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text is passed to the fragment on every edit; edits made before the
            // fragment exists are not passed on.
            keyWord = s.toString().trim();
            if (null != mConversationFragment)
                mConversationFragment.handleKeyword(keyWord);
        }
    };
}
