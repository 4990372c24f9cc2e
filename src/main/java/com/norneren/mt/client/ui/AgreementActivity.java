/*
 * Shows the user agreement page bundled in the app's assets in a WebView, with a loading view that
 * hides once the page finishes or fails. The WebViewClient blocks every link inside the page. On a
 * load error it replaces the page body with the network error string. Both the back button and
 * finish() close with a left-to-right animation. onResume and onPause report the page to Umeng
 * analytics.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

public class AgreementActivity extends BaseNotListviewActivity
{		
	private ImageView mBack;
	private View mLoadingView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		
		mLoadingView = findViewById(R.id.ly_loading);
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setAgreementEvent();
	}
	
	//用户协议
	private void setAgreementEvent(){
		try {
			WebView webView = (WebView)findViewById(R.id.webview);
			webView.loadUrl("file:///android_asset/agreement.htm");  
			webView.setWebViewClient(new agreementWebViewClient());
		}catch(Exception ex){
			LogUtil.d("mx", ex);
		}
	}
	
	private class agreementWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link, so tapping links in the
			// agreement does nothing.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String data = getMyString(R.string.error_network_wrong);
			// Rewrites the page body through a javascript: URL so the error text shows in place of
			// the page.
			view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			// Hides the loading view on error too, since onPageFinished alone would leave it
			// showing after a failure.
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		MobclickAgent.onPageStart(UmengEventKey.register_agreement);
		MobclickAgent.onEvent(this, UmengEventKey.register_agreement);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		MobclickAgent.onPageEnd(UmengEventKey.register_agreement);
	}
	 @Override
	    public void finish() {
	    	super.finish();
	        // The animation sits in finish() so every way of closing, including the back button,
	        // uses it.
	        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	    }
}
