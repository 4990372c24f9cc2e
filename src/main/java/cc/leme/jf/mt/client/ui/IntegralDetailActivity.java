/*
 * Shows a paged, pull-to-refresh list of points records. The page number, the last page's rows,
 * the accumulated rows, the scroll position and the refresh flags are inherited fields it shares
 * with its base activity. onCreate builds the adapter over the accumulated rows, installs the pull
 * listeners and fetches the first page when the network is up. Each fetch goes through doQuery,
 * which picks the page, then posts the request. showData parses, sorts, appends and rebinds the
 * rows, and also ends a pending refresh.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.more.adapter.IntegralAdapter;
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

public class IntegralDetailActivity extends LemiActivity{

	public static final String TAG = IntegralDetailActivity.class.getSimpleName();
	private PullToRefreshListView listView;
	private TextView mTitle;
	private IntegralAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integraldetail);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		setBackEvent();
		mTitle.setText(getMyString(R.string.title_integral_detail));
		mLoadingView = findViewById(R.id.ly_loading);
		// The adapter is built over mRowsTotal, the same list that showData clears and extends,
		// and is re-bound after each page.
		adapter = new IntegralAdapter(IntegralDetailActivity.this,
				mRowsTotal, R.layout.item_more_wallect);
		initIndicator(listView);
		initRefreshListener(listView);
		if (checkNetState()) {
			fetchData2();
		}
	}
	
	@Override
	public void fetchData2() {
		// The page is captured before doQuery changes it, so a failed or rejected request can
		// restore it. For example, a pull-up from page 2 sends page 3 and rolls back to 2 on
		// error.
		final int prevPage = mPageNum;
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.school-app.example/jsonclient",request,TAG , new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						mLoadingView.setVisibility(View.GONE);
						showData(response.toString());
						// showData ends a refresh only on code 0: any other answer ends it as a failure does.
						if (isFresh) {
							mPageNum = prevPage;
							listView.onRefreshComplete();
							isDownFresh = false;
							isUpFresh = false;
							isFresh = false;
						}
					}
					@Override
					public void onMyError(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						LogUtil.d(TAG, error);
						mPageNum = prevPage;
						if (isFresh) {
							listView.onRefreshComplete();
						}
						isDownFresh = false;
						isUpFresh = false;
						isFresh = false;
					}
				});
	}
	
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "55");
		// Uses the same cmd as the summary screen but action "2", and adds the current page.
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getMy().getId());
		if (isUpFresh) {
			// Pull-up paging works like this. Page 1 always moves to 2. A higher page moves on
			// only if the previous response had rows, so after an empty page 3 the same page 3 is
			// requested again. Pull-down always resets to page 1.
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				// only advance the page when the last page returned rows
				if (rows.size() != 0) {
					mPageNum++;
				}
			}
		}
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}
	
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String ok = "0";
			if (ok.equals(jo.getString("code"))) {
				// A missing or empty body goes through parseRows(null), which returns an empty
				// list, so rows is never null after a code "0" response.
				if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				}else{
					rows = parseRows(null);
				}
				if (rows != null) {
					// Page 1 replaces the accumulated rows and later pages append to them. pos
					// records the old size, so after 20 rows the first new row is at index 20.
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// The adapter is set and the empty view updated only for page 1. Later pages rely
				// on the notifyDataSetChanged in the pull-up branch.
				if (mPageNum == 1) {
					listView.setAdapter(adapter);
					initList();
					adapter.notifyDataSetChanged();
				}
				// Refresh flags are reset here, after a response with code "0", and on a network error.
				if (isFresh) {
					listView.onRefreshComplete();
					if (isDownFresh) {
						listView.getRefreshableView()
								.setSelection(0);
						isDownFresh = false;
					}

					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						listView.getRefreshableView()
								.setSelectionFromTop(pos, 40);
						// An empty pull-up page shows a "no more data" toast. The page number is
						// not moved back here; doQuery instead holds it on the next pull.
						if (rows.size() == 0) {
							Toast.makeText(
									IntegralDetailActivity.this,
									getMyString(R.string.error_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	
	/**
	 * An element without "id" throws, is logged and is left out. The other fields use optString,
	 * so a missing value becomes an empty string.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null){
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("num", json.optString("num"));
					hash.put("opertime", json.optString("opertime"));
					hash.put("content", json.optString("content"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", TAG, ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Sorts by descending string order of opertime, and only within this page, not
				// across mRowsTotal. It matches newest-first only when every timestamp string has
				// the same fixed-width format.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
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

	private void initList() {
		LogUtil.d(TAG, "" + rows.size());
		// An empty page 1 hides the list. Any rows show the list and remove the separate
		// empty-state view.
		if ((rows == null || rows.isEmpty())) {
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout empty_list_item = (RelativeLayout) this
					.findViewById(R.id.empty_list_item);
			empty_list_item.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.my_integral_detail);
		MobclickAgent.onEvent(this, UmengEventKey.my_integral_detail);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_integral_detail);
	}
}
