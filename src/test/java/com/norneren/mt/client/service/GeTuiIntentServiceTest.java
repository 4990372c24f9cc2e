/*
 * Checks where a received push payload leads. Each message goes to a freshly created service as a
 * transmit message, and the test reads which activity the application was asked to start. With a
 * logged-in session, the detail screen starts at once and a broadcast marks the function. With an
 * empty process list, the launcher starts with the push bundled. The test then opens the launcher
 * and the tabs activity itself, one started intent at a time, and follows the push through both to
 * the detail screen.
 */
package com.norneren.mt.client.service;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cc.leme.jf.mt.client.ui.HomeworkDetailActivity;
import cc.leme.jf.mt.client.ui.LeMeClientActivity;
import com.igexin.sdk.message.GTTransmitMessage;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LogoActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A pushed message: opens its detail at once while the app runs, else starts the app, which opens it after login. */
public class GeTuiIntentServiceTest extends AppTestCase {

    /**
     * The assertions look for these values: businessid 88 comes back as the detail's "id" and as
     * the bundle's "bid", and funcid 2 as the broadcast's "type". pushtype is left empty.
     */
    private static final String HOMEWORK_PUSH = "{\"funcid\":\"2\",\"businessid\":\"88\",\"pushtype\":\"\"}";

    private static void receive(String payload) {
        // A new service is built and created for every message, so nothing carries over between
        // receives.
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class).create().get();
        // The payload is encoded as UTF-8 bytes, so the service gets back the same JSON text.
        service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void whileTheAppRunsAPushOpensItsDetailAndMarksItsFunction() throws Exception {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        receive(HOMEWORK_PUSH);
        // getNextStartedActivity removes and returns the oldest recorded start, so this checks the
        // service's first start; null would mean nothing was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeworkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("88", next.getStringExtra("id"));
        // Every broadcast sent stays in the list, so anyMatch finds the marking one by action,
        // type 2 and state 1, whatever its position.
        boolean marked = shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.norneren.mt.client.new_home_update_red_point".equals(i.getAction())
                        && "2".equals(i.getStringExtra("type")) && "1".equals(i.getStringExtra("state")));
        assertTrue(marked);
    }

    @Test
    public void whenTheAppIsNotRunningThePushStartsItAndOpensAfterTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Emptying the running process list is the only setup that differs from the first test,
        // and it sends the push down the launcher path instead.
        shadowOf(am).setProcesses(Collections.emptyList());
        receive(HOMEWORK_PUSH);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        // The push reaches the launcher as a Bundle extra named "push", with the business id under
        // "bid".
        assertEquals("88", launch.getBundleExtra("push").getString("bid"));

        // the launcher logs in with the saved password and hands the push to the tabs
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_AUTO", "true");
        // These preferences must be stored before the launcher opens. Without LOGIN_AUTO the
        // launcher opens the login screen instead (see LogoActivityTest), and the push would never
        // reach the tabs.
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_CID", MOBILE);
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", PASSWORD);
        // The launcher gets the exact intent the service built, so the push bundle is part of its
        // starting state.
        Activity logo = open(LogoActivity.class, launch);
        Intent tabs = nextStarted(logo);
        assertEquals(LeMeClientActivity.class.getName(), tabs.getComponent().getClassName());
        Activity client = open(LeMeClientActivity.class, tabs);
        // The tabs activity passes the push on, and the detail opens with the same id 88.
        Intent detail = nextStarted(client);
        assertEquals(HomeworkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("88", detail.getStringExtra("id"));
    }
}
