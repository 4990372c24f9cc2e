/*
 * Shows one bureau notice passed in the intent as a parcelable bean: its title, owner, formatted
 * publish time and an HTML body in a WebView. When the bean already holds content, that content is
 * rendered at once. Otherwise it is fetched from the JSON service and stored back into the bean
 * before rendering. If the intent carries no bean, no view is bound and the screen stays empty.
 * The WebView is destroyed in onDestroy, and every finish plays a slide-out animation.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.EducationBureauBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:EducationBureauDetailActivity
 */
public class EducationBureauDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = EducationBureauDetailActivity.class.getSimpleName();
	private TextView tv_title;
	private TextView tv_name;
	private WebView wv_view;
	private EducationBureauBean bean;
	private TextView tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_bureau_detail);
		initView();
	}

	private void initView() {
		bean = getIntent().getParcelableExtra("bean");
		// All view lookups and data binding happen only with a bean; otherwise wv_view stays null,
		// which onDestroy checks for.
		if (bean != null) {
			((TextView) findViewById(R.id.tv_common_title)).setText("查看详情");

			// 标题栏定义
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_time= (TextView) findViewById(R.id.tv_time);

			wv_view = (WebView) findViewById(R.id.wv_view);

			// 标题栏定义 back
			findViewById(R.id.back).setOnClickListener(this);
			initData2View();
		}
	}

	private void initData2View() {
		/**初始化数据*/
		tv_title.setText(bean.getShowtitle() == null ? "" : bean.getShowtitle());
		tv_name.setText(bean.getOwner() == null ? "" : bean.getOwner());
		// The first argument 0 and the format pattern are passed to Util.strToDate together with
		// the publish date string.
		String time = Util.strToDate(0, bean.getPubdate(), "yyyy-MM-dd HH:mm", true);
		tv_time.setText(time);
		if(!TextUtils.isEmpty(bean.getContent())){
			loadDataWithBaseURL(bean.getContent());
		}else{
			queryHtmlDataByServer();
		}
	}

	/**
	 * 获取到 数据， 加载到 WebView 控件
	 * @param content
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadDataWithBaseURL(String content){
		// The HTML string is passed with a null base URL, so relative links in it have no base to
		// resolve against.
		wv_view.loadDataWithBaseURL(null, content, "text/html",
				"utf-8", null);
		// 设置WebView属性，能够执行Javascript脚本
		wv_view.getSettings().setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps tapped links inside this WebView instead of handing
		// them to another app.
		wv_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 从服务器获取详情内容
	 */
	private void queryHtmlDataByServer() {
		JSONObject request = getHtmlDataParams().getJsonObject();
		LogUtil.i(TAG, "queryHtmlDataByServer：" + request.toString());
		Util.showProgress(this, null, true);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(TAG, "queryHtmlDataByServer：" + response.toString());
						Util.hideProgress();

						// Only a response with code "0" is used, and only the first element of
						// "body" is read; an empty array or blank content leaves the WebView empty
						// with no message.
						if ("0".equals(response.optString("code"))) {
							try {
								JSONArray jsonArray = response.getJSONArray("body");
								if (jsonArray.length() > 0) {
									String content = jsonArray.getJSONObject(0).optString("content");
									if(!TextUtils.isEmpty(content)) {
										// Storing the fetched HTML in the bean keeps the content
										// that was shown together with the notice.
										bean.setContent(content);
										loadDataWithBaseURL(content);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.i(TAG, error.toString());
						Util.toast(getString(R.string.error_network_wrong));
						Util.hideProgress();

					}
				});
	}

	/**
	 * 获取请求参数
	 */
	private JsonRequest getHtmlDataParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "95");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		// The notice is looked up by the id of the bean from the intent.
		req.put("id",bean.getId());
		return req;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back goes through onBackPressed, which ends in finish and its slide animation.
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	@Override
	protected void onDestroy() {
		// wv_view is null when the activity started without a bean.
		if (wv_view != null)
			wv_view.destroy();
		super.onDestroy();
	}

	/**
	 * umeng 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name is the version key joined with the class name.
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
