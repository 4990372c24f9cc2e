/*
 * Opens the groups screen (RoomsActivity) from the chat tab's group row, for a teacher whose
 * contacts answer has no groups. The first test taps the empty-state prompt and expects
 * SearchGroupActivity to start. The other two fill in GroupNewActivity, pick an avatar from the
 * album, and feed the album and crop results back by hand through the activity's shadow. They then
 * answer the create request (cmd 68, action 2) and check what was sent: the name, introduction and
 * announcement in one test, and a non-empty photourl after a later cancelled camera pick in the
 * other.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.GroupNewActivity;
import com.norneren.mt.client.ui.RoomsActivity;
import com.teltaria.mxteacher.gardener.R;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The groups screen of the chat tab: no groups yet, and a new group with its announcement. */
public class RoomsActivityTest extends AppTestCase {

    /** The chat tab's 群组 row, tapped by a teacher who has no groups. */
    private static Activity openRooms() throws Exception {
        // The contacts answer carries no group field, so the groups screen opens with no groups.
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        NewConversationActivityTest.contactsLoaded("[]");
        Activity tab = open(NewConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class));
        settle();
        tap(findText(tab, tab.getString(R.string.rcb_group)));
        Activity rooms = openNext(tab);
        assertTrue(rooms instanceof RoomsActivity);
        return rooms;
    }

    @Test
    public void withoutGroupsTheJoinPromptShowsAndOpensTheGroupSearch() throws Exception {
        Activity rooms = openRooms();
        tap(findText(rooms, rooms.getString(R.string.not_have_group_and_click_to_join)));
        assertEquals(SearchGroupActivity.class.getName(), nextStarted(rooms).getComponent().getClassName());
    }

    @Test
    public void aNewGroupIsSentWithTheAnnouncementTheTeacherTypes() throws Exception {
        // the photo folder that the start (LogoActivity) sets up
        LemiApp.getInstance().setPHOTO_PATH(Files.createTempDirectory("photos").toString());
        Activity rooms = openRooms();
        tap(rooms.findViewById(R.id.search));
        Activity form = openNext(rooms);
        assertTrue(form instanceof GroupNewActivity);
        ((EditText) form.findViewById(R.id.et_name)).setText("二年级家长群");
        ((EditText) form.findViewById(R.id.et_groupdesc)).setText("二年级(3)班的家长");
        ((EditText) form.findViewById(R.id.et_groupann)).setText("周五下午开家长会");

        // the avatar: a photo from the album, cropped
        tap(form.findViewById(R.id.iv_head));
        // The avatar tap shows a choice dialog. Item 0 is answered below with a media content URI,
        // as an album pick.
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Subtracting the first visible position turns list position 0 into a child index.
        tap(choices.getChildAt(0 - choices.getFirstVisiblePosition()));
        // Each pick starts an activity for a result. nextStarted takes that intent, and
        // receiveResult hands the answer back to the form through onActivityResult.
        Intent album = nextStarted(form);
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The album result leads the form to start a crop. The crop's result carries a 147 by 147
        // bitmap in the data extra.
        Intent crop = nextStarted(form);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(147, 147, Bitmap.Config.ARGB_8888)));

        // The answer is set before save, so the create request gets a reply with the new group id.
        answer("68", "2", "{\"code\":\"0\",\"groupid\":\"g9001\"}");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("68", "2");
        String sent = request("68", "2");
        assertTrue(sent, sent.contains("\"groupname\":\"二年级家长群\"") && sent.contains("\"introduction\":\"二年级(3)班的家长\"")
                && sent.contains("\"announce\":\"周五下午开家长会\""));
    }

    @Test
    public void aCroppedAvatarStaysAfterTheCameraIsCancelled() throws Exception {
        LemiApp.getInstance().setPHOTO_PATH(Files.createTempDirectory("photos").toString());
        Activity rooms = openRooms();
        tap(rooms.findViewById(R.id.search));
        Activity form = openNext(rooms);
        ((EditText) form.findViewById(R.id.et_name)).setText("二年级家长群");
        ((EditText) form.findViewById(R.id.et_groupdesc)).setText("二年级(3)班的家长");
        // a photo from the album, cropped
        tap(form.findViewById(R.id.iv_head));
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        tap(choices.getChildAt(0 - choices.getFirstVisiblePosition()));
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(147, 147, Bitmap.Config.ARGB_8888)));
        // then the camera, cancelled: the cropped photo is still the avatar
        tap(form.findViewById(R.id.iv_head));
        choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Item 1 starts the camera, whose result comes back cancelled with no data.
        tap(choices.getChildAt(1 - choices.getFirstVisiblePosition()));
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_CANCELED, null);

        answer("68", "2", "{\"code\":\"0\",\"groupid\":\"g9002\"}");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("68", "2");
        String sent = request("68", "2");
        // The pattern needs at least one character inside photourl, so the cropped avatar must
        // have survived the cancelled camera.
        assertTrue(sent, sent.contains("\"groupname\":\"二年级家长群\"") && sent.matches(".*\"photourl\":\"[^\"]+\".*"));
    }
}
