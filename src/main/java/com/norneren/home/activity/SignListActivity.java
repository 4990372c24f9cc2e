/*
 * Shows one day's sign-in records in a paged pull-to-refresh grid. requestNetworkData posts cmd 77
 * with the current PageNum and opertime, passes the response to SignListAdapter, and then retitles
 * the screen with the day's sign count. A pull-down, a newly picked date, or result code 101 from
 * another screen resets PageNum to 1 and reloads; a pull-up asks for the next page only when
 * loadFinish is set. Tapping an item stores it in mSignBean and opens that person's sign history.
 * addChatRoom posts cmd 108 for mSignBean and, on success, messages the handler, which opens
 * ChatActivity.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVBaseGridViewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.SignListAdapter;
import com.norneren.home.bean.SignBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.ChatActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到列表
 */
@Deprecated
public class SignListActivity extends LemePLVBaseGridViewActivity implements
		AdapterView.OnItemClickListener {
	private static String TAG = SignListActivity.class.getSimpleName();

	private ImageView back;
	private ImageView iv_select_time;
	private TextView tv_view_data;
	private TextView mTitle, tv_end_time;
	private DatePickerDialog dialog;
	private String operTimeStr;
	private ImageView iv_sign;

	/**
	 * One-based page index sent as "currpage". Every fresh load resets it to 1, and a successful
	 * pull-up increments it.
	 */
	private int PageNum = 1;

	/**
	 * The item tapped last. doChat and the handler both read it, so they need a tap in onItemClick
	 * first.
	 */
	private SignBean mSignBean;

	/**
	 * Date sent to the server as zero-padded year-month-day. initDateDialog sets it to today, and
	 * the date picker replaces it.
	 */
	private String opertime;

	/**
	 * Signed count the adapter reported after the latest successful load. It is forwarded to the
	 * statistics screen.
	 */
	private int countSign = 0;

	/**
	 * Message 0 comes only from addChatRoom's success callback. It is handled on the thread that
	 * created the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
				case 0:
					String mobile;
					// contains checks for "t" at any position, so "13800" becomes "t13800" and
					// "t13800" is kept as is.
					if (mSignBean.getMobile().contains("t")) {
						mobile = mSignBean.getMobile();
					} else {
						mobile = "t" + mSignBean.getMobile();
					}
					FriendInfoDao dao = new FriendInfoDao(SignListActivity.this);
					boolean isMyFriend = dao.isMyFriend(mobile, LemiApp.getInstance().getMyUserid());
					// A friend row holding the signer's name, icon and status "0" is written only
					// when none exists for this user. Either way the DAO is closed before the chat
					// starts.
					if (!isMyFriend) {
						UserInfos user = new UserInfos();
						user.setUserid(mobile);
						user.setUsername(mSignBean.getName());
						user.setPortrait(mSignBean.getIcon());
						user.setStatus("0");
						user.setMyUserid(LemiApp.getInstance().getMyUserid());
						user.setTime(Util.getCurrentTime());

						dao.insertOrReplace(user);
					}
					dao.close();
					Intent intent = new Intent(SignListActivity.this, ChatActivity.class);
					intent.putExtra("targetId", mobile);
					intent.putExtra("title", mSignBean.getName());
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_list);
		initActivity();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("今日签到");
		iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);


		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		tv_view_data = (TextView) findViewById(R.id.tv_view_data);

		commonAdapter = new SignListAdapter(this, null,
				R.layout.item_sign_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);

		tv_end_time.setVisibility(View.GONE);

		// This sets opertime to today, which getParams_2 sends, so it must run before the first
		// request.
		initDateDialog();
	}

	private void initDateDialog(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Month and day are padded to two digits. For example, Calendar month index 2 and day 5
		// give "-03-05"; month index 10 and day 12 give "-11-12".
		opertime = year + "-";
		if((month+1) < 10){
			opertime += "0"+(month + 1);
		}else {
			opertime += (month + 1);
		}
		if(day < 10){
			opertime +="-0"+ day;
		}else {
			opertime +="-"+ day;
		}

		// The picker opens on today's date. Its month argument is zero-based, hence the +1 below.
		dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				String myMonth, myDay;
				if ((month + 1) < 10) {
					myMonth = "0" + (month + 1);
				} else {
					myMonth = "" + (month + 1);
				}
				if ((dayOfMonth) < 10) {
					myDay = "0" + (dayOfMonth);
				} else {
					myDay = "" + (dayOfMonth);
				}

				opertime = year + "-" + myMonth + "-" + myDay;
				operTimeStr = year + "年" + (month + 1) + "月" + (dayOfMonth) + "日";
				// Reloads from page 1 only when the unpadded date text differs from the current
				// title text.
				if (!operTimeStr.equals(mTitle.getText().toString())) {
					PageNum = 1;
					requestNetworkData();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		iv_select_time.setOnClickListener(this);
		iv_sign.setOnClickListener(this);
		tv_view_data.setOnClickListener(this);

		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// 更新显示上拉和下拉的 label
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// A pull-down always restarts from the first page.
						PageNum = 1;
						requestNetworkData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// loadFinish is cleared when a request starts, so a pull-up during a load
						// sends message 4098 to httpHandler instead of requesting another page.
						if (loadFinish) {
							PageNum++;
							requestNetworkData();
						} else {
							httpHandler
									.sendEmptyMessage(4098);
						}
					}
				});

		refreshView.setOnItemClickListener(this);
	}


	@Override
	protected void requestNetworkData() {
        loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);


		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						// The sign count and title are read after handleHttpResult. That way they
						// reflect what the adapter took from this response together with PageNum.
						LogUtil.d(TAG, "onMySuccess: response=" + response);


						((SignListAdapter) commonAdapter).handleHttpResult(
								response,
								PageNum,
								SignBean.class,
								httpHandler);
						Util.hideProgress();

						// The title combines getBeforeTime2(opertime) with the adapter's count
						// through the someday_sign_account string format.
						String time =  Util.getBeforeTime2(opertime);
						countSign = ((SignListAdapter) commonAdapter).getSignCount();
						String content = getString(R.string.someday_sign_account, time, countSign);
						mTitle.setText(content);

						// optString returns "" when "endtime" is missing, and then the deadline
						// label is hidden.
						String endTime = response.optString("endtime");
						if (!TextUtils.isEmpty(endTime)) {
							tv_end_time.setVisibility(View.VISIBLE);
							tv_end_time.setText("签到截止时间：" + endTime);
						} else {
							tv_end_time.setVisibility(View.GONE);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// On failure the progress is hidden and httpHandler gets
						// LOAD_REFRESH_DATA_FAIL, so the base class can end the refresh state.
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						Util.hideProgress();
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}
				});
	}

	/**
	 * Request body for cmd 77, action 2: class id, sender id, page number and selected date, with
	 * tid fixed at "0".
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "77");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("currpage", "" + PageNum);
		req.put("opertime", opertime);
		return req;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This stores the tapped bean for later chat use. The history screen receives the raw
		// mobile, without the "t" prefix.
		mSignBean = (SignBean) commonAdapter.getItem(position);
        LogUtil.d(TAG, String.valueOf(mSignBean));

		Intent intent = new Intent(SignListActivity.this,
				SignHistoryActivity.class);
		intent.putExtra("mobile",
				mSignBean.getMobile());
		intent.putExtra("name", mSignBean.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.iv_select_time:
			dialog.show();
			break;
		case R.id.tv_view_data:
			Intent goSignStatistic = new Intent(SignListActivity.this, SignStatisticActivity.class);
			// The statistics screen gets the adapter's total item count, the signed count and the
			// selected date.
			goSignStatistic.putExtra("allCount", commonAdapter.getCount());
			goSignStatistic.putExtra("countSign", countSign);
			goSignStatistic.putExtra("opertime", opertime);
			startActivity(goSignStatistic);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.iv_sign:
			Intent intent = new Intent(this, Sign2MapActivity.class);
			// Request code 101 is passed here. onActivityResult, however, switches on resultCode,
			// so any activity returning 101 triggers a reload.
			startActivityForResult(intent, 101);
			break;
		}
	}

	private void addChatRoom(){
		Util.showProgress(this, "正在创建聊天窗口...");
		JSONObject request = doChat().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, response.toString());
				try {
					// Both "0" and "1028" count as success. Any other code shows the chat_failure
					// toast. A missing "code" key throws JSONException, which is only printed, and
					// in that case no message is sent.
					if ("0".equals(response.getString("code"))
							|| "1028".equals(response.getString("code"))) {
						handler.sendEmptyMessage(0);
					} else {
						Util.toast(getString(R.string.chat_failure));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				Util.toast(getString(R.string.chat_failure));
				LogUtil.d(TAG, error);
			}
		});
	}

	/**
	 * Body for cmd 108, action 8. The cid fills both "cid" and "mobile". "tomobile" is always "t"
	 * followed by the tapped signer's mobile.
	 */
	private JsonRequest doChat() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "8");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("mobile", getApp().getCid());
		req.put("tomobile", "t" + mSignBean.getMobile());
		req.put("mytype", "2");
		req.put("friendtype", "2");
		return req;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking starts here and ends in onPause. An event is also counted on every
		// resume.
		MobclickAgent.onPageStart(UmengEventKey.sign_list);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.sign_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.sign_list);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode 101 is handled. It reloads the first page and passes 101 on to this
		// activity's own caller through setResult.
		switch (resultCode){
			case 101:
				PageNum = 1;
				requestNetworkData();
				setResult(101);
				break;

			default:
				break;
		}

	}
}
