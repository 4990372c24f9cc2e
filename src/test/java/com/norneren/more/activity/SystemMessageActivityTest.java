/*
 * Tests the system messages screen, opened from the More screen's row. It asks for cmd 73 action
 * 2, lists each message with its time, and shows an empty view in place of the list when the
 * answer holds no messages.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemMessageActivityTest extends SchoolTestCase {

    /**
     * Goes through the More screen so the list opens with the intent that the row builds.
     */
    private static Activity messages() throws Exception {
        loggedIn();
        MoreActivity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_system_message));
        return openNext(more);
    }

    @Test
    public void theSystemMessagesAreListed() throws Exception {
        answer("73", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"content\":\"系统将于今晚升级\",\"msgtype\":\"1\",\"opertime\":\"2026-12-14 18:00\"}]}");
        Activity screen = messages();
        waitForRequest("73", "2");
        settle();
        // The first load is expected to ask for page 1.
        assertTrue(request("73", "2").contains("\"currpage\":\"1\""));
        String text = screenText(screen);
        // The message's opertime is expected as answered, with no reformatting.
        assertTrue(text, text.contains("系统将于今晚升级") && text.contains("2026-12-14 18:00"));
    }

    @Test
    public void noMessagesShowTheEmptyView() throws Exception {
        // An answer with code "0" and an empty body, which is not the same as a failed answer.
        answer("73", "2", "{\"code\":\"0\",\"body\":[]}");
        Activity screen = messages();
        waitForRequest("73", "2");
        settle();
        assertTrue(screen.findViewById(R.id.empty_list_item).isShown());
        // Both views are checked, because an empty view shown over a list that is still shown
        // would also pass the first check alone.
        assertFalse(screen.findViewById(R.id.listview).isShown());
    }
}
