/*
 * Shows the replies to one item, identified by the "id" extra from newInstance, together with the
 * count of replies loaded. onCreateView builds the list and calls fetchData if the network check
 * passes. The POST query from doQuery carries masterid and the current page, and the response goes
 * through showData and parseRows into the inherited mRowsTotal. Paging follows the inherited
 * isUpFresh, isDownFresh and isFresh flags with mPageNum. A failed request ends the refresh and
 * shows a network error toast while the fragment is attached.
 */
package com.norneren.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.more.adapter.PublishReplyAdapter;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.fragment.SingleFragment;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishReplyFragment extends SingleFragment {
	private PublishReplyAdapter adapter;

	private static final String TAG = PublishReplyFragment.class.getSimpleName();

	/**
	 * Id of the item whose replies are listed; null if the fragment has no arguments.
	 */
	private String masterid;
	private TextView mReply;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			masterid=bundle.getString("id");

		}
	}

	public static PublishReplyFragment newInstance(Intent argument) {
		Bundle bundle = new Bundle();
		bundle.putString("id", argument.getStringExtra("id"));
		PublishReplyFragment publishReplyFragement = new PublishReplyFragment();
		publishReplyFragement.setArguments(bundle);
		return publishReplyFragement;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.ly_more_publish_reply, null);
		mLoadingView = view.findViewById(R.id.ly_loading);
		empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);
		mReply = (TextView) view.findViewById(R.id.tv_publish_reply_total);

		adapter=new PublishReplyAdapter(getActivity(),mRowsTotal, R.layout.adviceitem);

		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);

		// 添加刷新界面
		initIndicator(mListView);
		initRefreshListener(mListView);

		if (checkNetState()) {
			fetchData();
		}
		return view;
	}

	@Override
	public void fetchData() {

		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());

		String url = "http://www.server.example/jsonclient";
		String tag="41";
		MyRequest.requestPost(url, request, tag, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				mLoadingView.setVisibility(View.GONE);
				showData(response.toString());
				// Shows how many replies are loaded so far, not a server total.
				mReply.setText(String.valueOf(mRowsTotal.size()));

			}

			@Override
			public void onMyError(VolleyError error) {
				mLoadingView.setVisibility(View.GONE);
				finishRefresh();
				// The toast is shown only while the fragment is attached to an activity.
				if (isAdded()) {
					Util.toast(R.string.error_network_wrong);
				}
				LogUtil.d(TAG, error);
			}
		});
	}

	/**
	 * Pull-up moves page 1 to 2, and moves a later page only when the last parsed rows were
	 * non-empty; pull-down, checked last, forces page 1. For example, on page 2 after an empty
	 * last page, a pull-up asks for page 2 again.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "2");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("masterid",masterid);
		if (isUpFresh) {
				if (mPageNum==1) {
					mPageNum++;
				} else {
					if (rows.size() != 0) {
						mPageNum++;
					}
			}
		}
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}


		protected void showData(String response) {
		try {

			JSONObject jo = new JSONObject(response);
			// Any code other than "0" leaves the rows as they are and only ends the refresh; a
			// missing code key throws and is caught below.
			if ("0".equals(jo.getString("code"))) {

					// A missing or empty body yields an empty row list, which still clears the
					// list on page 1.
					if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
						JSONArray ja = jo.getJSONArray("body");
						rows = parseRows(ja);
					}else {
						rows = parseRows(null);
					}
					if (rows != null) {
						if(mPageNum==1){
							mRowsTotal.clear();
						}
						// pos is the index of the first new row, used below to scroll a pull-up to
						// the new rows.
						pos = mRowsTotal.size();
						mRowsTotal.addAll(rows);
						adapter.bindData(mRowsTotal);
					}

				if(mPageNum==1){
					mListView.setAdapter(adapter);
					initList();
					adapter.notifyDataSetChanged();
				}
				if (isFresh) {
					mListView.onRefreshComplete();
					// 下拉刷新，回到第一页
					if (isDownFresh) {
						mListView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					// 如果是上拉，则定位到以前的位置
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						// Puts the first new row 40 pixels from the top of the list.
						mListView.getRefreshableView().setSelectionFromTop(pos, 40);
						if(rows.size()==0){
							Toast.makeText(getActivity(),getResources().getString(R.string.error_no_more_data), Toast.LENGTH_SHORT).show();
						}

						isUpFresh = false;
					}

					isFresh = false;
				}
			} else {
				finishRefresh();
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
			finishRefresh();

		}

	}


	/**
	 * Maps each body object to id, opername, opertime, content, url and cphotourl. All but url are
	 * read with getString, so an entry missing any of them throws, is logged and is left out; url
	 * defaults to an empty string.
	 */
	public  List<HashMap<String,String>> parseRows(JSONArray ja){
		List<HashMap<String,String>> listvalue=new ArrayList<HashMap<String, String>>();

		if(ja!=null){
			for(int i=0;i<ja.length();i++){
				try {
					JSONObject json=ja.getJSONObject(i);
					HashMap<String,String> hash=new HashMap<String,String>();
					hash.put("id", json.getString("id"));
					hash.put("opername",json.getString("opername"));
					hash.put("opertime",json.getString("opertime"));
					hash.put("content",json.getString("content"));
					hash.put("url",json.optString("url"));
					hash.put("cphotourl",json.getString("cphotourl"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("announce", ex);
				}
			}
			if(!listvalue.isEmpty()){
				// Orders newest first by string comparison of opertime, which follows time order
				// only for fixed-width time strings.
				Collections.sort(listvalue, new Comparator< HashMap<String,String>>() {
					@Override
					public int compare( HashMap<String,String> object1,  HashMap<String,String> object2) {
						return object2.get("opertime").compareTo(object1.get("opertime"));
					}
				});
			}
		}
		return listvalue;
	}
}
