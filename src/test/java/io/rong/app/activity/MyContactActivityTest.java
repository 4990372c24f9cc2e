/*
 * Opens the contacts screen from one of the two entries at the head of the chat tab, after the
 * contacts answer has loaded two teachers and one parent. The helper waits until a given name is
 * on screen. The tests check that each entry lists only its own kind, that a parent's row menu
 * opens a chat with that row's id and name, and that the search box narrows the list by name down
 * to the not-found text.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The teachers' and parents' contacts that the chat tab's head opens. */
public class MyContactActivityTest extends AppTestCase {

    /**
     * Entries with friendtype 2 are the two teachers that the teachers entry must list; friendtype
     * 1 is the parent. Their tomobile values carry the 't' and 'p' prefixes to match.
     */
    private static final String FRIENDS = "[{\"tomobile\":\"t13900000041\",\"friendname\":\"吴老师\",\"grouptype\":\"0\",\"friendtype\":\"2\"},"
            + "{\"tomobile\":\"t13900000042\",\"friendname\":\"郑老师\",\"grouptype\":\"0\",\"friendtype\":\"2\"},"
            + "{\"tomobile\":\"p13900000043\",\"friendname\":\"冯雪妈妈\",\"grouptype\":\"0\",\"friendtype\":\"1\"}]";

    /** Taps the contacts entry (teachers or parents) at the head of the chat list. */
    private static MyContactActivity openFromChatTab(int entry, String shown) throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        NewConversationActivityTest.contactsLoaded(FRIENDS);
        NewConversationActivity tab = open(NewConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class));
        settle();
        tap(tab.findViewById(entry));
        MyContactActivity contacts = (MyContactActivity) openNext(tab);
        waitFor("the contacts", () -> screenText(contacts).contains(shown)); // read from the database on a thread
        return contacts;
    }

    @Test
    public void theTeachersEntryListsOnlyTeachers() throws Exception {
        MyContactActivity contacts = openFromChatTab(R.id.ll_head_teacher_contants, "吴老师");
        String text = screenText(contacts);
        assertTrue(text, text.contains(contacts.getString(R.string.teacher_contact)));
        assertTrue(text, text.contains("吴老师") && text.contains("郑老师"));
        assertFalse(text, text.contains("冯雪妈妈"));
    }

    @Test
    public void theParentsEntryListsParentsAndOpensAChat() throws Exception {
        MyContactActivity contacts = openFromChatTab(R.id.ll_head_parent_contants, "冯雪妈妈");
        String text = screenText(contacts);
        assertTrue(text, text.contains("冯雪妈妈"));
        assertFalse(text, text.contains("吴老师"));
        ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.listview)).getRefreshableView();
        // This is the first row below the headers. The parents' list holds only 冯雪妈妈, so the row
        // is hers.
        int pos = list.getHeaderViewsCount();
        View row = list.getChildAt(pos);
        tap(row); // the row opens its menu
        settle();
        // The tap must open the row's menu group before its chat item can be tapped.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_menu_group).getVisibility());
        tap(row.findViewById(R.id.item_menu_chat_layout));
        Intent chat = nextStarted(contacts);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target is the contact's tomobile as stored, prefix included, and its title is
        // the friend name.
        assertEquals("p13900000043", chat.getStringExtra("targetId"));
        assertEquals("冯雪妈妈", chat.getStringExtra("title"));
    }

    @Test
    public void theSearchBoxFiltersByName() throws Exception {
        MyContactActivity contacts = openFromChatTab(R.id.ll_head_teacher_contants, "吴老师");
        ((EditText) contacts.findViewById(R.id.et_keywords)).setText("郑");
        // '郑' matches only 郑老师, so the wait ends once 吴老师 has gone from the screen.
        waitFor("the filtered list", () -> !screenText(contacts).contains("吴老师"));
        assertTrue(screenText(contacts).contains("郑老师"));
        ((EditText) contacts.findViewById(R.id.et_keywords)).setText("陈");
        // '陈' matches no teacher, so the not-found text is shown.
        waitFor("the empty search", () -> screenText(contacts).contains(contacts.getString(R.string.not_search_result)));
    }
}
