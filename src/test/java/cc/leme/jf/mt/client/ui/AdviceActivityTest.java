/*
 * Drives the suggestions screens end to end on Robolectric. Each test queues server answers keyed
 * by two request codes, opens the suggestions from the More tab, and checks both what the screens
 * show and which requests were sent. As the assertions show, 60/1 loads the suggestion list, 60/5
 * loads a suggestion's replies, 60/6 sends a reply from the conversation, and 9/2 sends a new
 * suggestion. Each answer is given before the action that triggers its request.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.more.activity.MoreActivity;
import com.norneren.mt.client.ui.FeedbackActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The More tab's suggestions: the teacher's suggestions, the school's replies, a new suggestion. */
public class AdviceActivityTest extends AppTestCase {

    /**
     * Shared entry path: log in, open More, tap its suggestion entry, and expect the next activity
     * to be an AdviceActivity.
     */
    private static Activity openSuggestions() throws Exception {
        loggedIn();
        Activity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_suggest));
        Activity advice = openNext(more);
        assertTrue(advice instanceof AdviceActivity);
        return advice;
    }

    @Test
    public void theSuggestionsShowNewestFirstAndOpenTheirConversation() throws Exception {
        answer("60", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"11\",\"content\":\"希望增加作业提醒\",\"opertime\":\"2026-12-01 09:00:00\",\"types\":\"建议\"},"
                + "{\"id\":\"12\",\"content\":\"食堂菜单更新慢\",\"opertime\":\"2026-12-10 09:00:00\",\"types\":\"意见\"}]}");
        answer("60", "5", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"content\":\"已转告食堂\",\"opername\":\"校办\",\"opertime\":\"2026-12-11 10:00:00\",\"accesstype\":\"1\"}]}");
        Activity advice = openSuggestions();
        // Waits for the text of suggestion id 12, which appears only once the list has loaded.
        waitFor("the suggestions", () -> screenText(advice).contains("食堂菜单更新慢"));
        String shown = screenText(advice);
        // Id 12 has the later opertime, so it must be drawn above id 11 even though the server
        // sent it second.
        assertTrue(shown, shown.indexOf("食堂菜单更新慢") < shown.indexOf("希望增加作业提醒"));
        ListView rows = ((PullToRefreshListView) advice.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        // Subtracting the first visible position from the header count skips the pull-to-refresh
        // header rows and taps the top suggestion, id 12.
        tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
        Activity conversation = openNext(advice);
        assertTrue(conversation instanceof AdviceReplyActivity);
        waitForRequest("60", "5");
        // A reply request naming id 12 proves the tapped row opened its own suggestion.
        assertTrue(request("60", "5").contains("\"id\":\"12\""));
        waitFor("the reply", () -> screenText(conversation).contains("已转告食堂"));
        assertTrue(screenText(conversation).contains("发自网站"));

        ((TextView) conversation.findViewById(R.id.chat_text)).setText("谢谢");
        tap(conversation.findViewById(R.id.chat_send));
        waitForRequest("60", "6");
        String sent = request("60", "6");
        // The sent reply must name both the suggestion and the typed text.
        assertTrue(sent, sent.contains("\"adviceid\":\"12\"") && sent.contains("\"content\":\"谢谢\""));
    }

    @Test
    public void pullingUpAddsOlderSuggestionsBelowTheShownOnes() throws Exception {
        answer("60", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"12\",\"content\":\"食堂菜单更新慢\",\"opertime\":\"2026-12-10 09:00:00\",\"types\":\"意见\"}]}");
        Activity advice = openSuggestions();
        waitFor("the suggestions", () -> screenText(advice).contains("食堂菜单更新慢"));
        // Queued only after the first page is shown, so this answer serves the page-2 request.
        answer("60", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"11\",\"content\":\"希望增加作业提醒\",\"opertime\":\"2026-12-01 09:00:00\",\"types\":\"建议\"}]}");
        PullToRefreshListView list = (PullToRefreshListView) advice.findViewById(R.id.listview);
        // The pull-up listener is taken from the widget's private field and called directly
        // instead of simulating a drag.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        pull.onPullUpToRefresh(list);
        waitFor("the next page", () -> screenText(advice).contains("希望增加作业提醒"));
        assertTrue(request("60", "1").contains("\"currpage\":\"2\""));
        // The first page must still be shown, so page 2 is added to it rather than replacing it.
        assertTrue(screenText(advice), screenText(advice).contains("食堂菜单更新慢"));
    }

    @Test
    public void aRefusedReloadEndsThePullDown() throws Exception {
        answer("60", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"12\",\"content\":\"食堂菜单更新慢\",\"opertime\":\"2026-12-10 09:00:00\",\"types\":\"意见\"}]}");
        Activity advice = openSuggestions();
        waitFor("the suggestions", () -> screenText(advice).contains("食堂菜单更新慢"));
        // A non-zero code marks the reload as refused.
        answer("60", "1", "{\"code\":\"1\"}");
        PullToRefreshListView list = (PullToRefreshListView) advice.findViewById(R.id.listview);
        int before = requests().size();
        pullDown(list);
        // Waits for the request count to grow, then settles before checking that the refresh has
        // stopped and the old rows are still there.
        waitFor("the reload", () -> requests().size() > before);
        settle();
        assertFalse(list.isRefreshing());
        assertTrue(screenText(advice), screenText(advice).contains("食堂菜单更新慢"));
    }

    @Test
    public void noSuggestionsShowTheInvitation() throws Exception {
        answer("60", "1", "{\"code\":\"0\",\"body\":[]}");
        Activity advice = openSuggestions();
        // An empty body must show the invitation text rather than an empty list.
        waitFor("the invitation", () -> screenText(advice).contains(advice.getString(R.string.tip_happy_is_power)));
    }

    @Test
    public void aNewSuggestionIsSent() throws Exception {
        answer("9", "2", "{\"code\":\"0\"}");
        Activity advice = openSuggestions();
        tap(advice.findViewById(R.id.btn_new));
        Activity form = openNext(advice);
        assertTrue(form instanceof FeedbackActivity);
        ((TextView) form.findViewById(R.id.et_content)).setText("希望支持批量请假");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("9", "2");
        assertTrue(request("9", "2").contains("\"contents\":\"希望支持批量请假\""));
        waitFor("the form to close", form::isFinishing);
        // The form closes itself with result code 1 once the server accepts the suggestion.
        assertEquals(1, shadowOf(form).getResultCode());
    }

    @Test
    public void anEmptySuggestionIsNotSent() throws Exception {
        Activity advice = openSuggestions();
        tap(advice.findViewById(R.id.btn_new));
        Activity form = openNext(advice);
        tap(form.findViewById(R.id.btn_save));
        settle();
        // With no text, the form sends nothing and shows a dialog instead.
        assertFalse(requested("9", "2"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
