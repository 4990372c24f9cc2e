/*
 * Renders one image message inside the shared chat row built by MessageItemProvider, and handles
 * taps and long presses on the picture. The constructor must run setContentView before initView.
 * setContentView inflates the outer row and creates contentView and convertView, and initView
 * inflates the image layout into that frame. Outgoing messages use the right-hand bubble, and
 * incoming ones use the left and are marked read on the server. A long press opens a dialog that
 * deletes the message or deletes and resends it, and booleanResultCallback reports delete results
 * unless isResend is set.
 */
package io.rong.app.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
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
import io.rong.app.utils.ResourceUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * 展示单条图片消息
 */
public class ImageMessageItemProvider extends MessageItemProvider implements View.OnLongClickListener, View.OnClickListener{

    /**
     * Left views serve incoming messages and right views outgoing ones. initView shows exactly one
     * of rl_left and rl_right.
     */
    private RelativeLayout rl_left;
    private ImageView iv_left_photo;
    private TextView tv_left_msg;
    private RelativeLayout rl_right;
    private ImageView iv_right_photo;
    private TextView tv_right_msg;
    /**
     * These are this class's own copies of the constructor arguments, used by initView and the
     * listeners. They shadow the base class's context.
     */
    private Context context;
    private UIMessage uiMessage;
    private String TAG = ImageMessageItemProvider.class.getSimpleName();

    public ImageMessageItemProvider(Context context, UIMessage uiMessage) {
        this.context = context;
        this.uiMessage = uiMessage;
        setContentView(context, uiMessage);
        initView();
    }

    private void initView(){
        // Inflating with a non-null root attaches the layout to contentView and returns
        // contentView itself, so the lookups below search the image layout inside the shared
        // frame.
        View convertView = LayoutInflater.from(context).inflate(R.layout.im_item_image_message, contentView);
        rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
        tv_left_msg = (TextView) convertView.findViewById(R.id.tv_left_msg);
        iv_left_photo = (ImageView) convertView.findViewById(R.id.iv_left_photo);
        rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
        tv_right_msg = (TextView) convertView.findViewById(R.id.tv_right_msg);
        iv_right_photo = (ImageView) convertView.findViewById(R.id.iv_right_photo);

        warning = (ImageView) convertView.findViewById(R.id.iv_warning);

        // progressBar is found through this.convertView, the outer row inflated by the base class,
        // while warning was found inside the content frame. Both must be assigned before
        // setWarningAndProgressBar runs.
        progressBar = (ProgressBar) this.convertView.findViewById(R.id.pb_progress);

        //设置ProgressBar和警告图标的显示状态
        setWarningAndProgressBar();

        // The cast assumes the message content is an ImageMessage; any other content type throws
        // ClassCastException here.
        ImageMessage imageMessage = (ImageMessage)uiMessage.getContent();
        //判断消息的方向
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            rl_left.setVisibility(View.GONE);
            rl_right.setVisibility(View.VISIBLE);

            // The thumbnail is loaded only when a thumbnail URI exists, and only then does the
            // view's tag get the remote image URI. With no thumbnail, neither image nor tag is
            // set.
            if (imageMessage.getThumUri() != null) {
                ResourceUtil.initImageView(context, iv_right_photo, imageMessage.getThumUri());
                iv_right_photo.setTag(imageMessage.getRemoteUri());
            }
            iv_right_photo.setOnClickListener(this);
            iv_right_photo.setOnLongClickListener(this);

        }else {
            rl_left.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.GONE);

            if (imageMessage.getThumUri() != null) {
                ResourceUtil.initImageView(context, iv_left_photo, imageMessage.getThumUri());
                iv_left_photo.setTag(imageMessage.getRemoteUri());
            }

