/*
 * Shows a paged, pull-to-refresh list of per-course homework statistics, filtered by a term and a
 * time range picked from a two-tab drop-down menu. initData reads the starting term id, range and
 * an optional term list from the launching Intent, and initView builds the menu and the list.
 * requestNetworkData then uses the passed term list or fetches one first, and in either case
 * queries the statistics. Menu picks and pulls change the shared fields year, range and PageNum
 * before calling queryStatisticsDataByServer. That method hands each response to the adapter
 * together with httpHandler.
 */
package com.norneren.course.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.norneren.course.adapter.CourseHomeworkStatisticsDetailAdapter;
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

/**
 * 课程作业本统计详情
 */
public class CourseHomeworkStatisticDetailActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener{

	private String TAG = CourseHomeworkStatisticDetailActivity.class.getSimpleName();
	private ImageView back;
	/**
	 * One-based page sent as currpage. It is reset to 1 on every filter change or pull-down and
	 * incremented on pull-up.
	 */
	private int PageNum = 1;

	/**
	 *多条件选择,前一项默认选择全部学期，后一项默认为本周
	 */
	private String headers[] = {"全部学期","本周"};
	private List<View> popupViews = new ArrayList<>();
	private DropDownMenu mDropDownMenu;

	private ListView yearView; //年度
	private ListView rangView; //时间范围

	/**
	 * Empty until updateYearView fills it. Index 0 is the all-terms label and index i+1 shows
	 * yearDataList entry i.
	 */
	private String[] yearDataArray = {};
	/**
	 * Positions 0, 1 and 2 correspond to range values 1, 2 and 3.
	 */
	private String[] rangDataArray = {"本周","本月","本季"};
	private ListDropDownAdapter yearAdapter;
	private ListDropDownAdapter rangAdapter;

