/*
 * Shows one fixed web page in a WebView with a progress bar, reload, back and forward buttons.
 * onCreate sets the title, back handling and gestures, then builds the browser and wires the
 * buttons only when checkNetState reports a connection. loadBussiness must run first, because the
 * button listeners use the browser field it assigns. Links in the page open in the same view, and
 * the hardware back key walks the page history before leaving the screen.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

public class FindPinganActivity extends LemiActivity {
    private WebView browser = null;
    private ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findproduct);
        setItemText(R.id.tv_title, "平安成长计划");
        pb = (ProgressBar) this.findViewById(R.id.pbs);
        pb.setMax(100);
        setBackEvent();
        setGuestureEvent(this, R.id.parentframe);
        // Without a network, browser stays null, which is why onKeyDown checks it before use.
        if (checkNetState(R.id.webview, R.id.net_disconnect)) {
            loadBussiness();
            setReload();
            web_back();
            web_forHistory();
        }
    }

    private void setReload() {
        ImageView reloads = (ImageView) this.findViewById(R.id.reload);
        reloads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                browser.reload();
            }
        });
    }

    private void loadBussiness() {
        try {
            browser = (WebView) this.findViewById(R.id.webview);
            browser.getSettings().setJavaScriptEnabled(true);
            browser.getSettings().setBuiltInZoomControls(false);
            browser.getSettings().setSupportZoom(true);
            // Serves a cached copy when one exists and goes to the network otherwise.
            browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            browser.setWebViewClient(new WebViewClient() {

                // Returning true after loading the URL here keeps every link inside this WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    browser.loadUrl(url);
                    return true;
                }

                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                    super.onPageFinished(view, url);
                }
            });
            browser.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    pb.setProgress(newProgress);
                    // The bar is hidden once loading reaches 100; onPageFinished also calls the
                    // base hideProgress.
                    if (newProgress == 100) {
                        pb.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            browser.loadUrl("http://m.pingan.com");
        } catch (Exception e) {
            // Any setup error is only logged, and the screen stays open with whatever state was
            // reached.
            LogUtil.d("mx", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is page history; otherwise the default
        // behaviour leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && browser != null && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void web_back() {
        ImageView web_back = (ImageView) this.findViewById(R.id.web_back);
        web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (browser.canGoBack()) {
                    browser.goBack();
                }

            }
        });
    }

    public void web_forHistory() {
        ImageView web_back = (ImageView) this.findViewById(R.id.web_fohistory);
        web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward is a no-op when there is no forward history.
                if (browser.canGoForward()) {
                    browser.goForward();
                }
            }
        });
    }

}
