/*
 * Covers a circle post's detail screen, reached the way a user reaches it, by tapping the first
 * post on the circle tab. openFirstPost builds the tab's answer with a chosen praise state, opens
 * the detail from the intent the tab started and waits for the comments request. The tests then
 * check the comments and praise line shown, commenting with a reload of the comments, attaching an
 * album picture, refusing a blank comment, praising once and handing the new counts back on
 * leaving.
 */
package com.teltaria.mt.circle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mt.circle.bean.MainCircleBean;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A post of the class circle: its comments, praising it, commenting on it. */
public class CircleDetailActivityTest extends AppTestCase {

    /**
     * One reply to post 801, which its masterid ties to the first post of
     * CircleActivityTest.POSTS.
     */
    private static final String REPLIES = "{\"code\":\"0\",\"replytotal\":\"1\",\"body\":[{\"id\":\"9001\",\"content\":\"孩子们表现真棒\","
            + "\"masterid\":\"801\",\"opertime\":\"2026-12-14 09:00:00\",\"opername\":\"李明妈妈\",\"accesstype\":\"1\",\"url\":\"\","
            + "\"cphotourl\":\"\",\"mobile\":\"p13900000001\",\"replycontent\":\"\",\"replyname\":\"\",\"replyid\":\"\"}]}";

    /** Taps the first post of the circle tab and opens the detail with the intent that the tab built. */
    private static CircleDetailActivity openFirstPost(String praisestate) throws Exception {
        // String.replace changes every praisestate, so both posts in the list carry the chosen
        // state.
        answer("103", "9", CircleActivityTest.POSTS.replace("\"praisestate\":\"0\"", "\"praisestate\":\"" + praisestate + "\""));
        CircleActivity circle = CircleActivityTest.openCircleTab();
        ListView list = ((PullToRefreshListView) circle.findViewById(R.id.listview)).getRefreshableView();
        // The position right after the headers is the first, pinned post 801.
        int pos = list.getHeaderViewsCount();
        tap(list.getChildAt(pos - list.getFirstVisiblePosition()));
        CircleDetailActivity detail = (CircleDetailActivity) openNext(circle);
        // The detail fetches its comments as it opens, so the answer for them must be registered
        // before this is called.
        waitForRequest("104", "1");
        settle();
        return detail;
    }

    @Test
    public void showsThePostAndItsComments() throws Exception {
        answer("104", "1", REPLIES);
        // The praise list answer holds one name, which the screen shows as that name followed by a
        // count of 1.
        answer("103", "13", "{\"code\":\"0\",\"growpraise\":[{\"username\":\"张华爸爸\",\"id\":\"3\",\"oper\":\"1\"}]}");
        CircleDetailActivity detail = openFirstPost("0");
        assertTrue(request("104", "1").contains("\"masterid\":\"801\""));
        // The comments and the praise line come from separate requests, so the wait needs both
        // texts.
        waitFor("the comments", () -> screenText(detail).contains("孩子们表现真棒") && screenText(detail).contains("觉得很赞"));
        String text = screenText(detail);
        assertTrue(text, text.contains("今天的升旗仪式很精彩"));
        assertTrue(text, text.contains("孩子们表现真棒"));
        assertTrue(text, text.contains("张华爸爸等1人觉得很赞"));
    }

    @Test
    public void commentingSendsTheTextAndReloadsTheComments() throws Exception {
        answer("104", "1", "{\"code\":\"0\",\"replytotal\":\"0\",\"body\":[]}");
        answer("104", "2", "{\"code\":\"0\"}");
        CircleDetailActivity detail = openFirstPost("0");
        // Registered after the first load, so the reload that follows the comment gets a list
        // holding the new text while the opening load got none.
        answer("104", "1", REPLIES.replace("孩子们表现真棒", "谢谢各位家长的支持"));
        ((EditText) detail.findViewById(R.id.et_content)).setText("谢谢各位家长的支持");
        tap(detail.findViewById(R.id.tv_send));
        waitFor("the comment to be taken", () -> ShadowToast.showedToast(detail.getString(R.string.comment_success)));
        String req = request("104", "2");
        assertTrue(req, req.contains("\"content\":\"谢谢各位家长的支持\"") && req.contains("\"masterid\":\"801\""));
        // The reload is the second comments request; counting requests whose JSON carries cmd 104
        // and action 1 tells it from the first.
        waitFor("the comments again", () -> requests().stream().filter(r -> r.contains("\"cmd\":\"104\"") && r.contains("\"action\":\"1\"")).count() == 2);
        settle();
        assertTrue(screenText(detail).contains("谢谢各位家长的支持"));
    }

    @Test
    public void aPictureFromTheAlbumShowsInTheReply() throws Exception {
        answer("104", "1", REPLIES);
        CircleDetailActivity detail = openFirstPost("0");
        tap(detail.findViewById(R.id.iv_camera));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_photo_button));
        Intent album = nextStarted(detail);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ImageItem picked = new ImageItem(); // what the album keeps for the picture the teacher ticks
        picked.setImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "flag.jpg").getPath());
        // The album's choice travels through the static Bimp.tempSelectBitmapList, so the test
        // adds the item there before delivering the album's result.
        Bimp.tempSelectBitmapList.add(picked);
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, null); // 完成
        settle();
        // An OK result while the list holds a picture makes the reply's picture view visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_picture).getVisibility());
        assertEquals(picked.getImagePath(), Bimp.tempSelectBitmapList.get(0).getImagePath());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        answer("104", "1", REPLIES);
        CircleDetailActivity detail = openFirstPost("0");
        ((EditText) detail.findViewById(R.id.et_content)).setText("   ");
        tap(detail.findViewById(R.id.tv_send));
        settle();
        // Whitespace alone counts as empty, so no comment request is made.
        assertFalse(requested("104", "2"));
    }

    @Test
    public void praisingCountsOneMoreAndBackTellsTheList() throws Exception {
        answer("104", "1", REPLIES);
        answer("104", "5", "{\"code\":\"0\"}");
        CircleDetailActivity detail = openFirstPost("0");
        // Tapping the count praises the post: the 3 from POSTS becomes 4.
        tap(detail.findViewById(R.id.tv_praise_count));
        waitFor("the praise counted", () -> "4".equals(((TextView) detail.findViewById(R.id.tv_praise_count)).getText().toString()));
        assertTrue(request("104", "5").contains("\"id\":\"801\""));
        assertEquals("4", ((TextView) detail.findViewById(R.id.tv_praise_count)).getText().toString());
        tap(detail.findViewById(R.id.back));
        // Back sets a result whose bean carries the new count and praise state 1.
        Intent result = org.robolectric.Shadows.shadowOf(detail).getResultIntent();
        MainCircleBean bean = result.getParcelableExtra("bean");
        assertEquals("4", bean.getPraisecount());
        assertEquals("1", bean.getPraisestate());
    }

    @Test
    public void aPraisedPostIsNotPraisedAgain() throws Exception {
        answer("104", "1", REPLIES);
        // With praisestate 1 the tap is refused on the spot: no praise request, and a toast saying
        // a praise cannot be repeated.
        CircleDetailActivity detail = openFirstPost("1");
        tap(detail.findViewById(R.id.tv_praise_count));
        settle();
        assertFalse(requested("104", "5"));
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.cannot_repeat_praise)));
    }
}
