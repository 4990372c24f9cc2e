/*
 * Shows a paged, pull-to-refresh list of candidate approvers fetched from the JSON service, and
 * returns the row the user taps to the calling screen. navigation() starts it for a result with
 * managerid, applyid and type extras. initData reads those extras back, and a non-empty managerid
 * switches the screen into hand-over mode, which changes the title and the rules for which rows
 * may be picked. A pull-down resets PageNum to 1 and a pull-up raises it before requestNetworkData
 * sends it as currpage. The response goes to the adapter together with that page number, and a
 * failed request steps the page back.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ApproverAdapter;
import com.norneren.school.bean.ApproverBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ApproverActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Also used as the request tag passed to MyRequest and as part of the analytics page name.
	 */
	private String TAG = ApproverActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_title;
    private Button msg_notice;

	/**
	 * The page is 1-based and sent as currpage. It is reset to 1 on pull-down, raised on pull-up,
	 * and lowered again when a request fails and the page is above 1.
	 */
	private int PageNum = 1;
	private String type;

	/**
	 * Used both as the request code in startActivityForResult and as the result code in setResult,
	 * so the caller sees 1 in both places.
	 */
	private final static int REQUESTCODE = 1;
	private static final String REQUEST_DATE = "managerid";
	private static final String REQUEST_DATE2 = "applyid";

	/**
	 * managerid non-empty selects hand-over mode. applyid is only used to reject picking that same
	 * id in hand-over mode.
	 */
	private String managerid,applyid;


	/**
	 * Starts this screen for a result, so the chosen bean comes back in the caller's
	 * onActivityResult with request code 1.
	 */
	public static void navigation(Activity activity,String managerid,String applyid,String type) {
		Intent intent = new Intent(activity, ApproverActivity.class);
		intent.putExtra(REQUEST_DATE,managerid);
		intent.putExtra(REQUEST_DATE2,applyid);
		intent.putExtra("type",type);
		activity.startActivityForResult(intent,REQUESTCODE);
		activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		initActivity();
	}
	
	@Override
	protected void initData() {
		managerid = getIntent().getStringExtra(REQUEST_DATE);
		applyid = getIntent().getStringExtra(REQUEST_DATE2);
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);

		tv_title = (TextView) findViewById(R.id.tv_title);
		// initView depends on managerid already having been read by initData. TextUtils.isEmpty
		// treats a missing extra (null) the same as an empty one, which gives the approver title.
		if(!TextUtils.isEmpty(managerid)){
			tv_title.setText("请选择转交人");
		}else {
			tv_title.setText("请选择审批人");
		}
		msg_notice = (Button) findViewById(R.id.msg_notice);
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		msg_notice.setVisibility(View.INVISIBLE);

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);

        // The adapter starts with a null data list. Its rows come from the responses passed to
        // handleHttpResult in requestNetworkData.
        commonAdapter = new ApproverAdapter(this,null,R.layout.item_approver);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
	}


	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                String label = DateUtils.formatDateTime(getApplicationContext(),
	                        System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Going back to page 1 makes the next response be handled as the first page.
					PageNum = 1;
	                requestNetworkData();
	            }

	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// requestNetworkData clears loadFinish as it starts, so a pull-up only moves
					// to the next page once loadFinish is true again. Otherwise it posts
					// LOAD_ALL_DATA_SUCCESS without making a request.
					if (loadFinish == true) {
						PageNum++;
						requestNetworkData();
					}  else {
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
					}
	            }
	        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
        // Cleared before sending, so a pull-up during this request does not advance PageNum a
        // second time.
        loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG,"requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface(){

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG,"onMySuccess: response=" + response);
				((ApproverAdapter)commonAdapter).handleHttpResult(response,PageNum, ApproverBean.class,httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
                loadingView.setVisibility(View.GONE);
				// Undoes the pull-up's increment so the next pull-up asks for the same page again.
				// For example, page 3 fails, PageNum drops to 2, and the next pull-up requests 3.
				// Page 1 is never lowered.
				if (PageNum > 1) {
					PageNum--;
				}
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}

		});
	}
	
	/**
	 * Builds the cmd 81 request. It takes cid and sid from the app object, sends the current
	 * PageNum as a string (for example "2"), and passes through the type extra.
	 */
	private JsonRequest getParams_2() {
    	JsonRequest req = new JsonRequest();
    	req.put("cmd","81");
    	req.put("action", ActionUtils.ACTION_Thirteen);
    	req.put("tid","0");
    	req.put("cid",getApp().getCid());
    	req.put("sid",getApp().getMy().getSid());
        req.put("currpage", "" + PageNum);
        req.put("type", type);
    	return req;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int realPosition = 0;
		// ListView positions count header views. With one header, tapping the first data row gives
		// position 1, and 1 - 1 = 0. A negative result means a header was tapped, and the tap is
		// ignored.
		realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		LogUtil.d(TAG,"" + realPosition);
		if (realPosition >= 0) {
			ApproverBean bean = (ApproverBean)commonAdapter.getDatas().get(realPosition);
			// In hand-over mode a row is rejected when its managerid equals the own managerid or
			// the applyid. In approver mode it is rejected when it equals the logged-in user's id.
			// Each rejection shows a toast and keeps the screen open.
			if(!TextUtils.isEmpty(managerid)){
				if(managerid.equals(bean.getManagerid())){
					Util.toast("转交人不能是自己");
					return;
				}
				if(bean.getManagerid().equals(applyid)){
					Util.toast("转交人不能是发起人");
					return;
				}
			}else {
				if(getApp().getMy().getId().equals(bean.getManagerid())){
					Util.toast("审批人不能是自己");
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("bean",(Parcelable) bean);
			// The result code is REQUESTCODE (1), not RESULT_OK, so the caller has to compare
			// against 1.
			setResult(REQUESTCODE,intent);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		}
	}
	

	@Override
	protected void onResume() {
	    super.onResume();
	    // Starts analytics page and duration tracking. onPause ends both, so the two must stay
	    // paired.
	    MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
	    MobclickAgent.onResume(this);          //统计时长
	    MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
	    MobclickAgent.onPause(this);
	}
	
}
