/*
 * Shows a shared page for a friend or item inside a WebView and offers two actions: sharing that
 * page through the OneKeyShare dialog, and opening the friend-request screen. onCreate reads the
 * launch extras, builds the page address from id and type, and decides whether the join bar and
 * the share icon appear. The WebView client clears the loading indicators when the page finishes
 * or fails. Tapping join opens JoinFriendSignActivity with request code 300; when that screen
 * returns result 300, this one passes the same result to its own caller and closes.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class JoinFriendActivity extends LemiActivity implements View.OnClickListener{
    private  String       TAG                        = JoinFriendActivity.class.getSimpleName();
    private HashMap<String, String> hashMap = new HashMap<String, String>();
    private WebView webView;
    private RelativeLayout rlJoin,rlIsFriend,manager_avatar;
    private String id;
    private String mFriendId;
    private String mFriendName;
    private String mPhotourl;
    private String mType;
    private String address;
    private DisplayImageOptions options;
    private ImageLoader imageLoader   = ImageLoader.getInstance();
    /**
     * Read from the "hide" extra; when true the join bar stays GONE, and both WebView callbacks
     * apply this choice again once loading ends.
     */
    private boolean hiderlJoin=false;
    /**
     * Stays empty unless onCreate builds the share address; the share icon is shown only when this
     * is non-empty, and the share action sends this exact value.
     */
    private String url="";
    private ImageView iv_share;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joinfriend);
        findViewById(R.id.join).setOnClickListener(this);
        // Extras are read as given, so a missing key leaves its field null; mPhotourl and mType
        // are later forwarded under the keys "photourl" and "friendtype".
        id = this.getIntent().getStringExtra("id");
        mFriendName = this.getIntent().getStringExtra("friendName");
        mFriendId = this.getIntent().getStringExtra("friendid");
        mPhotourl = this.getIntent().getStringExtra("mPhotourl");
        mType = this.getIntent().getStringExtra("type");
        hiderlJoin = this.getIntent().getBooleanExtra("hide", false);
        address = this.getIntent().getStringExtra("address");
        mLoadingView = findViewById(R.id.ly_loading);
        webView = (WebView) this.findViewById(R.id.detail_webview);
        rlJoin = (RelativeLayout) this.findViewById(R.id.join);
        rlIsFriend = (RelativeLayout) this.findViewById(R.id.rl_isfriend);
        manager_avatar = (RelativeLayout) this.findViewById(R.id.manager_avatar);
        iv_share= (ImageView) findViewById(R.id.iv_share);
        rlJoin.setOnClickListener(this);
        setBackEvent();
        
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        if (hiderlJoin) {
        }
        rlJoin.setVisibility(hiderlJoin ? View.GONE : View.VISIBLE);
        rlIsFriend.setVisibility(View.GONE);
        // The page loads only with a non-null type and a non-empty id; otherwise url stays empty,
        // nothing loads, and the share icon ends up INVISIBLE.
        if (mType != null && id != null && !id.isEmpty()){
        try {
            manager_avatar.setVisibility(View.GONE);
            Util.showProgress(this, null, false);
            // Both id and type are URI-encoded, so an id such as "a b" is sent as "a%20b"; the t
            // parameter is always 5.
            url = "http://www.school-app.example/share?id=" + Uri.encode(id) + "&t=" + 5 + "&oper=" + Uri.encode(mType);
            LogUtil.d(TAG, "webview loadurl: "+ url);

            webView.loadUrl(url);
            webView.setWebViewClient(new DisclaimerWebViewClient());
            // JavaScript has to be on for onReceivedError, which rewrites the page body through a
            // javascript: URL.
            webView.getSettings().setJavaScriptEnabled(true);
          } catch (Exception ex) {
            LogUtil.d(TAG, ex);
          }

        }
        if (TextUtils.isEmpty(url)) {
            iv_share.setVisibility(View.INVISIBLE);
        } else {
            iv_share.setVisibility(View.VISIBLE);
            iv_share.setOnClickListener(this);
        }
    }

    /**
     * Keeps the shown page from navigating and switches the screen from its loading state to the
     * content once the page finishes or fails.
     */
    private class DisclaimerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Returning true tells the WebView not to load the tapped link, so the page never leaves
          // the share address.
          return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          Util.hideProgress();
          mLoadingView.setVisibility(View.GONE);
          view.setVisibility(View.VISIBLE);
          rlJoin.setVisibility(hiderlJoin ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            String errorHtml = getString(R.string.no_connection);
            // Replaces the failed page's body with the no-connection text, then clears the same
            // loading indicators as onPageFinished so the user is not left on a spinner.
            view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
            view.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            Util.hideProgress();
            rlJoin.setVisibility(hiderlJoin ? View.GONE : View.VISIBLE);
        }
      }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                String content = "Ta分享的萌萌照，"+"邀请大家查阅和点评~~";
                onekeyShare(url,content);
                break;
            case R.id.join:
                addFriend();
                break;
            default:
                break;
        }
    }

    /**
     * Configures one OneKeyShare dialog with a fixed title, text and image, using shareurl as the
     * title link, page link and site link; the callback only logs what each platform reports.
     */
    private void onekeyShare(String shareurl,String content) {
        String title = "园丁智慧校园日记本" ;
        LogUtil.i("content=" + content);
        LogUtil.i("title=" + title);
        OnekeyShare oks = new OnekeyShare();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle( title);

        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        oks.setImageUrl("http://www.school-app.example/pres/creative.png");
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                LogUtil.i("onError " + arg1 + ":" + arg0.toString() + "--"
                        + arg2.toString());
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                LogUtil.i("onComplete " + arg1 + ":" + arg0.toString() + "--"
                        + arg2.toString());
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                LogUtil.i("onCancel " + arg1 + ":" + arg0.toString());
            }
        });
        oks.show(JoinFriendActivity.this);
    }

    /**
     * Forwards the launch extras to the request screen; request code 300 pairs with the result
     * handling in onActivityResult.
     */
    private void addFriend(){
        Intent i = new Intent(JoinFriendActivity.this, JoinFriendSignActivity.class);
        i.putExtra("friendid",mFriendId);
        i.putExtra("friendName",mFriendName);
        i.putExtra("photourl",mPhotourl);
        i.putExtra("friendtype",mType);
        i.putExtra("id",id);
        startActivityForResult(i, 300);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked: JoinFriendSignActivity sets 300 after the server accepts the
        // request, and this screen then reports 300 to its own caller and closes with the reverse
        // slide animation.
        if (resultCode == 300) {
            Intent i = new Intent();
            setResult(300, i);
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, and every resume also counts one
        // join_friend event.
        MobclickAgent.onPageStart(UmengEventKey.join_friend);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.join_friend);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.join_friend);
        MobclickAgent.onPause(this);
    }


}
