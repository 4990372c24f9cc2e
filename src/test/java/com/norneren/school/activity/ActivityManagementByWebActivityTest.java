/*
 * Checks that home grid entry "160" opens the web-based activity screen. Its WebView must load a
 * URL carrying cid=301 and sid=100, and the screen must show the selected class's name.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class ActivityManagementByWebActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheActivityPagesOfTheSelectedClass() throws Exception {
        Activity screen = openFunction("160");
        assertTrue(screen instanceof ActivityManagementByWebActivity);
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("cid=301") && url.contains("sid=100"));
        assertTrue(screenText(screen).contains("一年级(1)班"));
    }
}
