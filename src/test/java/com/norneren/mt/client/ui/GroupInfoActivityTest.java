/*
 * Opens the info screen of class group 301 the way the group chat does, with grouptype "0". The
 * canned reply holds the group detail and three parent members. openClassGroup registers the
 * reply, logs in, opens the screen, waits for request 109/13 and waits until the last member is
 * shown. The tests check that the people count includes every member and that tapping the last
 * member starts the chat with that member's id.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A class group's info screen: a class group has no invite cell after its members. */
public class GroupInfoActivityTest extends AppTestCase {

    /**
     * There are three members, so the expected count is 3; the third member is the one tapped.
     */
    private static final String CLASS_GROUP = "{\"code\":\"0\",\"groupdetail\":[{\"groupid\":\"301\",\"groupname\":\"三年级二班\","
            + "\"introduction\":\"班级群\",\"announce\":\"\",\"photourl\":\"\",\"opertime\":\"2026-12-01 10:00:00\"}],"
            + "\"friends\":[{\"id\":\"p13900000001\",\"name\":\"王家长\",\"roles\":\"1\",\"mobile\":\"p13900000001\",\"photourl\":\"\"},"
            + "{\"id\":\"p13900000002\",\"name\":\"李家长\",\"roles\":\"1\",\"mobile\":\"p13900000002\",\"photourl\":\"\"},"
            + "{\"id\":\"p13900000003\",\"name\":\"张家长\",\"roles\":\"1\",\"mobile\":\"p13900000003\",\"photourl\":\"\"}]}";

    /** Opens the info screen of a class group as the group chat does (grouptype "0"). */
    private static Activity openClassGroup() throws Exception {
        // The reply is registered before the screen opens, because the screen sends 109/13 on its
        // own.
        answer("109", "13", CLASS_GROUP);
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class);
        intent.putExtra("roomid", "301");
        intent.putExtra("roomname", "三年级二班");
        intent.putExtra("grouptype", "0");
        Activity info = open(GroupInfoActivity.class, intent);
        waitForRequest("109", "13");
        // Waiting for the last member means the whole member list has been drawn.
        shows(info, "张家长");
        return info;
    }

    @Test
    public void aClassGroupCountsEveryMember() throws Exception {
        Activity info = openClassGroup();
        // The count text is the label resource followed directly by the number, here the label and
        // then "3".
        shows(info, info.getString(R.string.number_of_people_m) + "3");
    }

    @Test
    public void tappingTheLastMemberOfAClassGroupOpensTheChat() throws Exception {
        Activity info = openClassGroup();
        tap(findText(info, "张家长"));
        Intent next = nextStarted(info);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // targetId comes from the third member's id in the reply.
        assertEquals("p13900000003", next.getStringExtra("targetId"));
    }
}
