/*
 * Robolectric tests of ChatActivity for one private chat. Each test logs in, connects the chat
 * client as the teacher and opens the activity with the intent that openChat builds. It then
 * drives the input box, the send and menu buttons or the friend card, and checks the screen, the
 * soft keyboard, the next started intent, or the messages that the chat client holds for the
 * conversation.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import io.rong.imlib.model.Message;

/** A private chat: sending a text, the other user's card. */
public class ChatActivityTest extends AppTestCase {

    /** The intent that the conversation list builds for a private chat. */
    private static ChatActivity openChat(String targetId, String title) {
        // The activity reads these two extras; the stranger test passes a null title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        return open(ChatActivity.class, intent);
    }

    /**
     * Returns the texts of up to 50 latest messages in the current user's private conversation
     * with targetId.
     */
    private static List<String> texts(String targetId) {
        List<String> texts = new ArrayList<>();
        // The list is returned as it stands when getLatestMessages returns, so it holds only what
        // onSuccess added by then.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 50,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (Message m : messages) {
                            // Each message is cast to a TextMessage, so a stored message of
                            // another kind would throw here.
                            texts.add(((TextMessage) m.getContent()).getContent());
                        }
                    }

                    // An error leaves the list empty, which reads the same as a conversation with
                    // no messages.
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        return texts;
    }

    @Test
    public void sendsATextAndShowsIt() throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        ChatActivity chat = openChat("p13900000011", "王芳妈妈");
        settle();
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        tap(input);
        input.setText("明天上午九点开家长会");
        settle(); // the send button shows once there is text
        tap(chat.findViewById(R.id.btn_send));
        settle();
        // A sent text clears the input box.
        assertEquals("", input.getText().toString());
        String text = screenText(chat);
        assertTrue(text, text.contains("明天上午九点开家长会"));
        // Exactly one message in the teacher's conversation with the parent, so the text was
        // stored once.
        assertEquals(1, texts("p13900000011").size());
        RongIMClient.connect("p13900000011", null); // the parent has it
        // While connected as the parent, the conversation with the teacher holds the same text.
        assertTrue(texts("t" + MOBILE).contains("明天上午九点开家长会"));
        // Connects the teacher again so the chat client is back on the teacher's side.
        NewConversationActivityTest.chatLoggedIn();
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        ChatActivity chat = openChat("p13900000012", "赵强爸爸");
        settle();
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        tap(input);
        input.setText("好");
        // Typing and then wiping the box must leave it in its empty state.
        input.setText(""); // typed and wiped again
        settle();
        assertFalse(chat.findViewById(R.id.btn_send).isShown()); // no send button for an empty box
        assertTrue(texts("p13900000012").isEmpty());
    }

    @Test
    public void theVoiceButtonPutsTheKeyboardAwayAndTheKeyboardButtonBringsItBack() throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        ChatActivity chat = openChat("p13900000014", "周敏妈妈");
        settle();
        InputMethodManager imm = (InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(Shadows.shadowOf(imm).isSoftInputVisible()); // the chat opens for typing
        // The menu button switches from typing to the talk button and hides the keyboard; a second
        // tap switches back.
        tap(chat.findViewById(R.id.ib_menu));
        assertTrue(chat.findViewById(R.id.btn_talk).isShown());
        assertFalse(Shadows.shadowOf(imm).isSoftInputVisible());
        tap(chat.findViewById(R.id.ib_menu));
        assertTrue(chat.findViewById(R.id.et_input).isShown());
        assertTrue(Shadows.shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void aStrangerIsLookedUpAndHisCardOpens() throws Exception {
        // The canned answer to the lookup by mobile (cmd 108 action 7): one user with an id, a
        // name and an empty photo.
        answer("108", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"5501\",\"name\":\"陈静\",\"photourl\":\"\","
                + "\"mobile\":\"p13900000013\",\"address\":\"深圳市南山区\"}]}");
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        // With no title the chat has no name for the other user, and the lookup runs.
        ChatActivity chat = openChat("p13900000013", null);
        View card = chat.findViewById(R.id.iv_friendInfo);
        // The lookup answers asynchronously, so the card is polled until it becomes visible.
        waitFor("the stranger's card", () -> card.getVisibility() == View.VISIBLE);
        String req = request("108", "7");
        // The lookup asks by the other user's mobile with type "1".
        assertTrue(req, req.contains("\"mobile\":\"p13900000013\"") && req.contains("\"type\":\"1\""));
        tap(card);
        Intent next = nextStarted(chat);
        // The card opens JoinFriendActivity with the looked-up name and id.
        assertEquals(JoinFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("陈静", next.getStringExtra("friendName"));
        assertEquals("5501", next.getStringExtra("id"));
    }
}
