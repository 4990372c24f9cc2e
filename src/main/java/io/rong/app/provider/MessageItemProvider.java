/*
 * Builds the common chat row: an avatar on either side, a sender name, a timestamp and an empty
 * content frame, all filled from one UIMessage. The providers call setContentView first, then
 * inflate their own layout into contentView. They assign warning and progressBar before calling
 * setWarningAndProgressBar, which reads those two fields and the message's sent status.
 * getConvertView returns the finished row. isResend is cleared on every setContentView, and the
 * providers' delete callbacks read it.
 */
package io.rong.app.provider;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.IMEvent;
import io.rong.app.database.UserInfos;
import io.rong.app.model.UIMessage;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class MessageItemProvider {
    private String TAG = MessageItemProvider.class.getSimpleName();
    private UIMessage uiMessage;
    protected Context context;
    /**
     * These fields are package-private so the providers in this package can reach convertView and
     * contentView and assign warning and progressBar directly.
     */
    View convertView;
    DisplayImageOptions displayImageOptions;
    TextView nameView;
    FrameLayout contentView;
    ImageView leftIconView;
    ImageView rightIconView;
    TextView tvTime;
    ImageView warning;
    TextView tv_right_msg;
    ProgressBar progressBar;
    /**
     * isResend suppresses delete toasts in the providers while a resend replaces a failed message.
     */
    boolean isResend = false;


    public void setContentView(Context context, UIMessage uiMessage) {
        this.context = context;
        this.uiMessage = uiMessage;
        displayImageOptions = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo2);
        // Clearing isResend here is what turns delete toasts back on for this instance.
        isResend = false;

        initView();
    }

    private void initView(){
        // The row is inflated with no parent, so it stands alone until some container attaches the
        // view returned by getConvertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.im_item_message, null);
        leftIconView = (ImageView) convertView.findViewById(R.id.iv_left_head);
        rightIconView = (ImageView) convertView.findViewById(R.id.iv_right_head);
        nameView = (TextView) convertView.findViewById(R.id.tv_title);
        contentView = (FrameLayout) convertView.findViewById(R.id.fl_content);
        tvTime = (TextView) convertView.findViewById(R.id.tv_time);

        // A null message gives a hidden row with none of its views filled.
        if (uiMessage == null) {
            convertView.setVisibility(View.GONE);
        }else {
            // userInfo must be non-null, because both direction branches read its portrait and
            // group rows read its name.
            final UserInfos userInfo = uiMessage.getUserInfo();
            uiMessage.getContent();
            final Conversation.ConversationType  conversationType = uiMessage.getMessage().getConversationType();

            // The sender name is shown only in group and discussion conversations. In one-to-one
            // and other types it is removed from the layout.
            if (Conversation.ConversationType.GROUP == conversationType || Conversation.ConversationType.DISCUSSION == conversationType ){
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(userInfo.getUsername());
            }else{
                nameView.setVisibility(View.GONE);
            }
            String time;
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                // INVISIBLE rather than GONE keeps the unused avatar's space, so bubbles on both
                // sides keep the same offset.
                leftIconView.setVisibility(View.INVISIBLE);
                rightIconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userInfo.getPortrait(), rightIconView, displayImageOptions);
                // Outgoing rows show the sent time and incoming rows the received time, both
                // formatted with the same date-time pattern.
                time = Util.strToDate(0, uiMessage.getSentTime(), "yyyy-MM-dd HH:mm:ss");
                nameView.setGravity(Gravity.RIGHT | Gravity.CENTER);
                // A tap on the avatar passes the conversation type and the sender's UserInfos to
                // IMEvent.
                rightIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IMEvent.getInstance().onUserPortraitClick(context, conversationType, userInfo);
                    }
                });
            }else{
                leftIconView.setVisibility(View.VISIBLE);
                rightIconView.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(userInfo.getPortrait(), leftIconView, displayImageOptions);
                time = Util.strToDate(0, uiMessage.getReceivedTime(), "yyyy-MM-dd HH:mm:ss");
                nameView.setGravity(Gravity.LEFT | Gravity.CENTER);
                leftIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IMEvent.getInstance().onUserPortraitClick(context, conversationType, userInfo);
                    }
                });
            }
            tvTime.setText(time);
        }
    }

    protected void setChildView(){}

    public View getConvertView() {
        return convertView;
    }

    /**
     * This method only logs until both warning and progressBar are assigned, so callers must set
     * them before calling it.
     */
    public void setWarningAndProgressBar(){
        if (warning != null && progressBar != null) {
            // Incoming messages never show the spinner, the warning icon or the percent caption.
            if (uiMessage.getMessageDirection() != Message.MessageDirection.SEND){
                progressBar.setVisibility(View.GONE);
                warning.setVisibility(View.GONE);

                if (tv_right_msg != null) tv_right_msg.setVisibility(View.GONE);
            }else {
                if(uiMessage.getSentStatus() == Message.SentStatus.SENDING){
                    progressBar.setVisibility(View.VISIBLE);
                    warning.setVisibility(View.GONE);

                    if (tv_right_msg != null) {
                        // The percent caption shows only up to 99. For example, progress 42 shows
                        // "42%", while 100 hides the caption and the spinner stays visible.
                        int progress = IMConstants.getProgress(uiMessage.getMessageId());
                        if (progress <= 99) {
                            tv_right_msg.setVisibility(View.VISIBLE);
                            tv_right_msg.setText(progress + "%");
                        }else{
                            tv_right_msg.setVisibility(View.GONE);
                        }
                    }
                } else if (uiMessage.getSentStatus() == Message.SentStatus.FAILED) {
                    // A failed send shows the warning icon in place of the spinner; the providers
                    // offer resend only for this status.
                    progressBar.setVisibility(View.GONE);
                    warning.setVisibility(View.VISIBLE);
                    if (tv_right_msg != null) tv_right_msg.setVisibility(View.GONE);
                }else if (uiMessage.getSentStatus() == Message.SentStatus.SENT){
                    progressBar.setVisibility(View.GONE);
                    warning.setVisibility(View.GONE);
                    if (tv_right_msg != null) tv_right_msg.setVisibility(View.GONE);
                }else{
                    // Every status other than sending and failed, SENT included, hides both
                    // indicators and the caption.
                    progressBar.setVisibility(View.GONE);
                    warning.setVisibility(View.GONE);
                    if (tv_right_msg != null) tv_right_msg.setVisibility(View.GONE);
                }
            }
        }else {
            LogUtil.d(TAG,"warning = null or progressBar = null");
        }
    }
}
