/*
 * Shows a paged, pull-to-refresh list of study records fetched from the JSON service, with a
 * keyword search box and a school-year filter popup. Each list request builds its parameters from
 * the inherited PageNum, the selected yearid and the trimmed search text. While no school years
 * are loaded yet, a successful list response also starts a year request, which fills the popup
 * with an "all years" entry followed by the server's years. Picking a year, searching, or getting
 * result code 1 back resets to page 1 and reloads, and result code 2 drops the deleted row
 * locally.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.mt.client.ui.StudyRecordAddActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.SpinerWindow;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.OABean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.WatchRecordAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习动态的activity
 */
public class StudyRecordActivity extends LemePLVBaseActivity implements View.OnClickListener,
									AdapterView.OnItemClickListener,SpinerWindow.SpinerItemClickListener{
	private String TAG = StudyRecordActivity.class.getSimpleName();
	
	private ImageView back;
	private TextView tv_common_title;

	private TextView tv_right;

	private TextView tv_year_type;
	private EditText searchEdit;
	private TextView mSearchBtn;

	private List<OABean> oaBeanList;

	private SpinerWindow spinerWindow;
	/**
	 * Index of the selected entry in realYearDataList, passed to the popup so it opens on that
	 * row; 0 is the "all years" placeholder.
	 */
	private int firPos = 0;//默认选中第一个
	/**
	 * Stays null until a year is chosen from the popup; picking the "all years" entry sets it to
	 * "-1".
	 */
	private String yearid;
	//获取学年数据
	private List<HonourLabelBean> yearDataList = new ArrayList<>();
	/**
	 * Entries the popup shows: the "-1" placeholder first, then the server's years, while
	 * yearDataList holds only the server's years and its emptiness means "years not loaded yet".
	 */
	private List<HonourLabelBean> realYearDataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_manager);

		initActivity();
	}

	@Override
	protected void initView() {
		back =  (ImageView) findViewById(R.id.back);
		tv_common_title =  (TextView) findViewById(R.id.tv_common_title);
		tv_year_type = (TextView) findViewById(R.id.tv_year_type);
		tv_common_title.setText(R.string.study_record);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.add));

		searchEdit = (EditText) findViewById(R.id.et_circle_search);
		searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});
		mSearchBtn = (TextView) findViewById(R.id.btn_search);
		mSearchBtn.setOnClickListener(this);

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no rows; they arrive later through handleHttpResult.
		commonAdapter = new WatchRecordAdapter(StudyRecordActivity.this,null,R.layout.item_oa_list);
		((WatchRecordAdapter)commonAdapter).setIntentData("study");
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_year_type.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down stamps the header with the current date and time and restarts from
				// page 1, so the adapter replaces rather than appends.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared at the start of every request; while it is false a pull-up
				// does not advance PageNum and just tells the handler that all data is loaded.
				if (loadFinish) {
					PageNum++;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		// Cleared here so pull-ups arriving before this request is handled do not fetch another
		// page.
		loadFinish = false;
		final JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG,"requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response)   {
				// Years are fetched only after a list request succeeds, and only while none are
				// loaded, so a failed or empty year response is retried on the next list success.
				if(yearDataList.size() == 0){
					sumbitYearReq();
				}
				// The progress dialog is hidden whatever the response; the adapter then parses it
				// into OABean rows for the current PageNum and reports through httpHandler.
				Util.hideProgress();
				LogUtil.d(TAG,"onMySuccess: response=" + response);

				((WatchRecordAdapter)commonAdapter).handleHttpResult(response, PageNum, OABean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.hideProgress();
				// A failed request tells the handler the refresh failed so the list can stop its
				// refresh state, then shows a network-error toast.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
				Util.toast(getString(R.string.error_network_wrong));
			}
		});

	}

		/**
		 * 发起请求获得学年数据
		 */
		private void sumbitYearReq() {
			// Uses the same service and cmd as the list request but a different action and no
			// paging or filter fields.
			final JSONObject jsonObject = getYearParams().getJsonObject();
			LogUtil.d(TAG,"requestNetworkData: requestParams=" + jsonObject);
			MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response)   {
					LogUtil.d(TAG,"onMySuccess: response=" + response);
					try {
						String code = response.getString("code");
						// Only code "0" fills the year lists; anything else leaves them empty, so
						// the year popup will not open.
						if("0".equals(code)){

							JSONArray ja = response.getJSONArray("SchoolYear");
							yearDataList = parseYearItems(ja,HonourLabelBean.class);

							// The placeholder goes first so that popup index 0, the default
							// firPos, means no year filter.
							realYearDataList.add(new HonourLabelBean("全部学年", "-1"));
							realYearDataList.addAll(yearDataList);

						}

					} catch (JSONException e) {
						// A malformed year response is only logged; the year lists keep whatever
						// they held before.
						e.printStackTrace();
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					error.printStackTrace();
				}
			});
		}

	/**
	 * Builds the year request with shop-wide tid "0" plus the app's cid and the user's sid.
	 */
	private JsonRequest getYearParams() {

		JsonRequest jRequest = new JsonRequest();
		jRequest.put("cmd","81");
		jRequest.put("action",ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);
		jRequest.put("tid", "0");
		jRequest.put("cid", getApp().getCid());
		jRequest.put("sid", getApp().getMy().getSid());
		return jRequest;

	}


	//学习记录列表的数据请求
		private JsonRequest getParams_2() {

			JsonRequest jRequest = new JsonRequest();
			jRequest.put("cmd","81");
			jRequest.put("action",ActionUtils.TWENTY);
			jRequest.put("sid", getApp().getMy().getSid());
			// The page number is sent as a string, and content is added only when the trimmed
			// search text is non-empty, so a blank or whitespace-only search lists everything.
			jRequest.put("currpage", ""+PageNum);
			jRequest.put("yearid",yearid);
			if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())){
				jRequest.put("content", searchEdit.getText().toString().trim());
			}
			jRequest.put("tid", "0");
			jRequest.put("cid", getApp().getCid());
			return jRequest;

		}


	//解析学年的集合数据
		private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
			// Gson needs the full generic type to build HonourLabelBean elements instead of
			// generic maps, so ListType supplies List<HonourLabelBean> at run time.
			Gson gson = new Gson();
			return gson.fromJson(array.toString(), new StudyRecordActivity.ListType(clazz));

		}

		/**
		 * Minimal ParameterizedType whose raw type is List with no owner; given the single class
		 * argument it describes List<clazz>.
		 */
		private class ListType implements ParameterizedType{

			Type[] types;

			public ListType(Type... types){
				this.types = types;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return types;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}

			@Override
			public Type getRawType() {
				return List.class;
			}
		}

	@Override
	public void onItemClickListener(final String content, String id , final int pos, int type) {

	}
	@Override
	public void onItemBeanListener(HonourLabelBean bean, int position) {

			// The popup text is the entry's year when it has one, otherwise its label, as for the
			// placeholder entry.
			if (TextUtils.isEmpty(bean.getYear())) {
				tv_year_type.setText(bean.getLabel());
			} else {
				tv_year_type.setText(bean.getYear());
			}
			// The position is kept so the popup reopens on this entry, and the id becomes yearid
			// for the reload from page 1 below.
			firPos = position;
			yearid = bean.getId();

			Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
			PageNum = 1;
			requestNetworkData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.tv_right:
				StudyRecordAddActivity.navigation(this);
				break;
			case R.id.tv_year_type:
				//隐藏软键盘
				hideSoftInputView();
				//设置下拉款
				if(yearDataList.size() == 0){
					return;
				}
				if (spinerWindow==null){
					spinerWindow = new SpinerWindow(this,realYearDataList);
					spinerWindow.setOnItemClickListener(this);
				}
				if (!spinerWindow.isShowing()){
					spinerWindow.showWithPos(tv_year_type, firPos,0, 2);
				}
				break;
			case R.id.btn_search:
				searchEdit.clearFocus();
				hideSoftInputView();
				Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
				PageNum = 1;
				requestNetworkData();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// PullToRefreshListView counts its header views in position, so the header count is
		// subtracted and taps on headers, giving a negative index, are ignored.
		int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (realPosition >= 0){
			StudyRecordDetailActivity.navigation(this, (OABean) commonAdapter.getItem(realPosition), realPosition);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode: the detail screen returns 2 after a delete,
		// with an intent carrying the row's "position" extra.
		switch (resultCode) {
			case 1:
				Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
				PageNum = 1;
				requestNetworkData();
				break;
			case 2:
				if (data != null) {
					oaBeanList = (List<OABean>)commonAdapter.getDatas();
					// remove(int) removes by index from the adapter's own list, so the row
					// disappears without a reload; a missing extra falls back to index 0.
					oaBeanList.remove(data.getIntExtra("position", 0));
					commonAdapter.notifyDataSetChanged();
				}
				break;
		}

	}
}
