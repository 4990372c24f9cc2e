/*
 * Drives the friend-search screen under Robolectric. Two tests reach it from the chat tab through
 * openFromChatTab, and one reaches it from the More tab. Where a search runs, the server's reply
 * to request "108", "5" is set with answer() before the screen opens. The test then checks the
 * activity started next, the request the app sent, or the dialog shown in its place.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;

import com.norneren.more.activity.MoreActivity;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Looking for a friend from the chat tab's add menu. */
public class SearchFriendActivityTest extends AppTestCase {

    /**
     * Both logins happen before the chat tab opens. The helper taps the tab's add button, then the
     * add item in the menu that pops up, and casts whatever activity starts next, so it fails with
     * ClassCastException if that is not the search screen.
     */
    private static SearchFriendActivity openFromChatTab() throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        NewConversationActivity tab = open(NewConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class));
        tap(tab.findViewById(R.id.friends_add));
        // The menu is in a window of its own, not in the tab's view tree, so it is looked for
        // among the window manager's views; the last in the list is taken as the newest window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(tab.getWindowManager())).getViews();
        tap(windows.get(windows.size() - 1).findViewById(R.id.tv_addfriend)); // the add menu
        return (SearchFriendActivity) openNext(tab);
    }

    @Test
    public void searchesTheNumberAndShowsWhoMatches() throws Exception {
        answer("108", "5", "{\"code\":\"0\",\"body\":[{\"id\":\"6601\",\"type\":\"1\",\"photourl\":\"\",\"mobile\":\"p13900000021\","
                + "\"name\":\"周婷妈妈\",\"address\":\"深圳市\"}]}");
        SearchFriendActivity search = openFromChatTab();
        ((EditText) search.findViewById(R.id.et_search_friend)).setText(" 13900000021 ");
        tap(search.findViewById(R.id.tv_search_friend));
        Activity result = openNext(search);
        assertTrue(result instanceof SearchFriendResultActivity);
        // The results arrive asynchronously, so the name is polled for rather than read once.
        waitFor("the people found", () -> screenText(result).contains("周婷妈妈"));
        assertTrue(request("108", "5"), request("108", "5").contains("\"mobile\":\"13900000021\""));
    }

    @Test
    public void anEmptySearchAsksForANumber() throws Exception {
        SearchFriendActivity search = openFromChatTab();
        tap(search.findViewById(R.id.tv_search_friend));
        // With the field empty nothing may start; a tip dialog comes instead.
        assertNull(shadowOf(search).getNextStartedActivity());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(SearchFriendResultActivityTest.dialogText(tip).contains(search.getString(R.string.im_please_input_friend_keyword)));
    }

    @Test
    public void theMoreTabRecommendsTheAppUnderItsOwnTitleWithoutTheScanner() throws Exception {
        loggedIn();
        MoreActivity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_sendToFriend));
        SearchFriendActivity search = (SearchFriendActivity) openNext(more);
        String text = screenText(search);
        assertTrue(text, text.contains(search.getString(R.string.more_my_send_to_friend)));
        // isShown is false if this view or any of its ancestors is not visible.
        assertFalse(search.findViewById(R.id.tv_search_friend_scan).isShown());
    }
}
