/*
 * Answers a friend request on the screen the conversation list opens from a contact notice,
 * checking the request sent, the friend status stored in the chat info store and the confirmation
 * dialog. openRequest logs in to the app and to chat, then builds the intent with the requester's
 * mobile, the notice's JSON extra and a system conversation. Each test uses its own mobile, so the
 * status one test stores cannot show up in the other.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMInfoProvider;
import io.rong.app.database.UserInfos;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Answering a parent's friend request. The request comes as a contact notice that the chat server pushes; the
 * conversation list opens this screen with the notice's extra, as here.
 */
public class AgreeFriendActivityTest extends AppTestCase {

    /**
     * The extra carries the notice's id and the requester's mobile and name; the name is what the
     * screen shows.
     */
    private static AgreeFriendActivity openRequest(String mobile, String name) throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreeFriendActivity.class);
        intent.putExtra("friendid", mobile);
        intent.putExtra("extra", "{\"id\":\"7701\",\"tomobile\":\"" + mobile + "\",\"name\":\"" + name
                + "\",\"photourl\":\"\",\"type\":\"1\"}");
        intent.putExtra("ConversationType", Conversation.ConversationType.SYSTEM);
        intent.putExtra("ConversationTargetId", mobile);
        return open(AgreeFriendActivity.class, intent);
    }

    @Test
    public void agreeingMakesThemFriendsAndOffersTheChat() throws Exception {
        answer("108", "6", "{\"code\":\"0\"}");
        AgreeFriendActivity agree = openRequest("p13900000081", "宋佳妈妈");
        assertTrue(screenText(agree).contains("宋佳妈妈"));
        tap(agree.findViewById(R.id.agree));
        // The screen sets result code 300 once the answer has been handled, which ends the wait.
        waitFor("the answer", () -> shadowOf(agree).getResultCode() == 300);
        String req = request("108", "6");
        // Agreeing sends operation 2 with the agree message and the requester's mobile.
        assertTrue(req, req.contains("\"operation\":\"2\"") && req.contains("\"message\":\"同意加为好友\"")
                && req.contains("\"tomobile\":\"p13900000081\""));
        // The chat info store keys the pair by the requester's mobile and the teacher's id, which
        // is MOBILE with a t in front; status 1 marks them as friends.
        UserInfos friend = IMInfoProvider.getInstance().queryUserInfos("p13900000081", "t" + MOBILE);
        assertEquals("1", friend.getStatus());
        assertTrue(SearchFriendResultActivityTest.dialogText(ShadowDialog.getLatestDialog())
                .contains(agree.getString(R.string.add_friend_successfully)));
    }

    @Test
    public void refusingKeepsThemApart() throws Exception {
        answer("108", "6", "{\"code\":\"0\"}");
        AgreeFriendActivity agree = openRequest("p13900000082", "唐果爸爸");
        tap(agree.findViewById(R.id.reject));
        waitFor("the answer", () -> shadowOf(agree).getResultCode() == 300);
        // Refusing sends operation 3, and the store then holds status 2 for the pair.
        assertTrue(request("108", "6").contains("\"operation\":\"3\""));
        assertEquals("2", IMInfoProvider.getInstance().queryUserInfos("p13900000082", "t" + MOBILE).getStatus());
        assertTrue(SearchFriendResultActivityTest.dialogText(ShadowDialog.getLatestDialog())
                .contains(agree.getString(R.string.refuse_successfully)));
    }
}
