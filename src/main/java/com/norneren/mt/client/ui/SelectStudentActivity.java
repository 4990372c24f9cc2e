/*
 * Shows a pull-to-refresh grid of students, loaded page by page from the server, so the user can
 * pick one or several. initData reads the preselected students and the mode from the intent, and
 * initView sets up the select-mode adapter. setListenerToView ties pull gestures to `PageNum` and
 * requestNetworkData. After each page loads, the adapter parses it and marks any student found in
 * `selectData`. Single mode returns the tapped student at once. Multi mode returns the adapter's
 * selected items when confirm is tapped. Both use result code 121 and the "selectData" key.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVSelClassBaseGridViewActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SelectStudentAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectStudentActivity extends LemePLVSelClassBaseGridViewActivity implements AdapterView.OnItemClickListener {
	private String TAG = SelectStudentActivity.class.getSimpleName();
	/**
	 * Page to request, starting at 1. It is reset to 1 on pull-down and when the screen returns
	 * from request code 1, and raised by one for each pull-up load.
	 */
	private int PageNum = 1;
	/**
	 * Defaults to multi mode here, unlike the other pickers, when the intent has no
	 * "isMultiSelect" flag.
	 */
	private boolean isMultiSelect = true;// true 多选 反之单选
	/**
	 * Students to show as already chosen. It is passed to the adapter after every page, so it also
	 * covers students on later pages.
	 */
	private ArrayList<StudentInfoBean> selectData = new ArrayList<>(); // 选中的学生列表
	private boolean isHideAllSelect = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_student);
		// The base class sets up the class picker before initActivity runs this class's init
		// steps.
		initSelClassView(true);
		initActivity();
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void initData() {
		super.initData();
		if (getIntent().hasExtra("selectData")) {
			// Only replaced when present, so the adapter never gets a null list to check against.
			selectData = getIntent().getParcelableArrayListExtra("selectData");
		}
		isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", true);
		isHideAllSelect = getIntent().getBooleanExtra("isHideAllSelect", false);
	}

	/**
	 * 加载视图
	 */
	@Override
	protected void initView() {
		super.initView();
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);

		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_common_title.setText(title);
		} else {
			tv_common_title.setText(R.string.select_student1);
		}

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);

		refreshView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// Starts with no data; the list is filled from server replies in requestNetworkData.
		// Select mode is switched on so that onItemClick toggles students.
		commonAdapter = new SelectStudentAdapter(this, null, R.layout.item_select_student);

		((SelectStudentAdapter) commonAdapter).setIsSelectMode(true);
		((SelectStudentAdapter) commonAdapter).setIsMultiSelect(isMultiSelect);

		refreshView.getRefreshableView().setAdapter(commonAdapter);

		if (isMultiSelect) {
			TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setText(R.string.sure);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(this);
		}
		LinearLayout ll_select = (LinearLayout) findViewById(R.id.ll_select);
		// The select-all and clear buttons are shown unless the caller hides them; their listeners
		// are set either way.
		ll_select.setVisibility(isHideAllSelect ? View.GONE : View.VISIBLE);
		findViewById(R.id.tv_select_all).setOnClickListener(this);
		findViewById(R.id.tv_cancel_select_all).setOnClickListener(this);
	}

	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down reloads from the first page, and the adapter is told which page it is
				// through PageNum.
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// requestNetworkData clears loadFinish, so a pull-up asks for the next page only
				// after it has been set true again. Otherwise the handler gets
				// LOAD_ALL_DATA_SUCCESS and no request is sent.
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
		// Cleared before each request, so pull-up does not fetch another page while this one is
		// pending.
		loadFinish = false;
		JsonRequest request = getParams_2();
		JSONObject jsonObject = request.getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				// The adapter parses the reply for the current page first, and the preselected
				// students are then marked, so newly loaded items are checked too.
				LogUtil.d(TAG, "onMySuccess: response=" + result);
				((SelectStudentAdapter) commonAdapter).handleHttpResult(result, PageNum, StudentInfoBean.class,
						httpHandler);
				((SelectStudentAdapter) commonAdapter).checkSelectItems(selectData);
			}

			@Override
			public void onMyError(VolleyError error) {
				// On network failure the user gets a toast, and the handler is told the refresh
				// failed so the grid can stop its loading state.
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Whatever the result code, a return from request code 1 reloads the list from page 1.
		case 1:
			PageNum = 1;
			requestNetworkData();
			break;
		default:
			break;
		}
	}

	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		// Request body for the student list; "currpage" carries PageNum as text, and "classid"
		// selects the class being shown.
		req.put("cmd", "74");
		req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("classid", classid);
		req.put("currpage", PageNum + "");
		return req;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's position is used as the adapter index as is, with no header offset removed.
		StudentInfoBean bean = (StudentInfoBean) commonAdapter.getItem(position);
		if (((SelectStudentAdapter) commonAdapter).isSelectMode()) {
			// Read before setSelectItem changes it, so the toggle flips the earlier state.
			boolean isSelect = bean.isSelect();
			if (isSelect) {
				((SelectStudentAdapter) commonAdapter).setSelectItem(position, false);
			} else {
				((SelectStudentAdapter) commonAdapter).setSelectItem(position, true);
			}
			// Single mode returns only the tapped student, in a one-item list under result code
			// 121, and closes the screen.
			if (!isMultiSelect) {
				ArrayList<StudentInfoBean> list = new ArrayList<>();
				list.add(bean);
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("selectData", list);
				setResult(121, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles its own views first; this switch covers only the confirm and
		// select-all buttons.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_right:
			// Confirm returns whatever the adapter reports as selected.
			ArrayList<StudentInfoBean> list = ((SelectStudentAdapter) commonAdapter).getSelectItems();
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectData", list);
			setResult(121, intent);
			finish();
			break;

		case R.id.tv_select_all:
			((SelectStudentAdapter) commonAdapter).setSelectAllItem(true);
			break;
		case R.id.tv_cancel_select_all:
			((SelectStudentAdapter) commonAdapter).setSelectAllItem(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end use the same page key, so the analytics agent pairs this visit's onResume
		// with its onPause.
		MobclickAgent.onPageStart(UmengEventKey.student_list);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.student_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.student_list);
		MobclickAgent.onPause(this);
	}
}
