/*
 * Shows a class ranking list in a pull-to-refresh list, created through newInstance with a page
 * type and a rank value stored as fragment arguments. init reads those arguments and builds the
 * list and adapter. When type is "1" it also adds a header with the current user's name, class,
 * photo and rank, then requests the first page. Every request posts the same parameter set with
 * the current page number. The adapter parses the reply and reports progress through the shared
 * httpHandler, while pull gestures reset or advance the page.
 */
package com.norneren.school.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.RankAdapter;
import com.norneren.school.bean.RankBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Description: 班级排行榜界面
 */
public class RankFragment extends LemePLVBaseFragment {
	private String TAG = RankFragment.class.getSimpleName();
	/**
	 * Sent as currpage; reset to 1 on pull-down and incremented on pull-up.
	 */
	private int PageNum = 1;
	private String type = "1"; // 1表示我的排名，2表示页面显示的是排行榜列表
	/**
	 * Sent to the server under the key ranger; overwritten from the arguments before any request
	 * is made.
	 */
	private String rank = "1";
	private View detailHeader;
	/**
	 * Only assigned when type is "1"; the success callback repeats that type check before writing
	 * to it, because it stays null otherwise.
	 */
	private TextView tv_expression_detail_rank;

	@Override
	public View init(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_expression, container, false);
		// Arguments must be read first, because initView and the header check below both read
		// type.
		getRankArguments();
		initView(view);
		// The header is added to refreshListView, so it can only be built after initView has
		// assigned it.
		if (type.equals("1")) initHeadView();
		reqeustNetworkData();
		return view;
	}

	// 获取页面类型
	private void getRankArguments() {
		// The fragment must be created through newInstance, since getArguments() is otherwise null
		// and type must be non-null for the equals checks that follow.
		type = getArguments().getString("type");
		rank = getArguments().getString("rank");
	}

	// 传递参数构建新的实例
	public static RankFragment newInstance(String type, String rank) {
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("rank", rank);
		RankFragment fragment = new RankFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// 初始化头部视图
	private void initHeadView() {
		detailHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_expression_detail, null);
		TextView tv_expression_detail_name = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_name);
		TextView tv_expression_detail_cname = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_cname);
		tv_expression_detail_rank = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_rank);
		TextView tv_expression_detail_praise = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_praise);
		ImageView iv_expression_detail_header = (ImageView) detailHeader.findViewById(R.id.iv_expression_detail_header);

		// Draws a shadow of radius 1, offset 2 right and 1 down, behind the rank text.
		tv_expression_detail_rank.setShadowLayer(1, 2, 1, getResources().getColor(R.color.shadow_color));
		tv_expression_detail_name.setText(LemiApp.getInstance().getMy().getUserName());
		tv_expression_detail_cname.setText(LemiApp.getInstance().getMy().getClassname());
		tv_expression_detail_praise.setText(getString(R.string.class_brand_rank));
		// The photo URL gets a size suffix through Util.getSmallPath and is shown through
		// CircleBitmapDisplayer, with the default photo as placeholder.
		ImageLoader.getInstance().displayImage(Util.getSmallPath(LemiApp.getInstance().getMy().getCphotourl(), "@300w_300h_0e_100sh.jpg"), iv_expression_detail_header,
			ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo));

		// Added as a selectable header, so positions reported by the ListView shift by one
		// relative to the adapter's items.
		refreshListView.getRefreshableView().addHeaderView(detailHeader, null, true);
	}

	// 初始化视图
	private void initView(View view) {
		loadingView = (View) find(view, R.id.ly_loading);
		// The ranking-list page (type "2") starts with the loading view hidden.
		if (type.equals("2")) loadingView.setVisibility(View.GONE);
		emptyView = (View) find(view, R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) find(view, R.id.listview);
		// 设置适配器
		commonAdapter = new RankAdapter(mContext, null, R.layout.item_rank);
		// The adapter starts with no data; rows arrive through handleHttpResult in the request
		// callback.
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); // 更新刷新时间

				// Pull-down always restarts from page 1, so the adapter receives page 1 together
				// with the fresh results.
				PageNum = 1;
				reqeustNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared when a request starts, so a second page is not requested
				// while one is in flight; in that case LOAD_ALL_DATA_SUCCESS is sent to
				// httpHandler instead.
				if (loadFinish) {
					PageNum++;
					reqeustNetworkData(); // 上次数据加载完毕 才加载下一页
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS); // 正在加载数据
				}
			}
		});
	}

	// 网络请求数据
	private void reqeustNetworkData() {
		// Marks a request in flight; pull-up will not advance PageNum until this is true again.
		loadFinish = false;
		JSONObject jsonObject = getParams();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				((RankAdapter) commonAdapter).handleHttpResult(response, PageNum, RankBean.class, httpHandler);
				// The header text changes only when the adapter reports a non-empty rank, so a
				// reply without one keeps the previous value.
				if (type.equals("1")) {
					String rank = ((RankAdapter) commonAdapter).getMyRank();
					if (!TextUtils.isEmpty(rank))
						tv_expression_detail_rank.setText(rank);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				// The toast is skipped once the fragment is detached, but the failure message is
				// still sent to httpHandler either way.
				if (isAdded())
					Util.toast(R.string.error_network_wrong);
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	// 获取请求参数
	private JSONObject getParams() {
		// Combines fixed command fields, the class and user ids held by LemiApp, and this page's
		// type, rank and page number; the page number is sent as a string.
		JsonRequest req = new JsonRequest();
		req.put("cmd", "70");
		req.put("action", ActionUtils.ACTION_CLASS_BRAND_RANK);
		req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
		req.put("tid", "0");
		req.put("sid", ((LemiApp) mContext.getApplicationContext()).getMy().getSid());
		req.put("currpage", "" + PageNum);
		req.put("type", type);
		req.put("ranger", rank);
		req.put("classid", ((LemiApp) mContext.getApplicationContext()).getMy().getClassid());
		return req.getJsonObject();
	}

}
