/*
 * Publishes to the class circle from the main screen's publish menu, checking the publish request,
 * the album picture flow and the refusals. openFromPublishMenu opens the main screen as the
 * logged-in teacher, opens the menu dialog and taps its circle entry once the entry has slid into
 * place. The album flow puts its pick into the static Bimp list before delivering the album
 * result. A refused publish is recognised by a dialog newer than the menu.
 */
package com.teltaria.mt.circle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;
import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a post to the class circle from the publish menu. */
public class PublishCircleActivityTest extends AppTestCase {

    /** The publish menu of the main screen, its circle entry. */
    private static PublishCircleActivity openFromPublishMenu() throws Exception {
        loggedIn();
        LeMeClientActivity main = open(LeMeClientActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class));
        // Lets the main screen finish starting before its add tab is tapped.
        settle();
        tap(main.findViewById(R.id.main_tab_add));
        // The menu is the newest dialog right after the tap; linear6 is its circle entry.
        Dialog menu = ShadowDialog.getLatestDialog();
        android.view.View circle = menu.findViewById(R.id.linear6);
        // the entries slide in one after another once the menu shows
        waitFor("the circle entry", () -> circle.isShown() && circle.getWidth() > 0);
        tap(circle);
        return (PublishCircleActivity) openNext(main);
    }

    @Test
    public void publishesATextPostForEveryone() throws Exception {
        // A successful answer carries the new post's id and finishes the publish screen.
        answer("103", "2", "{\"code\":\"0\",\"id\":\"812\"}");
        PublishCircleActivity publish = openFromPublishMenu();
        ((EditText) publish.findViewById(R.id.et_content)).setText("今天带孩子们去植物园春游");
        tap(publish.findViewById(R.id.tv_send));
        waitFor("the post to go out", publish::isFinishing);
        String req = request("103", "2");
        assertTrue(req, req.contains("\"content\":\"今天带孩子们去植物园春游\""));
        // A plain post is sent with private 0 and rights 1, and with the logged-in teacher's name
        // as opername.
        assertTrue(req, req.contains("\"private\":\"0\"") && req.contains("\"rights\":\"1\""));
        assertTrue(req, req.contains("\"opername\":\"王晓梅\""));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.published_successfully)));
    }

    @Test
    public void aPictureFromTheAlbumJoinsThePost() throws Exception {
        PublishCircleActivity publish = openFromPublishMenu();
        GridView photos = (GridView) publish.findViewById(R.id.xgv_photo);
        tap(photos.getChildAt(0)); // the add cell
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_photo_button));
        Intent album = nextStarted(publish);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ImageItem picked = new ImageItem(); // what the album keeps for the picture the teacher ticks
        picked.setImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden.jpg").getPath());
        Bimp.tempSelectBitmapList.add(picked);
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, null); // 完成
        settle();
        // The result does not add the picture a second time: the list still holds the one item the
        // test put there.
        assertEquals(1, Bimp.tempSelectBitmapList.size());
        assertEquals(picked.getImagePath(), Bimp.tempSelectBitmapList.get(0).getImagePath());
        assertEquals(2, photos.getAdapter().getCount()); // the picture and the add cell
    }

    @Test
    public void refusesAPostWithoutTextOrPicture() throws Exception {
        PublishCircleActivity publish = openFromPublishMenu();
        ((EditText) publish.findViewById(R.id.et_content)).setText("  ");
        tap(publish.findViewById(R.id.tv_send));
        settle();
        // Blank text with no picture is refused before sending, and the screen stays open.
        assertFalse(requested("103", "2"));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.content_and_pictures_cannot_be_empty)));
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aRefusedPostStaysWithTheFailureShown() throws Exception {
        answer("103", "2", "{\"code\":\"1001\"}");
        PublishCircleActivity publish = openFromPublishMenu();
        ((EditText) publish.findViewById(R.id.et_content)).setText("期末复习资料已上传");
        tap(publish.findViewById(R.id.tv_send));
        // getLatestDialog still returns the publish menu until another dialog shows, so the wait
        // skips the menu and ends on the failure dialog.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof com.norneren.dialog.HomePublishMenuDialog));
        assertFalse(publish.isFinishing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The failure text sits in the dialog's own views, so it is gathered from the dialog
        // window's decor view.
        String text = collect(shown.getWindow().getDecorView());
        assertTrue(text, text.contains(publish.getString(R.string.operate_failed)));
    }

    /**
     * Joins the text of every TextView under v, depth first, one per line, so a contains check
     * finds text anywhere in the dialog.
     */
    private static String collect(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(collect(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
