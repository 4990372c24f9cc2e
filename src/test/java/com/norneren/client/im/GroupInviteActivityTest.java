/*
 * Checks the screen for inviting friends into a group. friend stores friends of the logged-in user
 * in FriendInfoDao, and openInvite passes the group's members in the intent. The screen should
 * therefore list only friends who are not yet members. tick taps the select box of one laid-out
 * row, and the invite button sends cmd 109 action 5. The tests read the result from the latest
 * alert dialog and, on success, from the result code after its positive button. loggedIn must run
 * before friend, because each row is stored under the current user's id.
 */
package com.norneren.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupInviteActivityTest extends AppTestCase {

    private static void friend(String userid, String name) {
        // Status "1" is set on every stored friend; the screen is expected to list these rows.
        UserInfos u = new UserInfos();
        u.setUserid(userid);
        u.setUsername(name);
        u.setStatus("1");
        // The row belongs to whoever is logged in now, so the friends stay invisible to another
        // user.
        u.setMyUserid(LemiApp.getInstance().getMyUserid());
        FriendInfoDao dao = new FriendInfoDao(RuntimeEnvironment.getApplication());
        dao.insertOrReplace(u);
    }

    /** The invite screen as the group's info screen opens it, for a group whose one member is 李老师. */
    private static Activity openInvite() throws Exception {
        loggedIn();
        friend("13900000001", "李老师");
        friend("t13900000002", "张老师");
        friend("13900000003", "王家长");
        // The members extra is a list of maps keyed by "mobile". 李老师's id is the one member, so
        // that friend must be left out of the offer.
        ArrayList<HashMap<String, String>> members = new ArrayList<>();
        HashMap<String, String> member = new HashMap<>();
        member.put("mobile", "13900000001");
        members.add(member);
        // A member map with no "mobile" at all is passed too, and the screen still has to open
        // with it.
        members.add(new HashMap<String, String>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInviteActivity.class);
        intent.putExtra("member", members);
        intent.putExtra("mGroupId", "55");
        intent.putExtra("mGroupDesc", "班级交流");
        Activity invite = open(GroupInviteActivity.class, intent);
        settle();
        return invite;
    }

    /** Ticks the friend shown in this row of the list. */
    private static void tick(Activity invite, int row) {
        ListView list = (ListView) invite.findViewById(R.id.listview);
        // Child views count from the first laid-out row and include list headers. With one header,
        // row 0 is child 1. Only rows currently laid out can be ticked this way.
        View item = list.getChildAt(row + list.getHeaderViewsCount());
        tap(item.findViewById(R.id.item_invite_select));
    }

    private static String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void friendsOutsideTheGroupAreOfferedAndSearched() throws Exception {
        Activity invite = openInvite();
        String shown = screenText(invite);
        assertTrue(shown, shown.contains("张老师") && shown.contains("王家长"));
        assertFalse(shown, shown.contains("李老师"));
        ((EditText) invite.findViewById(R.id.invite_et_search)).setText("张");
        settle();
        assertTrue(screenText(invite).contains("张老师"));
        assertFalse(screenText(invite).contains("王家长"));
    }

    @Test
    public void aTickedTeacherIsInvitedAndReturned() throws Exception {
        answer("109", "5", "{\"code\":\"0\"}");
        Activity invite = openInvite();
        ((EditText) invite.findViewById(R.id.invite_et_search)).setText("张");
        settle();
        tick(invite, 0);
        tap(invite.findViewById(R.id.btn_invite));
        waitForRequest("109", "5");
        // The invite reply is handled asynchronously, so the test waits for the success dialog
        // rather than settling once.
        waitFor("the invite result", () -> invite.getString(R.string.invite_sucessful).equals(dialogMessage()));
        String sent = request("109", "5");
        // The request carries the friend's stored id as mobile, with its name and type "2".
        assertTrue(sent, sent.contains("\"groupid\":\"55\"") && sent.contains("\"mobile\":\"t13900000002\"")
                && sent.contains("\"name\":\"张老师\"") && sent.contains("\"type\":\"2\""));
        assertEquals(invite.getString(R.string.invite_sucessful), dialogMessage());
        // The activity finishes with result code 2 only once the success dialog is confirmed.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, shadowOf(invite).getResultCode());
        assertTrue(invite.isFinishing());
    }

    @Test
    public void aFriendAlreadyInvitedIsReported() throws Exception {
        // Code "1028" in the invite reply must show the friend_exist message and keep the screen
        // open.
        answer("109", "5", "{\"code\":\"1028\"}");
        Activity invite = openInvite();
        // Without a search, row 0 is whichever non-member friend the list shows first.
        tick(invite, 0);
        tap(invite.findViewById(R.id.btn_invite));
        waitForRequest("109", "5");
        waitFor("the invite result", () -> invite.getString(R.string.friend_exist).equals(dialogMessage()));
        assertFalse(invite.isFinishing());
    }

    @Test
    public void invitingNobodyAsksToChoose() throws Exception {
        Activity invite = openInvite();
        // With nothing ticked, the button only shows a prompt and no action 5 request is sent.
        tap(invite.findViewById(R.id.btn_invite));
        settle();
        assertEquals(invite.getString(R.string.please_select_invited_friends), dialogMessage());
        assertFalse(requested("109", "5"));
    }
}
