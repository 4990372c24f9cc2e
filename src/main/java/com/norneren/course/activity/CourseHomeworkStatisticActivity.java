/*
 * Shows a class's homework statistics as a paged pull-to-refresh list, filtered by a semester tab
 * and a time-range tab in a drop-down menu. requestNetworkData first fetches the semester list to
 * fill the semester tab, then always starts queryStatisticsDataByServer, whether that fetch
 * succeeds or fails. The fields year, range and PageNum hold the shared query state that
 * getParams_2 reads on every request. A filter change or a pull-down resets PageNum to 1, and a
 * pull-up advances it. The right-hand button opens the detail screen with the current filter.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseHomeworkStatisticAdapter;
import com.norneren.home.bean.HomeworkStatisticBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHomeworkStatisticActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
	private String TAG = CourseHomeworkStatisticActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_right;

	/**
	 * One-based page number, sent as currpage; 1 makes the adapter treat the result as a fresh
	 * load.
	 */
	private int PageNum = 1;

	private DropDownMenu mDropDownMenu;
	/**
	 * Initial tab texts, in the same order as popupViews: semester first, then range.
	 */
	private String[] headers = { "全部学期", "本周"};
	private List<View> popupViews = new ArrayList<>();
	private ListView yearView, rangView;
	private ListDropDownAdapter yearAdapter, rangAdapter;

	/**
	 * Starts empty and is rebuilt once the semester list arrives, with the all-semesters entry at
	 * index 0.
	 */
	private String[] yearDataArray = new String[0];
	private String[] rangDataArray = {"本周", "本月", "本季"};

	private List<HonourLabelBean> yearDataList = new ArrayList<>();
	/**
	 * An empty string requests all semesters; otherwise it holds the chosen semester's id.
	 */
	private String year = "";
	/**
	 * Range code from 1 to 3, one more than the position in rangDataArray; 1 matches the initial
	 * 本周 tab.
	 */
	private int range = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initActivity();
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("作业统计");

		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("详情");
		tv_right.setVisibility(View.VISIBLE);

		// Order matters: the popup lists must exist before listeners attach to them, and
		// popupViews must be filled before initContentView hands it to the menu.
		initDropDownView();
		initDropDownListener();
		initContentView();
	}

	private void initContentView(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_list_content, null);
		// The menu pairs each header with the popup view at the same index and wraps the list
		// content below the tabs.
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
		loadingView = contentView.findViewById(R.id.ly_loading);
		emptyView = contentView.findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);

		// The adapter starts with no data; rows arrive through handleHttpResult.
		commonAdapter = new CourseHomeworkStatisticAdapter(this, null, R.layout.item_course_statistics_bar);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
	}

	private void initDropDownView() {
		//init year menu
		yearView = new ListView(this);

		yearView.setDividerHeight(0);
		yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
		yearView.setAdapter(yearAdapter);

		//init range menu
		rangView = new ListView(this);
		rangView.setDividerHeight(0);
		rangAdapter = new ListDropDownAdapter(this, Arrays.asList(rangDataArray));
		rangView.setAdapter(rangAdapter);

		//init popupViews
		popupViews.add(yearView);
		popupViews.add(rangView);
	}

	private void initDropDownListener() {
		yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				yearAdapter.setCheckItem(position);
				// Position 0 shows the all-semesters header; other positions index yearDataArray,
				// whose entries line up with the list rows.
				mDropDownMenu.setTabText(position == 0 ? headers[0] : yearDataArray[position]);
				mDropDownMenu.closeMenu();

				String year = "";
				if (position == 0) {
					year = "";
				} else {
					if (yearDataList == null || yearDataList.size() == 0) {
						year = "";
					} else {
						// Shifted by one because row 0 is the prepended all-semesters entry; for
						// example, row 2 maps to yearDataList index 1.
						year = yearDataList.get(position - 1).getId();
					}
				}
				LogUtil.d(TAG, year);
				// The query reruns only when the id actually changes, so picking the current
				// semester again sends nothing; a null id also sends nothing.
				if (year != null && !year.equals(CourseHomeworkStatisticActivity.this.year)) {
					CourseHomeworkStatisticActivity.this.year = year;
					Util.showProgress(CourseHomeworkStatisticActivity.this, getString(R.string.progress_requesting), false);
					PageNum = 1;
					queryStatisticsDataByServer();
				}
			}
		});

		rangView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rangAdapter.setCheckItem(position);
				mDropDownMenu.setTabText(position == 0 ? headers[1] : rangDataArray[position]);
				mDropDownMenu.closeMenu();

				// For example, tapping 本月 at position 1 gives range 2.
				LogUtil.d(TAG, "range=" + (position + 1));
				if (range != (position + 1)) {
					range = position + 1;
					Util.showProgress(CourseHomeworkStatisticActivity.this, getString(R.string.progress_requesting), false);
					PageNum = 1;
					queryStatisticsDataByServer();
				}
			}
		});
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				queryStatisticsDataByServer();
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared when each query starts, so while one is pending a pull-up
				// posts LOAD_ALL_DATA_SUCCESS instead of requesting another page.
				if (loadFinish) {
					// Pulling up requests the next page.
					PageNum++;
					queryStatisticsDataByServer();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		this.refreshView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// Fetches the semester list for the year tab, using the same cmd as the statistics query
		// but a different action.
		JSONObject jsonObject = getYearParams().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				// Starts the statistics query before parsing, so the list loads even if this
				// response has a non-zero code or bad JSON; onMyError does the same.
				queryStatisticsDataByServer();

				LogUtil.d(TAG, "onMySuccess: response=" + response);
				try {
					if ("0".equals(response.getString("code"))) {
						JSONArray ja = response.getJSONArray("body");

						yearDataList = parseYearItems(ja, HonourLabelBean.class);
						// One slot more than the semesters, for the all-semesters label at index
						// 0; each later label joins year and semester number, and the adapter is
						// refreshed with the new list.
						yearDataArray = new String[yearDataList.size() + 1];
						yearDataArray[0] = "全部学期";
						for (int i = 0; i < yearDataList.size(); i++) {
							yearDataArray[i+1] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
						}
						yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onMyError(VolleyError error) {
				queryStatisticsDataByServer();
				error.printStackTrace();
			}
		});
	}

	private JsonRequest getYearParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_TWO);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());

		return req;
	}

	private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
		Gson gson = new Gson();
		// ListType supplies the generic list type, so Gson builds a List of the given bean class
		// from the JSON array text.
		return gson.fromJson(array.toString(), new ListType(clazz));
	}


	private void queryStatisticsDataByServer() {
		// Marks a load as in progress; the pull-up handler checks this flag.
		loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "queryStatisticsDataByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "queryStatisticsDataByServer: response=" + response);
				((CourseHomeworkStatisticAdapter)commonAdapter).handleHttpResult(response, PageNum, HomeworkStatisticBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				// On failure this hides the loading view and progress dialog, shows a network
				// error toast and posts LOAD_REFRESH_DATA_FAIL so the list can leave its
				// refreshing state.
				loadingView.setVisibility(View.GONE);
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "69");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		// The values are read at call time, so a filter change must update the fields before
		// calling queryStatisticsDataByServer; range and page are sent as strings.
		req.put("year", year);
		req.put("range", range + "");
		req.put("currpage", PageNum + "");
		return req;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back:
			CourseHomeworkStatisticActivity.this.finish();
			CourseHomeworkStatisticActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_right:
            Intent intent = new Intent(this, CourseHomeworkStatisticDetailActivity.class);
            // The semester list is attached only when it is non-empty; year and range are always
            // sent, so the detail screen opens with the same filter.
            if (yearDataList != null && yearDataList.size() > 0) {
                intent.putParcelableArrayListExtra("yearData", new ArrayList<Parcelable>(yearDataList));
            }
            intent.putExtra("year", year);
            intent.putExtra("range", range);
            startActivity(intent);
            CourseHomeworkStatisticActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adjusts the list position by the header count so it counts data rows only.
		position -= refreshView.getRefreshableView().getHeaderViewsCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here is matched by page end in onPause, so Umeng can record the time spent on
		// this page.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.course_statistics_list);
		MobclickAgent.onEvent(this, UmengEventKey.course_statistics_list);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.course_statistics_list);
	}
}
