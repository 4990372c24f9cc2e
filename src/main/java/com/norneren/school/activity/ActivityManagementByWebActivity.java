/*
 * Shows a web page for managing the currently selected class's activities inside a WebView, and
 * lets the user switch class. initView reads the class from the app's selection, sets the title
 * and the class label, then builds the WebView. The WebView loads a URL built from the class id
 * and the signed-in user's id and sid. Tapping the class row opens the class picker, whose answer
 * arrives in onActivityResult; that updates classId and the label and reloads the page. A loading
 * overlay stays visible until the page reports full progress or an error.
 */
package com.norneren.school.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityManagementByWebActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = ActivityManagementByWebActivity.class.getSimpleName();
	private WebView webview;
	private LinearLayout ll_rank;
	private TextView tv_rank;
	/**
	 * Empty until initView copies them from the app's selected class; onActivityResult replaces
	 * them after a new class is picked.
	 */
	private String classId = "", className = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_server_result);
		initView();
	}

	private void initView() {
		// The result of getSelClass is used without a null check, so a selected class must exist
		// before this screen opens.
		Classes c = LemiApp.getInstance().getSelClass();
		classId = c.getClassid();
		className =c.getClassname();
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);

		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		// The caller may pass a "title" extra; a null or empty one falls back to the fixed title.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_common_title.setText(title);
		} else {
			tv_common_title.setText("活动管理");
		}
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		ll_rank = (LinearLayout) findViewById(R.id.ll_rank);
		ll_rank.setOnClickListener(this);
		// The label keeps its layout text unless both the id and the name are present.
		if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(className)) {
			tv_rank.setText(className);
		}
		initWebView();
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setUseWideViewPort(false);
		loadUrl();
		webview.setWebViewClient(new ShopWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress counts up to 100, so the overlay is hidden only once loading is
				// complete.
				if (newProgress == 100) {
					findViewById(R.id.ly_loading).setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Util.hideSoftInputView(this);
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.ll_rank:
			// The picker's answer comes back through onActivityResult under
			// LemiActivity.SELECT_CLASS.
			SelClassesByGradeActivity.go2SelectClasses(this, false, false,
					false, null);
			break;
		}
	}
	
	/**
	 * 加载Url
	 */
	private void loadUrl() {
		MyBean my = LemiApp.getInstance().getMy();
		String id = my.getId();
		String sid = my.getSid();

		// The current time in milliseconds is appended, so each call builds a different URL,
		// including the reload after switching class.
		String url = "https://test.school.example/#/enroll?cid=" + classId
				+ "&tid=" + id + "&sid=" + sid + "&u=" + "t" + "&&timestamp="
				+ System.currentTimeMillis();
		// The sid value is replaced by asterisks before logging, so the logged URL does not carry
		// it.
		LogUtil.d(TAG, "load url:" + url.replace("&sid=" + sid, "&sid=***"));
		webview.loadUrl(url);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	private class ShopWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On an error the overlay is hidden and the page body is replaced with the localized
			// network-error message through a javascript: URL.
			findViewById(R.id.ly_loading).setVisibility(View.GONE);
			String content = getString(R.string.error_network_wrong);
			view.loadUrl("javascript:document.body.innerHTML=\"" + content
					+ "\"");
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LemiActivity.SELECT_CLASS:
			// A null Intent, meaning the picker closed without a choice, leaves the class and the
			// page unchanged.
			if (data != null) {
				classId = data.getStringExtra("classid");
				className = data.getStringExtra("classname");
				LogUtil.i(TAG, "classid=" + classId + ",classname=" + className);
				tv_rank.setText(className);
				loadUrl();
			}
			break;
		default:
			break;
		}
	}
}
