/*
 * Checks the safety-risk list that function 121 opens and the screen for adding a report. The list
 * sends 100/2 with an empty status filter and shows each risk's content with its state label. The
 * add screen refuses an empty report, then sends the content with the teacher's id as 100/1,
 * toasts and finishes.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SafeRiskActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheRisksWithTheirState() throws Exception {
        answer("100", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"81\",\"name\":\"李建国\",\"content\":\"二楼楼梯扶手松动\","
                + "\"opertime\":\"2026-12-14 10:00:00\",\"replytotal\":\"2\",\"status\":\"0\"}]}");
        Activity risks = openFunction("121");
        assertTrue(risks instanceof SafeRiskActivity);
        waitForRequest("100", "2");
        settle();
        // All recorded requests are searched, because the empty status value only has to appear in
        // one of the 100/2 requests sent.
        boolean all = false;
        for (String r : requests()) {
            all |= r.contains("\"cmd\":\"100\"") && r.contains("\"action\":\"2\"") && r.contains("\"status\":\"\"");
        }
        assertTrue(requests().toString(), all);
        String text = screenText(risks);
        // Status 0 is shown with the pending label.
        assertTrue(text, text.contains("安全隐患") && text.contains("二楼楼梯扶手松动") && text.contains("待处理"));
    }

    @Test
    public void aReportNeedsItsTextThenIsSaved() throws Exception {
        loggedIn();
        Activity add = open(SafeRiskAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), SafeRiskAddActivity.class));
        tap(add.findViewById(R.id.tv_right));
        // Empty content is refused with the toast taken from please_enter_department_name, and no
        // 100/1 request is sent.
        assertTrue(ShadowToast.showedToast(add.getString(R.string.please_enter_department_name)));
        assertFalse(requested("100", "1"));

        ((EditText) add.findViewById(R.id.et_content)).setText("操场围栏破损");
        tap(add.findViewById(R.id.tv_right));
        waitForRequest("100", "1");
        settle();
        String sent = request("100", "1");
        // manager_id carries 20001, the same id the bus test expects as tid for this login.
        assertTrue(sent, sent.contains("\"content\":\"操场围栏破损\"") && sent.contains("\"manager_id\":\"20001\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        // A successful save toasts and finishes the add screen.
        assertTrue(add.isFinishing());
    }
}
