/*
 * Shows a paged, pull-to-refresh list of room bookings and lets the user filter it, open an entry
 * for editing, add a new one or open room management. Each load started here goes through
 * queryDataByServer. It posts a cmd 116 request built from the current filter fields and PageNum,
 * lets the adapter handle the page, and refreshes roomList from the same reply. roomList is shared
 * state that is handed to the edit and screening screens once it is non-empty. Child screens
 * report back through result codes: 1 reloads page one, and 2 carries new filter values and then
 * reloads.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.MeetingRoomApplyAdapter;
import com.norneren.school.bean.MeetingRoomApplyBean;
import com.norneren.school.bean.MeetingRoomBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议室预约
 */
public class MeetingRoomApplyActivity extends LemePLVBaseActivity {
	private String TAG = MeetingRoomApplyActivity.class.getSimpleName();
	private ImageView back;
	private PopupWindow pw;
	private SingleTextListAdapter adapter_state;
	private TextView tv_state;
	private int PageNum = 1; // 请求第几页，刷新时从1重新开始
	/**
	 * -1 means no state filter. getParams_2 sends only 0 to 3, so 4 ("全部") also sends no filter.
	 */
	private int state = -1;
	/**
	 * These filter values come from the screening screen's result. Null or empty values are left
	 * out of both the request and the screening intent.
	 */
	private String roomId, roomName, beginDate, endDate;
	/**
	 * Holds the rooms from the last reply whose "meettingroom" array was non-empty. A reply
	 * without that key, or with an empty array, keeps the previous list.
	 */
	private ArrayList<MeetingRoomBean> roomList = new ArrayList<MeetingRoomBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_listview);
		initActivity();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		// The caller's title extra wins, and the default title is used when it is missing or
		// empty.
		String str = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(str)) {
			tv_title.setText(str);
		} else {
			tv_title.setText("功能室预约");
		}
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.add);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		// Converts 10dp to pixels so the settings icon gets the same padding on every screen
		// density.
		int padding = Util.dip2px(this, 10);
		ImageView iv_setting = (ImageView) findViewById(R.id.iv_statistics);
		iv_setting.setPadding(padding, padding, padding, padding);
		iv_setting.setImageResource(R.drawable.de_ic_set);
		iv_setting.setVisibility(View.VISIBLE);
		iv_setting.setOnClickListener(this);

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		View headView = findViewById(R.id.ll_select_class);
		headView.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.tv_class_name);
		// The adapter starts without data and is filled by handleHttpResult in each reply.
		commonAdapter = new MeetingRoomApplyAdapter(this, null, R.layout.item_meeting_room_apply);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		tv_state.setText("去筛选");
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always restarts from page one, whatever page was loaded last.
				PageNum = 1;
				queryDataByServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// PageNum only advances when a request really goes out. Otherwise the handler is
				// told everything is loaded, and no request is made.
				if (loadFinish) {
					// 网络访问完成 允许再次更新
					PageNum++;
					queryDataByServer();
				} else {
					// 不允许更新
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include header rows, so the header count is subtracted. With
				// one header, a tap at position 3 reads item 2. A negative result is a header tap
				// and is ignored.
				int location = position - refreshView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i(TAG, "onItemClick: position=" + location + ",id=" + id);
				if (location >= 0) {
					MeetingRoomApplyBean bean = (MeetingRoomApplyBean) commonAdapter.getItem(location);
					Intent intent = new Intent(MeetingRoomApplyActivity.this, MeetingRoomApplyEditActivity.class);
					// "data" is only attached once rooms have loaded, so the edit screen may get
					// no room list at all.
					if (roomList.size() > 0) {
						intent.putParcelableArrayListExtra("data", roomList);
					}
					intent.putExtra("bean", bean);
					// Request code 1 has no effect of its own, because onActivityResult switches
					// on the result code.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		queryDataByServer();
	}

	private void queryDataByServer() {
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.i(TAG, "queryDataByServer:" + jsonObject.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject jsonObject) {
				Util.hideProgress();
				LogUtil.i(TAG, "queryDataByServer:" + jsonObject.toString());
				((MeetingRoomApplyAdapter) commonAdapter).handleHttpResult(jsonObject, PageNum, MeetingRoomApplyBean.class,
						httpHandler);

				// The adapter has already consumed the reply here. The room list is taken from the
				// same reply only when the key is present.
				if (jsonObject.has("meettingroom")) {
					try {
						JSONArray ja = jsonObject.getJSONArray("meettingroom");
						List<MeetingRoomBean> data = parseItems(ja, MeetingRoomBean.class);
						if (data != null) {
							// A null or empty array leaves the previous roomList untouched, so the
							// child screens keep their last known rooms.
							if (data.size() > 0) {
								roomList.clear();
								roomList.addAll(data);
							}
						}
						LogUtil.i(TAG, "room list size " + roomList.size());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onMyError(VolleyError volleyError) {
				Util.hideProgress();
				LogUtil.i(TAG, volleyError.toString());
				Util.toast(getString(R.string.error_network_wrong));
				// Every failure reports LOAD_REFRESH_DATA_FAIL, whether it came from a pull-down
				// or a pull-up.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	/**
	 * cmd, action and tid are fixed, and cid and sid come from the app session. The optional
	 * filters are added only when set. For example, state 2 with no room and no dates sends
	 * "state":"2" and "currpage" but no fid or date keys.
	 */
	private JsonRequest getParams_2() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "116");
		jsonRequest.put("action", "1");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", getApp().getCid());
		jsonRequest.put("sid", getApp().getMy().getSid());
		// Only 0 to 3 are sent. Both -1 and 4 mean all states.
		if (state > -1 && state < 4) {
			jsonRequest.put("state", String.valueOf(state));
		}
		if (!TextUtils.isEmpty(roomId)) {
			jsonRequest.put("fid", roomId);
		}
		if (!TextUtils.isEmpty(beginDate)) {
			jsonRequest.put("beginDate", beginDate);
		}
		if (!TextUtils.isEmpty(endDate)) {
			jsonRequest.put("endDate", endDate);
		}
		// PageNum is sent as text, so page 2 becomes "2".
		jsonRequest.put("currpage", "" + PageNum);
		return jsonRequest;
	}

	protected List<MeetingRoomBean> parseItems(JSONArray jsonArray, final Class<MeetingRoomBean> beanCls) {
		Gson gson = new Gson();
		// ListType supplies the generic List type that Gson needs to build typed MeetingRoomBean
		// objects rather than maps.
		return gson.fromJson(jsonArray.toString(), new ListType(beanCls));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;

			case R.id.tv_right:
				Intent toNew = new Intent(MeetingRoomApplyActivity.this, MeetingRoomApplyEditActivity.class);
				if (roomList.size() > 0) {
					toNew.putParcelableArrayListExtra("data", roomList);
				}
				MeetingRoomApplyActivity.this.startActivityForResult(toNew, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;

			// Passes the current filters so the screening screen opens pre-filled, and it answers
			// with result code 2.
			case R.id.ll_select_class:
				Intent i = new Intent(this, MeetingRoomApplyScreeningActivity.class);
				i.putExtra("state", state);
				if (!TextUtils.isEmpty(roomId)) {
					i.putExtra("roomId", roomId);
				}
				if (!TextUtils.isEmpty(roomName)) {
					i.putExtra("roomName", roomName);
				}
				if (!TextUtils.isEmpty(beginDate)) {
					i.putExtra("beginDate", beginDate);
				}
				if (!TextUtils.isEmpty(endDate)) {
					i.putExtra("endDate", endDate);
				}
				if (roomList.size() > 0) {
					i.putParcelableArrayListExtra("data", roomList);
				}
				startActivityForResult(i, 2);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			// Room management is opened with code 1, so a result code of 1 from it reloads page
			// one.
			case R.id.iv_statistics:
				startActivityForResult(new Intent(this, MeetingRoomActivity.class), 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
		}
	}

	/**
	 * The popup is built once and reused. List positions 0 to 4 double as state values, so picking
	 * "全部" sets state 4, which the request omits. Picking the entry that is already active sends
	 * no request.
	 */
	private void showPopupWindow(View v) {
		if (pw == null) {
			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);
			List<String> stateList = new ArrayList<>();
			stateList.add("未审核");
			stateList.add("通过");
			stateList.add("拒绝");
			stateList.add("结束");
			stateList.add("全部");
			adapter_state = new SingleTextListAdapter(this, stateList);
			listView.setAdapter(adapter_state);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					pw.dismiss();
					String text = (String) adapter_state.getItem(position);
					LogUtil.i(TAG, "state=" + position);
					// 若有变化则刷新
					if (position != state) {
						state = position;
						tv_state.setText(text);
						PageNum = 1;
						queryDataByServer();
					}
				}
			});
			pw = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable plus outside-touchable lets a tap outside the popup close it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
		}
		pw.showAsDropDown(v, 2, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so any child that returns 1 reloads page one, whatever
		// request code started it.
		switch (resultCode) {
			case 1:
				PageNum = 1;
				queryDataByServer();
				break;
			case 2: // 筛选
				if (data != null) {
					// Missing extras yield -1 and nulls, which clears those filters for the next
					// request.
					state = data.getIntExtra("state", -1);
					roomId = data.getStringExtra("roomId");
					roomName = data.getStringExtra("roomName");
					beginDate = data.getStringExtra("beginDate");
					endDate = data.getStringExtra("endDate");
					PageNum = 1;
					queryDataByServer();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and event keys are TAG prefixed with UmengEventKey.mxVersion, and they must match
		// the onPageEnd key in onPause.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
}
