/*
 * Checks that the 服务效果 tile loads a web page whose URL names method toServiceEffect, sid 100 and
 * rank 1. It also checks that the tv_right button starts CourseServerResultMoreActivity with that
 * same rank passed on as a string extra.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class CourseServerResultActivityTest extends AppTestCase {

    @Test
    public void theServiceEffectPageIsTheSchoolsAndMoreCarriesTheChosenPeriod() throws Exception {
        Activity effect = SelectCourseListActivityTest.openTile("服务效果");
        assertTrue(effect instanceof CourseServerResultActivity);
        String url = shadowOf((WebView) effect.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("method=toServiceEffect") && url.contains("sid=100") && url.contains("rank=1"));

        tap(effect.findViewById(R.id.tv_right));
        Intent more = nextStarted(effect);
        assertEquals(CourseServerResultMoreActivity.class.getName(), more.getComponent().getClassName());
        // The rank travels as the string "1", matching the value in the page URL.
        assertEquals("1", more.getStringExtra("rank"));
    }
}
