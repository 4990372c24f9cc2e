/*
 * Keeps chat state in memory: the user's group rooms, per-room message status lists and per-room
 * message lists, plus the stored login name and password. Room lookups scan the list by id and
 * return empty results rather than null when nothing matches. closeConnection clears a stored
 * quick-search value, then logs out of and disconnects the IM client.
 */
package com.norneren.mt.client.service.chat;

import cc.leme.jf.client.model.Classes;

import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.MessageInfo;
import com.norneren.mt.client.service.RoomBean;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 存储聊天的临时数据的对象
 *
 */
public class MixinChat {
	private String TAG = MixinChat.class.getSimpleName();
	private Map<String, List<Integer>> roomState = new HashMap<String, List<Integer>>();// 群消息的状态;
	private List<RoomBean> rooms = new ArrayList<RoomBean>();// 我的群列表
	private String username;
	private String password;

	public void addOrReplaceRoom(RoomBean room) {
		if (rooms == null) {
			rooms = new ArrayList<RoomBean>();
		}
		if (room == null || room.getId() == null)
			return;
		// The break after remove is required, because continuing a for-each loop after removing
		// from an ArrayList would throw ConcurrentModificationException. The new room is then
		// appended, so a replaced room moves to the end of the list.
		for (RoomBean rb : rooms) {
			if (rb.getId().equals(room.getId())) {
				rooms.remove(rb);
				break;
			}
		}

		rooms.add(room);

	}

	public void removeRoom(String roomid) {
		for (RoomBean rb : rooms) {
			if (rb.getId().equals(roomid)) {
				rooms.remove(rb);
				break;
			}
		}
	}

	/**
	 * When the cache is empty, each class from the app becomes a room built from its class id,
	 * with the class name passed for both name arguments. The filled list stays cached, so later
	 * calls skip this rebuild.
	 */
	public List<RoomBean> getRooms() {
		if (rooms == null || rooms.isEmpty()) {
			List<Classes> clses = LemiApp.getInstance().getClassesList();
			if (clses == null || clses.isEmpty())
				return rooms;
			LogUtil.i(TAG, "getRooms(), " + clses.toString());
			for (Classes cls : clses) {
				RoomBean rb = new RoomBean(cls.getClassid(), cls.getClassname(), cls.getClassname());
				rooms.add(rb);
			}
		}
		return rooms;
	}

	/**
	 * Goes through getRooms, so unlike getRoomNameById it can trigger the rebuild from classes; a
	 * null id or an id with no match yields an empty string.
	 */
	public String getNameByGroupId(String groupid) {
		if (groupid == null) {
			LogUtil.d(TAG, "getNameByGroupId null");
			return "";
		}
		for (RoomBean rb : getRooms()) {
			if (groupid.equals(rb.getId())) {
				return rb.getName();
			}
		}
		LogUtil.d(TAG, "getNameByGroupId groupId=" + groupid);
		return "";
	}

	public void setRooms(List<RoomBean> rooms) {
		this.rooms = rooms;
	}

	/**
	 *
	 * @param groupid
	 *            班级ID
	 * @return
	 */
	public RoomBean getRoomById(String groupid) {
		// Starts from a new empty RoomBean, so callers get that object instead of null when the
		// list is empty or no id matches.
		RoomBean md = new RoomBean();
		if (rooms == null || rooms.isEmpty())
			return md;
		for (RoomBean mr : rooms) {
			if (mr.getId().equals(groupid)) {
				md = mr;
				break;
			}
		}
		return md;
	}

	public String getRoomTypeById(String groupid) {
		if (rooms == null || rooms.isEmpty())
			return "";
		for (RoomBean mr : rooms) {
			if (mr.getId().equals(groupid)) {
				return mr.getGrouptype();
			}
		}
		return "";
	}

	/**
	 * 根据群id 查询班级名称
	 *
	 * @param groupid
	 * @return
	 */
	public String getRoomNameById(String groupid) {
		if (rooms == null || rooms.isEmpty())
			return "";
		for (RoomBean mr : rooms) {
			if (mr.getId().equals(groupid)) {
				return mr.getName();
			}
		}
		return "";
	}

	/**
	 * 对所有房间的数据进行排序
	 */
	private void sortData() {
		if (rooms == null || rooms.isEmpty())
			return;
		LogUtil.i(TAG, "sorting data");
		// Sorts a copy by lasttime, newest first because the comparison is negated, then points
		// the field at the sorted copy, so lists handed out earlier keep their old order.
		List<RoomBean> sortRooms=new ArrayList<>(rooms);
		Collections.sort(sortRooms, new Comparator<RoomBean>() {
			@Override
			public int compare(RoomBean lhs, RoomBean rhs) {
				return lhs.getLasttime().compareTo(rhs.getLasttime())*-1;
			}
		});
		rooms= sortRooms;
	}

	/**
	 * 断开连接
	 */
	public void closeConnection() {
		// 将快速搜索结果清空
		LemiApp.getInstance().setSharedPreferencesValues("SELECT_QUICK_RESULT_DATA", "");
		LogUtil.d(TAG, "closeConnection");
		if( RongIMClient.getInstance() != null)
			RongIMClient.getInstance().logout();
		if( RongIMClient.getInstance() != null)
			RongIMClient.getInstance().disconnect();
	}


	/**
	 * 保存登录用的用户名和密码
	 *
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 始终返回 true
	 */
	public boolean loginIm(String username, String password) {
		this.username=username;
		this.password=password;
		return true;
	}
	/**
	 * Re-runs loginIm with the stored values, which only stores them again.
	 */
	public void loginXmpp(){
		loginIm(this.username,this.password);
	}
	// 聊天窗口消息状态
	public Map<String, List<Integer>> getRoomState() {
		return roomState;
	}

	public void putRoomState(String roomid, List<Integer> list) {
		roomState.put(roomid, list);
	}



	/**
	 * 清空内存中的群列表
	 */
	public void clearRooms() {
		if (rooms != null)
			rooms.clear();
	}
	public void clearRoomState() {
		if (roomState != null)
			roomState.clear();
	}

	/**
	 * 移除指定id的房间的消息状态
	 *
	 * @param roomid
	 */
	public void roomid(String roomid) {
		roomState.remove(roomid);
	}

	private Map<String, ArrayList<MessageInfo>> messages = new HashMap<String, ArrayList<MessageInfo>>();

	public MixinChat() {
		super();
	}


	public Map<String, ArrayList<MessageInfo>> getMessages() {
		return messages;
	}

	public void setMessages(Map<String, ArrayList<MessageInfo>> messages) {
		this.messages = messages;
	}
}
