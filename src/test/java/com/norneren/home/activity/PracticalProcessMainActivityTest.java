/*
 * Opens a student's practical process directly, with the activity id, student id and name, and
 * checks two of its pages. On the comment page, sending without a score must be refused. A score
 * confirmed in the picker must survive a later pick that is cancelled, and the comment must then
 * be sent with that score. On the results page, after a refresh with a new answer, a photo tap
 * must open the new photos rather than the ones first shown.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A student's practical process, as a student of the activity's detail opens it: the underway page's comment and score. */
public class PracticalProcessMainActivityTest extends AppTestCase {

    /** The process of student 赵一 in activity 77, opened as the activity's student list opens it. */
    private static Activity openProcess() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticalProcessMainActivity.class)
                .putExtra("pid", "77").putExtra("stuid", "501").putExtra("stuName", "赵一");
        Activity process = open(PracticalProcessMainActivity.class, intent);
        // The screen asks for cmd 88 action 7 on start, so each test writes that answer before
        // calling openProcess.
        waitForRequest("88", "7");
        settle();
        return process;
    }

    @Test
    public void theProcessCommentAsksForAScoreAndSendsTheOneConfirmed() throws Exception {
        answer("88", "7", "{\"code\":\"0\",\"body\":[]}");
        answer("88", "6", "{\"code\":\"0\"}");
        Activity process = openProcess();
        ((ViewPager) process.findViewById(R.id.id_viewpager)).setCurrentItem(1, false);
        settle();
        ((EditText) process.findViewById(R.id.et_comment)).setText("认真记录了二十种植物");
        tap(process.findViewById(R.id.tv_submit));
        assertTrue(ShadowToast.showedToast("请选择评分"));
        // Settling before the check gives any request that was sent anyway the time to reach the
        // backend's log.
        settle();
        assertFalse(requested("88", "6"));

        TextView score = (TextView) process.findViewById(R.id.tv_set_score);
        tap(score);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        // The second argument, true, makes the wheel report the change to its listener, as a
        // scroll does, and not just store the value.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, 4), ClassParameter.from(boolean.class, true)); // the teacher scrolls to 4
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        tap(score);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        wheel = (NumberPicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, 2), ClassParameter.from(boolean.class, true)); // scrolls to 2, then cancels
        tap(picker.getButton(DialogInterface.BUTTON_NEGATIVE));
        settle();
        // The cancelled pick of 2 must leave the confirmed 4 in place, shown as "4分".
        assertEquals("4分", score.getText().toString());
        tap(process.findViewById(R.id.tv_submit));
        waitForRequest("88", "6");
        String sent = request("88", "6");
        // The body must carry the intent's pid and stuid, the typed comment under the key
        // proccess_content, and the confirmed score 4 as middlescore.
        assertTrue(sent, sent.contains("\"pid\":\"77\"") && sent.contains("\"stuid\":\"501\"")
                && sent.contains("\"proccess_content\":\"认真记录了二十种植物\"") && sent.contains("\"middlescore\":\"4\""));
    }

    @Test
    public void afterARefreshATappedResultPhotoOpensTheNewPhotos() throws Exception {
        answer("88", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"shortpassage\":\"第一次记录\",\"resultImg\":\"http://img.example/a1.jpg\"}]}");
        Activity process = openProcess();
        ((ViewPager) process.findViewById(R.id.id_viewpager)).setCurrentItem(2, false);
        shows(process, "第一次记录");
        // The answer is rewritten after the first load, so only the refresh can bring this record,
        // with its two comma-separated photo URLs.
        answer("88", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"shortpassage\":\"第二次记录\","
                + "\"resultImg\":\"http://img.example/b1.jpg,http://img.example/b2.jpg\"}]}");
        tap(process.findViewById(R.id.iv_select_time)); // refresh
        shows(process, "第二次记录");
        // shows returns as soon as the new text appears; settling lets the photo grid lay out its
        // cells before the first one is tapped.
        settle();
        GridView photos = (GridView) process.findViewById(R.id.gv_photo);
        tap(photos.getChildAt(0).findViewById(R.id.toggle_button));
        List<String> urls = nextStarted(process).getStringArrayListExtra("image_urls");
        assertEquals(2, urls.size());
        // Two URLs with b1.jpg first prove that the tap used the refreshed record; the first load
        // had only a1.jpg.
        assertTrue(urls.toString(), urls.get(0).contains("b1.jpg"));
    }
}
