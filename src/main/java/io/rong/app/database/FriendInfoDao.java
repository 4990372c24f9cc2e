/*
 * Keeps a local cache of friend records in the SQLite table "friendlist", where each row is keyed
 * in practice by the pair of userid and myUserid. Writes go through a check-then-insert-or-update
 * path, and reads map each cursor row back into a UserInfos with the same eight columns. Every
 * method fetches a handle from MySQLiteHelper and stores it in the shared db field, which later
 * calls reuse. insertOrReplaceInTransaction is the one exception: it depends on beginTransaction
 * having set db, and endTransaction must follow to commit.
 */
package io.rong.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 缓存通讯录用户信息的表操作类
 */
public class FriendInfoDao {
	/**
	 * Opens the database on demand; methods ask it for a readable or writable handle on each call
	 * instead of keeping one open from construction.
	 */
	private MySQLiteHelper sqliteHelper;
	/**
	 * Shared handle, overwritten by nearly every method with whatever it just fetched.
	 * beginTransaction, getDb, close and insertOrReplaceInTransaction all rely on the value left
	 * here by an earlier call.
	 */
	private SQLiteDatabase db;
	private Context context;
	private final String TABLE_NAME = "friendlist";
	/**
	 * The _id column is only read back into UserInfos by the query methods; no method in this
	 * class writes it.
	 */
	private final String KEY_ID = "_id";
	private final String KEY_MID = "mid";
	private final String KEY_USERID = "userid";
	private final String KEY_USERNAME = "username";
	private final String KEY_PORTRAIT = "portrait";
	private final String KEY_STATUS = "status";
	private final String KEY_MYUSERID = "myuserid";
	private final String KEY_TIME = "time";
	
	/**
	 * Only builds the helper; no database is opened here, so db stays null until some other method
	 * runs.
	 */
	public FriendInfoDao(Context context){
		sqliteHelper = new MySQLiteHelper(context);
		this.context = context;
	}
	/**
	 * Returns null if called before any other method has fetched a handle.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}
	
	/**
	 * 开启事务，同时操作数据库的多个表时,保证原子性，即：多张表操作要么都成功，要么都失败。
	 */
	public void beginTransaction(){
		// The writable handle is stored in db so that later insertOrReplaceInTransaction calls
		// write through this same transaction.
		db = sqliteHelper.getWritableDatabase();
		db.beginTransaction();
	}
	/**
	 * Marks the transaction successful without any check, so every write since beginTransaction is
	 * committed. Calling endTransaction is the only way those writes are committed.
	 */
	public void endTransaction(){
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 添加或更新好友信息 在事务中使用,调用此方法前需持有db对象，调用beginTransaction()开启事务
	 * 
	 * @param user
	 */
	public synchronized boolean insertOrReplaceInTransaction(UserInfos user) {

		boolean result = false;
		// 判断当前用户是否已存在，存在则更新，否则添加。
		if (!isExistFriend(user.getUserid(), user.getMyUserid())) {
			ContentValues values = new ContentValues();
			values.put(KEY_MID, user.getMid());
			values.put(KEY_USERID, user.getUserid());
			values.put(KEY_USERNAME, user.getUsername());
			values.put(KEY_PORTRAIT, user.getPortrait());
			values.put(KEY_STATUS, user.getStatus());
			values.put(KEY_MYUSERID, user.getMyUserid());
			values.put(KEY_TIME, user.getTime());
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive
			// id counts as success.
			long inserted = db.insert(TABLE_NAME, null, values);
			if (inserted > 0) {
				result = true;
			} 
		} else {
			// userid and myUserid are left out here because they are the match key for the update
			// and stay unchanged.
			ContentValues values = new ContentValues();
			values.put(KEY_MID, user.getMid());
			values.put(KEY_USERNAME, user.getUsername());
			values.put(KEY_PORTRAIT, user.getPortrait());
			values.put(KEY_STATUS, user.getStatus());
			values.put(KEY_TIME, user.getTime());
			String sql = KEY_USERID + "=? and " + KEY_MYUSERID + "=? ";
			String[] arg = new String[] { user.getUserid(), user.getMyUserid() };
			// update returns the number of rows changed; any count above zero counts as success,
			// including a pair that matches more than one row.
			long updated = db.update(TABLE_NAME, values, sql, arg);
			if (updated > 0) {
				result = true;
			} 
		}
		return result;
	}

	/**
	 * 添加或更新好友信息
	 * 
	 * @param user
	 */
	public synchronized boolean insertOrReplace(UserInfos user) {

		boolean result = false;
		// 判断当前用户是否已存在，存在则更新，否则添加。
		db = sqliteHelper.getWritableDatabase();
		if (!isExistFriend(user.getUserid(), user.getMyUserid())) {
			ContentValues values = new ContentValues();
			values.put(KEY_MID, user.getMid());
			values.put(KEY_USERID, user.getUserid());
			values.put(KEY_USERNAME, user.getUsername());
			values.put(KEY_PORTRAIT, user.getPortrait());
			values.put(KEY_STATUS, user.getStatus());
			values.put(KEY_MYUSERID, user.getMyUserid());
			values.put(KEY_TIME, user.getTime());
			long inserted = db.insert(TABLE_NAME, null, values);
			if (inserted > 0) {
				result = true;
			}
		} else {
			ContentValues values = new ContentValues();
			values.put(KEY_MID, user.getMid());
			values.put(KEY_USERNAME, user.getUsername());
			values.put(KEY_PORTRAIT, user.getPortrait());
			values.put(KEY_STATUS, user.getStatus());
			values.put(KEY_TIME, user.getTime());
			String sql = KEY_USERID + "=? and " + KEY_MYUSERID + "=? ";
			String[] arg = new String[] { user.getUserid(), user.getMyUserid() };
			long updated = db.update(TABLE_NAME, values, sql, arg);
			if (updated > 0) {
				result = true;
			} 
		}
		return result;
	}

	/**
	 * 更新好友信息
	 */
	public synchronized long update(UserInfos user) {
		// Never inserts: if no row has this userid and myUserid, it returns 0 and the table is
		// unchanged.
		db = sqliteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_MID, user.getMid());
		values.put(KEY_USERNAME, user.getUsername());
		values.put(KEY_PORTRAIT, user.getPortrait());
		values.put(KEY_STATUS, user.getStatus());
		values.put(KEY_TIME, user.getTime());
		String sql = " " + KEY_USERID + "=? and " + KEY_MYUSERID + "=? ";
		String[] arg = new String[] { user.getUserid(), user.getMyUserid() };
		return db.update(TABLE_NAME, values, sql, arg);
	}

