/*
 * Refreshes the user's groups and friends from the server. run posts one query, and doResult
 * writes the groups through parseGroup and then the friends, each batch inside its own DAO
 * transaction. The groups also replace MixinChat's room list, are synced to the IM client as
 * conversation groups and are joined one by one. After any reply a flag is set, a broadcast asks
 * the conversation screen to update, and the optional callback is told.
 */
package com.norneren.mt.client.service.handle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.service.RoomBean;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.app.database.UserInfos;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器拉取群组和好友数据，保存到本地数据库并同步到聊天会话
 */
public class RefreshMyContantsHandle implements Runnable {
	private String TAG = RefreshMyContantsHandle.class.getSimpleName();
	private Context context;
	private String myUserId = "";
	private String cid = "";
	GroupDao groupDao;
	FriendInfoDao friendInfoDao;
	private String sid;

	public void setRefreshDataHandleCallback(RefreshDataHandleCallback refreshDataHandleCallback) {
		this.refreshDataHandleCallback = refreshDataHandleCallback;
	}

	private RefreshDataHandleCallback refreshDataHandleCallback;

	public RefreshMyContantsHandle(Context context) {
		this.context = context;
		this.cid = LemiApp.getInstance().getCid();
		// The stored user id always carries a t: cid "123" becomes "t123", while a cid already
		// containing t, such as "t123", is kept as is.
		myUserId = cid.contains("t") ? cid : "t" + cid;
		MyBean my= LemiApp.getInstance().getMy();
		if(my!= null) {
			this.sid = my.getSid();
		}
		groupDao = new GroupDao(context);
		friendInfoDao = new FriendInfoDao(context);
	}

