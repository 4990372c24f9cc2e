/*
 * Records uploaded files, each with a name, url, local path, cid and time, in the "uploadfiles"
 * SQLite table, using the path as the de-duplication key. insert first calls isExist on the path
 * and writes only when no row has that path yet, so an existing path is never updated. The list
 * and url lookups filter by cid or by path and order rows newest time first; queryUrlByPath reads
 * just the first of them. As in the other DAOs, each method stores its handle in the shared db
 * field that close() releases.
 */
package com.norneren.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadFileDao {
	private SQLiteDatabase db;
	private String TAG = UploadFileDao.class.getSimpleName();
	private final String TABLE_NAME = "uploadfiles";
	private final String KEY_ID = "_id";
	private final String KEY_NAME = "name";
	private final String KEY_URL = "url";
	private final String KEY_PATH = "path";
	private final String KEY_CID = "cid";
	private final String KEY_TIME = "time";
	
	private DBHelper helper;

	public UploadFileDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 保存 infos 中的数据到 数据库
	 * 
	 * @param infos
	 */
	public synchronized boolean insert(UploadFileBean infos) {
		// Returns false both when the path is already stored and when the insert fails (-1),
		// because row stays 0 or goes negative.
		long row = 0;
		
		// The existence check runs before the writable handle is fetched, and it sets db to a
		// readable handle of its own.
		boolean isExist = isExist(infos.getPath());
		LogUtil.d(TAG, "isExist:"+isExist);
		if (!isExist) {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, infos.getName());
			values.put(KEY_URL, infos.getUrl());
			values.put(KEY_PATH, infos.getPath());
			values.put(KEY_CID, infos.getCid());
			values.put(KEY_TIME, infos.getTime());
			row = db.insert(TABLE_NAME, null, values);
		} 
		return row > 0 ? true : false;
	}

	/**
	 * 得到上传文件具体信息
	 */
	public List<UploadFileBean> queryList(String cid) {
		db = helper.getReadableDatabase();
		List<UploadFileBean> beans = new ArrayList<UploadFileBean>();
		// The cid in each returned bean is taken from the argument. An empty list is returned when
		// the cid has no uploads.
		String sql = "select * from uploadfiles where cid =? order by time DESC";
		String[] selectionArgs = { cid };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String url = cursor.getString(cursor.getColumnIndex(KEY_URL));
				String path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				UploadFileBean bean = new UploadFileBean();
				bean.set_id(_id);
				bean.setName(name);
				bean.setPath(path);
				bean.setUrl(url);
				bean.setCid(cid);
				bean.setTime(time);
				beans.add(bean);
			}
			cursor.close();
		}
		return beans;
	}

	
	/**
	 * 得到上传文件具体信息
	 */
	public List<UploadFileBean> queryListByPath(String path) {
		
		db = helper.getReadableDatabase();
		List<UploadFileBean> beans = new ArrayList<UploadFileBean>();
		// Because insert skips known paths, this list normally holds at most one row, unless rows
		// were written by other code.
		String sql = "select * from uploadfiles where path =? order by time DESC";
		String[] selectionArgs = { path	};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String url = cursor.getString(cursor.getColumnIndex(KEY_URL));
				String cid = cursor.getString(cursor.getColumnIndex(KEY_CID));
				String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				
				UploadFileBean bean = new UploadFileBean();
				bean.set_id(_id);
				bean.setName(name);
				bean.setPath(path);
				bean.setUrl(url);
				bean.setCid(cid);
				bean.setTime(time);
				beans.add(bean);
			}
			cursor.close();
		}
		return beans;
	}
	
	/**
	 * 得到上传文件的最新 url
	 */
	public String queryUrlByPath(String path) {
		
		db = helper.getReadableDatabase();
		// Stays "" when no row has this path, so callers should test for empty text rather than
		// null.
		String url = "";
		String sql = "select url from uploadfiles where path =? order by time DESC";
		String[] selectionArgs = { path};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.getCount() != 0) {
			// Only the first row, the one with the greatest time value, is read.
			if (cursor.moveToNext()) {
				
				url = cursor.getString(cursor.getColumnIndex(KEY_URL));
			}
			cursor.close();
		}
		return url;
	}
	
	public boolean isExist(String path){
		db = helper.getReadableDatabase();
		boolean isExist = true;
		String sql = "select * from uploadfiles where path = ?";
		// String.valueOf makes a null path the text "null", which is then matched literally.
		String[] selectionArgs = { String.valueOf(path) };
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
	 * Does nothing when no method has opened a handle yet or when it is already closed.
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
