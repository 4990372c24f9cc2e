/*
 * Covers the group album screen and the two screens it leads to, the album form
 * GroupAlbumNewActivity and the photo list GroupAlbumManageActivity. openAlbums builds the extras
 * the group info screen passes (master flag, group id 55 and group name), answers the 109/11 album
 * list with album 7 then album 8, and waits until both are shown. Tests then tap or long-press
 * grid cells and follow the started Intent. They inspect the 109/8 save, 109/12 delete and 109/7
 * photo requests for the group id, the album id and the typed fields.
 */
package com.norneren.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupAlbumActivityTest extends AppTestCase {

    /**
     * Album 7 sits at grid position 0 and album 8 at position 1; the tests rely on this order to
     * map a tapped cell to an id.
     */
    private static final String ALBUMS = "{\"code\":\"0\",\"body\":[{\"id\":\"7\",\"albumname\":\"秋游\",\"opertime\":\"2026-11-01 10:00:00\","
            + "\"photonum\":\"3\",\"albumdesc\":\"秋游照片\"},{\"id\":\"8\",\"albumname\":\"运动会\",\"opertime\":\"2026-10-01 10:00:00\","
            + "\"photonum\":\"5\",\"albumdesc\":\"运动会照片\"}]}";

    /** The album screen with the intent that the group's info screen builds. */
    private static Activity openAlbums(boolean master) throws Exception {
        answer("109", "11", ALBUMS);
        loggedIn();
        // A master flag of false gives the plain member's view, which the photo tests use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
        intent.putExtra("isGroupMaster", master);
        intent.putExtra("mGroupId", "55");
        intent.putExtra("mGroupName", "三年级二班群");
        Activity albums = open(GroupAlbumActivity.class, intent);
        waitForRequest("109", "11");
        // Waiting for the second album's name means the whole reply was shown, not just the first
        // cell.
        waitFor("the albums", () -> screenText(albums).contains("运动会"));
        return albums;
    }

    @Test
    public void groupInfoOpensTheAlbumsOfTheGroup() throws Exception {
        // Set before GroupInfoEditActivityTest.openInfo so the reply is ready when the album
        // screen asks for it.
        answer("109", "11", ALBUMS);
        Activity info = GroupInfoEditActivityTest.openInfo();
        tap(info.findViewById(R.id.groupinfo_album));
        Activity albums = openNext(info);
        assertTrue(albums instanceof GroupAlbumActivity);
        waitForRequest("109", "11");
        waitFor("the albums", () -> screenText(albums).contains("运动会"));
        // Here group id 55 reaches the album request through the info screen's Intent, not through
        // openAlbums.
        assertTrue(request("109", "11").contains("\"groupid\":\"55\""));
        assertTrue(screenText(albums).contains("秋游"));
    }

    @Test
    public void aNewAlbumIsSentAndTheListReloads() throws Exception {
        Activity albums = openAlbums(true);
        tap(albums.findViewById(R.id.album_new));
        Intent started = nextStarted(albums);
        Activity created = open(GroupAlbumNewActivity.class, started);
        // The new-album form is told apart from the edit form by its title string album_new; the
        // edit test expects album_update.
        assertTrue(screenText(created).contains(created.getString(R.string.album_new)));
        ((EditText) created.findViewById(R.id.album_et_name)).setText("期末联欢");
        ((EditText) created.findViewById(R.id.album_et_desc)).setText("联欢会照片");
        tap(created.findViewById(R.id.album_bt_confirm));
        waitForRequest("109", "8");
        settle();
        String sent = request("109", "8");
        assertTrue(sent, sent.contains("\"groupid\":\"55\"") && sent.contains("\"albumname\":\"期末联欢\"")
                && sent.contains("\"albumdesc\":\"联欢会照片\""));
        // Result code 1 is what the album screen gets back after a successful save, and delivering
        // it below must trigger a fresh 109/11 list request.
        assertEquals(1, shadowOf(created).getResultCode());
        int before = requests().size();
        shadowOf(albums).receiveResult(started, shadowOf(created).getResultCode(), shadowOf(created).getResultIntent());
        waitFor("the reload", () -> requests().size() > before && request("109", "11") != null);
    }

    @Test
    public void anEditedAlbumIsSentWithItsGroup() throws Exception {
        answer("109", "7", "{\"code\":\"0\",\"body\":[]}");
        Activity albums = openAlbums(true);
        GridView grid = (GridView) albums.findViewById(R.id.album_gv);
        // getChildAt counts visible children, so subtracting the first visible position turns
        // adapter position 0, album 7, into a child index.
        tap(grid.getChildAt(0 - grid.getFirstVisiblePosition()));
        Activity photos = openNext(albums);
        waitForRequest("109", "7");
        settle();
        // Edit is reached from the photo screen of album 7. The sent request must still carry
        // group 55 even though only the name was changed.
        tap(photos.findViewById(R.id.album_tv_edit));
        Activity edit = openNext(photos);
        assertTrue(edit instanceof GroupAlbumNewActivity);
        assertTrue(screenText(edit).contains(edit.getString(R.string.album_update)));
        ((EditText) edit.findViewById(R.id.album_et_name)).setText("秋游照片集");
        tap(edit.findViewById(R.id.album_bt_confirm));
        waitForRequest("109", "8");
        String sent = request("109", "8");
        assertTrue(sent, sent.contains("\"groupid\":\"55\"") && sent.contains("\"albumname\":\"秋游照片集\""));
    }

    /**
     * The name is filled and the description left empty. The form must show
     * desc_contains_illegal_characters_or_empty and send no 109/8 request at all.
     */
    @Test
    public void anAlbumWithoutDescriptionIsRefused() throws Exception {
        Activity albums = openAlbums(true);
        tap(albums.findViewById(R.id.album_new));
        Activity created = openNext(albums);
        ((EditText) created.findViewById(R.id.album_et_name)).setText("期末联欢");
        tap(created.findViewById(R.id.album_bt_confirm));
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(created.getString(R.string.desc_contains_illegal_characters_or_empty), String.valueOf(shadowOf(d).getMessage()));
        assertFalse(requested("109", "8"));
    }

    @Test
    public void emojiTypedIntoTheAlbumNameAreDropped() throws Exception {
        Activity albums = openAlbums(true);
        tap(albums.findViewById(R.id.album_new));
        Activity created = openNext(albums);
        EditText name = (EditText) created.findViewById(R.id.album_et_name);
        // A surrogate pair and a heart sign are mixed into the name, and the field must strip both
        // as they are typed, leaving only the Chinese text.
        name.setText("期末\uD83D\uDE00联欢\u2764");
        assertEquals("期末联欢", name.getText().toString());
    }

    @Test
    public void aRefusedDeleteKeepsTheAlbum() throws Exception {
        // The 109/12 reply carries code 1 instead of 0, so the delete is refused.
        answer("109", "12", "{\"code\":\"1\"}");
        Activity albums = openAlbums(true);
        GridView grid = (GridView) albums.findViewById(R.id.album_gv);
        // The listener is called directly with position and id 1, which is the second album. Item
        // 0 of the options dialog is the one that sends the delete for album id 8.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForRequest("109", "12");
        settle();
        assertTrue(request("109", "12").contains("\"id\":\"8\""));
        assertEquals(albums.getString(R.string.del_failed), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Both albums stay in the adapter after the refusal.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void anAlbumOpensItsPhotos() throws Exception {
        // The reply holds three photos with their ids out of order; the count check below needs
        // only that all three are kept.
        answer("109", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"2\",\"photourl\":\"https://img.example/2.jpg\"},"
                + "{\"id\":\"10\",\"photourl\":\"https://img.example/10.jpg\"},{\"id\":\"9\",\"photourl\":\"https://img.example/9.jpg\"}]}");
        Activity albums = openAlbums(false);
        GridView grid = (GridView) albums.findViewById(R.id.album_gv);
        tap(grid.getChildAt(0 - grid.getFirstVisiblePosition()));
        Activity photos = openNext(albums);
        assertTrue(photos instanceof GroupAlbumManageActivity);
        waitForRequest("109", "7");
        settle();
        assertTrue(request("109", "7").contains("\"albumid\":\"7\""));
        assertTrue(screenText(photos).contains("秋游"));
        // The photo view is a pull-to-refresh wrapper, so its adapter sits on the inner GridView
        // returned by getRefreshableView.
        GridView photoGrid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) photos.findViewById(R.id.album_gv_photo)).getRefreshableView();
        assertEquals(3, photoGrid.getAdapter().getCount());
    }

    @Test
    public void theMastersLongPressOffersTheOptionsAndOpensNothingBehindThem() throws Exception {
        // A long press by the master on album 8 must show the options dialog and start no screen
        // behind it, as a tap handler firing too would do.
        Activity albums = openAlbums(true);
        GridView grid = (GridView) albums.findViewById(R.id.album_gv);
        longPress(grid.getChildAt(1 - grid.getFirstVisiblePosition()));
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(albums.getString(R.string.photo_options), String.valueOf(shadowOf(d).getTitle()));
        assertNull(shadowOf(albums).getNextStartedActivity());
    }

    @Test
    public void pullingAnEmptyAlbumDownEndsTheRefresh() throws Exception {
        // Album 7 is answered with an empty photo list. Pulling down must still issue a reload
        // and, once that is answered, clear the refreshing state.
        answer("109", "7", "{\"code\":\"0\",\"body\":[]}");
        Activity albums = openAlbums(false);
        GridView grid = (GridView) albums.findViewById(R.id.album_gv);
        tap(grid.getChildAt(0 - grid.getFirstVisiblePosition()));
        Activity photos = openNext(albums);
        waitForRequest("109", "7");
        settle();
        PullToRefreshGridView photoGrid = (PullToRefreshGridView) photos.findViewById(R.id.album_gv_photo);
        int before = requests().size();
        pullDown(photoGrid);
        waitFor("the reload", () -> requests().size() > before);
        settle();
        assertFalse(photoGrid.isRefreshing());
    }
}
