/*
 * Lets the user crop an image whose file path arrives in the "image" extra. The bitmap is loaded
 * through LemiBitmapUtil and shown in CropImageView. Confirming compresses the crop into a byte
 * array and returns it as "croppedImage" with RESULT_OK. Cancelling returns RESULT_CANCELED, and
 * both buttons close the screen with the same transition.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.edmodo.cropper.CropImageView;
import com.norneren.client.base.BaseActivity;
import com.norneren.util.LemiBitmapUtil;
import com.teltaria.mxteacher.gardener.R;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private CropImageView cropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        initViews();
    }

    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.bt_sure).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);

        String path = getIntent().getStringExtra("image");

        // Loads the file through LemiBitmapUtil.loadBitmap with the 384000 argument instead of
        // decoding it directly.
        Bitmap bitmapbuff=LemiBitmapUtil.loadBitmap(384000,path);
        cropImageView.setImageBitmap(bitmapbuff);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_sure) {
            Bitmap bitmap = cropImageView.getCroppedImage();
            // If the crop returns null, the screen finishes without calling setResult, so the
            // caller sees the Activity default of RESULT_CANCELED and no data.
            if(bitmap != null) {
                byte[] croppedImage = LemiBitmapUtil.revitionImageSize(bitmap);
                setResult(RESULT_OK, new Intent().putExtra("croppedImage", croppedImage));
                if (bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            finish();
        } else if (v.getId() == R.id.bt_cancel) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        // Only the two buttons have this listener, so the transition runs after each finish call
        // above.
        overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);

    }

}
