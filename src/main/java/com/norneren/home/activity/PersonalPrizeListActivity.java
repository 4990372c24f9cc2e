/*
 * Shows one class's prize list as a pull-to-refresh list, paged through a POST to
 * Constants.MT_JSON_SERVICE whose body getParams_2 builds from the class id and the current
 * PageNum. Pulling down reloads page 1, and pulling up asks for the next page. Each response goes
 * to the PersonalPrizeAdapter together with the page number and the inherited httpHandler. The
 * title button opens the publish screen, and coming back from it reloads page 1. Tapping a row
 * opens that student's prize list, passing the student id and name and the class name and id.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.PersonalPrizeAdapter;
import com.norneren.school.bean.ClassStartBean;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class PersonalPrizeListActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener{
	private String TAG = PersonalPrizeListActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_title;
	private Button msg_notice;
	/**
	 * One-based page sent as currpage: pull-down and a return from the publish screen reset it to
	 * 1, and each pull-up that sends a request adds 1.
	 */
	private int PageNum = 1;
	/**
	 * Both come from the launching intent's extras and stay null if absent: className becomes the
	 * title and classid goes into every request and both outgoing intents.
	 */
	private String className,classid;//班级名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		initActivity();
	}
	@Override
	protected void initData() {
		className = getIntent().getStringExtra("classname");
		classid = getIntent().getStringExtra("classid");
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(className);
		msg_notice = (Button) findViewById(R.id.msg_notice);
		msg_notice.setText(getString(R.string.publish_prize));
		msg_notice.setVisibility(View.VISIBLE);
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no rows; rows come only from handleHttpResult in
		// requestNetworkData.
		commonAdapter = new PersonalPrizeAdapter(this, null, R.layout.item_personal_prize_list);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		msg_notice.setOnClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so getParams_2 sends currpage "1".
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// requestNetworkData sets loadFinish to false, so a pull-up while it is still
				// false sends LOAD_ALL_DATA_SUCCESS to httpHandler and skips the request.
				if (loadFinish) {
					PageNum++;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		refreshListView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// Cleared before the request is sent, which makes pull-ups until it is set again take the
		// no-request branch above.
		loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				// The adapter gets PageNum as it is when the response arrives, with ClassStartBean
				// as the row type and httpHandler to report back on.
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				((PersonalPrizeAdapter) commonAdapter).handleHttpResult(response, PageNum, ClassStartBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				// The error path only logs and toasts; it leaves PageNum as it was.
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}
	/**
	 * Every value is sent as a string, e.g. after one pull-up from page 1 currpage is "2"; cid and
	 * sid come from the application object.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "78");
		req.put("action", ActionUtils.ACTION_QUEARY_CLASS_BRAND_ANNOUNCE);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("classid", classid);
		req.put("currpage", PageNum+"");
		return req;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.msg_notice:
				// Request code 1 is the case that onActivityResult matches to reload page 1.
				Intent intent = new Intent(PersonalPrizeListActivity.this, PublishPersonalHonourActivity.class);
				intent.putExtra("classid", classid);
				startActivityForResult(intent, 1);
				this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// List positions count header views first, so with one header a tap at position 1 becomes
		// data index 0, and a tap on the header itself gives -1 and is ignored.
		position -= refreshListView.getRefreshableView().getHeaderViewsCount();
		LogUtil.d(TAG,position+"");
		if (position >= 0) {
			ClassStartBean bean = (ClassStartBean)commonAdapter.getDatas().get(position);
			Intent intent = new Intent(PersonalPrizeListActivity.this, PrizeListActivity.class);
			intent.putExtra("tid", bean.getStuId());
			intent.putExtra("studentName", bean.getStuName());
			intent.putExtra("classid",classid);
			intent.putExtra("classname",className);
			startActivity(intent);
			this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the publish screen triggers a reload, including a cancel.
		switch (requestCode) {
			case 1:
				PageNum = 1;
				requestNetworkData();
				break;
			default:
				break;
		}
	}
}
