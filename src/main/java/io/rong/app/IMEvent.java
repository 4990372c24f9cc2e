/*
 * Serves as the app-wide handler for the IM client: it registers itself as the receive-message and
 * connection-status listener, turns each incoming message into a screen broadcast or a system
 * notification, and wraps the client's send calls for text, image, location, voice and
 * contact-change messages. init must run before getInstance returns anything but null, and each
 * init builds a new instance that registers its listeners again. Screens learn about changes
 * through broadcast intents whose action depends on the conversation type. Shared fields in
 * IMConstants (current target, conversation type, visibility, current activity name and the
 * updateConversationList flag) decide which broadcast or notification a message produces. The
 * current user's UserInfo is built lazily from the app profile and cached, and senders of incoming
 * messages are written to the local friend table on background threads.
 */
package io.rong.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.MyActivity;
import com.norneren.util.LatLngUtil;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.ChatActivity;
import io.rong.app.activity.EmptyActivity;
import io.rong.app.activity.GroupChatActivity;
import io.rong.app.activity.NewConversationActivity;
import io.rong.app.activity.PhotoActivity;
import io.rong.app.activity.SOSOLocationActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupInfos;
import io.rong.app.database.UserInfos;
import io.rong.app.model.UIMessage;
import io.rong.app.provider.DeAgreedFriendRequestMessage;
import io.rong.app.utils.AndroidEmoji;
import io.rong.app.utils.BitmapUtils;
import io.rong.app.utils.ConversationBehaviorListener;
import io.rong.app.utils.IMConstants;
import io.rong.callkit.util.IMCallEvent;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 *         融云的事件，包含接收消息、连接监听、点击监听等等的相关回调
 */
