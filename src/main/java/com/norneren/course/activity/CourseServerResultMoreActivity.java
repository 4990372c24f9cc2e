/*
 * Shows the detail version of the service-effect statistics page in a WebView, using the same
 * layout as the summary screen. It starts on the rank and label passed in by the caller, and falls
 * back to rank "1" and the layout's label. The rank dropdown is built once and reused, and it
 * reloads the page only when the rank changes. Links stay inside the WebView, and load errors
 * replace the page body with a network error text.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.component.SelectLabelPopWidow;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 服务效果详情
 */
public class CourseServerResultMoreActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = CourseServerResultMoreActivity.class.getSimpleName();

    private SelectLabelPopWidow labelPopWidow;

    private WebView webview;

    private LinearLayout ll_rank;
    private TextView tv_rank;

    /**
     * Defaults to "1". It is overwritten in initView only when the caller passes both a rank and
     * its label.
     */
    private String rank = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_server_result);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // An optional "title" extra overrides the default detail title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("服务效果详情");
        }

        tv_rank = (TextView) findViewById(R.id.tv_rank);
        ll_rank = (LinearLayout) findViewById(R.id.ll_rank);
        ll_rank.setOnClickListener(this);

        // This local shadows the field. Both the rank and its label must be present, so the label
        // text and the rank used in the URL always change together.
        String rank = getIntent().getStringExtra("rank");
        String rankStr = getIntent().getStringExtra("rankStr");
        if (!TextUtils.isEmpty(rank) && !TextUtils.isEmpty(rankStr)) {
            this.rank = rank;
            tv_rank.setText(rankStr);
        }

        initWebView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webview = (WebView) findViewById(R.id.webview);
        // JavaScript is turned on for the page and for the "javascript:" error URL in
        // onReceivedError.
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
                // The loading overlay stays until progress reaches 100, or until an error hides
                // it.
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
                // 弹出选择本周，本月，本季，本学期等
                showSelectRankPopupWindow();
                break;
        }
    }

    /**
     * 弹出选择
     */
    private void showSelectRankPopupWindow() {
        // The dropdown is built lazily on the first tap and then reused. Each tap toggles whether
        // it is shown.
        if (labelPopWidow == null) {
            List<LabelBean> labelBeans = new ArrayList<>();
            labelBeans.add(new LabelBean("1", "本周"));
            labelBeans.add(new LabelBean("2", "本月"));
            labelBeans.add(new LabelBean("3", "本季"));
            labelBeans.add(new LabelBean("4", "本学期"));
            labelPopWidow = new SelectLabelPopWidow(this, labelBeans, false, 1);
            labelPopWidow.setCallback(new SelectLabelPopWidow.SelectLabelCallback() {
                @Override
                public void onItemClick(String id, String name) {
                    LogUtil.i(TAG, "id=" + id + ",name=" + name);
                    // Only a new rank changes the label and reloads the page. The field is set
                    // before loadUrl, which reads it.
                    if (!rank.equals(id)) {
                        tv_rank.setText(name);
                        rank = id;
                        loadUrl();
                    }
                }
            });
        }
        if (labelPopWidow.isShowing()) {
            labelPopWidow.dismiss();
        } else {
            labelPopWidow.showAsDropDown(ll_rank, 0, 2);
        }
    }


    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open in this WebView, and returning true keeps the system from opening them
            // elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            findViewById(R.id.ly_loading).setVisibility(View.GONE);
            String data = getString(R.string.error_network_wrong);
            // Writes the network error string into the page body through a JavaScript URL, after
            // hiding the loading overlay.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }
    }

    private void loadUrl() {
        // Rebuilt on each call from the session id and the current rank, so every reload reflects
        // the latest pick.
        String sid = LemiApp.getInstance().getMy().getSid();
        String url = "http://www.eduportal.example/rrtsmc/statisticalCourse?method=toServiceEffectDetail"
                + "&sid=" + sid + "&rank=" + rank;
        LogUtil.d(TAG, "load url, rank:" + rank);
        webview.loadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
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
}
