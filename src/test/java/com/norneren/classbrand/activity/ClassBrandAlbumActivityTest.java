/*
 * Drives the class album from grid 101. openAlbum sets up the reply for request 70/23, opens the
 * album and waits for the single photo in PHOTOS. page and photoRows find a tab's list by the type
 * argument of the tab's fragment. The tests then approve or refuse that photo (70/24, types 1 and
 * 2), approve it in batch mode (70/42), open its comments (70/33), open the teacher's own photos
 * (70/21) and their publish screen, and filter by start and end time.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClassBrandAlbumActivityTest extends AppTestCase {

    /**
     * Holds a single photo, id 71 of class 301. The approve, refuse, batch and comment tests all
     * act on it, and the approve and refuse tests count it in the adapter afterwards.
     */
    private static final String PHOTOS = "{\"code\":\"0\",\"body\":[{\"id\":\"71\",\"photoname\":\"秋游合影\",\"name\":\"李明妈妈\","
            + "\"opertime\":\"2026-12-14 09:30:00\",\"check\":\"0\",\"praisecount\":\"0\",\"praisestate\":\"0\",\"replytotal\":\"1\","
            + "\"photourl\":\"\",\"classid\":\"301\"}]}";

    /** The list of the tab on screen, the first one, whose fragment has type 1. */
    private static ListView photoRows(Activity album) {
        return photoRows(album, 1);
    }

    /**
     * Reaches the inner ListView of the tab's pull-to-refresh view, because that inner list holds
     * the header views and photo rows.
     */
    private static ListView photoRows(Activity album, int type) {
        return ((PullToRefreshListView) page(album, type).findViewById(R.id.listview)).getRefreshableView();
    }

    private static View page(Activity album, int type) {
        // Tabs are matched by the type argument in their fragment's arguments, not by their place
        // in the manager's list.
        for (Fragment f : ((FragmentActivity) album).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        // Fails the test straight away when no fragment carries the type, instead of returning
        // null.
        throw new AssertionError("no album tab");
    }

    private static Activity openAlbum() throws Exception {
        answer("70", "23", PHOTOS);
        Activity album = openFunction("101");
        assertTrue(album instanceof ClassBrandAlbumActivity);
        waitForRequest("70", "23");
        // The album is returned only after the photo is on screen, so every test starts from a
        // filled list.
        shows(album, "秋游合影");
        return album;
    }

    @Test
    public void homeGridOpensTheClassAlbumAndAPhotoIsApproved() throws Exception {
        Activity album = openAlbum();
        assertTrue(request("70", "23").contains("\"classid\":\"301\""));
        assertTrue(screenText(album).contains("秋游合影"));

        answer("70", "24", "{\"code\":\"0\"}");
        ListView rows = photoRows(album);
        // The list's child views include its header views, so the first photo row comes after
        // them.
        tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_agree));
        waitForRequest("70", "24");
        waitFor("the approval", () -> ShadowToast.showedToast("操作成功"));
        String check = request("70", "24");
        // Approving sends type 1 for photo 71.
        assertTrue(check, check.contains("\"id\":\"71\"") && check.contains("\"type\":\"1\""));
        assertTrue(ShadowToast.showedToast("操作成功"));
        // After a code 0 reply the approved photo is removed from the wrapped adapter, so the
        // count goes from 1 to 0.
        assertEquals(0, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void aRefusalTheServerRejectsKeepsThePhoto() throws Exception {
        Activity album = openAlbum();
        answer("70", "24", "{\"code\":\"1\"}");
        ListView rows = photoRows(album);
        // Refusing uses tv_refuse on the same row and is expected to send type 2.
        tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_refuse));
        waitForRequest("70", "24");
        waitFor("the refusal", () -> ShadowToast.showedToast("操作失败"));
        assertTrue(request("70", "24").contains("\"type\":\"2\""));
        assertTrue(ShadowToast.showedToast("操作失败"));
        // Code 1 is a failure, so the wrapped adapter still holds its one photo.
        assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void photosPickedInBatchModeAreApprovedTogether() throws Exception {
        Activity album = openAlbum();
        answer("70", "42", "{\"code\":\"0\"}");
        // the second tab; Robolectric does not draw, so the pager's slide after a tap on its title never ends
        ((ViewPager) album.findViewById(R.id.id_viewpager)).setCurrentItem(1, false);
        settle();
        // The second tab's fragment has type 0, unlike the first tab's type 1, so its view and
        // list are looked up with 0.
        View tab = page(album, 0);
        // Batch mode is switched on from the tab's own button, and settle lets the rows rebind
        // with their selectors.
        tap(tab.findViewById(R.id.tv_batch));
        settle();
        // in batch mode a tap on the photo lands on the selector laid over it and ticks it
        ListView rows = photoRows(album, 0);
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        tap(row.findViewById(R.id.show_time_tv));
        assertTrue(((CheckBox) row.findViewById(R.id.cb_pic_selector)).isChecked());
        // Approve-all sends the ticked photos as a body array, with each entry starting with its
        // id and classid.
        tap(tab.findViewById(R.id.tv_batch_audit_all));
        waitForRequest("70", "42");
        String sent = request("70", "42");
        assertTrue(sent, sent.contains("\"body\":[{\"id\":\"71\",\"classid\":\"301\""));
    }

    @Test
    public void aPhotoOpensWithItsComments() throws Exception {
        answer("70", "33", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"opername\":\"王晓梅\",\"content\":\"拍得真好\","
                + "\"opertime\":\"2026-12-14 10:00:00\"}]}");
        Activity album = openAlbum();
        ListView rows = photoRows(album);
        // The first visible position is subtracted as well, so the tap lands on the first photo
        // even if the list has scrolled.
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity detail = openNext(album);
        assertTrue(detail instanceof ClassBrandDetailActivity);
        waitForRequest("70", "33");
        shows(detail, "拍得真好");
        // The comments request names the photo as masterid 71.
        assertTrue(request("70", "33").contains("\"masterid\":\"71\""));
        String text = screenText(detail);
        // The uploader's name appears only in the album's photo data, not in the comments reply,
        // so the detail screen is expected to carry it over from the tapped row.
        assertTrue(text, text.contains("李明妈妈"));
        assertTrue(text, text.contains("拍得真好"));
    }

    @Test
    public void publishOpensTheTeachersOwnPhotosAndTheirPublishScreen() throws Exception {
        Activity album = openAlbum();
        answer("70", "21", "{\"code\":\"0\",\"body\":[{\"id\":\"72\",\"photoname\":\"升旗仪式\",\"name\":\"王晓梅\","
                + "\"opertime\":\"2026-12-14 08:00:00\",\"check\":\"1\",\"photourl\":\"\"}]}");
        // tv_right on the album screen opens the teacher's own photos.
        tap(album.findViewById(R.id.tv_right));
        Activity mine = openNext(album);
        assertTrue(mine instanceof ClassBrandMyAlbumActivity);
        waitForRequest("70", "21");
        shows(mine, "升旗仪式");
        assertTrue(request("70", "21").contains("\"classid\":\"301\""));

        tap(mine.findViewById(R.id.iv_show_menu_dialog));
        Intent publish = nextStarted(mine);
        // The publish screen is only compared by class name and never opened. classid 301 is
        // expected to be passed on from the album.
        assertEquals("com.norneren.school.activity.PublishBanPaiPhotoActivity", publish.getComponent().getClassName());
        assertEquals("301", publish.getStringExtra("classid"));
    }

    @Test
    public void anEndTimeSetAfterARefusedStartTimeIsTaken() throws Exception {
        Activity album = openAlbum();
        // The month argument counts from 0, so 11 shows up as 12 in the sent endTime.
        pickDateTime(album, R.id.ll_select_end_time, 2026, 11, 10, 18, 0);
        // Each accepted time leads to a new 70/23 request, so the test polls until the request
        // body carries the new endTime.
        waitFor("the photos up to the end time", () -> request("70", "23").contains("\"endTime\":\"2026-12-10 18:00\""));
        // a start after the end is refused and leaves no start time
        pickDateTime(album, R.id.ll_select_start_time, 2026, 11, 12, 8, 0);
        assertTrue(ShadowToast.showedToast("开始时间不能大于结束时间"));
        // The end set earlier is day 10 at 18:00, so a start of day 12 at 08:00 is refused. This
        // new end of day 11 at 18:00 would itself fall before that start; accepting it shows the
        // refused start was not kept.
        pickDateTime(album, R.id.ll_select_end_time, 2026, 11, 11, 18, 0);
        waitFor("the photos up to the new end time", () -> request("70", "23").contains("\"endTime\":\"2026-12-11 18:00\""));
        String sent = request("70", "23");
        // The body must not have a beginTime key at all, not even an empty one.
        assertFalse(sent, sent.contains("beginTime"));
        assertTrue(screenText(album).contains("2026-12-11 18:00"));
    }
}
