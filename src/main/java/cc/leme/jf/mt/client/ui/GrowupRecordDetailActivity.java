/*
 * Shows a web page whose address and title arrive as intent extras, with a toolbar that steps
 * back, forward or reloads within the page history. Link taps load in the same WebView, and each
 * finished load or toolbar step refreshes the toolbar's selected states through changEvent. The
 * back key is handled in two halves: onKeyDown records whether the page history used the press,
 * and onKeyUp reads that flag to decide whether to close the screen. Analytics page tracking is
 * started in onResume and ended in onPause.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class GrowupRecordDetailActivity extends LemiActivity implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar pb;
	private ImageButton back, next, refresh;
	private String TAG = GrowupRecordDetailActivity.class.getSimpleName();
	private String title,url;
	private TextView title_tv;
	/**
	 * Set on every back key press and read and cleared on the matching release, so that one press
	 * either steps back a page or closes the screen, never both.
	 */
	private boolean backKeyUsedByWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("outsideurl");
		title = getIntent().getStringExtra("title");
		title_tv = (TextView) findViewById(R.id.show_title_tv);
		if (!TextUtils.isEmpty(title)) {
			title_tv.setText(title);
		}
		ImageView goBackImg = (ImageView) findViewById(R.id.back);
		goBackImg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 with the launching intent goes back to the caller, the same result
				// onKeyUp returns.
				GrowupRecordDetailActivity.this.setResult(1, getIntent());
				GrowupRecordDetailActivity.this.finish();
				GrowupRecordDetailActivity.this.overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
		});
		// When the hideWebviewMenu extra is true, the back, forward and refresh bar is removed.
		if (getIntent().getBooleanExtra("hideWebviewMenu", false)) {
			findViewById(R.id.webview_menu).setVisibility(View.GONE);
		}
		initWebView();
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		back = (ImageButton) findViewById(R.id.goBack);
		next = (ImageButton) findViewById(R.id.doNext);
		refresh = (ImageButton) findViewById(R.id.refresh);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		refresh.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.outside_webveiw); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(this, UmengEventKey.outside_webveiw);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.outside_webveiw); // 保证onPageEnd在onPause之前调用
		MobclickAgent.onPause(this);
	}

	private void initWebView() { // webview设置
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true); // 支持javascript
		// 设置缩放
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(true);
		// 缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setUseWideViewPort(false);

		LogUtil.d(TAG, "load url:" + url);
		mWebView.loadUrl(url); // 加载一个网页

		mWebView.setWebViewClient(new ShopWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置进度
				findViewById(R.id.shop_loading).setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					findViewById(R.id.shop_loading).setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private class ShopWebViewClient extends WebViewClient {
		/**
		 * Loading the link into this same view and returning true keeps link navigation inside
		 * this screen.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 在当前WebView中加载链接
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The button states are refreshed here, after each load finishes, as well as after the
			// toolbar steps.
			changEvent();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			String data = getMyString(R.string.error_network_wrong);
			// Swaps the page body for the localized network error text by running JavaScript in
			// the page.
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goBack:
				mWebView.goBack();// 返回前一个页面
				// The selected states are read right after the step, so onPageFinished refreshes
				// them again once the new page has loaded.
				changEvent();
				break;
			case R.id.doNext:
				mWebView.goForward();// 前进到下一个页面
				changEvent();
				break;
			case R.id.refresh:// 刷新网页
				mWebView.reload();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, two pages deep the flag becomes true and the view goes back; on the
			// first page it becomes false and the press falls through to the default handling.
			backKeyUsedByWebView = mWebView.canGoBack();
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void changEvent() {
		// A selected button signals that it can act: back when there is history behind, next when
		// there is history ahead.
		if (mWebView.canGoBack()) {
			back.setSelected(true);
		} else {
			back.setSelected(false);
		}
		if (mWebView.canGoForward()) {
			next.setSelected(true);
		} else {
			next.setSelected(false);
		}
	}

	/**
	 * A back key release not used for page history closes the page with result 1, the same result and slide animation
	 * as the back image, so keep the two in sync.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (backKeyUsedByWebView) {
				backKeyUsedByWebView = false;
				return true;
			}
			setResult(1, getIntent());
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

		} else
			return super.onKeyUp(keyCode, event);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before the activity finishes tearing down.
		if (mWebView != null)
			mWebView.destroy();
		super.onDestroy();
	}

}
