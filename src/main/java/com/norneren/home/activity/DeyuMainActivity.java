/*
 * Shows a paged, pull-to-refresh list of score entries for one date and one part of the day,
 * loaded from the JSON service. The date picker, the period popup, pull gestures and a result from
 * the publish screen all set the shared fields opertime, period and PageNum, then call
 * requestNetworkData. That method builds its request from those fields, and the adapter parses
 * each response and reports to the base class through httpHandler. Tapping a row opens the detail
 * screen with the same date and period. A scanned all-digit code opens the publish screen with
 * that code as the class id.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.ScoreBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.DeyuMainAdapter;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 德育评语主界面
 */
public class DeyuMainActivity extends LemePLVBaseActivity {
	private String TAG = DeyuMainActivity.class.getSimpleName() ;
	private int PageNum = 1;
	private ImageView back;
	private TextView tv_title;
	private ImageView iv_select_time;
	private String opertime,operTimeStr;
	private TextView tv_publish;
	private TextView tv_scan;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * True when no progress dialog is open from the date picker; both request callbacks set it
	 * back to true so the next date pick can show one again.
	 */
	private boolean flag = true;
	private RelativeLayout ly_top_layout;
	private TextView tv_right;

	private DatePickerDialog dialog;
	private PopupWindow pw_division;
	private SingleTextListAdapter adapter_division;
	/**
	 * Index into periodData, and also the value sent as "period": 0 is all day, 1 is morning, 2 is
	 * afternoon.
	 */
	private int period = 0;
	private String[] periodData={"全天","上午","下午"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deyu_main);
        initActivity();
	}

	/**
	 * Builds a new dialog on each tap, always starting at the instant captured in calendar when
	 * the activity was created, not at the last picked date.
	 */
	private void initDateDialog() {
    	dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				String myMonth,myDay;
				// The picker's month is zero-based, so one is added before padding: month 2 and
				// day 5 give "-03-05" in opertime and "3月5日" in the title.
				if(month+1<10){
					myMonth = "0"+(month+1);
				}else {
					myMonth = (month+1)+"";
				}
				if(dayOfMonth<10){
					myDay = "0"+dayOfMonth;
				}else {
					myDay = dayOfMonth+"";
				}
				opertime = year+"-"+myMonth+"-"+myDay;
				operTimeStr = year+"年"+(month+1)+"月"+dayOfMonth+"日";
				tv_title.setText((month+1)+"月"+dayOfMonth+"日");
				// A new date always restarts paging at the first page.
				PageNum = 1;
				if(flag){
					Util.showProgress(DeyuMainActivity.this, getString(R.string.progress_requesting), false);
					flag = false;
				}
				requestNetworkData();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		loadingView = findViewById(R.id.ly_loading);
		loadingView.setVisibility(View.GONE);
		emptyView = findViewById(R.id.empty_list_item);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		tv_scan = (TextView)findViewById(R.id.tv_scan);

		//list列表
		commonAdapter = new DeyuMainAdapter(this, null, R.layout.item_rank);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
	    refreshListView.getRefreshableView().setAdapter(commonAdapter);
	    
	    ly_top_layout = (RelativeLayout) findViewById(R.id.ly_top_layout);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);

		//权限不同
		if(getApp().isManageRoles()){
			tv_publish.setVisibility(View.VISIBLE);
		}else{
			tv_publish.setVisibility(View.GONE);
		}
		
		setCurrentTimeToview();
	}

	private void setCurrentTimeToview() {
		// Hours 1 to 12 choose morning (1); hour 0 and hours 13 to 23 choose afternoon (2). All
		// day (0) is only reachable through the popup.
		int hh = TimeUtil.getCurrentHHTime();
		if(hh>0&&hh<=12){
			period = 1;
		}else{
			period = 2;
		}
		tv_right.setText(periodData[period]);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		iv_select_time.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		tv_scan.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling down reloads from page 1, so the adapter replaces its rows instead of
				// appending.
				PageNum = 1;
				requestNetworkData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the next page only while loadFinish is true; otherwise it just sends
				// LOAD_ALL_DATA_SUCCESS to the handler, which ends the pull without a request.
				if(loadFinish){
					PageNum ++;
					requestNetworkData();
				}else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
				
			}
		} );
		
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i("position="+position);
				if (commonAdapter.getDatas() == null
						|| commonAdapter.getDatas().size() == 0
						|| position < 0) {
					return;
				}
				// List positions are offset by one from adapter indexes, so row position 1 reads
				// adapter item 0.
				ScoreBean bean = (ScoreBean) commonAdapter.getItem(position-1);
				
				Intent deyuIntent = new Intent(DeyuMainActivity.this,DeyuDetailActivity.class);
				deyuIntent.putExtra("opertime",opertime);
				deyuIntent.putExtra("operTimeStr",operTimeStr);
				deyuIntent.putExtra("operTimeStr",operTimeStr);
				deyuIntent.putExtra("period",period);
				deyuIntent.putExtra("deyu", bean);
				startActivity(deyuIntent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					
			}
		});
	    
	}

	@Override
	protected void requestNetworkData() {
		// The request reads opertime, PageNum and period as they are at call time, so callers set
		// them first.
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG,"requestNetworkData: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE,
				jsonObject, TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						Util.hideProgress();
						flag = true;
						LogUtil.d(TAG,"onMySuccess: response="+response);
						
						((DeyuMainAdapter)commonAdapter).handleHttpResult(response, PageNum,ScoreBean.class,httpHandler);
						if (PageNum == 1) {
							// Re-attaching the adapter on the first page rebuilds the list from
							// its top.
							refreshListView.setAdapter(commonAdapter);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						flag = true;
						Util.hideProgress();
						Util.toast(getString(R.string.error_network_wrong));
					}
				});
	}
	
	/**
	 * 刷新评论列表
	 * 请求获取我的德育评语列表
	 */
	private JsonRequest getParams_2() {
		JsonRequest req =  new JsonRequest();
		req.put("cmd", "78");
		req.put("action", ActionUtils.ACTION_SEND_BANPAI_NOTICE);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("opertime", opertime);
		req.put("currpage", String.valueOf(PageNum));
		req.put("period",String.valueOf(period));
		
		return req;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_right:
			showSelectDivisionPopupWindow();
			break;
		case R.id.tv_publish:
			Intent intent = new Intent(DeyuMainActivity.this,PublishDeyuActivity.class);
			// Request code 1; onActivityResult reloads when the publish screen returns result code
			// 1.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.iv_select_time:
			initDateDialog();
			dialog.show();
			break;
		case R.id.tv_scan:
			// The scanner's reply is handled in onActivityResult by its result code RESULT_SCAN.
			startActivityForResult(new Intent(this, CaptureActivity.class),	111);
			break;
		default:
			break;
		}
	}

	private void showSelectDivisionPopupWindow() {
		// The popup and its list are built once and then reused on later taps.
		if (pw_division == null) {
			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);
			List<String> stringList = new ArrayList<String>();
			stringList.add("全天");
			stringList.add("上午");
			stringList.add("下午");
			adapter_division = new SingleTextListAdapter(DeyuMainActivity.this, stringList);
			listView.setAdapter(adapter_division);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					pw_division.dismiss();
					String text = (String) adapter_division.getItem(position);
					// Picking the period already shown does nothing and sends no request.
					if (!tv_right.getText().toString().equals(text)) {
						tv_right.setText(text);
						// The row position is used directly as period, so the list order must
						// match periodData.
						period = position;
						PageNum = 1;
						Util.showProgress(DeyuMainActivity.this, getString(R.string.progress_requesting), false);
						requestNetworkData();
					}
				}
			});

			pw_division = new PopupWindow(listView, Util.screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside touch lets a tap outside the popup
			// dismiss it.
			pw_division.setBackgroundDrawable(new BitmapDrawable());
			pw_division.setOutsideTouchable(true);
			pw_division.setFocusable(true);
		}
		pw_division.showAsDropDown(tv_right, 2, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause for the analytics agent.
		MobclickAgent.onPageStart(UmengEventKey.deyu_comment);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.deyu_comment);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.deyu_comment);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode, not requestCode, so any returning screen that sets result 1
		// triggers a reload.
		switch (resultCode) {
		case 1:
			requestNetworkData();
			break;
		case CaptureActivity.RESULT_SCAN:
			if (data != null) {
				String content = data.getStringExtra("content");
				if (TextUtils.isEmpty(content)) {
					Util.toast(getString(R.string.error_scan_fail));
				}else{
					// matches() tests the whole string against digits only: "1024" opens the
					// publish screen, while "12a" shows the scan-failure toast.
					Matcher m = Pattern.compile("[0-9]*").matcher(content);
					if (m.matches()) {
						Intent intent = new Intent(DeyuMainActivity.this,PublishDeyuActivity.class);
						intent.putExtra("classid",content);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					} else {
						Util.toast(getString(R.string.error_scan_fail));
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
