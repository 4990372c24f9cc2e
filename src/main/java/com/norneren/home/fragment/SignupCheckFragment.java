/*
 * Shows one tab of a signup review screen: a type of 0 lists the unreviewed signups held in
 * mNoCheckBean, and any other type lists the reviewed ones in mIsCheckBean. Both lists are taken
 * from the hosting SignupCheckActivity, and the adapter is bound to one of them the first time
 * onResume runs. The user ticks rows and taps agree or refuse. The selected ids are then posted
 * with a flag, and on success each matching bean is moved into the reviewed list. The fragment
 * then tells the activity to leave edit mode and refresh.
 */
package com.norneren.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseSignupBean;
import com.norneren.home.activity.SignupCheckActivity;
import com.norneren.home.adapter.SignupCheckAdapter;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupCheckFragment extends LemePLVBaseFragment implements View.OnClickListener {
	private static final String TAG = "SignupCheckFragment";
	/**
	 * Flag sent with the review request. onClick sets it to TYPE_REFUSE or TYPE_AGREE just before
	 * calling sumbitCheckQue, and the success callback compares it with TYPE_AGREE to choose the
	 * new check state.
	 */
	private static String TYPE_CHECK = "";
	private static String TYPE_REFUSE = "2";
	private static String TYPE_AGREE = "0";
	private String classId;
	/**
	 * Filled in initData from SignupCheckActivity. The adapter shows mNoCheckBean when type is 0
	 * and mIsCheckBean otherwise.
	 */
	public List<CourseSignupBean> mIsCheckBean;
	public List<CourseSignupBean> mNoCheckBean;
	
	private LinearLayout ly_check_layout;
	private TextView tv_agree;
	private TextView tv_refuse;

	/**
	 * Set by setClassId only when the id really differs, and read by onPageSelected. Nothing in
	 * this class sets it back to false.
	 */
	private boolean isClassIdChanged = false;
	/** 是否显示checkbox */
	private boolean isShowCheck = false;
	/**
	 * Rebuilt from the adapter's selection on every agree or refuse tap. It feeds the request
	 * body, and the success callback reads it again to find the rows to move.
	 */
	private List<String> mSelectIds = new ArrayList<String>();
	/**
	 * Read from the arguments in onResume. A value of 0 also lets the bottom agree/refuse bar
	 * appear.
	 */
	private int type = 0;

	/**
	 * The type goes into the arguments bundle so that it is still there when Android re-creates
	 * the fragment.
	 */
	public static SignupCheckFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		SignupCheckFragment fragment = new SignupCheckFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_signup_check, container,
				false);
		// initData must run before the adapter is built, but the adapter itself is created later,
		// in onResume.
		initData();
		initView(view);
		return view;
	}

	private void initData() {
		// Both casts require the host to be a SignupCheckActivity; any other host throws
		// ClassCastException.
		mIsCheckBean = ((SignupCheckActivity) getActivity()).getIsCheckData();
		mNoCheckBean = ((SignupCheckActivity) getActivity()).getNoCheckData();
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) find(view, R.id.listview);
		ly_check_layout = (LinearLayout) find(view, R.id.ly_check_layout);
		tv_agree = (TextView) find(view, R.id.tv_agree);
		tv_refuse = (TextView) find(view, R.id.tv_refuse);
		tv_agree.setOnClickListener(this);
		tv_refuse.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		type = getArguments().getInt("type");
		LogUtil.d(TAG, "onResume: type=" + type);
		setAdapter();
	}
	
	private void setAdapter() {
		// The adapter is created only once, so the list chosen on the first call stays bound.
		// Later calls only update the check button and the bottom bar.
		if (commonAdapter == null) {
			if (type == 0) {
				commonAdapter = new SignupCheckAdapter(mContext, mNoCheckBean, R.layout.item_signup_check);
			} else {
				commonAdapter = new SignupCheckAdapter(mContext, mIsCheckBean, R.layout.item_signup_check);
			}
			refreshListView.getRefreshableView().setAdapter(commonAdapter);
		}
		((SignupCheckActivity) getActivity()).setCheckButton();
		setBottomCheckLayout();
	}

	public void setClassId(String classId) {
		// TextUtils.equals treats two nulls as equal, so setting a null id while none is set does
		// not count as a change.
		if(!TextUtils.equals(this.classId, classId)){
			this.classId = classId;
			isClassIdChanged = true;
		}
	}

	/**
	 * 切换到此fragment 时，是否需要显示全选按钮
	 */
	public void onPageSelected() {
		// 当tab切换到此fragment时,设置顶层的check button是否显示
		if (commonAdapter.getCount() == 0 || isClassIdChanged) {
			((SignupCheckActivity) getActivity()).setCheckButton();
			commonAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交审核接口
	 */
	private void sumbitCheckQue() {
		Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));

		JSONObject jsonObject = getCheckParams();

		JSONArray array = new JSONArray();
		try {
			JSONObject object;
			// Each selected id becomes one object in checkStuid. For example, ids "5" and "9" give
			// [{"id":"5"},{"id":"9"}].
			for (String id : mSelectIds) {
				object = new JSONObject();
				object.put("id", id);
				array.put(object);
			}
			jsonObject.put("checkStuid", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + type, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				// The progress dialog is hidden before this check, so it closes even when the
				// fragment is no longer attached.
				if (!isAdded()) {
					return;
				}
				try {
					// A code of "0" means success, "1039" gets its own message, and any other code
					// shows a generic failure.
					if (response.getString("code").equals("0")) {
						if (TYPE_CHECK.equals(TYPE_AGREE)) {
							((SignupCheckActivity) getActivity()).addCount(mSelectIds.size());
						}
						
						Util.toast(R.string.operate_suceefully);
						List<CourseSignupBean> mDatas = (List<CourseSignupBean>) commonAdapter.getDatas();
						List<CourseSignupBean> mCheckDatas = new ArrayList<CourseSignupBean>();
						// Every adapter row is matched against every selected id. A matched row
						// gets check "0" for agree or "2" for refuse and is inserted at the front
						// of mIsCheckBean. If two rows match, the one reached later ends up on
						// top.
						for (CourseSignupBean data : mDatas) {
							for (String id : mSelectIds) {
								if (data.getId().equals(id)) {
									if (TYPE_CHECK.equals(TYPE_AGREE)) {
										data.setCheck("0");
										mIsCheckBean.add(0, data);
									} else {
										data.setCheck("2");
										mIsCheckBean.add(0, data);
									}
									mCheckDatas.add(data);
								}
							}
						}
						// Removing the rows after the loop, not inside it, means the list being
						// iterated is not changed while the loop runs.
						mNoCheckBean.removeAll(mCheckDatas);
						((SignupCheckActivity) getActivity()).setShowCheck(false);
						//通知activity数据发生变化
						((SignupCheckActivity) getActivity()).setDataChange(true);
						showCheck(false);
						((SignupCheckActivity) getActivity()).refreshResultData();
					} else if ("1039".equals(response.getString("code"))) {
						Util.toast("\u5df2\u8d85\u8fc7\u9009\u8bfe\u4eba\u6570\u4e0a\u9650\uff0c\u5ba1\u6838\u5931\u8d25");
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

	private JSONObject getCheckParams() {

		JsonRequest req = new JsonRequest();
		// Command 82 with the agree or refuse flag; tid is always "0".
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_SERVEN);
		req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
		req.put("tid", "0");
		req.put("flag", TYPE_CHECK);
		return req.getJsonObject();
	}

	public void onDataChange() {
		// Builds the adapter if it does not exist yet, then redraws it with the current list
		// contents.
		setAdapter();
		commonAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Clearing first makes each tap submit only the current selection, not ids left over from
		// earlier taps.
		if (mSelectIds != null) {
			mSelectIds.clear();
		}
		mSelectIds.addAll(((SignupCheckAdapter) commonAdapter)
				.getSelectItemIds());

		// With nothing selected, a toast is shown and no request is sent.
		if (mSelectIds == null || 0 == mSelectIds.size()) {
			Util.toast("\u8bf7\u5148\u9009\u62e9\u9700\u8981\u5ba1\u6838\u7684\u5b66\u751f");
			return;
		}
		switch (v.getId()) {
		// 拒绝
		case R.id.tv_refuse:
			TYPE_CHECK = TYPE_REFUSE;
			sumbitCheckQue();
			break;
		// 同意
		case R.id.tv_agree:
			TYPE_CHECK = TYPE_AGREE;
			sumbitCheckQue();
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the flag, updates the bottom bar, and passes both the flag and the tab type to the
	 * adapter.
	 */
	public void showCheck(boolean isShowCheck) {
		this.isShowCheck = isShowCheck;
		/**
		 * 只有未审核页中编辑状态下可见
		 */
		setBottomCheckLayout();
		((SignupCheckAdapter) commonAdapter).showCheck(isShowCheck, type);

	}

	private void setBottomCheckLayout() {
		// The bar is visible only on the unreviewed tab (type 0) while selection is turned on.
		if (isShowCheck && type == 0) {
			ly_check_layout.setVisibility(View.VISIBLE);
		} else {
			ly_check_layout.setVisibility(View.GONE);
		}
	}

}
