/*
 * Robolectric tests of the publish menu that the main screen's add tab opens. openMenu logs in,
 * launches LeMeClientActivity, taps the add button, and waits until the close button and all six
 * item rows are visible. Each test then taps one item or the close button. It checks which
 * activity the tap starts, or that the dialog hides and nothing starts. Helpers such as open, tap,
 * settle and waitFor are inherited from AppTestCase.
 */
package com.norneren.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.activity.PublishParentNoticeActivity;
import com.norneren.school.activity.PublishBanPaiVideoActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomePublishMenuDialogTest extends AppTestCase {

    /** Logs in, opens the main screen and taps its + button; returns the main screen once every item has slid in. */
    private static Activity openMenu() throws Exception {
        loggedIn();
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", PASSWORD); // kept by the login screen
        Activity main = open(LeMeClientActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class));
        settle();
        tap(main.findViewById(R.id.main_tab_add));
        // getLatestDialog returns the most recently shown dialog. The cast fails the test if the
        // tap showed some other kind of dialog.
        HomePublishMenuDialog menu = (HomePublishMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The items slide in, so this waits on the close button before checking the rows. Reading
        // the rows straight after the tap could find them still hidden.
        waitFor("the menu items", () -> menu.findViewById(R.id.delete_button).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.linear1, R.id.linear2, R.id.linear3, R.id.linear4, R.id.linear5, R.id.linear6}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        return main;
    }

    @Test
    public void theVideoItemOpensTheClassBrandVideoPublisher() throws Exception {
        Activity main = openMenu();
        // linear5 is the row whose tap the test expects to start PublishBanPaiVideoActivity;
        // openNext then creates that started activity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.linear5));
        Activity video = openNext(main);
        assertTrue(video instanceof PublishBanPaiVideoActivity);
        settle();
        assertTrue(screenText(video).contains("发布视频"));
    }

    @Test
    public void theParentNoticeItemOpensItsPublisherAsTheSchoolsNotice() throws Exception {
        Activity main = openMenu();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.linear2));
        // nextStarted only reads the recorded intent. The notice publisher is never created, so
        // the test checks just the target class and the isSchool extra.
        Intent next = nextStarted(main);
        assertEquals(PublishParentNoticeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSchool", false));
    }

    @Test
    public void theCloseButtonClosesTheMenuWithoutOpeningAnything() throws Exception {
        Activity main = openMenu();
        HomePublishMenuDialog menu = (HomePublishMenuDialog) ShadowDialog.getLatestDialog();
        tap(menu.findViewById(R.id.delete_button));
        settle();
        assertFalse(menu.isShowing());
        // A null next-started activity means the close tap recorded no activity start on the main
        // screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }
}