            // An incoming message is marked read as soon as its row is built. The local status
            // object is changed first, then the server is told, and an already-read message makes
            // no call.
            Message.ReceivedStatus rs = uiMessage.getReceivedStatus();
            boolean isRead = rs.isRead();
            if (!isRead) {
                rs.setRead();
                RongIMClient.getInstance().setMessageReceivedStatus(uiMessage.getMessageId(), rs, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtil.i(TAG, "更新状态成功，aBoolean=" + aBoolean);
                        // The flag copies the server result, so a false result clears any earlier
                        // request to refresh the conversation list.
                        IMConstants.updateConversationList = aBoolean;
                        if (aBoolean){
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtil.i(TAG, "更新状态失败，" + errorCode);
                    }
                });
            }

            iv_left_photo.setOnClickListener(this);
            iv_left_photo.setOnLongClickListener(this);
        }
        // Image rows never use the caption views, so both are hidden whatever the direction.
        tv_left_msg.setVisibility(View.GONE);
        tv_right_msg.setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View v) {
        // This clears a text selection only when the pressed view is a TextView. The photo views
        // registered in initView are ImageViews, so for them this step does nothing.
        if(v instanceof TextView){
            CharSequence text = ((TextView) v).getText();
            if(text != null && text instanceof Spannable){
                Selection.removeSelection((Spannable) text);
            }
        }
        // The title is the option string for public-service conversations. Otherwise it is the
        // sender's non-empty username, looked up for the current user. It stays null when the
        // sender id, the user record or the name is missing.
        String title = null;
        if (uiMessage.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName())
            || uiMessage.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            title = context.getResources().getString(R.string.option);
        }else{
            String userId = uiMessage.getSenderUserId();
            if (userId != null) {
                UserInfos userInfos = IMInfoProvider.getInstance().queryUserInfos(userId, LemiApp.getInstance().getMyUserid());
                if (userInfos != null) {
                    if (!TextUtils.isEmpty(userInfos.getUsername())) title = userInfos.getUsername();
                }
            }
        }
        final String[] options;
        // A failed send offers two items, resend at index 0 and delete at index 1. Any other
        // status offers delete alone, and the listener tells the two cases apart by the array
        // length.
        if (uiMessage.getSentStatus() == Message.SentStatus.FAILED) {
            options = new String[]{context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_resent),
                    context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete)};
        }else{
            options = new String[]{context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete)};
        }
        // The dialog is shown through the activity of the pressed view, so that view's context
        // must be a FragmentActivity or the cast throws.
        ArraysDialogFragment.newInstance(title, options)
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (options.length == 2) {
                            //（2）重发、删除
                            if (which == 0) {
                                ImageMessage imageMessage = (ImageMessage) uiMessage.getContent();
                                // Resend needs the local file, so without a local URI the choice
                                // is only logged.
                                if (imageMessage.getLocalUri() == null) {
                                    LogUtil.d(TAG, "imageMessage.getLocalUri() == null");
                                }else {
                                    //重发消息
                                    isResend = true;
                                    // isResend was set just before this delete so that
                                    // booleanResultCallback shows no toast for it. The failed
                                    // original is removed, and a new message is sent from the same
                                    // local path. Both calls are asynchronous, with no ordering
                                    // between their results.
                                    RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
                                    String localPath = imageMessage.getLocalUri().getPath();
                                    ArrayList<String> selectedImagePath = new ArrayList<>();
                                    selectedImagePath.add(imageMessage.getLocalUri().getPath());
                                    LogUtil.d(TAG, "重新发送消息，localPath=" + localPath);
                                    IMEvent.getInstance().sendImageMessage(uiMessage.getConversationType(), uiMessage.getTargetId(), selectedImagePath);
                                }
                            }
                        }else {
                            //（1）仅删除
                            RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
                        }
                    }
                })
                .show(((FragmentActivity)v.getContext()).getSupportFragmentManager());
        // Returning true reports the long press as consumed.
        return true;
    }

    @Override
    public void onClick(View v) {
        // A tap on either photo is handed to IMEvent together with the tapped view and the
        // message.
        IMEvent.getInstance().onMessageClick(context, v, uiMessage);
    }

    /**
     * This handler is shared by every delete started from the dialog. On a true result it toasts,
     * flags a conversation-list refresh and broadcasts for this conversation type, and on false or
     * error it toasts a failure. While isResend is set it only logs. isResend is reset only by
     * setContentView, so it stays set for this instance after a resend.
     */
    private RongIMClient.ResultCallback<Boolean> booleanResultCallback = new RongIMClient.ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            LogUtil.d(TAG, "删除结果，aBoolean=" + aBoolean);
            if (!isResend) {
                if (aBoolean) {
                    Util.toast(R.string.del_successfully);
                    IMConstants.updateConversationList = true;
                    IMEvent.getInstance().sendBroadcast(uiMessage.getConversationType(), false);
                }else{
                    Util.toast(R.string.del_failed);
                }
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "删除失败，ErrorCode=" + errorCode);
            if (!isResend) Util.toast(R.string.del_failed);
        }
    };
}
