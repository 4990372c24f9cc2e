/*
 * Lists evaluation types page by page in a pull-to-refresh list and opens
 * MiBaseEvaluationTypeEditActivity to add one or to edit a tapped one. onCreate sets the layout
 * and hands over to the base class's initActivity. requestNetworkData posts the parameters built
 * by getParams_2 and passes the reply to the StudentEvaluationTypeAdapter, together with PageNum
 * and the inherited httpHandler. PageNum is the shared state: pull-up advances it, while pull-down
 * and a result code of 1 from the editor reset it to 1 before reloading.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.norneren.home.adapter.StudentEvaluationTypeAdapter;
import com.norneren.home.bean.EvaluationTypeBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MiBaseEvaluationTypeActivity extends LemePLVBaseActivity {

	/**
	 * Used as the log tag and the Volley request tag, and, with UmengEventKey.mxVersion in front,
	 * as the analytics page and event name.
	 */
	private String TAG = MiBaseEvaluationTypeActivity.class.getSimpleName();
	private ImageView back;
	/**
	 * Sent as "page" by getParams_2; pull-up advances it, and it is reset to 1 before every
	 * other reload.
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
		back = (ImageView) findViewById(R.id.back);
		TextView textView = (TextView) findViewById(R.id.tv_common_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
		} else {
			// An empty or missing "title" extra falls back to the evaluation_type_title string
			// resource.
			textView.setText(R.string.evaluation_type_title);
		}
		// The add button is shown to every user here, with no role check.
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.add);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with null data, and rows arrive later through handleHttpResult.
		commonAdapter = new StudentEvaluationTypeAdapter(this, null, R.layout.item_student_evaluation_type);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);

		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The "last updated" label shows the moment of this pull, not the time the reply
				// arrives.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When loadFinish is false, no request is sent and PageNum is left unchanged; the
				// handler is sent LOAD_ALL_DATA_SUCCESS instead.
				if (loadFinish) {
					PageNum++;// 加载更多,页数加一
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}

			}
		});

		refreshView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// List positions count header views, so with one header a tap at position
						// 3 maps to adapter row 2; a negative result means a header was tapped,
						// and it is ignored.
						int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
						LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
						if (realPosition >= 0) {
							EvaluationTypeBean bean = (EvaluationTypeBean) commonAdapter.getItem(realPosition);
							Intent intent = new Intent(MiBaseEvaluationTypeActivity.this, MiBaseEvaluationTypeEditActivity.class);
							// The whole tapped bean is handed over under the "bean" extra, cast to
							// Parcelable, rather than as separate fields.
							intent.putExtra("bean", (Parcelable) bean);
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
						}
					}
				});
	}

	@Override
	protected void requestNetworkData() {
		JSONObject request = getParams_2().getJsonObject();
		LogUtil.i(TAG, request.toString());

		MyRequest.requestPost(Constants.MT_JSON_SERVICE,request,TAG,new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {

				// PageNum is read when the reply arrives, so the adapter gets the page value
				// current at that moment.
				LogUtil.i(TAG, result.toString());
				((StudentEvaluationTypeAdapter) commonAdapter).handleHttpResult(result, PageNum, EvaluationTypeBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(TAG, error.toString());
				// Errors go to the user as a toast and to the base class as
				// LOAD_REFRESH_DATA_FAIL; the adapter is not touched.
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});

	}

	/**
	 * 评价类型管理：
	 * 获取评价类型列表（cmd 96，action 6）
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "96");
		req.put("action", "6");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		// This command takes the page under "page" rather than "currpage", sent as a decimal
		// string such as "1".
		req.put("page", "" + PageNum);

		return req;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.back:// 返回键
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				break;
			case R.id.tv_right:
				// Opening the editor with no extras is the add path; it is started for a result so
				// onActivityResult can reload afterwards.
				Intent fontSizeIntent = new Intent(this, MiBaseEvaluationTypeEditActivity.class);
				startActivityForResult(fontSizeIntent, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload is keyed on the result code, whatever the request code was; a plain back
		// press returns RESULT_CANCELED (0), so the list is not reloaded then.
		switch (resultCode) {
			case 1:
				PageNum = 1;
				requestNetworkData();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		// An event is logged on each resume under the same name that the page start uses.
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page under the same name used in onResume, so each start pairs with an end.
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
}
