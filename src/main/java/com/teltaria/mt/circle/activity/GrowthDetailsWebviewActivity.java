/*
 * Shows one growth post's details page in a WebView and lets the user comment on it and share it.
 * Intent extras are read first; they build the details and share URLs and pick a share image and
 * text by growth type. The WebView loads the details URL and keeps every followed link inside
 * itself. The comment bar hands typed text and an image URL to submitReplyData2Server. On a "0"
 * code that method posts COMMENT_SUCCESS to myhandler, which reloads the page and clears the bar.
 * The share icon opens a share dialog aimed at the share URL.
 */
package com.teltaria.mt.circle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看成长动态详情
 */

public class GrowthDetailsWebviewActivity extends LemiActivity implements View.OnClickListener {
    private static final String TAG = "GrowthDetailsWebviewActivity";
    /**
     * Message code sent to myhandler once the server accepts a comment.
     */
    private static final int COMMENT_SUCCESS = 0x1003;
    private String masterid = "";
    /**
     * Each of these defaults is replaced in getIntentData, and growthType becomes null when the
     * "growthType" extra is absent.
     */
    private String growthType = "2";
    private String growthContent = "";
    private String shareTitleStart = "";
    private String shareContentStart = "";
    /**
     * The default share image is kept when growthType matches none of "0" to "3", including when
     * it is null.
     */
    private String shareImageUrl = "http://www.campus-share.example/pres/creative.png";
    private String detailsUrl = "";
    private String shareUrl = "";
    private CommentReplyProvider provider;
    private ImageView iv_share;
    private TextView show_title_tv;
    private WebView mWebView;

