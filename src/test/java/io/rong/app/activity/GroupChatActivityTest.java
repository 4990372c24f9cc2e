/*
 * Creates a group conversation the way a parent's message would. The contacts answer (cmd 67,
 * action 1) gives the group's id and name; then a parent connects, joins g3011 and sends a text.
 * The teacher connects again before the tab opens. The tab's row for the group must show that text
 * and an unread count of 1. Tapping the row opens GroupChatActivity, which shows the message and
 * then shows the teacher's reply once it is sent.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A class group's chat: listed under its name in the chat tab, opened, written to. */
public class GroupChatActivityTest extends AppTestCase {

    @Test
    public void aGroupMessageIsListedUnderTheGroupAndAnsweredThere() throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        NewConversationActivityTest.contactsAnswered("{\"code\":\"0\",\"group\":[{\"groupid\":\"g3011\",\"groupname\":\"一年级(1)班家长群\",\"photourl\":\"\",\"type\":\"1\"}],"
                + "\"friend\":[]}");
        // a parent of the group writes to it
        RongIMClient.connect("p13900000051", null);
        RongIMClient.getInstance().joinGroup("g3011", "一年级(1)班家长群", null);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, "g3011",
                TextMessage.obtain("明天的运动会需要带什么？"), null, null, null, null);
        // Switches back to the teacher, who must be the one connected when the tab opens.
        NewConversationActivityTest.chatLoggedIn();

        NewConversationActivity tab = open(NewConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class));
        settle();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_conversation)).getRefreshableView();
        View row = null;
        int pos = -1;
        // The loop starts after the list's header views. It keeps the last visible row whose title
        // is the group's name, together with that row's child index.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_conversation_title);
            if (title != null && "一年级(1)班家长群".equals(title.getText().toString())) {
                row = list.getChildAt(i);
                pos = i;
            }
        }
        assertTrue(screenText(tab), row != null);
        assertEquals("明天的运动会需要带什么？", ((TextView) row.findViewById(R.id.tv_conversation_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_conversation_unread)).getText().toString());

        // With the list at its top, getFirstVisiblePosition is 0, so this is the row found above.
        tap(list.getChildAt(pos - list.getFirstVisiblePosition()));
        Activity chat = openNext(tab);
        assertTrue(chat instanceof GroupChatActivity);
        settle();
        assertTrue(screenText(chat).contains("明天的运动会需要带什么？"));
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        tap(input);
        input.setText("带运动鞋和水杯");
        settle(); // the send button shows once there is text
        tap(chat.findViewById(R.id.btn_send));
        settle();
        assertTrue(screenText(chat).contains("带运动鞋和水杯"));
    }
}
