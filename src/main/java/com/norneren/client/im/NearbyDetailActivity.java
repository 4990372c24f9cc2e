/*
 * Shows a nearby person's detail page in a WebView, with buttons to chat with them or send a
 * friend request. onCreate reads the person's id, mobile, name and photo from the intent and loads
 * the share page, but only when checkNetState passes. The WebViewClient hides the loading view
 * when the page finishes or fails, and shows the action bar unless the person is the current user.
 * Chat sends a cmd 108 request; the handler then stores the person as a local friend if needed and
 * opens ChatActivity, or shows a failure dialog. Join checks the local friend database and opens
 * JoinFriendSignActivity.
 */
package com.norneren.client.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.ChatActivity;
import io.rong.app.activity.JoinFriendSignActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyDetailActivity extends LemiActivity implements View.OnClickListener {

	private String TAG = NearbyDetailActivity.class.getSimpleName();
	private WebView webView;
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private String[] typeStrs = {"0", "1", "2", "3"};
	private String id = "";
	private String mobile = "";
	private String name = "";
	private String photourl = "";
	private String studentInfo = "";
	/**
	 * Replaced by the "oper" extra in getIntentData; it becomes null if that extra is missing.
	 */
	private String oper = "1";
	private TextView tvAdd;
	private String myUserid = "";
	private LinearLayout myLLayout;
	private RelativeLayout myrlLayout;
	private RelativeLayout rlAddFriend;

	public NearbyDetailActivity() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_detail);
		setBackEvent();
		mLoadingView = findViewById(R.id.ly_loading);
		webView = (WebView) findViewById(R.id.detail_webview);
		tvAdd = (TextView) findViewById(R.id.detail_add);
		myLLayout = (LinearLayout) findViewById(R.id.detail_ll);
		myrlLayout = (RelativeLayout) findViewById(R.id.detail_rl);
		rlAddFriend=(RelativeLayout)findViewById(R.id.join);
		rlAddFriend.setOnClickListener(this);
		myrlLayout.setOnClickListener(this);
		// If the check fails, the intent data is not read and mobile stays "", but the chat and
		// join click listeners were registered above and still run.
		if (checkNetState()) {
			myUserid = getApp().getMyUserid();
			tvAdd.setOnClickListener(this);
			getIntentData();
	
			initWebview();
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		mobile = intent.getStringExtra("mobile");
		name = intent.getStringExtra("name");
		photourl = intent.getStringExtra("cphotourl");
		studentInfo = intent.getStringExtra("studentInfo");
		oper=intent.getStringExtra("oper");
	}

	@SuppressWarnings("deprecation")
	private void initWebview() {
		try {
			webView = (WebView) findViewById(R.id.detail_webview);
			// The page is chosen by id and oper; t is always 5.
			String url = "http://www.school-app.example/share" + "?id=" + id + "&oper=" + oper + "&t=5";
			LogUtil.d(TAG, "webview loadurl: " + url);
			webView.loadUrl(url);
			webView.setWebViewClient(new disclaimerWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception ex) {
			LogUtil.d("mx", ex);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.detail_rl:
			// Chat is refused when the viewed mobile equals the current user id.
			if(mobile.equals(myUserid)){
				showToast(this, getString(R.string.unable_chat_with_myself));
			}else{
				addChatRoom();
			}
			break;
		case R.id.join:
			// Here the self check compares against the cid, while the friend check below uses the
			// user id.
			if(mobile.equals(getApp().getCid())){
				showToast(this, getString(R.string.can_not_be_myself_friend));
				return;
			}
			FriendInfoDao dao = new FriendInfoDao(this);
			boolean isFriend = dao.isMyFriend(mobile, getApp().getMyUserid());
			if(isFriend){
				showToast(this, getString(R.string.friend_exist));
				dao.close();
				return;
			}
			dao.close();
			intent = new Intent(NearbyDetailActivity.this, JoinFriendSignActivity.class);
			intent.putExtra("friendid", mobile);
			// Same rule as doChat: an id containing "t" is type "2", any other "1".
			intent.putExtra("friendtype", mobile.contains("t") ? "2":"1");
			intent.putExtra("id", id);
			intent.putExtra("friendName", name);
			intent.putExtra("photourl", photourl);
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		default:
			break;
		}
	}

	private void addChatRoom() {
		JSONObject request = doChat().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.school-app.example/jsonclient", request, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				try {
					// Codes "0" and "1028" both count as success and open the chat.
					if ("0".equals(response.getString("code"))|| "1028".equals(response.getString("code"))) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				// On a network error only the progress is hidden; no message is shown.
				showProgress(false);
				LogUtil.d(TAG, error);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String tomobile;
			FriendInfoDao dao;
			switch (msg.what) {
			case 0:
				// Without a photo URL from the intent, a successful response does nothing.
				if(photourl != null){
					// Ensures the "p" prefix used for local chat ids: "123" becomes "p123", and
					// "p123" stays as it is.
					if(mobile.contains("p")){
						tomobile = mobile;
					}else{
						tomobile = "p"+ mobile;
					}
					dao = new FriendInfoDao(NearbyDetailActivity.this);
					String myUserId = LemiApp.getInstance().getMyUserid();
					boolean isFriend = dao.isMyFriend(tomobile,myUserId);
					// A missing contact is saved locally with status "0" and the current time
					// before the chat opens.
					if(!isFriend){
						UserInfos mInfos = new UserInfos();
						mInfos.setUserid(tomobile);
						mInfos.setUsername(name);
						mInfos.setPortrait(photourl);
						mInfos.setStatus("0");
						mInfos.setMyUserid(myUserId);
						mInfos.setTime(Util.getCurrentTime());
						dao.insertOrReplace(mInfos);
					}
					dao.close();
					 
					Intent intent = new Intent(NearbyDetailActivity.this, ChatActivity.class);
					intent.putExtra("targetId", tomobile);
					intent.putExtra("title", name);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
				}
				break;
			case 1:
				showDialogOne(NearbyDetailActivity.this,
						getString(R.string.txt_tip),
						getString(R.string.chat_failure));
				break;
			}
		};
	};

	private JsonRequest doChat() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "8");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("mobile", getApp().getCid());
		// replace removes every "p", so "p123" is sent as "123".
		req.put("tomobile", mobile.contains("p") ? mobile.replace("p", "") : mobile);
		req.put("mytype", "2");
		if(mobile.contains("t")){
			req.put("friendtype", "2");
		}else{
			req.put("friendtype", "1");
		}
		return req;
	}

	/**
	 * Returning true from shouldOverrideUrlLoading stops the WebView from following any link, so
	 * the view stays on the loaded page.
	 */
	private class disclaimerWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			// The action bar stays hidden on the user's own page.
			if (mobile.equals(myUserid)) {
				myLLayout.setVisibility(View.GONE);
			} else {
				myLLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Replaces the page body with the no-connection text through a javascript URL, then ends
		 * loading exactly as onPageFinished does.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String data = getString(R.string.no_connection);
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			view.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			if (mobile.equals(myUserid)) {
				myLLayout.setVisibility(View.GONE);
			} else {
				myLLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.discovery_nearby_detail);
		MobclickAgent.onEvent(NearbyDetailActivity.this, UmengEventKey.discovery_nearby_detail);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.discovery_nearby_detail);
	}
}
