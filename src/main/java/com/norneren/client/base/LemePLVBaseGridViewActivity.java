/*
 * Grid version of the list base activity. Messages posted to httpHandler switch a
 * PullToRefreshGridView, a loading view and an empty view between states, and loadFinish tracks
 * whether the first load completed. It also reads and writes string values through LemiApp's
 * shared-preferences helpers. loadingView, emptyView and commonAdapter are used without null
 * checks, so subclasses must assign each one that the messages they send will touch.
 */
package com.norneren.client.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.lang.ref.WeakReference;

/**
 * 带PullToRefreshGridView适配器的activity
 */
public class LemePLVBaseGridViewActivity extends LemeBaseActivity {
	protected View loadingView;
	protected View emptyView;
	/** 下拉刷新控件 */
	protected PullToRefreshGridView refreshView;
	protected AbsListView absListView;
	protected CommonAdapter<?> commonAdapter;
	/** 所有数据是否已经加载完毕 */
	protected boolean loadFinish;

	protected HttpHandler httpHandler = new HttpHandler(this);

	/**
	 * Drops messages once the activity has been collected, and ignores codes it does not know.
	 */
	public static class HttpHandler extends Handler {
		WeakReference<LemePLVBaseGridViewActivity> reference;
		public HttpHandler(LemePLVBaseGridViewActivity baseActivity) {
			reference = new WeakReference<LemePLVBaseGridViewActivity>(baseActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			LemePLVBaseGridViewActivity activity = reference.get();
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
	protected final <E> E find(View root, int viewResId) {
		return (E) root.findViewById(viewResId);
	}
	public interface HttpReseltCode {
		int LOAD_COMPLETE = 4096;
		int LOAD_REFRESH_DATA_FAIL = 4097;
		int LOAD_ALL_DATA_SUCCESS = 4098;
		int LOAD_CHECK = 4099;
	}

	/** 首次加载完成  */
	protected void loadComplete() {
		// loadingView must be set before this message arrives, because it is not null-checked.
		loadFinish = true;
		if (refreshView != null)
			refreshView.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 刷新数据失败
	 */
	protected void loadRefreshDataFailByHandler() {
		// Unlike loadComplete, this leaves loadingView unchanged, and emptyView must already be
		// set.
		emptyView.setVisibility(View.VISIBLE);
		if (refreshView != null)
			refreshView.setVisibility(View.GONE);
	}

	/** 没有更多数据 */
	protected void loadAllDataSuccessByHandler() {
		loadFinish = false;
		Util.toast(R.string.all_data_has_been_loaded);

		// refreshView is used here before its null check, so it must already be assigned.
		refreshView.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		if (refreshView != null)
			refreshView.setVisibility(View.VISIBLE);
	}

	/** 检查是否是否应该显示刷新列表, 当数据listview或者gridview没有数据时展示emptyView */
	protected void checkListItemCount() {
		// Example: 0 items shows emptyView and hides refreshView and absListView, and any positive
		// count reverses all three. commonAdapter must be set before this runs.
		if (commonAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (refreshView != null)
				refreshView.setVisibility(View.GONE);
			if (absListView != null)
				absListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			if (refreshView != null)
				refreshView.setVisibility(View.VISIBLE);
			if (absListView != null)
				absListView.setVisibility(View.VISIBLE);
		}
	}

	protected void saveToData(String name, String value) {
		getApp().setSharedPreferencesValues(name, value);
	}


	/**
	 * Reads back through the same LemiApp helper pair that saveToData writes through.
	 */
	protected String loadLocalData(String name, String value) {
		return getApp().getSharedPreferencesValues(name, value);
	}

}
