/*
 * Drives the class-brand detail screen from a push bundle handed to the LeMeClientActivity start
 * screen, and checks which lookups the detail screen sends for each funcid. Funcid 101 with bid 71
 * must lead to a 92/3 lookup by id and a 70/33 comment lookup by masterid, and the answered texts
 * must reach the screen. Funcid 100 must lead to 92/2 and never to 92/3. Canned answers and the
 * login state are set up before the start screen is opened.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClassBrandDetailActivityTest extends AppTestCase {

    @Test
    public void anAlbumPushOpensThePhotoItNamesWithItsComments() throws Exception {
        // The 92/3 answer carries id 71, matching the push's bid, and a replytotal of 1 to go with
        // the single comment answered for 70/33.
        answer("92", "3", "{\"code\":\"0\",\"id\":\"71\",\"photoname\":\"秋游合影\",\"name\":\"李明妈妈\","
                + "\"opertime\":\"2026-12-14 09:30:00\",\"check\":\"1\",\"photourl\":\"\",\"replytotal\":\"1\",\"praisecount\":\"0\"}");
        answer("70", "33", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"opername\":\"王晓梅\",\"content\":\"拍得真好\","
                + "\"opertime\":\"2026-12-14 10:00:00\"}]}");
        loggedIn();
        Bundle push = new Bundle();
        push.putString("funcid", "101");
        push.putString("bid", "71");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class);
        intent.putExtra("push", push);
        // The start screen itself is not the target: openNext takes the activity it starts from
        // the push, and the instanceof check confirms that this is the detail screen.
        Activity detail = openNext(open(LeMeClientActivity.class, intent));
        assertTrue(detail instanceof ClassBrandDetailActivity);
        waitForRequest("92", "3");
        waitForRequest("70", "33");
        shows(detail, "拍得真好");
        // The bid from the push, 71, must appear as id in the photo lookup and as masterid in the
        // comment lookup, so both requests refer to the same item.
        assertTrue(request("92", "3").contains("\"id\":\"71\""));
        assertTrue(request("70", "33").contains("\"masterid\":\"71\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("秋游合影"));
        assertTrue(text, text.contains("拍得真好"));
    }

    @Test
    public void aVideoPushOpensTheVideoItNames() throws Exception {
        loggedIn();
        Bundle push = new Bundle();
        push.putString("funcid", "100");
        push.putString("bid", "72");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class);
        intent.putExtra("push", push);
        Activity detail = openNext(open(LeMeClientActivity.class, intent));
        assertTrue(detail instanceof ClassBrandDetailActivity);
        // For funcid 100 the detail screen uses the 92/2 pair, again keyed by the push's bid, 72.
        waitForRequest("92", "2");
        assertTrue(request("92", "2").contains("\"id\":\"72\""));
        // The album lookup pair must stay unsent, so a video push never shares the photo path.
        assertFalse(requested("92", "3"));
    }
}
