/*
 * Shows a pull-to-refresh list of library borrowing records for the current user's class, fetched
 * one page at a time from the JSON service. Pulling down resets the page to 1, and pulling up asks
 * for the next page only while the base class's loadFinish flag is true. Each request is built by
 * doQuery from the shared PageNum field. The reply is handed to LibraryAdapter together with that
 * page number and the base class's httpHandler.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.mt.client.adapter.LibraryAdapter;
import cc.leme.jf.mt.client.bean.LibraryBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 图书借阅列表
 */
@Deprecated
public class LibraryActivity extends LemePLVBaseActivity {

	private ImageView back;

	/**
	 * Used as the log tag and as the request tag passed to MyRequest.requestPost.
	 */
	private String TAG = LibraryActivity.class.getSimpleName();
	private int PageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_library);
		// Appends the app's cid, so a cid of "12" gives the tag "LibraryActivity12".
		TAG += getApp().getCid();
		initActivity();
	}

	@Override
	protected void initView() {
		super.initView();
		back = (ImageView) findViewById(R.id.back);

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		commonAdapter = new LibraryAdapter(this, null, R.layout.item_library);
		refreshView.getRefreshableView().setAdapter(commonAdapter);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) tv_title.setText(title);
		else tv_title.setText(getString(R.string.txt_home_library_manager));
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);

		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置上次刷新的时间
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The page must go back to 1 before requesting, because doQuery reads PageNum when
				// it builds the payload.
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// PageNum is incremented only when another request follows. Otherwise the handler
				// is told that all data has been loaded.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the list's header rows so the position indexes the adapter; with one
				// header, the first data row gives 0. The click is only logged.
				position -= refreshView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i("onItemClick: position=" + position + ",id=" + id);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.library_page);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.library_page);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.library_page);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void requestNetworkData() {
		// The payload reflects PageNum at the moment of the call, so callers set the page first.
		JSONObject request = doQuery().getJsonObject();

		LogUtil.d(TAG, request.toString());

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				// The adapter receives the page number along with the raw result, and reports its
				// outcome through httpHandler.
				LogUtil.d(TAG, result.toString());
				((LibraryAdapter) commonAdapter).handleHttpResult(result, PageNum, LibraryBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				// Any network error, whether on the first page or a later one, is reported to the
				// handler as a refresh failure.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the list query for cmd "36", action "1", scoped to the app's cid and to the logged-in
	 * user's sid and classid. It has no state filter.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "36");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		// Concatenation turns the page into a string, so 3 becomes "3".
		req.put("currpage", PageNum + "");
		req.put("sid", getApp().getMy().getSid());
		req.put("classid", getApp().getMy().getClassid());
		// The time and times bounds are fixed literals and are not taken from any user input.
		req.put("time", "2000-01-01");
		req.put("times", "2099-01-01");
		return req;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult", "onActivityResult" + requestCode + "," + resultCode);
		// Only result code 1 reloads, and only when checkNetState returns true. PageNum is left
		// unchanged, so the current page is requested again.
		if (resultCode == 1) {
			// 刷新
			if (checkNetState()) requestNetworkData();
		}
	}
}
