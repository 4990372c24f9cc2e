/*
 * Reaches the class contacts screen through the contacts screen's class entry and answers the
 * class list request (cmd 62, action 1). One test lists a parent and a teacher, checks that the
 * request names class 301, and opens a chat with the parent through the row's menu. The other test
 * answers an empty body and waits for an empty view.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The class's contacts (its teachers and pupils' parents), from the contacts' head. */
public class MyClassContactActivityTest extends AppTestCase {

    private static MyClassContactActivity openFromContacts() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyContactActivity.class);
        intent.putExtra("filter", 1);
        MyContactActivity contacts = open(MyContactActivity.class, intent);
        settle();
        tap(contacts.findViewById(R.id.ll_class_contants));
        MyClassContactActivity classContacts = (MyClassContactActivity) openNext(contacts);
        // Returns only once the class list request has gone out, so the tests can answer it and
        // read it back.
        waitForRequest("62", "1");
        return classContacts;
    }

    @Test
    public void listsTheClassAndChatsWithAParent() throws Exception {
        answer("62", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"nickname\":\"何佳妈妈\",\"type\":\"1\",\"tmobile\":\"13900000071\",\"photourl\":\"\",\"stuno\":\"01\"},"
                + "{\"id\":\"2\",\"nickname\":\"许老师\",\"type\":\"2\",\"tmobile\":\"13900000072\",\"photourl\":\"\",\"stuno\":\"\"}]}");
        MyClassContactActivity classContacts = openFromContacts();
        waitFor("the class contacts", () -> screenText(classContacts).contains("何佳妈妈")); // sorted on a thread
        // The request must name class id 301.
        assertTrue(request("62", "1").contains("\"classid\":\"301\""));
        assertTrue(screenText(classContacts).contains("许老师"));

        ListView list = ((PullToRefreshListView) classContacts.findViewById(R.id.listview)).getRefreshableView();
        // Only the visible children are searched. For a row named 何佳妈妈, the loop taps the row to
        // open its menu, then taps the chat item inside that menu.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_friend);
            if (name != null && "何佳妈妈".equals(name.getText().toString())) {
                tap(row); // the row opens its menu
                settle();
                tap(row.findViewById(R.id.item_menu_chat_layout));
            }
        }
        Intent chat = nextStarted(classContacts);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p13900000071", chat.getStringExtra("targetId")); // a parent's number gets the parents' prefix
    }

    @Test
    public void anEmptyClassShowsTheEmptyView() throws Exception {
        answer("62", "1", "{\"code\":\"0\",\"body\":[]}");
        MyClassContactActivity classContacts = openFromContacts();
        // Either of the two empty views counts as the empty class.
        waitFor("the empty class", () -> classContacts.findViewById(R.id.empty_list_item).isShown()
                || classContacts.findViewById(R.id.tv_empty_conversation).isShown());
    }
}
