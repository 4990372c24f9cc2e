/*
 * Pins down the formatting helpers in Util. strToDate turns a "yyyy-MM-dd HH:mm" time into display
 * text in two modes. getUrls splits a photo list and rewrites addresses on the image host into
 * processed-image addresses with a size suffix.
 */
package com.norneren.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norneren.mt.client.AppTestCase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The rules by which screens show times and photo addresses. */
public class UtilTest extends AppTestCase {

    @Test
    public void timesShowAsJustNowOrWithTheirYear() {
        // Now, formatted to the minute, is the input that counts as just now.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // Mode 0 gives "刚刚" for the current minute, while mode 1 gives "今天" for the same time.
        assertEquals("刚刚", Util.strToDate(0, now, null));
        assertEquals("今天", Util.strToDate(1, now, null));
        assertEquals("2019-03-05 08:30", Util.strToDate(0, "2019-03-05 08:30", null));
        // In mode 1 an older time shows as year, month and day without leading zeros; in mode 0 it
        // is returned unchanged.
        assertEquals("2019年3月5日", Util.strToDate(1, "2019-03-05 08:30", null));
        assertEquals("2019-03-05", Util.strToDate(0, "2019-03-05", null)); // too short to be a time: shown as it is
    }

    @Test
    public void oneServerPhotoIsAskedForLargeSeveralSmallAndAtMostNine() {
        // A single image-host address moves to the imgprocess host and gets the large 900w_506h
        // suffix.
        assertEquals(Arrays.asList("http://imgprocess.server.example/a/1.jpg@900w_506h_0e_100sh.jpg"),
                Util.getUrls("http://img.server.example/a/1.jpg", null, null));
        StringBuilder ten = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Ten entries separated by ";", with a trailing ";", are cut to nine; each gets the
            // small 300w_300h suffix, so index 8 is photo 8.
            ten.append("http://img.server.example/a/").append(i).append(".jpg;");
        }
        List<String> small = Util.getUrls(ten.toString(), null, null);
        assertEquals(9, small.size());
        assertEquals("http://imgprocess.server.example/a/8.jpg@300w_300h_0e_100sh.jpg", small.get(8));
        // "," separates too. Addresses on other hosts are kept as they are, and a suffix passed in
        // replaces the default one.
        assertEquals(Arrays.asList("https://other.example/x.png", "http://imgprocess.server.example/b.jpg@100w"),
                Util.getUrls("https://other.example/x.png,http://img.server.example/b.jpg", "@100w", null));
        // The literal text "null" yields an empty list.
        assertTrue(Util.getUrls("null", null, null).isEmpty());
    }
}
