/*
 * Shows one day's sign-in records as a grouped, pull-to-refresh list. initDateDialog sets opertime
 * to today, and getParams_2 sends it with PageNum in each request from requestNetworkData. On
 * success, handleHttpResult merges the rows into signRows and noSignRows, rebuilds the groups in
 * data and refreshes the adapter through initListView; the callback then sets the title and the
 * end-time label. PageNum is reset to 1 on pull-down, on a new date and on return from the sign
 * screen, which makes the next response discard earlier rows. The counters feed the statistics
 * screen.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.SignListAdapter2;
import com.norneren.home.bean.SignBean;
import com.norneren.home.bean.SignGroupBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日签到界面
 */
public class SignListActivity2 extends LemePLVBaseActivity {

	/**
	 * Used as the log tag and also passed as the request tag to MyRequest.requestPost.
	 */
	private String TAG = SignListActivity2.class.getSimpleName();
	private SignListAdapter2 adapter;
	private ImageView back;
	private TextView mTitle;
	/**
	 * One-based page number sent as currpage; pull-up adds one, and page 1 tells handleHttpResult
	 * to start its row lists over.
	 */
	private int PageNum = 1;
	/**
	 * Number of signed rows across all loaded pages; shown in the title and passed to the
	 * statistics screen.
	 */
	private int countSign = 0;
	private int countAll = 0 ;
	/**
	 * Group sizes from the latest rebuild in handleHttpResult; like countAll, they go to
	 * SignStatisticActivity.
	 */
	private int count_n = 0;
	private int count_c = 0;
	private int count_q = 0;
	private int count_out = 0;

	private List<SignGroupBean> data = new ArrayList<>();   // 列表数据
	/**
	 * Signed rows from every page loaded so far; cleared only when a page-1 response arrives with
	 * code "0".
	 */
	private List<SignBean> signRows = new ArrayList<>();
	/**
	 * Unsigned rows, accumulated and cleared on the same rule as signRows.
	 */
	private List<SignBean> noSignRows = new ArrayList<>();
	private DatePickerDialog dialog; // 时间选择dialog
	private ImageView iv_select_time; // 选择时间按钮
	/**
	 * Unpadded form of the picked date; used only to compare with the current title text.
	 */
	private String operTimeStr;
	private TextView tv_end_time; // 签到截止时间
	private TextView tv_view_data; // 查看数据统计
	private ImageView iv_sign; // 签到

