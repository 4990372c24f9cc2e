/*
 * Robolectric tests of the chat tab NewConversationActivity. The static helpers set up the chat
 * client's state before the tab opens. receiveFrom connects as another user, sends texts and
 * connects the teacher again. answeredBy feeds a contact notice straight into IMEvent.
 * contactsLoaded runs LemiService against a canned contacts answer. The tests follow one order:
 * loggedIn, the teacher's chat login, incoming messages or notices, the contacts, then
 * openChatTab. They then check the listed names, last messages and unread counts, the search
 * filter, opening a chat, the stored friend status and the empty text.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.service.LemiService;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMEvent;
import io.rong.app.IMInfoProvider;
import io.rong.app.database.UserInfos;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat tab: conversations with their unread counts, opening one. */
public class NewConversationActivityTest extends AppTestCase {

    /** The chat login that the login screen makes with the token of the login answer. */
    static void chatLoggedIn() {
        // The teacher's chat user id is "t" followed by the login mobile; ChatActivityTest uses
        // the same id.
        RongIMClient.connect("t" + MOBILE, null);
    }

    /** A user of the chat sends these texts to the teacher; the teacher is connected again afterwards. */
    static void receiveFrom(String userId, String... texts) {
        // Sending happens while connected as userId, so each text arrives in the teacher's private
        // conversation with that user.
        RongIMClient.connect(userId, null);
        for (String text : texts) {
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "t" + MOBILE,
                    TextMessage.obtain(text), null, null, null, null);
        }
        // Without this the caller would remain connected as the sender.
        chatLoggedIn();
    }

    /** A user answers the teacher's friend request: the chat server's contact notice, its extra "2" (agreed) or "3" (refused). */
    private static void answeredBy(String userId, String name, String extra) {
        // Builds the notice by hand: a Parcel is read back by position, so the fields are written
        // in the order that createFromParcel reads them.
        Parcel p = Parcel.obtain();
        p.writeParcelable(new UserInfo(userId, name, null), 0);
        // The answer code goes both into the operation and into the extra.
        for (String field : new String[] {extra, userId, "t" + MOBILE, "", extra}) {
            p.writeString(field); // operation, source, target, message, extra
        }
        // Rewinds the parcel so that reading starts at the UserInfo.
        p.setDataPosition(0);
        Message notice = new Message();
        notice.setConversationType(Conversation.ConversationType.SYSTEM);
        notice.setTargetId(userId);
        notice.setSenderUserId(userId);
        notice.setMessageDirection(Message.MessageDirection.RECEIVE);
        notice.setContent(ContactNotificationMessage.CREATOR.createFromParcel(p));
        // Delivered as a received system message from the user, the same way as a pushed one.
        IMEvent.getInstance().onReceived(notice, 0); // as the chat server pushes it to the connected teacher
    }

    /** The service that the home screen starts loads the contacts, after which the chat list may show. */
    static void contactsLoaded(String friendsJson) throws Exception {
        // Wraps the friends array in an answer with code "0"; for example "[]" gives a contacts
        // answer with no friends.
        contactsAnswered("{\"code\":\"0\",\"friend\":" + friendsJson + "}");
    }

    /** The same with the whole answer of the contacts (cmd 67 action 1): groups and friends. */
    static void contactsAnswered(String json) throws Exception {
        answer("67", "1", json);
        // Creates the service and starts it with flags 0 and start id 1, which makes it request
        // the contacts.
        Robolectric.buildService(LemiService.class).create().startCommand(0, 1);
        // Waits until the contacts request has gone out, then settles so its answer is handled
        // before the tab opens.
        waitForRequest("67", "1");
        settle();
    }

    private static NewConversationActivity openChatTab() throws Exception {
        NewConversationActivity tab = open(NewConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class));
        settle();
        return tab;
    }

    @Test
    public void listsConversationsWithFriendNamesAndUnreadCounts() throws Exception {
        loggedIn();
        chatLoggedIn();
        // Two texts from one user make one conversation whose last message is the second text.
        receiveFrom("p13900000001", "明天家长会几点开始？", "孩子今天请假一天");
        contactsLoaded("[{\"tomobile\":\"p13900000001\",\"friendname\":\"李明妈妈\",\"grouptype\":\"0\",\"friendtype\":\"1\"}]");
        NewConversationActivity tab = openChatTab();
        String text = screenText(tab);
        assertTrue(text, text.contains("李明妈妈"));
        assertTrue(text, text.contains("孩子今天请假一天"));
        // The unread count 2 stands alone on its own line of the screen text.
        assertTrue(text, text.contains("\n2\n"));
    }

    @Test
    public void tappingAConversationOpensItsChat() throws Exception {
        loggedIn();
        chatLoggedIn();
        receiveFrom("p13900000002", "老师您好");
        contactsLoaded("[{\"tomobile\":\"p13900000002\",\"friendname\":\"张华爸爸\",\"grouptype\":\"0\",\"friendtype\":\"1\"}]");
        NewConversationActivity tab = openChatTab();
        // The pull-to-refresh widget wraps the ListView that holds the rows.
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_conversation)).getRefreshableView();
        // Rows come after the list's header views, so the first conversation is the child at the
        // header count.
        int row = list.getHeaderViewsCount();
        tap(list.getChildAt(row));
        Activity chat = openNext(tab);
        assertTrue(chat instanceof ChatActivity);
        settle();
        String text = screenText(chat);
        assertTrue(text, text.contains("张华爸爸"));
        assertTrue(text, text.contains("老师您好"));
    }

    @Test
    public void theSearchBoxFiltersByNameOrMessage() throws Exception {
        loggedIn();
        chatLoggedIn();
        receiveFrom("p13900000003", "下午我来接孩子");
        receiveFrom("p13900000004", "作业已经完成了");
        contactsLoaded("[{\"tomobile\":\"p13900000003\",\"friendname\":\"刘洋妈妈\",\"grouptype\":\"0\",\"friendtype\":\"1\"},"
                + "{\"tomobile\":\"p13900000004\",\"friendname\":\"陈晨爸爸\",\"grouptype\":\"0\",\"friendtype\":\"1\"}]");
        NewConversationActivity tab = openChatTab();
        EditText keywords = (EditText) tab.findViewById(R.id.et_keywords);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_keywords).getVisibility());
        // "作业" occurs only in the second user's last message, so the filter matches message text
        // as well as names.
        keywords.setText("作业");
        settle();
        String text = screenText(tab);
        assertTrue(text, text.contains("陈晨爸爸") && !text.contains("刘洋妈妈"));
        // "刘洋" occurs only in the first friend's name, so that name alone remains.
        keywords.setText("刘洋");
        settle();
        text = screenText(tab);
        assertTrue(text, text.contains("刘洋妈妈") && !text.contains("陈晨爸爸"));
        // A keyword that matches neither conversation shows the no-result text, and the search row
        // stays visible.
        keywords.setText("家访");
        settle();
        assertTrue(screenText(tab).contains(tab.getString(R.string.not_search_result)));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_keywords).getVisibility());
    }

    @Test
    public void tappingAFoundConversationOpensThatChat() throws Exception {
        loggedIn();
        chatLoggedIn();
        receiveFrom("p13900000005", "下午我来接孩子");
        receiveFrom("p13900000006", "作业已经完成了");
        contactsLoaded("[{\"tomobile\":\"p13900000005\",\"friendname\":\"王芳妈妈\",\"grouptype\":\"0\",\"friendtype\":\"1\"},"
                + "{\"tomobile\":\"p13900000006\",\"friendname\":\"赵磊爸爸\",\"grouptype\":\"0\",\"friendtype\":\"1\"}]");
        NewConversationActivity tab = openChatTab();
        ((EditText) tab.findViewById(R.id.et_keywords)).setText("王芳");
        settle();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_conversation)).getRefreshableView();
        // After filtering by "王芳" the first row below the headers is that conversation.
        tap(list.getChildAt(list.getHeaderViewsCount()));
        Activity chat = openNext(tab);
        assertTrue(chat instanceof ChatActivity);
        settle();
        String text = screenText(chat);
        assertTrue(text, text.contains("王芳妈妈") && !text.contains("赵磊爸爸"));
    }

    @Test
    public void anAnsweredFriendRequestIsKeptAsFriendOrRefused() throws Exception {
        loggedIn();
        chatLoggedIn();
        answeredBy("p13900000007", "孙丽妈妈", "2");
        answeredBy("p13900000008", "钱进爸爸", "3");
        // An agreed request ("2") is stored for the teacher under the user's name with status "1".
        UserInfos friend = IMInfoProvider.getInstance().queryUserInfos("p13900000007", "t" + MOBILE);
        assertEquals("孙丽妈妈", friend.getUsername());
        assertEquals("1", friend.getStatus());
        // A refused request ("3") is stored with status "2".
        assertEquals("2", IMInfoProvider.getInstance().queryUserInfos("p13900000008", "t" + MOBILE).getStatus());
    }

    @Test
    public void withoutConversationsShowsTheEmptyText() throws Exception {
        loggedIn();
        RongIMClient.connect("t13800138999", null); // a teacher who has no chats yet
        contactsLoaded("[]");
        NewConversationActivity tab = openChatTab();
        String text = screenText(tab);
        assertTrue(text, text.contains(tab.getString(R.string.no_chat_message_now)));
        // With no conversations the search row is gone, unlike in the search test, where it is
        // visible.
        assertEquals(View.GONE, tab.findViewById(R.id.rl_keywords).getVisibility());
    }
}
