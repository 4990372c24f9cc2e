/*
 * Follows the points flow from the More tab. It opens the points screen, which shows the balance
 * fetched with command 55, action 1, and from there the history screen, which lists entries
 * fetched with action 2. Both answers are queued before anything opens, since each screen sends
 * its request when it starts.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norneren.more.activity.MoreActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The More tab's points: the balance, then its history. */
public class IntegralActivityTest extends AppTestCase {

    @Test
    public void thePointsShowAndTheirHistoryOpens() throws Exception {
        answer("55", "1", "{\"code\":\"0\",\"num\":\"120\"}");
        answer("55", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"num\":\"+5\",\"opertime\":\"2026-12-14 08:00:00\",\"content\":\"发布作业\"}]}");
        loggedIn();
        Activity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_my_integral));
        Activity points = openNext(more);
        assertTrue(points instanceof IntegralActivity);
        waitFor("the balance", () -> screenText(points).contains("120"));
        // The balance is appended directly to the available-points label with no separator, so the
        // full string must match exactly.
        assertTrue(screenText(points).contains(points.getString(R.string.txt_available_integral) + "120"));
        // The detail button starts the history screen; openNext builds it from the intent the
        // points screen started.
        tap(points.findViewById(R.id.btn_detail));
        Activity history = openNext(points);
        assertTrue(history instanceof IntegralDetailActivity);
        waitFor("the history", () -> screenText(history).contains("发布作业"));
    }
}
