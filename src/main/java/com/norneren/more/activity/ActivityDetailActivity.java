/*
 * Shows one activity's detail page in a WebView and offers sign-up, sponsorship and sharing for
 * it, all driven by intent extras. onCreate runs in a fixed order: views first, then extras, then
 * setData, which needs both. Next comes the page URL, which needs id and mixinUrl, and only then
 * the WebView load. setData disables and relabels the buttons from the status extras, and onClick
 * routes each button to a screen or the share dialog. A sign-up screen returning result 1 locks
 * the sign-up button as already signed up, and page views are reported to the analytics agent in
 * onResume and onPause.
 */
package com.norneren.more.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.SignupActivity;
import com.norneren.school.activity.MasseEntryActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack, mShare;
    private Button mBuy, mSupport;
    private String id;
    private ProgressBar pb;
    private String state;
    private String type,actionlogstate, mobile, sponsorstate, opername, name, time, endtime, applytime;
    private WebView mWebView;
    private String url;
    private static String TAG = ActivityDetailActivity.class.getSimpleName();
    /**
     * Page link supplied by the caller. When it is empty, addDetailUrl builds a share-page link
     * from id instead.
     */
    private String mixinUrl;
    /**
     * Overlay shown while the page loads and hidden when progress reaches 100.
     */
    private View mLoadingLayout;//布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        getIntentData();
        setData();
        url = addDetailUrl(id, LemiApp.getInstance().getCid(), mixinUrl);
        LogUtil.d(TAG, url);
        initWebView();
        initClick();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        pb = (ProgressBar) findViewById(R.id.pb_loading);
        mSupport = (Button) findViewById(R.id.btn_support);
        mBuy = (Button) findViewById(R.id.btn_buy);
        mBack = (ImageView) findViewById(R.id.back);
        mShare = (ImageView) findViewById(R.id.iv_share);
        mLoadingLayout = findViewById(R.id.shop_loading);
    }

    private void setData() {
        // Format used to read applytime. The buy button is disabled when registration is closed
        // (state "0"), the user already signed up (actionlogstate "1"), or applytime is in the
        // past. The state, actionlogstate and sponsorstate extras must be present, since equals is
        // called on each.
        String format = "yyyy-MM-dd HH:mm";

        // 报名已结束
        if (state.equals("0") || actionlogstate.equals("1") || Util.isPast(applytime, format)) {
            mBuy.setEnabled(false);
            mBuy.setBackgroundColor(getResources().getColor(R.color.common_default));

            // The label follows the first matching reason. So state "0" wins over an existing
            // sign-up: state "0" with actionlogstate "1" shows closed_registration.
            if(state.equals("0")){
                mBuy.setText(R.string.closed_registration);
            }else if(actionlogstate.equals("1")){
                mBuy.setText(R.string.have_to_sign_up);
            }else if(Util.isPast(applytime, format)){
                mBuy.setText(R.string.registration_is_over);
            }
        }

        // 假如是自己发起的活动就不能报名
        if (getIntent().hasExtra("me")) {
            // Any "me" extra, whatever its value, disables both buttons regardless of the checks
            // above.
            mBuy.setEnabled(false);
            mSupport.setEnabled(false);
            mBuy.setBackgroundColor(getResources().getColor(R.color.common_default));
            mSupport.setBackgroundColor(getResources().getColor(R.color.common_default));
        }

        // 假如无赞助商就不能点赞助
        if (sponsorstate.equals("0")) {
            mSupport.setEnabled(false);
            mSupport.setBackgroundColor(getResources().getColor(R.color.common_default));
        }
    }

    private void getIntentData() {
        // The extras here are read unconditionally. The optional ones below are read only when
        // present and otherwise stay null.
        id = getIntent().getStringExtra("id");                   //活动id
        state = getIntent().getStringExtra("state");             //报名状态
        actionlogstate = getIntent().getStringExtra("actionlogstate");             //报名记录状态
        sponsorstate = getIntent().getStringExtra("sponsorstate");  //(0代表无赞助商）
        mixinUrl = getIntent().getStringExtra("mixinUrl");        //url路径
        type = getIntent().getStringExtra("type");              //活动类型

        if (getIntent().hasExtra("mobile"))
            mobile = getIntent().getStringExtra("mobile");

        if (getIntent().hasExtra("opername"))
            opername = getIntent().getStringExtra("opername");

        if (getIntent().hasExtra("name"))
            name = getIntent().getStringExtra("name");

        if (getIntent().hasExtra("time"))
            time = getIntent().getStringExtra("time");

        if (getIntent().hasExtra("endtime"))
            endtime = getIntent().getStringExtra("endtime");

        if (getIntent().hasExtra("applytime"))
            applytime = getIntent().getStringExtra("applytime");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript is needed for the page's scripts and also for onReceivedError, which rewrites
        // the body through a javascript: URL.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new ShopWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each progress callback re-shows the overlay and updates the bar. Only progress
                // 100 hides it, so a followed link brings the overlay back.
                mLoadingLayout.setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                if (newProgress == 100)
                    mLoadingLayout.setVisibility(View.GONE);

                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void initClick() {
        mBack.setOnClickListener(this);
        mBuy.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSupport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                Util.hideSoftInputView(this);

                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.iv_share:
                // Share text is time, "@", loc, a full-width comma, then content, all taken from
                // extras. A missing extra appears as the text "null" through string concatenation.
                String content = getIntent().getStringExtra("time") + "@" + getIntent().getStringExtra("loc") + "，"
                        + getIntent().getStringExtra("content");
                // Overwrites url with the share link. url is only read for loading in onCreate, so
                // the shown page is unaffected.
                url = "http://www.app-host.example/share?id=" + id + "&t=4&s=1&ct=a";
                onekeyShare(url, content);
                break;

            case R.id.btn_support:
                // Forwards the optional contact extras, which are null when the caller did not
                // supply them.
                Intent supportIntent = new Intent(this, SupportActivity.class);
                supportIntent.putExtra("id", id);
                supportIntent.putExtra("mobile", mobile);
                supportIntent.putExtra("opername", opername);
                supportIntent.putExtra("name", name);
                supportIntent.putExtra("time", time);

                startActivity(supportIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.btn_buy:
                // 按活动类型跳转到不同的报名界面
                if (TextUtils.equals("1", type)) {
                    intent = new Intent(this, MasseEntryActivity.class);
                } else {
                    intent = new Intent(this, SignupActivity.class);
                    intent.putExtra("price", getIntent().getStringExtra("price"));
                    intent.putExtra("actiontype", "0");
                }

                intent.putExtra("id", id);
                // Started for a result so onActivityResult can lock the button after a completed
                // sign-up; requestCode 1 is not checked there.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * Keeps every link inside this WebView and replaces the page with a no-connection message on
     * load errors.
     */
    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the new URL itself and returns true, so navigation stays in this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The message is written into the body by a javascript: URL, which works only because
            // initWebView enabled JavaScript.
            String data = getString(R.string.no_connection);
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }
    }

    /**
     * 加转发参数
     */
    private String addDetailUrl(String id, String cid, String mixinUrl) {
        // A caller-supplied mixinUrl is used as is. Otherwise the link is built from id alone; for
        // example, id "42" gives the share page with id=42 and oper=2.
        if (TextUtils.isEmpty(mixinUrl)) {
            mixinUrl = "http://www.app-host.example/share?id=" + id + "&t=4&oper=2&s=0&ct=a";
            return mixinUrl;
        } else {
            return mixinUrl;
        }
    }

    /**
     * Configures the share dialog with a fixed title, the given text, a fixed image, and the link
     * as title, page and site URL. Silent mode, dialog mode and no SSO on authorization are all
     * set before show.
     */
    private void onekeyShare(String shareurl, String content) {
        String title = "发现了一个有趣的活动，一起玩吧，有现金大红包";
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(content);
        oks.setImageUrl("http://www.app-host.example/pres/activity.png");
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        // 启用快捷分享
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();

        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();

        // The callbacks only log the outcome; nothing on screen changes after a share.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d(TAG, "onError " + i + ":" + platform.toString() + "--"
                        + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                Log.d(TAG, "onComplete " + i + ":" + platform.toString()
                        + "--" + hashMap.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d(TAG, "onCancel " + i + ":" + platform.toString());
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG. It must match the onPageEnd name in
        // onPause so the start and end pair up.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(ActivityDetailActivity.this);
        MobclickAgent.onEvent(ActivityDetailActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey. mxVersion + TAG);
        MobclickAgent.onPause(ActivityDetailActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1 from either sign-up screen marks this activity as signed up, matching what
        // setData does for actionlogstate "1".
        if (resultCode == 1){
            mBuy.setEnabled(false);
            mBuy.setBackgroundColor(getResources().getColor(R.color.common_default));
            mBuy.setText(R.string.have_to_sign_up);
        }
    }

}
