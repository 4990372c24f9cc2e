/*
 * Checks the update check behind the launcher and the about screen. launchWithUpdate answers the
 * 28/1 version request with release notes and a download address, opens LogoActivity and waits for
 * an UpdateDialog. Each test then taps one of the dialog's buttons and reads the Intent the
 * launcher starts next. The download succeeds only in the test that first puts bytes at APK_URL
 * over HTTP.
 */
package com.norneren.client.util.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.dialog.UpdateDialog;
import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.AboutActivity;
import com.norneren.mt.client.ui.LogoActivity;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateManagerTest extends AppTestCase {

    private static final String APK_URL = "https://www.appvendor.example/download/gardener-2.1.apk";

    /** The launcher with the backend offering a new version; returns it once the update dialog shows. */
    private static Activity launchWithUpdate() throws Exception {
        // Notes and a non-empty dlUrl bring up the dialog; the about-screen test sends both empty
        // and gets no dialog.
        answer("28", "1", "{\"code\":\"0\",\"mContent\":\"1.新增班牌视频发布\\n2.修复若干问题\",\"dlUrl\":\"" + APK_URL + "\"}");
        Activity logo = open(LogoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class));
        waitForRequest("28", "1");
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return logo;
    }

    @Test
    public void anUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "PK-new-version".getBytes(StandardCharsets.UTF_8);
        // Stores the package bytes at APK_URL before launch so the download has something to
        // fetch; the 200 check confirms the store accepted them.
        HttpURLConnection put = (HttpURLConnection) new URL(APK_URL).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(apk);
        }
        assertEquals(200, put.getResponseCode());

        Activity logo = launchWithUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.新增班牌视频发布\n2.修复若干问题", ((TextView) dialog.findViewById(R.id.show_title_tv)).getText().toString());
        // delete_button acts as the dialog's confirm button here. The install Intent's data path
        // must name a local file holding exactly the stored bytes.
        tap(dialog.findViewById(R.id.delete_button));
        Intent install = nextStarted(logo);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndGoesOnToLogin() throws Exception {
        // Nothing is put at APK_URL in this test, so the download fails; the launcher must show a
        // toast and go on to NewLoginActivity.
        Activity logo = launchWithUpdate();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        Intent next = nextStarted(logo);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("NewLoginActivity"));
        assertTrue(ShadowToast.showedToast("下载新版本失败"));
    }

    @Test
    public void declinedUpdateGoesOnToLogin() throws Exception {
        Activity logo = launchWithUpdate();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));
        Intent next = nextStarted(logo);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("NewLoginActivity"));
        // After cancelling, no 1/1 request may have been recorded.
        assertTrue(request("1", "1") == null);
    }

    @Test
    public void theAboutScreenSaysSoWhenThereIsNoNewVersion() throws Exception {
        // Empty notes and an empty address mean there is no newer version: the screen must show
        // the toast, show no UpdateDialog and start nothing.
        answer("28", "1", "{\"code\":\"0\",\"mContent\":\"\",\"dlUrl\":\"\"}");
        loggedIn();
        Activity about = open(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        waitForRequest("28", "1");
        waitFor("the answer", () -> ShadowToast.showedToast("当前已是最新版本"));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }

    /** The answer names the update to download, so it comes over TLS, as the launcher's does. */
    @Test
    public void theAboutScreenAsksForTheVersionOverHttps() throws Exception {
        loggedIn();
        open(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        waitForRequest("28", "1");
        // Only the start of the recorded request line is compared: the POST method followed by the
        // https address of the backend.
        String check = request("28", "1");
        assertTrue(check, check.startsWith("POST https://www.app-server.example/jsonclient "));
    }
}
