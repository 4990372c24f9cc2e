/*
 * Lets the user pick friends from the local friend database and invite them to one group, one
 * server request at a time. onCreate reads the current members and the group id from the intent,
 * then initList builds the candidate list from friends who are not already members, filtered by
 * the search box text; every text change and every pull-to-refresh rebuilds it. The invite button
 * takes the ids checked in the adapter and starts invite(0), whose success callback calls invite
 * for the next index until the last one. The handler does the UI work for each outcome, and a full
 * success returns the invited users with result code 2.
 */
package com.norneren.client.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.adapter.GroupInviteAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInviteActivity extends LemiActivity implements AdapterView.OnItemClickListener,View.OnClickListener,XListView.IXListViewListener{
	
	private String TAG = GroupInviteActivity.class.getSimpleName();
    private String responseString = "";
    /**
     * mGroupDesc's initial value is always overwritten in onCreate by the "mGroupDesc" extra,
     * which is null when the extra is absent.
     */
    private String mGroupId, mGroupDesc="mGroupId",mGroupName;


    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private XListView listview = null;
    private Button btnInvite = null;
    private GroupInviteAdapter adapter;
    private EditText msgText;

    private boolean isGroupMaster = false;
    /**
     * Current group members passed in through the "member" extra; initList reads each map's
     * "mobile" entry to leave those people out of the list.
     */
    private ArrayList<HashMap<String, String>> memberArrayList = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();
    /**
     * The list the adapter shows and the only list getUserInfos searches; initList clears and
     * refills this same instance, so the adapter and the lookup always see the same contents.
     */
    private List<UserInfos> searchFriendList = new ArrayList<UserInfos>();
    /**
     * Collects each user whose invite came back with code "0"; it is handed back to the caller in
     * the result intent.
     */
    private ArrayList<UserInfos> addFriendList = new ArrayList<UserInfos>();
    /**
     * User ids checked in the adapter, in the order invite walks them by position.
     */
    private List<String> seleItems = new ArrayList<String>();

    private String keyword = "";
    
    /**
     * Message codes for the handler, sent from request callbacks and from initList.
     */
    private final int WHAT_INVITE_SUCC = 0;
    private final int WHAT_INVITE_FAILED = 1;
    private final int WHAT_STOPLOADMORE = 2;
    private final int WHAT_STOPREFRESH = 3;
    private final int WHAT_INVITE_FAILED_FRIEND_EXIST = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);
        
        options = ImageUtil.initImageOptions(null,0);
        // Without the extra, memberArrayList stays empty and no friend is excluded.
        if(getIntent().hasExtra("member")){
            memberArrayList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("member");
        }
        mGroupId = getIntent().getStringExtra("mGroupId");
        mGroupDesc = getIntent().getStringExtra("mGroupDesc");
        
       
        listview = (XListView) this.findViewById(R.id.listview);
        msgText = (EditText) findViewById(R.id.invite_et_search);
        msgText.addTextChangedListener(textWatcher);
        btnInvite = (Button) findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
        listview.setXListViewListener(this);
        //隐藏键盘
        listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on the first touch of a gesture; returning false leaves the
				// touch to the list, so scrolling and taps still work.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					 InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					 im.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				}
				return false;
			}
		});
        // The progress shown here is hidden at the end of initList.
        Util.showProgress(this, null, false);
        setBackEvent();
        initList();
    }
   
    private TextWatcher textWatcher = new TextWatcher() {  
        
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,int count) {  
        }  
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
        }  
          
        @Override  
        public void afterTextChanged(Editable s){ 
        	// The whole field text becomes the keyword on every edit, so an empty field shows all
        	// candidates again.
        	keyword = s.toString();
            initList();
        }  
    }; 
 
    /**
     * Rebuilds searchFriendList from the formal friends stored for the current user, then binds it
     * and stops the refresh indicator.
     */
    private void initList(){
    	FriendInfoDao friendInfoDao = new FriendInfoDao(this);
		List<UserInfos> infos = friendInfoDao.queryFormal(getApp().getMyUserid());
		friendList.clear();
		searchFriendList.clear();
		for(UserInfos userInfos : infos){
			boolean isContinue = false;
			// Entries with an empty user id, or with this one fixed id, never appear in the list.
			if(!TextUtils.isEmpty(userInfos.getUserid()) && !"10000000001".equals(userInfos.getUserid())){
				for(HashMap<String, String> hashMap:memberArrayList){
	            	if(hashMap.get("mobile") == null)
	            		continue;
	                // Membership is a substring test: a member whose mobile is "123" excludes the
	                // user id "p123". Members without a mobile are skipped.
	                if(userInfos.getUserid().contains(hashMap.get("mobile"))){
	                    isContinue = true;
	                    break;
	                }
	            }
				if(isContinue)
					continue;
				// Search is a case-sensitive substring match on the user name only.
				if(!keyword.isEmpty()){//搜索
					if(userInfos.getUsername().contains(keyword)){
						searchFriendList.add(userInfos);
					}
				}else{
					searchFriendList.add(userInfos);
				}
			}
		}
		LogUtil.d(TAG, "searchFriendList size:" + searchFriendList.size());
		// The first call creates the adapter and registers the item listener; later calls only
		// rebind the same list.
		if(adapter == null){
			adapter = new GroupInviteAdapter(this,searchFriendList);
			listview.setAdapter(adapter);
	        listview.setOnItemClickListener(this);
		}else{
			adapter.bindData(searchFriendList);
		}
    
        Util.hideProgress();
        // Sent even when no refresh is running, so the list's refresh state is reset after each
        // rebuild.
        handler.sendEmptyMessage(WHAT_STOPREFRESH);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached only after the last selected user succeeded; the confirm button returns
                // addFriendList with result code 2 and closes the screen.
                case WHAT_INVITE_SUCC:
                	showProgress(false);
                	final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(GroupInviteActivity.this);
                	baseAlertDialogUtil.setTitle(R.string.txt_tip);
                	baseAlertDialogUtil.setContent(getString(R.string.invite_sucessful));
                	baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new View.OnClickListener(){
                		@Override
                		public void onClick(View v) {
                			baseAlertDialogUtil.cancel();
                			Intent intent=new Intent();
                            intent.putExtra("addFriendList", addFriendList);
                            setResult(2, intent);
                            finish();
                            overridePendingTransition(R.anim.enter_lefttoright,
        							R.anim.exit_lefttoright);
    					}
    				});
                	baseAlertDialogUtil.setNoCancel();
                	baseAlertDialogUtil.show();
                    break;
                case WHAT_INVITE_FAILED:
                	showProgress(false);
                	showDialogOne(GroupInviteActivity.this, getString(R.string.txt_tip), 
                			getString(R.string.invite_failed));
                    break;
                // Server code "1028" gets its own message; the chain stops there and later
                // selections are not invited.
                case WHAT_INVITE_FAILED_FRIEND_EXIST:
                	showProgress(false);
                	showDialogOne(GroupInviteActivity.this, getString(R.string.txt_tip), 
                			getString(R.string.friend_exist));
                	break;
                case WHAT_STOPLOADMORE:
                	listview.stopLoadMore();
                	break;
                case WHAT_STOPREFRESH:
                	listview.stopRefresh();
                	Util.hideProgress();
                	break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called only when the result was not cancelled.
        if(resultCode != RESULT_CANCELED){
            super.onActivityResult(requestCode, resultCode, data);

        }
    }


	/**
	 * Builds the cmd 109, action 5 request that adds one person to mGroupId; type is "1" or "2" as
	 * chosen in invite.
	 */
	private JsonRequest doAdd(String mobile,String name,String type) {
    	JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "5");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("groupid", mGroupId);
        req.put("mobile", mobile);
        req.put("name", name);
        req.put("type", type);
		return req;   	
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
            	// With no adapter, seleItems keeps its previous value, which starts empty.
            	if(adapter != null){
					seleItems = adapter.getCheckedItem();
				}
				if(seleItems.size() > 0){
					showProgress(true);
					// The thread only queues the first request; each later request is queued from
					// the previous response callback.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							invite(0);
						}
					}).start();
				}else{
					showDialogOne(this, getString(R.string.txt_tip), 
                			getString(R.string.please_select_invited_friends));
				}
                break;
            default:
                break;
        }
    }

	/**
	 * 群成员邀请
	 * @param position 选中的成员ID下标
	 */
	private void invite(final int position){
		// The selected id has to be in the current searchFriendList, because that is the only list
		// getUserInfos searches; otherwise infos is null.
		UserInfos infos = getUserInfos(seleItems.get(position));
		String mobile = infos.getUserid();
		final String name = infos.getUsername();
		String type = "1";
		// An id containing "t" is sent as type "2", any other as type "1"; for example "t55" gives
		// "2".
		if(infos.getUserid() != null && infos.getUserid().contains("t")){
			type = "2";
		}
		JSONObject request = doAdd(mobile, name, type).getJsonObject();
    	LogUtil.d(TAG, request.toString());
    	JsonObjectRequest req = new JsonObjectRequest("http://www.school-app.example/jsonclient", request, new Response.Listener<JSONObject>() {
  			
  			@Override
  			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				try {
					// With three selected users, positions 0 and 1 call invite(1) and invite(2),
					// and position 2 sends WHAT_INVITE_SUCC. Any code other than "0" ends the
					// chain without inviting the rest.
					if ("0".equals(response.getString("code"))) {
						addFriendList.add(infos);
						if(position == seleItems.size() - 1){//邀请结束
							handler.sendEmptyMessage(WHAT_INVITE_SUCC);
						}else{// 继续邀请
							invite(position + 1);
						}
					}else if ("1028".equals(response.getString("code"))){
						handler.sendEmptyMessage(WHAT_INVITE_FAILED_FRIEND_EXIST);
					}else {
						handler.sendEmptyMessage(WHAT_INVITE_FAILED);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
  			}
      	}, new Response.ErrorListener() {
  			
  			@Override
  			public void onErrorResponse(VolleyError error) {
				// A network error ends the chain the same way as a rejected invite.
				LogUtil.d(TAG, error);
				handler.sendEmptyMessage(WHAT_INVITE_FAILED);
  			}
      	});
    	getApp().addToRequestQueue(req);
	}

	/**
	 * 根据id查找列表中的info对象
	 */
	private UserInfos getUserInfos(String userid){
		// Returns the first match, or null when userid is null or not found.
		UserInfos userInfos = null;
		if(userid != null){
			for(UserInfos info : searchFriendList){
				if(userid.equals(info.getUserid())){
					userInfos = info;
					break;
				}
			}
		}
		return userInfos;
	}

	@Override
	public void onRefresh() {
		// setText fires the text watcher, which also calls initList, so the list is rebuilt more
		// than once on refresh.
		msgText.setText("");
		if(adapter != null)
			adapter.clearCheckedItem();
		initList();
	}

	@Override
	public void onLoadMore() {
		// No paging exists; the load-more indicator is stopped straight away.
		handler.sendEmptyMessage(WHAT_STOPLOADMORE);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Records page start, session resume and a view event under the same analytics key;
        // onPause closes the page and session.
        MobclickAgent.onPageStart(UmengEventKey.group_invite);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.group_invite);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.group_invite);
        MobclickAgent.onPause(this);
    }
}
