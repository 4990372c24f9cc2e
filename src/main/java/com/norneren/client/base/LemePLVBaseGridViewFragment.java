/*
 * Fragment base for a pull-to-refresh grid. A subclass builds its layout in init, which
 * onCreateView keeps as rootView, and assigns loadingView, emptyView, refreshView and
 * commonAdapter. Posting an HttpReseltCode to httpHandler moves the views between the loading,
 * grid and empty states, and loadFinish records whether the first load finished. mContext holds
 * the host context from onAttach. refreshView is used without a null check in every state method,
 * so it must be set before any known code is posted.
 */
package com.norneren.client.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.lang.ref.WeakReference;

/**
 * 控制 emptyview 和  gridview 的显示 ，
 * 使用loadFinish 判断 数据是否成功加载完毕
 */
public abstract class LemePLVBaseGridViewFragment extends Fragment{
	protected View loadingView;
	protected View emptyView;
	/** 下拉刷新控件 */
	protected PullToRefreshGridView refreshView;
	protected CommonAdapter<?> commonAdapter;
	/** 所有数据是否已经加载完毕 */
	protected boolean loadFinish;
	protected HttpHandler httpHandler = new HttpHandler(this);
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}
	/**
	 * A collected fragment drops every message, unknown codes included, before anything is
	 * dispatched.
	 */
	public static class HttpHandler extends Handler {
		WeakReference<LemePLVBaseGridViewFragment> reference;
		public HttpHandler(LemePLVBaseGridViewFragment baseFragment) {
			reference = new WeakReference<LemePLVBaseGridViewFragment>(baseFragment);
		}
		@Override
		public void handleMessage(Message msg) {
			LemePLVBaseGridViewFragment fragment = reference.get();
			if (fragment == null)
				return;
			switch (msg.what) {
				case HttpReseltCode.LOAD_COMPLETE:
					fragment.loadComplete();
					break;
				case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
					fragment.loadRefreshDataFailByHandler();
					break;
				case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
					fragment.loadAllDataSuccessByHandler();
					break;
				case HttpReseltCode.LOAD_CHECK:
					fragment.checkListItemCount();
					break;
				default:
					// The static call always runs this class's empty version; a subclass method
					// with the same signature hides it rather than overriding it.
					handleMessageDefault(msg);
					break;
			}
		}
	}


	/**
	 * Builds and returns the fragment's layout; it is called from onCreateView for every view
	 * creation.
	 */
	public abstract View init(LayoutInflater inflater, ViewGroup container);

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is overwritten whenever the view is recreated.
		rootView =  init(inflater, container);
		return rootView;
	}

	protected View rootView;
	public interface HttpReseltCode {
		int LOAD_COMPLETE = 4096;
		int LOAD_REFRESH_DATA_FAIL = 4097;
		int LOAD_ALL_DATA_SUCCESS = 4098;
		int LOAD_CHECK = 4099;
	}
	/**
	 * Needs the fragment to be attached, because getActivity() returns null otherwise.
	 */
	protected String getMyString(int resId){
		return getActivity().getResources().getString(resId);
	}
	protected final <E> E find(View root, int viewResId) {
		return (E) root.findViewById(viewResId);
	}

	/**
	 * 处理其他消息，默认不做处理
	 * @param msg
	 */
	protected static  void handleMessageDefault(Message msg){

	}

	/**
	 * 首次加载完成
	 */
	protected void loadComplete() {
		// loadingView is optional here, but refreshView is not.
		loadFinish = true;
		refreshView.onRefreshComplete();
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	/**
	 * 刷新数据失败
	 */
	protected void loadRefreshDataFailByHandler() {
		// The grid is hidden on every failure, and the empty view shows only if one was assigned.
		refreshView.setVisibility(View.GONE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (emptyView != null)
			emptyView.setVisibility(View.VISIBLE);
	}

	/** 没有更多数据 */
	protected void loadAllDataSuccessByHandler() {
		loadFinish = false;
		Util.toast(R.string.all_data_has_been_loaded);
		refreshView.onRefreshComplete();
		refreshView.setVisibility(View.VISIBLE);
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
	}

	/** 检查是否是否应该显示刷新列表, 当数据listview或者gridview没有数据时展示emptyView */
	protected void checkListItemCount() {
		// A null adapter takes the else branch and shows the grid; emptyView appears only for a
		// set adapter with 0 items.
		if (commonAdapter != null && commonAdapter.getCount() == 0) {
			if (emptyView != null)
				emptyView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		} else {
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false and shows the no-connection toast when Util finds no network for the host
	 * activity.
	 */
	private boolean checkNetState() {
		boolean netstate = true;
		if (!Util.isNetWorkAvailable(getActivity())) {
			netstate = false;
			Util.toast(R.string.no_connection);
		}
		return netstate;
	}
}
