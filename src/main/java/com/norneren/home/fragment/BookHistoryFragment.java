/*
 * Shows a pull-to-refresh list of meal-booking history, queried either by date or by teacher. The
 * query mode is set through newInstance as a Bundle argument and read back in onAttach. init
 * builds the list and adapter in initView and then sends the first request. getParams builds the
 * request and reqeustNetworkData posts it; the response goes to BookMealHistoryAdapter, which
 * reports back through the inherited httpHandler. Pull-down and pull-up both re-request page 1
 * through the same path.
 */
package com.norneren.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.BookMealHistoryAdapter;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class BookHistoryFragment extends LemePLVBaseFragment implements CommonAdapter.CallBack{
	/**
	 * Also forms part of the request tag in reqeustNetworkData.
	 */
	private final String TAG = BookHistoryFragment.class.getSimpleName();
	/**
	 * Page number handed to the adapter with each response; every request path in this class sets
	 * it to 1 first.
	 */
	private int PageNum = 1;
	private int queryType = 0; //0表示按日期, 1表示按老师
	/**
	 * Request "type" value; setArguments(String, String) replaces it.
	 */
	private String type = "1";
	private String opertime;

	/**
	 * Stores the mode under "queryType" for onAttach to read back; for example, newInstance(1)
	 * leads getParams to send action "12".
	 */
	public static BookHistoryFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("queryType", type);
		BookHistoryFragment fragment = new BookHistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Read without a null check, so the fragment must carry arguments, as newInstance
		// provides.
		Bundle args = getArguments();
		queryType = args.getInt("queryType", 0);
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container) {
		// initView must run before the request, because the success callback casts commonAdapter,
		// which initView creates.
		View view = inflater.inflate(R.layout.fragment_security_management, container,false);
		initView(view);
		PageNum = 1;
		reqeustNetworkData();
		return view;
	}

	public void reqeustNetworkData(){
		// Cleared at the start of every request; the pull-up handler reads it to decide whether to
		// reload.
		loadFinish = false;
		JSONObject jsonObject = getParams();
		String s = "按老师查询";
		if (queryType == 0) {
			s = "按日期查询";
		}
		LogUtil.d(TAG, s + ": requestParams=" + jsonObject);
		// The tag includes the mode, so the date and teacher instances post under different tags,
		// such as "BookHistoryFragment_0" and "BookHistoryFragment_1".
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + queryType,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						// The adapter parses the response into BookMealBean items for PageNum and
						// posts the outcome to httpHandler.
						LogUtil.d(TAG, queryType + ": response=" + response);
						((BookMealHistoryAdapter)commonAdapter).handleHttpResult(response, PageNum,
								BookMealBean.class, httpHandler);
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						// Sends the failure to httpHandler so the list leaves its loading state
						// even though no data arrived.
						Util.toast(R.string.error_network_wrong);
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}
				});
	}

	private JSONObject getParams() {
		JsonRequest r = new JsonRequest();
		r.put("cmd", "87");
		// queryType 0 (by date) sends action "5"; any other value (by teacher) sends action "12".
		if (queryType == 0) {
			r.put("action", "5");
		} else {
			r.put("action", "12");
		}
		// tid is fixed at "0"; cid and sid come from the app singleton's current session.
		r.put("tid", "0");
		r.put("cid", LemiApp.getInstance().getCid());// cid
		r.put("sid", LemiApp.getInstance().getMy().getSid());
		// Defaults to "1" unless setArguments was called before the request. opertime stays out
		// of the request until then.
		r.put("type", type);
		r.put("opertime", opertime);
		return r.getJsonObject();
	}

	private void initView(View view) {
		loadingView = find(view, R.id.ly_loading);
		emptyView = find(view, R.id.empty_list_item);

		refreshListView = find(view, R.id.listview);
		commonAdapter = new BookMealHistoryAdapter(mContext, null, R.layout.item_security_management);
		commonAdapter.setCallBack(this);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The "last updated" label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 刷新更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;// 刷新为第一页
				reqeustNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When loadFinish is true, pulling up reloads page 1. Otherwise it only reports
				// that all data is loaded and sends no request.
				if (loadFinish) {
					PageNum = 1;// 刷新为第一页
					reqeustNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}

			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Subtracts the header rows so the index matches the adapter's items; the click is
				// only logged.
				int realPosition = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i("onItemClick: pos=" + realPosition + ",id=" + id);
			}
		});
	}

	/**
	 * This overload does not touch the Bundle. It only sets the request's type and opertime
	 * fields, so call it before init sends the first request.
	 */
	public void setArguments(String type, String opertime) {
		this.type = type;
		this.opertime = opertime;
	}

	/**
	 * Both CommonAdapter.CallBack methods are empty here, so adapter callbacks have no effect.
	 */
	@Override
	public void refresh(int pos) {

	}

	@Override
	public void refresh(int type, int pos) {

	}
}
