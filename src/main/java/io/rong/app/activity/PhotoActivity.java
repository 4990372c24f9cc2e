/*
 * Decodes one picture file sized against the screen and shows it full screen until tapped.
 */
package io.rong.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltaria.mxteacher.gardener.R;

import io.rong.app.utils.BitmapUtils;

/**
 * Shows one local picture ("imagePath") over the whole screen; a tap closes it.
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_photo);
		ImageView photo = (ImageView) findViewById(R.id.iv_photo_view);
		// The screen's pixel count is the size budget; for example, 1080 × 1920 gives 2,073,600.
		int screen = getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = BitmapUtils.loadBitmap(screen, getIntent().getStringExtra("imagePath"));
		// On a null bitmap the image view keeps its layout's content, and a tap still closes the
		// screen.
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
		}
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
