/*
 * Shows a detail page in a WebView opened from the intent's "url" extra, with praise, collect,
 * share and reply controls around it. onCreate sets up the page, data and click handlers only when
 * checkNetState succeeds. The page loads while a query is sent to the JSON endpoint; its reply,
 * handled in showData, fills in the view, praise and reply counts and the collection state. Praise
 * and collect clicks post further commands to the same endpoint through the app's request queue.
 * They change the shared fields mPraiseCount, isPraise and collectState only in their success
 * callbacks. Leaving through the back icon or back key returns result code 1 with the starting
 * intent.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.mt.client.ui.ParentdetailReplyActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentDetailActivity extends LemiActivity{
	private String TAG = "ParentDetailActivity";
	private ProgressBar pb;
	private WebView browser = null;
	/**
	 * Set from the server's "praisecount" in showData, then raised by one on the client after each
	 * successful praise, with no re-fetch.
	 */
	private int mPraiseCount = 0;
	private TextView mPraise;
	private ImageView mPraiseIcon;
	private TextView mPraiseAdd;
	/**
	 * mPraiseUsers holds the raw comma split, and mPraiseList keeps the entries that are not the
	 * text "null". The list stays null until a reply carries "praiseusers".
	 */
	private String[] mPraiseUsers;
	private List<String> mPraiseList;
	private RelativeLayout mLayoutPraise;
	/**
	 * Becomes true after a successful praise or when the server list already holds this user's
	 * cid, and from then on it blocks another praise request.
	 */
	private boolean isPraise;
	private String url;
	private String title;
	private String image;
	/**
	 * Holds the reply counter view found in setReplyEvent, not the back icon that onCreate keeps
	 * in a local of the same name; onActivityResult writes the returned reply count into it.
	 */
	private View back;
	/**
	 * 0 means not collected and any other value means collected. It is set from "collectionstate"
	 * and flipped only in the collect and cancel success callbacks, and the collect click branches
	 * on it.
	 */
	private int collectState = 0;
	private ImageView collect;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentdetail);
		pb = (ProgressBar) findViewById(R.id.pbs);
		// Matches the 0 to 100 range that onProgressChanged reports.
		pb.setMax(100);
		mPraise = (TextView) findViewById(R.id.tv_praise);
		mPraiseIcon = (ImageView) findViewById(R.id.iv_praise);
		mPraiseAdd = (TextView) findViewById(R.id.tv_praiseAnim);
		
		ImageView back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same result code and intent as the back-key path in onKeyUp, so the
				// caller sees one result either way.
				ParentDetailActivity.this.setResult(1, ParentDetailActivity.this.getIntent());
				ParentDetailActivity.this.finish();
			}
		});

		setGuestureEvent(this,R.id.parentframe);
		// When this check fails, no url is read, no request is sent and none of the praise, share,
		// collect or reply views get click handlers.
		if(checkNetState(R.id.webview,R.id.net_disconnect)) {
			url = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
			image = getIntent().getStringExtra("image");
	        // loadBussiness reads the "url" extra itself. fetchData is asynchronous, so showData
	        // may run before or after the page finishes loading.
	        loadBussiness();
			fetchData();
			setPraiseEvent();
			setShareEvent();
			setCollectEvent();
			setReplyEvent();
		}
	}

	private void setShareEvent() {
		ImageView share = (ImageView) findViewById(R.id.iv_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ShareSDK is initialised on every click, before the share dialog is built.
				ShareSDK.initSDK(ParentDetailActivity.this);
				OnekeyShare oks = new OnekeyShare();
		        oks.setTitle(title);
		        oks.setTitleUrl(url);
		        // With no "image" extra the share goes out without an image URL.
		        if(image!=null){
		        	oks.setImageUrl(image);
		        }
		        oks.setUrl(url);
		        oks.setSite(getResources().getString(R.string.app_name));
		        oks.setSiteUrl("http://www.site.example/");
		        oks.setSilent(true);
		        oks.setShareFromQQAuthSupport(false);
		        
		        //设置主题
		        oks.setTheme(OnekeyShareTheme.CLASSIC);
		        //设置对话框模式
		        oks.setDialogMode();
		        oks.disableSSOWhenAuthorize();
		        // 显示快捷分享列表
		        oks.show(ParentDetailActivity.this);
			}
		});
	}

	private void setReplyEvent() {
		back = findViewById(R.id.tv_feedback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ParentDetailActivity.this, ParentdetailReplyActivity.class);
				i.putExtra("id", getIntent().getStringExtra("id"));
				// Request code 1 is sent, but onActivityResult checks only the result code and the
				// data.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}
	
	private void setCollectEvent() {
		collect = (ImageView) findViewById(R.id.iv_collect);
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nonzero state from the server, not just 1, sends the click to cancelCollect.
				if (collectState == 0) {
					addCollect();
				} else {
					cancelCollect();
				}
			}

		});
	}
	
	private void cancelCollect() {
		JSONObject request = doCancelCollect().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						// The icon and state change only on success; after a failure collectState
						// is unchanged, so the next click tries the same action again.
						collect.setImageDrawable(getResources().getDrawable(R.drawable.collect));
						showToast(ParentDetailActivity.this, "已取消收藏");
						collectState = 0;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						showToast(ParentDetailActivity.this, "取消收藏失败");
					}
				});
		getApp().addToRequestQueue(req);
	}
	
	private JsonRequest doCancelCollect(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "107");
		req.put("action", "4");// 取消收藏
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("detailid", getIntent().getStringExtra("id"));
		req.put("typeid", "1");
		return req;
	}
	
	private void setPraiseEvent() {
		mLayoutPraise = (RelativeLayout) findViewById(R.id.layout_praise);
		mLayoutPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// && binds tighter than ||, so this reads as (list present and contains cid) or
				// isPraise.
				if (mPraiseList != null && mPraiseList.contains(getApp().getCid()) || isPraise) {
					Toast.makeText(ParentDetailActivity.this, "已经顶过了！", Toast.LENGTH_SHORT).show();
				} else {
					addPraise();
				}
			}
		});
	}

	private void addCollect() {
		JSONObject request = doCollect().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_h));
						showToast(ParentDetailActivity.this, "收藏成功");
						collectState = 1;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						showToast(ParentDetailActivity.this, "收藏失败");
					}
				});
		getApp().addToRequestQueue(req);
	}
	private void addPraise() {
		JSONObject request = doPraise().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
						// The count shown is this local value, so it can differ from the server
						// until the page is reopened.
						mPraiseCount++;
						mPraiseAdd.setVisibility(View.VISIBLE);
						mPraiseAdd.startAnimation(AnimationUtils.loadAnimation(ParentDetailActivity.this, R.anim.praise_txt_add));
						// The Handler is created in the Volley success callback, and the label is
						// hidden again 1000 ms after the animation starts.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mPraiseAdd.setVisibility(View.GONE);
							}
						}, 1000);
						isPraise = true;
						mPraise.setTextColor(Color.rgb(240, 112, 2));
						setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						Toast.makeText(ParentDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
					}
				});
		getApp().addToRequestQueue(req);
	}

	private void fetchData() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}
	
	private void showData(JSONObject response) {
		try {
			// Nothing is updated unless code is "0" and body is a non-empty array. Only the first
			// element is read.
			if ("0".equals(response.getString("code")) && response.has("body")
					&& response.getJSONArray("body").length() >= 1) {
				JSONArray ja = response.getJSONArray("body");
				// Any missing key throws and is caught below, stopping the remaining updates. For
				// example, a missing "viewtotal" leaves the praise, reply and collect displays
				// unset.
				mPraiseCount = ja.getJSONObject(0).getInt("praisecount");
				
				if (ja.getJSONObject(0).has("praiseusers")) {
					String praiseUser =  ja.getJSONObject(0).getString("praiseusers");
					if (praiseUser != null) {
						// Example: "a,null,b" splits into three entries and gives the list [a, b].
						// Each reply that carries "praiseusers" rebuilds the list from scratch.
						mPraiseUsers = praiseUser.split(",");
						mPraiseList = new ArrayList<String>();
						for (String string : mPraiseUsers) {
							if (!string.equals("null")) {
								mPraiseList.add(string);
							}
						}
					}
				}
				
				// This repeats the click-handler test so that the highlighted colour and icon
				// match a praise already stored on the server.
				if (mPraiseList != null && mPraiseList.contains(getApp().getCid()) || isPraise) {
					mPraise.setTextColor(Color.rgb(240, 112, 2));
					mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
					isPraise = true;
				} 
				setItemText(R.id.tv_people, ja.getJSONObject(0).getString("viewtotal"));
				setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
				setItemText(R.id.tv_feedback, ja.getJSONObject(0).getString("replytotal"));
				collectState = ja.getJSONObject(0).getInt("collectionstate");
				// Only state 1 shows the highlighted icon, but any stored nonzero value still
				// makes the next click cancel.
				if (collectState == 1) {
					collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_h));
				}
				
			}
		} catch (Exception ex) {
			LogUtil.d(TAG,ex);
		}
	}
	/**
	 * doQuery and doPraise send the same fields and differ only in "action". The "id" comes from
	 * the intent, so a missing extra sends null.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "2");// 查看
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		return req;
	}
	
	private JsonRequest doPraise() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "5");// 点赞
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		return req;
	}
	
	/**
	 * Unlike the cancel payload, this one also sends the title, url and image extras, so the
	 * server receives the data to list the item.
	 */
	private JsonRequest doCollect(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "107");// 收藏
		req.put("action", "2");// 收藏
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("detailid", getIntent().getStringExtra("id"));
		req.put("typeid", "1");
		req.put("title", getIntent().getStringExtra("title"));
		req.put("url", getIntent().getStringExtra("url"));
		req.put("photourl", getIntent().getStringExtra("image"));
		return req;
	}
	private void loadBussiness() {
	try{
		browser = (WebView) findViewById(R.id.webview);
		// The cache mode uses a cached copy whenever one exists, even a stale one, and goes to the
		// network only when none is cached.
		browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(false);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				browser.loadUrl(url);
				return true;
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The message has no double quotes, so it sits intact inside the quoted JavaScript
				// string that replaces the page body.
				String data = "很抱歉，加载失败，请检测网络连接。";
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			}
		});
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar is hidden at 100 and never shown again, so later navigations in the
				// WebView show no progress.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}

				super.onProgressChanged(view, newProgress);
			}
		});
		browser.loadUrl(getIntent().getStringExtra("url"));
	}catch(Exception ex){
		LogUtil.d("mx",ex);
	}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply screen that gives no "count" extra resets the counter to 0.
		if (resultCode == 1 && data != null) {
			int count = data.getIntExtra("count", 0);
			((TextView) back).setText(String.valueOf(count));
		}
	}
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handling the back key on key-up and returning true finishes with result 1. It also stops
		// the default back handling; onBackPressed only calls the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ParentDetailActivity.this.setResult(1, ParentDetailActivity.this.getIntent());
			ParentDetailActivity.this.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
