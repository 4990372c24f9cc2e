/*
 * Covers the personal honours screen opened by home grid function 66 and the form that awards a
 * prize. The list loads term labels with 78/12 and then the prizes of the first term with 78/11.
 * Tapping a prize name opens its classes with 78/20. The award form loads its prize names and the
 * class's students with 76/1, checks term, prize, student and score in that order, and only then
 * sends 78/21. The tag and screenTextOf helpers find a tag view by the text inside it.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalHonourActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensThePrizesOfTheFirstTermAndATapShowsAPrizesClasses() throws Exception {
        // Two terms are offered, and only the first one is sent with the prize request.
        answer("78", "12", "{\"code\":\"0\",\"body\":[{\"label\":\"2026秋季学期\"},{\"label\":\"2026春季学期\"}]}");
        answer("78", "11", "{\"code\":\"0\",\"body\":[{\"id\":\"61\",\"name\":\"三好学生\",\"student\":[{\"stuId\":\"501\",\"stuName\":\"赵一\","
                + "\"classid\":\"301\",\"cname\":\"一年级(1)班\"}]}]}");
        answer("78", "20", "{\"code\":\"0\",\"body\":[]}");
        Activity honours = openFunction("66");
        assertTrue(honours instanceof PersonalHonourActivity);
        waitForRequest("78", "11");
        settle();
        assertTrue(request("78", "11").contains("\"label\":\"2026秋季学期\""));
        String text = screenText(honours);
        assertTrue(text, text.contains("三好学生") && text.contains("赵一"));

        ListView list = ((PullToRefreshListView) honours.findViewById(R.id.listview_content)).getRefreshableView();
        // the teacher taps the prize's name: the student's tag under the row's middle opens that student's prizes instead
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.tv_prize_name));
        Intent next = nextStarted(honours);
        // The started intent is checked by class name before the screen is created from it.
        assertEquals(PersonalPrizeClassActivity.class.getName(), next.getComponent().getClassName());
        Activity classes = open(PersonalPrizeClassActivity.class, next);
        waitForRequest("78", "20");
        settle();
        // The class list asks for the tapped prize by its id, 61.
        assertTrue(request("78", "20").contains("\"id\":\"61\""));
        assertTrue(screenText(classes).contains("三好学生"));
    }

    @Test
    public void aTeacherAwardsAPrizeToStudentsOfHerClass() throws Exception {
        answer("78", "12", "{\"code\":\"0\",\"body\":[{\"label\":\"2026秋季学期\"}]}");
        answer("78", "11", "{\"code\":\"0\",\"body\":[]}");
        answer("78", "22", "{\"code\":\"0\",\"body\":[{\"id\":\"61\",\"name\":\"三好学生\"},{\"id\":\"62\",\"name\":\"进步之星\"}]}");
        answer("76", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"赵一\"},{\"id\":\"502\",\"name\":\"钱二\"}]}");
        Activity honours = openFunction("66");
        waitForRequest("78", "11");
        settle();
        tap(honours.findViewById(R.id.tv_right));
        Activity publish = openNext(honours);
        assertTrue(publish instanceof PublishPersonalHonourActivity);
        waitForRequest("76", "1");
        settle();
        // The student list is asked for class 301 without the test choosing a class.
        assertTrue(request("76", "1").contains("\"classid\":\"301\""));
        String text = screenText(publish);
        assertTrue(text, text.contains("三好学生") && text.contains("赵一") && text.contains("钱二"));

        tap(publish.findViewById(R.id.btn_publish_prize));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.please_select_time)));
        // The term picker is reached through its placeholder text, and the term is typed into the
        // dialog rather than chosen from a list.
        tap(findText(publish, publish.getString(R.string.please_select)));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms != null && terms.isShowing());
        ((EditText) terms.findViewById(R.id.et_input_time)).setText("2026秋季学期");
        tap(terms.findViewById(R.id.tv_finish));
        tap(publish.findViewById(R.id.btn_publish_prize));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.please_select_prize)));
        // Prize and student tags are found by their text inside their own layouts, so 进步之星 selects
        // prize id 62 and 钱二 selects student 502.
        tap(tag(publish, R.id.prize_name_layout, "进步之星"));
        tap(publish.findViewById(R.id.btn_publish_prize));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.select_student)));
        tap(tag(publish, R.id.prize_class_layout, "钱二"));
        tap(publish.findViewById(R.id.btn_publish_prize));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.please_give_score)));
        assertFalse(requested("78", "21"));

        ((RatingBar) publish.findViewById(R.id.big_ratingbar)).setRating(4);
        tap(publish.findViewById(R.id.btn_publish_prize));
        waitForRequest("78", "21");
        settle();
        String sent = request("78", "21");
        // Only the ticked student 502 is sent. Student 501 was shown but never tapped.
        assertTrue(sent, sent.contains("\"label\":\"2026秋季学期\"") && sent.contains("\"redFlagId\":\"62\"") && sent.contains("\"startlevel\":\"4\"")
                && sent.contains("\"id\":\"502\"") && !sent.contains("\"id\":\"501\""));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.publish_successful)));
    }

    /** The tag with this text in the tag layout {@code layout}. */
    private static View tag(Activity a, int layout, String text) {
        ViewGroup tags = (ViewGroup) a.findViewById(layout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View t = tags.getChildAt(i);
            // The match is a substring of all the text inside the tag, and the first matching tag
            // wins.
            if (screenTextOf(t).contains(text)) {
                return t;
            }
        }
        throw new AssertionError("no tag " + text);
    }

    /**
     * A TextView returns its own text without looking further. A ViewGroup concatenates its
     * children's text depth first with no separator. Any other view gives an empty string.
     */
    private static String screenTextOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(screenTextOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