public class IMEvent implements  RongIMClient.OnReceiveMessageListener,
        RongIMClient.ConnectionStatusListener,ConversationBehaviorListener {
    private String TAG = IMEvent.class.getSimpleName();

    /**
     * Kept for the life of the instance and used for broadcasts, string and drawable resources,
     * the friend DAO and the notification service.
     */
    private Context context = null;
    /**
     * Holds the single shared instance; it stays null until init is called.
     */
    private static IMEvent imEvent = null;

    /**
     * Attached to every outgoing message so receivers can show a name and portrait; built by
     * getMyUserInfo, dropped by clearUserInfo, rebuilt by refreshUserInfo.
     */
    private UserInfo myUserInfo = null;//登录用户信息

    // 图片消息发送回调
    RongIMClient.SendImageMessageCallback sendImageMessageCallback = new  RongIMClient.SendImageMessageCallback() {

        // Shared by every image sent through sendImageMessage; onAttached fires once the message
        // is stored locally, so the chat screen can redraw it before upload, with hasNewMessage
        // false because it is the user's own message.
        @Override
        public void onAttached(Message message) {// 开始发送图片消息，先插入数据库，显示在UI上
            LogUtil.i(TAG, "开始发送图片消息，onAttached");
            sendBroadcast(message.getConversationType(), false);
        }

        // Success and failure both set the list flag and broadcast, so the open chat redraws the
        // message's new state and the conversation list reloads when next shown.
        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "发送图片消息失败");
            IMConstants.updateConversationList = true;
            sendBroadcast(message.getConversationType(), false);
        }

        @Override
        public void onSuccess(Message message) {
            LogUtil.d(TAG, "发送图片消息成功");
            IMConstants.updateConversationList = true;
            sendBroadcast(message.getConversationType(), false);
        }

        // Progress is only logged; no broadcast is sent per percentage, so the chat screen updates
        // only on attach, success or error.
        @Override
        public void onProgress(Message message, int i) {
            LogUtil.i(TAG, "图片消息进度，i=" + i);
        }
    };

    /**
     * General send callback used by the location, voice and contact sends; it follows the same
     * attach, success and error pattern as the image callback, without progress.
     */
    IRongCallback.ISendMessageCallback iSendMessageCallback = new IRongCallback.ISendMessageCallback() {

        @Override
        public void onAttached(Message message) {
            LogUtil.i(TAG, "开始发送消息，onAttached");
            sendBroadcast(message.getConversationType(), false);
        }

        @Override
        public void onSuccess(Message message) {
            LogUtil.d(TAG, "发送消息成功");
            IMConstants.updateConversationList = true;
            sendBroadcast(message.getConversationType(), false);
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "发送消息失败");
            IMConstants.updateConversationList = true;
            sendBroadcast(message.getConversationType(), false);
        }
    };

    // 消息操作回调
    RongIMClient.ResultCallback<Message> messageResultCallback = new RongIMClient.ResultCallback<Message>() {

        // Only success produces a broadcast; a failed operation is logged and the screens are left
        // as they are.
        @Override
        public void onSuccess(Message message) {
            LogUtil.d(TAG, "消息操作成功");
            sendBroadcast(message.getConversationType(), false);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "消息操作失败");
        }
    };

    /**
     * The emoji table and call module are set up before the listeners are registered, so a message
     * arriving right away already finds AndroidEmoji ready for the notification text.
     */
    private IMEvent(Context context) {
        this.context = context;
        // 初始化Emoji
        AndroidEmoji.init(context);
        IMCallEvent.onInit(context);
        setIMListener();
    }

    /**
     * 设置融云事件监听器
     */
    private void setIMListener(){
        RongIMClient.setOnReceiveMessageListener(this);
        RongIMClient.setConnectionStatusListener(this);
    }

    /**
     * Returns null until init has run.
     */
    public static IMEvent getInstance() {
        return imEvent;
    }

    /**
     * Each call builds a new instance with the given Context, and that instance registers itself
     * with the client again.
     */
    public static void init(Context context) {
        imEvent = new IMEvent(context);
    }

    /**
     * 消息事件
     * @param conversationType
     */
    public void sendBroadcast(Conversation.ConversationType conversationType, boolean hasNewMessage) {
        // Group and discussion share the group-chat action; every other type, private or system,
        // uses the single-chat action. The targetId extra is IMConstants.currentTargetId, the open
        // conversation, not the target of the message that caused the call. hasNewMessage is true
        // only from setNotification, when the open conversation receives a message.
        Intent intent = new Intent();
        if(Conversation.ConversationType.GROUP == conversationType
                || Conversation.ConversationType.DISCUSSION == conversationType){
            intent.setAction("com.norneren.mt.client.update_group_chat_data_action");
        }else{
            intent.setAction("com.norneren.mt.client.update_chat_data_action");
        }
        intent.putExtra("hasNewMessage", hasNewMessage);
        intent.putExtra("targetId", IMConstants.currentTargetId);
        context.sendBroadcast(intent);
    }

    /**
     * Tells the call screen to reload peer details for the currently open target.
     */
    public void sendBroadcast2CallUserInfo(){
        Intent intent = new Intent("com.norneren.mt.client.update_call_user_info");
        intent.putExtra("targetId", IMConstants.currentTargetId);
        context.sendBroadcast(intent);
    }

    /**
     * 连接事件，让处理连接的界面提示给用户
     * @param conversationType
     */
    public void sendBroadcastForConnection(Conversation.ConversationType conversationType) {
        // Splits three ways: group or discussion, private, and anything else, including null,
        // which goes to the conversation list. onChanged passes
        // IMConstants.currentConversationType, so the screen in front gets the connection notice.
        Intent intent = new Intent();
        LogUtil.d(TAG, "sendBroadcastForConnection,conversationType="+conversationType);
        if(Conversation.ConversationType.GROUP == conversationType
                || Conversation.ConversationType.DISCUSSION == conversationType){
            intent.setAction("com.norneren.mt.client.update_group_chat_handle_notification");
        }else if(Conversation.ConversationType.PRIVATE == conversationType){
            intent.setAction("com.norneren.mt.client.update_chat_handle_notification");
        }else{
            intent.setAction("com.norneren.client.update_new_conversation_handle_notification");
        }
        intent.putExtra("targetId", IMConstants.currentTargetId);
        context.sendBroadcast(intent);
    }

    /**
     * Carries no extras; the list screen reloads all of its data on this action.
     */
    public void sendBroadcast2RefreshConversationList() {
        Intent intent = new Intent();
        intent.setAction("com.norneren.client.update_new_conversation_data_action");
        context.sendBroadcast(intent);
        LogUtil.d(TAG, "通知会话列表界面更新数据");
    }

    /**
     * 发送文本信息
     * @param conversationType
     */
    public void sendTextMessage(final Conversation.ConversationType conversationType,final String targetId, final String text){
        // Null or empty text is not sent; only a log line is written.
        if (!TextUtils.isEmpty(text)) {
            TextMessage textMessage;// 文本消息
            textMessage = TextMessage.obtain(text);
            textMessage.setUserInfo(getMyUserInfo());
            // This overload reports only a message id, not a Message, so the callback broadcasts
            // with the conversationType captured from the method arguments. Success and failure
            // are handled the same way.
            RongIMClient.getInstance().sendMessage(conversationType, targetId,
                    textMessage, null,null,new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer integer) {
                            LogUtil.d(TAG, "发送文本消息成功");
                            IMConstants.updateConversationList = true;
                            sendBroadcast(conversationType, false);
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            LogUtil.d(TAG, "发送文本消息失败，内容：" + text+",errorCode="+errorCode);
                            IMConstants.updateConversationList = true;
                            sendBroadcast(conversationType, false);
                        }

                    },null);
        } else {
            LogUtil.d(TAG, "不允许发送空文本");
        }
    }

    /**
     * 发送图片信息
     * @param conversationType
     * @param targetId
     */
    public void sendImageMessage(final Conversation.ConversationType conversationType,final String targetId, final ArrayList<String> pathList){
        // A null or empty list sends nothing. Each path becomes its own message on its own thread,
        // so messages for several images can reach the client in any order.
        if (pathList != null && pathList.size() > 0) {
            // 图片信息
            String localStrPath = null;// 图片路径

            int intSize = pathList.size();
            for (int i = 0; i <= intSize - 1; i++) {
                String strPath = pathList.get(i);

                final Uri localUri;// 本地路径
                final Uri thumUri;//缩略图路径
                String thumPhotoPath = "";

                // The size argument is 480*480 = 230400. The compressed bytes are decoded and
                // saved as the thumbnail; if either step yields null, no thumbnail file is
                // written.
                byte[] imageByte = BitmapUtils.compressBitmap(480 * 480, strPath);
                if (imageByte != null) {
                    final Bitmap bmPhoto = BitmapUtils.Bytes2Bimap(imageByte);
                    if(bmPhoto!=null){
                        String strTempPhotoPath;
                        try {
                            // A random UUID file name keeps thumbnails from several images, or
                            // several sends, from overwriting each other.
                            strTempPhotoPath = BitmapUtils.saveFile(bmPhoto,
                                    UUID.randomUUID() + ".jpeg");//保存缩略图到本地sd卡
                            // The bitmap is not used after saving, so its pixel memory is released
                            // here.
                            bmPhoto.recycle();
                            if(!TextUtils.isEmpty(strTempPhotoPath)){
                                thumPhotoPath=strTempPhotoPath;//缩略图路径
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The image URI is the path returned by FileManagerUtil.getSmallImagePath for the
                // source, not the source path itself.
                localStrPath = "file://" + FileManagerUtil.getSmallImagePath(strPath);//原图路径
                thumPhotoPath = "file://" + thumPhotoPath;

                localUri = Uri.parse(localStrPath);
                thumUri = Uri.parse(thumPhotoPath);

                // The send runs off the calling thread. The URIs are final locals so the Runnable
                // can capture this loop pass's values.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ImageMessage content = ImageMessage.obtain(thumUri, localUri);
                        content.setUserInfo(getMyUserInfo());
                        RongIMClient.getInstance().sendImageMessage(conversationType,
                                targetId, content, null, null, sendImageMessageCallback);

                    }
                }).start();
            }
        }
    }

    /**
     * 发送地理位置信息，腾讯使用GCJ-02坐标，故这里用bd09togcj02
     * @param conversationType
     * @param targetId
     */
    public void sendLocationMessage(final Conversation.ConversationType conversationType,final  String targetId, LatLngInfo latLngInfo, final String address){
        // The converted coordinates are used for the map image and for the message itself, so
        // receivers get GCJ-02 values.
        final LatLngInfo newlatLngInfo = LatLngUtil.Convert_BD09_To_GCJ02(latLngInfo);

        // Builds a static map image URL used as the message preview: 240*240 size, zoom 16, scale
        // 2, and a large red marker at the centre. For example, lat 39.9 and lng 116.4 give center
        // "39.9,116.4" and markers "size:large|color:red|39.9,116.4", and appendQueryParameter
        // encodes the separators.
        final Uri uri = Uri.parse("http://apis.map.qq.com/ws/staticmap/v2")
                .buildUpon()
                .appendQueryParameter("size", "240*240")//图片大小
                .appendQueryParameter("key", "YOUR_TENCENT_MAP_KEY")
                .appendQueryParameter("zoom", "16")
                .appendQueryParameter("center", newlatLngInfo.lat+","+newlatLngInfo.lng)
                .appendQueryParameter("maptype", "roadmap")//地图显示样式
                .appendQueryParameter("markers", "size:large|color:red|"+newlatLngInfo.lat+","+newlatLngInfo.lng)
                .appendQueryParameter("scale", "2")
                .build();
        LogUtil.i("uri",uri.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LocationMessage mMsg = LocationMessage.obtain(newlatLngInfo.lat, newlatLngInfo.lng, address, uri);
                mMsg.setUserInfo(getMyUserInfo());

                // sendLocationMessage takes a whole Message, so the conversation type and target
                // are set on it here rather than passed as arguments.
                Message myMessage = new Message();
                myMessage.setContent(mMsg);
                myMessage.setConversationType(conversationType);
                myMessage.setTargetId(targetId);

                RongIMClient.getInstance().sendLocationMessage(myMessage,
                        null, null, iSendMessageCallback);
            }
        }).start();
    }

    /**
     * 发送语音消息
     * @param conversationType
     * @param targetId
     * @param voicePath
     * @param duration 时长
     */
    public void sendVoiceMessage(final Conversation.ConversationType conversationType, final String targetId, final String voicePath, final int duration){
        new Thread(new Runnable() {
            @Override
            public void run() {
                VoiceMessage voiceMessage = VoiceMessage.obtain(
                        Uri.parse("file://" +
                                voicePath), duration);
                voiceMessage.setUserInfo(getMyUserInfo());
                RongIMClient.getInstance().sendMessage(conversationType, targetId,
                        voiceMessage, null, null, iSendMessageCallback);
            }
        }).start();
    }

    /**
     * 发送联系人变动消息
     * @param conversationType
     * @param operation
     * @param targetId
     */
    public void sendContactNotificationMessage(final Conversation.ConversationType conversationType, final String operation, final String targetId){
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The current user is the source and targetId the target, with an empty message
                // text; the operation string is passed through as given.
                ContactNotificationMessage message = ContactNotificationMessage.obtain(operation,
                        LemiApp.getInstance().getMyUserid(),
                        targetId, "");

                message.setUserInfo(getMyUserInfo());

                RongIMClient.getInstance().sendMessage(conversationType, targetId, message, null, null, iSendMessageCallback);
            }
        }).start();

    }

    /**
     * Builds the info lazily. If the app profile is not loaded yet, getMy() is null, nothing is
     * cached, null is returned and the next call tries again, so a message sent before the profile
     * loads carries no user info. An empty photo URL falls back to the default portrait URL.
     */
    public UserInfo getMyUserInfo(){
        if(myUserInfo==null){
            MyBean my = LemiApp.getInstance().getMy();
            if(my!=null) {
                String myUserId = LemiApp.getInstance().getMyUserid();
                Uri uri;
                if (TextUtils.isEmpty(my.getCphotourl())) {
                    uri = Uri.parse("http://img.example/file/default_portrait.png");
                } else {
                    uri = Uri.parse(my.getCphotourl());
                }
                myUserInfo = new UserInfo(myUserId, my.getUserName(), uri);
            }
        }
        return myUserInfo;
    }

    /**
     * The next getMyUserInfo call rebuilds the info from the profile.
     */
    public void clearUserInfo(){
        myUserInfo = null;
    }

    /**
     * Rebuilds at once with the same default-portrait rule as getMyUserInfo. It reads getMy()
     * without a null check, so it expects the profile to be loaded.
     */
    public void refreshUserInfo(){
        MyBean my = LemiApp.getInstance().getMy();
        String myUserId = LemiApp.getInstance().getMyUserid();
        Uri uri;
        if(TextUtils.isEmpty(my.getCphotourl())){
            uri = Uri.parse("http://img.example/file/default_portrait.png");
        }else{
            uri = Uri.parse(my.getCphotourl());
        }
        myUserInfo = new UserInfo(myUserId, my.getUserName(), uri);
    }

    /**
     * 接收到新消息
     * @param message
     * @param left
     * @return
     */
    @Override
    public boolean onReceived(Message message, int left) {
        // Dispatches on the content type. Text uses its own content as notification text, and
        // other known types use a localized label, sometimes followed by detail. The
        // declined-friend type only refreshes the list, and unknown types are only logged. left is
        // not read, so each message in a batch is handled on its own.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());
            setNotification(message.getTargetId(),message.getConversationType(), textMessage.getUserInfo(), message.getSenderUserId(), textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());

            setNotification(message.getTargetId(),message.getConversationType(), imageMessage.getUserInfo(), message.getSenderUserId(), context.getString(R.string.picture_k));
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
            setNotification(message.getTargetId(),message.getConversationType(), voiceMessage.getUserInfo(), message.getSenderUserId(), context.getString(R.string.voice_k));
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());

            // The text is the picture label joined directly with the message content.
            setNotification(message.getTargetId(),message.getConversationType(), richContentMessage.getUserInfo(), message.getSenderUserId(), context.getString(R.string.picture_k) + richContentMessage.getContent());
        } else if (messageContent instanceof InformationNotificationMessage) {//提醒消息
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-informationNotificationMessage:" + informationNotificationMessage.getMessage());

            setNotification(message.getTargetId(),message.getConversationType(), informationNotificationMessage.getUserInfo(), message.getSenderUserId(), context.getString(R.string.message_k));
        }else if(messageContent instanceof DeAgreedFriendRequestMessage){//拒绝对方好友邀请消息
            DeAgreedFriendRequestMessage deAgreedFriendRequestMessage = (DeAgreedFriendRequestMessage) messageContent;
            Log.d(TAG, "onReceived-deAgreedFriendRequestMessage:" + deAgreedFriendRequestMessage.getMessage());

            // No notification is built for this type; either the visible list reloads now or the
            // flag makes it reload later.
            if(NewConversationActivity.class.getSimpleName().equals(IMConstants.currentActivityName)){
                sendBroadcast2RefreshConversationList();
                LogUtil.d(TAG, "处于会话列表界面");
            }else{
                IMConstants.updateConversationList = true;
            }
        } else if( messageContent instanceof ContactNotificationMessage ) {//对方发来的联系人同意添加自己为联系人消息
            // Stores or updates the sender in the friend table before notifying. The extra decides
            // the stored status: "2" gives "1", "3" gives "2", and any other value gives "0" and
            // is parsed as JSON.
            ContactNotificationMessage contactContentMessage = (ContactNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-ContactNotificationMessage:getExtra;" + contactContentMessage.getExtra());
            Log.d(TAG, "onReceived-ContactNotificationMessage:+getmessage:"+contactContentMessage.getMessage());

            try {
                FriendInfoDao friendInfoDao = new FriendInfoDao(context);
                String myUserId = LemiApp.getInstance().getMyUserid();

                String friendStatus = "0";//好友，0.没有发起过或接受邀请的好友;1.已经发起了邀请的好友;2.已经接收了邀请,即双方已经是好友的情况;
                if ("2".equals(contactContentMessage.getExtra())) {//友方看到的
                    friendStatus = "1";
                }
                // Both checks run, but one extra cannot equal both "2" and "3", so at most one of
                // them changes the status.
                if ("3".equals(contactContentMessage.getExtra())) {
                    friendStatus = "2";
                }

                //请求时 extra 是请求方信息的 JSON；同意或拒绝时 extra 只是状态，好友就是发送人
                JSONObject jsonObject = "0".equals(friendStatus) ? new JSONObject(contactContentMessage.getExtra()) : new JSONObject();
                UserInfo sender = contactContentMessage.getUserInfo();

                UserInfos userInfos = new UserInfos();
                userInfos.setUserid(jsonObject.optString("tomobile", message.getSenderUserId()));
                userInfos.setUsername(jsonObject.optString("name", sender == null ? null : sender.getName()));
                userInfos.setPortrait(jsonObject.optString("photourl", sender == null || sender.getPortraitUri() == null ? "" : sender.getPortraitUri().toString()));
                userInfos.setStatus(friendStatus);
                userInfos.setMyUserid(myUserId);
                userInfos.setTime(Util.getCurrentTime());

                friendInfoDao.insertOrReplace(userInfos);
                friendInfoDao.close();
            }catch(Exception ex){
                LogUtil.d(TAG, ex);
            }

            // Uses the same friend-request text whatever the extra says.
            setNotification(message.getTargetId(),message.getConversationType(), contactContentMessage.getUserInfo(), message.getSenderUserId(), context.getString(R.string.request_to_make_friend));//请求添加好友
        }  else if (messageContent instanceof LocationMessage) {//位置消息
            LocationMessage locationMessage = (LocationMessage) messageContent;
            // The location label is followed directly by the message's POI text.
            setNotification(message.getTargetId(),message.getConversationType(), locationMessage.getUserInfo(), message.getSenderUserId(), context.getString(R.string.location_k) + locationMessage.getPoi());
        } else {//其他消息，自己来判断处理
            LogUtil.i(TAG,"onReceived-其他消息，自己来判断处理");
        }

        // Runs for every message, unknown types included, so the list stays current even when no
        // notification was built.
        if(NewConversationActivity.class.getSimpleName().equals(IMConstants.currentActivityName)){
            sendBroadcast2RefreshConversationList();
            LogUtil.d(TAG, "处于会话列表界面");
        }else{
            IMConstants.updateConversationList = true;
        }

        // Returns false after every message.
        sendBroadcast2Home();
        return false;
    }

    /**
     * 发送广播至首页界面
     */
    private void sendBroadcast2Home(){
        // Skipped while the conversation list is in front, because that screen has just been told
        // to refresh.
        if(!NewConversationActivity.class.getSimpleName().equals(IMConstants.currentActivityName)) {
            Intent in = new Intent();
            in.setAction(LeMeClientActivity.Action_new_message);
            in.putExtra("hasNewMessage", true);
            context.sendBroadcast(in);
        }
    }

    /**
     * 相应没有打开相应界面的消息通知处理
     * @param targetId
     * @param conversationType
     * @param user
     * @param senderUserId
     * @param content
     */
    @SuppressLint("NewApi")
    private void setNotification(String targetId,Conversation.ConversationType conversationType,  UserInfo user, String senderUserId, String content) {
        // Has three outcomes. If the matching conversation is open and visible, that chat gets a
        // broadcast with hasNewMessage true. If the conversation list is in front, the list
        // refreshes. Otherwise a system notification is built. A non-null sender is saved to the
        // local table in every case.
        Intent intent;
        String strContent = "";
        String title = "";
        String url = "";

        String myUserId = LemiApp.getInstance().getMyUserid();

        if(user==null){
            LogUtil.d(TAG,"发送人信息为空");
        }else {
            LogUtil.d(TAG, "发送人信息：" + user.getName()+" "+user.getUserId()+" "+user.getPortraitUri());

            //开启线程存储到本地
            new Thread(new RunSaveUserInfo2DB(user, myUserId)).start();
        }

        strContent = content;

        LogUtil.d(TAG, "内容："+strContent);

        // visibility == 0 matches View.VISIBLE. currentTargetId must be non-null here, because
        // equals is called on it.
        if (IMConstants.currentTargetId.equals(targetId) && IMConstants.currentConversationType == conversationType && IMConstants.visibility == 0) {
            LogUtil.d(TAG, "当前会话界面已显示");
            IMConstants.updateConversationList = true;//是否刷新会话列表
            sendBroadcast(IMConstants.currentConversationType, true);
        } else {
            if(NewConversationActivity.class.getSimpleName().equals(IMConstants.currentActivityName)){
                sendBroadcast2RefreshConversationList();
                LogUtil.d(TAG, "处于会话列表界面");
            }else{
                IMConstants.updateConversationList = true;

                LogUtil.d(TAG,"处于非通讯界面");

                if (conversationType==Conversation.ConversationType.PRIVATE
                        || conversationType==Conversation.ConversationType.SYSTEM){//如果是单聊或者系统消息

                    // For private and system messages, the title comes from the local table first
                    // and then from the message's user info. If neither has a name, no
                    // notification is shown. The portrait follows the same order; if both are
                    // missing, url stays "" and getBitmapFromURL uses the app logo.
                    UserInfos userInfos = IMInfoProvider.getInstance().queryUserInfos(targetId,myUserId);

                    if(!TextUtils.isEmpty(userInfos.getUsername())){
                        title = userInfos.getUsername();
                    }else if(user!=null&&!TextUtils.isEmpty(user.getName())){
                        title = user.getName();
                    }else{
                        LogUtil.d(TAG, "setNotification 无法获取发送者信息");
                        return;
                    }

                    if(!TextUtils.isEmpty(userInfos.getPortrait())){
                        url = userInfos.getPortrait();
                    }else if(user!=null&&user.getPortraitUri()!=null){
                        url = user.getPortraitUri().toString();
                    }else{
                        LogUtil.d(TAG, "setNotification 无法获取发送者信息");
                    }
                }

                // Private messages open the chat screen and group messages the group screen. Every
                // other type opens EmptyActivity on the message tab. A discussion message reaches
                // this point with title still "", so the check below returns and no notification
                // is shown.
                if (conversationType==Conversation.ConversationType.PRIVATE) {//如果是单聊
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("targetId", targetId);
                    intent.putExtra("title", title);
                }else if (conversationType==Conversation.ConversationType.GROUP) {//如果是群聊
                    intent = new Intent(context, GroupChatActivity.class);
                    intent.putExtra("targetId", targetId);

                    // The group name from the local table wins and brings its portrait with it.
                    // Otherwise the name comes from getNameByGroupId and url is left unchanged,
                    // empty for groups.
                    GroupInfos groupInfos = IMInfoProvider.getInstance().queryGroupInfos(targetId,myUserId);
                    if(!TextUtils.isEmpty(groupInfos.getGroupname())){
                        title = groupInfos.getGroupname();
                        url = groupInfos.getPortrait();
                    }else{
                        title = LemiApp.getInstance().getMc().getNameByGroupId(targetId);
                    }

                    intent.putExtra("title", title);
                }else{
                    intent = new Intent(context, EmptyActivity.class);
                    intent.putExtra("action", LeMeClientActivity.Action_go2_tab);
                    intent.putExtra("param", "message");
                }

                if(TextUtils.isEmpty(title)){
                    LogUtil.d(TAG, "setNotification 标题为空");
                    return;
                }

                intent.setAction(Intent.ACTION_VIEW);
                // Request code 0 with FLAG_UPDATE_CURRENT means messages that open the same
                // activity share one PendingIntent, whose extras are replaced by the latest
                // message's.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The large icon is downloaded synchronously here, so the notification is posted
                // only after the fetch finishes or fails. DEFAULT_ALL adds the default sound,
                // vibration and lights.
                Notification notification = new Notification.Builder(context)
                        .setLargeIcon(getBitmapFromURL(url))
                        .setSmallIcon(R.drawable.iv_teacher)
                        .setTicker(content)
                        .setContentTitle(title)
                        .setContentText(AndroidEmoji.ensure(((strContent))))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification id 0 is fixed, so each new notification replaces the previous one
                // and only the latest message is shown.
                notificationManager.notify(0, notification);
            }
        }
    }

    /**
     * 根据URL获取网络图片
     * @param strURL 图片地址
     * @return
     */
    public Bitmap getBitmapFromURL(String strURL)
    {
        // An empty URL or an IOException gives the app notification logo. Otherwise the image is
        // downloaded, decoded and scaled to 120x120 for the large icon.
        Bitmap bitmap;
        if(TextUtils.isEmpty(strURL)){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_notification);
        }else{
            try
            {
                URL url = new URL(strURL);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);

                input.close();

                bitmap = ImageUtil.zoomBitmap(bitmap,120,120);
            } catch (IOException e)
            {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_notification);
            }
        }
        return bitmap;
    }

    /**
     * 网络连接状态监听
     * @param connectionStatus
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // The status value itself is only logged; every change triggers the broadcast for the
        // screen matching the current conversation type, and receivers check the state themselves.
        LogUtil.d(TAG, "ConnectionStatus:" + connectionStatus);
        sendBroadcastForConnection(IMConstants.currentConversationType);
    }

    /****************************************************
     * ConversationBehaviorListener接口方法
     ****************************************************/

    /**
     * 用户头像被点击
     * @param context
     * @param conversationType
     * @param userInfos
     * @return
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfos userInfos) {
        // Clicking one's own portrait opens the profile screen. Clicking someone else's opens a
        // private chat with them, but only outside a private chat; inside one the click does
        // nothing. context must be an Activity because of the transition cast.
        LogUtil.d(TAG, "onUserPortraitClick:" + userInfos.getUsername()+","+userInfos.getUserid());
        String myUserId = LemiApp.getInstance().getMyUserid();
        if(!TextUtils.isEmpty(userInfos.getUserid())){
            if(userInfos.getUserid().contains(myUserId)){
                Intent intent = new Intent(context,MyActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
            }else{
                if(conversationType!= Conversation.ConversationType.PRIVATE) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("targetId", userInfos.getUserid());
                    intent.putExtra("title", userInfos.getUsername());
                    context.startActivity(intent);

                    ((Activity)context).overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, UIMessage uiMessage) {
        LogUtil.d(TAG, "onMessageClick()");
        if (uiMessage.getContent() instanceof LocationMessage) {
            Intent intent = new Intent(context, SOSOLocationActivity.class);
            intent.putExtra("location", uiMessage.getContent());
            context.startActivity(intent);

        } else if (uiMessage.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) uiMessage.getContent();

            LogUtil.d(TAG,"LocalUri="+imageMessage.getLocalUri());
            if(imageMessage.getLocalUri()!=null&& "file".equals(imageMessage.getLocalUri().getScheme())){
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("imagePath", imageMessage.getLocalUri().getPath());
                context.startActivity(intent);
            }else{//大图的路径
                String url = imageMessage.getRemoteUri().toString();
        		ArrayList<String> urls = new ArrayList<String>();
        		urls.add(url);
        		Util.imageBrower(context, 0, urls);
            }

        } else if (uiMessage.getContent() instanceof TextMessage) {

        }

        return false;
    }

    /**
     * Saves a message sender as status "0" only when no row exists for that user and owner, so a
     * stored friend status is never overwritten by this runnable.
     */
    class RunSaveUserInfo2DB implements Runnable{
        UserInfo user; String myUserId;
        public RunSaveUserInfo2DB(UserInfo user, String myUserId){
            this.user = user;
            this.myUserId = myUserId;
        }

        @Override
        public void run() {
            FriendInfoDao friendInfoDao = new FriendInfoDao(context);
            boolean isExist = friendInfoDao.isExistFriend(user.getUserId(),myUserId);
            if(!isExist){
                UserInfos userInfos = new UserInfos();
                userInfos.setUserid(user.getUserId());
                userInfos.setUsername(user.getName());
                userInfos.setPortrait(user.getPortraitUri()==null?"":user.getPortraitUri().toString());
                userInfos.setMyUserid(myUserId);
                userInfos.setStatus("0");//保存为陌生人
                friendInfoDao.insertOrReplace(userInfos);
            }
        }
    }

}
