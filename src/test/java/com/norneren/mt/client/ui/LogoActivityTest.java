/*
 * Launches LogoActivity with different saved preferences and checks where it goes and which login
 * request it sends. With LOGIN_AUTO, LOGIN_CID and LOGIN_MM it sends request 1/1 with cid and mm
 * and opens the tabs. With LOGIN_UUID and LOGIN_CID it sends the uuid and no mm. Without
 * LOGIN_AUTO it opens the login screen and sends no request. When LemiApp.isLogin is already true
 * it skips the login entirely. A refused login must start exactly one login screen and show only
 * the wrong-account message.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's ways past the login screen: auto login with the saved password, quick login with the saved uuid. */
public class LogoActivityTest extends AppTestCase {

    private static Activity launch() {
        // Every launch gets a plain intent with no push bundle, so only the preferences decide the
        // path.
        return open(LogoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class));
    }

    private static void saved(String key, String value) {
        // Preferences are written before launch, because the launcher reads them when it starts.
        LemiApp.getInstance().setSharedPreferencesValues(key, value);
    }

    /** A wrong password (1002) shows its own message alone and opens one login screen. */
    private static void wrongPasswordGoesToOneLoginScreen(Activity logo) throws Exception {
        assertEquals(NewLoginActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
        settle();
        // Once the login screen start is taken, settle lets later work run. A second start would
        // appear here, so null proves only one login screen opens.
        assertNull(shadowOf(logo).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(logo.getString(R.string.error_login_account_or_psd)));
        // The general failure toast must not appear next to the wrong-account message.
        assertFalse(ShadowToast.showedToast(logo.getString(R.string.error_login_fail)));
    }

    @Test
    public void autoLoginSendsTheSavedPasswordAndOpensTheTabs() throws Exception {
        saved("LOGIN_AUTO", "true");
        saved("LOGIN_CID", MOBILE);
        saved("LOGIN_MM", PASSWORD);
        Activity logo = launch();
        Intent next = nextStarted(logo);
        assertEquals(LeMeClientActivity.class.getName(), next.getComponent().getClassName());
        String login = request("1", "1");
        assertTrue(login, login.contains("\"cid\":\"" + MOBILE + "\""));
        // The expected mm is a fixed string, so any change in how the app derives mm from the
        // saved password breaks this check.
        assertTrue(login, login.contains("\"mm\":\"a426dcf72ba25d046591f81a5495eab7\""));
        assertEquals(MOBILE, LemiApp.getInstance().getCid());
        assertEquals("王晓梅", LemiApp.getInstance().getMy().getUserName());
    }

    @Test
    public void autoLoginWithAWrongSavedPasswordGoesToTheLoginScreen() throws Exception {
        saved("LOGIN_AUTO", "true");
        saved("LOGIN_CID", MOBILE);
        // A saved password that no longer matches must take the refused path, not open the tabs.
        saved("LOGIN_MM", "changed-elsewhere");
        wrongPasswordGoesToOneLoginScreen(launch());
    }

    @Test
    public void withoutAutoLoginTheLoginScreenOpensWithoutALoginRequest() throws Exception {
        saved("LOGIN_CID", MOBILE);
        saved("LOGIN_MM", PASSWORD);
        Activity logo = launch();
        Intent next = nextStarted(logo);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(requested("1", "1"));
    }

    @Test
    public void quickLoginSendsTheSavedUuidInsteadOfAPassword() throws Exception {
        saved("LOGIN_UUID", "uuid-7f3a");
        saved("LOGIN_CID", MOBILE);
        // the backend checks passwords only where it keeps users: a quick login carries none
        File users = new File(server.dataDir(), "1_1.users.json");
        File aside = new File(server.dataDir(), "1_1.users.aside");
        assertTrue(users.renameTo(aside));
        try {
            Activity logo = launch();
            Intent next = nextStarted(logo);
            assertEquals(LeMeClientActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            assertTrue(aside.renameTo(users));
        }
        // The login request is read only after the file is restored, since the assertions need
        // just the recorded text.
        String login = request("1", "1");
        assertTrue(login, login.contains("\"uuid\":\"uuid-7f3a\""));
        assertFalse(login, login.contains("\"mm\""));
        assertEquals(MOBILE, LemiApp.getInstance().getCid());
    }

    @Test
    public void quickLoginThatTheBackendRefusesGoesToTheLoginScreen() throws Exception {
        saved("LOGIN_UUID", "uuid-expired");
        saved("LOGIN_CID", MOBILE);
        // Here the users file stays in place, so the launcher must handle the uuid refusal exactly
        // like a wrong password.
        wrongPasswordGoesToOneLoginScreen(launch());
        assertTrue(request("1", "1").contains("\"uuid\":\"uuid-expired\""));
    }

    @Test
    public void aRunningSessionSkipsTheLogin() throws Exception {
        // The static flag is set directly; with it set, the launcher opens the tabs without any
        // 1/1 request.
        LemiApp.isLogin = true;
        Activity logo = launch();
        Intent next = nextStarted(logo);
        assertEquals(LeMeClientActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(requested("1", "1"));
    }
}
