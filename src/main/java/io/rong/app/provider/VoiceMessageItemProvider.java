/*
 * Builds a chat-list item for a voice message. The layout has a left bubble for received messages
 * and a right bubble for sent ones, and only the bubble that matches the message direction is
 * shown, with the duration and, for unheard received messages, an unread dot. The item works out a
 * playable location (the stored file path, or one derived from the message URI) and drives its own
 * VoiceManageUtil. It is also that util's callback, so the end of playback or an error stops the
 * bubble's animation. A long press offers delete, or resend and delete for a failed send. Playing
 * an unheard message marks it listened through the messaging client and then hides the dot through
 * a Handler.
 */
package io.rong.app.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMEvent;
import io.rong.app.IMInfoProvider;
import io.rong.app.database.UserInfos;
import io.rong.app.model.UIMessage;
import io.rong.app.ui.ArraysDialogFragment;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.VoiceMessage;

public class VoiceMessageItemProvider extends MessageItemProvider  implements VoiceManageUtil.VoiceManageCallback,View.OnLongClickListener{
    private String TAG = VoiceMessageItemProvider.class.getSimpleName();
    private TextView tv_chat_left_msg,tv_chat_right_msg;
    private TextView tv_chat_left_elapse,tv_chat_right_elapse;
    private RelativeLayout rl_chat_left,rl_chat_right;
    private ImageView iv_chat_left_audio,iv_chat_right_audio;
    private ImageView iv_voice_unread;
    private UIMessage uiMessage;
    AnimationDrawable animationDrawable;
    /**
     * One player helper per item, created in the constructor with this item registered as its
     * callback.
     */
    VoiceManageUtil voiceManage;
    private Context context;

    /**
     * Stays null when the message has no file path and its URI gives no usable path; start() then
     * returns at once.
     */
    String amrUrl;
    public VoiceMessageItemProvider(Context activity, UIMessage message) {
        this.context = activity;
        this.uiMessage = message;
        voiceManage = new VoiceManageUtil(activity);
        voiceManage.setVoiceManageCallback(this);
        // setContentView must run before initView, which inflates into contentView and uses
        // convertView from the superclass.
        setContentView(activity, message);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.im_item_voice_message, contentView);
        //left
        rl_chat_left = (RelativeLayout) view.findViewById(R.id.rl_chat_left);
        tv_chat_left_msg = (TextView) view.findViewById(R.id.tv_chat_left_msg);
        iv_chat_left_audio = (ImageView) view.findViewById(R.id.iv_chat_left_audio);
        tv_chat_left_elapse = (TextView) view.findViewById(R.id.tv_chat_left_elapse);
        iv_voice_unread = (ImageView)view.findViewById(R.id.iv_voice_unread);
        //right
        rl_chat_right = (RelativeLayout) view.findViewById(R.id.rl_chat_right);
        tv_chat_right_msg = (TextView) view.findViewById(R.id.tv_chat_right_msg);
        iv_chat_right_audio = (ImageView) view.findViewById(R.id.iv_chat_right_audio);
        tv_chat_right_elapse = (TextView) view.findViewById(R.id.tv_chat_right_elapse);
        warning = (ImageView) view.findViewById(R.id.iv_warning);
        // The progress bar is looked up in convertView rather than in the inflated voice layout;
        // setWarningAndProgressBar needs both warning and progressBar assigned first.
        progressBar = (ProgressBar) convertView.findViewById(R.id.pb_progress);
        setWarningAndProgressBar();
        VoiceMessage voiceMessage = (VoiceMessage) uiMessage.getContent();

