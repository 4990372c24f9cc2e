/*
 * Opens the found person's card (JoinFriendActivity) with the extras a search result gives, taps
 * its add button and takes the JoinFriendSignActivity it starts. Pressing send posts the friend
 * request (cmd 108, action 6). The first test answers success and checks the request fields, the
 * success dialog, result code 300 and the pending friend that IMInfoProvider stored. The second
 * test answers code 1028 and checks for the already-a-friend dialog.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMInfoProvider;
import io.rong.app.database.UserInfos;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Asking a parent found by the search to be a friend. */
public class JoinFriendSignActivityTest extends AppTestCase {

    /** The found person's card, as the search result opens it, and its add button. */
    private static JoinFriendSignActivity openFromCard(String mobile, String name) throws Exception {
        // The card gets the bare number as friendid, with type 1 and hide false. The request
        // checked below is expected to carry that number with a 'p' prefix.
        loggedIn();
        Intent card = new Intent(RuntimeEnvironment.getApplication(), JoinFriendActivity.class);
        card.putExtra("id", "6621");
        card.putExtra("friendid", mobile);
        card.putExtra("friendName", name);
        card.putExtra("mPhotourl", "");
        card.putExtra("type", "1");
        card.putExtra("address", "");
        card.putExtra("hide", false);
        JoinFriendActivity join = open(JoinFriendActivity.class, card);
        tap(join.findViewById(R.id.join));
        return (JoinFriendSignActivity) openNext(join);
    }

    @Test
    public void sendsTheRequestWithTheTeachersWordsAndKeepsThePendingFriend() throws Exception {
        answer("108", "6", "{\"code\":\"0\"}");
        JoinFriendSignActivity sign = openFromCard("13900000061", "林可妈妈");
        ((EditText) sign.findViewById(R.id.et_message)).setText("我是一年级(1)班王老师");
        tap(sign.findViewById(R.id.search));
        // Result code 300 is what the test expects once the request is accepted, so waiting on it
        // waits for the answer to be handled.
        waitFor("the request to be accepted", () -> shadowOf(sign).getResultCode() == 300);
        settle();
        String req = request("108", "6");
        // The message is a fixed lead-in followed by the typed words. The tomobile 'p13900000061'
        // shows the prefix added to the card's bare number.
        assertTrue(req, req.contains("\"tomobile\":\"p13900000061\"") && req.contains("\"type\":\"1\"")
                && req.contains("\"message\":\"请求加为好友，并说：我是一年级(1)班王老师\"") && req.contains("\"friendname\":\"林可妈妈\""));
        assertTrue(SearchFriendResultActivityTest.dialogText(ShadowDialog.getLatestDialog())
                .contains(sign.getString(R.string.request_add_friend_send_success)));
        assertEquals(300, shadowOf(sign).getResultCode());
        // The pending friend is looked up by the bare number and the teacher's chat id, 't' plus
        // MOBILE. It must have the name from the card and status 0.
        UserInfos pending = IMInfoProvider.getInstance().queryUserInfos("13900000061", "t" + MOBILE);
        assertEquals("林可妈妈", pending.getUsername());
        assertEquals("0", pending.getStatus());
    }

    @Test
    public void aFriendAlreadyIsSaidSo() throws Exception {
        answer("108", "6", "{\"code\":\"1028\"}");
        JoinFriendSignActivity sign = openFromCard("13900000062", "黄磊爸爸");
        tap(sign.findViewById(R.id.search));
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && SearchFriendResultActivityTest
                .dialogText(ShadowDialog.getLatestDialog()).contains(sign.getString(R.string.friend_exist)));
        // With nothing typed, the message is the lead-in alone.
        assertTrue(request("108", "6").contains("\"message\":\"请求加为好友\""));
    }
}
