/*
 * Opens the group screen with a groupid, as the group search's results do. It answers the group
 * lookup (cmd 109, action 1) with one group and one member, then taps join, which sends cmd 109,
 * action 5. An accepted join must finish the screen with result 200 and leave the group's name
 * stored by IMInfoProvider for the teacher. A refusal (code 1001) must show the apply-failed
 * dialog and keep the screen open.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMInfoProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Joining a group that the group search found. */
public class JoinGroupActivityTest extends AppTestCase {

    /**
     * The lookup answer carries the group's details under groupdetail and its members under
     * friends. The tests read back the group name and the member 罗老师.
     */
    private static final String GROUP = "{\"code\":\"0\",\"groupdetail\":[{\"groupid\":\"g5021\",\"groupname\":\"二年级语文教研组\","
            + "\"introduction\":\"语文老师交流\",\"opertime\":\"2026-09-01 08:00:00\",\"photourl\":\"\"}],"
            + "\"friends\":[{\"id\":\"1\",\"name\":\"罗老师\",\"roles\":\"2\",\"type\":\"2\",\"mobile\":\"t13900000091\",\"groupid\":\"g5021\",\"photourl\":\"\"}]}";

    /** The intent that the group search's result list builds. */
    private static JoinGroupActivity openGroup() throws Exception {
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinGroupActivity.class);
        intent.putExtra("groupid", "g5021");
        JoinGroupActivity join = open(JoinGroupActivity.class, intent);
        // Waits until the lookup answer has put the group's name on screen, before any test taps
        // join.
        waitFor("the group", () -> screenText(join).contains("二年级语文教研组"));
        return join;
    }

    @Test
    public void showsTheGroupAndJoinsIt() throws Exception {
        answer("109", "1", GROUP);
        answer("109", "5", "{\"code\":\"0\"}");
        JoinGroupActivity join = openGroup();
        assertTrue(request("109", "1").contains("\"groupid\":\"g5021\""));
        assertTrue(screenText(join).contains("罗老师"));
        tap(join.findViewById(R.id.join));
        waitFor("the group joined", join::isFinishing);
        String req = request("109", "5");
        // The join request names the group and the teacher's MOBILE as it stands, with no prefix.
        assertTrue(req, req.contains("\"groupid\":\"g5021\"") && req.contains("\"mobile\":\"" + MOBILE + "\""));
        assertEquals(200, shadowOf(join).getResultCode());
        // The joined group is found by its id together with the teacher's chat id, 't' plus
        // MOBILE.
        assertEquals("二年级语文教研组", IMInfoProvider.getInstance().queryGroupInfos("g5021", "t" + MOBILE).getGroupname());
    }

    @Test
    public void aRefusedApplicationSaysSoAndStays() throws Exception {
        answer("109", "1", GROUP);
        answer("109", "5", "{\"code\":\"1001\"}");
        JoinGroupActivity join = openGroup();
        tap(join.findViewById(R.id.join));
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && SearchFriendResultActivityTest
                .dialogText(ShadowDialog.getLatestDialog()).contains(join.getString(R.string.apply_failed)));
        assertFalse(join.isFinishing());
    }
}
