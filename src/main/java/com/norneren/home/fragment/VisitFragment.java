/*
 * Shows one page-loaded list of visit records for the state tab given by the type argument,
 * fetched with command 83. Pulling down reloads from page 1, and pulling up asks for the next page
 * only after the previous load has finished. The adapter parses each response and reports the
 * result through httpHandler. Row buttons reach this fragment through refresh(type, pos), which
 * either approves or rejects the record or shares its QR code link. After a successful approval or
 * rejection, the row is removed here and VisitManagerActivity is asked to refresh.
 */
package com.norneren.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.activity.VisitAddActivity;
import com.norneren.home.activity.VisitManagerActivity;
import com.norneren.home.adapter.VisitManagerAdapter;
import com.norneren.home.bean.VisitBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitFragment extends LemePLVBaseFragment implements CommonAdapter.CallBack, View.OnClickListener {
	private static final String TAG = "VisitFragment";
	/**
	 * One-based page number, sent as currpage. It goes back to 1 on pull-down, on onDataChange,
	 * and from onResume or onPageSelected when the list is empty. Only a finished pull-up
	 * increases it.
	 */
	private int PageNum = 1;
	/** 0未确认，1已确认，2已拒绝 */
	private int type = 0;
	private ImageView show_menu_dialog_iv;
	
	private List<VisitBean> visitBeanList;
	/**
	 * The row being acted on, set in refresh(type, pos). getCheckParams and getDeleteParams add
	 * its id only when it is not null.
	 */
	private VisitBean bean;

	// 0未确认，1已确认，2已拒绝
	public static VisitFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		VisitFragment fragment = new VisitFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_classbrand_album,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		show_menu_dialog_iv = (ImageView) find(view, R.id.iv_show_menu_dialog);
		show_menu_dialog_iv.setOnClickListener(this);
		loadingView = (View) find(view, R.id.ly_loading);
		emptyView = (View) find(view, R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) find(view, R.id.listview);
		// Starts with no data; rows arrive when the adapter handles the first response.
		commonAdapter = new VisitManagerAdapter(mContext, null, R.layout.item_visit_manager);
		((VisitManagerAdapter) commonAdapter).setCallBack(this);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Setting the page back to 1 makes the next request ask for the first page
						// again.
						PageNum = 1;
						reqeustNetworkData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						if (loadFinish) {
							// While a request is still running, loadFinish is false. In that case
							// no request is sent and LOAD_ALL_DATA_SUCCESS is posted to
							// httpHandler instead.
							PageNum = PageNum + 1;
							reqeustNetworkData();
						} else
							httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
					}
				});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// listView带头部，点击位置需减去头部数量
				int realPosition = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i(TAG, "onItemClick: pos=" + realPosition + ",id=" + id);

				// Taps on header views give a negative position and are ignored. For example, with
				// one header, list position 3 maps to row 2.
				if (realPosition >= 0) {
					VisitBean bean = (VisitBean) commonAdapter.getItem(realPosition);
					// Only records whose oper is "2" open the edit screen. The row index is passed
					// along with the bean.
					if (bean.getOper().equals("2")) {
						VisitAddActivity.navigation(getActivity(), bean, realPosition);
					} else {
						Util.toast("\u53ea\u80fd\u4fee\u6539\u6dfb\u52a0\u7684\u6765\u8bbf");
					}
				}
			}
		});
	}

	private void reqeustNetworkData() {
		// Marks a load as running, which holds back pull-up paging until the flag is set again.
		loadFinish = false;
		
		JSONObject jsonObject = getParams();
		LogUtil.d(TAG, "type=" + type + ",requestNetworkData: requestParams="
				+ jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_"
				+ type, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				// handleHttpResult receives the current PageNum together with httpHandler, so it
				// must not change while the request is pending.
				LogUtil.d(TAG, "type=" + type + ",onMySuccess: response="
						+ response);
				((VisitManagerAdapter) commonAdapter).handleHttpResult(response, PageNum, VisitBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				// On failure the loading view is hidden and LOAD_REFRESH_DATA_FAIL is posted, even
				// when the fragment is detached; only the toast depends on isAdded.
				loadingView.setVisibility(View.GONE);
				error.printStackTrace();
				if (isAdded())
					Util.toast(R.string.error_network_wrong);
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}
	
	private JSONObject getParams() {

		JsonRequest req = new JsonRequest();
		req.put("cmd", "83");
		req.put("action", ActionUtils.ACTION_ONE);
		req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		req.put("tid", "0");
		// Page and state are sent as strings. For example, page 2 on tab 1 gives currpage "2" and
		// state "1".
		req.put("currpage", "" + PageNum);
		req.put("state", String.valueOf(type));
		return req.getJsonObject();
	}

	@Override
	public void onResume() {
		super.onResume();
		type = getArguments().getInt("type");
		LogUtil.d(TAG, "onResume: type=" + type);
		// Pages reset and a request is made only when the list is empty; the rows already loaded
		// stay.
		if (commonAdapter != null && commonAdapter.getCount() == 0) {
			PageNum = 1;
			reqeustNetworkData();
		}
		// Runs on every resume, so the add button comes back after onClick hid it to open the add
		// screen.
		show_menu_dialog_iv.setVisibility(View.VISIBLE);
	}

	public void onPageSelected() {
		// A request is sent only when the list is empty, with the loading view shown first.
		if (commonAdapter.getCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			PageNum = 1;
			reqeustNetworkData();
		}
	}
	
	@Override
	public void refresh(int pos) {
		
	}
	
	@Override
	public void refresh(int type, int pos) {
		visitBeanList = (List<VisitBean>) commonAdapter.getDatas();
		// The bean is stored before any request, so that getCheckParams can read its id.
		bean = visitBeanList.get(pos);
		switch (type) {
		/** 拒绝 */
		case R.id.tv_refuse:
			// Refuse sends state "2" and agree sends "1".
			sumbitCheckQue("2", pos);
			break;
			/** 同意 */
		case R.id.tv_agree:
			sumbitCheckQue("1", pos);
			break;
		/** 二维码分享 */
		case R.id.tv_share_erwei:
			// The QR code URL is used as the share image, title link, link and site link.
			onekeyShare(bean.getQrcode(), "\u4e2a\u4eba\u9884\u7ea6\u4fe1\u606f");
			break;
			
			default:
				break;
		}
	}
	
	/**
	 * 提交来访审核接口
	 */
	private void sumbitCheckQue(final String checkType, final int pos) {
		Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
		
		JSONObject jsonObject = getCheckParams(checkType);
		
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + type, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				try {
					if (response.getString("code").equals("0")) {
						// pos was fixed when the request was made, so it must still point at the
						// same row when the reply arrives.
						visitBeanList.remove(pos);
						commonAdapter.notifyDataSetChanged();
						// The activity is asked to refresh only while the fragment is attached.
						if (getActivity() != null)
							((VisitManagerActivity) getActivity()).refreshData();
						Util.toast(R.string.operate_suceefully);
					} else {
						Util.toast(R.string.operate_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toast(R.string.operate_failed);
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				if(isAdded())
					Util.toast(R.string.error_network_wrong);
			}
		});
		
	}
	
	private JSONObject getCheckParams(String checkType) {
		
		JsonRequest req = new JsonRequest();
		req.put("cmd", "83");
		// Same command as the list request but a different action, sending the chosen state for
		// one record.
		req.put("action", ActionUtils.ACTION_PUBLISH_PRIZE);
		req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
		req.put("tid", "0");
		req.put("state", checkType);
		if(bean != null){
			req.put("id", bean.getId());
		}
		return req.getJsonObject();
	}
	
	
	
	
	private void sumbitDeleteQus(final int position) {
		Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
		
		JSONObject jsonObject = getDeleteParams();
		
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				try {
					if (response.getString("code").equals("0")) {
						List<VisitBean> list = (List<VisitBean>) commonAdapter.getDatas();
						// Removes the row at the position passed in; the deleted record's id came
						// from the bean field.
						list.remove(position);
						commonAdapter.notifyDataSetChanged();
						((VisitManagerActivity) getActivity()).refreshData();
						Util.toast(R.string.del_successfully);
					} else {
						Util.toast(R.string.del_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toast(R.string.del_failed);
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				if(isAdded())
					Util.toast(R.string.error_network_wrong);
			}
		});
		
	}
	
	private JSONObject getDeleteParams() {
		
		JsonRequest req = new JsonRequest();
		// Command 70 with a delete action; the id is sent only when a bean has been chosen.
		req.put("cmd", "70");
		req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_DELETE);
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", "0");
		if (bean != null) {
			req.put("id", bean.getId());
		}
		return req.getJsonObject();
	}
	
	public void onDataChange() {
		// Shows the loading view and reloads from the first page.
		loadingView.setVisibility(View.VISIBLE);
		PageNum = 1;
		reqeustNetworkData();
	}
	
	/** 替换指定位置的显示数据 */
	public void refreshThisData(int position, VisitBean visitBean) {
		List<VisitBean> beans = (List<VisitBean>) commonAdapter.getDatas();
		// Replaces the row in place, so position must be a valid index in the adapter's list.
		beans.set(position, visitBean);
		commonAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 一键分享功能
	 */
	private void onekeyShare(String shareurl, String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("\u9884\u7ea6\u6765\u8bbf");
		oks.setText(content);
		oks.setImageUrl(shareurl);
		oks.setTitleUrl(shareurl);
		oks.setUrl(shareurl);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareurl);

		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();

		oks.disableSSOWhenAuthorize();

		oks.show(getActivity());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/** 添加来访 */
		case R.id.iv_show_menu_dialog:
			// The add button stays hidden until onResume shows it again; request code 1 marks this
			// launch.
			show_menu_dialog_iv.setVisibility(View.GONE);
			startActivityForResult(new Intent(getActivity(), VisitAddActivity.class), 1);
			getActivity().overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;

		default:
			break;
		}

	}
	
}
