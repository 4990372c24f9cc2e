/*
 * Shows the monitoring cameras for the signed-in user's scope in a grid and opens the matching
 * viewer when one is tapped. At start-up, onCreate asks the base class to show local data, then,
 * if the network is up, posts a query built by doQuery. The reply goes through showData, where
 * parseRows turns it into sorted rows that initList binds to the grid. A tap on an "HK" row starts
 * another activity at once. A tap on an "HB" row logs in on a worker thread and reports back
 * through the handler, which opens the viewer titled with cameraTitle.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belsalin.ydtsdk.YdtDeviceInfo;
import com.belsalin.ydtsdk.YdtDeviceParam;
import com.belsalin.ydtsdk.YdtNetSDK;
import com.jf.client.camera.hk.HKCameraListActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.activity.HBGKCameraActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraListActivity extends LemiActivity implements
		AdapterView.OnItemClickListener {
	
	private String TAG = CameraListActivity.class.getSimpleName();
	private GridView listView;
	/**
	 * One map per device, keyed by the JSON field names; it is shared by the adapter, the click
	 * handler and the login thread, and is replaced whenever a reply is parsed.
	 */
	public ArrayList<HashMap<String, String>> rows;
	/**
	 * Set on the main thread when a row is tapped and read later by the handler, so the viewer
	 * gets the name of the device that was tapped.
	 */
	private String cameraTitle = "";

	/**
	 * Message codes that the login thread sends to the handler; they are compared by value in
	 * handleMessage.
	 */
	private final int LOGIN_SUCC = 0x01;
	private final int LOGIN_FAILED = 0x02;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameralist);
		
		listView = (GridView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getString(R.string.txt_home_vedio_manager));
		}

		setBackEvent();

		showLocalData(TAG);

		// Offline, the screen keeps whatever showLocalData put up, and no query is sent.
		if (checkNetState()) {
			fetchData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.more_video_page);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.more_video_page);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.more_video_page);
		MobclickAgent.onPause(this);
	}


	/**
	 * The spinner opened here is closed in both callbacks, so it never stays up after a reply or
	 * an error.
	 */
	private void fetchData() {
		showProgress(true);
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						// The raw reply is passed on as text so that showData can parse it and, on
						// success, store it unchanged.
						showData(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner is closed and the error is logged; the grid
						// keeps its current contents.
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int pos;
		// When the adapter position is larger than the item id, one is subtracted so that the
		// index lines up with rows.
		if (position > id) {
			pos = position - 1;
		} else {
			pos = position;
		}

		// Without a network a tap does nothing.
		if (checkNetState()) {
			cameraTitle = rows.get(position).get("devname");

			// HK devices need no login here; every connection field, including the port that
			// parseRows may have defaulted, is handed to the next activity.
			if ("HK".equals(rows.get(pos).get("type"))) {
				Intent in = new Intent(this, HKCameraListActivity.class);
				in.putExtra("devname", rows.get(pos).get("devname"));
				in.putExtra("devid", rows.get(pos).get("devid"));
				in.putExtra("username", rows.get(pos).get("username"));
				in.putExtra("password", rows.get(pos).get("password"));
				in.putExtra("address", rows.get(pos).get("address"));
				in.putExtra("type", rows.get(pos).get("type"));
				in.putExtra("port", rows.get(pos).get("port"));
				in.putExtra("title", rows.get(pos).get("devname"));
				startActivity(in);
			} else if ("HB".equals(rows.get(position).get("type"))) {
				// The progress dialog stays open until the handler hides it on LOGIN_SUCC or
				// LOGIN_FAILED.
				Util.showProgress(this, getString(R.string.device_connecting),
						false);

				try {
					// A final copy of the index, because the anonymous Runnable can only capture
					// final locals.
					final int i = pos;
					new Thread(new Runnable() {
						@Override
						public void run() {
							String devid = rows.get(i).get("devid");
							String username = rows.get(i).get("username");
							String password = rows.get(i).get("password");
							LogUtil.d(TAG, devid + "," + username);
							loginVveye(devid, username, password);
						}
					}).start();

				} catch (Exception e) {
					LogUtil.d(TAG, e);
				}
			}
		}
	}
	
	 /**
	  * 登入VVEye设备
	  *
	  * @param strDevSn     设备序列号
	  * @param strName      设备用户名
	  * @param strPassword  设备用户密码
	  */
	 private void loginVveye(String strDevSn, String strName, String strPassword) {
	  // Any blank serial, user name or password fails at once, without a call to the SDK.
	  if(Util.isBlank(strDevSn)|| Util.isBlank(strName) || Util.isBlank(strPassword)){
	    handler.sendEmptyMessage(LOGIN_FAILED);
	    return;
	  }
	  // Blocking device lookup by serial; this is why the method runs off the main thread.
	  YdtDeviceInfo devInfo = YdtNetSDK.getSpecifiedDeviceWithoutLogin(strDevSn);

	  // An error code of zero means the lookup worked; anything else is reported as a failed
	  // login.
	  if(0 == devInfo.nErrorCode){

	   //VV设备是否在线判断 : 在线， 可以登入VVEye设备
	   if(null != devInfo.deviceList && devInfo.deviceList.size() > 0){
	    YdtDeviceParam devParam = devInfo.deviceList.get(0);
	    // Only the first device returned is used, and only when its network type is "VV", in any
	    // letter case; its VN address and port are the login target.
	    if(null != devParam.devNetType && devParam.devNetType.equalsIgnoreCase("VV")){
	     //登入VVEye设备
	     HBGKDeviceManager device = LemiApp.getInstance().hbgkDeviceManager;
	     int nResult = device.loginVveye(strName, strPassword, devParam.devVNIp, devParam.devVNPort);

					// Any non-zero result from the device manager counts as a failure.
					if (0 != nResult) {
						handler.sendEmptyMessage(LOGIN_FAILED);
					}else{
						handler.sendEmptyMessage(LOGIN_SUCC);
					}
	    }else{
	     handler.sendEmptyMessage(LOGIN_FAILED);
	    }
	   }else{
	    handler.sendEmptyMessage(LOGIN_FAILED);
	   }
		 }else{
			 handler.sendEmptyMessage(LOGIN_FAILED);
		 }
	 }
	 
	
	 /**
	  * The handler is created with the activity, so its callback runs on the main thread; this
	  * lets the login thread post results that touch dialogs and start activities.
	  */
	 private Handler handler = new Handler(new Handler.Callback() {
		 @Override
		 public boolean handleMessage(Message msg) {
			 switch (msg.what) {
				 case LOGIN_SUCC:
					 Util.hideProgress();
					Util.showToast(CameraListActivity.this,
							CameraListActivity.this.getString(R.string.device_connect_successfully));
					Intent intent = new Intent(CameraListActivity.this,
						HBGKCameraActivity.class);
        intent.putExtra("title", cameraTitle);
       	startActivity(intent);
					// Plays the right-to-left slide when the viewer opens.
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					 break;
				 case LOGIN_FAILED:
					 Util.hideProgress();
					Util.showToast(CameraListActivity.this,
							CameraListActivity.this.getString(R.string.device_connect_failed));
					 break;
			 }
			 // Returning true marks every message as handled, including unknown codes, which are
			 // ignored.
			 return true;
		 }
	 });

	/**
	 * Query command 17 with action 1. The scope fields (pid, cityid, did, sid, levels) come from
	 * the current user held by the app object.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "17");
		req.put("action", "1");
		req.put("cid", "0");
		req.put("pid", getApp().getMy().getPid());
		req.put("cityid", getApp().getMy().getCid());
		req.put("did", getApp().getMy().getDid());
		req.put("sid", getApp().getMy().getSid());
		req.put("levels", getApp().getMy().getLevels());

		return req;
	}

	/**
	 * Entries that lack devname, devid, username, password or address throw inside the loop and
	 * are skipped, while the rest are kept. A null array gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> parseRows(JSONArray ja) {
		HashMap<String, String> hash;
		ArrayList<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					hash = new HashMap<String, String>();
					hash.put("devname", json.getString("devname"));
					hash.put("devid", json.getString("devid"));
					hash.put("username", json.getString("username"));
					hash.put("password", json.getString("password"));
					hash.put("address", json.getString("address"));
					// optString means a missing type is stored as an empty string, so the row
					// matches neither the HK nor the HB branch when tapped.
					hash.put("type", json.optString("type"));

					if (json.has("port")) {
						hash.put("port", json.getString("port"));
					} else {
						// With no port in the JSON, the row gets "8001".
						hash.put("port", "8001");
					}

					if (json.has("url")) {
						hash.put("url", json.getString("url"));
					}

					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "cameralist", ex);
				}
			}

			// Rows are sorted by devname in plain string order; for example "Gate" comes before
			// "Hall", and "Z1" comes before "a1" because upper case sorts first.
			if (!listvalue.isEmpty()) {
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object1.get("devname")
										.compareTo(object2.get("devname"));
							}
						});
			}
		}

		return listvalue;
	}

	private void initList() {

		LogUtil.d("cameralist", rows.size() + "");

		// The adapter's getView fills in only the device name, so the from and to arrays given
		// here do not control what is shown.
		BlacknumberListAdapter adapter = new BlacknumberListAdapter(this, rows,
				R.layout.callin_item, new String[] { "callid", "id" },
				new int[] { R.id.callinid, R.id.mobile });

		listView.setAdapter(adapter);

		// An empty list shows the shared empty-list message and hides the grid; otherwise the
		// empty view is hidden.
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this,
					getString(R.string.no_query_to_the_camera));
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout empty_view = (RelativeLayout) findViewById(R.id.empty_list_item);
			empty_view.setVisibility(View.GONE);
		}

	}

	@Override
	protected void showData(String response) {
		JSONObject jo;

		try {
			jo = new JSONObject(response);

			// Only a reply with code "0" changes the screen. Other codes, and JSON that does not
			// parse, are just logged.
			if ("0".equals(jo.getString("code"))) {
				if (jo.has("monitordev")
						&& jo.getJSONArray("monitordev").length() >= 1) {
					JSONArray ja = jo.getJSONArray("monitordev");
					rows = parseRows(ja);
					// The raw reply is saved under the tag plus the app's cid only when it holds
					// at least one device.
					saveToData(TAG + getApp().getCid(), response);
				} else {
					// With an empty or missing monitordev, rows becomes an empty list, so initList
					// shows the no-camera message.
					rows = parseRows(null);
				}
				initList();
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry cameralist", ex);
		}
	}

	/**
	 * Keeps its own reference to the row list so getView can read devname by position.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;
		private ImageView imgCamera;

		public BlacknumberListAdapter(Context context,
									  List<? extends Map<String, ?>> data, int resource,
									  String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout is inflated only when no recycled view is given; the image view is
			// looked up only in that case.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cameralist_item, null);
				imgCamera = (ImageView) convertView.findViewById(R.id.iv_callin);
			}
			// Sizes the camera image to the ratio 1 : 1.6 each time a cell is bound.
			Util.setImageViewWight(imgCamera, 1, 1.6f);
			setItemText(convertView, R.id.devname, ((String) data
					.get(position).get("devname")));
			return convertView;
		}
	}


}
