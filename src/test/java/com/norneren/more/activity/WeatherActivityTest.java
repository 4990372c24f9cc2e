/*
 * Tests the forecast screen. MoreActivity asks for the weather as it opens, its weather row starts
 * WeatherActivity with the city as an extra, and the forecast screen shows today's values and the
 * forecast days from that answer.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WeatherActivityTest extends SchoolTestCase {

    /**
     * Builds one forecast day with fixed wind and temperatures, so the days differ only in date,
     * weekday and type.
     */
    private static String day(String date, String week, String type) {
        return "{\"fengli\":\"3级\",\"hightemp\":\"20℃\",\"date\":\"" + date + "\",\"fengxiang\":\"东北风\",\"type\":\"" + type
                + "\",\"week\":\"" + week + "\",\"lowtemp\":\"11℃\"}";
    }

    @Test
    public void theWeatherRowOpensTheForecastOfTheTeachersCity() throws Exception {
        // One answer, with today and a three-day forecast, serves both MoreActivity's row and the
        // forecast screen.
        answer("82", "1", "{\"errNum\":\"0\",\"retData\":{\"today\":{\"fengli\":\"3级\",\"curTemp\":\"18℃\",\"date\":\"2026-12-15\","
                + "\"fengxiang\":\"东北风\",\"type\":\"多云\",\"week\":\"星期二\",\"lowtemp\":\"12℃\"},\"forecast\":["
                + day("2026-12-16", "星期三", "小雨") + "," + day("2026-12-17", "星期四", "阴") + "," + day("2026-12-18", "星期五", "晴") + "]}}");
        loggedIn();
        MoreActivity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        // The weather row only works once the answer has been shown, so the test waits for the
        // request and lets the answer arrive before tapping.
        waitForRequest("82", "1");
        settle();
        tap(more.findViewById(R.id.tv_more_weather));
        Activity weather = openNext(more);
        assertTrue(weather instanceof WeatherActivity);
        // The city is read from the intent the row built, before the forecast screen has settled.
        assertEquals("深圳", weather.getIntent().getStringExtra("city"));
        settle();
        String text = screenText(weather);
        // 18 comes from today's curTemp, 小雨 from the first forecast day, and 星期四 from the second.
        assertTrue(text, text.contains("深圳") && text.contains("18") && text.contains("小雨") && text.contains("星期四"));
    }
}
