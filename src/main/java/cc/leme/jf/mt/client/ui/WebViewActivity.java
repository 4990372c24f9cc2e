/*
 * Shows a web page in an embedded WebView with a title bar, an optional share button and back,
 * forward and refresh controls. go2WebViewActivity packs URL, title and share flag into the
 * intent; onCreate reads them and wires the controls, then initWebView configures the WebView and
 * starts loading. The WebView clients keep the progress display and the back/forward state
 * current, and the back key walks page history before closing the screen.
 */
package cc.leme.jf.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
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

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norneren.client.util.LogUtil;
import com.teltaria.mxteacher.gardener.R;

/**
 * 打开外部网页：outsideurl为地址，title为标题；hideWebviewMenu为true时隐藏底部的前进、后退、刷新菜单，
 * setShare为true时显示分享按钮。
 */
public class WebViewActivity extends com.norneren.mt.client.ui.LemiActivity implements View.OnClickListener {
	private String TAG = WebViewActivity.class.getSimpleName();
	private WebView mWebView;
	private ProgressBar pb;
	private ImageButton back, next, refresh;
	private String title, url;

	/**
	 * 打开网页
	 * @param isShare 是否可以分享
	 */
	public static void go2WebViewActivity(Activity activity, String url, String title, boolean isShare) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("outsideurl", url);
		intent.putExtra("title", title);
		intent.putExtra("setShare", isShare);
		activity.startActivity(intent);
		// The slide animation must follow startActivity to apply to this transition.
		activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("outsideurl");
		title = getIntent().getStringExtra("title");
		TextView title_tv = (TextView) findViewById(R.id.show_title_tv);
		if (!TextUtils.isEmpty(title)) {
			title_tv.setText(title);
		}
		ImageView goBackImg = (ImageView) findViewById(R.id.back);
		goBackImg.setOnClickListener(this);
		// go2WebViewActivity never sets this extra, so only callers that build their own intent
		// can hide the menu.
		if (getIntent().getBooleanExtra("hideWebviewMenu", false)) {
			findViewById(R.id.webview_menu).setVisibility(View.GONE);
		}
		ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
		if (getIntent().getBooleanExtra("setShare", false)) {
			iv_share.setVisibility(View.VISIBLE);
			iv_share.setOnClickListener(this);
		} else {
			iv_share.setVisibility(View.GONE);
		}
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		back = (ImageButton) findViewById(R.id.goBack);
		next = (ImageButton) findViewById(R.id.doNext);
		refresh = (ImageButton) findViewById(R.id.refresh);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		refresh.setOnClickListener(this);
		initWebView();
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript has to be on, since onReceivedError writes its message into the page through
		// a javascript: URL.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// History changes only once a load finishes, so the back/forward buttons are
				// refreshed here.
				changEvent();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String data = getMyString(R.string.error_network_wrong);
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading overlay hides at 100 percent and shows at any lower value, while the
				// bar follows the number.
				findViewById(R.id.shop_loading).setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				pb.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		LogUtil.d(TAG, "load url:" + url);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(title);
		oks.setTitleUrl(url);
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		// Title, text and both link fields reuse the same title and URL; the site name is the app
		// name.
		oks.setSiteUrl(url);
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// Returns result code 1 with the launching intent before closing.
				setResult(1, getIntent());
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.iv_share:
				share();
				break;
			case R.id.goBack:
				mWebView.goBack();
				// Buttons are updated right after goBack or goForward and again in onPageFinished
				// when the page has loaded.
				changEvent();
				break;
			case R.id.doNext:
				mWebView.goForward();
				changEvent();
				break;
			case R.id.refresh:
				mWebView.reload();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through page history while there is any; only then does it fall
		// through and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 前进、后退按钮只在能前进、后退时显示为可用 */
	private void changEvent() {
		// A button is marked selected only when that direction is possible.
		back.setSelected(mWebView.canGoBack());
		next.setSelected(mWebView.canGoForward());
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Frees the WebView's resources before the activity finishes tearing down.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
