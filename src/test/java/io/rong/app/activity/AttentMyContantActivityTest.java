/*
 * Builds the intent that the contacts screen would send, holding one phone contact, and opens
 * AttentMyContantActivity with it. It answers the contacts upload (cmd 88, action 2) with one user
 * whose number matches that contact, then checks that the user's name appears on screen.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cc.leme.jf.client.model.InfoBean;

import com.norneren.mt.client.AppTestCase;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The phone contacts who use the app: the list that the contacts' upload answers. */
public class AttentMyContantActivityTest extends AppTestCase {

    @Test
    public void aSingleContactFoundIsListed() throws Exception {
        // The answer is set before the screen opens, so it is ready when the upload goes out. Its
        // single body entry carries the same number as the contact built below.
        answer("88", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"7701\",\"tomobile\":\"13900000071\",\"name\":\"周敏\",\"state\":\"0\"}]}");
        loggedIn();
        // The intent that the contacts screen builds from the phone's contacts.
        ArrayList<InfoBean> contacts = new ArrayList<>();
        InfoBean contact = new InfoBean();
        contact.name = "周敏";
        contact.phone = "13900000071";
        contacts.add(contact);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentMyContantActivity.class);
        intent.putExtra("contantList", contacts);
        AttentMyContantActivity screen = open(AttentMyContantActivity.class, intent);
        // The test waits for the request to go out and only then settles, so the answer has
        // reached the list before the text is read.
        waitForRequest("88", "2");
        settle();
        String text = screenText(screen);
        assertTrue(text, text.contains("周敏"));
    }
}
