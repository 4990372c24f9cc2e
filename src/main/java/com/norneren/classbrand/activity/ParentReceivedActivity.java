/*
 * Shows the sign-receive records for one id passed in the Intent, split into a signed group and an
 * unsigned group. onCreate reads the extras, binds the views and sends one POST (cmd "29", action
 * "15"). Each callback posts WHAT_INIT_DATA_2_VIEW to a Handler, which hides the loading view and
 * shows either the list or the empty view. Rows whose receivedStatus is "2" go to the 已签 group and
 * all others go to 未签; a group with no rows is left out.
 */
package com.norneren.classbrand.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.classbrand.adapter.ParentReceivedAdapter;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.SignBean;
import com.norneren.home.bean.SignGroupBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentReceivedActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = ParentReceivedActivity.class.getSimpleName();
	
	private ListView listView;
	private View ly_loading,empty_list_item;
	
	/**
	 * Shared by the network callback and the handler; it holds at most two groups and is cleared
	 * on every successful response.
	 */
	private List<SignGroupBean> data = new ArrayList<SignGroupBean>();
	
	private ParentReceivedAdapter adapter;
	
	/**
	 * Stays 1 when the Intent has no "type" extra.
	 */
	private int type = 1;//家长:1 老师：2
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);  //设置加载新视图
		// Must run before queryDataByServer, because getParams_2 reads id and type.
		initData();
		initView();
		// Data is loaded once per creation; there is no refresh.
		queryDataByServer();
	}

	private void initData() {
		id = this.getIntent().getStringExtra("id");
		type = this.getIntent().getIntExtra("type",1);
		LogUtil.i(TAG, "type=" + type + ",id=" + id);
	}

	private void initView() {
		this.findViewById(R.id.back).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_common_title)).setText("签收记录");
		listView = (ListView) findViewById(R.id.listview);
		ly_loading = this.findViewById(R.id.ly_loading);
		empty_list_item = this.findViewById(R.id.empty_list_item);
	}

	private final int WHAT_INIT_DATA_2_VIEW = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * initData2View runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT_DATA_2_VIEW:
				initData2View();
				break;
			default:
				break;
			}
		}
	};

	private void initData2View() {
		ly_loading.setVisibility(View.GONE);

		// For example, three rows that are all state "2" make one group and show the list; zero
		// rows leave data empty and show the empty view.
		if (data.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			empty_list_item.setVisibility(View.GONE);

			// The first result creates and attaches the adapter, and later results rebind the same
			// list.
			if (adapter == null) {
				adapter = new ParentReceivedAdapter(this, data);
				listView.setAdapter(adapter);
			} else {
				adapter.bindData(data);
			}

		} else {
			listView.setVisibility(View.GONE);
			empty_list_item.setVisibility(View.VISIBLE);
		}
	}

	private void queryDataByServer() {
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, "queryDataByServer: onMySuccess="
								+ response);
						// Cleared before the code check, so a code other than "0" or a parse error
						// leaves data empty and the empty view appears.
						data.clear();
						if ("0".equals(response.optString("code"))) {
							try {
								// Throws JSONException when "body" is missing or is not an array;
								// the catch below then leaves data empty.
								JSONArray ja = response.getJSONArray("body");
								List<SignBean> rows = parseItems(ja);

								SignGroupBean group_y = new SignGroupBean("1",
										"已签");// 1 已签
								SignGroupBean group_n = new SignGroupBean("2",
										"未签");// 2 未签

								// For example, states "2", "1" and "" put one row in group_y and
								// two in group_n.
								for (SignBean bean : rows) {
									if ("2".equals(bean.getState())) {
										group_y.addItem(bean);
									} else {
										group_n.addItem(bean);
									}
								}

								// The signed group is added first, so it is listed above the
								// unsigned one.
								if (group_y.getList().size() > 0) {
									data.add(group_y);
								}
								if (group_n.getList().size() > 0) {
									data.add(group_n);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						// The same message is posted on error so the loading view is still hidden.
						handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
					}
				});
	}

	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "29");
		req.put("action", "15");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		req.put("parentId", id);
		req.put("type", String.valueOf(type));// 1家长，2老师
		return req;
	}

	/**
	 * Missing keys become "" through optString; a non-object element throws, and the rows parsed
	 * before it are returned.
	 */
	protected List<SignBean> parseItems(JSONArray array) {
		List<SignBean> list = new ArrayList<SignBean>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SignBean bean = new SignBean();
				bean.setId(object.optString("id"));
				bean.setName(object.optString("tname"));
				bean.setState(object.optString("receivedStatus"));
				bean.setOpertime(object.optString("opertime"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回按钮
			// Goes through onBackPressed, and the finish override below adds the slide animation.
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Overriding finish means every way of closing plays the left-to-right transition.
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}
	
	
	/**
	 * 友盟
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the version key plus TAG, and it matches the onPageEnd call in onPause.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}	
	
}
