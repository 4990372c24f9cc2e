/*
 * Builds a chat screen from a layout with two frames, one for message input and one for the
 * message list, each driven by its own helper (MessageInputEvent, MessageListEvent). onCreateView
 * first reads the conversation type and target id from the arguments through getData, then
 * initView hands both frames and those values to the helpers, so getData must run first. The host
 * reaches the helpers through setMessageInputCallback and getMessageListEvent, and onStop tells
 * the input helper the screen is inactive.
 */
package io.rong.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltaria.mxteacher.gardener.R;

import io.rong.imlib.model.Conversation;

public class ConversationFragment extends Fragment{

    private String TAG = ConversationFragment.class.getSimpleName();
    private FrameLayout     fl_message_input;
    private FrameLayout     fl_message_list;
    MessageInputEvent messageInputEvent;
    MessageListEvent  messageListEvent;

    Conversation.ConversationType conversationType;
    private String targetId;
    private String myUserid;

    public ConversationFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the layout's root parameters are not applied here; the
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.im_fragment_conversation, null);
        getData();
        initView(view);
        return view;
    }

    private void initView(View view) {
        fl_message_input = (FrameLayout) view.findViewById(R.id.fl_message_input);
        fl_message_list = (FrameLayout) view.findViewById(R.id.fl_message_list);

        messageInputEvent = new MessageInputEvent(getActivity(),fl_message_input);
        messageInputEvent.setParam(targetId,conversationType);

        messageListEvent = new MessageListEvent(getActivity(),fl_message_list);
        messageListEvent.setParam(targetId,conversationType);

    }

    /**
     * Only takes effect once onCreateView has built messageInputEvent; before that the callback is
     * dropped, not stored for later.
     */
    public void setMessageInputCallback(MessageInputEvent.MessageInputCallback messageInputCallback){
        if (messageInputEvent != null){
            messageInputEvent.setMessageInputCallback(messageInputCallback);
        }
    }

    private void getData() {
        // Default used when there are no arguments or the type string matches none of the four
        // names below; e.g. a bundle without "conversationType" yields null, every equals check
        // fails, and the type stays PRIVATE.
        conversationType = Conversation.ConversationType.PRIVATE;
        Bundle bundle = getArguments();

        if(bundle != null){
            String type = bundle.getString("conversationType");
            if (Conversation.ConversationType.GROUP.getName().equals(type)){
                conversationType = Conversation.ConversationType.GROUP;
            }else if (Conversation.ConversationType.DISCUSSION.getName().equals(type)){
                conversationType = Conversation.ConversationType.DISCUSSION;
            }else if(Conversation.ConversationType.PUBLIC_SERVICE.getName().equals(type)){
                conversationType = Conversation.ConversationType.PUBLIC_SERVICE;
            }else if(Conversation.ConversationType.SYSTEM.getName().equals(type)){
                conversationType = Conversation.ConversationType.SYSTEM;
            }
            // Stays null when the arguments lack "targetId", and that null is passed on to both
            // helpers.
            targetId = bundle.getString("targetId");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public MessageListEvent getMessageListEvent() {
        return messageListEvent;
    }

    private void initFragment(View view) {

    }

    @Override
    public void onStop() {
        messageInputEvent.onInactive(getActivity());
        super.onStop();
    }
}
