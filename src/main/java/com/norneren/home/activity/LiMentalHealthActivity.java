/*
 * Shows a paged, pull-to-refresh list of evaluation items for the current class, filtered by a
 * selectable school year/semester. Startup fetches the year list first (requestNetworkData →
 * queryYearDataByServer), picks a default year, and only then loads page 1 through
 * queryDataByServer; a failed year request still loads the list, just without a year filter. The
 * fields year, PageNum and type are shared state read by every request builder, so any path that
 * changes year or resets PageNum must call queryDataByServer afterwards. Class managers also get a
 * button that asks the server to generate evaluations for the selected year.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.ExerciseConstitutionAdapter;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.LiteracyProjectBean;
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

public class LiMentalHealthActivity extends LemePLVBaseActivity {

	private String TAG = LiMentalHealthActivity.class.getSimpleName();
	private ImageView back;
	/**
	 * One-based page index sent as currpage; reset to 1 on every refresh, year change or return
	 * from the detail screen, and incremented only by pull-up.
	 */
	private int PageNum = 1;
	/**
	 * Filled once by the year request; its order defines the popup rows, so a row position indexes
	 * straight into this list.
	 */
	private List<HonourLabelBean> yearDataList = new ArrayList<>();
	private TextView tv_current_year;
	private PopupWindow yearPopupWindow;
	private SingleTextListAdapter adapter_year;
	/**
	 * Id of the selected year; empty means no yearId is sent, which matches the initial "all
	 * semesters" label.
	 */
	private String year = "";
	/**
	 * Sent as the type filter in list requests and passed on to the detail screen.
	 */
	private int type = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_student_borrow_list);	
		initActivity();
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_common_title);

		// A caller-supplied title overrides the default heading.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		} else {
			titleTextView.setText("心理健康");
		}

		// Only class-management roles see the generate button; others never get a view that can
		// trigger makeComment2Server.
		if (getApp().isClassManageRoles()) {
			TextView tv_publish = (TextView) findViewById(R.id.tv_publish);
			tv_publish.setText("生成体质素质评价");
			tv_publish.setVisibility(View.VISIBLE);
			tv_publish.setOnClickListener(this);
		}

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		findViewById(R.id.ll_select_class).setVisibility(View.GONE);

		findViewById(R.id.ll_select_year).setOnClickListener(this);
		tv_current_year = (TextView) findViewById(R.id.tv_current_year);
		
		// Starts with no data; handleHttpResult fills it page by page from server responses.
		commonAdapter = new ExerciseConstitutionAdapter(this, null,R.layout.item_text3);	
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		tv_current_year.setText("全部学期");
		
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts from the first page so the adapter replaces rather than
				// appends.
				PageNum = 1;
				queryDataByServer();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Another page is requested only while loadFinish is true; otherwise the handler
				// is told everything is loaded, which ends the pull-up animation without a
				// request.
				if (loadFinish) {
					PageNum++;
					queryDataByServer();
				} else httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
			}
		});
		
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list adds header views, so the click position is shifted to
				// an adapter index; negative results are header taps and are ignored.
				position -= refreshView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i(TAG,"onItemClick: position=" + position + ",id=" + id);
				if(position >= 0) {
					LiteracyProjectBean bean = (LiteracyProjectBean) commonAdapter.getItem(position);
					Intent intent = new Intent(LiMentalHealthActivity.this,LiteracyProjectDetailActivity.class);
					intent.putExtra("type",type);
					intent.putExtra("bean", bean);
					intent.putExtra("year", year);
					// Request code 1 makes onActivityResult reload the first page when the detail
					// screen returns.
					startActivityForResult(intent,1);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		queryYearDataByServer();
	}

	private void queryDataByServer(){	
		// Parameters are built at send time, so the current year and PageNum are captured per
		// request.
		JSONObject requestParams = getParams_2().getJsonObject();
		LogUtil.i(TAG, requestParams.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams,TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i(TAG, result.toString());
				((ExerciseConstitutionAdapter) commonAdapter).handleHttpResult(result, PageNum,LiteracyProjectBean.class, httpHandler);
			}
			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(TAG, error.toString());
				Util.toast(getString(R.string.error_network_wrong));
				// Reports failure so the refresh view can stop its spinner.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}
	
	
	private JsonRequest getParams_2() {
		JsonRequest params = new JsonRequest();
		params.put("cmd", "88");
		params.put("action", "12");
		params.put("tid", "0");
		params.put("cid", getApp().getCid());
		params.put("sid", getApp().getMy().getSid());
		// An empty year leaves yearId out entirely, asking for all semesters.
		if(!TextUtils.isEmpty(year)) {
			params.put("yearId", year);
		}
		params.put("type", String.valueOf(type));
		params.put("currpage", "" + PageNum);
		return params;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_publish:
			initMakeCommentDialog();
			break;
		case R.id.ll_select_year:
			showSelectDivisionPopupWindow(v);
			break;
		}
	}

	private void initMakeCommentDialog() {
		// Reuses a confirmation dialog; its callback fires when the user confirms, and only then
		// is the generate request sent.
		DeleteDialog deleteDialog = new DeleteDialog(LiMentalHealthActivity.this);
		String desc = "是否生成体质素质评价？";
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), desc);
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				makeComment2Server();
			}
		});
		deleteDialog.show();
	}

	private void showSelectDivisionPopupWindow(View parent){
		// Does nothing until the year list has loaded, because the rows are built from
		// yearDataList.
		if(yearDataList.size() == 0){
			return;
		}

		// The popup and its rows are built once and then reused, so they reflect yearDataList as
		// it was on first open.
		if(yearPopupWindow == null){
			ListView view = new ListView(this);
			view.setBackgroundResource(R.drawable.shape_time_item);
			List<String> dataList = new ArrayList<>();
			for(HonourLabelBean item : yearDataList){
				// Row text is year plus semester number, the same form written to tv_current_year,
				// which lets the click handler compare labels.
				String name = item.getYear() + item.getSemesterNo();
				dataList.add(name);
			}
			adapter_year = new SingleTextListAdapter(this,dataList);
			view.setAdapter(adapter_year);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					yearPopupWindow.dismiss();
					String name = (String) adapter_year.getItem(position);
					// The year is updated even when the same row is picked again; the reload below
					// runs only when the label text actually changes.
					year = yearDataList.get(position).getId();
					LogUtil.i(TAG,"year=" + year);
					if(!tv_current_year.getText().toString().equals(name)) {
						tv_current_year.setText(name);
						PageNum = 1;
						queryDataByServer();
					}
				}
			});
			yearPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set because PopupWindow on older Android versions needs one
			// for outside touches to dismiss it.
			yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			yearPopupWindow.setOutsideTouchable(true);
			yearPopupWindow.setFocusable(true);
		}
		// Drops below the tapped view, offset 2 pixels down.
		yearPopupWindow.showAsDropDown(parent,0,2);

	}

	protected void queryYearDataByServer() {
		JSONObject requestParams = getYearParams().getJsonObject();
		LogUtil.d(TAG,"queryYearDataByServer: requestParams=" + requestParams);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG,
								"queryYearDataByServer: response=" + result);
						try {
							String returnCode = result.getString("code");
							// Any code other than "0" leaves yearDataList and year as they were,
							// so the list loads unfiltered.
							if ("0".equals(returnCode)) {
								JSONArray ja = result.getJSONArray("body");
								yearDataList = parseYearItems(ja,HonourLabelBean.class);
								if(yearDataList != null && yearDataList.size() > 0) {
									for(HonourLabelBean yearBean : yearDataList){
										// The first year with status "0" becomes the default; for
										// statuses ["1","0","0"] the second entry wins and the
										// loop stops.
										if("0".equals(yearBean.getStatus())){
											year = yearBean.getId();
											tv_current_year.setText(yearBean.getYear() + yearBean.getSemesterNo());
											break;
										}
									}
									LogUtil.i(TAG,"current year = " + year);
									// When no entry has status "0", the first year in the list is
									// used instead.
									if(TextUtils.isEmpty(year)) {
										year = yearDataList.get(0).getId();
										tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both success and parse failure, so the item list always loads
						// once the year step ends.
						queryDataByServer();
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						// A network error skips year selection but still loads the list.
						queryDataByServer();
					}
				});
	}

	private JsonRequest getYearParams() {
		JsonRequest params = new JsonRequest();
		params.put("cmd", "82");
		params.put("action", ActionUtils.ACTION_TWO);
		params.put("tid", "0");
		params.put("cid", getApp().getCid());
		params.put("sid", getApp().getMy().getSid());
		return params;
	}

	private List<HonourLabelBean> parseYearItems(JSONArray jsonArray, Class<HonourLabelBean> class1) {
		Gson gson = new Gson();
		// Gson reads the array into a list of the given bean class via ListType.
		return gson.fromJson(jsonArray.toString(), new ListType(class1));
	}

	private void makeComment2Server() {
		// A blocking progress indicator covers the request; both callbacks hide it.
		Util.showProgress(this, getString(R.string.progress_requesting), false);
		JSONObject requestParams = getMakeCommentParams().getJsonObject();
		LogUtil.d(TAG,"makeComment2Server: requestParams=" + requestParams);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams,TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				Util.hideProgress();
				LogUtil.d(TAG,"makeComment2Server: response=" + result);
				// optString does not throw, so a response without a code field counts as a
				// failure.
				if ("0".equals(result.optString("code"))) {
					Util.toast("生成成功");
				} else {
					Util.toast("生成失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	private JsonRequest getMakeCommentParams() {
		JsonRequest params = new JsonRequest();
		params.put("cmd", "88");
		params.put("action", "14");
		params.put("tid", "0");
		params.put("cid", getApp().getCid());
		params.put("opername", getApp().getMy().getUserName());
		// Sent even when year is empty, unlike the list request, which leaves yearId out.
		params.put("yearId", year);
		params.put("type", "2");
		params.put("sid", getApp().getMy().getSid());
		return params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the detail screen reloads page 1, whatever its result code.
		switch (requestCode) {
			case 1:
				PageNum = 1;
				queryDataByServer();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is keyed by the version prefix plus the class name; onPageEnd in onPause
		// must use the same key to close the page.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
}
