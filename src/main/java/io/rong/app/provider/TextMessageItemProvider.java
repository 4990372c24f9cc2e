/*
 * Renders one text chat message as a left or right bubble, depending on whether it was sent or
 * received, and wires the bubble to click and long-click handlers. The constructor stores the
 * context and message, then builds the view through initView. Showing an unread received message
 * marks it read on the server, which can trigger a conversation-list refresh broadcast. A long
 * click opens an options dialog whose item indices are interpreted according to how many options
 * were offered. Every delete request reports back through one shared callback, which stays silent
 * while a resend is in progress.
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
import io.rong.app.utils.AndroidEmoji;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class TextMessageItemProvider extends MessageItemProvider implements
        View.OnLongClickListener, View.OnClickListener {

    /**
     * Used for inflating, reading resources, copying to the clipboard and message clicks; the
     * dialog itself is shown from the clicked view's own context.
     */
    private Context context;
    private UIMessage uiMessage;

    private RelativeLayout rl_left;
    private TextView tv_left_msg;
    private RelativeLayout rl_right;
    private TextView tv_right_msg;
    private String TAG = TextMessageItemProvider.class.getSimpleName();

    /**
     * The booleanResultCallback field initializer runs before this body, so the callback exists
     * before any listener can fire.
     */
    public TextMessageItemProvider(Context content, UIMessage uiMessage) {
        this.context = content;
        this.uiMessage = uiMessage;
        // Runs before initView, which inflates the layout into the inherited contentView.
        setContentView(content, uiMessage);

        initView();
    }

    private void initView() {
        View mView = LayoutInflater.from(context).inflate(
                R.layout.im_item_text_message, contentView);
        rl_left = (RelativeLayout) mView.findViewById(R.id.rl_left);
        tv_left_msg = (TextView) mView.findViewById(R.id.tv_left_msg);
        rl_right = (RelativeLayout) mView.findViewById(R.id.rl_right);
        tv_right_msg = (TextView) mView.findViewById(R.id.tv_right_msg);

        // The inherited warning and progressBar fields must be assigned before
        // setWarningAndProgressBar runs, since it works on these views.
        this.warning = (ImageView) mView.findViewById(R.id.iv_warning);
        this.progressBar = (ProgressBar) mView.findViewById(R.id.pb_progress);

        setWarningAndProgressBar();

        // Assumes the content is a TextMessage; any other content type throws ClassCastException
        // here.
        TextMessage textMessage = (TextMessage) uiMessage.getContent();

        // Outgoing messages use the right bubble and incoming ones the left; exactly one side is
        // visible, and only that side gets listeners.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            rl_left.setVisibility(View.GONE);
            rl_right.setVisibility(View.VISIBLE);
            tv_right_msg.setText(AndroidEmoji.ensure(textMessage.getContent()));
            tv_right_msg.setOnLongClickListener(this);
            tv_right_msg.setOnClickListener(this);
        } else {
            rl_left.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.GONE);
            tv_left_msg.setText(AndroidEmoji.ensure(textMessage.getContent()));
            tv_left_msg.setOnLongClickListener(this);
            tv_left_msg.setOnClickListener(this);

            Message.ReceivedStatus receivedStatus = uiMessage
                    .getReceivedStatus();

            // Only unread incoming messages are updated, so redrawing an already-read message
            // makes no server call.
            if (!receivedStatus.isRead()) {

                // The status is flagged read locally first, so the server receives the updated
                // status object.
                receivedStatus.setRead();

                RongIMClient.getInstance().setMessageReceivedStatus(
                        uiMessage.getMessageId(), receivedStatus,
                        new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                LogUtil.i(TAG, "更新状态成功，aBoolean=" + aBoolean);
                                // Stores the result even when it is false, so a failed update
                                // clears any pending refresh flag; the broadcast is sent only on
                                // true.
                                IMConstants.updateConversationList = aBoolean;
                                if (aBoolean) {
                                    IMEvent.getInstance().sendBroadcast(
                                            uiMessage.getConversationType(),
                                            false);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtil.i(TAG, "更新状态失败，" + errorCode);
                            }
                        });
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // Clears any text selection left in the bubble before the dialog opens; non-Spannable text
        // is skipped.
        if (view instanceof TextView) {
            CharSequence sequence = ((TextView) view).getText();
            if (sequence != null && sequence instanceof Spannable) {
                Selection.removeSelection((Spannable) sequence);
            }
        }
        // The dialog title stays null when the conversation is not a public service and the sender
        // is unknown or has an empty username.
        String userName = null;
        if (uiMessage
                .getConversationType()
                .getName()
                .equals(Conversation.ConversationType.APP_PUBLIC_SERVICE
                        .getName())
                || uiMessage
                .getConversationType()
                .getName()
                .equals(Conversation.ConversationType.PUBLIC_SERVICE
                        .getName())) {
            userName = context.getResources().getString(R.string.option);
        } else if (uiMessage.getSenderUserId() != null) {
            UserInfos userInfos = IMInfoProvider.getInstance().queryUserInfos(
                    uiMessage.getSenderUserId(),  LemiApp.getInstance().getMyUserid());
            if (userInfos != null && !TextUtils.isEmpty(userInfos.getUsername())) {
                userName = userInfos.getUsername();
            }
        }

        String[] options;

        // Failed sends get three options (resend, copy, delete); all others get two (copy,
        // delete). The listener below depends on this ordering.
        if (uiMessage.getSentStatus() == Message.SentStatus.FAILED) {
            options = new String[]{
                    context.getResources().getString(
                            io.rong.imkit.R.string.rc_dialog_item_message_resent),
                    context.getResources().getString(
                            io.rong.imkit.R.string.rc_dialog_item_message_copy),
                    context.getResources().getString(
                            io.rong.imkit.R.string.rc_dialog_item_message_delete)};

        } else {
            options = new String[]{
                    context.getResources().getString(
                            io.rong.imkit.R.string.rc_dialog_item_message_copy),
                    context.getResources().getString(
                            io.rong.imkit.R.string.rc_dialog_item_message_delete)};

        }


        ArraysDialogFragment.newInstance(userName, options)
                .setArraysDialogItemListener(
                        new ArraysDialogFragment.OnArraysDialogItemListener() {

                            @Override
                            public void OnArraysDialogItemClick(
                                    DialogInterface dialogInterface, int i) {

                                // The array length tells the listener which layout was used: with
                                // two options, index 0 copies and any other index deletes.
                                if (options.length == 2) {
                                    if (i == 0) {
                                        Util.copyText2Clipboard(context,
                                                ((TextMessage) uiMessage
                                                        .getContent())
                                                        .getContent());
                                    } else {
                                        RongIMClient.getInstance().deleteMessages(
                                                new int[]{uiMessage.getMessageId()},
                                                booleanResultCallback);
                                    }
                                }

                                // With three options, for example a failed message and i = 0, the
                                // text is read, isResend is set, the old record is deleted, and
                                // the same text is sent again to the same target.
                                if (options.length == 3) {
                                    if (i == 0) {
                                        TextMessage textMessage = (TextMessage) uiMessage
                                                .getContent();
                                        String text = textMessage.getContent();
                                        LogUtil.d(TAG,"重新发送消息，textMessage="+text);
                                        // Set before the delete so the shared callback skips its
                                        // toast and broadcast for this delete.
                                        isResend = true;
                                        RongIMClient.getInstance().deleteMessages(
                                                new int[]{uiMessage.getMessageId()},
                                                booleanResultCallback);
                                        IMEvent.getInstance().sendTextMessage(
                                                uiMessage.getConversationType(),
                                                uiMessage.getTargetId(), text);
                                    } else if (i == 1) {
                                        Util.copyText2Clipboard(context,
                                                ((TextMessage) uiMessage
                                                        .getContent())
                                                        .getContent());
                                    } else {
                                        RongIMClient.getInstance().deleteMessages(
                                                new int[]{uiMessage.getMessageId()},
                                                booleanResultCallback);
                                    }
                                }
                            }
                        })
                .show(((FragmentActivity) view.getContext())
                        .getSupportFragmentManager());

        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Clicks are passed on with both the provider's context and the clicked view.
        IMEvent.getInstance().onMessageClick(context, view,
                uiMessage);
    }

    /**
     * Shared by every delete call from the dialog, including the delete that is part of a resend.
     */
    private RongIMClient.ResultCallback<Boolean> booleanResultCallback = new RongIMClient.ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            LogUtil.d(TAG, "删除结果，aBoolean=" + aBoolean);
            // While isResend is true, success and failure are only logged: no toast, flag change
            // or broadcast.
            if(!isResend){

                if (aBoolean) {
                    Util.toast(R.string.del_successfully);
                    // Only a successful, user-initiated delete marks the conversation list for
                    // refresh and broadcasts for this conversation type.
                    IMConstants.updateConversationList = true;
                    IMEvent.getInstance().sendBroadcast(
                            uiMessage.getConversationType(), false);

                } else {
                    Util.toast(R.string.del_failed);
                }
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "删除失败，ErrorCode=" + errorCode);
            // Error results follow the same rule as success results: a failure during a resend is
            // only logged.
            if(!isResend){
                Util.toast(R.string.del_failed);
            }
        }
    };
}