	/**
	 * Zero-padded year-month-day string sent as the opertime parameter and passed to the
	 * statistics screen.
	 */
	private String opertime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_list2);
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
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		tv_view_data = (TextView) findViewById(R.id.tv_view_data);

		// Stays hidden until a response carries a non-empty endtime.
		tv_end_time.setVisibility(View.GONE);

		initDateDialog();
	}

	/**
	 * 初始化日期对话框
	 */
	private void initDateDialog() {
		// 默认取出当前时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so one is added before padding: month index 2 becomes
		// "03", and day 5 becomes "-05".
		opertime = year + "-";
		if (month + 1 < 10) {
			opertime += "0" + (month + 1);
		} else {
			opertime += (month + 1);
		}
		if (day < 10) {
			opertime += ("-0" + day);
		} else {
			opertime += ("-" + day);
		}

		// The dialog opens on today's date; a picked date rebuilds opertime with the same
		// two-digit padding.
		dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				String myMonth;
				if (month + 1 < 10) {
					myMonth = "0" + (month + 1);
				} else {
					myMonth = "" + (month + 1);
				}
				String myDay;
				if (dayOfMonth < 10) {
					myDay = "0" + dayOfMonth;
				} else {
					myDay = "" + dayOfMonth;
				}
				opertime = year + "-" + myMonth + "-" + myDay;
				operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
				// A reload happens only when the unpadded date text differs from the title.
				// Resetting PageNum to 1 makes handleHttpResult drop the previous date's rows.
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
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current time before reloading from page 1.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared at the start of every request. The next page is requested
				// only while it is true; otherwise the handler gets LOAD_ALL_DATA_SUCCESS and no
				// request is sent.
				if (loadFinish) {
					PageNum = PageNum + 1;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});

	}

	@Override
	protected void requestNetworkData() {
		// Marks a request as in flight, so pull-up cannot advance PageNum until loadFinish is set
		// again.
		loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "requestNetworkData: response=" + response);

				// Runs before the title is built, so countSign already includes this response's
				// rows.
				handleHttpResult(response);
				Util.hideProgress();

				String time = Util.getBeforeTime2(opertime);
				String content = getString(R.string.someday_sign_account, time, countSign);

				mTitle.setText(content);
				// optString gives "" for a missing key, so a response without endtime hides the
				// label.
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
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
				// On network failure the user sees a toast, and the handler gets
				// LOAD_REFRESH_DATA_FAIL; the row lists stay as they were.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});

	}

	/**
	 * 处理请求服务器的结果
	 *
	 * @param response
	 */
	private void handleHttpResult(@NonNull JSONObject response) {
		// Each successful response rebuilds the whole list from all rows loaded so far, so a
		// response for a later page adds to the rows shown; page 1 starts over.
		try {
			if("0".equals(response.getString("code"))) {
				data.clear();
				// getJSONArray throws when body or noSign is missing, which sends control to the
				// catch below.
				JSONArray ja = response.getJSONArray("body");
				List<SignBean> rows = parseItems(ja, SignBean.class);
				if (PageNum == 1) {
					signRows.clear();
					noSignRows.clear();
				}
				signRows.addAll(rows);
				countSign = signRows.size();
				SignGroupBean group_n = new SignGroupBean("1","正常签到");
				SignGroupBean group_c = new SignGroupBean("2","公差签到");
				SignGroupBean group_q = new SignGroupBean("3","请假签到");
				SignGroupBean group_out = new SignGroupBean("4","迟到"); // flag=1
				// Type is checked before flag, so a row with type "2" and flag "1" goes to the 公差
				// group, not to 迟到.
				for (SignBean bean : signRows) {
					if ("2".equals(bean.getType())) {
						group_c.addItem(bean);
					} else if("3".equals(bean.getType())) {
						group_q.addItem(bean);
					} else if("1".equals(bean.getFlag())) {
						group_out.addItem(bean);
					} else {
						group_n.addItem(bean);
					}
				}
				count_n = group_n.getList().size();
				count_c = group_c.getList().size();
				count_q = group_q.getList().size();
				count_out = group_out.getList().size();

				// Empty groups are left out. Display order is 公差, 请假, 迟到, 正常, and then 未签到.
				if (count_c > 0) {
					data.add(group_c);
				}
				if (count_q > 0) {
					data.add(group_q);
				}
				if (count_out > 0) {
					data.add(group_out);
				}
				if (count_n > 0) {
					data.add(group_n);
				}

				JSONArray noja = response.getJSONArray("noSign");
				List<SignBean> noSignList = parseItems(noja, SignBean.class);
				noSignRows.addAll(noSignList);
				countAll = countSign + noSignRows.size();
				SignGroupBean group_no = new SignGroupBean("5","未签到");
				if(noSignRows.size()>0){
					// The group gets its own copy of the list, so later appends to noSignRows do
					// not change a group already handed to the adapter.
					group_no.setList(new ArrayList<SignBean>(noSignRows));
					data.add(group_no);
				}

				// 4098 is sent when no group has any rows; otherwise the list is shown or rebound.
				if (data.size() == 0) {
					sendMsg(httpHandler, 4098);
				} else {
					initListView();
				}

			} else {
				// Any code other than "0" zeroes countSign. The empty or fail message is sent only
				// for page 1, so a failed later page keeps the list on screen.
				countSign = 0;
				if (PageNum == 1) {
					sendMsg(httpHandler, 4097);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (PageNum == 1) {
				sendMsg(httpHandler, 4097);
			}
		}

	}

	/**
	 * 解析数据
	 *
	 * @param array
	 * @param clazz
	 * @return
	 */
	protected List<SignBean> parseItems(JSONArray array, Class<SignBean> clazz) {
		// Turns the array back into JSON text and lets Gson build a list of clazz through the
		// ListType wrapper.
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}


	/**
	 * 签到列表请求参数
	 *
	 * @return
	 */
	private JsonRequest getParams_2() {
		// Every value is sent as a string; only currpage and opertime change between requests.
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

	/**
	 * Skips the message when no handler exists yet.
	 */
	private void sendMsg(Handler httpHandler, int what) {
		if (httpHandler != null) {
			httpHandler.sendEmptyMessage(what);
		}
	}

	private void initListView() {
		emptyView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		refreshView.onRefreshComplete();
		// The adapter and its click callback are created on the first filled response; later
		// responses pass the rebuilt data to bindData.
		if (adapter == null) {
			adapter = new SignListAdapter2(this, data);
			adapter.setCallback(new SignListAdapter2.Callback() {
				@Override
				public void onClickItem(SignBean bean) {
					LogUtil.d(TAG,"onClickItem:"+bean);
					String cid = getApp().getCid();
					// A user whose issigned is "0" may open the history only for a row whose
					// mobile equals the cid, or with a manager role; otherwise the click does
					// nothing.
					boolean isGo = true;
					if ("0".equals(getApp().getMy().getIssigned())) { // 签到权限0：没有权限
						if (!cid.equals(bean.getMobile()) && !getApp().isManageRoles()) { // 本人的电话和查看人的一致 || 用户具有管理员权限
							isGo = false;
						} else {
							isGo = true;
						}
					}
					if(isGo) {
						Intent intent = new Intent(SignListActivity2.this, SignHistoryActivity.class);
						intent.putExtra("mobile", bean.getMobile());
						intent.putExtra("name", bean.getName());
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					}
				}
			});
			refreshView.setAdapter(adapter);
		} else {
			adapter.bindData(data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.iv_select_time:
			dialog.show();
			break;
		case R.id.tv_view_data:
			// The counts cover only the pages loaded so far.
			Intent goSignStatistic = new Intent(SignListActivity2.this, SignStatisticActivity.class);
			goSignStatistic.putExtra("allCount",countAll);
			goSignStatistic.putExtra("countSign",countSign);
			goSignStatistic.putExtra("count_n",count_n);
			goSignStatistic.putExtra("count_q",count_q);
			goSignStatistic.putExtra("count_c",count_c);
			goSignStatistic.putExtra("count_out",count_out);
			goSignStatistic.putExtra("opertime", opertime);
			startActivity(goSignStatistic);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.iv_sign:
			Intent intent = new Intent(SignListActivity2.this, Sign2MapActivity.class);
			// Opened with request code 101; the reload on return is handled in onActivityResult.
			startActivityForResult(intent, 101);
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timing that onPause ends with onPageEnd, and logs a visit event.
		MobclickAgent.onPageStart(UmengEventKey.sign_list);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(SignListActivity2.this, UmengEventKey.sign_list);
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
		// The switch is on resultCode. A result of 1 or 101 reloads from page 1 and sets this
		// activity's own result to 101 for its caller.
		switch (resultCode) {
		case 1:
		case 101:
			PageNum = 1;
			requestNetworkData();
			setResult(101);
			break;
		}
	}
}