	/**
	 * 更新好友状态
	 */
	public synchronized long updateStatus(String userid, String myUserid, String status) {
		// Only the status column is rewritten; the name, portrait, mid and time of the matched row
		// keep their values.
		db = sqliteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_STATUS, status);
		String sql = " " + KEY_USERID + "=? and " + KEY_MYUSERID + "=? ";
		String[] arg = new String[] { userid, myUserid };
		return db.update(TABLE_NAME, values, sql, arg);
	}

	/**
	 * 判断指定好友是否存在
	 * 
	 * @param userid
	 * @param myUserid
	 */
	public boolean isExistFriend(String userid, String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + KEY_USERID
				+ " = ? and " + KEY_MYUSERID + " = ?";
		// String.valueOf turns a null id into the text "null", so a null argument matches rows
		// whose column holds that literal text rather than failing to bind.
		String[] args = new String[] { String.valueOf(userid), String.valueOf(myUserid) };
		Cursor cursor = db.rawQuery(sql, args);
		// Starts as true and flips to false only when the query returns no rows, so one or more
		// matching rows means the friend exists.
		boolean isExist = true;
		if (cursor == null || cursor.getCount() == 0) {
			isExist = false;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 判断该用户是否是对方的好友
	 * 
	 * @param userid
	 * @param myUserid
	 */
	public boolean isMyFriend(String userid, String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + KEY_USERID
				+ " = ? and " + KEY_MYUSERID + " = ? and " + KEY_STATUS
				+ " = ?";
		// Same lookup as isExistFriend, but a row counts only when its status is the string "1".
		// For example, a row saved with status "0" makes isExistFriend true and this false.
		String[] args = new String[] { userid, myUserid, "1" };
		Cursor cursor = db.rawQuery(sql, args);
		boolean isExist = true;
		if (cursor == null || cursor.getCount() == 0) {
			isExist = false;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 获取所有缓存的用户（老师与家长）
	 */
	public ArrayList<UserInfos> query() {
		// Reads every row regardless of myUserid, so records cached for different owners are mixed
		// in one list.
		db = sqliteHelper.getReadableDatabase();
		ArrayList<UserInfos> infos = new ArrayList<UserInfos>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		// When there are no rows, the loop is skipped and an empty list, not null, is returned.
		if (cursor != null && cursor.getCount() != 0) {
			UserInfos user = null;
			while (cursor.moveToNext()) {
				user = new UserInfos();
				// Each column is found by name with getColumnIndex, so the mapping does not depend
				// on the column order of select *.
				user.set_Id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				user.setMid(cursor.getString(cursor.getColumnIndex(KEY_MID)));
				user.setUserid(cursor
						.getString(cursor.getColumnIndex(KEY_USERID)));
				user.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex(KEY_PORTRAIT)));
				user.setStatus(cursor.getString(cursor
						.getColumnIndex(KEY_STATUS)));
				user.setMyUserid(cursor.getString(cursor
						.getColumnIndex(KEY_MYUSERID)));
				user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
				infos.add(user);
			}
			cursor.close();
		}
		return infos;
	}

	/**
	 * 查询指定的好友（老师与家长）
	 * 
	 * @param myUserid
	 */
	public ArrayList<UserInfos> query(String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		ArrayList<UserInfos> infos = new ArrayList<UserInfos>();
		// Returns every cached friend of one owner, whatever their status.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ KEY_MYUSERID + "=?", new String[] {myUserid});
		if (cursor != null && cursor.getCount() != 0) {
			UserInfos user = null;
			while (cursor.moveToNext()) {
				user = new UserInfos();
				user.set_Id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				user.setMid(cursor.getString(cursor.getColumnIndex(KEY_MID)));
				user.setUserid(cursor
						.getString(cursor.getColumnIndex(KEY_USERID)));
				user.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex(KEY_PORTRAIT)));
				user.setStatus(cursor.getString(cursor
						.getColumnIndex(KEY_STATUS)));
				user.setMyUserid(cursor.getString(cursor
						.getColumnIndex(KEY_MYUSERID)));
				user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
				infos.add(user);
			}
			cursor.close();
		}
		return infos;
	}
	
	/**
	 * 查询指定好友的正式好友（老师与家长）
	 * 
	 * @param myUserid
	 */
	public ArrayList<UserInfos> queryFormal(String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		ArrayList<UserInfos> infos = new ArrayList<UserInfos>();
		// Adds a status = "1" filter to query(myUserid), giving the same set of rows that
		// isMyFriend would accept one by one.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ KEY_MYUSERID + "=? and " + KEY_STATUS + "=?", new String[] {myUserid,"1"});
		if (cursor != null && cursor.getCount() != 0) {
			UserInfos user = null;
			while (cursor.moveToNext()) {
				user = new UserInfos();
				user.set_Id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				user.setMid(cursor.getString(cursor.getColumnIndex(KEY_MID)));
				user.setUserid(cursor
						.getString(cursor.getColumnIndex(KEY_USERID)));
				user.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex(KEY_PORTRAIT)));
				user.setStatus(cursor.getString(cursor
						.getColumnIndex(KEY_STATUS)));
				user.setMyUserid(cursor.getString(cursor
						.getColumnIndex(KEY_MYUSERID)));
				user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
				infos.add(user);
			}
			cursor.close();
		}
		return infos;
	}
	
	/**
	 * 查询指定好友的正式好友（老师）
	 * 
	 * @param myUserid
	 */
	public ArrayList<UserInfos> queryFormalForTeacher(String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		ArrayList<UserInfos> infos = new ArrayList<UserInfos>();
		// LIKE 't%' keeps userids that begin with t; SQLite's LIKE ignores ASCII case by default,
		// so ids beginning with T also match.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ KEY_USERID + " like 't%' and " + KEY_MYUSERID + "=? and " + KEY_STATUS + "=?", new String[] {myUserid,"1"});
		if (cursor != null && cursor.getCount() != 0) {
			UserInfos user = null;
			while (cursor.moveToNext()) {
				user = new UserInfos();
				user.set_Id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				user.setMid(cursor.getString(cursor.getColumnIndex(KEY_MID)));
				user.setUserid(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
				user.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex(KEY_PORTRAIT)));
				user.setStatus(cursor.getString(cursor
						.getColumnIndex(KEY_STATUS)));
				user.setMyUserid(cursor.getString(cursor
						.getColumnIndex(KEY_MYUSERID)));
				user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
				infos.add(user);
			}
			cursor.close();
		}
		return infos;
	}
	
	/**
	 * 查询指定好友的正式好友（家长）
	 * 
	 * @param myUserid
	 */
	public ArrayList<UserInfos> queryFormalForParent(String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		ArrayList<UserInfos> infos = new ArrayList<UserInfos>();
		// Same filter as queryFormalForTeacher, but with the prefix p instead of t.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ KEY_USERID + " like 'p%' and " + KEY_MYUSERID + "=? and " + KEY_STATUS + "=?", new String[] {myUserid,"1"});
		if (cursor != null && cursor.getCount() != 0) {
			UserInfos user = null;
			while (cursor.moveToNext()) {
				user = new UserInfos();
				user.set_Id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				user.setMid(cursor.getString(cursor.getColumnIndex(KEY_MID)));
				user.setUserid(cursor
						.getString(cursor.getColumnIndex(KEY_USERID)));
				user.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex(KEY_PORTRAIT)));
				user.setStatus(cursor.getString(cursor
						.getColumnIndex(KEY_STATUS)));
				user.setMyUserid(cursor.getString(cursor
						.getColumnIndex(KEY_MYUSERID)));
				user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
				infos.add(user);
			}
			cursor.close();
		}
		return infos;
	}
	
	/**
	 * 查询指定用户的信息
	 * 
	 * @param userid
	 * @param myUserid
	 */
	public UserInfos queryUserInfos(String userid, String myUserid) {
		db = sqliteHelper.getReadableDatabase();
		// The object is created before the query, so when no row matches, the caller gets an empty
		// UserInfos rather than null and must check its fields.
		UserInfos user = new UserInfos();
		String sql = "select * from " + TABLE_NAME + " where " + KEY_USERID
				+ "=? and " + KEY_MYUSERID + "=?";
		String[] args = new String[] { userid, myUserid };
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null && cursor.getCount() != 0) {
			// Only the first matching row is copied; any further rows with the same userid and
			// myUserid pair are ignored.
			if (cursor.moveToNext()) {
				user.set_Id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				user.setMid(cursor.getString(cursor.getColumnIndex(KEY_MID)));
				user.setUserid(cursor
						.getString(cursor.getColumnIndex(KEY_USERID)));
				user.setUsername(cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME)));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex(KEY_PORTRAIT)));
				user.setStatus(cursor.getString(cursor
						.getColumnIndex(KEY_STATUS)));
				user.setMyUserid(cursor.getString(cursor
						.getColumnIndex(KEY_MYUSERID)));
				user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * 删除指定好友
	 * 
	 * @param userid
	 * @param myUserid
	 */
	public synchronized boolean delFriend(String userid, String myUserid) {
		db = sqliteHelper.getWritableDatabase();
		String sql = " " + KEY_USERID + "=? and " + KEY_MYUSERID + "=? ";
		String[] arg = new String[] { userid, myUserid };
		// delete returns the number of rows removed, so false means no row had this pair.
		int rows = db.delete(TABLE_NAME, sql, arg);
		return rows > 0;
	}

	/**
	 * 删除指定用户的所有好友
	 * 
	 * @param myUserid
	 */
	public synchronized boolean delAll(String myUserid) {
		db = sqliteHelper.getWritableDatabase();
		// Clears one owner's cached friends and leaves rows belonging to other myUserid values.
		String sql = " " + KEY_MYUSERID + "=? ";
		String[] arg = new String[] { myUserid };
		int rows = db.delete(TABLE_NAME, sql, arg);
		return rows > 0;
	}

	/**
	 * 删除所有的好友
	 */
	public synchronized boolean delAll() {
		db = sqliteHelper.getWritableDatabase();
		// A null where clause makes SQLiteDatabase.delete remove every row. The result is false
		// only when the table was already empty.
		int rows = db.delete(TABLE_NAME, null, null);
		return rows > 0;
	}
	
	/**
	 * Closes only the handle most recently stored in db, and skips the call when no handle was
	 * fetched or it is already closed.
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
