/*
 * Lists the user's own circle posts as CircleBean rows with pull-to-refresh paging, and lets each
 * be opened in detail or deleted. Paging runs on PageNum plus the inherited loadFinish flag.
 * Pull-down resets to page 1, and pull-up moves on only while loadFinish is true.
 * requestNetworkData clears loadFinish and hands each reply to MyPublishAdapter.handleHttpResult
 * along with httpHandler. Deleting runs from the adapter's delete icon through refresh(id, pos),
 * the confirmation dialog and doDelete, and an edited bean sent back by the detail screen replaces
 * its row.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.more.adapter.MyPublishAdapter;
import com.norneren.more.bean.CircleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的朋友圈->我的发布
 * 
 *
 */
public class MyPublishActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener,CommonAdapter.CallBack {

	private String TAG = MyPublishActivity.class.getSimpleName();
	private ImageView back;// 返回
	private Button msg_notice;// 消息提醒
	/**
	 * Page sent as currpage: set to 1 on pull-down and raised by one on each pull-up that is
	 * allowed to request.
	 */
	private int PageNum = 1;
	private DeleteDialog deleteDialog;
	/**
	 * Reference to the adapter's data, taken on each row tap. onActivityResult writes the returned
	 * bean into it, so it is set only after a row has been opened.
	 */
	private ArrayList<CircleBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		
		initDeleteDialog();
		initActivity();
	}
	
	/**
	 * Built once and reused. Its callback gets back the position passed to showDeleteDialog and
	 * deletes the adapter item at that position.
	 */
	private void initDeleteDialog() {
		deleteDialog = new DeleteDialog(MyPublishActivity.this);
		deleteDialog.showOneButtonSetText(getString(R.string.str_ok),
				getString(R.string.are_you_sure_to_del));
		deleteDialog
				.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

					@Override
					public void deleteCallback(int position) {
						doDelete(((MyPublishAdapter) commonAdapter)
								.getItem(position), position);
					}
				});
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		msg_notice = (Button) findViewById(R.id.msg_notice);
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Starts with no data; rows arrive later through handleHttpResult.
		commonAdapter = new MyPublishAdapter(MyPublishActivity.this, null, R.layout.item_my_publish);
		((MyPublishAdapter) commonAdapter).setCallBack(this);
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
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新最后更新的标签
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;

				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The next page is requested only while loadFinish is true. Otherwise
				// LOAD_ALL_DATA_SUCCESS is posted to httpHandler and no request is sent.
				if (loadFinish) {
					PageNum++;
					requestNetworkData();
				} else {
					httpHandler
							.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		refreshListView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// Cleared first so that pull-ups during this request don't start another one. In this
		// class, only the error path sets it back.
		loadFinish = false;
		JsonRequest requestParams_2 = getParams_2();
		JSONObject jsonObject = requestParams_2.getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost("http://www.school-app.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, "onMySuccess: response=" + result);
				((MyPublishAdapter) commonAdapter).handleHttpResult(result, PageNum, CircleBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				// Set back so a later pull-up can retry; the refresh indicator is closed and a
				// network toast is shown.
				loadFinish = true;
				refreshListView.onRefreshComplete();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	private JsonRequest getParams_2() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "103");
		request.put("action", "20");
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("currpage", "" + PageNum);// 传递需要查询的页数
		return request;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.msg_notice:// @我的
			Intent intent = new Intent(MyPublishActivity.this,
					AtMeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the list's header views. Subtracting them gives the index into the
		// adapter data, and a negative result means a header was tapped, which is ignored.
		int currPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		
		LogUtil.d(TAG, "" + currPosition);
		
		if (currPosition >= 0) {
			list = (ArrayList<CircleBean>) commonAdapter.getDatas();
			Intent intent = new Intent(this,MyPublishDetailActivity.class);
			intent.putExtra("life", list.get(currPosition));
			intent.putExtra("position", currPosition);
			// onActivityResult checks only for resultCode 2 and reads the returned position.
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}

	}
	
	/**
	 * Shows a non-cancelable progress dialog and sends cmd 103 / action 14 for the row's id. On
	 * code 0, it removes the item at the position captured when the dialog opened from the
	 * adapter's list.
	 */
	private void doDelete(final CircleBean data, final int position) {
		Util.showProgress(MyPublishActivity.this,
				getString(R.string.submit_request_please_wait), false);
		JsonRequest requestParams = doDeleteReq(data);
		JSONObject request = requestParams.getJsonObject();
		MyRequest.requestPost("http://www.school-app.example/jsonclient", request, "103",
				new VolleyInterface() {

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						Util.toast(getString(R.string.error_network_wrong));
					}

					@Override
					public void onMySuccess(JSONObject result) {
						Util.hideProgress();
						try {
							// A reply without a code throws, and that is reported the same way as
							// a failed delete.
							String code = result.getString("code");
							if (code.equals("0")) {
								List<CircleBean> list = (List<CircleBean>) commonAdapter.getDatas();
								list.remove(position);
								commonAdapter.notifyDataSetChanged();
								Util.toast(R.string.del_successfully);
							} else
								Util.toast(R.string.del_failed);

						} catch (JSONException e) {
							e.printStackTrace();
							Util.toast(R.string.del_failed);
						}
					}
				});

	}

	private JsonRequest doDeleteReq(CircleBean data) {
		JsonRequest requestParams = new JsonRequest();
		requestParams.put("cmd", "103");
		requestParams.put("action", "14");
		requestParams.put("cid", LemiApp.getInstance().getCid());
		// Unlike the list request, which sends tid 0, this one sends the current user's id as tid.
		requestParams.put("tid", LemiApp.getInstance().getMy().getId());
		requestParams.put("id", data.getId());
		return requestParams;
	}

	@Override
	public void refresh(int pos) {
		
	}

	@Override
	public void refresh(int id, int pos) {
		// Only the delete icon is handled; it opens the confirmation dialog for that row.
		switch (id) {
		case R.id.iv_activity_delete:
			deleteDialog.showDeleteDialog(pos);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 2:
			if (data != null) {
				// A missing position defaults to 0, so a result without one replaces the first
				// row.
				list.set(data.getIntExtra("position", 0), (CircleBean)data.getParcelableExtra("bean"));
				((MyPublishAdapter)commonAdapter).bindData(list);
				commonAdapter.notifyDataSetChanged();
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page tracking started here is ended in onPause with the same key.
		MobclickAgent.onPageStart(UmengEventKey.circle_my_publish);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.circle_my_publish);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.circle_my_publish);
		MobclickAgent.onPause(this);
	}
}
