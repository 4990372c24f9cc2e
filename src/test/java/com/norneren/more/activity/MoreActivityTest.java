/*
 * Tests the More screen. Each test logs in, opens MoreActivity directly and checks what it shows,
 * which screen each row starts, how the profile result refreshes the header, and how the weather
 * answer drives the weather row. The rows share one activity, and every started intent is consumed
 * as it is read, so each tap is checked against only the intent that it started.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.leme.jf.mt.client.ui.AdviceActivity;
import cc.leme.jf.mt.client.ui.IntegralActivity;

import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.HelpActivity;
import com.norneren.mt.client.ui.MoreSettingActivity;
import com.norneren.mt.client.ui.MoreSettingActivityTest;
import com.norneren.mt.client.ui.MyActivity;
import com.norneren.school.SchoolTestCase;
import com.norneren.school.activity.TestMainActivity;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.SearchFriendActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MoreActivityTest extends SchoolTestCase {

    /**
     * Logs in first, because the screen reads the teacher's name and number from the login data
     * when it is created.
     */
    private static MoreActivity more() throws Exception {
        loggedIn();
        return open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
    }

    /**
     * Overloads the inherited tap(View). nextStarted removes the intent it returns, so the next
     * call waits for the intent of its own tap and never sees an earlier one.
     */
    private static Intent tap(MoreActivity more, int row) throws Exception {
        tap(more.findViewById(row));
        return nextStarted(more);
    }

    @Test
    public void theMeTabShowsTheTeacher() throws Exception {
        String text = screenText(more());
        assertTrue(text, text.contains("王晓梅") && text.contains("13800138000"));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MoreActivity more = more();
        // The same activity is reused for every row. A row that starts nothing makes nextStarted
        // time out after 20 seconds rather than report a wrong screen.
        assertEquals(MyPublishActivity.class.getName(), tap(more, R.id.tv_more_my_publish).getComponent().getClassName());
        assertEquals(IntegralActivity.class.getName(), tap(more, R.id.tv_more_my_integral).getComponent().getClassName());
        assertEquals(AdviceActivity.class.getName(), tap(more, R.id.tv_more_suggest).getComponent().getClassName());
        assertEquals(SystemMessageActivity.class.getName(), tap(more, R.id.tv_more_system_message).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), tap(more, R.id.tv_more_issue).getComponent().getClassName());
        assertEquals(MoreSettingActivity.class.getName(), tap(more, R.id.tv_more_setting).getComponent().getClassName());
        assertEquals(TestMainActivity.class.getName(), tap(more, R.id.tv_more_order_repast).getComponent().getClassName());
        // The recommend-to-a-friend row reuses SearchFriendActivity and passes a hide flag and a
        // title as extras, so the extras are checked as well as the target.
        Intent friend = tap(more, R.id.tv_more_sendToFriend);
        assertEquals(SearchFriendActivity.class.getName(), friend.getComponent().getClassName());
        assertTrue(friend.getBooleanExtra("hide", false));
        assertEquals("推荐给朋友", friend.getStringExtra("title"));
    }

    @Test
    public void helpShowsItsPage() throws Exception {
        // Delegates to the shared page check in MoreSettingActivityTest with the help row, the
        // page file and the page title.
        MoreSettingActivityTest.opensItsPage(more(), R.id.tv_more_issue, "help.htm", "帮助");
    }

    @Test
    public void thePhotoOpensTheProfileWhoseSaveRefreshesTheHeader() throws Exception {
        MoreActivity more = more();
        tap(more.findViewById(R.id.iv_more_photo));
        // The photo starts the profile for a result, so it is read from the for-result queue and
        // not with nextStarted.
        ShadowActivity.IntentForResult profile = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(MyActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(3, profile.requestCode);
        // The name is changed in LemiApp's user record before the result comes back, so a header
        // that shows it proves the screen re-read that record on result code 3.
        LemiApp.getInstance().getMy().setUserName("王晓梅老师");
        shadowOf(more).receiveResult(profile.intent, 3, new Intent());
        assertTrue(screenText(more).contains("王晓梅老师"));
    }

    @Test
    public void theWeatherOfTheTeachersCityShowsOnceItArrives() throws Exception {
        // The screen asks for the weather by itself as it opens, so this answer must be in place
        // before more() runs.
        answer("82", "1", "{\"errNum\":\"0\",\"retData\":{\"today\":{\"fengli\":\"3级\",\"curTemp\":\"18℃\",\"date\":\"2026-12-15\","
                + "\"fengxiang\":\"东北风\",\"type\":\"多云\",\"week\":\"星期二\",\"lowtemp\":\"12℃\"}}}");
        MoreActivity more = more();
        waitForRequest("82", "1");
        settle();
        String sent = request("82", "1");
        // The city and pid are expected to come from the sample teacher's login data, which
        // loggedIn has loaded.
        assertTrue(sent, sent.contains("\"city\":\"深圳\"") && sent.contains("\"pid\":\"440000\""));
        String text = screenText(more);
        // The row joins the city, curTemp, type, fengli and fengxiang in that order, with three
        // spaces between each.
        assertTrue(text, text.contains("深圳   18℃   多云   3级   东北风"));
    }

    @Test
    public void aFailedWeatherAnswerKeepsTheRowHidden() throws Exception {
        // An errNum other than "0" is expected to leave the row hidden; isShown also fails if any
        // parent of the row is hidden.
        answer("82", "1", "{\"errNum\":\"300\",\"errMsg\":\"no data\"}");
        MoreActivity more = more();
        waitForRequest("82", "1");
        settle();
        assertFalse(more.findViewById(R.id.tv_more_weather).isShown());
    }
}
