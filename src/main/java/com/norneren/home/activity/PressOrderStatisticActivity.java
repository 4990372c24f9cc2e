/*
 * Lists subscription counts for each press within one selected year entry, loaded page by page
 * from the JSON service. The first load is in two steps. The year list is fetched first, then one
 * entry is picked into year: the one with status "0", otherwise the first. The counts query always
 * runs after that, even if the year fetch fails. A drop-down popup built from yearDataList lets
 * the user switch entries, which resets PageNum and reloads. year, PageNum and yearDataList are
 * shared by the listeners, the network callbacks and the popup.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.PressOrderStatisticAdapter;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.PressOrderBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PressOrderStatisticActivity extends LemePLVBaseActivity {
	/**
	 * Used as the log tag, as the MyRequest tag and in the analytics page name.
	 */
	private String TAG = PressOrderActivity.class.getSimpleName();
	private int PageNum = 1;
	private TextView tv_class_name;
	private PopupWindow yearPopupWindow;
	private SingleTextListAdapter adapter_year;
	/**
	 * Replaced as a whole by the parsed year reply; the popup labels and the id lookup on
	 * selection both read it.
	 */
	private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
	/**
	 * Id of the selected year entry, sent as yearId; it stays "" until the year reply yields an
	 * entry.
	 */
	private String year = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_listview);
		initActivity();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		// A non-empty "title" extra replaces the default title.
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)) {
			tv_common_title.setText(title);
		}else {
			tv_common_title.setText("报刊订阅统计");
		}
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		// The row layout is the same head_list layout that is used for the column header below.
		commonAdapter = new PressOrderStatisticAdapter(this, null,R.layout.head_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		findViewById(R.id.ll_select_class).setOnClickListener(this);
		// The header reuses the row layout so the column titles line up with the name and count
		// columns.
		View headView = getLayoutInflater().inflate(R.layout.head_list,null);
		TextView tv_head_0 = (TextView)headView.findViewById(R.id.tv_head_0);
		TextView tv_head_1 = (TextView)headView.findViewById(R.id.tv_head_1);
		tv_head_0.setText("名称");
		tv_head_1.setText("订阅量");
		refreshView.getRefreshableView().addHeaderView(headView);
	}

	@Override
	protected void setListenerToView() {
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down goes back to page 1 with the current year.
				PageNum = 1;
				queryDataByServer();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page only while loadFinish is set; otherwise the
				// handler is told all data is loaded.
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
				// Subtracts the header rows to get the adapter index; with one header, position 2
				// maps to index 1.
				int p = position
						- refreshView.getRefreshableView()
						.getHeaderViewsCount();
				LogUtil.i(TAG, "onItemClick: position=" + p + ",id=" + id);
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		// The counts query is not started here; queryYearDataByServer starts it from both of its
		// callbacks, so year is chosen first.
		queryYearDataByServer();
	}
	
	private void queryDataByServer() {
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.i(TAG, "queryDataByServer:" + jsonObject.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject vJsonObject) {
						LogUtil.i(TAG,
								"queryDataByServer:" + vJsonObject.toString());
						// Dismisses the progress dialog that a popup selection shows before
						// reloading, then passes the reply, page and bean class to the adapter.
						Util.hideProgress();
						((PressOrderStatisticAdapter) commonAdapter)
								.handleHttpResult(vJsonObject, PageNum,
										PressOrderBean.class, httpHandler);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.i(TAG, error.toString());
						Util.toast(getString(R.string.error_network_wrong));
						Util.hideProgress();
						// On failure the list keeps its rows and the handler is told the refresh
						// failed.
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}
				});
	}

	private JsonRequest getParams_2() {
		JsonRequest params = new JsonRequest();
		params.put("cmd", "88"); 
		params.put("action", "25"); 
		params.put("tid", "0");
		params.put("cid", getApp().getCid());
		params.put("sid", getApp().getMy().getSid());
		// Sent as "" when no year entry was picked, such as after a failed year fetch.
		params.put("yearId", year);
		params.put("currpage", "" + PageNum);
		return params;
	}
	
	/**
	 * 查询年份
	 */
	private void queryYearDataByServer() {
		// The dialog stays up until either callback hides it.
		Util.showProgress(this, null, false);
		JSONObject jsonObject = getYearParams().getJsonObject();
		LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, "queryYearDataByServer: response="
								+ response);
						Util.hideProgress();
						try {
							// org.json's getString and getJSONArray throw when the key is missing;
							// the catch below absorbs that and the counts query still runs.
							String code = response.getString("code");
							if("0".equals(code)) {
								JSONArray ja = response.getJSONArray("body");
								// Reading "rounds" does not throw when the key is absent, so the
								// year selection still runs.
								response.optJSONArray("rounds");
								// Gson turns the "body" array into beans; an empty array gives an
								// empty list, which the size check skips.
								yearDataList = parseYearItems(
										ja,
										HonourLabelBean.class);
								if(yearDataList!=null && yearDataList.size()>0) {
									//判断当前年级
									for(HonourLabelBean bean:yearDataList) {
										if("0".equals(bean.getStatus())) {
											year = bean.getId();
											tv_class_name.setText(bean.getYear()+bean.getSemesterNo());
										}
									}
									// The fallback applies only when no entry had status "0"; for
									// entries [A, B] with no status "0", A's id becomes year.
									if(TextUtils.isEmpty(year)) {//如果没有当前年级，则默认显示列表中的第一个
										year = yearDataList.get(0).getId();
										tv_class_name.setText(yearDataList.get(0).getYear()+yearDataList.get(0).getSemesterNo());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs whatever the code value was and whether or not parsing threw, so
						// the list always loads once.
						queryDataByServer();
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						Util.hideProgress();
						// After a failed year fetch, the counts are requested with year still "".
						queryDataByServer();
					}
				});
	}
	
	private JsonRequest getYearParams() {
		JsonRequest params = new JsonRequest();
		params.put("cmd", "82");
		params.put("action", ActionUtils.ACTION_TWO);
		params.put("tid", "0");
		params.put("cid", LemiApp.getInstance().getCid());
		params.put("sid", LemiApp.getInstance().getMy().getSid());
		return params;
	}
	
	/**
	 * 解析yearItem列表
	 */
	private List<HonourLabelBean> parseYearItems(JSONArray jArray,
				Class<HonourLabelBean> cls) {
		Gson gson = new Gson();
		// ListType supplies the list type for the given element class so that Gson yields
		// HonourLabelBean items.
		List<HonourLabelBean> items = gson.fromJson(jArray.toString(),
				new ListType(cls));
		return items;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// finish is not overridden here, so the exit animation is set right after it.
			this.finish();
			this.overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.ll_select_class://选择时间
			showYearPopupWidow(v);
			break;
		default:
			break;
		}
	}
	
	private void showYearPopupWidow(View nearView) {
		// With no year entries the popup is not shown at all.
		if(yearDataList.size()==0) {
			return;
		}
		// The popup is built once, on first show, so its labels reflect yearDataList as it was at
		// that moment.
		if (yearPopupWindow == null) {
			ListView listview = new ListView(this);
			listview.setBackgroundResource(R.drawable.shape_time_item);
			List<String> dataList = new ArrayList<String>();
			for (HonourLabelBean labelBean : yearDataList) {
				String date = labelBean.getYear()+labelBean.getSemesterNo();
				dataList.add(date);
			}
			adapter_year = new SingleTextListAdapter(this, dataList);
			listview.setAdapter(adapter_year);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					yearPopupWindow.dismiss();
					String date = (String) adapter_year.getItem(position);
					// The popup list has no header, so position indexes yearDataList directly;
					// this local year shadows the field.
					String year = yearDataList.get(position).getId();
					LogUtil.i(TAG, "year="+year);
					// Picking the entry already selected, or one with a null id, only dismisses
					// the popup. Picking "7" while year is "5" sets year to "7", updates the
					// label, shows progress and reloads page 1.
					if (year != null && !year.equals(PressOrderStatisticActivity.this.year)) {
						PressOrderStatisticActivity.this.year = year;
						tv_class_name.setText(date);
						Util.showProgress(PressOrderStatisticActivity.this,
								null);
						PageNum = 1;
						queryDataByServer();
					}
				}
			});
			yearPopupWindow = new PopupWindow(listview,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A background drawable plus outside-touchable and focusable settings let a touch
			// outside the popup or the back key dismiss it.
			yearPopupWindow
					.setBackgroundDrawable(new BitmapDrawable());
			yearPopupWindow.setOutsideTouchable(true);
			yearPopupWindow.setFocusable(true);
		}
		// Drops the popup just below the selector view, shifted down by 2 pixels.
		yearPopupWindow.showAsDropDown(nearView, 0, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A result for request code 1 reloads from page 1 whatever the result code is.
		case 1:
			PageNum = 1;
			queryDataByServer();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics page tracking and records an event on each resume; onPause ends the
		// same page name.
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