        // A stored file path takes precedence. Otherwise getPath accepts an existing local file or
        // an http URL, and its empty result for anything else is ignored, so amrUrl keeps its
        // previous value.
        if (uiMessage.getFilePath() != null) {
            amrUrl = uiMessage.getFilePath();
        } else {
            String p = VoiceManageUtil.getPath(voiceMessage.getUri());
            if (!TextUtils.isEmpty(p)) {
                amrUrl = p;
            }
        }
        if (uiMessage.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
            // The duration is shown with a trailing double quote, so a duration of 5 reads 5".
            tv_chat_right_elapse.setText(voiceMessage.getDuration() + "\"");
            rl_chat_right.setVisibility(View.VISIBLE);
            rl_chat_left.setVisibility(View.GONE);
            iv_voice_unread.setVisibility(View.GONE);
            // The animation comes from the visible bubble's icon background, and the cast expects
            // that background to be an AnimationDrawable.
            animationDrawable = (AnimationDrawable) iv_chat_right_audio.getBackground();
            tv_chat_right_msg.setOnLongClickListener(this);
        } else {
            tv_chat_left_elapse.setText(voiceMessage.getDuration() + "\"");
            rl_chat_right.setVisibility(View.GONE);
            rl_chat_left.setVisibility(View.VISIBLE);
            // The unread dot appears only for received messages whose status is not yet listened.
            if (!uiMessage.getReceivedStatus().isListened()) {
                iv_voice_unread.setVisibility(View.VISIBLE);
            } else {
                iv_voice_unread.setVisibility(View.GONE);
            }
            animationDrawable = (AnimationDrawable) iv_chat_left_audio.getBackground();
            tv_chat_left_msg.setOnLongClickListener(this);
        }
    }

    /**
     * Stops the animation and rewinds it to frame 0, so the icon returns to its resting image;
     * nothing is done if it is not running.
     */
    @Override
    public void complete() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
            LogUtil.d(TAG,"animationDrawable stop 0");
        }
    }

    @Override
    public void onError() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
            LogUtil.d(TAG,"animationDrawable stop 0");
        }
        LogUtil.d(TAG, "play record voice on error");
    }

    /**
     * The dialog title is a generic option string for public-service conversations; otherwise it
     * is the sender's username from the local user info, and it stays null when none is found.
     */
    @Override
    public boolean onLongClick(View view) {
        String title = null;
        if (uiMessage.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName()) ||
                uiMessage.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            title = context.getResources().getString(R.string.option);
        } else {
            if (uiMessage.getSenderUserId() != null) {
                UserInfos user = IMInfoProvider.getInstance().queryUserInfos(uiMessage.getSenderUserId(), LemiApp.getInstance().getMyUserid());
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getUsername())) {
                        title = user.getUsername();
                    }
                }
            }
        }
        final String[] options;
        // The dialog handler below tells the two menus apart by array length: with one option any
        // choice deletes, and with two, index 0 resends and index 1 deletes.
        if (uiMessage.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
            options = new String[2];
            options[0] = context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_resent);
            options[1] = context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete);
        } else {
            options = new String[1];
            options[0] = context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete);
        }
        ArraysDialogFragment.newInstance(title, options).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (options.length == 1) {
                    //删除
                    RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
                }
                if (options.length == 2) {
                    //重新发送
                    if (which == 0) {
                        // A resend deletes the stored message and sends a new voice message with
                        // the same conversation type, target, amrUrl and duration; isResend makes
                        // the shared delete callback skip its toast and broadcast.
                        RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
                        isResend = true;
                        VoiceMessage vm = (VoiceMessage) uiMessage.getContent();
                        LogUtil.d(TAG,"重新发送消息，amrUrl=" + amrUrl + ",duration=" + vm.getDuration() );
                        IMEvent.getInstance().sendVoiceMessage(uiMessage.getConversationType(), uiMessage.getTargetId(), amrUrl, vm.getDuration());
                    } else if (which == 1) {
                        //删除
                        RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);

                    }
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());

        // Returning true consumes the long click, so the view's click listener does not play the
        // voice as well.
        return true;
    }

    /**
     * Shared by both delete paths. Unless a resend is in progress, a true result shows a success
     * toast, flags the conversation list for refresh and broadcasts for this conversation type; a
     * false result or an error shows a failure toast.
     */
    private RongIMClient.ResultCallback<Boolean> booleanResultCallback = new RongIMClient.ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            LogUtil.d(TAG,"删除结果，aBoolean=" + aBoolean);
            if (!isResend) {
                if (aBoolean) {
                    Util.toast(R.string.del_successfully);
                    IMConstants.updateConversationList = true;
                    IMEvent.getInstance().sendBroadcast(uiMessage.getConversationType(), false);
                } else {
                    Util.toast(R.string.del_failed);
                }
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG,"删除失败，ErrorCode=" + errorCode);
            if (!isResend) {
                Util.toast(R.string.del_failed);
            }
        }
    };

    /**
     * The listener goes only on the visible bubble's text view, matching the side chosen in
     * initView.
     */
    public void setOnViewClickListener(View.OnClickListener listener) {
        if (uiMessage.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
            tv_chat_right_msg.setOnClickListener(listener);
        } else {
            tv_chat_left_msg.setOnClickListener(listener);
        }
    }

    /**
     * While playing, this pauses. Otherwise it calls voiceManage.start(), which rebuilds the
     * player and plays from the beginning rather than resuming. It uses whatever URL voiceManage
     * already holds, which only start() below sets.
     */
    public void startOrPause() {
        if (voiceManage.isPlaying()) {
            voiceManage.pause();
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        } else{
            voiceManage.start();
            animationDrawable.start();
        }
        LogUtil.d(TAG, "animation.startOrPause()");

    }

    /**
     * Sets the URL and starts playback, then starts the animation at once, even though the player
     * prepares asynchronously.
     */
    public void start() {
        if (amrUrl == null) {
            return;
        }
        voiceManage.setAmrUrl(amrUrl);
        voiceManage.start();
        // The dot's visibility is the unread test here: only an item still showing the dot sends a
        // status update.
        if (iv_voice_unread.getVisibility() == View.VISIBLE) {
            io.rong.imlib.model.Message.ReceivedStatus receivedStatus = uiMessage.getReceivedStatus();
            // The message's own status object is marked listened before it is sent to the client,
            // so the local copy changes even if the update fails.
            receivedStatus.setListened();
            RongIMClient.getInstance().setMessageReceivedStatus(uiMessage.getMessageId(), receivedStatus, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    LogUtil.d(TAG, "更新状态成功，aBoolean=" + aBoolean);
                    // The refresh flag takes the update's result, so a false result clears it.
                    IMConstants.updateConversationList = aBoolean;
                    if (aBoolean) {
                        // The dot is hidden through the handler, which runs on the looper of the
                        // thread that built this provider.
                        handler.sendEmptyMessage(WHAT_UPDATE_UNREAD);

                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.d(TAG, "更新状态失败，" + errorCode);
                }
            });
        }

        animationDrawable.start();
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    /**
     * Message codes for the handler. Code 2 sends the chat-data update broadcast with the target
     * id, and only for private conversations.
     */
    private final int WHAT_UPDATE_UNREAD = 1;
    private final int WHAT_UPDATE_MESSAGE_LIST = 2;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs this
     * provider.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_UNREAD:
                        iv_voice_unread.setVisibility(View.GONE);
                    break;
                case WHAT_UPDATE_MESSAGE_LIST:
                    Intent intent = new Intent();
                    if (uiMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        intent.setAction("com.norneren.mt.client.update_chat_data_action");
                        intent.putExtra("targetId",uiMessage.getTargetId());
                        context.sendBroadcast(intent);
                    }
                    break;
            }
        }
    };
}
