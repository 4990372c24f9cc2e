/*
 * Entry screen for finding a group, either by typed text or by scanning a QR code. Each search
 * opens SearchGroupResultActivity with the keyword. When a group comes back from there, its id and
 * name are relayed to this screen's caller and this screen closes. fetchData, doQuery and doResult
 * form a second path: they send a group query directly and hand the parsed rows to the same result
 * screen under "result".
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupActivity extends LemiActivity implements View.OnClickListener{
	private String TAG = SearchGroupActivity.class.getSimpleName();

	/**
	 * Tapping the background frame hides the soft keyboard.
	 */
	private LinearLayout parentframe;

	/**
	 * Keeps the raw text of the last response.
	 */
	private String mGroupInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchgroup);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.tv_barcode).setOnClickListener(this);
		this.parentframe = ((LinearLayout) findViewById(R.id.parentframe));
		this.parentframe.setOnClickListener(this);
		setBackEvent();
		
	}
	
	/**
	 * Does nothing without a network connection; otherwise progress stays visible until either
	 * Volley callback clears it.
	 */
	private void fetchData(final String content) {
		if (checkNetState()) {
			showProgress(true);
			JSONObject request = doQuery(content).getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://api.schoolapp.example/jsonclient", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							mGroupInfo = response.toString();
							doResult(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {			
							showProgress(false);
							LogUtil.d(TAG, error);
						}
					});
			getApp().addToRequestQueue(req);
		}
	}
	
	/**
	 * Builds the group query; content carries the search text.
	 */
	private JsonRequest doQuery(String content) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "14");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("content", content);
		return req;
	}
	private void doResult(JSONObject jo){
		try {
			// On code "0" with a body, the rows go to the result screen as an ArrayList of
			// HashMaps, which is Serializable, under request 200; otherwise a "no group found"
			// dialog appears.
			if("0".equals(jo.getString("code"))&&jo.has("body")){
				//消息体
				JSONArray array = jo.getJSONArray("body");
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
				for(int i=0;i<array.length();i++){
					JSONObject jsonObject = array.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					
					hashMap.put("id", jsonObject.optString("id"));
					hashMap.put("groupid", jsonObject.optString("groupid"));
					hashMap.put("groupname", jsonObject.optString("groupname"));
					hashMap.put("introduction", jsonObject.optString("introduction"));
					hashMap.put("announce", jsonObject.optString("announce"));
					hashMap.put("photourl", jsonObject.optString("photourl"));
					hashMap.put("opertime", jsonObject.optString("opertime"));
					
					result.add(hashMap);
				}
				
				Intent intent = new Intent(SearchGroupActivity.this, SearchGroupResultActivity.class);
				intent.putExtra("result", result);
				startActivityForResult(intent , 200);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}else{
				showDialogOne(SearchGroupActivity.this,getString(R.string.txt_tip),getString(R.string.no_information_query_into_groups));
			}
		}catch (Exception ex) {
			LogUtil.d("lemi", "qry classcontact", ex);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.parentframe:
			hideSoftInputView();
			break;
		case R.id.tv_barcode:
			// Opens the scanner after a short notice; its reply arrives with
			// CaptureActivity.RESULT_SCAN.
			showToast(SearchGroupActivity.this, getString(R.string.running),Toast.LENGTH_SHORT);
			Intent intent = new Intent(SearchGroupActivity.this,CaptureActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.search:
			// Searches with the current text of the groupid field.
			go2Search(getItemText(R.id.groupid));
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The choice is made on the result code alone, so a group picked after either request 200
		// or 300 is relayed back the same way.
		if(resultCode == 200)
		{
			Intent i = new Intent();
			i.putExtra("groupid", data.getStringExtra("groupid"));
			i.putExtra("groupname", data.getStringExtra("groupname"));
			setResult(200,i);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
		}else if(resultCode == CaptureActivity.RESULT_SCAN){
			String contents = data.getStringExtra("content");
			LogUtil.d(TAG,"获取到二维码信息，content="+contents);
			if(contents!=null){
				setEditText(R.id.groupid, contents);
				go2Search(contents);
			}
		}
	}
	private void go2Search(String keyword) {
		// TextUtils.isEmpty treats both null and "" as empty, so a blank field only shows a
		// prompt.
		if(TextUtils.isEmpty(keyword)){
			showDialogOne(SearchGroupActivity.this, "提示信息", "请输入群组号码或者名称");
		}else{
			Intent intent1 = new Intent(SearchGroupActivity.this, SearchGroupResultActivity.class);
			intent1.putExtra("keyword", keyword);
			// The result screen runs its own search from the keyword.
			startActivityForResult(intent1, 300);
			overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking and logs a visit for the analytics library; onPause closes the
		// page.
		MobclickAgent.onPageStart(UmengEventKey.mx_group_join);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mx_group_join);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mx_group_join);
		MobclickAgent.onPause(this);
	};
}
