/*
 * Fetches one user's profile from the server, stores it in the local friend table, then tells the
 * chat screen that is showing to redraw. A constructor fills mobile, type and myUserId. run()
 * posts the doQuery body, and on code "0" turns each object in "body" into a UserInfos. Only the
 * first parsed entry is saved: its status is "1" if it is already a friend of myUserId, else "0".
 * Which broadcast is sent depends on IMConstants.currentActivityName.
 */
package com.norneren.mt.client.service.handle;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;

import io.rong.app.IMEvent;
import io.rong.app.activity.ChatActivity;
import io.rong.app.activity.GroupChatActivity;
import io.rong.app.activity.NewConversationActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.app.utils.IMConstants;
import io.rong.callkit.activity.SingleCallActivity;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshUsersInfoHandle implements Runnable {
	private final String TAG = RefreshUsersInfoHandle.class.getSimpleName();
	Context context;
	private ArrayList<UserInfos> userInfoList = new ArrayList<UserInfos>();
	String mobile = "";
	String type = "";
	String myUserId = "";

	/**
	 * Derives type from the id: one containing "p" gives "1", otherwise one containing "t" gives
	 * "2". For example "p12" gives "1", "t7" gives "2", and an id with both letters gives "1". An
	 * empty id, or one with neither letter, leaves mobile, type and myUserId as "", and run()
	 * would still send them.
	 */
	public RefreshUsersInfoHandle(Context context, String userid, String myUserId) {
		this.context = context;
		if (TextUtils.isEmpty(userid) || !(userid.contains("p") || userid.contains("t"))) {
			return;
		}
		if (userid.contains("p")) {
			type = "1";
		} else {
			type = "2";
		}
		this.mobile = userid;
		this.myUserId = myUserId;
	}

	/**
	 * Takes mobile and type as given, with no checks.
	 */
	public RefreshUsersInfoHandle(Context context, String mobile, String type, String myUserId) {
		this.context = context;
		this.mobile = mobile;
		this.type = type;
		this.myUserId = myUserId;
	}

	@Override
	public void run() {
		// The body is built when run() starts, so it carries whatever cid LemiApp holds at that
		// moment.
		JSONObject body = doQuery().getJsonObject();
		String url = "http://www.app-server.example/jsonclient";

		MyRequest.requestPost(url, body, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				String code = result.optString("code");
				if ("0".equals(code)) {
					JSONArray jsonArray = result.optJSONArray("body");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							// Entries that are not JSON objects are skipped, not treated as
							// errors.
							if (jsonObject == null) {
								continue;
							}
							UserInfos userInfo = new UserInfos();
							userInfo.setMid(jsonObject.optString("id"));
							userInfo.setUsername(jsonObject.optString("name"));
							userInfo.setPortrait(jsonObject.optString("photourl"));
							userInfo.setUserid(jsonObject.optString("mobile"));
							userInfo.setMyUserid(myUserId);
							userInfo.setStatus("0");
							userInfo.setAddress(jsonObject.optString("address"));
							userInfo.setTime(Util.getCurrentTime());
							// userInfoList is a field, so running the same instance twice appends
							// to the earlier results, and index 0 stays the first entry ever
							// parsed.
							userInfoList.add(userInfo);
						}
						if (userInfoList.size() > 0) {
							UserInfos userInfo = userInfoList.get(0);
							// An entry without an id is logged, and nothing is stored or
							// broadcast.
							if (TextUtils.isEmpty(userInfo.getMid())) {
								LogUtil.d(TAG, "UserInfos id is empty.");
								return;
							}
							FriendInfoDao friendInfoDao = new FriendInfoDao(context);
							boolean isMyFriend = friendInfoDao.isMyFriend(userInfo.getUserid(), myUserId);
							if (isMyFriend) {
								userInfo.setStatus("1");
							}
							// Insert or replace makes a repeat fetch overwrite the stored row,
							// with the status set just above.
							friendInfoDao.insertOrReplace(userInfo);
							friendInfoDao.close();
							// At most one broadcast is sent, chosen by comparing simple class
							// names with the recorded current screen; any other screen gets none.
							LogUtil.d(TAG, "发送广播，更新数据，currentActivityName=" + IMConstants.currentActivityName);
							// 发送广播，更新数据
							if (NewConversationActivity.class.getSimpleName().equals(IMConstants.currentActivityName)) {
								IMEvent.getInstance().sendBroadcast2RefreshConversationList();
							} else if (ChatActivity.class.getSimpleName().equals(IMConstants.currentActivityName)) {
								IMEvent.getInstance().sendBroadcast(Conversation.ConversationType.PRIVATE, false);
							} else if (GroupChatActivity.class.getSimpleName().equals(IMConstants.currentActivityName)) {
								IMEvent.getInstance().sendBroadcast(Conversation.ConversationType.GROUP, false);
							} else if (SingleCallActivity.class.getSimpleName().equals(IMConstants.currentActivityName)) {
								IMEvent.getInstance().sendBroadcast2CallUserInfo();
							}
						}

					}
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error);
			}
		});
	}

	/**
	 * Builds the user lookup request, with tid fixed at "0" and cid read from LemiApp.
	 */
	private JsonRequest doQuery() {
		final String CMD = "108", ACTION = "7";
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", CMD);
		jsonRequest.put("action", ACTION);
		jsonRequest.put("cid", LemiApp.getInstance().getCid());
		jsonRequest.put("tid", "0");
		jsonRequest.put("mobile", mobile);
		jsonRequest.put("type", type);
		return jsonRequest;
	}

}