    /**
     * Delivers COMMENT_SUCCESS from the request callback. onDestroy removes any pending message so
     * none runs after the activity is gone.
     */
    private Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMENT_SUCCESS:
                    commentSuccessByHandler();
                    break;
            }
        }
    };

    /**
     * Reloading fetches the page again so it shows the new comment, and clearing the provider
     * empties the input for the next reply.
     */
    private void commentSuccessByHandler() {
        mWebView.reload();
        provider.clearCommentData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth_details_webview);
        // getIntentData must run before initWebView, because it fills detailsUrl, which loadUrl
        // reads. Without it, initWebView would load an empty string. initView creates provider,
        // which the handler and onActivityResult rely on.
        getIntentData();
        setBackEvent();
        initWebView();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        masterid = intent.getStringExtra("masterid");
        growthType = intent.getStringExtra("growthType");
        growthContent = intent.getStringExtra("growthContent");
        // Builds the URLs right after masterid and growthType are read, so both use the received
        // values.
        getShowDetailsUrl();
        // Sets shareImageUrl, shareTitleStart and shareContentStart by type. For example, type "3"
        // picks photo.png with the album title and text. Any other value, or null, leaves the
        // title and content at "".
        if ("0".equals(growthType)) {
            shareImageUrl = "http://www.campus-share.example/pres/home.png";
            shareTitleStart = "写下此刻的心情，留下瞬间的美好##";
            shareContentStart = "园丁智慧校园日记本";
        } else if ("1".equals(growthType)) {
            shareImageUrl = "http://www.campus-share.example/pres/good.png";
            shareTitleStart = "为Ta的成果点赞";
            shareContentStart = "每一分辛勤的付出都会得到收获，这是努力与坚持的结果，加油！";
        } else if ("2".equals(growthType)) {
            shareImageUrl = "http://www.campus-share.example/pres/creative.png";
            shareTitleStart = "Ta的作品越来越棒";
            shareContentStart = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
        } else if ("3".equals(growthType)) {
            shareImageUrl = "http://www.campus-share.example/pres/photo.png";
            shareTitleStart = "园丁智慧校园成长相册";
            shareContentStart = "Ta分享的萌萌照，邀请大家查阅和点评~~";
        }
    }

    private void initView() {
        pb = ((ProgressBar) findViewById(R.id.pb_loading));
        show_title_tv = ((TextView) findViewById(R.id.show_title_tv));
        // The header keeps its layout text unless a non-empty "title" extra is passed.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            show_title_tv.setText(title);
        }
        iv_share = ((ImageView) findViewById(R.id.iv_share));

        LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
        provider = new CommentReplyProvider(this, ll_common_reply);
        // Text and image URL from the comment bar go straight to the server. A failed image upload
        // is ignored here.
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String imgUrl) {
                submitReplyData2Server(content, imgUrl);
            }

            @Override
            public void onUploadImgFailed() {
            }
        });
        iv_share.setOnClickListener(this);
    }

    private void initWebView() {
        mWebView = ((WebView) findViewById(R.id.webview));
        mWebView.setOnClickListener(this);
        WebSettings settings = this.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(false);
        // The page starts loading before the clients are attached. Events from this load that come
        // before setWebViewClient use the WebView's defaults.
        this.mWebView.loadUrl(this.detailsUrl);
        this.mWebView.setWebViewClient(new ShopWebViewClient());
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading container is shown again on each progress tick, so a reload or link
                // brings it back. It is hidden only when progress reaches 100.
                GrowthDetailsWebviewActivity.this.findViewById(R.id.shop_loading).setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                if (newProgress == 100)
                    GrowthDetailsWebviewActivity.this.findViewById(R.id.shop_loading).setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myhandler != null)
            myhandler.removeCallbacksAndMessages(null);
        // These are static lists and counters held by the photo utility classes. They are reset
        // here so the next screen starts with no leftover selections.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear(); //清空草稿图片列表

        Bimp.max = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview:
                //点击空白隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm && null != getCurrentFocus()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                break;
            case R.id.iv_share:  // 分享
                // growthContent may be null or empty; onekeyShare then falls back to the per-type
                // text.
                onekeyShare(this.shareUrl, this.growthContent);
                break;
            default:
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history, which links opened in-page add to.
        // Only with no history left does it close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.mWebView.canGoBack()) {
            this.mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to provider so that screens it started can report back. provider
        // is non-null because initView ran in onCreate.
        provider.onActivityResult(requestCode, resultCode, data);
    }


    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every URL here and returning true keeps all navigation in this WebView
            // rather than an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorHtml = getString(R.string.no_connection);
            // Swaps the page body for the no_connection string through a javascript: URL. The
            // string sits inside double quotes, so it must contain none itself.
            view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
        }
    }

    /**
     * 获取链接
     */
    private void getShowDetailsUrl() {
        String cit = ((LemiApp) getApplication()).getCid();
        // For masterid "88", type "1" and cid "5", this gives
        // ".../share?id=88&s=0&t=1&cid=5&oper=1". shareUrl is the same with s=1 and no oper.
        // Values are joined as given, with no encoding.
        this.detailsUrl = "http://www.campus-share.example/share" + "?id=" + this.masterid + "&s=0&t=" + growthType + "&cid=" + cit + "&oper=1";
        this.shareUrl = "http://www.campus-share.example/share" + "?id=" + this.masterid + "&s=1&t=" + growthType + "&cid=" + cit;
        LogUtil.i("detailsUrl=" + detailsUrl);
    }

    /**
     * 提交评论内容json至服务器
     */
    private void submitReplyData2Server(String content, String url) {
        JsonRequest request = getCommentRequestInfo(content, url);


        JSONObject jsonobject = request.getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server:" + jsonobject.toString());
        // On code "0" the reload runs through myhandler. Any other code shows a failure toast. A
        // response without "code" is only logged, with no toast. A network error toasts the
        // commentary_published_failure string.
        MyRequest.requestPost("http://www.campus-share.example/jsonclient", jsonobject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        showProgress(false);
                        LogUtil.d(TAG, "submitReplyData2Server:" + result.toString());
                        try {
                            String code = result.getString("code");
                            if ("0".equals(code)) { //评论成功
                                myhandler.sendEmptyMessage(COMMENT_SUCCESS);
                            } else {
                                Util.toast("评论发布失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                        Util.toast(getString(R.string.commentary_published_failure));
                        showProgress(false);
                    }

                });

    }

    /**
     * Fixed keys and values form the comment command. cid and the user name come from the
     * application object. url is the image URL from the comment bar, passed through as received.
     */
    private JsonRequest getCommentRequestInfo(String content, String url) {
        LemiApp app = (LemiApp) getApplication();
        JsonRequest request = new JsonRequest();
        request.put("cmd", "104");
        request.put("action", "2");
        request.put("cid", app.getCid()); //cid
        request.put("tid", "0");
        request.put("masterid", this.masterid); //masterid
        request.put("opername", app.getMy().getUserName());  //userName
        request.put("content", content); //评论内容
        request.put("accesstype", "2");
        request.put("oper", "2");

        request.put("url", url);
        return request;
    }

    /**
     * 分享关注链接
     */
    private void onekeyShare(String shareurl, String shareContent) {

        // An empty or null post text is replaced by the per-type default chosen in getIntentData.
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = this.shareContentStart;
        }

        LogUtil.i("content=" + shareContent);
        LogUtil.i("title=" + shareTitleStart);


        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle(shareTitleStart);
        // text是分享文本
        oks.setText(shareContent);
        // imageUrl是图片的网络路径
        oks.setImageUrl(this.shareImageUrl);
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        // site是分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareurl);
        // Shares from the dialog go out without an edit screen, with SSO turned off during
        // authorization. The callback only logs the outcome.
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);

        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.setCallback(new PlatformActionListener() {

            public void onError(Platform platform, int action, Throwable t) {
                LogUtil.d(TAG, "onError " + action + ":" + platform.toString() + "--" + t.toString());
            }

            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                LogUtil.d(TAG, "onComplete " + action + ":" + platform.toString() + "--" + res.toString());
            }

            public void onCancel(Platform platform, int action) {
                LogUtil.d(TAG, "onCancel " + action + ":" + platform.toString());
            }

        });

        oks.show(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each visible period counts once. The
        // circle_detail event is also recorded on every resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.circle_detail);
        MobclickAgent.onEvent(this, UmengEventKey.circle_detail);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.circle_detail);
    }
}
