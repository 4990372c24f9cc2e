/*
 * Exercises the tab host that follows login. It covers switching tabs by broadcast and by the tab
 * radio buttons, the new-message mark, the publish menu, a launch push that carries only a push
 * type, and the prompt that fires when the stored login password is the default one. openTabs
 * stores the suite's own password first, so only the weak-password test triggers the
 * change-password screen. Broadcasts need settle before their effect can be read.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.ChangPasswordActivity2;
import com.norneren.mt.client.ui.PublishHomeworkActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab host after login: its tabs, its publish menu, the push it was opened with, the weak password prompt. */
public class LeMeClientActivityTest extends AppTestCase {

    private static LeMeClientActivity openTabs(Bundle push) throws Exception {
        loggedIn();
        // Without an own password stored here, the host would start the change-password screen and
        // the tests that expect nothing started would fail.
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class);
        if (push != null) {
            intent.putExtra("push", push);
        }
        return open(LeMeClientActivity.class, intent);
    }

    @Test
    public void aBroadcastSwitchesTheTabAndCheckedButtonsSwitchItBack() throws Exception {
        LeMeClientActivity client = openTabs(null);
        assertEquals("home", client.getTabHost().getCurrentTabTag());
        // The broadcast's param extra names the tag of the tab to show.
        Intent go = new Intent(LeMeClientActivity.Action_go2_tab);
        go.putExtra("param", "more");
        client.sendBroadcast(go);
        settle();
        assertEquals("more", client.getTabHost().getCurrentTabTag());
        // Switching by broadcast also checks the matching radio button, so the buttons and the
        // tabs stay in step.
        assertTrue(((RadioButton) client.findViewById(R.id.main_tab_more)).isChecked());
        tap(client.findViewById(R.id.main_tab_circle));
        assertEquals("circle", client.getTabHost().getCurrentTabTag());
    }

    @Test
    public void aNewMessageBroadcastShowsAndHidesTheMessageMark() throws Exception {
        LeMeClientActivity client = openTabs(null);
        Intent news = new Intent(LeMeClientActivity.Action_new_message);
        news.putExtra("hasNewMessage", true);
        client.sendBroadcast(news);
        settle();
        assertEquals(View.VISIBLE, client.findViewById(R.id.iv_message).getVisibility());
        // A broadcast without the hasNewMessage extra hides the mark, so a missing extra is read
        // as false.
        client.sendBroadcast(new Intent(LeMeClientActivity.Action_new_message));
        settle();
        assertEquals(View.GONE, client.findViewById(R.id.iv_message).getVisibility());
    }

    @Test
    public void thePlusButtonOpensThePublishMenuWhoseHomeworkEntryOpensTheHomeworkForm() throws Exception {
        LeMeClientActivity client = openTabs(null);
        tap(client.findViewById(R.id.main_tab_add));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        View homework = menu.findViewById(R.id.linear3);
        // the entries slide in one after another once the menu shows
        waitFor("the homework entry", () -> homework.isShown() && homework.getWidth() > 0);
        tap(homework);
        Intent next = nextStarted(client);
        // Only the started intent is checked; the homework form itself is never opened here.
        assertEquals(PublishHomeworkActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A push of a function opens its detail: GeTuiIntentServiceTest follows it from the push service. */
    @Test
    public void aPushWithoutFunctionOpensTheScreenOfItsPushType() throws Exception {
        Bundle push = new Bundle();
        push.putString("pushtype", "17");
        openTabs(push);
        // this one is started from the application
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Push type 17 has to lead to the teacher feed screen.
        assertEquals(TeacherFeedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theDefaultPasswordAsksTheTeacherToChangeIt() throws Exception {
        loggedIn();
        // This stored password must trigger the prompt: the host starts the change-password screen
        // and shows the toast at the same time.
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", "123456");
        LeMeClientActivity client = open(LeMeClientActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class));
        Intent next = nextStarted(client);
        assertEquals(ChangPasswordActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("当前密码过于简单，请修改密码"));
    }

    @Test
    public void anOwnPasswordOpensNothingOverTheTabs() throws Exception {
        LeMeClientActivity client = openTabs(null);
        settle();
        // A null next intent means the host started nothing over its tabs.
        assertNull(shadowOf(client).getNextStartedActivity());
    }
}
