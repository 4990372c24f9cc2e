/*
 * Shows the id and name of a class group passed in the intent, and draws a QR code for them. The
 * code encodes the text roomid@roomname as a 300x300 black-and-white bitmap. The back event and
 * swipe gestures on three container views are wired after the code is drawn.
 */
package com.norneren.mt.client.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.client.util.LogUtil;
import com.teltaria.mxteacher.gardener.R;

import java.util.Hashtable;

public class InviteActivity extends LemiActivity {

    private String room_id;
    private String room_name;

    /**
     * Side in pixels of the square QR bitmap, so the pixel buffer holds 300 x 300 = 90000 entries.
     */
    private int WIDTH = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);

        // Both extras may be absent, in which case the labels and the QR text show "null".
        room_id = getIntent().getStringExtra("roomid");
        room_name = getIntent().getStringExtra("roomname");

        setItemText(R.id.tv_classid, "班级群号：" + room_id);

        setItemText(R.id.tv_classname, "班级名称：" + room_name);

        setBackEvent();
        showBarcode();
        setGuestureEvent(this, R.id.parentframe);
        setGuestureEvent(this, R.id.linearLayoutmain);
        setGuestureEvent(this, R.id.scrollview);
    }

    private void showBarcode() {
        ImageView iv = (ImageView) findViewById(R.id.iv_classbarcode);
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Joining always yields at least the "@" separator, for example "null@null" when no
            // extras were given, so the text is never empty and encoding runs.
            String text = room_id + "@" + room_name;
            if (text == null || "".equals(text) || text.length() < 1) {


            } else {
                // 把输入的文本转为二维码
                BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, WIDTH,
                        WIDTH);

                // This first encode, done without hints, is used only to log the matrix size.
                LogUtil.d("msg", "w:" + martix.getWidth() + "h:" + martix.getHeight());

                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // The UTF-8 hint lets a room name with Chinese characters encode correctly; the
                // bitmap is built from this second matrix.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                BitMatrix bitMatrix = new QRCodeWriter().encode(text,
                        BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
                int[] pixels = new int[WIDTH * WIDTH];
                for (int y = 0; y < WIDTH; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        if (bitMatrix.get(x, y)) {
                            // Each set module becomes opaque black and every other cell opaque
                            // white, stored row by row; for example x=5, y=2 lands at index
                            // 2*300+5 = 605.
                            pixels[y * WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * WIDTH + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH,
                        Bitmap.Config.ARGB_8888);
                // The stride equals WIDTH because the array holds full rows with no padding.
                bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);

                //把二维码写入返回的Bitmap中
                iv.setImageBitmap(bitmap);
            }

        } catch (WriterException e) {
            // An encoding failure is only logged, leaving the image view empty.
            LogUtil.d("mx", e);
        }
    }
}
