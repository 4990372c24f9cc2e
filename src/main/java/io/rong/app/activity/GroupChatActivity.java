/*
 * Runs a group chat screen that takes the group id and title from the launching intent, loads the
 * stored group record, and makes sure the client has joined the group before embedding a
 * conversation fragment that displays the messages. The fragment's input panel calls back into
 * this activity for text, voice, camera, album and location. Text and voice are sent at once
 * through IMEvent; the others open a picker whose result comes back to onActivityResult under
 * request code 86, 87 or 88. Broadcasts, routed through a main-thread handler, refresh the message
 * list or the connection warning bar. Static fields in IMConstants record the open conversation
 * and its visibility; they are set on create and resume and reset on pause and destroy.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.photo.util.ImageItem;
import cc.leme.jf.photo.util.PhotoFileUtils;

import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.GroupInfoActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.IMEvent;
import io.rong.app.IMInfoProvider;
import io.rong.app.database.GroupInfos;
import io.rong.app.fragment.ConversationFragment;
import io.rong.app.fragment.MessageInputEvent;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupChatActivity extends BaseFragmentActivity implements
        View.OnClickListener, MessageInputEvent.MessageInputCallback {

    private static final String TAG = GroupChatActivity.class.getSimpleName();
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * targetId is the group id from the intent extra "targetId"; every send uses it, and so do the
     * broadcast filter and the group info screen.
     */
    private String title, targetId, myUserid;
    private ConversationFragment conversationFragment;
    /**
     * onStart runs each time the activity becomes visible, so this flag makes sure the input
     * callback is attached to the fragment only once.
     */
    private boolean hasSetCallback;
    /**
     * Temporary file the camera writes into; it is saved in onSaveInstanceState and restored in
     * onCreate, so the path survives if the activity is recreated while the camera is open.
     */
    private File photoFile;
    Conversation.ConversationType conversationType;
    private FrameLayout rlContent;
    private ImageView ivFriendInfo;
    private ImageView ivGroupInfo;
    /**
     * Loaded once in initData; initChat and the group info button read it afterwards, so initData
     * must run before them.
     */
    private GroupInfos groupInfos;
    private LinearLayout ll_warn;
    private ImageView iv_warning;
    private TextView tv_warning_text;

    private final int WHAT_UPDATE_LIST_DATA = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case WHAT_UPDATE_LIST_DATA:
                    boolean hasNewMessage = false;
                    // obj is null when the message comes from sendEmptyMessage (the UPDATE_MY_INFO
                    // broadcast), so hasNewMessage stays false in that case.
                    if (msg.obj != null) {
                        hasNewMessage = (Boolean) msg.obj;
                    }

                    updateMessageList(hasNewMessage);

                    break;
            }

        }
    };
    private String type;

    public static final String UPDATE_GROUP_CHAT_DATA_ACTION = "com.norneren.mt.client.update_group_chat_data_action";
    public static final String UPDATE_GROUP_CHAT_HANDLE_NOTIFICATION = "com.norneren.mt.client.update_group_chat_handle_notification";
    public static final String UPDATE_MY_INFO= "com.norneren.mt.client.update_group_my_info_action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the pending camera file so a result for request 87 can still find the full-size
        // photo after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }

        setContentView(R.layout.activity_chat);
        // Order matters: initView must come first because initData writes to tvTitle and
        // ivGroupInfo; initData loads groupInfos before initChat reads it; the fragment must exist
        // before onStart attaches the callback.
        initView();
        setVieWListener();
        initData();
        initChat();
        initConversationFragment();

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(UPDATE_GROUP_CHAT_DATA_ACTION);
        updateFilter.addAction(UPDATE_GROUP_CHAT_HANDLE_NOTIFICATION);
        updateFilter.addAction(UPDATE_MY_INFO);
        // Registered for the activity's whole lifetime, including while it is paused, and
        // unregistered in onDestroy.
        registerReceiver(updateReceiver, updateFilter);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.back);
        ivFriendInfo = (ImageView) findViewById(R.id.iv_friendInfo);
        ivGroupInfo = (ImageView) findViewById(R.id.iv_groupinfo);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlContent = (FrameLayout) findViewById(R.id.fl_content);
        ll_warn = (LinearLayout) findViewById(R.id.ll_warn);
        iv_warning = (ImageView) findViewById(R.id.iv_warning);
        tv_warning_text = (TextView) findViewById(R.id.tv_warning_text);
    }

    private void initData() {

        targetId = getIntent().getStringExtra("targetId");
        title = getIntent().getStringExtra("title");
        myUserid = LemiApp.getInstance().getMyUserid();
        conversationType = Conversation.ConversationType.GROUP;

        // Publishes the open conversation globally; onDestroy resets these to null and "".
        IMConstants.currentConversationType = conversationType;
        IMConstants.currentTargetId = targetId;

        groupInfos = IMInfoProvider.getInstance().queryGroupInfos(targetId, myUserid);
        // An intent title wins; for example, a null or "" title falls back to the stored group
        // name.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(groupInfos.getGroupname());
        }

        // The group info icon is shown only when both the stored group id and name are non-empty,
        // so a missing record hides it.
        if (!TextUtils.isEmpty(groupInfos.getGroupid())
                && !TextUtils.isEmpty(groupInfos.getGroupname())) {
            ivGroupInfo.setVisibility(View.VISIBLE);
        } else {
            ivGroupInfo.setVisibility(View.GONE);
        }

    }

    private void initChat() {

        // Any stored status other than "3" or "2" is overwritten with "2" in the local store.
        if (!"3".equals(groupInfos.getStatus())
                && !"2".equals(groupInfos.getStatus())) {
            IMInfoProvider.getInstance().updateGroupStatus(targetId, myUserid,
                    "2");
        }

        // Joining and syncing are attempted only when a group name is known, because joinGroup is
        // passed that name.
        if (groupInfos.getGroupname() != null) {

            boolean inConversation = false;
            // Scans the client's existing conversations for this group id; if one is found, the
            // join and sync below are skipped.
            List<Conversation> conversationList = RongIMClient.getInstance()
                    .getConversationList();

            if (conversationList != null) {
                for (Conversation conversation : conversationList) {

                    if (targetId.equals(conversation.getTargetId())) {
                        inConversation = true;
                        break;
                    }
                }
            }

            if (!inConversation) {

                final String name = groupInfos.getGroupname();
                // Asynchronous; both callbacks only log, so a failed join shows nothing to the
                // user.
                RongIMClient.getInstance().joinGroup(targetId,
                        groupInfos.getGroupname(), new RongIMClient.OperationCallback() {

                            @Override
                            public void onSuccess() {
                                LogUtil.d(TAG, "join group success,groupname="
                                        + name);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtil.d(TAG, "join group failed,groupname="
                                        + name);
                            }
                        });

                // Syncs every group the local store holds for this user, not only the one being
                // opened.
                List<Group> myConversationGroupData = IMInfoProvider.getInstance()
                        .queryConversationGroupData(myUserid);
                RongIMClient.getInstance().syncGroup(
                        myConversationGroupData,
                        new RongIMClient.OperationCallback() {

                            @Override
                            public void onSuccess() {
                                LogUtil.d(TAG, "syncGroup：导入群组会话数据成功！");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtil.d(TAG, "syngroup failed, errorcode="
                                        + errorCode);
                            }
                        });
            }

        }
    }

    private void setVieWListener() {

        ivBack.setOnClickListener(this);
        ivGroupInfo.setOnClickListener(this);
    }

    private void initConversationFragment() {

        // The fragment learns which conversation to show only through these arguments: the group
        // id and the type string "group".
        conversationFragment = new ConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetId", targetId);
        bundle.putString("conversationType", "group");
        conversationFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl_content, conversationFragment,
                "conversationFragment");

        // The fragment is put on the back stack; commitAllowingStateLoss does not throw if the
        // activity state has already been saved.
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        // 设置IMPanel监听事件
        if (!hasSetCallback) {
            hasSetCallback = true;
            // From here on the fragment's input panel reports text, voice, camera, album and
            // location actions to this activity.
            conversationFragment.setMessageInputCallback(this);
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:

                // finish() hides the soft keyboard first; the transition override must follow
                // finish to animate the exit.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.iv_groupinfo:
                intent = new Intent(GroupChatActivity.this, GroupInfoActivity.class);
                intent.putExtra("roomid", targetId);
                intent.putExtra("roomname", groupInfos.getGroupname());
                // The group type is looked up by id from the app's shared data and handed to the
                // group info screen.
                String grouptype = LemiApp.getInstance().getMc().getRoomTypeById(targetId);
                intent.putExtra("grouptype", grouptype);
                startActivityForResult(intent, 250);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = false;
        // The back key is consumed and returns true, giving it the same exit animation as the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 86 is the album picker; it returns its selected paths under the "data" extra,
        // and they are all sent as image messages in one call.
        if ((requestCode == 86) && (data != null)) {
            ArrayList<String> pathList = data
                    .getStringArrayListExtra("data");
            IMEvent.getInstance().sendImageMessage(conversationType, targetId, pathList);

        } else if (requestCode == 87 && resultCode == Activity.RESULT_OK) {

            // The current millisecond time becomes the saved name; for example, 12345 gives SDPATH
            // + "12345.jpg" for both the gallery scan and the message path.
            String fileName = String.valueOf(System.currentTimeMillis());
            ImageItem takePhoto = new ImageItem();
            Bitmap bm = null;
            // When storage was mounted, onTakePhoto gave the camera photoFile as output, so a
            // scaled bitmap is read from it; otherwise the camera returns only a thumbnail bitmap
            // in the "data" extra.
            if (Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState())) {
                bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
            } else {
                // 获取缩略图
                bm = (Bitmap) data.getExtras().get("data");
            }
            // After the bitmap is saved it is no longer needed, so it is recycled to release its
            // pixel memory.
            PhotoFileUtils.saveBitmap(bm, fileName);
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            // 通知系统相册更新
            PhotoFileUtils.galleryAddPic(this, PhotoFileUtils.SDPATH + fileName + ".jpg");

            // The path is built the same way as the one handed to galleryAddPic, so the message
            // refers to the scanned file.
            takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName + ".jpg");

            // The full-size temporary capture is deleted once the reduced copy has been written.
            if (photoFile != null) {
                PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
            }

            LogUtil.d(TAG, takePhoto.getImagePath());

            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(takePhoto.getImagePath());

            IMEvent.getInstance().sendImageMessage(conversationType, targetId, pathList);

        } else if (requestCode == 88 && data != null) {
            // Request 88 is the location picker; the coordinates and the place name from
            // "location" are sent as one location message.
            String detailaddress = data.getStringExtra("detailaddress");
            String addressName = data.getStringExtra("location");
            LatLngInfo latLngInfo = (LatLngInfo) data.getSerializableExtra("latLngInfo");
            IMEvent.getInstance().sendLocationMessage(conversationType, targetId, latLngInfo, addressName);

        } else if (resultCode == 250 && data != null) {
            String title = data.getStringExtra("mGroupName");

            // Only a non-empty returned group name replaces the title; null or "" leaves it
            // unchanged.
            if (title != null && !title.isEmpty()) {
                tvTitle.setText(title);
            }
        }
        // super is called after every branch so that results can still reach the hosted fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the camera target path so onCreate can rebuild photoFile.
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTakePhoto() {

        LogUtil.d(TAG, "onTakePhoto()");
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // With storage mounted, the capture goes to a "temp_<millis>.jpg" file under SDPATH;
        // without it no EXTRA_OUTPUT is set, so the result carries the thumbnail that the request
        // 87 branch reads.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {  //判断是否存在SD卡
            photoFile = new File(PhotoFileUtils.SDPATH, "temp_"
                    + System.currentTimeMillis() + ".jpg");

            Uri imageUri = Uri.fromFile(photoFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");

        }
        // The camera is launched in both cases; request code 87 routes its result to the photo
        // branch of onActivityResult.
        startActivityForResult(openCameraIntent, 87);
	}

	@Override
	public void onAlbum() {
		LogUtil.d(TAG, "onAlbum()");
		Intent intent = new Intent(this, ChoosePictureActivity.class);
		// The picker is given a limit of 9 under "max"; its paths come back under request 86.
		intent.putExtra("max", 9);
		startActivityForResult(intent, 86);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	public void onSelectLocation() {

		LogUtil.d(TAG, "onSelectLocation()");
		Intent selAddress = new Intent(this, SOSOLocationActivity.class);
		// These two extras configure the location screen, whose result returns under request 88.
		selAddress.putExtra("locate", "1"); // 选择地址
		selAddress.putExtra("isSetSOS", true);

		startActivityForResult(selAddress, 88);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	public void onVideoChat() {

		// Only logs; no video call is started.
		LogUtil.d(TAG, "onVideoChat()");
	}

	@Override
	public void onVoiceChat() {

		// Only logs; no voice call is started.
		LogUtil.d(TAG, "onVoiceChat()");
	}

	@Override
	public void onCompleteRecord(String voicePath, int voiceLength) {

		LogUtil.d(TAG, "voicePath=" + voicePath + ",voiceLength="
				+ voiceLength);
		// The recorded file path and its length go straight to IMEvent, with no picker round trip.
		IMEvent.getInstance().sendVoiceMessage(conversationType, targetId, voicePath, voiceLength);

	}

	@Override
	public void onSentText(CharSequence charSequence) {

		LogUtil.d(TAG, "input text=" + charSequence);
		// The CharSequence is turned into a String before sending.
		IMEvent.getInstance().sendTextMessage(conversationType, targetId,
                charSequence.toString());
	}

	/**
	 * Dispatches the three registered actions: refresh the list, refresh the user's own info, or
	 * re-evaluate the connection warning.
	 */
	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(UPDATE_GROUP_CHAT_DATA_ACTION)) {
				String targetId = intent.getStringExtra("targetId");
				// Compares against the activity's field, not the local targetId, so broadcasts for
				// other groups are ignored.
				if (GroupChatActivity.this.targetId.equals(targetId)) {
					LogUtil.i(TAG, "收到广播，我要更新群组会话界面啦,targetId=" + targetId);
					boolean hasNewMessage = intent.getBooleanExtra(
							"hasNewMessage", false);
					// The boolean is boxed into obj and unboxed again by the handler's null check.
					Message message = new Message();
					message.obj = hasNewMessage;
					message.what = WHAT_UPDATE_LIST_DATA;
					handler.sendMessage(message);
				}
			} else if (intent.getAction().equals(UPDATE_MY_INFO)) {
				LogUtil.d(TAG, "收到广播，更新群组聊天界面我的信息");
				// An empty message has a null obj, so this refresh always passes hasNewMessage =
				// false.
				handler.sendEmptyMessage(WHAT_UPDATE_LIST_DATA);
			} else if (intent.getAction().equals(
					UPDATE_GROUP_CHAT_HANDLE_NOTIFICATION)) {
				LogUtil.d(TAG, "收到广播，处理连接状态提醒~~~");
				// Called directly here rather than through the handler, because receivers
				// registered without a handler already run on the main thread.
				handleNotification();
			}

		}
	};

	private void updateMessageList(boolean hasNewMessage) {

		// The fragment's message list event may not exist yet, so the refresh is skipped rather
		// than queued.
		if (conversationFragment != null
				&& conversationFragment.getMessageListEvent() != null) {
			conversationFragment.getMessageListEvent().getLatestMessages(
                    hasNewMessage);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The analytics page start here is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.chat_friend); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.chat_friend);
		// Marks this screen as the one in front; onPause changes the visibility value and clears
		// the name.
		IMConstants.visibility = 0;
		IMConstants.currentActivityName = GroupChatActivity.class
				.getSimpleName();
		// The connection status may have changed while the screen was hidden, so the warning bar
		// is recomputed.
		handleNotification();
	}

	private void handleNotification() {
		RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIMClient.getInstance()
				.getCurrentConnectionStatus();
		// CONNECTED hides the bar; network unavailable, kicked offline, disconnected and
		// connecting each show their own text; any other status leaves the bar as it is.
		if (status
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)) {
			showNotification(getResources().getString(
                    io.rong.imkit.R.string.rc_notice_network_unavailable));
		} else if (status
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            showNotification(getResources().getString(
                    io.rong.imkit.R.string.rc_notice_tick));
		} else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            ll_warn.setVisibility(View.GONE);
            LogUtil.i(TAG, "重新连接上服务器啦~~");
		} else if (status
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            showNotification(getResources().getString(
                    io.rong.imkit.R.string.rc_notice_network_disconnected));
		} else if (status
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
            showNotification(getResources().getString(
                    io.rong.imkit.R.string.rc_notice_connecting));
		}
	}

	/**
	 * <p/>
	 * 显示Notification，提示用户，网络不可用，被踢下线.
	 *
	 * @param content
	 *            显示的内容
	 */
    private void showNotification(String content) {

        // The bar is made visible if it was hidden, and the text is replaced on every call, so the
        // latest status always shows.
        if (!(ll_warn.getVisibility() == View.VISIBLE)) {
            ll_warn.setVisibility(View.VISIBLE);
        }
        LogUtil.i(TAG, "提醒内容=" + content);
        tv_warning_text.setText(content);
    }

    @Override
	protected void onPause() {
		super.onPause();
        // Ends the page timing and session started in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.chat_friend);
        MobclickAgent.onPause(this);
        //友盟统计时长
		IMConstants.visibility = 4;
		// Clearing the name tells other code that no chat screen is in front.
		IMConstants.currentActivityName = null;
	}

	@Override
	public void finish() {
		// The keyboard is hidden before finishing on both exit paths, the back button and the back
		// key.
		Util.hideSoftInputView(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		if (updateReceiver != null)
			unregisterReceiver(updateReceiver);
		// Resets the globals set in initData, with the target id set to "" rather than null.
		IMConstants.currentConversationType = null;
		IMConstants.currentTargetId = "";
		IMConstants.visibility = 8;
		super.onDestroy();
	}

}
