/*
 * Shows one press item passed in through the intent, with a paged list of records for it fetched
 * from the JSON service below it. The item fills a header above the list, and its id goes into
 * every query. Pull-down resets PageNum to 1 and pull-up moves it forward. Each query posts the
 * fields built by getParams_2, then hands the reply, the current page and the inherited
 * httpHandler to PressOrderDetailAdapter.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.PressOrderDetailAdapter;
import com.norneren.home.bean.PressOrderBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PressOrderDetailActivity extends LemePLVBaseActivity {

	private CommonAdapter2 commonAdapter;
	private PressOrderBean bean;
	/**
	 * Used as the log tag, as the request tag passed to MyRequest and as the suffix of the
	 * analytics page name.
	 */
	private String TAG = PressOrderDetailActivity.class.getSimpleName();
	private String year = "";
	/**
	 * One-based page number sent as currpage; only the pull listeners change it.
	 */
	private int PageNum = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initActivity so that later view lookups in this class find
		// their views in it.
		setContentView(R.layout.activity_base_listview2);
		initActivity();
	}
	
	@Override
	protected void initData() {
		// bean is null when the intent has no "bean" extra; initView then adds no header.
		bean = this.getIntent().getParcelableExtra("bean");
		year = this.getIntent().getStringExtra("year");
	}

	@Override
	protected void initView() {
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("报刊详情");
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		findViewById(R.id.back).setOnClickListener(this);
		// The adapter starts with no data; rows arrive only through handleHttpResult.
		commonAdapter = new PressOrderDetailAdapter(this, null,R.layout.item_press_order_detail);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		if(bean!=null){
			initHeadView();
		}
	}

	private void initHeadView() {
		View headView = getLayoutInflater().inflate(R.layout.head_press_order_detail,null);
		refreshView.getRefreshableView().addHeaderView(headView);
		TextView tv_press_name = (TextView)headView.findViewById(R.id.tv_press_name);
		TextView tv_press_des = (TextView)headView.findViewById(R.id.tv_press_des);
		TextView tv_press_count = (TextView)headView.findViewById(R.id.tv_press_count);
		TextView tv_price =  (TextView) headView.findViewById(R.id.tv_price);
		tv_press_name.setText(bean.getName()==null?"":bean.getName());
		tv_press_des.setText(bean.getDescribe()==null?"":bean.getDescribe());
		// A count of "12" shows as "已预订：12人", and a null count shows 0 people.
		tv_press_count.setText(bean.getNum()==null?"已预订：0人":"已预订："+bean.getNum()+"人");
		// The price row is hidden when the amount is null or empty.
		if(!TextUtils.isEmpty(bean.getAmount())) {
			tv_price.setVisibility(View.VISIBLE);
			tv_price.setText("价格："+bean.getAmount()+"元");
		}else {
			tv_price.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListenerToView() {
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Formats the current time with abbreviated date and time for the pull header's
				// last-updated label.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				queryDataByServer();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page moves forward only while the inherited loadFinish flag is set;
				// otherwise the handler gets LOAD_ALL_DATA_SUCCESS and no request is sent.
				if (loadFinish) {
					PageNum += 1;
					queryDataByServer();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts header rows, so it is shifted by the header count.
				// With one header, position 1 becomes adapter index 0.
				int p = position
						- refreshView.getRefreshableView()
								.getHeaderViewsCount();
				LogUtil.i(TAG, "onItemClick: position=" + p + ",id=" + id);
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		super.requestNetworkData();
		queryDataByServer();
	}

	private void queryDataByServer() {
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.i(TAG, "queryDataByServer:" + jsonObject.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject vJsonObject) {
						// PageNum is read when the reply arrives, not when the request was sent,
						// and the adapter gets it along with httpHandler.
						LogUtil.i(TAG,
								"queryDataByServer:" + vJsonObject.toString());
						((PressOrderDetailAdapter) commonAdapter)
								.handleHttpResult(vJsonObject, PageNum,
										httpHandler);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.i(TAG, error.toString());
						Util.toast(getString(R.string.error_network_wrong));
						// The page number is left as it was, so a failed pull-up leaves PageNum
						// already advanced.
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}
				});
	}

	private JsonRequest getParams_2() {
		JsonRequest params = new JsonRequest();
		// 基本参数
		params.put("cmd", "88"); 
		params.put("action", "26"); 
		params.put("tid", "0");
		params.put("cid", LemiApp.getInstance().getCid());
		params.put("sid", LemiApp.getInstance().getMy().getSid());
		// This dereferences bean, so every query relies on the intent having carried one.
		params.put("pressId", bean.getId());
		params.put("currpage", "" + PageNum);
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one reached through onBackPressed, plays the left-to-right
		// exit animation.
		this.overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics page tracking and logs one event on each resume. onPause ends tracking
		// for the same page name.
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
