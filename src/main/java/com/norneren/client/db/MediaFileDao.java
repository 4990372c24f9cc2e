/*
 * Reads and writes rows of the mediafiles table, which stores a name, a numeric type, a file path,
 * a cid and a time for each media file. Every method fetches the database from this object's
 * DBHelper and stores it in the shared db field, so close acts on whichever connection the last
 * call obtained. beginTransaction and endTransaction must be called as a pair, in that order,
 * because endTransaction uses the db that beginTransaction set and always commits. Writing methods
 * are synchronized on the instance. Lookups by path, cid or keyword return rows sorted by name or
 * time, optionally one page at a time.
 */
package com.norneren.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaFileDao {
	
	private DBHelper helper;
	
	private SQLiteDatabase db;
	
	private String TAG = MediaFileDao.class.getSimpleName();
	
	private final String TABLE_NAME = "mediafiles";
	private final String KEY_ID = "_id";
	private final String KEY_NAME = "name";
	private final String KEY_TYPE = "type";
	private final String KEY_PATH = "path";
	private final String KEY_CID = "cid";
	private final String KEY_TIME = "time";
	
	
	public MediaFileDao(Context mContext){
		helper = new DBHelper(mContext);
	}
	
	public void beginTransaction(){
		db = helper.getWritableDatabase();
		db.beginTransaction();
	}
	
	
	public void endTransaction(){
		// Marks success unconditionally, so everything run since beginTransaction is committed; it
		// expects a transaction already started on the same db.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public synchronized boolean clearAll(){
		db = helper.getWritableDatabase();
		int deleteCount =  db.delete(TABLE_NAME, null, null);
		// Returns true only if at least one row was removed, so clearing an empty table returns
		// false.
		return deleteCount > 0;
	}
	
	
	/**
	 * just clear and update the list
	 * @param lists
	 * @return
	 */
	public synchronized boolean clearAndUpdateFileList(List<MediaFileBean> lists){
		// clearAll runs before the transaction starts, so its delete is committed on its own even
		// if the inserts that follow fail.
		clearAll();
		beginTransaction();
		db = helper.getWritableDatabase();
		long count = 0;
		for(MediaFileBean item : lists){
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, item.getName());
			values.put(KEY_TYPE, item.getType());
			values.put(KEY_PATH, item.getPath());
			values.put(KEY_CID, item.getCid());
			values.put(KEY_TIME, item.getTime());
			// insert returns the new row id or -1, and count sums these values: ids 5 and 6 give
			// 11, and an empty list leaves 0, so the method returns false.
			count += db.insert(TABLE_NAME, null, values);
		}
		endTransaction();
		return count > 0;
	}
	
	public synchronized boolean insert(MediaFileBean infos){
		long count = 0;
		// A path already present makes this return false without inserting, so paths stay unique
		// among rows added through this method.
		boolean isExist = isExist(infos.getPath());
		LogUtil.d(TAG, "isExist:"+isExist);
		if(!isExist){
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, infos.getName());
			values.put(KEY_TYPE, infos.getType());
			values.put(KEY_PATH, infos.getPath());
			values.put(KEY_CID, infos.getCid());
			values.put(KEY_TIME, infos.getTime());
			count = db.insert(TABLE_NAME, null, values);
		}
		return count > 0;
	}
	
	
	/**
	 * query the list of media file
	 * @return
	 */
	public List<MediaFileBean> queryList(String cid){
		db = helper.getReadableDatabase();
		List<MediaFileBean> lists = new ArrayList<MediaFileBean>();
		String sql = "select * from mediafiles where cid =? order by name DESC";
		String[] selecttionArgs = new String[]{cid};
		Cursor cursor = db.rawQuery(sql, selecttionArgs);
		if(cursor != null && cursor.getCount() != 0){
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
				String path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				MediaFileBean bean = new MediaFileBean();
				bean.set_id(_id);
				bean.setName(name);
				bean.setPath(path);
				bean.setType(type);
				bean.setCid(cid);
				bean.setTime(time);
				lists.add(bean);
			}
			cursor.close();
		}
		return lists;
	}
	
	
	/**
	 * query all records for specific cid
	 * @param cid
	 * @return
	 */
	public int queryTotalRowCount(String cid){
		db = helper.getReadableDatabase();
		List<MediaFileBean> lists = new ArrayList<MediaFileBean>();
		// Selects a constant per matching row and counts through the cursor, so the result is the
		// number of rows for cid.
		String sql = "select 1 from mediafiles where cid =? order by name DESC";
		String[] selecttionArgs = new String[]{cid};
		Cursor cursor = db.rawQuery(sql, selecttionArgs);
		int rows = 0;
		if(cursor != null){
			rows = cursor.getCount();
			cursor.close();
		}
		return rows;
	}
	
	
	
	
	/**
	 * query the list of media file by page
	 * @return
	 */
	public List<MediaFileBean> queryList(String cid, String keyword, int size, int offset ){
		db = helper.getReadableDatabase();
		List<MediaFileBean> lists = new ArrayList<MediaFileBean>();
		// size and offset are concatenated into the SQL while cid and keyword are bound; size 20
		// with offset 40 returns the third page of 20 rows.
		String sql = "select * from mediafiles where cid =? order by name DESC limit "+size+" offset "+offset;
		if(!TextUtils.isEmpty(keyword)){
			sql = "select * from mediafiles where cid =? and name like ?"+ " order by name DESC limit "+size+" offset "+offset;
		}
		// A null or empty keyword drops the name filter. Otherwise the keyword is wrapped in %, so
		// any name containing it matches, and a % or _ inside the keyword acts as a LIKE wildcard.
		String[] selecttionArgs = TextUtils.isEmpty(keyword) ? new String[]{cid} : new String[]{cid, "%"+keyword+"%"};
		
		Cursor cursor = db.rawQuery(sql, selecttionArgs);
		if(cursor != null && cursor.getCount() != 0){
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
				String path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				MediaFileBean bean = new MediaFileBean();
				bean.set_id(_id);
				bean.setName(name);
				bean.setPath(path);
				bean.setType(type);
				bean.setCid(cid);
				bean.setTime(time);
				lists.add(bean);
			}
			cursor.close();
		}
		return lists;
	}
	
	/**
	 * query the record by absolute file path
	 * @param path
	 * @return
	 */
	public List<MediaFileBean> queryListByPath(String path){
		db = helper.getReadableDatabase();
		List<MediaFileBean> lists = new ArrayList<MediaFileBean>();
		// time is a varchar column, so DESC orders it as text, not as a number or date.
		String sql = "select * from mediafiles where path =? order by time DESC";
		String[] selecttionArgs = new String[]{path};
		Cursor cursor = db.rawQuery(sql, selecttionArgs);
		if(cursor != null && cursor.getCount() != 0){
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
				String cid = cursor.getString(cursor.getColumnIndex(KEY_CID));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				MediaFileBean bean = new MediaFileBean();
				bean.set_id(_id);
				bean.setName(name);
				bean.setPath(path);
				bean.setType(type);
				bean.setCid(cid);
				bean.setTime(time);
				lists.add(bean);

			}
			cursor.close();
		}
		return lists;
	}
	
	
	
	public boolean isExist(String path){
		db = helper.getReadableDatabase();
		String sql = "select * from mediafiles where path = ?";
		// String.valueOf turns a null path into the text null, which is then searched for
		// literally.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(path)});
		boolean isExist = true;
		if(cursor == null || cursor.getCount() == 0){
			isExist = false;
		}
		if(cursor != null){
			cursor.close();
		}
		return isExist;
	}
	
	/**
	 * close the database
	 */
	public void close(){
		// Closes only the connection held in db, which is the one obtained by the most recent
		// call.
		if(db != null && db.isOpen()){
			db.close();
		}
	}

}
