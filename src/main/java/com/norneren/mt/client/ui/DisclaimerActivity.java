/*
 * Shows the bundled disclaimer.htm asset in a WebView under the disclaimer title, and hides a
 * loading view once the page finishes or fails. The WebView client swallows link taps inside the
 * page. Closing through finish plays the left-to-right transition.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

public class DisclaimerActivity extends BaseNotListviewActivity {

    private ImageView mBack;
    private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        TextView title = (TextView) findViewById(R.id.title);
        mLoadingView = findViewById(R.id.ly_loading);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(R.string.about_disclaimer);
        setAgreementEvent();
    }

    private void setAgreementEvent() {
        // Any exception while finding or loading the WebView is logged, and the loading view then
        // stays visible.
        try {
            WebView webView = (WebView) findViewById(R.id.webview);
            webView.loadUrl("file:///android_asset/disclaimer.htm");
            webView.setWebViewClient(new disclaimerWebViewClient());
        } catch (Exception ex) {
            LogUtil.d("mx", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.register_disclaimer);
        MobclickAgent.onEvent(this, UmengEventKey.register_disclaimer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.register_disclaimer);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    private class disclaimerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String data = getMyString(R.string.error_network_wrong);
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            mLoadingView.setVisibility(View.GONE);
        }
    }

}
