/*
 * Searches people by a keyword, shows the matches in a pull-to-refresh list, lets the user filter
 * them by type, and opens a detail screen for a tapped row. onCreate reads the keyword and type
 * from the intent and loads the local friend list, then calls fetchData2. fetchData2 builds the
 * query with doQuery on a worker thread and queues a Volley request. doResult parses the reply,
 * marks rows already in friendList, and posts them to the handler. The handler swaps in the new
 * rows and settles the refresh flags. result holds the last non-empty fetch, while shownList is
 * whatever the list currently shows, either result or a filtered subset from queryDate.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.adapter.SearchFriendResultAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendResultActivity extends LemiActivity implements View.OnClickListener{
	
	private String TAG = SearchFriendResultActivity.class.getSimpleName();
	
	/**
	 * Read from the intent; only RESULT_FRIEND lets a tapped row open the detail screen.
	 */
	private int type = 0;
	public static int RESULT_FRIEND = 0;
	public static int RESULT_GROUP = 1;
	
	RelativeLayout empty;
	private PullToRefreshListView listView;
	private SearchFriendResultAdapter adapter;
	/**
	 * Item clicks index into shownList, so it must always be the list bound to the current
	 * adapter; the handler and queryDate reassign adapter and shownList together.
	 */
	ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> shownList = result;
	
	String keyword = "";
	private ArrayList<UserInfos> friendList;
	
	/**
	 * Keeps the raw text of the last response.
	 */
	private String mFriendInfo;
	private Button screenBtn;
	AlertDialog alertDialog;
	/**
	 * Index of the selected filter choice; 2 is the third dialog entry ("all"), which maps through
	 * typeStrs to "3", the no-filter case in queryDate.
	 */
	private int checkedItem = 2;
	/**
	 * Maps dialog index to the row "type" value: 0 (parent) to "1", 1 (teacher) to "2", 2 (all) to
	 * "3".
	 */
	private String[] typeStrs = new String[]{"1","2","3"};
	
	/**
	 * Elsewhere the literal 1 is sent for failures, matching WHAT_FAILED.
	 */
	private final int WHAT_SUCCESS = 0;
	private final int WHAT_FAILED = 1;
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
		@Override
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed pull-up also clears hasNextPage, so doQuery will not advance the page on
			// the next pull-up.
			case WHAT_FAILED:
				LogUtil.d(TAG, "isFresh" + isFresh);
				if (isFresh) {
					isFresh = false;
					listView.onRefreshComplete();
					LogUtil.d(TAG, "onRefreshComplete");
					if (isDownFresh) {
						isDownFresh = false;
					}
					if (isUpFresh) {
						isUpFresh = false;
						hasNextPage = false;
					}
				}
				mLoadingView.setVisibility(View.GONE);
				showDialogOne(SearchFriendResultActivity.this, getString(R.string.txt_tip), "查询失败！");
				break;
			case WHAT_SUCCESS:
				mLoadingView.setVisibility(View.GONE);
				ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
				// An empty reply keeps the previous rows and adapter; for example, if page 2 comes
				// back with zero rows, page 1's rows stay on screen.
				if(temp.size()>0) {
					result = temp;
					shownList = result;
					adapter = new SearchFriendResultAdapter(SearchFriendResultActivity.this,result);
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					hasNextPage = true;
				}
				LogUtil.d(TAG, "isFresh" + isFresh);
				// After a pull-down the list jumps back to the first row; after a pull-up it moves
				// to the last row, 40 pixels from the top.
				if (isFresh) {
					if (isDownFresh) {
						listView.getRefreshableView()
								.setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						listView.getRefreshableView()
								.setSelectionFromTop(result.size(), 40);
						// A pull-up that returns nothing marks the end of the data and tells the
						// user.
						if(temp.size() == 0) {
							hasNextPage = false;
							Toast.makeText(SearchFriendResultActivity.this, getString(R.string.error_no_more_data), Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
					listView.onRefreshComplete();					
					LogUtil.d(TAG, "onRefreshComplete");
				} else {
					// On a first load with no rows at all, the empty view replaces the list.
					if(result.size() == 0){
						
						listView.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
					}
				}

				break;
			}
		};
	};
	private boolean hasNextPage = true;
	private String myUserid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		setBackEvent();
		
		
		myUserid = getApp().getMyUserid();

		keyword = getIntent().getStringExtra("keyword");
		type = getIntent().getIntExtra("type", RESULT_FRIEND);

		empty = (RelativeLayout) findViewById(R.id.empty_list_item);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		mLoadingView = findViewById(R.id.ly_loading);
		
		// The list starts bound to the still-empty result until the first reply arrives.
		adapter = new SearchFriendResultAdapter(this, result);
		initIndicator(listView);
		initRefreshListener(listView);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When position runs ahead of the row id, a leading header row is counted.
				// Stepping back one lets position index the rows shown.
				if (position > id)
					position--;
				if (type == RESULT_FRIEND) {
					HashMap<String, String> item = shownList.get(position);
					// The row's "mobile" value serves as the friend id; the local database check
					// decides the "hide" extra passed to the detail screen.
					String friendid = item.get("mobile");
					
					FriendInfoDao dao = new FriendInfoDao(SearchFriendResultActivity.this);
					boolean isFriend = dao.isMyFriend(friendid,myUserid);
					dao.close();
					
					Intent intent = new Intent(SearchFriendResultActivity.this, JoinFriendActivity.class);
					intent.putExtra("id", item.get("id"));
					intent.putExtra("friendid", friendid);
					intent.putExtra("friendName", item.get("name"));
					intent.putExtra("mPhotourl", item.get("photourl"));
					intent.putExtra("type", item.get("type"));
					intent.putExtra("address", item.get("address"));
					intent.putExtra("hide", isFriend);
					// onActivityResult checks the result code, not this request code.
					startActivityForResult(intent, 300);
					overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				}
			}
		});
		screenBtn = (Button) findViewById(R.id.result_screen);
		screenBtn.setOnClickListener(this);
		
		// friendList must be loaded before fetchData2, because doResult scans it to mark existing
		// friends.
		FriendInfoDao dao = new FriendInfoDao(SearchFriendResultActivity.this);
		friendList = dao.queryFormal(myUserid);
		dao.close();
				
		fetchData2();

	}
	
	@Override
	public void fetchData2()
	{
		// Without a network connection this fails at once through the handler's failure branch,
		// with no request sent.
		if(!checkNetState())
		{
			handler.sendEmptyMessage(1);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject request = doQuery().getJsonObject();
					LogUtil.d(TAG, request.toString());
					JsonObjectRequest req = new JsonObjectRequest("http://api.schoolapp.example/jsonclient", request,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									LogUtil.d(TAG, response.toString());
									mFriendInfo = response.toString();
									doResult(response);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {	
									handler.sendEmptyMessage(1);
									LogUtil.d(TAG, error);
								}
							});
					getApp().addToRequestQueue(req);
				}
			}).start();
		}
	}
	
	/**
	 * This changes mPageNum on every call: a pull-up with hasNextPage moves forward one page, and
	 * a pull-down moves back one but never below 1. For example, page 3 with a pull-down requests
	 * page 2, and page 1 with a pull-down stays at 1.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("mobile", keyword);
		
		if (isUpFresh && hasNextPage)
			mPageNum++;
		if (isDownFresh && mPageNum > 1)
			mPageNum--;
		req.put("currpage", "" + mPageNum);
		return req;
	}
	
	private void doResult(JSONObject jo){
		try {
			// The reply needs code "0" and a body array; anything else counts as a failure.
			if("0".equals(jo.getString("code"))&&jo.has("body")){
				//消息体
				JSONArray array = jo.getJSONArray("body");
				ArrayList<HashMap<String, String>> tempResult = new ArrayList<HashMap<String,String>>();
				for(int i=0;i<array.length();i++){
					JSONObject jsonObject = array.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					
					hashMap.put("id", jsonObject.optString("id"));
					hashMap.put("type", jsonObject.optString("type"));
					hashMap.put("photourl", jsonObject.optString("photourl"));
					hashMap.put("mobile", jsonObject.optString("mobile"));
					hashMap.put("name", jsonObject.optString("name"));
					hashMap.put("address", jsonObject.optString("address"));
					// Each row starts as "2" and becomes "1" when its mobile matches a local
					// friend's userid; the scan is linear, so the cost is rows times friends.
					hashMap.put("status", "2");//更新本地好友关系
					
					
					String userid = jsonObject.optString("mobile");
					for (UserInfos infos : friendList) {
						if(userid.equals(infos.getUserid()))
						{
							hashMap.put("status", "1");
							break;
						}
					}
					
					tempResult.add(hashMap);
					
				}
				Message msg = new Message();
				msg.obj = tempResult;
				msg.what = WHAT_SUCCESS;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(1);
			}
		}catch (Exception ex) {
			handler.sendEmptyMessage(1);
			LogUtil.d("lemi", "qry classcontact", ex);
		}

	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 300 from the detail screen is passed on to this screen's caller, and this screen
		// closes too.
		if(resultCode == 300)
		{
			Intent i = new Intent();
			setResult(300,i);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
		}
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_screen:
			// Any dialog still open is closed before a new one replaces the alertDialog reference.
			if(alertDialog!=null && alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(new String[]{getString(R.string.parent),getString(R.string.teacher),getString(R.string.txt_all)}, checkedItem, new  DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					// Picking the choice already selected does nothing; any other choice refilters
					// the cached rows.
					if(which!=checkedItem){
						checkedItem = which;
						queryDate(typeStrs[checkedItem]);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
				
			});
			alertDialog = builder.create();
			alertDialog.show();
			break;

		default:
			break;
		}
	}
	/**
	 * Filters locally over result with no new request. "3" shows everything. Any other value keeps
	 * only rows whose type equals it. A filter that matches nothing shows the empty view but
	 * leaves adapter and shownList as they were.
	 */
	protected void queryDate(String type) {
		if(type=="3"){
			adapter = new SearchFriendResultAdapter(SearchFriendResultActivity.this, result);
			listView.setAdapter(adapter);
			shownList = result;
			empty.setVisibility(result.size() > 0 ? View.GONE : View.VISIBLE);
			listView.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);
		}else{
			ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String,String>>();
			for(HashMap<String, String> hashMap : result){
				// Rows with no "type" entry are left out of every filtered view.
				if(hashMap.get("type")!=null){
					if(hashMap.get("type").equals(type)){
						temp.add(hashMap);
					}
				}
			}
			if(temp.size()>0){
				adapter = new SearchFriendResultAdapter(SearchFriendResultActivity.this, temp);
				listView.setAdapter(adapter);
				shownList = temp;
				empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else{
				empty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking and logs a visit for the analytics library; onPause closes the
		// page.
		MobclickAgent.onPageStart(UmengEventKey.friend_search_result);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.friend_search_result);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.friend_search_result);
		MobclickAgent.onPause(this);
	};
}
