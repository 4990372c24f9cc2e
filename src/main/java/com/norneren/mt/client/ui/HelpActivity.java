/*
 * Shows a help page bundled as an app asset in a WebView, with a loading view that is hidden once
 * the page finishes or fails. A button opens the feedback screen, and back or finish slides the
 * screen out. Page time and a click event are reported to Umeng analytics in onResume and onPause.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends BaseNotListviewActivity {
    private View mLoadingView;
    private ImageView mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // Loading overlay shown until the WebView reports that the page finished or failed.
        mLoadingView = findViewById(R.id.ly_loading);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setFeedbackEvent();
        // Loads help.htm from the app's assets folder; the client is set right after loadUrl on
        // the same thread, so it also receives this page's callbacks.
        loadHelp();

    }

    private void setFeedbackEvent() {
        Button rowshint = (Button) findViewById(R.id.btn_feedback);
        rowshint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this,
                        FeedbackActivity.class);

                startActivity(intent);
                // Slides the feedback screen in from right to left; finish plays the reverse slide
                // when leaving this screen.
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);

            }
        });

    }

    private void loadHelp() {
        try {
            WebView webView = (WebView) findViewById(R.id.webview);
            webView.loadUrl("file:///android_asset/help.htm");
            webView.setWebViewClient(new helpWebViewClient());
        } catch (Exception ex) {
            LogUtil.d("mx", ex);
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading blocks every link the user taps inside the help
     * page, so the view stays on the help asset.
     */
    private class helpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingView.setVisibility(View.GONE);
        }

        /**
         * Replaces the page body with the localized network error text by running JavaScript in
         * the view, then hides the loading overlay.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // 错误提示文字
            String data = getMyString(R.string.error_network_wrong);
            // WebView加载错误页面
            view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.my_problem);//统计页面
        MobclickAgent.onEvent(this, UmengEventKey.my_problem);//统计点击率
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.my_problem);
    }
}
