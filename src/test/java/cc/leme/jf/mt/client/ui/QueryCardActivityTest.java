/*
 * Checks that grid 13 opens the card screen, asks request 66/1 for the cards of class 301, and
 * lists the returned student together with that student's imei.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

/** Home grid 13: the class's student cards. */
public class QueryCardActivityTest extends AppTestCase {

    @Test
    public void theGridOpensTheClasssStudentCards() throws Exception {
        answer("66", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"stuname\":\"李明\",\"imei\":\"860001\",\"stuno\":\"12\","
                + "\"mobile\":\"13900000001\",\"tmobile\":\"13900000002\",\"model\":\"走读\"}]}");
        Activity cards = openFunction("13");
        assertTrue(cards instanceof QueryCardActivity);
        waitForRequest("66", "1");
        // The list only fills after the reply arrives, so the test waits for the name before it
        // reads the request body and the screen.
        waitFor("the cards", () -> screenText(cards).contains("李明"));
        assertTrue(request("66", "1").contains("\"classid\":\"301\""));
        String shown = screenText(cards);
        assertTrue(shown, shown.contains("李明"));
        assertTrue(shown, shown.contains("860001"));
    }
}
