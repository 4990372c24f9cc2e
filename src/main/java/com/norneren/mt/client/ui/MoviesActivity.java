/*
 * Shows a paged grid of videos fetched from a JSON server: pull-down reloads from the first page
 * and pull-up appends the next page. onCreate shows cached data first, then calls fetchData, which
 * builds the request in doQuery, posts it and passes the answer to showData. showData turns the
 * body into row maps with parseRows, appends them to mRowsTotal, which the adapter draws, and ends
 * the pull gesture. The static page number and the refresh flags are shared across these steps,
 * and the page number round-trips through the detail screen so an onStop reset can be undone.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesActivity extends LemiActivity implements AdapterView.OnItemClickListener {
	private String TAG = MoviesActivity.class.getSimpleName();

	private TextView mTitle;
	private View mLoadingView;
	private MoviesAdapter adapter;
	/**
	 * Index in mRowsTotal of the first row added by the latest page; after a pull-up the grid
	 * scrolls there.
	 */
	public int pos = 0;
	private PullToRefreshGridView mGridView;

	private List<HashMap<String, String>> rows;
	/**
	 * All rows shown so far, across pages; the adapter is built over this list and rebound to it
	 * after each append.
	 */
	private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	/**
	 * Page sent as currpage; it is static, so it outlives this instance, which is why onStop
	 * resets it to 1.
	 */
	private static int mPageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_movies);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		mLoadingView = findViewById(R.id.ly_loading);
		setTitle();
		setBackEvent();

		adapter = new MoviesAdapter(this, mRowsTotal, R.layout.item_movies);
		mGridView = (PullToRefreshGridView) findViewById(R.id.movies_grid);
		initIndicator();
		initRefreshListener();
		mGridView.setOnItemClickListener(this);
		// Cached rows are shown before any answer arrives, and the fetch only happens when the
		// network check passes.
		showLocalData(TAG);
		if (checkNetState()) {
			fetchData();
		}
	}

	private void fetchData() {
		// doQuery may advance mPageNum, so the page from before the call is kept to roll back on
		// failure or a non-success answer.
		final int prevPage = mPageNum;
		JsonRequest query = doQuery();
		JSONObject request = query.getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						mLoadingView.setVisibility(View.GONE);
						showData(result);
						// showData ends a refresh only on code 0: any other answer ends it as a failure does.
						if (isFresh) {
							mPageNum = prevPage;
							mGridView.onRefreshComplete();
							isDownFresh = false;
							isUpFresh = false;
							isFresh = false;
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error.toString());
						mLoadingView.setVisibility(View.GONE);
						// Rolls back on every error, so a failed pull-up from page 2 stays at page
						// 2 instead of 3.
						mPageNum = prevPage;
						if (isFresh) {
							mGridView.onRefreshComplete();
							isDownFresh = false;
							isUpFresh = false;
							isFresh = false;
						}
					}
				});
	}

	private void showData(JSONObject result) {
		try {
			// Only code 0 is handled; any other code leaves the list untouched and the refresh
			// flags set, for the success callback to reset.
			if (result.getString("code").equals("0")) {
				if (result.has("body")
						&& result.getJSONArray("body").length() >= 1) {
					JSONArray ja = result.getJSONArray("body");
					rows = parseRows(ja);
					// Only non-empty bodies are cached, keyed by TAG plus the cid, so an empty
					// page never replaces the last good cache.
					saveToData(TAG + getApp().getCid(), result.toString());
				} else {
					// An absent or empty body gives an empty list, not null, so the append still
					// runs and the empty-view check sees no rows.
					rows = parseRows(null);
				}
				if (rows != null) {
					pos = mRowsTotal.size();
					// Page 1 replaces everything, so a pull-down reload drops earlier pages.
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					// The size before appending is where the new page starts: with 10 rows shown
					// and 10 more arriving, pos is 10.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// The adapter is attached and the empty view toggled only on page 1; later pages
				// only rebind data.
				if (mPageNum == 1) {
					mGridView.setAdapter(adapter);
					initList();
				}
				if (isFresh) {
					mGridView.onRefreshComplete();
					if (isDownFresh) {
						mGridView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						mGridView.getRefreshableView().setSelection(
								pos);
						// An empty next page gets a toast, and doQuery then keeps the same page
						// number on the next pull-up.
						if (rows.size() == 0) {
							Util.toast("没有内容可以加载了！");
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JsonRequest doQuery() {

		JsonRequest req = new JsonRequest();
		req.put("cmd", "77");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("type", "1");
		// Page 1 always moves to 2; later pages move on only if the last answer had rows, so at
		// page 3 after an empty answer the next pull asks for page 3 again.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else if (rows.size() != 0) {
				mPageNum++;
			}
		}
		// Checked after the pull-up step, so a pull-down always wins and restarts at page 1.
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));

		return req;
	}

	/**
	 * Each element needs all seven fields as strings; if one is missing, only that element is
	 * skipped and logged.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			JSONObject json;
			for (int i = 0; i < ja.length(); i++) {
				try {
					json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("content", json.getString("content"));
					hash.put("typename", json.getString("typename"));
					hash.put("videoname", json.getString("videoname"));
					hash.put("videourl", json.getString("videourl"));
					hash.put("photourl", json.getString("photourl"));
					hash.put("opertime", json.getString("opertime"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// newest first
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {

							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								// Compares opertime as plain strings in reverse, which matches
								// time order only when all values share one fixed-width format.
								return object2.get("opertime").compareTo(
										object1.get("opertime"));
							}

						});
			}
		}
		return listvalue;
	}

	private class MoviesAdapter extends
			CommonAdapter<HashMap<String, String>> {

		public MoviesAdapter(Context context,
				List<HashMap<String, String>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item) {
			helper.setText(R.id.tv_movies_title, item.get("videoname"));
			// A photo URL of 10 characters or fewer counts as absent, and the launcher icon is
			// shown instead.
			if (item.get("photourl") != null
					&& item.get("photourl").length() > 10) {
				helper.setImageByUrl(R.id.iv_movies_icon, item.get("photourl"));
			} else {
				helper.setImageResource(R.id.iv_movies_icon,
						R.drawable.ic_launcher);
			}
		}

		@Override
		public void onItemClick(int rId, HashMap<String, String> data,
				int positon) {
		}
	}

	private void initList() {
		// Checks rows, which holds the last page only; it is called just for page 1, where that is
		// the whole list.
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			mGridView.setVisibility(View.INVISIBLE);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			RelativeLayout emptyListItem = (RelativeLayout) this
					.findViewById(R.id.empty_list_item);
			emptyListItem.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		// Reset because mPageNum is static; onActivityResult restores it when the detail screen
		// returns.
		mPageNum = 1;
		super.onStop();
	}

	private void initRefreshListener() {

		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// The pull-down header shows the time of this refresh as its last-updated
						// label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						isFresh = true;
						isDownFresh = true;
						fetchData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isFresh = true;
						isUpFresh = true;
						fetchData();
					}
				});
	}

	private void initIndicator() {
		// This proxy covers only the pull-down header; the one below covers only the pull-up
		// footer.
		ILoadingLayout startLabelse = mGridView
				.getLoadingLayoutProxy(true, false);
		startLabelse.setTextTypeface(Typeface.DEFAULT);
		startLabelse.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabelse.setRefreshingLabel("正在刷新...");// 刷新时
		startLabelse.setReleaseLabel("释放立即刷新");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mGridView
				.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
	}

	private void setTitle() {
		mTitle.setText(getString(R.string.movies_title));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When the reported position exceeds the row id, it is shifted back by one before indexing
		// mRowsTotal.
		if (position > id)
			position--;
		Intent i = new Intent(this, MoviesDetailActivity.class);
		i.putExtra("id", mRowsTotal.get(position).get("id"));
		i.putExtra("typename", mRowsTotal.get(position).get("typename"));
		i.putExtra("videoname", mRowsTotal.get(position).get("videoname"));
		i.putExtra("opertime", mRowsTotal.get(position).get("opertime"));
		i.putExtra("photourl", mRowsTotal.get(position).get("photourl"));
		i.putExtra("content", mRowsTotal.get(position).get("content"));
		i.putExtra("videourl", mRowsTotal.get(position).get("videourl"));
		// The detail screen returns this intent unchanged, so this page number comes back in
		// onActivityResult.
		i.putExtra("mPageNum", mPageNum);
		startActivityForResult(i, 10);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10 && data != null) {
			// Restores the page that onStop reset while the detail screen was on top; a missing
			// extra gives 0.
			mPageNum = data.getIntExtra("mPageNum", 0);
		}
	}
}
