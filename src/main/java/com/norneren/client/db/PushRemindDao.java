/*
 * Keeps push-reminder rows in the "pushremind" SQLite table, where a row is found by its tid, cid
 * and type values. insertOrReplace checks isExist first, then either inserts a full row or updates
 * only the state and time of the rows that match. The list queries filter by tid and cid, and
 * optionally by state, and return the rows newest time first. Every method gets a database from
 * DBHelper and stores it in the shared db field, so close() closes whichever handle was fetched
 * last.
 */
package com.norneren.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PushRemindDao {
	/**
	 * Replaced by each method call with a readable or writable handle from helper; close() acts
	 * only on the most recent one.
	 */
	private SQLiteDatabase db;
	private String TAG = PushRemindDao.class.getSimpleName();
	private final String TABLE_NAME = "pushremind";
	private final String KEY_ID = "_id";
	private final String KEY_TYPE = "type";
	private final String KEY_STATE = "state";
	private final String KEY_BID = "bid";
	private final String KEY_CID = "cid";
	private final String KEY_TID = "tid";
	private final String KEY_TIME = "time";
	
	
	private DBHelper helper;

	public PushRemindDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Upserts by the (tid, cid, type) triple. On a new triple all six columns are written; on an
	 * existing one only state and time change, and bid keeps its stored value. Synchronized, so
	 * two calls on the same instance cannot interleave their check and write.
	 */
	public synchronized boolean insertOrReplace(PushRemindBean infos) {
		long row = 0;
		db = helper.getWritableDatabase();
		// isExist also reassigns db to a readable handle; that is why the writable handle is
		// fetched again only in the branches that need it. In practice, with SQLiteOpenHelper, the
		// two are the same connection.
		if (!isExist(infos.getTid(), infos.getCid(), infos.getType())) {

			ContentValues values = new ContentValues();
			values.put(KEY_TYPE, infos.getType());
			values.put(KEY_STATE,infos.getState());
			values.put(KEY_BID, infos.getBid());
			values.put(KEY_CID, infos.getCid());
			values.put(KEY_TID, infos.getTid());
			values.put(KEY_TIME, infos.getTime());
			
			row = db.insert(TABLE_NAME, null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put(KEY_STATE,infos.getState());
			values.put(KEY_TIME, infos.getTime());
			String whereClause = "tid=? and cid=? and type=? ";
			String[] whereArgs = {
					infos.getTid(),
					infos.getCid(),
					infos.getType()};
			// Every row matching the triple is updated, so row holds the count of changed rows,
			// not a row id.
			row = db.update(TABLE_NAME, values, whereClause, whereArgs);
		}
		// Insert returns -1 on failure and update returns 0 when nothing matched, so both cases
		// give false.
		return row <= 0 ? false : true;
	}

	/**
	 * Returns an empty list when nothing matches. tid and cid in each bean come from the arguments
	 * rather than the cursor, since the WHERE clause already forces them equal.
	 */
	public List<PushRemindBean> queryPushRemindList(String tid,String cid) {
		db = helper.getReadableDatabase();
		List<PushRemindBean> beans = new ArrayList<PushRemindBean>();
		String sql = "select * from pushremind where tid =? and (cid =?) order by time DESC";
		
		String[] selectionArgs = { tid,cid };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				String bid = cursor.getString(cursor.getColumnIndex(KEY_BID));
				String state = cursor.getString(cursor.getColumnIndex(KEY_STATE));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				PushRemindBean bean = new PushRemindBean();
				bean.set_id(_id);
				bean.setType(type);
				bean.setState(state);
				bean.setBid(bid);
				bean.setTid(tid);
				bean.setCid(cid);
				bean.setTime(time);
				beans.add(bean);
			}
			cursor.close();
		}
		return beans;
	}
	
	/**
	 * Same as the two-argument query but also filtered by state. The bean's state is set from the
	 * argument for the same reason tid and cid are.
	 */
	public List<PushRemindBean> queryPushRemindList(String tid,String cid,String state) {
		db = helper.getReadableDatabase();
		List<PushRemindBean> beans = new ArrayList<PushRemindBean>();
		
		String sql = "select * from pushremind where tid =? and cid =?  and state =? order by time DESC";
		
		String[] selectionArgs = { tid,cid ,state};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				String bid = cursor.getString(cursor.getColumnIndex(KEY_BID));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				PushRemindBean bean = new PushRemindBean();
				bean.set_id(_id);
				bean.setType(type);
				bean.setState(state);
				bean.setBid(bid);
				bean.setTid(tid);
				bean.setCid(cid);
				bean.setTime(time);
				beans.add(bean);
			}
			cursor.close();
		}
		return beans;
	}
	
	/**
	 * Updates without inserting and stamps time with Util.getCurrentTime(). It returns how many
	 * rows changed, so 0 means no row with that tid, cid and type exists yet.
	 */
	public long updateState(String tid, String cid,String type,String state) {
		db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_STATE,state);
		values.put(KEY_TIME, Util.getCurrentTime());
		
		String whereClause = "tid=? and cid=? and type=? ";
		String[] whereArgs = {
				tid,
				cid,
				type};
		return db.update(TABLE_NAME, values, whereClause, whereArgs);
	}
	
	/**
	 * String.valueOf turns a null argument into the text "null", so a null tid matches only rows
	 * whose tid column holds that text. Returns true when at least one row matches.
	 */
	public boolean isExist(String tid,String cid,String type){
		db = helper.getReadableDatabase();
		boolean isExist = true;
		String sql = "select * from pushremind where tid = ? and cid = ? and type = ?";
		String[] selectionArgs = { String.valueOf(tid), String.valueOf(cid), String.valueOf(type) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor == null || cursor.getCount() == 0){
			isExist = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExist;
	}
	
	/**
	 * Same check as the three-argument isExist with state added to the filter.
	 */
	public boolean isExist(String tid,String cid,String type,String state){
		db = helper.getReadableDatabase();
		boolean isExist = true;
		String sql = "select * from pushremind where tid = ? and cid = ? and type = ? and state = ?";
		String[] selectionArgs = { String.valueOf(tid), String.valueOf(cid), String.valueOf(type), String.valueOf(state) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor == null || cursor.getCount() == 0){
			isExist = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExist;
	}
	
	/**
	 * Counts matching rows by loading them into a cursor and reading getCount(). It returns 0 when
	 * the cursor is null or empty; for example, three unread rows for one tid and cid give 3.
	 */
	public int queryStateRow(String tid, String cid,String state) {
		db = helper.getReadableDatabase();
		int row = 0;
		String sql = "select * from pushremind where tid = ? and cid = ? and state = ?";
		String[] selectionArgs = { String.valueOf(tid), String.valueOf(cid), String.valueOf(state) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			row = cursor.getCount();
			cursor.close();
		}
		return row;
		
	}

	/**
	 * Closing the shared handle affects every later call until a method fetches a new one from
	 * helper.
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
