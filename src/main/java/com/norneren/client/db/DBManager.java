/*
 * Holds one writable connection to the shared database and serves the app's reads and writes for
 * cities, the info id list, rooms and two message tables. The constructor opens the connection and
 * calls init, which ensures the rooms, message and messages tables exist, so the other methods can
 * rely on them. Most writes run inside a transaction that is marked successful only after the
 * statement returns. Queries map cursor rows into City, RoomBean, MessageBean or MessageInfo
 * objects and close the cursor before returning. closeDB ends the connection, and no method here
 * reopens it.
 */
package com.norneren.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.MessageBean;
import com.norneren.mt.client.service.MessageInfo;
import com.norneren.mt.client.service.RoomBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private String                TAG                           = DBManager.class.getSimpleName();
	private DBHelper              helper;
	private SQLiteDatabase        db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		init();
	}

	public City queryCityByName(String fname) {// 根据城市名称查询
		String sql = "SELECT _id,pid,fname FROM city where fname like ?";
		// The name is wrapped in % wildcards, so any fname containing it matches; for example, an
		// input of abc matches xabcx. Only the first row the cursor yields is returned, and null
		// when nothing matches.
		Cursor c = db.rawQuery(sql, new String[] { "%" + fname + "%" });
		City city = null;
		if (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));

			String fnames = c.getString(c.getColumnIndex("fname"));
			city = new City(id, pid, fnames);
		}
		c.close();
		return city;
	}

	public void add(String uuid) {
		db.beginTransaction(); // 开始事务
		try {
			// A uuid already in info violates the primary key, so execSQL throws and
			// endTransaction rolls back because setTransactionSuccessful was never reached.
			db.execSQL("INSERT INTO info VALUES(?)", new Object[] { uuid });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
 
	public void clear() {
		db.delete("student", null, null);
	}

	public boolean existsId(String id) {
		Cursor c = db.rawQuery("SELECT _id FROM info where _id=?", new String[] { id });
		boolean flg = c.moveToNext();
		c.close();
		return flg;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
	

	public boolean isExistsMessage(String messageId, String roomid) {
		boolean flg = false;
		// A blank messageId returns false without touching the database; both hasMessage overloads
		// do the same.
		if(!Util.isBlank(messageId)){
			Cursor c = db.rawQuery("SELECT _id FROM message where messageId=? and roomid=?", new String[] { messageId, roomid });
			flg = c.moveToNext();
			c.close();
		}
		return flg;
	}

	public void storeMessage(MessageBean m) {
		db.beginTransaction(); // 开始事务
		try {

			ContentValues cv = new ContentValues();
			cv.put("jid", m.getJid());
			cv.put("name", m.getName());
			cv.put("text", m.getText());
			cv.put("inout", m.getInout());
			cv.put("type", m.getType());
			cv.put("path", m.getPath());
			cv.put("more", m.getMore());
			cv.put("date", m.getDate());
			cv.put("roomid", m.getRoomid());
			cv.put("messageId", m.getMessageId());

			// insert reports a failed row by returning -1 rather than throwing, so the transaction
			// is still marked successful.
			db.insert("message", null, cv);
			db.setTransactionSuccessful(); // 设置事务成功完成

		}
		finally {
			db.endTransaction(); // 结束事务
		}

	}

	public ArrayList<MessageBean> queryRoomMessages(String roomid, int limit) {
		ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
		// A limit of zero or less returns an empty list without querying.
		if (limit > 0) {
			String[] rule = { roomid, String.valueOf(limit) };
			// Ascending _id with a limit returns the oldest rows of the room: with 50 stored rows
			// and limit 20, the 20 lowest _id values come back. queryMessages returns the newest
			// instead.
			Cursor c = db.rawQuery("SELECT jid, name, text, inout, type, path, more, date, roomid, messageId FROM message where roomid = ? order by _id limit ?", rule);
			while (c.moveToNext()) {
				String jid = c.getString(c.getColumnIndex("jid"));
				String name = c.getString(c.getColumnIndex("name"));
				String text = c.getString(c.getColumnIndex("text"));
				int inout = c.getInt(c.getColumnIndex("inout"));
				int type = c.getInt(c.getColumnIndex("type"));
				String path = c.getString(c.getColumnIndex("path"));
				String more = c.getString(c.getColumnIndex("more"));
				String date = c.getString(c.getColumnIndex("date"));
				String messageId = c.getString(c.getColumnIndex("messageId"));
				messages.add(new MessageBean(jid, name, text, inout, type, path, more, date, roomid, messageId));
			}
			c.close();
		}
		return messages;
	}

	public void removeRoom(RoomBean rooms) {
		db.beginTransaction(); // 开始事务
		try {
			// roomid has no unique constraint, so this deletes every row carrying the room's id,
			// including any duplicates inserted by storeRooms.
			db.execSQL("delete from rooms where roomid = ?", new Object[] { rooms.getId() });
			db.setTransactionSuccessful(); // 设置事务成功完成
		}
		finally {
			db.endTransaction(); // 结束事务
		}
	}

	public void storeRooms(List<RoomBean> rooms) {
		// All rooms are inserted in one transaction, so they appear together, and an exception
		// mid-loop rolls back every one of them.
		db.beginTransaction(); // 开始事务
		try {
			for (RoomBean room : rooms) {
				ContentValues cv = new ContentValues();
				cv.put("roomid", room.getId());
				cv.put("name", room.getName());
				cv.put("desc", room.getDesc());
				db.insert("rooms", null, cv);
			}
			db.setTransactionSuccessful(); // 设置事务成功完成

		}
		finally {
			db.endTransaction(); // 结束事务
		}

	}

	public List<RoomBean> queryRooms() {
		List<RoomBean> rooms = new ArrayList<RoomBean>();
		Cursor c = db.rawQuery("SELECT roomid,name,desc FROM rooms order by _id", null);
		while (c.moveToNext()) {
			String roomid = c.getString(c.getColumnIndex("roomid"));
			String name = c.getString(c.getColumnIndex("name"));
			String desc = c.getString(c.getColumnIndex("desc"));
			rooms.add(new RoomBean(roomid, name, desc));
		}
		c.close();
		return rooms;
	}

	public void clearRooms() {
		db.delete("rooms", null, null);
	}

	public void clearMessageLogs() {
		db.delete("message", null, null);
		db.delete("messages", null, null);
	}
	
	
	//city
	public void addCity(String pid,String cityid,String cityname){// 添加到区县表
        db.beginTransaction(); // 开始事务
        try
        {
                // The positional insert fills the columns in the order _id, pid, fname, so the
                // first argument becomes _id, the second pid and the third fname.
                db.execSQL("INSERT INTO city VALUES(?,?,?)", new Object[] { pid,cityid,cityname });
                db.setTransactionSuccessful(); // 设置事务成功完成

        } finally
        {
                db.endTransaction(); // 结束事务
        }
		
	}
	/**
	 * Imports tab-separated lines from a fixed file on external storage and passes the first three
	 * fields of each line to addCity. Each line commits in its own transaction, so when a line
	 * with fewer than three fields throws, the catch ends the import and the rows already added
	 * stay.
	 */
	private void initCity(){
        LogUtil.d(TAG, "init city");
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File("/sdcard/city.txt"))));
            String str = br.readLine();
            int i =0;
            // 读取原来的区县数据
            while (str != null) {
                String[] s = str.split("\t");
                addCity(s[0], s[1], s[2]);
                LogUtil.d(TAG, i++  +":"+str);
                str = br.readLine();
            }
            br.close();
        } catch (Exception e) {
              LogUtil.d(TAG, e);
        }
        
	
	}

	
	public ArrayList<City> queryCityByPid(String _pid) {// 根据父id查询子市县级
		
		// String.valueOf turns a null pid into the text null, so a null argument matches only rows
		// whose pid is that literal text.
		Cursor c = db.rawQuery("SELECT _id,pid,fname FROM city where pid=? order by _id", new String[] { String.valueOf(_pid) });
		ArrayList<City> citys = new ArrayList<City>();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));

			String fname = c.getString(c.getColumnIndex("fname"));
			citys.add(new City(id, pid, fname));
		}
		c.close();		
		return citys;
	}
	
	//city
	public City queryCityById(String _id) {// 根据市县id查询市县
		
		// _id is the primary key, so at most one row matches; the result is null when none does.
		Cursor c = db.rawQuery("SELECT _id,pid,fname FROM city where _id=? ", new String[] { String.valueOf(_id) });
		City city=null;
		if (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));

			String fname = c.getString(c.getColumnIndex("fname"));
			city=new City(id, pid, fname);
		}
		c.close();		
		return city;
	}
	/**
	 * Repeats onUpgrade's room and message DDL with IF NOT EXISTS, so these three tables exist
	 * even on a database that onCreate built and that was never upgraded.
	 */
	public void init(){
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms(_id INTEGER PRIMARY KEY autoincrement,roomid varchar,name varchar,desc varchar)");
		db.execSQL("CREATE index IF NOT EXISTS iroom on rooms (_id,roomid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY autoincrement, jid varchar, name varchar," +
				"text varchar, inout INTEGER, type INTEGER, path varchar, more varchar, date varchar, roomid varchar, messageId varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessage on message (_id,jid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS messages(_id INTEGER PRIMARY KEY autoincrement, msgid varchar, mtype varchar," +
				"roomid varchar, fid varchar, ftype varchar, fnick varchar, body varchar, mime varchar, mtime varchar, ex1 varchar, ex2 varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessages on messages (_id,msgid,roomid,mtime)");
	}
	
	
	public boolean hasMessage(String msgid, String roomid){
		boolean flg = false;
		if(!Util.isBlank(msgid)){
			Cursor c = db.rawQuery("SELECT _id FROM messages where msgid=? and roomid=?", new String[] { msgid, roomid });
			flg = c.moveToNext();
			c.close();
		}
		return flg;
	}
	
	/**
	 * Stricter than the two-argument overload: a row counts only if mime and mtime also match
	 * exactly.
	 */
	public boolean hasMessage(String msgid, String roomid, String mime, String mtime){
		boolean flg = false;
		if(!Util.isBlank(msgid)){
			Cursor c = db.rawQuery("SELECT _id FROM messages where msgid=? and roomid=? and mime=? and mtime=?", new String[] { msgid, roomid, mime, mtime });
			flg = c.moveToNext();
			c.close();
		}
		return flg;
	}
	
	public void modefyOneMessage(MessageInfo m){
		// Updates ex1 on every messages row with the given fid and msgid, which may be several
		// rows. The log shows the statement with its values inlined, while the executed statement
		// binds them.
		db.beginTransaction(); // 开始事务
		LogUtil.d("msg", "DB:"+m.getEx1());
		LogUtil.d("msg", "update messages set ex1 = '"+m.getEx1()+"' where fid = '"+m.getFid()+"' and msgid = '"+m.getMsgid()+"'");
		db.execSQL("update messages set ex1 = ? where fid = ? and msgid = ?", new Object[] { m.getEx1(), m.getFid(), m.getMsgid() });
		db.setTransactionSuccessful(); // 设置事务成功完成
		db.endTransaction();
	}
	
	/**
	 * Does no duplicate check of its own; hasMessage is the lookup for an existing msgid and
	 * roomid.
	 */
	public void saveMessage(MessageInfo m) {
		LogUtil.d(TAG, "save msg:"+m.toString());
		db.beginTransaction(); // 开始事务
		try {

			ContentValues cv = new ContentValues();
			cv.put("msgid", m.getMsgid());
			cv.put("mtype", m.getMtype());
			cv.put("roomid", m.getRoomid());
			cv.put("fid", m.getFid());
			cv.put("ftype", m.getFtype());
			cv.put("fnick", m.getFnick());
			cv.put("body", m.getBody());
			cv.put("mime", m.getMime());
			cv.put("mtime", m.getMtime());
			cv.put("ex1", m.getEx1());
			cv.put("ex2", m.getEx2());
			db.insert("messages", null, cv);

			db.setTransactionSuccessful(); // 设置事务成功完成
			LogUtil.d(TAG, m.toString());

		}
		finally {
			db.endTransaction(); // 结束事务
		}

	}
	
	// rewrites URLs of the old server address to the current server
	private String formatURL(String url){
		// Only a URL beginning with the fixed old host prefix is rewritten, and replaceAll treats
		// that prefix as a regular expression and replaces every occurrence, not just the leading
		// one. Any other input, including null, yields null, so queryMessages keeps the stored
		// value.
		if(url != null && url.startsWith("http://203.0.113.50")){
			return url.replaceAll("http://203.0.113.50", "http://www.server.example");
		}else{
			return null;
		}
	}
	
	/**
	 * Rejects a row only when its mime is picture, audio or video, compared case-insensitively,
	 * and its content is null or empty. For example, Picture with empty content gives false, while
	 * a text or null mime with empty content gives true.
	 */
	private boolean checkMessage(String mime, String content) {
		LogUtil.d(TAG, mime+":"+content);
		if("picture".equalsIgnoreCase(mime) && (content == null || "".equals(content))){
			return false;
		}
		if("audio".equalsIgnoreCase(mime) && (content == null || "".equals(content))){
			return false;
		}
		if("video".equalsIgnoreCase(mime) && (content == null || "".equals(content))){
			return false;
		}
		return true;
	}

	public ArrayList<MessageInfo> queryMessages(String roomid, int limit) {
		LogUtil.d(TAG, "queryMessages");
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
		if (limit > 0) {
			String[] rule = { roomid, String.valueOf(limit), "0" };
			Cursor c = null;
			try {
				// The inner query takes the newest limit rows by _id at offset 0, and the outer
				// query puts them back in ascending order: with 50 rows and limit 20, the result
				// is rows 31 to 50, oldest first. A failing query is logged and yields an empty
				// list.
				c = db.rawQuery("SELECT * FROM  " +
						" (SELECT * FROM messages where roomid = ? order by _id desc limit ? offset ? ) order by _id ", rule);
			} catch (Exception e) {
				LogUtil.d(TAG, e);
				return messages;
			}
			while (c.moveToNext()) {
				String mime = c.getString(c.getColumnIndex("mime"));
				String content = c.getString(c.getColumnIndex("ex1"));
				// Skipped rows still count toward the limit, so the list can be shorter than
				// limit; 3 empty pictures among 20 rows leave 17.
				if(!checkMessage(mime, content)){
					continue;
				}
				MessageInfo mi = new MessageInfo();
				mi.setMsgid(c.getString(c.getColumnIndex("msgid")));
				mi.setMtype(c.getString(c.getColumnIndex("mtype")));
				mi.setRoomid(c.getString(c.getColumnIndex("roomid")));
				mi.setFid(c.getString(c.getColumnIndex("fid")));
				mi.setFtype(c.getString(c.getColumnIndex("ftype")));
				mi.setFnick(c.getString(c.getColumnIndex("fnick")));
				mi.setBody(c.getString(c.getColumnIndex("body")));
				mi.setMime(c.getString(c.getColumnIndex("mime")));
				mi.setMtime(c.getString(c.getColumnIndex("mtime")));
				mi.setId(c.getInt(c.getColumnIndex("_id")));
				// Only the returned object carries the rewritten URL; the stored ex1 stays
				// unchanged.
				String temp = formatURL(content);
				if(temp != null){
					mi.setEx1(temp);
				}else{
					mi.setEx1(content);
				}
				mi.setEx2(c.getString(c.getColumnIndex("ex2")));
				messages.add(mi);
			}
			c.close();
			LogUtil.d(TAG, "qrymsg finish");
		}
		return messages;
	}

	
	
}
