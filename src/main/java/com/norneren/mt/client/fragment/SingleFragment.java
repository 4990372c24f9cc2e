/*
 * Base list fragment that ties a pull-to-refresh list to shared refresh flags and to empty-state
 * handling. initIndicator sets the gesture labels. initRefreshListener makes both pull gestures
 * set isFresh plus a direction flag and then call fetchData. finishRefresh later stops the spinner
 * and clears those flags. initList chooses between the list and the empty view from rows, so
 * mListView, empty and rows must be assigned before it runs, and preference reads and writes go
 * through the app instance.
 */
package com.norneren.mt.client.fragment;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleFragment extends Fragment {
	
	protected PullToRefreshListView mListView;
	protected View mLoadingView;
	protected RelativeLayout empty;
	
	protected int pos = 0;
	
	//页面请求数据最新的页数
	protected static int mPageNum = 1;
	/**
	 * Null until assigned, which initList treats the same as an empty result.
	 */
	protected List<HashMap<String, String>> rows;
	protected List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	
	/**
	 * 刷新标记：普通的接口请求
	 * */
	protected boolean isFresh = false;
	
	/**
	 * 下拉刷新标记<br>
	 * 上拉加载更多标记<p>
	 * */
	protected boolean isDownFresh = false;
	protected boolean isUpFresh = false;
	
	/**
	 * Needs the fragment attached, since getActivity supplies every string. The first proxy covers
	 * the pull-down header and the second the pull-up footer, and both share the refreshing and
	 * release labels.
	 */
	public void initIndicator(PullToRefreshListView ptrLv) {
		ILoadingLayout proxy = ptrLv.getLoadingLayoutProxy(true, false);
		proxy.setTextTypeface(Typeface.DEFAULT);
		proxy.setPullLabel(getActivity().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getActivity().getString(R.string.refreshing));
		proxy.setReleaseLabel(getActivity().getString(R.string.xlistview_footer_hint_ready));
		
		proxy = ptrLv.getLoadingLayoutProxy(false, true);
		proxy.setTextTypeface(Typeface.DEFAULT);
		proxy.setPullLabel(getActivity().getString(R.string.xlistview_header_hint_up));
		proxy.setRefreshingLabel(getActivity().getString(R.string.refreshing));
		proxy.setReleaseLabel(getActivity().getString(R.string.xlistview_footer_hint_ready));
	}
	
	/**
	 * Both directions call the same fetchData, so the fetch must read isDownFresh or isUpFresh to
	 * decide whether to reload or append. The flags stay set until finishRefresh clears them.
	 */
	public void initRefreshListener(final PullToRefreshListView ptrLv) {
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the time of this pull as the header's last-updated text, with abbreviated
				// date and time in the device locale.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isFresh = true;//普通的接口请求
				isDownFresh = true;//下拉刷新标记
				
				fetchData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isFresh = true;//普通的接口请求
				isUpFresh = true;//上拉加载更多标记
				
				fetchData();
			}
		});
	}
	
	/**
	 * Empty here, so a pull only sets the flags unless a subclass overrides this method.
	 */
	protected void fetchData(){
		
	}
	
	protected void saveToData(String key,String value){
		LemiApp.getInstance().setSharedPreferencesValues(key, value);
	}
	
	/**
	 * Any non-empty rows shows the list. Null or empty rows hide the list and put the not-found
	 * message into the empty view's text.
	 */
	protected void initList() {
		if (rows != null && !rows.isEmpty()) {
			mListView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		} else {
			((TextView) empty.findViewById(R.id.empty_text)).setText(R.string.sorry_not_find_result);
			empty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	/** Ends a refresh in progress and clears its flags, as after a failed or refused answer. */
	protected void finishRefresh() {
		// onRefreshComplete runs only when a pull started the request, so loads that did not come
		// from a gesture leave the list's refreshing state alone.
		if (isFresh) {
			mListView.onRefreshComplete();
		}
		isDownFresh = false;
		isUpFresh = false;
		isFresh = false;
	}
	
	/**
	 * Returns false and shows a toast when offline, so callers can return early before building a
	 * request.
	 */
	protected boolean checkNetState() {
		if (!Util.isNetWorkAvailable(getActivity())) {
			Util.toast(R.string.no_connection);
			return false;
		} else {
			return true;
		}
	}
	
	protected String loadLocalData(String key,String defaultValue){
		return LemiApp.getInstance().getSharedPreferencesValues(key, defaultValue);
	}

}
