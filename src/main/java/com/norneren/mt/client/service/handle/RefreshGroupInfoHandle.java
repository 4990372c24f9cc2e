/*
 * Fetches one group's or class's details from the server and stores them for the chat layer. The
 * constructor picks the query kind from the room type held in MixinChat, and run posts the
 * request. A successful reply becomes GroupInfos records, of which the first is written through
 * IMInfoProvider before the conversation list is told to refresh.
 */
package com.norneren.mt.client.service.handle;

import android.content.Context;

import com.android.volley.VolleyError;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;

import io.rong.app.IMEvent;
import io.rong.app.IMInfoProvider;
import io.rong.app.database.GroupInfos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshGroupInfoHandle implements Runnable {
	private final String TAG = RefreshGroupInfoHandle.class.getSimpleName();
	private ArrayList<GroupInfos> groupInfoses = new ArrayList<>();
	String groupId = "";
	String myUserId = "";
	Context context;
	private boolean isClassGroup = false;

	/**
	 *
	 * @param context
	 * @param groupId 班级ID或者群组ID
	 * @param myUserid
	 */
	public RefreshGroupInfoHandle(Context context, String groupId, String myUserid) {
		this.context = context;
		this.groupId = groupId;
		this.myUserId = myUserid;
		// The type is read once here, so the room list must already be loaded; an unknown id gives
		// an empty type and is treated as an ordinary group.
		String grouptype = LemiApp.getInstance().getMc().getRoomTypeById(groupId);
		this.isClassGroup = "0".equals(grouptype);
	}

	@Override
	public void run() {
		final JSONObject request = doQuery().getJsonObject();
		MyRequest.requestPost("http://app.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				// Any code other than "0", or a missing groupdetail array, leaves local data
				// untouched.
				if ("0".equals(response.optString("code"))) {
					JSONArray jsonArray = response.optJSONArray("groupdetail");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								GroupInfos groupInfos = new GroupInfos();
								groupInfos.setGroupid(jsonObject.optString("groupid"));
								groupInfos.setGroupname(jsonObject.optString("groupname"));
								groupInfos.setPortrait(jsonObject.optString("photourl"));
								groupInfos.setMyUserid(myUserId);
								groupInfos.setStatus("2");
								// Every record gets status "2" and a group type of "0" or "1"
								// taken from the query kind, not from the reply.
								groupInfos.setGrouptype(isClassGroup ? "0" : "1");
								groupInfoses.add(groupInfos);
							}
						}
						// Only the first parsed entry is stored and broadcast; array items that
						// were not objects were skipped above.
						if (groupInfoses.size() > 0) {
							GroupInfos curinfo = groupInfoses.get(0);
							IMInfoProvider.getInstance().insertOrReplaceGroup(curinfo);
							IMEvent.getInstance().sendBroadcast2RefreshConversationList();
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
	 * 构造获取班级或者群信息的请求
	 * 普通群按 groupid 查询 (action 1)，班级群按 classid 查询 (action 13)
	 * cmd         int                     指令
	 * cid               string               用户id
	 * tid               string               终端id
	 */
	private JsonRequest doQuery() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "109");
		if (!isClassGroup) {
			request.put("action", "1");
			request.put("groupid", groupId);
		} else {
			request.put("action", "13");
			request.put("classid", groupId);
		}
		request.put("cid", LemiApp.getInstance().getCid());
		request.put("tid", "0");
		return request;
	}
}
