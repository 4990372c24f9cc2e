/*
 * Drives the find-activity screen through its type and city pickers and its paged list, and checks
 * what each choice puts into the outgoing requests and onto the screen. Each test logs in, opens
 * FindActivityActivity and waits for its 41/1 list request. A picker is opened from the Intent the
 * screen started, a row is tapped there, and the picker's result is handed back with receiveResult
 * as Android would on return. Requests are compared by slicing the recorded list from a count
 * taken just before the result arrives, so only requests that the choice caused are searched.
 */
package cc.leme.jf.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.CityActivity;
import com.norneren.mt.client.ui.ProvinceActivity;
import com.norneren.mt.client.ui.TypeGridActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The local activities of the find channel, filtered by city and activity type. */
public class FindActivityActivityTest extends AppTestCase {

    @Test
    public void choosingATypeListsThatTypesActivities() throws Exception {
        // The 41/3 reply lists two types. The screen asks for it on start alongside 41/1, so both
        // waits below must pass before the type button is tapped.
        answer("41", "3", "{\"code\":\"0\",\"body\":[{\"ptid\":\"1\",\"activitytype\":\"亲子活动\"},"
                + "{\"ptid\":\"2\",\"activitytype\":\"户外拓展\"}]}");
        loggedIn();
        Activity find = open(FindActivityActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindActivityActivity.class));
        waitForRequest("41", "3");
        waitForRequest("41", "1");
        settle();
        tap(find.findViewById(R.id.tv_type));
        Intent pick = nextStarted(find);
        Activity types = open(TypeGridActivity.class, pick);
        tap(findText(types, "户外拓展"));
        assertTrue(types.isFinishing());
        // Counting before the result is delivered leaves only the requests the chosen type caused
        // in the slice below; ptid 2 is the second entry of the reply above, the one tapped.
        int before = requests().size();
        shadowOf(find).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        waitFor("the type's activities", () -> requests().size() > before);
        assertTrue(requests().subList(before, requests().size()).toString(),
                requests().subList(before, requests().size()).toString().contains("\"ptid\":\"2\""));
        assertEquals("户外拓展", ((TextView) find.findViewById(R.id.tv_typename)).getText().toString());
    }

    /**
     * The city pick must survive finishing the screen: a fresh FindActivityActivity's 41/1 request
     * with "action":"1" must carry cityid 110100, and its header must show the same name.
     */
    @Test
    public void choosingACityListsThatCitysActivitiesAndKeepsItForTheNextVisit() throws Exception {
        loggedIn();
        Activity find = open(FindActivityActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindActivityActivity.class));
        waitForRequest("41", "1");
        settle();
        int before = pickBeijing(find);
        waitFor("the city's activities", () -> requests().size() > before);
        assertTrue(requests().subList(before, requests().size()).toString(),
                requests().subList(before, requests().size()).toString().contains("\"cityid\":\"110100\""));
        assertEquals("北京市", ((TextView) find.findViewById(R.id.city)).getText().toString());
        // Settling before finish lets the pick's pending work complete, so the next visit reads
        // what the pick left.
        settle();
        find.finish();
        int again = requests().size();
        Activity next = open(FindActivityActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindActivityActivity.class));
        // The wait matches on "action":"1" rather than on any new request, so the check below
        // looks at the new screen's list request and not at another call it makes.
        waitFor("the next visit's activities", () -> requests().subList(again, requests().size()).toString().contains("\"action\":\"1\""));
        assertTrue(requests().subList(again, requests().size()).toString(),
                requests().subList(again, requests().size()).toString().contains("\"cityid\":\"110100\""));
        assertEquals("北京市", ((TextView) next.findViewById(R.id.city)).getText().toString());
    }

    /**
     * Backing out of the city picker returns whatever result code the back button leaves. The
     * screen must still start FindActivityDetailActivity when a row that was already shown is
     * tapped.
     */
    @Test
    public void backingOutOfTheCityListKeepsTheShownActivitiesOpenable() throws Exception {
        answer("41", "1", activities("甲", 3, "7"));
        loggedIn();
        Activity find = open(FindActivityActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindActivityActivity.class));
        shows(find, "甲3");
        tap(find.findViewById(R.id.tvcity));
        Intent pickProvince = nextStarted(find);
        Activity provinces = open(ProvinceActivity.class, pickProvince);
        shows(provinces, "北京市");
        tap(findText(provinces, "北京市"));
        // The province result is delivered first, and that is what makes the screen start the city
        // picker that nextStarted reads below.
        shadowOf(find).receiveResult(pickProvince, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        Intent pickCity = nextStarted(find);
        Activity cities = open(CityActivity.class, pickCity);
        shows(cities, "北京市");
        tap(cities.findViewById(R.id.back));
        shadowOf(find).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        settle();
        tap(findText(find, "甲3"));
        assertEquals(FindActivityDetailActivity.class.getName(), nextStarted(find).getComponent().getClassName());
    }

    /**
     * The page number of the free filter must keep counting across a stop and restart. Ten rows
     * fill page 1, the pull asks for page 2, and after the return to the foreground the next pull
     * asks for page 3, not page 2 again.
     */
    @Test
    public void pullingUpTheFreeActivitiesLoadsTheirNextPagesAlsoAfterComingBack() throws Exception {
        answer("41", "1", activities("甲", 10, "7"));
        loggedIn();
        // Built with an ActivityController rather than open so that pause, stop, restart and
        // destroy can be driven on this same instance.
        ActivityController<FindActivityActivity> screen = Robolectric.buildActivity(FindActivityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindActivityActivity.class)).setup();
        Activity find = screen.get();
        shows(find, "甲10");
        tap(find.findViewById(R.id.tv_fee));
        // Tapping tv_fee switches the filter; the wait passes once the latest 41/1 request carries
        // the price value 免费.
        waitFor("the free activities", () -> request("41", "1").contains("免费"));
        settle();

        // Replaced after the filter request so that the second page is 8 rows named 乙 with 0
        // sign-ups, which sets its rows apart from page 1.
        answer("41", "1", activities("乙", 8, "0"));
        pullUp(find.findViewById(R.id.listview));
        shows(find, "乙8");
        assertTrue(request("41", "1"), request("41", "1").contains("\"price\":\"免费\",\"currpage\":\"2\""));
        for (int i = 1; i <= 8; i++) { // no one has signed up for these: their rows show no count
            // Each name TextView's parent is its row, so the count view is looked up within that
            // one row.
            View row = (View) findText(find, "乙" + i).getParent();
            assertEquals("乙" + i, "", ((TextView) row.findViewById(R.id.tv_actionlognum)).getText().toString());
        }

        // the teacher goes to the home screen and comes back
        screen.pause().stop();
        screen.restart().start().resume();
        // The third page holds the single row 丙1; seeing it proves that the pull after the restart
        // appended an answer.
        answer("41", "1", activities("丙", 1, "0"));
        pullUp(find.findViewById(R.id.listview));
        shows(find, "丙1");
        assertTrue(request("41", "1"), request("41", "1").contains("\"price\":\"免费\",\"currpage\":\"3\""));
        // Destroying the controller ends the screen's lifecycle so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    /** An answer of {@code n} activities named {@code name}1..n, each with this many sign-ups. */
    private static String activities(String name, int n, String signedUp) {
        // Entries are joined with a comma before every entry but the first; name 甲 with n 3 gives
        // ids and names 甲1, 甲2, 甲3. Every field except id, name, time and actionlognum is blank or
        // fixed, and price is always "0".
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            body.append(i > 1 ? "," : "").append("{\"id\":\"").append(name).append(i).append("\",\"name\":\"").append(name).append(i)
                    .append("\",\"time\":\"2026-12-").append(10 + i).append("\",\"institutional\":\"\",\"principal\":\"\",\"shape\":\"\","
                    + "\"flow\":\"\",\"criterion\":\"\",\"address\":\"\",\"urltype\":\"0\",\"content\":\"\",\"apply_way\":\"\","
                    + "\"apply_time\":\"\",\"price\":\"0\",\"consult\":\"\",\"actionlognum\":\"").append(signedUp).append("\"}");
        }
        // With n 0 the body is an empty array, still wrapped in code "0".
        return "{\"code\":\"0\",\"body\":[" + body + "]}";
    }

    /** Picks 北京市 and then its city 北京市 in the pickers, as the teacher does; returns the request count before the last pick's answer. */
    private static int pickBeijing(Activity find) throws Exception {
        // Province comes first, then city: the screen starts CityActivity only after the province
        // result arrives.
        tap(find.findViewById(R.id.tvcity));
        Intent pickProvince = nextStarted(find);
        Activity provinces = open(ProvinceActivity.class, pickProvince);
        shows(provinces, "北京市");
        tap(findText(provinces, "北京市"));
        assertTrue(provinces.isFinishing());
        shadowOf(find).receiveResult(pickProvince, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        Intent pickCity = nextStarted(find);
        Activity cities = open(CityActivity.class, pickCity);
        shows(cities, "北京市");
        tap(findText(cities, "北京市"));
        assertTrue(cities.isFinishing());
        // Taken after both pickers have finished and before the city result arrives, so the
        // caller's slice of requests starts with those the city choice triggers.
        int before = requests().size();
        shadowOf(find).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        return before;
    }
}
