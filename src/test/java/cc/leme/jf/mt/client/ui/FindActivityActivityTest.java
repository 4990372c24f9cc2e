package cc.leme.jf.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.CityActivity;
import com.norneren.mt.client.ui.ProvinceActivity;
import com.norneren.mt.client.ui.TypeGridActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local activities of the find channel, filtered by city and activity type. */
public class FindActivityActivityTest extends AppTestCase {

    @Test
    public void choosingATypeListsThatTypesActivities() throws Exception {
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
        int before = requests().size();
        shadowOf(find).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        waitFor("the type's activities", () -> requests().size() > before);
        assertTrue(requests().subList(before, requests().size()).toString(),
                requests().subList(before, requests().size()).toString().contains("\"ptid\":\"2\""));
        assertEquals("户外拓展", ((TextView) find.findViewById(R.id.tv_typename)).getText().toString());
    }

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
        settle();
        find.finish();
        int again = requests().size();
        Activity next = open(FindActivityActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindActivityActivity.class));
        waitFor("the next visit's activities", () -> requests().subList(again, requests().size()).toString().contains("\"action\":\"1\""));
        assertTrue(requests().subList(again, requests().size()).toString(),
                requests().subList(again, requests().size()).toString().contains("\"cityid\":\"110100\""));
        assertEquals("北京市", ((TextView) next.findViewById(R.id.city)).getText().toString());
    }

    /** Picks 北京市 and then its city 北京市 in the pickers, as the teacher does; returns the request count before the last pick's answer. */
    private static int pickBeijing(Activity find) throws Exception {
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
        int before = requests().size();
        shadowOf(find).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        return before;
    }
}
