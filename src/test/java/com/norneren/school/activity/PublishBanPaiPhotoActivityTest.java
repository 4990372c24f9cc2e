/*
 * Checks the order in which the class brand photo form validates its input. Publishing with
 * nothing entered shows the empty-text toast first. Once text is filled, the missing-photo toast
 * follows, so text is checked before photos. Neither rejected tap may send request "70"/"17".
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PublishBanPaiPhotoActivityTest extends SchoolTestCase {

    @Test
    public void theClassBrandPhotoFormAsksForTextAndAPhoto() throws Exception {
        loggedIn();
        PublishBanPaiPhotoActivity screen = open(PublishBanPaiPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishBanPaiPhotoActivity.class));
        tap(screen.findViewById(R.id.tv_publish));
        assertTrue(ShadowToast.showedToast("随便写点什么吧~"));
        ((EditText) screen.findViewById(R.id.et_content)).setText("运动会掠影");
        tap(screen.findViewById(R.id.tv_publish));
        assertTrue(ShadowToast.showedToast("至少要传一张图片"));
        settle();
        // Settling first lets any queued work run, so a request started by either tap would be
        // visible here.
        assertFalse(requested("70", "17"));
    }
}
