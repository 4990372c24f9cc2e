/*
 * Shows a paged, pull-to-refresh list of published entries and opens a detail screen for a tapped
 * row. onCreate wires the list and, when online, calls fetchData2, which builds the cmd 41 /
 * action 11 query in doQuery, posts it, and passes the reply to showData. showData parses the body
 * with parseRows, appends the rows to the inherited mRowsTotal (cleared on page 1), and settles
 * the refresh flags. The page number and the isFresh, isUpFresh and isDownFresh flags are shared
 * inherited state. doQuery changes them before the request, and the callbacks in fetchData2 undo
 * that change when showData did not finish the refresh.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.more.adapter.PublishAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要发布列表页面
 * 
 */
public class MorePulishMainActivity extends LemiActivity implements
		CommonAdapter.CallBack, View.OnClickListener {

	private static final String TAG = MorePulishMainActivity.class
			.getSimpleName();

	private PullToRefreshListView mListView;

	private Button mPublish;

	/**
	 * Built over mRowsTotal in onCreate and rebound after every code 0 reply, but attached to the
	 * list only when page 1 arrives.
	 */
	private PublishAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_more_publish_main);
		setBackEvent();
		mLoadingView = findViewById(R.id.ly_loading);
		mPublish = (Button) findViewById(R.id.btn_publish);
		mPublish.setOnClickListener(this);
		// Created over the inherited mRowsTotal before any data is fetched, so the adapter and the
		// activity work on the same row list.
		adapter = new PublishAdapter(this, mRowsTotal,
				R.layout.item_more_publish_main);
		adapter.setCallBack(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		initIndicator(mListView);
		initRefreshListener(mListView);
		setItemClickEvent();
		// When checkNetState reports no network, no request is made.
		if (checkNetState())
		fetchData2();
	}

	@Override
	public void fetchData2() {
		// Page number before doQuery runs. doQuery may bump mPageNum for a pull-up, and this value
		// puts it back after an error or a non-zero code. Example: on page 2, a pull-up makes
		// doQuery ask for page 3; if the request errors, mPageNum returns to 2.
		final int prevPage = mPageNum;
		JsonRequest temp = doQuery();
		JSONObject request = temp.getJsonObject();

		LogUtil.d(TAG, request.toString());

		MyRequest.requestPost("http://www.school-app.example/jsonclient", request, "60",
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						mLoadingView.setVisibility(View.GONE);
						showData(result.toString());
						// showData ends a refresh only on code 0: any other answer ends it as a failure does.
						if (isFresh) {
							mPageNum = prevPage;
							mListView.onRefreshComplete();
							isDownFresh = false;
							isUpFresh = false;
							isFresh = false;
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						// Restored on every error, whether or not a refresh was in progress.
						mPageNum = prevPage;
						if (isFresh) {
							mListView.onRefreshComplete();
							isDownFresh = false;
							isUpFresh = false;
							isFresh = false;
						}
						LogUtil.d(TAG, error);
					}
				});
	}

	private void setItemClickEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// When the clicked position is greater than the row id, it is shifted down by one
				// so it indexes mRowsTotal.
				if (pos > id)
					pos--;
				LogUtil.d("advice",
						"tag clicked:" + view.getTag() + ","
								+ mRowsTotal.get(pos).get("content"));
				Intent intent = new Intent(MorePulishMainActivity.this,
						MorePulishActivity.class);
				LogUtil.d(TAG, mRowsTotal.get(pos).toString());
				// Copies the tapped row's fields as string extras under the same keys that
				// parseRows fills.
				intent.putExtra("id", mRowsTotal.get(pos).get("id"));
				intent.putExtra("reality_num",
						mRowsTotal.get(pos).get("reality_num"));
				intent.putExtra("praisestate",
						mRowsTotal.get(pos).get("praisestate"));
				intent.putExtra("actionlogstate", mRowsTotal.get(pos).get("actionlogstate"));
				intent.putExtra("state", mRowsTotal.get(pos).get("state"));
				intent.putExtra("sponsorstate",
						mRowsTotal.get(pos).get("sponsorstate"));
				intent.putExtra("name", mRowsTotal.get(pos).get("name"));
				intent.putExtra("time", mRowsTotal.get(pos).get("time"));
				intent.putExtra("endtime", mRowsTotal.get(pos).get("endtime"));
				intent.putExtra("apply_time",
						mRowsTotal.get(pos).get("apply_time"));
				intent.putExtra("city", mRowsTotal.get(pos).get("city"));
				intent.putExtra("province", mRowsTotal.get(pos).get("province"));
				intent.putExtra("cityid", mRowsTotal.get(pos).get("cityid"));
				intent.putExtra("provinceid",
						mRowsTotal.get(pos).get("provinceid"));
				intent.putExtra("ptid", mRowsTotal.get(pos).get("ptid"));
				intent.putExtra("address", mRowsTotal.get(pos).get("address"));
				intent.putExtra("price", mRowsTotal.get(pos).get("price"));
				intent.putExtra("enter_num",
						mRowsTotal.get(pos).get("enter_num"));
				intent.putExtra("content", mRowsTotal.get(pos).get("content"));
				intent.putExtra("logo", mRowsTotal.get(pos).get("logo"));
				intent.putExtra("replytotal",
						mRowsTotal.get(pos).get("replytotal"));
				intent.putExtra("praisecount",
						mRowsTotal.get(pos).get("praisecount"));
				intent.putExtra("viewtotal",
						mRowsTotal.get(pos).get("viewtotal"));
				intent.putExtra("sharetotal",
						mRowsTotal.get(pos).get("sharetotal"));
				// onActivityResult ignores this request code and reloads page 1 only when the
				// detail screen returns result code 1.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private JsonRequest doQuery() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "41");
		request.put("action", "11");

		request.put("cid", getApp().getCid());
		request.put("tid", "0");

		// Pull-up moves past page 1 only when the last parsed page had rows. If page 3 came back
		// empty, the next pull-up asks for page 3 again, not page 4.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else if (rows.size() != 0) {
				mPageNum++;
			}
		}

		// Pull-down always restarts at page 1. It is applied after the pull-up step, so it wins if
		// both flags are set.
		if (isDownFresh) {
			mPageNum = 1;
		}
		request.put("currpage", String.valueOf(mPageNum));
		return request;
	}

	/**
	 * Maps each body object to a string map with a fixed key set; a null array gives an empty
	 * list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					// id is read with getString, so an object without it throws, is logged and
					// skipped. Every other key falls back to the empty string from optString.
					hash.put("id", json.getString("id"));
					hash.put("content", json.optString("content"));
					hash.put("time", json.optString("time"));
					hash.put("logo", json.optString("logo"));
					hash.put("name", json.optString("name"));
					hash.put("praisestate", json.optString("praisestate"));
					hash.put("price", json.optString("price"));
					hash.put("reality_num", json.optString("reality_num"));
					hash.put("address", json.optString("address"));
					hash.put("replytotal", json.optString("replytotal"));
					hash.put("praisecount", json.optString("praisecount"));
					hash.put("sharetotal", json.optString("sharetotal"));
					hash.put("viewtotal", json.optString("viewtotal"));
					hash.put("apply_time", json.optString("apply_time"));
					hash.put("opertime", json.optString("opertime"));
					hash.put("endtime", json.optString("endtime"));
					hash.put("provinceid", json.optString("provinceid"));
					hash.put("cityid", json.optString("cityid"));
					hash.put("enter_num", json.optString("enter_num"));
					hash.put("state", json.optString("state"));
					hash.put("actionlogstate", json.optString("actionlogstate"));
					hash.put("sponsorstate", json.optString("sponsorstate"));
					hash.put("ptid", json.optString("ptid"));
					hash.put("province", json.optString("province"));
					hash.put("city", json.optString("city"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("announce", ex);
				}
			}

			if (!listvalue.isEmpty()) {
				// Sorts only this page, by opertime descending, comparing strings character by
				// character, so "20" lands before "100". Rows from different pages keep their page
				// order in mRowsTotal.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object2.get("opertime").compareTo(
										object1.get("opertime"));
							}
						});
			}
		}

		return listvalue;
	}

	/**
	 * Called only for page 1. An empty first page hides the list and shows the shared empty
	 * placeholder with the no-data text; otherwise the placeholder is hidden.
	 */
	private void initList() {
		LogUtil.d(TAG, "" + rows.size());
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this,
					getMyString(R.string.txt_publish_no_data));
			mListView.setVisibility(View.INVISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item))
					.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showData(String result) {
		try {
			JSONArray ja;
			JSONObject jo = new JSONObject(result);
			String code = jo.getString("code");
			if ("0".equals(code)) {
				// A missing or empty body goes through parseRows(null), so rows becomes an empty
				// list instead of keeping the previous page.
				if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
					ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				} else {
					rows = parseRows(null);
				}

				if (rows != null) {
					// Page 1 replaces the accumulated rows; later pages are appended.
					if (mPageNum == 1)
						mRowsTotal.clear();
					// Index where the new page starts, used below to scroll a pull-up to its first
					// new row. With 20 rows already shown, pos is 20.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}

				// The adapter is attached and the empty state checked only for page 1. Later pages
				// rely on bindData and the notify in the pull-up branch.
				if (mPageNum == 1) {
					mListView.setAdapter(adapter);

					initList();
					adapter.notifyDataSetChanged();
				}

				if (isFresh) {
					mListView.onRefreshComplete();

					if (isDownFresh) {
						mListView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}

					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						// Puts the first row of the new page 40 pixels below the top of the list.
						mListView.getRefreshableView()
								.setSelectionFromTop(pos, 40);
						// An empty page keeps the page number that doQuery raised, and doQuery
						// reuses it on the next pull-up.
						if (rows.size() == 0)
							Toast.makeText(this,
									getMyString(R.string.error_no_more_data),
									Toast.LENGTH_SHORT).show();
						isUpFresh = false;
					}
					isFresh = false;
				}
			}
		} catch (Exception ex) {
			// A parse failure is only logged. The refresh flags stay set, so the callback in
			// fetchData2 closes the refresh and restores the page.
			LogUtil.d("showData", ex);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult", "onActivityResult" + requestCode + ","
				+ resultCode);
		// Switches on resultCode, not requestCode. Result 1 reloads from page 1 when online.
		switch (resultCode) {
		case 1:
			if (checkNetState()) {
				mPageNum = 1;
				fetchData2();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(int id, int pos) {
		Intent intent = new Intent(this, MorePulishActivity.class);
		intent.putExtra("id", mRowsTotal.get(pos).get("id"));
		intent.putExtra("sponsorstate", mRowsTotal.get(pos).get("sponsorstate"));
		intent.putExtra("state", mRowsTotal.get(pos).get("state"));
		intent.putExtra("actionlogstate",
				mRowsTotal.get(pos).get("actionlogstate"));
		intent.putExtra("name", mRowsTotal.get(pos).get("name"));
		intent.putExtra("time", mRowsTotal.get(pos).get("time"));
		intent.putExtra("endtime", mRowsTotal.get(pos).get("endtime"));
		intent.putExtra("apply_time", mRowsTotal.get(pos).get("apply_time"));
		intent.putExtra("city", mRowsTotal.get(pos).get("city"));
		intent.putExtra("province", mRowsTotal.get(pos).get("province"));
		intent.putExtra("cityid", mRowsTotal.get(pos).get("cityid"));
		intent.putExtra("provinceid", mRowsTotal.get(pos).get("provinceid"));
		intent.putExtra("ptid", mRowsTotal.get(pos).get("ptid"));
		intent.putExtra("address", mRowsTotal.get(pos).get("address"));
		intent.putExtra("price", mRowsTotal.get(pos).get("price"));
		intent.putExtra("enter_num", mRowsTotal.get(pos).get("enter_num"));
		intent.putExtra("content", mRowsTotal.get(pos).get("content"));
		intent.putExtra("logo", mRowsTotal.get(pos).get("logo"));
		intent.putExtra("me", mRowsTotal.get(pos).get("me"));
		intent.putExtra("reality_num", mRowsTotal.get(pos).get("reality_num"));
		intent.putExtra("replytotal", mRowsTotal.get(pos).get("replytotal"));
		intent.putExtra("praisecount", mRowsTotal.get(pos).get("praisecount"));
		intent.putExtra("viewtotal", mRowsTotal.get(pos).get("viewtotal"));
		intent.putExtra("sharetotal", mRowsTotal.get(pos).get("sharetotal"));
		intent.putExtra("praisestate", mRowsTotal.get(pos).get("praisestate"));
		intent.putExtra("type", id);
		startActivity(intent);
	}

	/**
	 * No-op: this screen reacts only to the two-argument callback.
	 */
	@Override
	public void refresh(int pos) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, PublishThemeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page tracking started here is ended in onPause with the same key.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.my_publish_main);
		MobclickAgent.onEvent(this, UmengEventKey.my_publish_main);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_publish_main);
	}

}
