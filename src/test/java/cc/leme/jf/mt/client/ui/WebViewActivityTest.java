/*
 * Checks the web page screen in two ways. Opened from grid 23, it shows the questionnaire title.
 * Opened through go2WebViewActivity, it shows the title it was given and loads the given address
 * into its WebView.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;


import org.junit.Test;

/** Home grid 23 (questionnaire) and the web pages that other screens open. */
public class WebViewActivityTest extends AppTestCase {

    @Test
    public void theGridOpensTheQuestionnaireUnderItsName() throws Exception {
        Activity web = openFunction("23");
        assertTrue(web instanceof WebViewActivity);
        assertTrue(screenText(web).contains("问卷调查"));
    }

    @Test
    public void aPageOpenedWithAnAddressLoadsIt() throws Exception {
        // The caller is a bare Activity that did not come through the home grid, so login is set
        // up by hand before the static launcher is called.
        loggedIn();
        Activity caller = open(Activity.class, null);
        WebViewActivity.go2WebViewActivity(caller, "https://www.appvendor.example/survey/7", "家长问卷", false);
        // go2WebViewActivity only starts an intent from the caller, so openNext is what brings up
        // the web screen that the intent names.
        Activity web = openNext(caller);
        assertTrue(screenText(web).contains("家长问卷"));
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals("https://www.appvendor.example/survey/7", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Searches depth first for the first WebView under v and returns null if there is none. The
     * test then asks that view's shadow for the last address it was told to load.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
