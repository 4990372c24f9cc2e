/*
 * Shows a pull-to-refresh grid of teachers, either for one selected class or for the whole school,
 * depending on the boolean "school" intent extra. requestNetworkData builds its parameters in
 * getParams_2 from that mode and the current PageNum. It then passes the response, the page number
 * and the inherited httpHandler to TeacherListAdapter. Pull-down restarts at page 1, and pull-up
 * asks for the next page only while the inherited loadFinish flag allows it. Tapping a cell opens
 * a web page for that teacher in WebViewActivity, and onResume/onPause report page analytics in
 * pairs.
 */
package com.norneren.school.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVSelClassBaseGridViewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.TeacherListAdapter;
import com.norneren.school.bean.TeacherInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TeacherListActivity extends LemePLVSelClassBaseGridViewActivity
		implements AdapterView.OnItemClickListener  {
	private String TAG=TeacherListActivity.class.getSimpleName();
	private TextView mTitle;
	private ImageView back;
	/**
	 * One-based page index sent as "currpage". It is reset to 1 on pull-down and incremented on
	 * pull-up.
	 */
	private int PageNum=1;
	/**
	 * True selects the school-wide query by sid (action "5") and hides the class selector. False
	 * selects the per-class query by classid (action "2").
	 */
	private boolean isShowAll=false;
	private TeacherInfoBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list);
		// Read before initSelClassView and initActivity, because it decides whether the class
		// selector is shown and which query getParams_2 builds.
		isShowAll=getIntent().getBooleanExtra("school", false);
		initSelClassView(!isShowAll);
		initActivity();
	}
	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTitle=(TextView)findViewById(R.id.tv_common_title);
		mTitle.setText(R.string.card_teacher);
		loadingView=findViewById(R.id.ly_loading);
		emptyView=findViewById(R.id.empty_list_item);
		refreshView=(PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// The adapter starts with no data. Rows arrive only through handleHttpResult in
		// requestNetworkData.
		commonAdapter=new TeacherListAdapter(this, null, R.layout.item_teacher_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
	}
	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting the page makes the refresh request currpage "1" again, and the same
				// number is handed to the adapter with the response.
				PageNum=1;
			    requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A new page is requested only while loadFinish is true. Otherwise
				// LOAD_ALL_DATA_SUCCESS is posted to httpHandler and no request is sent.
				if (loadFinish) {
					PageNum++;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		refreshView.setOnItemClickListener(this);
	}
	@Override
	protected void requestNetworkData() {
		// Cleared before sending, so further pull-ups post LOAD_ALL_DATA_SUCCESS instead of
		// starting overlapping requests until the flag is set again elsewhere.
		loadFinish=false;
		JSONObject jsonObject=getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						// Signals a failed refresh so the pull-to-refresh state can be ended by
						// the handler.
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}

					@Override
					public void onMySuccess(JSONObject response) {
						// The adapter parses the response for the page that was requested and
						// reports the outcome through httpHandler.
						LogUtil.d(TAG, "onMySuccess: response="+response);
						((TeacherListAdapter)commonAdapter).handleHttpResult(response, PageNum, TeacherInfoBean.class, httpHandler);
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private JsonRequest getParams_2(){
		JsonRequest request=new JsonRequest();
		// Example: in class mode on page 2, the request holds cmd "79", action "2", classid, tid
		// "0", cid and currpage "2".
		request.put("cmd", "79");
		if(isShowAll){
			request.put("action", "5");
			request.put("sid", getApp().getMy().getSid());
		}else{
			request.put("action", "2");
			request.put("classid", classid);
		}
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("currpage", ""+PageNum);
		return request;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position is used directly as the adapter index for getItem.
		bean=(TeacherInfoBean) commonAdapter.getItem(position);
		// The teacher's id is placed into the query string of the page that WebViewActivity loads.
		String url="http://www.school-share.example/share?id="+bean.getId()+"&oper=2&t=5";
		Intent goPersonInfo = new Intent(this, WebViewActivity.class);
		goPersonInfo.putExtra("outsideurl", url);					
		goPersonInfo.putExtra("hideWebviewMenu", true);
		goPersonInfo.putExtra("title", getString(R.string.home_page));
        goPersonInfo.putExtra("setShare",true);
		startActivity(goPersonInfo);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking started here is closed by onPageEnd in onPause.
		MobclickAgent.onPageStart(UmengEventKey.teacher_list);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.teacher_list);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.teacher_list);
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		};
	};
	
}
