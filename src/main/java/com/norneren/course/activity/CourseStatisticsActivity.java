/*
 * Shows a paged, pull-to-refresh list of course enrollment statistics that can be narrowed by a
 * semester menu, a round menu and a keyword search box. The first network call fetches the filter
 * options (cmd 82 with ACTION_TWO), and both its success and error callbacks then run the list
 * query (cmd 82 with ACTION_ONE). Every request is built from shared fields: YearID, RoundID, the
 * search text and PageNum. A filter change, a search, a pull-down or a result code of 1 or 20
 * resets PageNum to 1 before querying again, while a pull-up moves to the next page. Tapping a row
 * opens a detail screen, the right-hand title text opens a chart screen with the loaded rows, and
 * the statistics icon opens a separate statistics activity.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.course.adapter.CourseStatisticsAdapter2;
import com.norneren.course.bean.CourseBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 选课报名统计
 */
public class CourseStatisticsActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {

	private ImageView back; // 返回事件

	private LinearLayout ll_head_search; // 展开或隐藏搜索筛选框
	private EditText et_circle_search; // 搜索关键字
	private TextView btn_search; // 搜索事件

	private View contentView; // 内容视图对象
	private DropDownMenu mDropDownMenu;
	private TextView tv_right;
	private ImageView iv_search_btn_show;

	private ListDropDownAdapter yearAdapter;
	private ListDropDownAdapter roundAdapter;
	private ListView yearView;
	private ListView roundView;

	/**
	 * An empty YearID or RoundID is sent as-is in the request and stands for the "all" choice at
	 * drop-down position 0.
	 */
	private String YearID = "";
	private String RoundID = "";
	/**
	 * The page number starts at 1 and is sent as the currpage parameter; only a pull-up increments
	 * it.
	 */
	private int PageNum = 1; // 获取网络数据的页码
	/**
	 * These tab titles are also restored on the menu when a user picks position 0 again.
	 */
	private String[] headers = { "全部学期", "全部轮次" };
	private List<View> popupViews = new ArrayList<View>();

	/**
	 * Both arrays start empty so the adapters can be built before any data arrives; later each one
	 * is rebuilt with slot 0 holding the "all" label.
	 */
	private String[] yearDataArray = new String[0];
	private String[] roundDataArray = new String[0];

	/**
	 * Bean i in these lists backs drop-down position i + 1, because position 0 is the "all" entry.
	 */
	private List<HonourLabelBean> yearList = new ArrayList<>();
	private List<HonourLabelBean> roundList = new ArrayList<>();

