/*
 * Fragment version of the pull-to-refresh list base. A subclass builds its layout in init, which
 * onCreateView stores as rootView, and assigns loadingView, emptyView, refreshListView and
 * commonAdapter itself. Posting an HttpReseltCode to httpHandler switches these views between the
 * loading, list and empty states, and unknown codes go to handleMessageDefault. mContext keeps the
 * host context from onAttach. Every state method uses refreshListView without a null check, so it
 * must be assigned before any known code is posted.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.lang.ref.WeakReference;

/**
 * 控制 emptyview 和  listview 的显示 ，
 * 使用loadFinish 判断 数据是否成功加载完毕
 */
public abstract class LemePLVBaseFragment extends Fragment{
	protected View loadingView;
	protected View emptyView;
	/** 下拉刷新控件 */
	protected PullToRefreshListView refreshListView;
	protected CommonAdapter commonAdapter;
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
	 * The fragment is held weakly. Each known code is skipped once the fragment has been
	 * collected, but unknown codes still reach handleMessageDefault.
	 */
	public static class HttpHandler extends Handler {
		WeakReference<LemePLVBaseFragment> reference;
		public HttpHandler(LemePLVBaseFragment baseFragment) {
			reference = new WeakReference<LemePLVBaseFragment>(baseFragment);
		}
		@Override
		public void handleMessage(Message msg) {
			LemePLVBaseFragment fragment = reference.get();
			switch (msg.what) {
			case HttpReseltCode.LOAD_COMPLETE:
				if (fragment != null) fragment.loadComplete();
				break;
			case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
				if (fragment != null) fragment.loadRefreshDataFailByHandler();
				break;
			case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
				if (fragment != null) fragment.loadAllDataSuccessByHandler();
				break;
			case HttpReseltCode.LOAD_CHECK:
				if (fragment != null) fragment.checkListItemCount();
				break;
			default:
				// handleMessageDefault is static, so this call is bound to the empty base version;
				// a subclass method with the same signature hides it rather than overriding it.
				handleMessageDefault(msg);
				break;
			}
		}
	}


	/**
	 * Inflates and returns the fragment's layout; it runs every time the view is created.
	 */
	public abstract View init(LayoutInflater inflater, ViewGroup container);

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is replaced each time the fragment's view is recreated.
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
	 * getActivity() is null while the fragment is detached, so this works only when the fragment
	 * is attached.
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
		// refreshListView must be set here, while loadingView is optional.
		loadFinish = true;
		refreshListView.onRefreshComplete();
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	/**
	 * 刷新数据失败
	 */
	protected void loadRefreshDataFailByHandler() {
		// The list is hidden on failure in every case; emptyView and loadingView are optional.
		refreshListView.setVisibility(View.GONE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (emptyView != null)
			emptyView.setVisibility(View.VISIBLE);
	}

	/** 没有更多数据 */
	protected void loadAllDataSuccessByHandler() {
		loadFinish = false;
		Util.toast(R.string.all_data_has_been_loaded);
		refreshListView.onRefreshComplete();
		refreshListView.setVisibility(View.VISIBLE);
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
	}

	/** 检查是否是否应该显示刷新列表, 当数据listview或者gridview没有数据时展示emptyView */
	protected void checkListItemCount() {
		// A null adapter falls to the else branch and shows the list, so only a set adapter with 0
		// items shows emptyView.
		if (commonAdapter != null && commonAdapter.getCount() == 0) {
			if (emptyView != null)
				emptyView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
		} else {
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false and shows the no-connection toast when Util reports no network for the host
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
