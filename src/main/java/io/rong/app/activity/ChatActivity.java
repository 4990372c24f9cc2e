/*
 * Runs a one-to-one chat screen. It reads the peer id and title from the launching intent and
 * publishes them in IMConstants so other code knows which conversation is open, then embeds a
 * ConversationFragment. The fragment's input callbacks (text, voice, camera, album, location and
 * calls) are turned here into IMEvent send calls or child activities, and the child activities'
 * results come back through onActivityResult. The peer profile is read locally, and when it is
 * incomplete a server query fills and stores the shared friendInfo. Broadcasts live from onCreate
 * to onDestroy and either refresh the message list through a Handler or update a warning bar
 * showing the IM connection state.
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

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.IMEvent;
import io.rong.app.IMInfoProvider;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.app.fragment.ConversationFragment;
import io.rong.app.fragment.MessageInputEvent;
import io.rong.app.utils.IMConstants;
import io.rong.callkit.model.RongCallKit;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener ,MessageInputEvent.MessageInputCallback{
	private static final String TAG = ChatActivity.class.getSimpleName();
	private TextView tvTitle;
	private ImageView ivBack,ivFriendInfo;
	private FrameLayout rlContent;
	private ConversationFragment conversationFragment;
	/**
	 * type is "1" when targetId contains "p" and "2" otherwise; it is sent only in the profile
	 * query built by doQuery.
	 */
	private String targetId,title,myUserid,type;
	Conversation.ConversationType conversationType;
	private LinearLayout ll_warn;
	private ImageView iv_warning;
	private TextView tv_warning_text;
	/**
	 * Set when a reconnect starts and cleared by its callbacks or by handleNotification; it stops
	 * a tap on the warning bar from starting a second reconnect.
	 */
	private boolean isConnecting = false;

	/**
	 * Replaced in initData by the local lookup, then filled in place by refreshUsersInfo; the
	 * profile button reads it when tapped.
	 */
	private UserInfos friendInfo = new UserInfos();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera temp file path stored by onSaveInstanceState, so a camera result
		// (request 87) can still find the full-size photo if the activity was recreated while the
		// camera was open.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		setContentView(R.layout.activity_chat);
		initView();
		setVieWListener();
		initData();
		// Must follow initData, because the fragment arguments carry targetId.
		initConversationFragment();
		//注册广播接收器，同步数据之用
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction(UPDATE_CHAT_DATA_ACTION);
		updateFilter.addAction(UPDATE_CHAT_HANDLE_NOTIFICATION);
		// Paired with unregisterReceiver in onDestroy, so both broadcasts are received even while
		// the screen is paused.
		registerReceiver(updateReceiver, updateFilter);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.back);
		ivFriendInfo = (ImageView) findViewById(R.id.iv_friendInfo);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rlContent = (FrameLayout) findViewById(R.id.fl_content);
		ll_warn = (LinearLayout) findViewById(R.id.ll_warn);
		iv_warning = (ImageView) findViewById(R.id.iv_warning);
		tv_warning_text = (TextView) findViewById(R.id.tv_warning_text);
	}
	/**初始化同步源*/
	private void initData(){
		targetId = getIntent().getStringExtra("targetId");//启动该Activity（聊天界面）的时候带了Target id
		title = getIntent().getStringExtra("title");//启动该Activity（聊天界面）的时候带了title
		myUserid = LemiApp.getInstance().getMyUserid();
		conversationType = Conversation.ConversationType.PRIVATE;
		// The targetId extra is required, because a null value throws at contains; e.g. "p100"
		// gives type "1" and "t100" gives "2".
		if (targetId.contains("p"))
			type = "1";// 自然人

		else
			type = "2";// 社会组织

		// These globals mark this conversation as the open one until onDestroy clears them.
		IMConstants.currentConversationType = conversationType;
		IMConstants.currentTargetId = targetId;
		if (!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
		/**从本地查询好友信息，信息不全时从服务器获取*/
		friendInfo = IMInfoProvider.getInstance().queryUserInfos(targetId,myUserid);
		// A missing username or mid hides the profile button; refreshUsersInfo shows it again once
		// the server supplies a mid.
		if(TextUtils.isEmpty(friendInfo.getUsername())||TextUtils.isEmpty(friendInfo.getMid())){
			ivFriendInfo.setVisibility(View.GONE);
			refreshUsersInfo();
		} else {
			ivFriendInfo.setVisibility(View.VISIBLE);
		}
	}

	private void refreshUsersInfo(){
		JSONObject req = doQuery().getJsonObject();
		LogUtil.d(TAG, req.toString());
		MyRequest.requestPost("http://www.app-server.example/jsonclient",req,
				TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						// Only a code of "0" is processed; any other code, like a network error,
						// leaves friendInfo and the button as they are.
						if("0".equals(result.optString("code"))) {
							JSONArray jsonArray = result.optJSONArray("body");
							if (jsonArray != null) {
								// Only the first non-null entry of body is used, because the loop
								// breaks after copying it.
								for (int i=0; i<jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.optJSONObject(i);
									if (jsonObject == null)
										continue;
									friendInfo.setMid(jsonObject.optString("id"));//设为用户的mid
									friendInfo.setUsername(jsonObject.optString("name"));//设为用户的昵称
									friendInfo.setPortrait(jsonObject.optString("photourl"));//设为用户的头像
									friendInfo.setUserid(jsonObject.optString("mobile"));//设为用户的mobile
									friendInfo.setMyUserid(myUserid);// 我的手机号
									// An existing status is kept; "0" is set only when none is
									// stored yet.
									if (TextUtils.isEmpty(friendInfo.getStatus()))
										friendInfo.setStatus("0");
									friendInfo.setAddress(jsonObject.optString("address"));
									friendInfo.setTime(Util.getCurrentTime());//设置插入时间
									break;
								}
								// The record is stored only when the server returned an id. A
								// local friend match raises status to "1", which later becomes the
								// "hide" extra for the profile screen.
								if (!TextUtils.isEmpty(friendInfo.getMid())){
									FriendInfoDao sqlDB = new FriendInfoDao(ChatActivity.this);
									boolean isMyFriend = sqlDB.isMyFriend(targetId,myUserid);
									if (isMyFriend){
										friendInfo.setStatus("1");
									}
									sqlDB.insertOrReplace(friendInfo);
									sqlDB.close();
									ivFriendInfo.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error);
					}
				}
		);
	}

	private void setVieWListener() {
		ivBack.setOnClickListener(this);
		ivFriendInfo.setOnClickListener(this);
		ll_warn.setOnClickListener(this);
	}

	/**初始化输入框处理类*/
	private void initConversationFragment() {
		conversationFragment = new ConversationFragment();
		Bundle bundle = new Bundle();
		bundle.putString("targetId", targetId);
		bundle.putString("conversationType", "private");
		conversationFragment.setArguments(bundle);
		android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.fl_content, conversationFragment,"conversationFragment");
		// commitAllowingStateLoss lets the add go through even if state has already been saved,
		// instead of throwing.
		transaction.addToBackStack(null).commitAllowingStateLoss();
	}

	private JsonRequest doQuery(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action",  "7");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid","0");
		// The peer id travels as "mobile", and type tells the server which of the two id kinds it
		// is.
		req.put("mobile", targetId);
		req.put("type", type);
		return req;
	}

	private boolean hasSetCallback = false;

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(TAG,"onStart()");
		// The callback is registered only once, on the first onStart after the fragment was added
		// in onCreate; later restarts reuse it.
		if (!hasSetCallback) {
			hasSetCallback = true;
			conversationFragment.setMessageInputCallback(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
				break;
			case R.id.iv_friendInfo://跳转到用户详情页 
				// This local type shadows the field: it is "2" only when the stored userid
				// contains "t", and "1" otherwise, including when userid is null.
				String type = "1";
				if (friendInfo.getUserid() != null) {
					if (friendInfo.getUserid().contains("t")) {
						type = "2";
					}
				}
				Intent intent = new Intent(this, JoinFriendActivity.class);
				intent.putExtra("id", friendInfo.getMid());
				// true only when status is "1", the value set for a locally known friend.
				intent.putExtra("hide", "1".equals(friendInfo.getStatus()) );
				intent.putExtra("friendName", friendInfo.getUsername());
				intent.putExtra("friendid", friendInfo.getUserid());
				intent.putExtra("mPhotourl",friendInfo.getPortrait());
				intent.putExtra("type", type);
				intent.putExtra("address", friendInfo.getAddress());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				break;
			case R.id.ll_warn://重新连接IM服务器
				// Taps are ignored while a reconnect is still pending.
				if (!isConnecting)
					reconnectIM();
				break;

		}

	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// The back key finishes with the same left-to-right animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 86 (album), 87 (camera) and 88 (location) match the startActivityForResult
		// calls in onAlbum, onTakePhoto and onSelectLocation. The album branch needs only non-null
		// data and does not check resultCode.
		if (requestCode == 86 && data != null) {//相册照片
			ArrayList<String> imagePaths = data.getStringArrayListExtra("data");
			IMEvent.getInstance().sendImageMessage(conversationType,targetId,imagePaths);
		} else if (requestCode == 87 && resultCode == Activity.RESULT_OK) {//拍照
			String fileName = String.valueOf(System.currentTimeMillis());
			ImageItem takePhoto = new ImageItem();
			Bitmap bm ;
			// When a full-size output file was requested and storage is mounted, a scaled bitmap
			// is loaded from it. Otherwise the thumbnail bitmap in the result's "data" extra is
			// used.
			if (photoFile != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				bm= PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
			} else {
				Bundle bundle = data.getExtras();
				bm = (Bitmap) bundle.get("data");
			}
			// The bitmap is saved as SDPATH + timestamp + ".jpg" (e.g. fileName "12345" gives
			// SDPATH + "12345.jpg"), added to the gallery, and that path is what gets sent; the
			// camera temp file is deleted afterwards.
			PhotoFileUtils.saveBitmap(bm, fileName);
			if (bm.isRecycled()) {
				bm.recycle();
			}
			PhotoFileUtils.galleryAddPic(this, PhotoFileUtils.SDPATH + fileName + ".jpg");
			takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName + ".jpg");
			if (photoFile != null) {
				PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
			}
			LogUtil.d(TAG, takePhoto.getImagePath());
			ArrayList<String> imagePaths = new ArrayList<String>();
			imagePaths.add(takePhoto.getImagePath());
			IMEvent.getInstance().sendImageMessage(conversationType,targetId,imagePaths);
		} else if (requestCode == 88 && data != null) {//地理位置
			data.getStringExtra("detailaddress");
			String latlng = data.getStringExtra("location");
			LatLngInfo latLngInfo = (LatLngInfo) data.getSerializableExtra("latLngInfo");
			// The serialized LatLngInfo and the "location" string are forwarded unchanged to
			// IMEvent.
			IMEvent.getInstance().sendLocationMessage(conversationType,targetId,latLngInfo,latlng);
		}
		// super runs after the result is handled, so the base class also sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCompleteRecord(String voicePath, int voiceLength) {
		LogUtil.d(TAG,"voicePath=" + voicePath + ",voiceLength=" + voiceLength);
		// Recorded voice file and its length go straight to IMEvent for the current peer.
		IMEvent.getInstance().sendVoiceMessage(conversationType,targetId,voicePath,voiceLength);
	}

	@Override
	public void onSentText(CharSequence charSequence) {
		LogUtil.d(TAG,"input text=" + charSequence);
		IMEvent.getInstance().sendTextMessage(conversationType,targetId,charSequence.toString());
	}


	private File photoFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (photoFile != null) {
			// Only the path is saved; onCreate rebuilds the File from it.
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTakePhoto() {
		LogUtil.d(TAG,"onTakePhoto()");
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage the camera starts with no EXTRA_OUTPUT and photoFile keeps its
		// old value, so onActivityResult falls back to the thumbnail in extras.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			photoFile = new File(PhotoFileUtils.SDPATH,"temp_"+System.currentTimeMillis()+".jpg");
			Uri imageUri = Uri.fromFile(photoFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		} else {
			LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
		}
		startActivityForResult(openCameraIntent,87);
	}

	@Override
	public void onAlbum() {
		LogUtil.d(TAG,"onAlbum()");
		Intent selectPhotoIntent = new Intent(this, ChoosePictureActivity.class);
		// The picker is told to allow at most 9 images.
		selectPhotoIntent.putExtra("max", 9);
		startActivityForResult(selectPhotoIntent, 86);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}

	@Override
	public void onSelectLocation() {
		LogUtil.d(TAG, "onSelectLocation()");
		Intent selAddress = new Intent(this, SOSOLocationActivity.class);
		selAddress.putExtra("locate","1");
		selAddress.putExtra("isSetSOS", true);
		startActivityForResult(selAddress, 88);
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
	}

	@Override
	public void onVideoChat() {
		LogUtil.d(TAG,"onVoiceChat()");
		RongCallKit.startSingleCall(this,targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO, true);
	}

	@Override
	public void onVoiceChat() {
		LogUtil.d(TAG,"onVoiceChat()");
		RongCallKit.startSingleCall(this,targetId,RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO, true);
	}

	/**
	 * Does nothing until the fragment and its message list event exist.
	 */
	private void updateMessageList(boolean hasNewMessage) {// 更新聊天记录
		if (conversationFragment != null) {
			if (conversationFragment.getMessageListEvent() != null){
				conversationFragment.getMessageListEvent().getLatestMessages(hasNewMessage);
			}
		}
	}
	/**聊天数据更新广播*/
	public static final String UPDATE_CHAT_DATA_ACTION = "com.norneren.mt.client.update_chat_data_action";

	private final int WHAT_UPDATE_LIST_DATA = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_UPDATE_LIST_DATA:
					boolean hasNewMessage = false;
					if (msg.obj !=  null){
						hasNewMessage = (boolean) msg.obj ;//处理消息广播接收
					}
					updateMessageList(hasNewMessage);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		/*友盟统计*/
		MobclickAgent.onPageStart(UmengEventKey.chat_friend);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.chat_friend);
		// Marks this screen as visible and in front; onPause resets both values.
		IMConstants.visibility = View.VISIBLE;
		IMConstants.currentActivityName = ChatActivity.class.getSimpleName();
		// Runs on every resume, so the warning bar matches the connection state after returning to
		// the screen.
		handleNotification();
	}
	/**处理连接状态提醒*/
	private void handleNotification(){
		RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIMClient.getInstance()
				.getCurrentConnectionStatus();
		LogUtil.d(TAG,"ConnectionStatus=" + status);
		// NETWORK_UNAVAILABLE and DISCONNECTED show a warning and reconnect at once, a kick only
		// shows a warning, CONNECTED hides the bar, and CONNECTING shows a warning and marks a
		// reconnect in progress. Any other status leaves the bar and flag unchanged.
		if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)) {//网络不可用
			isConnecting = false;
			showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_network_unavailable));
			reconnectIM();
		} else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {//被踢下线
			isConnecting = false;
			showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_tick));
		} else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {//已经连接上服务器
			ll_warn.setVisibility(View.GONE);
			isConnecting = false;
			LogUtil.i(TAG, "重新连接上服务器啦~~");
		} else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {//连接已断开
			isConnecting = false;
			showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_network_disconnected));
			reconnectIM();
		} else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {//正在连接中
			isConnecting = true;
			showNotification(getResources().getString(io.rong.imkit.R.string.rc_notice_connecting));
		}
	}
	/**重新连接IM*/
	private void reconnectIM(){
		isConnecting = true;
		// Success and error both clear isConnecting. onTokenIncorrect does nothing, so the flag
		// stays true until handleNotification next resets it.
		RongIMClient.getInstance().reconnect(new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
			}
			@Override
			public void onSuccess(String s) {
				LogUtil.i(TAG, "reconnect-onSuccess:" + s);
				isConnecting = false;
				ll_warn.setVisibility(View.GONE);
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				isConnecting = false;
				LogUtil.i(TAG, "reconnect-onError:" + errorCode);
			}
		});
	}
	/**显示连接提醒*/
	private void showNotification(String msg) {
		// The bar is shown if hidden, and its text is always replaced with the newest message.
		if (ll_warn.getVisibility() != View.VISIBLE) {
			ll_warn.setVisibility(View.VISIBLE);
		}
		LogUtil.i(TAG, "提醒内容=" + msg);
		tv_warning_text.setText(msg);
	}
	public static final String UPDATE_CHAT_HANDLE_NOTIFICATION = "com.norneren.mt.client.update_chat_handle_notification";
	/**聊天数据更新及连接状态提醒广播*/
	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Data broadcasts are acted on only when their targetId equals this chat's peer; a
			// missing extra simply fails the match.
			if (intent.getAction().equals(UPDATE_CHAT_DATA_ACTION)) {
				String targetId = intent.getStringExtra("targetId");
				if (ChatActivity.this.targetId.equals(targetId)){
					LogUtil.i(TAG, "收到广播，我要更新私聊界面啦,targetId=" + targetId);
					boolean hasNewMessage = intent.getBooleanExtra("hasNewMessage",false);
					Message message = new Message();
					message.obj = hasNewMessage ;
					message.what = WHAT_UPDATE_LIST_DATA;
					// Refresh is posted to the Handler rather than called here, so it runs as a
					// separate message on the main thread.
					handler.sendMessage(message);
				}
			} else if (intent.getAction().equals(UPDATE_CHAT_HANDLE_NOTIFICATION)){//处理连接状态提醒
				LogUtil.d(TAG,"收到广播，处理连接状态提醒~~~");
				handleNotification();
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		/*友盟统计*/
		MobclickAgent.onPageEnd(UmengEventKey.chat_friend);
		MobclickAgent.onPause(this);
		IMConstants.visibility = View.INVISIBLE;
		// Cleared so other code no longer treats this chat as in the foreground.
		IMConstants.currentActivityName = null;
	}

	@Override
	public void finish() {
		// The soft keyboard is hidden before finishing so it does not stay open over the next
		// screen.
		Util.hideSoftInputView(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if(updateReceiver != null){
			unregisterReceiver(updateReceiver);
		}
		// Clears the open-conversation globals set in initData once the screen is gone.
		IMConstants.currentConversationType = null;
		IMConstants.currentTargetId = "";
		IMConstants.visibility = View.GONE;
		super.onDestroy();
	}
}
