/*
 * Runs the app from launch to the home grid against the backend, printing each screen's visible
 * text along the way. openLogin starts the launch intent, checks that request 28/1 was made from
 * the logo screen and opens the login screen. RegisterActivityTest reuses openLogin. typeAndLogin
 * fills in both fields and taps login. A correct login must lead to LeMeClientActivity and then to
 * the home tab's content; a wrong password must show the error toast and start nothing.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;
import com.norneren.home.activity.NewHomeActivity3;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the launcher activity as Android's launcher does, against the backend stand-in, logs in as the
 * sample teacher from the login screen and prints each screen's visible text up to the home grid.
 */
public class StartTest extends AppTestCase {

    static void print(Activity a) {
        // Output goes to standard out only and asserts nothing; it helps in reading what each
        // screen showed.
        System.out.println("=== " + a.getClass().getSimpleName() + "\n" + screenText(a));
    }

    /** Launches as the launcher does and waits for the login screen. */
    static NewLoginActivity openLogin() throws InterruptedException {
        // The intent comes from the package manager, so a manifest without a launcher entry fails
        // assertNotNull here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Activity logo = open(LogoActivity.class, launch);
        print(logo);
        Intent next = nextStarted(logo);
        // Request 28/1 must already have been made by the time the logo screen has started the
        // next screen.
        assertTrue(requested("28", "1"));
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        NewLoginActivity login = open(NewLoginActivity.class, next);
        print(login);
        return login;
    }

    static void typeAndLogin(Activity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Both fields are set directly; no key events are sent.
        tap(login.findViewById(R.id.login_login));
    }

    @Test
    public void teacherLogsInAndReachesTheHomeGrid() throws Exception {
        NewLoginActivity login = openLogin();
        typeAndLogin(login, MOBILE, PASSWORD);
        Intent next = nextStarted(login);
        assertEquals(LeMeClientActivity.class.getName(), next.getComponent().getClassName());
        // server.requests() holds the request bodies received. The login request must contain both
        // "cmd":"1" and the fixed value checked here.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("\"cmd\":\"1\"") && r.contains("a426dcf72ba25d046591f81a5495eab7")));

        TabActivity client = open(LeMeClientActivity.class, next);
        print(client);
        // Robolectric cannot run activities embedded by LocalActivityManager (its TabHost content), so the home tab's
        // activity is opened on its own, with the intent that LeMeClientActivity.initTab builds for it.
        Intent tab = new Intent(client, NewHomeActivity3.class);
        tab.putExtra("isAutoLogin", next.getBooleanExtra("isAutoLogin", false));
        // isAutoLogin defaults to false when the login intent lacks it; resp is copied through
        // unchanged, even when null.
        tab.putExtra("resp", next.getStringExtra("resp"));
        Activity home = open(NewHomeActivity3.class, tab);
        // The home grid is filled only after request 74/1, so the text check waits for it.
        waitForRequest("74", "1");
        print(home);
        assertTrue(screenText(home).contains("老师通知"));
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() throws Exception {
        NewLoginActivity login = openLogin();
        typeAndLogin(login, MOBILE, "wrong-password");
        String expected = login.getString(R.string.error_login_account_or_psd);
        waitFor("the error message", () -> ShadowToast.showedToast(expected));
        // A failed login must start no activity at all; getNextStartedActivity returns null in
        // that case.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
