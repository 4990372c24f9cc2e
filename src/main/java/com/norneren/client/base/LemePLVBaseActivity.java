/*
 * Adds to LemeBaseActivity the view-state handling for a pull-to-refresh list: loading, empty and
 * list views whose visibility changes on messages posted to httpHandler. Work sends one of the
 * four HttpReseltCode values, and the handler runs the matching method on the thread that
 * constructed the activity. loadFinish records whether the first load completed. canHideListView
 * decides whether an empty or failed load may hide the list. Every view is null-checked, except
 * that loadAllDataSuccessByHandler needs refreshView to be set.
 */
package com.norneren.client.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带PullToRefreshListView适配器的activity
 */
public class LemePLVBaseActivity extends LemeBaseActivity {
	protected View loadingView;
	protected View emptyView;
	/**
	 * 下拉刷新控件
	 */
	protected PullToRefreshListView refreshView;
	protected AbsListView absListView;
	protected CommonAdapter<?> commonAdapter;
	/**
	 * 所有数据是否已经加载完毕
	 */
	protected boolean loadFinish;
	/**
	 * 是否允许隐藏列表, 当为true时, 只有当gridview或listview没有数据的情况下才隐藏; 为false时始终显示列表
	 */
	protected boolean canHideListView = true;

	protected HttpHandler httpHandler = new HttpHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity in
	 * memory. Messages that arrive after it is collected are dropped.
	 */
	public static class HttpHandler extends Handler {
		WeakReference<LemePLVBaseActivity> reference;

		public HttpHandler(LemePLVBaseActivity baseActivity) {
			reference = new WeakReference<LemePLVBaseActivity>(baseActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			LemePLVBaseActivity activity = reference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case HttpReseltCode.LOAD_COMPLETE:
				activity.loadComplete();
				break;
			case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
				activity.loadRefreshDataFailByHandler();
				break;
			case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
				activity.loadAllDataSuccessByHandler();
				break;
			case HttpReseltCode.LOAD_CHECK:
				activity.checkListItemCount();
				break;
			default:
				break;
			}
		}

	}


	/**
	 * The cast is unchecked and takes the type the caller assigns; a wrong type fails with
	 * ClassCastException at the call site.
	 */
	protected final <E> E find(View root, int viewResId) {
		return (E) root.findViewById(viewResId);
	}

	/**
	 * These are the msg.what codes understood by httpHandler; any other code is ignored.
	 */
	public interface HttpReseltCode {
		int LOAD_COMPLETE = 4096;
		int LOAD_REFRESH_DATA_FAIL = 4097;
		int LOAD_ALL_DATA_SUCCESS = 4098;
		int LOAD_CHECK = 4099;
	}

	/**
	 * 首次加载完成
	 *
	 */
	protected void loadComplete() {
		// Every view is null-checked here, so subclasses may leave refreshView or loadingView
		// unset.
		loadFinish = true;
		if (refreshView != null)
			refreshView.onRefreshComplete();

		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	/**
	 * 刷新数据失败
	 *
	 */
	protected void loadRefreshDataFailByHandler() {
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		// The empty view replaces the list only when canHideListView is true; otherwise the list
		// stays visible after a failure.
		if (canHideListView) {
			if (emptyView != null)
				emptyView.setVisibility(View.VISIBLE);
			if (refreshView != null)
				refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * 没有更多数据
	 *
	 */
	protected void loadAllDataSuccessByHandler() {
		loadFinish = false;
		Util.toast(R.string.all_data_has_been_loaded);
		// refreshView must be non-null here, because it is used before the null check below.
		refreshView.onRefreshComplete();
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
		if (refreshView != null)
			refreshView.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查是否是否应该显示刷新列表, 当数据listview或者gridview没有数据时展示emptyView
	 */
	protected void checkListItemCount() {
		// Does nothing until commonAdapter is set. Example: with canHideListView true and
		// getCount() 0, emptyView shows and refreshView and absListView hide; with 3 items all
		// three are reversed. With canHideListView false the list shows even at 0 items, and
		// absListView is left as it is.
		if (commonAdapter != null) {
			if (!canHideListView) {
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
				if (refreshView != null)
					refreshView.setVisibility(View.VISIBLE);
			} else if (commonAdapter.getCount() == 0) {
				if (emptyView != null)
					emptyView.setVisibility(View.VISIBLE);
				if (refreshView != null)
					refreshView.setVisibility(View.GONE);
				if (absListView != null)
					absListView.setVisibility(View.GONE);
			} else {
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
				if (refreshView != null)
					refreshView.setVisibility(View.VISIBLE);
				if (absListView != null)
					absListView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void saveToData(String name, String value) {
		getApp().setSharedPreferencesValues(name, value);
	}

	/**
	 * @param date
	 * @param timeFrmat
	 * @return 按实际格式输出时间
	 */
	public static String getTime(Date date, String timeFrmat) {
		// A new formatter is built on each call, using the default locale; an invalid pattern
		// throws IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(timeFrmat);
		return format.format(date);
	}
}
