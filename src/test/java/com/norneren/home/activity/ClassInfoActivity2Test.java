/*
 * Drives the class-information screens from the home grid using canned replies. Function 118 lists
 * the classes from request 97/1, and tapping a row opens an edit screen that loads one class
 * through 97/2 and saves it through 97/3. openClass302 queues the list reply and the info reply
 * before opening, so the edit screen finds its answer waiting. The failure test re-answers 97/2
 * before calling openNext, and the edit screen then receives the error. Every test waits for its
 * request and settles before it reads screen text, toasts or the result.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClassInfoActivity2Test extends AppTestCase {

    private static final String CLASSES = "{\"code\":\"0\",\"body\":[{\"id\":\"301\",\"cname\":\"一年级(1)班\",\"name\":\"王晓梅\"},"
            + "{\"id\":\"302\",\"cname\":\"一年级(2)班\",\"name\":\"赵立新\"}]}";
    private static final String CLASS_302 = "{\"code\":\"0\",\"body\":[{\"id\":\"302\",\"cname\":\"一年级(2)班\",\"ename\":\"Class Two\","
            + "\"name\":\"赵立新\",\"managerId\":\"88\",\"photourl\":\"\",\"chdeclaration\":\"团结向上\"}]}";

    @Test
    public void homeGridOpensTheClassesWithTheirHeadTeachers() throws Exception {
        answer("97", "1", CLASSES);
        Activity classes = openFunction("118");
        assertTrue(classes instanceof ClassInfoActivity2);
        waitForRequest("97", "1");
        settle();
        String text = screenText(classes);
        assertTrue(text, text.contains("一年级(2)班"));
        assertTrue(text, text.contains("赵立新"));
    }

    private Activity openClass302() throws Exception {
        answer("97", "1", CLASSES);
        answer("97", "2", CLASS_302);
        Activity classes = openFunction("118");
        waitForRequest("97", "1");
        settle();
        ListView list = ((PullToRefreshListView) classes.findViewById(R.id.listview)).getRefreshableView();
        // Header views come before the data rows, so data position 1 (class 302) sits at the
        // header count plus one. Subtracting the first visible position turns that adapter
        // position into a child index: with one header, the tapped child is 2.
        int row = list.getHeaderViewsCount() + 1; // the second class
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        return classes;
    }

    @Test
    public void aClassOpensItsInfoAndSavesTheEdits() throws Exception {
        Activity classes = openClass302();
        Activity edit = openNext(classes);
        assertTrue(edit instanceof ClassInfoEditActivity);
        waitForRequest("97", "2");
        settle();
        // The info request carries the tapped row's id, which shows the tap reached class 302 and
        // not 301.
        assertTrue(request("97", "2").contains("\"id\":\"302\""));
        EditText ename = (EditText) edit.findViewById(R.id.et_enname);
        assertEquals("Class Two", ename.getText().toString());
        ename.setText("Class 2");
        tap(edit.findViewById(R.id.tv_right));
        waitForRequest("97", "3");
        settle();
        String save = request("97", "3");
        assertTrue(save, save.contains("\"ename\":\"Class 2\""));
        // managerId 88 comes from the loaded record and goes back with the edited ename, so fields
        // the form did not touch are resent unchanged.
        assertTrue(save, save.contains("\"managerId\":\"88\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertTrue(edit.isFinishing());
        // On a successful save the edit screen finishes with result code 1.
        assertEquals(1, shadowOf(edit).getResultCode());
    }

    @Test
    public void aClassWhoseInfoFailsClosesWithAMessage() throws Exception {
        Activity classes = openClass302();
        // This reply replaces the successful one from openClass302, because the edit screen sends
        // 97/2 only after openNext starts it.
        answer("97", "2", "{\"code\":\"1\",\"msg\":\"error\"}");
        Activity edit = openNext(classes);
        waitForRequest("97", "2");
        settle();
        assertTrue(ShadowToast.showedToast("获取班级信息失败"));
        assertTrue(edit.isFinishing());
    }
}