	@Override
	public void run() {
		// Without a session id nothing is sent and neither callback method fires.
		if(TextUtils.isEmpty(sid)){
			LogUtil.i(TAG,"sid = null");
			return;
		}
		final JSONObject request = doQuery().getJsonObject();
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				// onComplete runs after doResult even when the reply code is not "0" and nothing
				// was written.
				doResult(response);
				IMConstants.success2ConversationDATA = true;
				context.sendBroadcast(new Intent("com.norneren.client.SET_CONVERSATION_FRAGMENT"));
				if (refreshDataHandleCallback != null)
					refreshDataHandleCallback.onComplete();

			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error);
				if (refreshDataHandleCallback != null) {
					refreshDataHandleCallback.onError(error.getMessage());
				}
			}
		});
	}

	private JsonRequest doQuery() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "67");
		request.put("action", "1");
		request.put("cid", cid);
		request.put("tid", "0");
		request.put("sid", sid);
		return request;
	}

	@SuppressLint("DefaultLocale")
	private void doResult(JSONObject jsonObject) {
		JSONArray ja;
		try {
			// getString throws when code is missing; the outer catch then logs it and skips both
			// groups and friends.
			String code = jsonObject.getString("code");
			if (!"0".equals(code)) {
				return;
			}
			if (jsonObject.has("group")) {
				ja = jsonObject.getJSONArray("group");
				parseGroup(ja);
			}
			if (jsonObject.has("friend")) {
				ja = jsonObject.getJSONArray("friend");
				friendInfoDao.beginTransaction();
				LogUtil.d(TAG, "" + ja.length());
				List<UserInfos> friendList = new ArrayList<>();

				for (int i = 0; i < ja.length(); i++) {
					// Each entry has its own try, so one malformed friend is logged and skipped
					// while the rest are still written.
					try {
						JSONObject json = ja.getJSONObject(i);
						UserInfos friendInfo = new UserInfos();
						String username = json.optString("friendname");
						String tomobile = json.optString("tomobile");
						String photourl = json.optString("photourl");
						// 不是普通的 好友数据，不更新
						if ("10000000001".equals(tomobile)) {
							LogUtil.d(TAG, "系统助手," + json);
							continue;
						}

						{
							friendInfo.setUserid(tomobile);
							if (!json.has("friendname")) {
								// 12位时去掉首字符，其余直接用号码作为名称
								if (tomobile.length() == 12) {
									// For example "x12345678901" (12 characters) becomes
									// "12345678901"; a tomobile of any other length is used whole.
									username = tomobile.substring(1, 12);
								} else {
									username = tomobile;
								}
								LogUtil.d(TAG, "not found name," + tomobile);

							}

							friendInfo.setUsername(username);
							friendInfo.setPortrait(photourl);
							friendInfo.setFriendType(json.optString("friendtype"));
							friendInfo.setMyUserid(myUserId);
							String grouptype = json.optString("grouptype");
							// Entries with grouptype "0" get status "1" and are held for
							// saveNormalFriends after the loop, while all others get status "0"
							// and are written at once, so both kinds land in the same open
							// transaction.
							if ("0".equals(grouptype)) {
								friendInfo.setStatus("1");
								friendList.add(friendInfo);
							} else {
								friendInfo.setStatus("0");
								boolean succ = friendInfoDao.insertOrReplaceInTransaction(friendInfo);
								LogUtil.i(TAG, succ + ":" + username + "," + tomobile + "," + friendInfo.getStatus());
							}
						}
					} catch (Exception e) {
						LogUtil.d(TAG, "classcontact", e);
					}
				}
				// saveNormalFriends must run before endTransaction, since it uses
				// insertOrReplaceInTransaction.
				saveNormalFriends(friendList);
				friendInfoDao.endTransaction();
				friendInfoDao.close();
			}

		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}

	private void saveNormalFriends(List<UserInfos> friendList) {
		if (friendList == null || friendList.size() == 0)
			return;
		for (UserInfos userInfo : friendList) {
			boolean succ = friendInfoDao.insertOrReplaceInTransaction(userInfo);
			LogUtil.d(TAG, succ + ":" + userInfo.getUsername() + "," + userInfo.getStatus());
		}
	}

	/**
	 * 通过查询回来的信息获取用户的群
	 */
	private void parseGroup(JSONArray array) {
		// An empty or absent group array returns early and leaves MixinChat's existing rooms in
		// place.
		if (array == null || array.length() == 0)
			return;
		JSONObject jsonm;
		// 遍历所有群
		List<RoomBean> list = new ArrayList<>();
		List<Group> groups = new ArrayList<>();

		groupDao.beginTransaction();
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonm = array.getJSONObject(i);
				String id = jsonm.optString("groupid");
				String name = jsonm.optString("groupname");
				String url = jsonm.optString("photourl");
				String type = jsonm.optString("type");
				// A group without a photo URL gets a fixed default portrait for the IM Group,
				// while the RoomBean and the database record keep the empty URL.
				String portraitUri = !TextUtils.isEmpty(url) ? url : "http://app.example/pres/photo.png";
				Group item = new Group(id, name, Uri.parse(portraitUri));
				groups.add(item);

				RoomBean rb = new RoomBean();
				rb.setId(id);
				rb.setName(name);
				rb.setPhotourl(url);
				rb.setGrouptype(type);
				list.add(rb);

				GroupInfos groupInfos = new GroupInfos(id, name, type, url, myUserId);
				groupDao.insertOrReplaceInTransaction(groupInfos);

			} catch (Exception e) {
				LogUtil.d(TAG, e);
			}

		}
		groupDao.endTransaction();
		// Replaces the whole cached room list with the parsed groups; RefreshGroupInfoHandle later
		// reads room types from this list.
		LemiApp.getInstance().getMc().setRooms(list);
		// The query runs after endTransaction, so it sees the rows just written, and before close.
		List<Group> myConversationGroupData = groupDao.queryConversationGroupData(myUserId);
		groupDao.close();
		LogUtil.d(TAG, "myConversationGroupData size " + myConversationGroupData.size());
		if (myConversationGroupData.size() > 0) {
			try {
				RongIMClient.getInstance().syncGroup(myConversationGroupData, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						LogUtil.d(TAG, "syncGroup：导入群组会话数据成功！");
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LogUtil.d(TAG, "syngroup failed, errorcode=" + errorCode);
					}
				});
			} catch (Exception e) {
				LogUtil.d(TAG, e);
			}

		}
		// Every group parsed from this reply is joined, whether or not the sync above ran;
		// failures are only logged.
		for (Group group : groups) {
			RongIMClient.getInstance().joinGroup(group.getId(), group.getName(), new RongIMClient.OperationCallback() {

				@Override
				public void onSuccess() {
					LogUtil.d(TAG, "join group success,groupname=" + group.getName());
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					LogUtil.d(TAG, "join group failed,groupname=" + group.getName());
				}
			});
		}
	}

	/**
	 * onComplete is called after a server reply has been processed, and onError with the Volley
	 * error message when the request fails.
	 */
	public interface RefreshDataHandleCallback {
		void onComplete();

		void onError(String errMsg);
	}
}
