/*
 * Drives the logged-in teacher's own profile screen, reached by tapping the photo on the More
 * screen, and checks what a name edit sends and what it leaves behind. Every test goes through
 * openProfile, types into the name field and taps the right-hand title control. A saved name must
 * send the whole profile, close the screen with result code 3 and update the app-wide user. A name
 * with a symbol, or a refused save, must leave the stored name as it was at login.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.more.activity.MoreActivity;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing one's own profile, from the More tab's photo. */
public class MyActivityTest extends AppTestCase {

    /**
     * loggedIn comes first so that the More screen and the profile have a current user. openNext
     * returns whatever the photo tap started, and the instanceof check stops the test at once if
     * the tap led anywhere else.
     */
    private static Activity openProfile() throws Exception {
        loggedIn();
        Activity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.iv_more_photo));
        Activity profile = openNext(more);
        assertTrue(profile instanceof MyActivity);
        return profile;
    }

    @Test
    public void aNewNameIsSavedAndKept() throws Exception {
        // The reply to request 63/3 is set before the screen opens, so the save finds it when it
        // is sent. Code "0" is the success case here and "1" the refusal in
        // aRefusalKeepsTheOldName.
        answer("63", "3", "{\"code\":\"0\"}");
        Activity profile = openProfile();
        assertTrue(screenText(profile).contains("深圳市福田区福华三路"));
        ((TextView) profile.findViewById(R.id.et_name)).setText("王晓梅老师");
        tap(profile.findViewById(R.id.tv_right));
        waitForRequest("63", "3");
        String sent = request("63", "3");
        // The address was never edited yet must travel with the new name, so the save sends the
        // whole profile rather than only the changed field.
        assertTrue(sent, sent.contains("\"name\":\"王晓梅老师\"") && sent.contains("\"address\":\"深圳市福田区福华三路\""));
        assertTrue(sent, sent.contains("\"id\":\"20001\""));
        waitFor("the screen to close", profile::isFinishing);
        assertEquals(3, shadowOf(profile).getResultCode());
        assertEquals("王晓梅老师", LemiApp.getInstance().getMy().getUserName());
    }

    @Test
    public void aNameWithSymbolsIsRefused() throws Exception {
        Activity profile = openProfile();
        ((TextView) profile.findViewById(R.id.et_name)).setText("王晓梅!");
        tap(profile.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(profile.getString(R.string.error_content_illegal)));
        // This is asserted right after the tap with no wait, so the symbol check must refuse the
        // name before any request is made.
        assertFalse(requested("63", "3"));
    }

    @Test
    public void aRefusalKeepsTheOldName() throws Exception {
        answer("63", "3", "{\"code\":\"1\"}");
        Activity profile = openProfile();
        ((TextView) profile.findViewById(R.id.et_name)).setText("王老师");
        tap(profile.findViewById(R.id.tv_right));
        waitForRequest("63", "3");
        waitFor("the failure message", () -> ShadowToast.showedToast(profile.getString(R.string.update_failed)));
        assertFalse(profile.isFinishing());
        // After a refused save the app-wide name still holds its logged-in value, so the stored
        // user changes only on a success reply.
        assertEquals("王晓梅", LemiApp.getInstance().getMy().getUserName());
    }
}
