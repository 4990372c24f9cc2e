/*
 * Renders one location message, a map image with its place name, inside the shared chat row from
 * MessageItemProvider. The constructor must call setContentView before initView, because initView
 * inflates into the base class's contentView and reads its convertView. Outgoing messages fill the
 * right bubble, and incoming ones fill the left and are marked read, with a broadcast once the
 * server confirms. A long press offers delete, or resend and delete for a failed send. A resend
 * rebuilds the location from the stored latitude, longitude and place name, and
 * booleanResultCallback reports deletes unless isResend is set.
 */
package io.rong.app.provider;

import android.content.Context;
import android.content.DialogInterface;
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
import com.norneren.home.bean.LatLngInfo;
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
import io.rong.message.LocationMessage;

public class LocationMessageItemProvider extends MessageItemProvider implements View.OnLongClickListener, View.OnClickListener{
    /**
     * Left views serve incoming messages and right views outgoing ones. Each side has a map image
     * and a caption that shows the place name.
     */
    private RelativeLayout rl_left;
    private ImageView iv_left_photo;
    private TextView tv_left_msg;
    private RelativeLayout rl_right;
    private ImageView iv_right_photo;
    private TextView tv_right_msg;
    /**
     * These are this class's own copies of the constructor arguments, used by initView and the
     * listeners. They shadow the base class's context and message.
     */
    private Context context;
    private UIMessage uiMessage;
    private String TAG = LocationMessageItemProvider.class.getSimpleName();

    public LocationMessageItemProvider(Context context, UIMessage uiMessage) {
        this.context = context;
        this.uiMessage = uiMessage;
        setContentView(context, uiMessage);
        initView();
    }

    private void initView(){
        // With a non-null root, inflate attaches the location layout to contentView and returns
        // contentView, so these lookups search inside the shared frame.
        View convertView = LayoutInflater.from(context).inflate(R.layout.im_item_location_message, contentView);
        rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
        tv_left_msg = (TextView) convertView.findViewById(R.id.tv_left_msg);
        iv_left_photo = (ImageView) convertView.findViewById(R.id.iv_left_photo);
        rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
        tv_right_msg = (TextView) convertView.findViewById(R.id.tv_right_msg);
        iv_right_photo = (ImageView) convertView.findViewById(R.id.iv_right_photo);

        warning = (ImageView) convertView.findViewById(R.id.iv_warning);
        // progressBar comes from this.convertView, the outer row built by setContentView, while
        // warning was found inside the content frame.
        progressBar = (ProgressBar) this.convertView.findViewById(R.id.pb_progress);

        //设置ProgressBar和警告图标的显示状态
        setWarningAndProgressBar();

        // The cast assumes the content is a LocationMessage; any other type throws
        // ClassCastException.
        LocationMessage locationMessage = (LocationMessage)uiMessage.getContent();
        //判断消息的方向
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            rl_left.setVisibility(View.GONE);
            rl_right.setVisibility(View.VISIBLE);
            // The map image is loaded only when an image URI exists, and the same URI becomes the
            // view's tag. The place-name caption is set even when there is no image.
            if (locationMessage.getImgUri() != null) {
                ResourceUtil.initImageView(context, iv_right_photo, locationMessage.getImgUri());
                iv_right_photo.setTag(locationMessage.getImgUri());
            }
            tv_right_msg.setText(locationMessage.getPoi());
            iv_right_photo.setOnLongClickListener(this);
            iv_right_photo.setOnClickListener(this);
        }else {
            rl_left.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.GONE);
            if (locationMessage.getImgUri() != null) {
                ResourceUtil.initImageView(context, iv_left_photo, locationMessage.getImgUri());
                iv_left_photo.setTag(locationMessage.getImgUri());
            }
            tv_left_msg.setText(locationMessage.getPoi());
            iv_left_photo.setOnLongClickListener(this);
            iv_left_photo.setOnClickListener(this);

            // An incoming message is marked read when its row is built. The local status is
            // changed first and the server update follows, and an already-read message makes no
            // call.
            Message.ReceivedStatus rs = uiMessage.getReceivedStatus();
            boolean isRead = rs.isRead();
            if (!isRead) {
                rs.setRead();
                RongIMClient.getInstance().setMessageReceivedStatus(uiMessage.getMessageId(), rs, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtil.i(TAG, "更新状态成功，aBoolean=" + aBoolean);
                        // A true result flags the conversation list for refresh and broadcasts for
                        // this conversation type. A false result clears the flag and sends no
                        // broadcast.
                        IMConstants.updateConversationList = aBoolean;
                        if (aBoolean){
                            IMEvent.getInstance().sendBroadcast(uiMessage.getConversationType(),false);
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
    public boolean onLongClick(View v) {
        // The title is the option string for public-service conversations. Otherwise it is the
        // sender's non-empty username; a missing id, record or name leaves it null.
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
        // A failed send offers resend at index 0 and delete at index 1. Otherwise delete is the
        // only item, and the listener checks the array length to tell which list it got.
        if (uiMessage.getSentStatus() == Message.SentStatus.FAILED) {
            options = new String[]{context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_resent),
                    context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete)};
        }else{
            options = new String[]{context.getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete)};
        }
        // The dialog uses the pressed view's activity, which must be a FragmentActivity for the
        // cast to succeed.
        ArraysDialogFragment.newInstance(title, options)
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (options.length == 2) {
                            //（2）重发、删除
                            if (which == 0) {
                                LocationMessage locationMessage = (LocationMessage) uiMessage.getContent();
                                // Resend depends on the map image URI, not on the coordinates.
                                // Without an image URI the choice is only logged.
                                if (locationMessage.getImgUri() == null) {
                                    LogUtil.d(TAG, "locationMessage.getImgUri() == null");
                                }else {
                                    //重发消息
                                    isResend = true;
                                    // The replacement message is built from the stored latitude,
                                    // longitude and place name.
                                    LatLngInfo latLngInfo = new LatLngInfo(locationMessage.getLat(), locationMessage.getLng());
                                    String address = locationMessage.getPoi();
                                    LogUtil.d(TAG, "重新发送消息，" + latLngInfo + ",address=" + address);
                                    // isResend was set above, so this delete of the failed
                                    // original shows no toast. The delete and the new send are
                                    // both asynchronous.
                                    RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
                                    IMEvent.getInstance().sendLocationMessage(uiMessage.getConversationType(), uiMessage.getTargetId(), latLngInfo, address);
                                }
                            }
                        }else {
                            //（1）仅删除
                            RongIMClient.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, booleanResultCallback);
                        }
                    }
                })
                .show(((FragmentActivity)v.getContext()).getSupportFragmentManager());
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the content is a LocationMessage. The tap itself is handled by IMEvent
        // with the tapped view and the message.
        LogUtil.d(TAG, "click location:" + ((LocationMessage) uiMessage.getContent()).getPoi());
        IMEvent.getInstance().onMessageClick(context, v, uiMessage);
    }

    /**
     * This handler is shared by dialog deletes. A true result toasts, flags a list refresh and
     * broadcasts, and false or an error toasts a failure. It stays silent while isResend is set,
     * which only setContentView clears.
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