	/**
	 * Holds the selected term's id, not its label. An empty string means all terms.
	 */
	private String year = "";
	/**
	 * One-based range code: menu position plus one.
	 */
	private int range = 1;
	private List<HonourLabelBean> yearDataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initActivity();
	}

	@Override
	protected void initData() {
		super.initData();
		// Null when the extra is missing. updateYearDropDownView turns an empty or unknown id into
		// "" only on the path where a term list was passed in.
		year = getIntent().getStringExtra("year");
		range = getIntent().getIntExtra("range", 1);

		if (getIntent().hasExtra("yearData")){
			yearDataList = getIntent().getParcelableArrayListExtra("yearData");
		}

		LogUtil.i(TAG, "year=" + year + ",range=" + range );

	}

	@Override
	protected void initView() {

		back = (ImageView) findViewById(R.id.back);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("作业统计");

		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		initDropDownView();
		initDropDownListener();
		// Must run after initDropDownView, because setDropDownMenu takes popupViews, which that
		// method fills.
		initContentView();

		//查询条件初始化
		//年度固定初始化全部学期为start
		if (range > 1){
			rangAdapter.setCheckItem(range-1);
			mDropDownMenu.setTabText(rangDataArray[range-1], mDropDownMenu.getChildCount()-1);
		}

	}

	private void initContentView(){
		//init drop down view
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_list_content, null);
		// headers and popupViews are in the same order, so tab 0 is the term filter and tab 1 is
		// the range filter.
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

		//init view
		loadingView = contentView.findViewById(R.id.ly_loading);
		emptyView = contentView.findViewById(R.id.empty_list_item);

		//init list
		refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
		// Rows are built from the same layout as the header added below, so the four columns line
		// up with their titles.
		commonAdapter = new CourseHomeworkStatisticsDetailAdapter(this, null, R.layout.head_course_statistic_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);

		//添加头部
		View view = getLayoutInflater().inflate(R.layout.head_course_statistic_list, null);
		TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
		TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
		TextView tv_head_2 = (TextView) view.findViewById(R.id.tv_head_2);
		TextView tv_head_3 = (TextView) view.findViewById(R.id.tv_head_3);

		tv_head_0.setText("课程");
		tv_head_1.setText("发布次数");
		tv_head_2.setText("上交次数");
		tv_head_3.setText("点赞数");

		// The header shifts list positions by one, and onItemClick subtracts this via
		// getHeaderViewsCount.
		refreshView.getRefreshableView().addHeaderView(view);
	}

	private void initDropDownView(){

		//init year view
		yearView = new ListView(this);
		yearView.setDividerHeight(0);
		// Starts empty. updateYearView later swaps in the term labels with setDatasAndNotify.
		yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
		yearView.setAdapter(yearAdapter);

		//init range view
		rangView = new ListView(this);
		rangView.setDividerHeight(0);
		rangAdapter = new ListDropDownAdapter(this, Arrays.asList(rangDataArray));
		rangView.setAdapter(rangAdapter);

		//init popupViews
		popupViews.add(yearView);
		popupViews.add(rangView);
	}

	private void initDropDownListener(){
		yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				yearAdapter.setCheckItem(position);
				// Position 0 shows headers[0]. Any other position shows its label from
				// yearDataArray.
				mDropDownMenu.setTabText(position == 0 ? headers[0] : yearDataArray[position]);
				mDropDownMenu.closeMenu();

				String year = "";
				if (position == 0) {
					year = "";
				} else {
					if (yearDataList == null || yearDataList.size() == 0) {
						year = "";
					} else {
						// Subtracts one because item 0 is the all-terms entry. For example,
						// position 2 reads yearDataList index 1.
						year = yearDataList.get(position - 1).getId();
					}
				}

				LogUtil.d(TAG, String.valueOf(year));
				// A term with a null id stops here, leaving the current filter and list untouched.
				if (year == null) return;

				// Re-queries only when the id actually changed, starting again from page 1 so the
				// new filter is not mixed with an old page number.
				if (!year.equals(CourseHomeworkStatisticDetailActivity.this.year)){
					CourseHomeworkStatisticDetailActivity.this.year = year;
					Util.showProgress(CourseHomeworkStatisticDetailActivity.this, getString(R.string.progress_requesting), false);
					CourseHomeworkStatisticDetailActivity.this.PageNum = 1;
					queryStatisticsDataByServer();
				}
			}
		});

		rangView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				rangAdapter.setCheckItem(position);
				// Position 0 shows headers[1], whose text equals rangDataArray[0].
				mDropDownMenu.setTabText(position == 0 ? headers[1] : rangDataArray[position]);
				mDropDownMenu.closeMenu();

				LogUtil.d(TAG, "range=" + (position + 1));
				// For example, tapping position 1 sets range to 2 and reloads. Tapping the already
				// selected range does nothing.
				if (range != (position + 1)){
					range = position + 1;
					Util.showProgress(CourseHomeworkStatisticDetailActivity.this, getString(R.string.progress_requesting), false);
					PageNum = 1;
					queryStatisticsDataByServer();
				}
			}
		});
	}

	private void updateYearView(){
		// A list of n terms gives n+1 labels, with slot 0 reserved for all terms.
		yearDataArray = new String[yearDataList.size() + 1];
		yearDataArray[0] = "全部学期";
		for (int i = 0; i < yearDataList.size(); i ++){
			// The label is the year and the semester number concatenated with no separator.
			yearDataArray[i+1] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
		}
		yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
	}

	private void updateYearDropDownView(){
		// With no incoming id or no term list, the filter falls back to all terms.
		if (TextUtils.isEmpty(year) || yearDataList == null || yearDataList.size() <= 0 ) {
			year = "";
			return;
		}

		// The match is searched by id. The index found is then moved up by one to skip the
		// all-terms label. For example, a match at list index 0 checks adapter item 1 and shows
		// yearDataArray[1] on tab 0. yearDataArray must already be filled, which is why
		// requestNetworkData calls updateYearView first.
		int index = -1;
		for (int i = 0; i < yearDataList.size(); i ++){
			if (year.equals(yearDataList.get(i).getId())){
				index = i;
				break;
			}
		}

		if (index > -1){
			index ++;
			yearAdapter.setCheckItem(index);
			mDropDownMenu.setTabText(yearDataArray[index],0); // 初始化默认显示年度
		}else{
			// An id that is not in the list is dropped, and the query then covers all terms.
			year = "";
		}
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);

		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
								DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				queryStatisticsDataByServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared at the start of every query. While it is false, a pull-up
				// only signals LOAD_ALL_DATA_SUCCESS and requests no page.
				if (loadFinish) {
					PageNum++;
					queryStatisticsDataByServer();
				} else {
					//没有新数据
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});

		refreshView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {

		// 若年度列表没有数据先请求网络数据，否则直接访问列表网络数据
		if (yearDataList != null && yearDataList.size() > 0) {
			updateYearView();
			updateYearDropDownView();
			queryStatisticsDataByServer();
		}else{
			JSONObject jsonObject = getYearParams().getJsonObject();
			LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
			MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response) {
					// The statistics query starts before the reply is parsed, and also from
					// onMyError, so the list loads whether or not the term fetch succeeds.
					queryStatisticsDataByServer();

					LogUtil.d(TAG, "onMySuccess: response=" + response);
					try{
						String code = response.getString("code");
						// Only code "0" fills the term menu. Any other code or a JSON error leaves
						// it unchanged.
						if("0".equals(code)){ // 成功
							JSONArray ja = response.getJSONArray("body");
							yearDataList = parseYearItems(ja, HonourLabelBean.class);
							updateYearView();
						}
					}catch (JSONException e){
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
	}


	/**
	 * 学期服务参数
	 * @return requestParams
	 */
	private JsonRequest getYearParams(){

		JsonRequest req = new JsonRequest();
		req.put("cmd","82");
		req.put("action",ActionUtils.ACTION_TWO);
		req.put("tid","0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		return req;
	}

	/**
	 * 解析学期数据
	 * @param array 数据
	 * @param clazz
	 * @return List<HonourLabelBean>
	 */

	private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz){
		Gson gson = new Gson();
		// Gson turns the array's JSON text into a list of HonourLabelBean, with the element type
		// given by ListType.
		return gson.fromJson(array.toString(), new ListType(clazz));
	}


	/**
	 * 课程统计
	 */
	private void queryStatisticsDataByServer(){
		// Cleared before each request, so pull-up paging waits until loadFinish is set true again.
		loadFinish = false;

		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "queryStatisticsDataByServer: requestParams=" + jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "queryStatisticsDataByServer: response=" + response);
				((CourseHomeworkStatisticsDetailAdapter) commonAdapter).handleHttpResult(response, PageNum,
						HomeworkStatisticBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				// Hides the loading view so a failed request does not leave it showing.
				loadingView.setVisibility(View.GONE);
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	/**
	 * Sends year, range and page as strings. When year is "", no term is selected.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "69");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("year", year);
		req.put("range", String.valueOf(range));
		req.put("currpage", ""+ PageNum);
		return req;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			//返回
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			default:
				break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		final int realPosition = i - refreshView.getRefreshableView().getHeaderViewsCount();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//统计
		MobclickAgent.onResume(this);
		// Page start is paired with the page end recorded in onPause.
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
