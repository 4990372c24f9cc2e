/*
 * Opens the address passed in the "url" intent extra in a WebView, after setting up the shared
 * back and gesture handling; any failure while loading is only logged.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.norneren.client.util.LogUtil;
import com.teltaria.mxteacher.gardener.R;

public class ParentsDetailActivity extends LemiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parents_detail);
        setBackEvent();

        String url = getIntent().getStringExtra("url");

        setGuestureEvent(this, R.id.parentframe);

        try {
            WebView webView = (WebView) findViewById(R.id.webview);
            webView.loadUrl(url);
        }catch(Exception ex){
            LogUtil.d("mx", ex);
        }
    }

}
