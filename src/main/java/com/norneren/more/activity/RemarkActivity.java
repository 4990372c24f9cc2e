/*
 * Shows a paged, pull-to-refresh list of record entries fetched from the JSON service, filterable
 * by school year and by search text. requestNetworkData builds its parameters from PageNum, yearid
 * and the search box, then hands the response to TeacherRecordAdapter. The first successful load
 * also triggers sumbitYearReq, which fills the year lists used by the SpinerWindow selector.
 * Picking a year, searching, or a result code of 1 from a child screen resets PageNum to 1 and
 * reloads, while result code 2 removes one row locally. Tapping a row opens
 * TeacherRecordDetailActivity for that entry.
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
import cc.leme.jf.mt.client.ui.RemarkAddActivity;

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
import com.norneren.school.adapter.TeacherRecordAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkActivity extends LemePLVBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, SpinerWindow.SpinerItemClickListener {
	private String TAG=RemarkActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_common_title,tv_year_type,tv_right;

	private SpinerWindow spinerWindow;
	/**
	 * Index of the selected entry in realYearDataList, given to the spinner so it opens at the
	 * current choice; starts at 0, the all-years entry.
	 */
	private int firPos=0;
	/**
	 * Stays null until a year is picked from the spinner, and is sent as it is in getParams_2.
	 */
	private String yearid;//学年id
	private TextView mSearchBtn;
	private EditText searchEdit;
	private List<OABean> oaBeanList;
	
	private List<HonourLabelBean> yearDataList=new ArrayList<>();
	/**
	 * Spinner data: an all-years entry with id "-1" followed by the years in yearDataList, so
	 * spinner position 0 is the all-years entry.
	 */
	private List<HonourLabelBean> realYearDataList=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_manager);
		initActivity();
	}

	protected void initView() {
		back= (ImageView) findViewById(R.id.back);//返回
		tv_common_title= (TextView) findViewById(R.id.tv_common_title);//标题
		tv_year_type= (TextView) findViewById(R.id.tv_year_type);//学年
		tv_common_title.setText(R.string.remark_summary);
		tv_right= (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.add));//添加
		//搜索
		searchEdit = (EditText) findViewById(R.id.et_circle_search);
		mSearchBtn = (TextView) findViewById(R.id.btn_search);
		mSearchBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no data; rows arrive through handleHttpResult in
		// requestNetworkData.
		commonAdapter = new TeacherRecordAdapter(this, null, R.layout.item_teacher_record_list);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
		searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});//表情过滤
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_year_type.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always restarts from the first page, e.g. after paging to page 3,
				// PageNum goes back to 1.
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared when a request starts; while it is false a pull-up sends
				// LOAD_ALL_DATA_SUCCESS to the handler instead of advancing PageNum.
				if (loadFinish)
				{
					PageNum++;
					requestNetworkData();
				}else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		loadFinish = false;
		JSONObject requestParams = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						// Years are requested only while yearDataList is still empty, so a failed
						// or non-zero year response is tried again on the next successful list
						// load.
						if(yearDataList.size()==0) {
							sumbitYearReq();
						}
						Util.hideProgress();
						LogUtil.d(TAG, "onMySuccess: response="
								+ response);
						((TeacherRecordAdapter)commonAdapter).handleHttpResult(response, PageNum, OABean.class, httpHandler);

					}
					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Util.hideProgress();
						httpHandler
								.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
						Util.toast(getString(R.string.error_network_wrong));
					}
				});
	}
	
	private void sumbitYearReq() {
		JSONObject requestParams=getYearParams().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, "onMySuccess: response="
								+ response);
						try {
							// Only a response with code "0" updates the lists; any other code, or
							// a missing key, leaves both lists unchanged.
							if ("0".equals(response.getString("code"))) {
								JSONArray ja = response.getJSONArray("SchoolYear");
								yearDataList = parseYearItems(ja, HonourLabelBean.class);

								// The all-years entry goes first so the server years follow it at
								// positions 1 onward.
								realYearDataList.add(new HonourLabelBean("全部学年","-1"));
								realYearDataList.addAll(yearDataList);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
					}
				});
	}


	private JsonRequest getYearParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);
		request.put("tid","0");
		request.put("cid", getApp()
				.getCid());
		request.put("sid", getApp()
				.getMy().getSid());
		return request;
	}

	/**
	 * Builds the list query for the current page, the year filter and the optional search text.
	 */
	private JsonRequest getParams_2() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_PRAISE);
		request.put("sid", getApp()
				.getMy().getSid());
		request.put("currpage", ""+PageNum);
		request.put("yearid", yearid);//学年
		// content is sent only when the trimmed search text is non-empty, e.g. "  " sends no
		// content key.
		if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()))
			request.put("content", searchEdit.getText().toString().trim());
		request.put("tid","0");
		request.put("cid", getApp()
				.getCid());
		return request;
	}

	/**
	 * json转对象
	 */
	private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new RemarkActivity.ListType(clazz));
	}
	/**
	 * Describes List<T> for Gson: raw type List, the given type arguments and no owner type, used
	 * in place of a TypeToken.
	 */
	private class ListType implements ParameterizedType {
		Type[] types;
		public ListType(Type... args) {
			types = args;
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
	public void onItemClickListener(String content, String id, int pos, int type) {

	}

	@Override
	public void onItemBeanListener(HonourLabelBean bean,int position) {
		// Shows the year text when the bean has one, otherwise its label.
		if(TextUtils.isEmpty(bean.getYear())) {
			tv_year_type.setText(bean.getLabel());
		}else{
			tv_year_type.setText(bean.getYear());
		}
		// Position and id are stored before reloading, so the spinner reopens at this entry and
		// the query carries the new yearid from page 1.
		firPos=position;
		yearid=bean.getId();
		Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
		PageNum = 1;
		requestNetworkData() ;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.tv_right:
				RemarkAddActivity.navigation(this);
				break;
			case R.id.tv_year_type:
				hideSoftInputView();
				// Until the year request has filled yearDataList the selector does nothing; the
				// spinner is created once and reused, and is not reopened while already showing.
				if(yearDataList.size()==0) {
				}else {
					if (spinerWindow == null) {
						spinerWindow = new SpinerWindow(this, realYearDataList);
						spinerWindow.setOnItemClickListener(this);
					}
					if (!spinerWindow.isShowing()) {
						spinerWindow.showWithPos(tv_year_type, firPos, 0, 2);
					}
				}
				break;
			case R.id.btn_search:
				searchEdit.clearFocus();
				hideSoftInputView();
				Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
				PageNum = 1;
				requestNetworkData();
				break;
			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Header views are counted in position, so their count is subtracted to get the adapter
		// index; a tap on a header gives a negative value and is ignored.
		int realPosition = position
				- refreshListView.getRefreshableView().getHeaderViewsCount();
		if (realPosition >= 0) {
			TeacherRecordDetailActivity.navigation(this, ((OABean) commonAdapter.getItem(realPosition)), realPosition,"0");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode: 1 reloads from page 1, 2 removes one row locally without a
		// request.
		switch (resultCode) {
			case 1:
				Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
				PageNum = 1;
				requestNetworkData();
				break;
			case 2:
				if (data != null) {
					oaBeanList = ((List<OABean>) commonAdapter.getDatas());
					// Removes the row at the returned "position" extra, which defaults to 0, from
					// the list returned by getDatas, then notifies the adapter.
					oaBeanList.remove(data.getIntExtra("position", 0));
					commonAdapter.notifyDataSetChanged();
				}
		}
	}
}
