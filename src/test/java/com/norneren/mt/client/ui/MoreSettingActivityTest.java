/*
 * Reaches the settings the way the app does. After loggedIn, the login flag and saved password are
 * set, the More activity opens, its settings row is tapped, and openNext opens whatever that tap
 * started. The tests check that the password row starts the password form and that the agreement
 * and disclaimer rows load their asset pages. They also check that the reminder checkbox stores
 * "false" under a key for this mobile. Finally, logging out must clear the flag and saved
 * password, start the login screen and finish the settings.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.norneren.more.activity.MoreActivity;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings that the More tab opens: changing the password, push reminders, logging out. */
public class MoreSettingActivityTest extends AppTestCase {

    private static Activity openSettings() throws Exception {
        loggedIn();
        // isLogin is set by hand, because logging out is checked against it afterwards.
        LemiApp.isLogin = true;
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", PASSWORD);
        Activity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_setting));
        Activity settings = openNext(more);
        assertTrue(settings instanceof MoreSettingActivity);
        return settings;
    }

    @Test
    public void changePasswordOpensThePasswordForm() throws Exception {
        Activity settings = openSettings();
        // The server switch text must be absent for this test session.
        assertFalse("the server switch is only for the test school", screenText(settings).contains("测试服务器"));
        tap(settings.findViewById(R.id.tv_more_my_psd));
        assertEquals(ChangPasswordActivity2.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    /** The row opens its screen, which shows its page from the app's assets, titled as the screen. */
    public static void opensItsPage(Activity from, int row, String file, String title) throws Exception {
        // Two things are checked: the URL the WebView loaded, and the asset file itself. The file
        // must open, declare UTF-8 and carry the expected title, so a missing file, a missing
        // charset or a wrong title fails here.
        tap(from.findViewById(row));
        Activity screen = openNext(from);
        assertEquals("file:///android_asset/" + file, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // The whole asset is read and decoded as UTF-8, so the title in Chinese compares
        // correctly.
        String page = new String(screen.getAssets().open(file).readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("<meta charset=\"UTF-8\">") && page.contains("<title>" + title + "</title>"));
    }

    @Test
    public void theAgreementAndTheDisclaimerShowTheirPages() throws Exception {
        Activity settings = openSettings();
        opensItsPage(settings, R.id.tv_more_my_service, "agreement.htm", "服务协议");
        opensItsPage(settings, R.id.tv_more_my_disclaimer, "disclaimer.htm", "免责声明");
    }

    @Test
    public void turningRemindersOffIsRememberedForThisTeacher() throws Exception {
        Activity settings = openSettings();
        CheckBox reminders = (CheckBox) settings.findViewById(R.id.cb_push_switch);
        tap(reminders);
        // The key is a fixed prefix plus the teacher's mobile, read with default "true". An unset
        // key counts as on, so "false" proves the tap stored the change for this teacher.
        assertEquals("false", LemiApp.getInstance().getSharedPreferencesValues("BAIDU_PUSH_RUN" + MOBILE, "true"));
    }

    @Test
    public void loggingOutForgetsTheLoginAndOpensTheLoginScreen() throws Exception {
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.tv_more_my_login_out));
        // Logging out takes effect only after the dialog's button is tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        Intent next = nextStarted(settings);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LemiApp.isLogin);
        // The saved password is emptied, so the next launch cannot auto-login with it.
        assertEquals("", LemiApp.getInstance().getSharedPreferencesValues("LOGIN_MM", ""));
        assertTrue(settings.isFinishing());
    }
}
