/*
 * Shows details of one app entry taken from intent extras: logo, title, size, download count,
 * description, screenshot, version, requirements and author, several of them with Chinese labels.
 * Images load through the shared Universal Image Loader via showImage, using options built from
 * ImageUtil.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norneren.client.util.ImageUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppDetailActivity extends LemiActivity {
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appdetail);
		
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		// Built before initData because showImage uses these options.
		options = ImageUtil.initImageOptions(null, 0);
		
		initData();
	}
	
	private void initData() {
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		LinearLayout ll = (LinearLayout) findViewById(R.id.parentframe);
		
		showImage(ll, R.id.iv_logo, getIntent().getStringExtra("logo"), options);
		setItemText(R.id.tv_title, getIntent().getStringExtra("title"));
		setItemText(R.id.tv_size, getIntent().getStringExtra("appsize"));
		// A missing extra is joined in as the text "null" after the label.
		setItemText(R.id.tv_counts, "下载次数：" + getIntent().getStringExtra("downloadcount"));
		setItemText(R.id.tv_content, getIntent().getStringExtra("content"));
		showImage(ll, R.id.iv_images, getIntent().getStringExtra("images"), options);
		setItemText(R.id.tv_appversion, "软件版本：" + getIntent().getStringExtra("appversion"));
		setItemText(R.id.tv_apprequire, "软件环境：" + getIntent().getStringExtra("apprequire"));
		setItemText(R.id.tv_company, "软件作者：" + getIntent().getStringExtra("company"));
	}

	
    // 返回事件
    public void onBackPressed() {
    	super.onBackPressed();
    	// Stops pending image loads once the screen is left.
    	imageLoader.stop();
    }
    
    /**
     * The hardware back key finishes here and clears the loader's memory cache, returning true
     * without calling super.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			imageLoader.clearMemoryCache();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
    
}
