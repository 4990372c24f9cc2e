/*
 * Renders one call-ended chat message as a bubble on the right for sent messages or on the left
 * for received ones. The bubble shows an audio or video icon and a text chosen from the disconnect
 * reason. The constructor builds the view at once. Showing an unread received message marks it
 * read and stores that status through RongIMClient. Long-pressing the text opens a one-item dialog
 * whose choice deletes the message. The shared delete callback then shows a result toast and
 * broadcasts a conversation refresh unless the inherited isResend flag is set.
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
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class CallSTerminateMessageItemProvider extends MessageItemProvider implements View.OnLongClickListener {
    private String TAG = ImageMessageItemProvider.class.getSimpleName();
    private Context context;
    private UIMessage uiMessage;
    private TextView tv_left_msg, tv_right_msg;
    private RelativeLayout rl_left, rl_right;
    private ImageView iv_left_media_type, iv_right_media_type;

    /**
     * initView inflates into the inherited contentView, so setContentView is called first with the
     * same context and message.
     */
    public CallSTerminateMessageItemProvider(Context context, UIMessage uiMessage) {
        this.context = context;
        this.uiMessage = uiMessage;
        setContentView(context, uiMessage);
        initView();
    }

    private void initView() {

        View view = LayoutInflater.from(context).inflate(R.layout.im_item_call_terminate_message, contentView);

        rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
        tv_left_msg = (TextView) view.findViewById(R.id.tv_left_msg);
        iv_left_media_type = (ImageView) view.findViewById(R.id.iv_left_media_type);

        rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
        tv_right_msg = (TextView) view.findViewById(R.id.tv_right_msg);
        iv_right_media_type = (ImageView) view.findViewById(R.id.iv_right_media_type);

        // The message content is cast directly, so this provider expects only
        // CallSTerminateMessage content.
        CallSTerminateMessage callSTerminateMessage = (CallSTerminateMessage) uiMessage.getContent();
        // Sent messages use the right-hand bubble and received ones the left; the unused side is
        // set to GONE so only one bubble takes space.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            rl_left.setVisibility(View.GONE);
            rl_right.setVisibility(View.VISIBLE);
            tv_right_msg.setText(getReasonMsg(callSTerminateMessage));
            tv_right_msg.setOnLongClickListener(this);
            // Only AUDIO gets the audio icon; every other media type falls through to the video
            // icon.
            if (callSTerminateMessage.getMediaType() == RongCallCommon.CallMediaType.AUDIO) {
                iv_right_media_type.setImageResource(io.rong.imkit.R.drawable.rc_voip_audio_right_cancel);
            } else {
                iv_right_media_type.setImageResource(io.rong.imkit.R.drawable.rc_voip_video_right);
            }
        } else {
            rl_left.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.GONE);
            tv_left_msg.setText(getReasonMsg(callSTerminateMessage));
            tv_left_msg.setOnLongClickListener(this);
            if (callSTerminateMessage.getMediaType() == RongCallCommon.CallMediaType.AUDIO) {
                iv_left_media_type.setImageResource(io.rong.imkit.R.drawable.rc_voip_audio_left_cancel);
            } else {
                iv_left_media_type.setImageResource(io.rong.imkit.R.drawable.rc_voip_video_left);
            }
            // The read-status write runs only for unread received messages, so showing the same
            // message again does not repeat it. The status object is marked read locally before
            // the asynchronous save.
            Message.ReceivedStatus status = uiMessage.getReceivedStatus();
            if (!status.isRead()) {
                status.setRead();
                RongIMClient.getInstance().setMessageReceivedStatus(uiMessage.getMessageId(), status, new RongIMClient.ResultCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtil.i(TAG, "更新状态成功，aBoolean=" + aBoolean);
                        // The refresh flag takes the save result, and the conversation broadcast
                        // is sent only when the save reports true.
                        IMConstants.updateConversationList = aBoolean.booleanValue();
                        if (aBoolean) {
                            IMEvent.getInstance().sendBroadcast(uiMessage.getConversationType(), false);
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

    //拨打结束时，文本内容
    private String getReasonMsg(CallSTerminateMessage callSTerminateMessage) {
        // Starts from the plain hang-up text, so any reason not matched below, or a null reason,
        // keeps that default.
        String reasonMsg = context.getString(io.rong.imkit.R.string.rc_voip_call_hangup);
        if (RongCallCommon.CallDisconnectedReason.REJECT.equals(callSTerminateMessage.getReason())) {
            reasonMsg = context.getString(io.rong.imkit.R.string.rc_call_refuse);
        } else if (RongCallCommon.CallDisconnectedReason.CANCEL.equals(callSTerminateMessage.getReason())) {
            reasonMsg = context.getString(io.rong.imkit.R.string.rc_call_cancel);
        } else if (RongCallCommon.CallDisconnectedReason.NETWORK_ERROR.equals(callSTerminateMessage.getReason())) {
            reasonMsg = context.getString(io.rong.imkit.R.string.rc_voip_call_network_error);
        } else if (RongCallCommon.CallDisconnectedReason.BUSY_LINE.equals(callSTerminateMessage.getReason())) {
            reasonMsg = context.getString(io.rong.imkit.R.string.rc_voip_call_busy);
        } else if (RongCallCommon.CallDisconnectedReason.HANGUP.equals(callSTerminateMessage.getReason())) {
            // Call duration is appended only for HANGUP with a non-empty extra containing ':'. For
            // example, extra "01:23" gives the hang-up text, a full-width comma, and the duration
            // string formatted with "01:23". An extra of "83" leaves only the hang-up text.
            if (!TextUtils.isEmpty(callSTerminateMessage.getExtra()) && callSTerminateMessage.getExtra().contains(":")) {
                reasonMsg = reasonMsg + "，" + context.getString(io.rong.imkit.R.string.rc_call_up_call_time, callSTerminateMessage.getExtra());
            }
        } else if (RongCallCommon.CallDisconnectedReason.NO_RESPONSE.equals(callSTerminateMessage.getReason())) {
            reasonMsg = context.getString(io.rong.imkit.R.string.rc_voip_call_no_response);
        }
        return reasonMsg;
    }

    @Override
    public boolean onLongClick(View v) {
        // Clears any text selection in the bubble so the long press opens the dialog without a
        // leftover highlight.
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text instanceof Spannable) {
                Selection.removeSelection((Spannable) text);
            }
        }
        String name = null;

        // Public-service conversations get the generic "option" title. Other conversations use the
        // sender's stored username, and the title stays null when there is no sender id, no
        // record, or an empty name.
        if (uiMessage.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName()) || uiMessage
                .getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            name = context.getResources().getString(R.string.option);
        } else {
            if (uiMessage.getSenderUserId() != null) {
                UserInfos userInfos = IMInfoProvider.getInstance().queryUserInfos(uiMessage.getSenderUserId(), LemiApp
                        .getInstance().getMyUserid());
                if (userInfos != null && !TextUtils.isEmpty(userInfos.getUsername())) {
                    name = userInfos.getUsername();
                }
            }
        }
        // The dialog offers exactly one item, delete.
        String[] items = new String[]{context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete)};
        ArraysDialogFragment.newInstance(name, items).setArraysDialogItemListener(new ArraysDialogFragment
                .OnArraysDialogItemListener() {

            @Override
            public void OnArraysDialogItemClick(DialogInterface paramDialogInterface, int paramInt) {
                // Any item click deletes, whatever paramInt is. The result goes to
                // booleanResultCallback below.
                RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
            }
        }).show(((FragmentActivity) v.getContext()).getSupportFragmentManager());
        // Returning false leaves the long-click event unconsumed.
        return false;
    }

    /**
     * Field initializer, so it exists before the constructor body runs and can be reused by every
     * delete request from this item.
     */
    private RongIMClient.ResultCallback<Boolean> booleanResultCallback = new RongIMClient.ResultCallback<Boolean>() {

        @Override
        public void onSuccess(Boolean aBoolean) {
            LogUtil.d(TAG, "删除结果，aBoolean=" + aBoolean);
            // When isResend is set, both outcomes are logged only, with no toast or broadcast.
            if (!isResend) {
                if (aBoolean) {
                    Util.toast(R.string.del_successfully);
                    // A successful delete flags the conversation list for update and broadcasts a
                    // refresh for this conversation type.
                    IMConstants.updateConversationList = true;
                    IMEvent.getInstance().sendBroadcast(uiMessage.getConversationType(), false);
                } else {
                    Util.toast(R.string.del_failed);
                }
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "删除失败，ErrorCode=" + errorCode);
            if (!isResend) {
                Util.toast(R.string.del_failed);
            }

        }
    };
}
