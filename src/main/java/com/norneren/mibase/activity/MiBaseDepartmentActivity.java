/*
 * Lists departments page by page in a pull-to-refresh list and sends the user to
 * MiBaseDepartmentEditActivity to add one or to edit a tapped one. onCreate sets the layout and
 * hands over to the base class's initActivity. requestNetworkData posts the parameters built by
 * getParams_2, and the adapter's handleHttpResult takes the reply together with the inherited
 * httpHandler. The PageNum field ties these together: pull-down and any return from the editor
 * reset it to 1, pull-up advances it, and both the request and the reply handling read it.
 */
package com.norneren.mibase.activity;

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
import com.norneren.mibase.adapter.MiBaseDepartmentAdapter;
import com.norneren.mibase.bean.DepartmentBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MiBaseDepartmentActivity extends LemePLVBaseActivity {

	/**
	 * Used as the log tag and the Volley request tag, and, with UmengEventKey.mxVersion in front,
	 * as the analytics page and event name.
	 */
	private String TAG = MiBaseDepartmentActivity.class.getSimpleName();
	private ImageView back;
	/**
	 * Sent as "currpage" by getParams_2. Pull-up advances it; every other path that reloads
	 * resets it to 1 first.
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
		// An empty or missing "title" extra falls back to the built-in heading.
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
		} else {
			textView.setText("部门管理");
		}
		// Only users for whom isManageRoles() is true get the add button; for everyone else
		// tv_right keeps its layout visibility and gets no listener.
		if( this.getApp().isManageRoles()){
			TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setText(R.string.add);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(this);
		}


		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with null data, and rows arrive later through handleHttpResult.
		commonAdapter = new MiBaseDepartmentAdapter(this, null, R.layout.item_text);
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
				// The "last updated" label shows the moment of this pull as an abbreviated date
				// and time, not the time the reply arrives.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When loadFinish is false, no request is sent and PageNum stays where it is; the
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
							DepartmentBean bean = (DepartmentBean) commonAdapter.getItem(realPosition);
							Intent intent = new Intent(MiBaseDepartmentActivity.this, MiBaseDepartmentEditActivity.class);
							// The editor enters edit mode only when both "id" and "name" are
							// non-empty.
							intent.putExtra("id", bean.getId());
							intent.putExtra("name", bean.getDepartmentName());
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
				// current at that moment, which is not necessarily the one that was sent.
				LogUtil.i(TAG, result.toString());
				((MiBaseDepartmentAdapter) commonAdapter).handleHttpResult(result, PageNum, DepartmentBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				// Errors go to the user as a toast and to the base class as
				// LOAD_REFRESH_DATA_FAIL; the adapter is not touched.
				LogUtil.i(TAG, error.toString());
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});

	}

	/**
	 * 获取部门列表的请求参数（cmd 99，action 1）
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "99");
		req.put("action", "1");
		// "tid" is always "0", and the page goes out as a decimal string, for example "2" after
		// the first pull-up.
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("currpage", "" + PageNum);

		return req;
	}

	@Override
	public void onClick(View view) {
		// The base class's onClick runs first for every click; the back button and the add button
		// are then handled here.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.back:// 返回键
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				break;
			case R.id.tv_right:
				// Opening the editor with no extras leaves it in add mode; request code 1 is the
				// value onActivityResult checks.
				Intent intent = new Intent(this, MiBaseDepartmentEditActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload is keyed on the request code only, so the list reloads from page 1 after
		// every return from the editor, whether it saved, deleted or was simply closed.
		switch (requestCode) {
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
