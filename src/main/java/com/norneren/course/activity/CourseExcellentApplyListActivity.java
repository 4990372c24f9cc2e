/*
 * Lists excellent-course records page by page from MT_JSON_SERVICE, using the pull-to-refresh
 * list, loading view, empty view, adapter and handler fields inherited from LemePLVBaseActivity.
 * requestNetworkData posts the current PageNum and hands the response to the adapter together with
 * httpHandler. Pull-down reloads from page 1 and pull-up asks for the next page. Tapping a row
 * opens CourseExcellentApplyEditActivity with that record, the add button opens it empty, and any
 * return with request code 1 reloads from page 1.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseExcellentApplyListAdapter;
import com.norneren.course.bean.CourseExcellentBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class CourseExcellentApplyListActivity extends LemePLVBaseActivity {
	private String TAG = CourseExcellentApplyListActivity.class.getSimpleName();
	private ImageView back;
	/**
	 * Page number sent as "currpage", starting at 1. Pull-up advances it; other reloads set it back to 1.
	 */
	private int PageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_listview2);
		initActivity();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		// The title comes from the "title" extra when it is non-empty, otherwise from the default
		// excellent-course string.
		back = (ImageView)this.findViewById(R.id.back);
		TextView textView = (TextView)this.findViewById(R.id.tv_common_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
		} else {
			textView.setText(R.string.excellent_course);
		}
		// The add button is shown and wired only for users whose isschool flag is "1"; for anyone
		// else the right text view keeps its layout state.
		if ("1".equals(getApp().getMy().getIsschool())) {
			TextView tv_right = (TextView)findViewById(R.id.tv_right);
			tv_right.setText(R.string.add);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(this);
		}
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with null data; rows arrive later through handleHttpResult.
		commonAdapter = new CourseExcellentApplyListAdapter(this, null,
				R.layout.item_course_excellent_apply_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {		// 设置监听器
		back.setOnClickListener(this);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time before reloading page
				// 1.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When loadFinish is set, pull-up fetches the next page. Otherwise message 4098
				// goes to the base class handler.
				if (loadFinish) {
					PageNum++;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}

		});

		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// ListView positions count header views. With one header, a tap on the first
				// record arrives as 1 and becomes 0; a negative result is a header tap and is
				// ignored.
				position -= refreshView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
				if (position >= 0) {
					CourseExcellentBean bean = (CourseExcellentBean) commonAdapter.getItem(position);
					Intent intent = new Intent(CourseExcellentApplyListActivity.this, CourseExcellentApplyEditActivity.class);
					// Passing the bean puts the edit screen in edit mode; request code 1 makes
					// this list reload on return.
					intent.putExtra("bean", bean);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
	}

	@Override
	protected void requestNetworkData() { // 请求获取数据
		// The response, the current PageNum and the bean class go to the adapter, which reports
		// back through httpHandler; a network error instead sends LOAD_REFRESH_DATA_FAIL.
		JSONObject request = getParams_2().getJsonObject();
		LogUtil.i(TAG,request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.i(TAG,response.toString());
				((CourseExcellentApplyListAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseExcellentBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(TAG,error.toString());
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	/**
	 * currpage carries PageNum as a string; the other keys are fixed values or come from the app
	 * session. The action value differs from the ones the edit screen uses for save and delete.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "75");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("currpage", "" + PageNum);
		return req;
	}

	@Override
	public void onClick(View view) {
		// Base-class click handling runs before the local cases.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
				break;
			case R.id.tv_right :
				// No extra is passed, so the edit screen opens in create mode.
				Intent intent = new Intent(CourseExcellentApplyListActivity.this, CourseExcellentApplyEditActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return with request code 1 reloads page 1 whatever resultCode is, including when the
		// edit screen was closed without saving.
		switch (requestCode) {
			case 1 :
				PageNum = 1;
				requestNetworkData();
				break;
		}
	}

	/**
	 * Same analytics pairing as the edit screen, keyed by this class's TAG; onPause must end the
	 * page name started here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion +TAG); //统计页面
		MobclickAgent.onResume(this);  //友盟统计时长,该方法中无页面统计
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion +TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion +TAG);
		MobclickAgent.onPause(this); //统计时长
	}
}
