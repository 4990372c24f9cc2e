/*
 * Shows one picture from the "url" intent extra, full screen. Tapping the picture toggles it
 * between fitting the screen and its unscaled size. Loading runs from an empty AsyncTask whose
 * onPostExecute calls showPicture on the main thread after onCreate returns. The back key stops
 * the shared ImageLoader or clears its memory cache.
 */
package com.norneren.mt.client.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureViewerActivity extends LemiActivity {
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictureviewer);
        options = ImageUtil.initImageOptions(null,0);
        setBackEvent();

        // Nothing runs in the background; the task only defers showPicture until after onCreate
        // has finished.
        new ImageTask().execute();
        setImageEvent();
    }

    private void setImageEvent(){
        ImageView imgView = (ImageView) findViewById(R.id.pictureviewer);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FIT_CENTER scales the whole picture into the view, and CENTER shows it unscaled,
                // so each tap switches between the two.
                if (imgView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                    imgView.setScaleType(ImageView.ScaleType.CENTER);
                }
                else {
                    imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        });
    }

    private  void showPicture(){
        String url = getIntent().getStringExtra("url");
        LogUtil.d("msg", "url_picture_view:" + url);

        // A missing extra or the literal text "null" leaves the view empty.
        if(url == null || "null".equals(url)){
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.pictureviewer);
        if (url != null && url.startsWith("http")) {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + url, imageView);
        }
    }

    private class ImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showPicture();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // BACK finishes here and clears the loader's memory cache, and super.onKeyUp is skipped
        // for this key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            imageLoader.clearMemoryCache();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
