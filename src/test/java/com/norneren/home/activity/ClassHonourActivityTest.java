/*
 * Tests of the class honour screen that home grid entry 65 opens. Labels come from 78/7, and the
 * honours of one label from 78/3, asked first for the first label. The tests cover choosing
 * another label, opening an honour's classes and one class's honours, the empty view on an error
 * code, and publishing. A publish is refused until a time is entered.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassHonourActivityTest extends AppTestCase {

    private static final String LABELS = "{\"code\":\"0\",\"body\":[{\"label\":\"文明班级\"},{\"label\":\"卫生流动红旗\"}]}";
    /**
     * One honour with id 41, awarded to the single class 301.
     */
    private static final String HONOURS = "{\"code\":\"0\",\"body\":[{\"id\":\"41\",\"name\":\"十月文明班级\",\"icon\":\"\","
            + "\"classes\":[{\"classid\":\"301\",\"classname\":\"一年级(1)班\"}]}]}";

    @Test
    public void homeGridOpensTheClassHonoursOfTheFirstLabel() throws Exception {
        answer("78", "7", LABELS);
        answer("78", "3", HONOURS);
        Activity honours = openFunction("65");
        assertTrue(honours instanceof ClassHonourActivity);
        waitForRequest("78", "3");
        settle();
        assertTrue(request("78", "3").contains("\"label\":\"文明班级\""));
        String text = screenText(honours);
        assertTrue(text, text.contains("十月文明班级"));
        assertTrue(text, text.contains("卫生流动红旗"));
    }

    @Test
    public void tappingALabelAsksForItsHonours() throws Exception {
        answer("78", "7", LABELS);
        answer("78", "3", HONOURS);
        Activity honours = openFunction("65");
        waitForRequest("78", "3");
        settle();
        int before = requests().size();
        ListView labels = ((PullToRefreshListView) honours.findViewById(R.id.listview_type)).getRefreshableView();
        tap(labels.getChildAt(2 - labels.getFirstVisiblePosition())); // the second label, after the pull header
        waitFor("the second label's honours", () -> requests().size() > before);
        assertTrue(request("78", "3").contains("\"label\":\"卫生流动红旗\""));
    }

    @Test
    public void tappingAnHonourOpensItsClasses() throws Exception {
        answer("78", "7", LABELS);
        answer("78", "3", HONOURS);
        Activity honours = openFunction("65");
        waitForRequest("78", "3");
        settle();
        ListView content = ((PullToRefreshListView) honours.findViewById(R.id.listview_content)).getRefreshableView();
        // Position 1 is the only honour, behind the pull header.
        tap(content.getChildAt(1 - content.getFirstVisiblePosition()));
        Intent next = nextStarted(honours);
        assertEquals(PrizeClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("41", next.getStringExtra("id"));
        assertEquals("十月文明班级", next.getStringExtra("name"));
    }

    @Test
    public void tappingAClassOfAnHonourOpensThatClassesHonours() throws Exception {
        answer("78", "7", LABELS);
        answer("78", "3", HONOURS);
        Activity honours = openFunction("65");
        waitForRequest("78", "3");
        settle();
        ListView content = ((PullToRefreshListView) honours.findViewById(R.id.listview_content)).getRefreshableView();
        // tag_layout holds the honour's classes; child 0 is class 301.
        ViewGroup tags = (ViewGroup) content.getChildAt(content.getHeaderViewsCount()).findViewById(R.id.tag_layout);
        tap(tags.getChildAt(0));
        Intent next = nextStarted(honours);
        assertEquals(PrizeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("classid"));
        assertEquals("一年级(1)班", next.getStringExtra("classname"));
    }

    @Test
    public void aFailedHonourAnswerShowsTheEmptyView() throws Exception {
        answer("78", "7", LABELS);
        answer("78", "3", "{\"code\":\"1\",\"msg\":\"error\"}");
        Activity honours = openFunction("65");
        waitForRequest("78", "3");
        settle();
        assertTrue(honours.findViewById(R.id.empty_list_item).isShown());
    }

    @Test
    public void aClassPrizeIsRefusedUntilItsTimeIsChosen() throws Exception {
        answer("78", "7", LABELS);
        answer("78", "3", HONOURS);
        // 78/9 lists the options the publish screen offers; option 51 is sent as redFlagId.
        answer("78", "9", "{\"code\":\"0\",\"body\":[{\"id\":\"51\",\"name\":\"卫生班级\"}]}");
        Activity honours = openFunction("65");
        waitForRequest("78", "3");
        tap(honours.findViewById(R.id.tv_right));
        Activity publish = openNext(honours);
        assertTrue(publish instanceof PublishClassHonourActivity);
        waitForRequest("78", "9");
        settle();
        tap(findText(publish, "卫生班级"));
        tap(findText(publish, "一年级(1)班"));
        ((RatingBar) publish.findViewById(R.id.big_ratingbar)).setRating(4);
        tap(publish.findViewById(R.id.btn_publish_prize));
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.please_select_time)));
        // No 78/6 request was sent, which shows the refusal stops before the publish call.
        assertFalse(requested("78", "6"));

        // Tapping the please_select text opens the time dialog, whose typed term is sent as the
        // label.
        tap(findText(publish, publish.getString(R.string.please_select)));
        Dialog terms = ShadowDialog.getLatestDialog();
        ((EditText) terms.findViewById(R.id.et_input_time)).setText("2026秋季学期");
        tap(terms.findViewById(R.id.tv_finish));
        tap(publish.findViewById(R.id.btn_publish_prize));
        waitForRequest("78", "6");
        String sent = request("78", "6");
        // The entered term, the chosen option and the tapped class id must all be in the publish
        // request.
        assertTrue(sent, sent.contains("\"label\":\"2026秋季学期\"") && sent.contains("\"redFlagId\":\"51\"") && sent.contains("\"id\":\"301\""));
    }
}
