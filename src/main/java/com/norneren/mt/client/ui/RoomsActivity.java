/*
 * Shows the user's group chats from the local group database and opens a chat when one is tapped.
 * parseData reloads the list on every onResume, replacing the rooms list and handing it to the
 * adapter and the app-wide store, or showing an empty-state message. The search button and the
 * empty text open group creation or group search for a result. A result code of 200 appends the
 * new group to the list without a reload.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.RoomBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.GroupChatActivity;
import io.rong.app.activity.SearchGroupActivity;
import io.rong.app.database.GroupDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表界面
 *
 */
public class RoomsActivity extends LemiActivity implements android.view.View.OnClickListener {
	private String TAG=RoomsActivity.class.getSimpleName();
	
	private RoomsItemAdapter adapterRoom;
	private ListView listviewRoom;
	/**
	 * After parseData fills it, this is the same list instance the adapter holds, so additions
	 * here also appear in the adapter.
	 */
	private List<RoomBean> rooms=new ArrayList<RoomBean>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("lemi","rooms oncreate");
		
		setContentView(R.layout.rooms);
		setBackEvent();
		init();	
	}

	//数据库查询
	private void parseData(){
		try {
			// clear empties only the old list; the next line replaces the reference with the query
			// result.
			rooms.clear();
			GroupDao dao=new GroupDao(this);
			// Rooms are queried for the current user's id, and the DAO is closed right after the
			// read.
			rooms=dao.queryForRooms(getApp().getMyUserid());
			dao.close();
			
			// A null or empty result shows the empty-state item and makes the list INVISIBLE,
			// which keeps its layout space, instead of GONE.
			if(rooms ==null || rooms.isEmpty()){
				Util.setEmptyListItemVisible(this, getString(R.string.not_have_group_and_click_to_join));
				listviewRoom.setVisibility(View.INVISIBLE);
			}else {
				adapterRoom.setRooms(rooms);
				adapterRoom.notifyDataSetChanged();
				// The loaded list is also stored app-wide.
				getApp().getMc().setRooms(rooms);

				listviewRoom.setVisibility(View.VISIBLE);
				RelativeLayout e=(RelativeLayout)this.findViewById(R.id.empty_list_item);
				e.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// Any failure is only logged, and the screen keeps whatever it showed before.
			LogUtil.d("showData",ex);
		}
	}
	
	private void init() {
		// init event	
		LogUtil.d("rooms","rooms init()");
		
		this.findViewById(R.id.search).setOnClickListener(this);	
		this.findViewById(R.id.empty_text).setOnClickListener(this);
		
		adapterRoom=new RoomsItemAdapter(this);
		listviewRoom=(ListView)findViewById(R.id.rooms_listview);
		listviewRoom.setAdapter(adapterRoom);
		listviewRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RoomBean e=rooms.get(position);
				// An entry whose id is "team" (in any case) does not open a chat.
				if(!e.getId().equalsIgnoreCase("team")){
					Intent intent = new Intent(RoomsActivity.this,GroupChatActivity.class);
					/** 点发起后的会话*/
			        intent.putExtra("targetId",e.getId());
			        intent.putExtra("title",e.getName());
					startActivity(intent);	
			        RoomsActivity.this.overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				}
		}});		
		
		listviewRoom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Without a network connection a long press shows a toast and returns false,
				// leaving the press unconsumed; otherwise it returns true.
				if (!Util.isNetWorkAvailable(RoomsActivity.this)) {
					Util.toast(R.string.no_connection);
					return false;
				}
				
				RoomBean bean = adapterRoom.getRooms().get(position);
						
				return true;
			}
		});
	}
	
    /**新群聊返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only result 200 is handled, and the returned intent is read for groupid, groupname and
	    // an optional groupPhotourl.
	    if (resultCode == 200) {
	    	//主接创建群聊返回的field
	    	String groupid=data.getStringExtra("groupid");
	    	String groupname=data.getStringExtra("groupname");
	    	String groupPhotourl=data.getStringExtra("groupPhotourl");
	    	
	    	// The new room gets an empty third field, and its photo is set only when one was
	    	// returned.
	    	RoomBean roomBean=new RoomBean(groupid,groupname, "");
	    	if (groupPhotourl!=null){
	    		roomBean.setPhotourl(groupPhotourl);
	    	}
	    	
	    	// The room is appended in memory only; the reload in the next onResume replaces the
	    	// list with the database contents.
	    	rooms.add(roomBean);
	    	adapterRoom.notifyDataSetChanged();
	    }
	}
	
	@Override
	public void onClick(View view) {
		
		Class<?> cls=null;
		switch (view.getId()){
			case R.id.empty_text:	
				//跳转到搜索发现群组
				cls = SearchGroupActivity.class;
				break;
			case R.id.search:
				cls = GroupNewActivity.class;
				break;
		}
		
		if (cls != null  ){
			Intent i = new Intent(this, cls);
			// Both screens start with request code 300, and onActivityResult looks only at the
			// result code.
			startActivityForResult(i,300);
			this.overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.rooms);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.rooms);
		
		parseData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(UmengEventKey.rooms);
		MobclickAgent.onPause(this);
	}


}