	private String TAG = CourseStatisticsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initActivity();
	}

	/**
	 * The order of the init calls matters: popupViews must be filled before initContentView hands
	 * them to setDropDownMenu, and contentView must exist before initTopSearchView looks up
	 * fl_search and iv_search_btn_show inside it.
	 */
	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		((TextView) findViewById(R.id.tv_common_title)).setText("选课统计");
		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("报名率");
		tv_right.setVisibility(View.VISIBLE);
		
		ImageView iv_statistics=(ImageView) findViewById(R.id.iv_statistics);
		iv_statistics.setVisibility(View.VISIBLE);
		iv_statistics.setOnClickListener(this);

		// 初始化下拉菜单数据
		initDropDownView();
		initDropDownListener();

		// 初始化主内容视图并添加
		initContentView();

		// 初始化顶部搜索控件
		initTopSearchView();
	}

	/**
	 *
	 * @Description: 初始化主内容视图
	 */
	private void initContentView() {
		// The layout is inflated without a parent because setDropDownMenu places it as the menu's
		// content area.
		contentView = LayoutInflater.from(this)
				.inflate(R.layout.activity_course_list_content, null);

		// init popViews
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews,
				contentView);

		loadingView = contentView.findViewById(R.id.ly_loading);
		emptyView = contentView.findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) contentView
				.findViewById(R.id.listview);
		// The adapter starts with no rows; pages are pushed into it later through
		// handleHttpResult.
		commonAdapter = new CourseStatisticsAdapter2(this, null,
				R.layout.head_course_statistic_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);

		View view = getLayoutInflater().inflate(
				R.layout.head_course_statistic_list, null);
		// The header row shifts every list position by the header count, which onItemClick
		// subtracts.
		refreshView.getRefreshableView().addHeaderView(view);
	}

	/**
	 *
	 * @Description: 初始化顶部搜索控件
	 */
	private void initTopSearchView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.head_top_search, null);
		ll_head_search = (LinearLayout) headView
				.findViewById(R.id.ll_head_search);

		et_circle_search = (EditText) headView
				.findViewById(R.id.et_circle_search);
		btn_search = (TextView) headView.findViewById(R.id.btn_search);

		// Emoji characters are filtered out of the search keyword before it reaches the request.
		et_circle_search.setFilters(new InputFilter[] { new EmojiFilter() });

		btn_search.setVisibility(View.VISIBLE);
		btn_search.setOnClickListener(this);

		ll_head_search.setVisibility(View.GONE);

		headView.findViewById(R.id.iv_search_btn_hide)
				.setOnClickListener(this);

		iv_search_btn_show = (ImageView) contentView
				.findViewById(R.id.iv_search_btn_show);

		FrameLayout fl_search = (FrameLayout) contentView
				.findViewById(R.id.fl_search);
		fl_search.addView(headView);

		fl_search.setVisibility(View.VISIBLE);
		iv_search_btn_show.setVisibility(View.VISIBLE);
		
		// These two lines override the earlier visibility settings, so the screen opens with the
		// search bar shown and its show button hidden.
		ll_head_search.setVisibility(View.VISIBLE);
		iv_search_btn_show.setVisibility(View.GONE);
	}

	/**
	 *
	 * @Description: 初始化下拉菜单数据
	 */
	private void initDropDownView() {
		yearView = new ListView(this);
		yearView.setDividerHeight(0);
		yearAdapter = new ListDropDownAdapter(this,
				Arrays.asList(yearDataArray));
		yearView.setAdapter(yearAdapter);

		roundView = new ListView(this);
		roundView.setDividerHeight(0);
		roundAdapter = new ListDropDownAdapter(this,
				Arrays.asList(roundDataArray));
		roundView.setAdapter(roundAdapter);

		popupViews.add(yearView);
		popupViews.add(roundView);
	}

	private void initDropDownListener() {
		yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 clears the filter, and any other position maps to bean position - 1.
				// For example, with two semesters loaded the array has three slots, and picking
				// position 2 reads yearList.get(1).
				yearAdapter.setCheckItem(position);
				mDropDownMenu
						.setTabText(position == 0 ? headers[0]
								: yearDataArray[position]);
				mDropDownMenu.closeMenu();

				if (position == 0) {
					YearID = "";
				} else {
					// If the semester list is empty, YearID keeps its previous value rather than
					// being cleared.
					if (yearList != null && yearList.size() != 0) {
						YearID = yearList.get(position - 1).getId();
					}
				}

				LogUtil.d(TAG, YearID);

				Util.showProgress(CourseStatisticsActivity.this,
						getString(R.string.progress_requesting), false);

				// A new filter always restarts from the first page so old pages are not mixed with
				// new results.
				PageNum = 1;
				// 重新刷新数据
				queryStatisticsDataByServer();
			}
		});

		roundView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				roundAdapter.setCheckItem(position);
				mDropDownMenu
						.setTabText(position == 0 ? headers[1]
								: roundDataArray[position]);
				mDropDownMenu.closeMenu();

				if (position == 0) {
					RoundID = "";
				} else {
					if (roundList != null && roundList.size() != 0) {
						// The round filter sends the bean's round value, while the semester filter
						// sends its id.
						RoundID = roundList.get(position - 1).getRound();
					}
				}

				LogUtil.d(TAG, RoundID);
				Util.showProgress(CourseStatisticsActivity.this,
						getString(R.string.progress_requesting), false);

				PageNum = 1;
				// 重新刷新数据
				queryStatisticsDataByServer();
			}
		});
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		iv_search_btn_show.setOnClickListener(this);

		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The "last updated" label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						PageNum = 1;
						queryStatisticsDataByServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A further page is requested only when loadFinish says the previous
						// request has finished; otherwise the handler is told that everything has
						// loaded, which ends the pull-up.
						if (loadFinish) {
							PageNum++;
							queryStatisticsDataByServer();
						} else {
							httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);// 上一次加载数据还未返回
						}
					}
				});

		refreshView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// The filter options are loaded first, and the list request is issued from inside the
		// callbacks below.
		JsonRequest requestParams = getYearParams();
		JSONObject js = requestParams.getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + js);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, js, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						// The list query runs before parsing, so the list loads even if the code
						// is not "0" or the JSON is malformed.
						queryStatisticsDataByServer();

						LogUtil.d(TAG, "onMySuccess: response=" + response);
						try {
							String code = response.getString("code");
							if ("0".equals(code)) {
								JSONArray year = response.getJSONArray("body");
								JSONArray rounds = response
										.getJSONArray("rounds"); // 返回的轮次数组

								yearList = parseYearItems(year,
										HonourLabelBean.class);
								roundList = parseYearItems(rounds,
										HonourLabelBean.class);

								// Each array gets one extra slot because index 0 is reserved for
								// the "all" label.
								yearDataArray = new String[yearList.size() + 1];
								roundDataArray = new String[roundList.size() + 1];

								yearDataArray[0] = "全部学期";
								for (int i = 0; i < yearList.size(); i++) {
									// The label is the year and the semester number joined with no
									// separator.
									yearDataArray[i + 1] = yearList.get(i)
											.getYear()
											+ yearList.get(i).getSemesterNo();
								}
								yearAdapter.setDatasAndNotify(Arrays
										.asList(yearDataArray));

								roundDataArray[0] = "全部轮次";
								for (int i = 0; i < roundList.size(); i++) {
									roundDataArray[i + 1] = roundList.get(i)
											.getRoundname();
								}
								roundAdapter.setDatasAndNotify(Arrays
										.asList(roundDataArray));

							}
						} catch (JSONException e) {
							// On a parse error the menus keep their previous arrays; the list
							// query has already been sent.
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// The list is still queried when the filter request fails, using whatever
						// filters are currently set.
						queryStatisticsDataByServer();
						error.printStackTrace();
					}
				});

	}

	/**
	 *
	 * @Description: 从网络端获取数据
	 */
	private void queryStatisticsDataByServer() {
		// Setting loadFinish to false marks a request as in flight, which makes onPullUpToRefresh
		// hold off on asking for another page.
		loadFinish = false;

		JsonRequest requestParams = getParams_2();
		JSONObject js = requestParams.getJsonObject();
		LogUtil.d(TAG, "queryStatisticsDataByServer: requestParams=" + js);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, js, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						// The result, page number and handler go to the adapter, which decides
						// whether to replace or append rows and what to signal to the handler.
						Util.hideProgress();
						LogUtil.d(TAG, "queryStatisticsDataByServer: response="
								+ response);
						((CourseStatisticsAdapter2) commonAdapter)
								.handleHttpResult(response, PageNum,
										CourseBean.class, httpHandler);
					}

					@Override
					public void onMyError(VolleyError error) {
						// A failure hides the loading view and the progress dialog, shows a
						// network toast, and reports a refresh failure to the handler.
						loadingView.setVisibility(View.GONE);
						Util.hideProgress();
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}
				});
	}

	/**
	 * Builds the list query from the current filters and page; tid is always "0", while cid and
	 * sid come from the app's session.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_ONE);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());

		req.put("year", YearID);
		req.put("rounds", RoundID);

		String queryName = et_circle_search.getText().toString();
		// The keyword is added only when it is non-empty, so a blank box applies no name filter.
		if (!queryName.isEmpty()) {
			req.put("queryName", queryName);
		}

		req.put("currpage", PageNum + "");
		return req;
	}

	/**
	 * Carries the same identity fields as the list query but with ACTION_TWO and no filter or page
	 * fields.
	 */
	private JsonRequest getYearParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_TWO);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		return req;
	}

	private List<HonourLabelBean> parseYearItems(JSONArray year,
			Class<HonourLabelBean> item) {
		// Gson turns the JSON array text into a list of beans, using the type built by ListType.
		Gson gson = new Gson();
		return gson.fromJson(year.toString(), new ListType(item));
	}

	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden before handling any click.
		Util.hideSoftInputView(this);

		switch (view.getId()) {

		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;

		case R.id.tv_right: {
			List<CourseBean> data = ((CourseStatisticsAdapter2) commonAdapter)
					.getDatas();
			// The chart screen opens only when at least one row has been loaded; otherwise a toast
			// is shown.
			if (data != null && data.size() > 0) {
				Intent intent = new Intent(CourseStatisticsActivity.this,
						CourseStatisticsBarActivity.class);
				// The rows are copied into an ArrayList because the Parcelable list extra requires
				// one.
				intent.putParcelableArrayListExtra("data", new ArrayList<>(
						data));
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			} else {
				Util.toast("当前未查询到课程评价数据");
			}
			break;
		}

		case R.id.iv_search_btn_show: { // 搜索框显示
			if (ll_head_search.getVisibility() != View.VISIBLE) {
				ll_head_search.setVisibility(View.VISIBLE);
			}
			iv_search_btn_show.setVisibility(View.GONE);
			break;
		}

		case R.id.iv_search_btn_hide: { // 搜索框隐藏
			if (ll_head_search.getVisibility() != View.GONE) {
				ll_head_search.setVisibility(View.GONE);
			}
			iv_search_btn_show.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.iv_statistics:
			startActivity(CourseQuitStatisticActivity.class);
			return;

		case R.id.btn_search: { // 搜索事件
			// A search reloads from page 1 using the current keyword together with the active
			// semester and round filters.
			Util.showProgress(this, null);

			PageNum = 1;
			// 重新刷新数据
			queryStatisticsDataByServer();
		}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long arg3) {
		// The header count is subtracted to get the data index. With one header, tapping list
		// position 1 opens item 0, while tapping the header gives -1 and is ignored.
		int position = pos
				- refreshView.getRefreshableView().getHeaderViewsCount();
		LogUtil.d(TAG, position + "");
		if (position > -1) {
			// 选课统计
			CourseStatisticsDetailActivity.navigation(this,
					(CourseBean) commonAdapter.getItem(position), position);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result codes 1 and 20 trigger a reload from page 1; any other code leaves the list
		// unchanged.
		switch (resultCode) {
		case 1:
		case 20:
			PageNum = 1;
			// 重新刷新数据
			queryStatisticsDataByServer();
			break;
		}
		// 否则无变化，不需要重新加载数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These page-start and event calls are matched by the pause and page-end calls in onPause,
		// so the analytics page session covers the visible period.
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
