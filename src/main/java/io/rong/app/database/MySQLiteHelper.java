/*
 * Opens a per-user SQLite file holding the friendlist and grouplist tables. getInstance keeps a
 * single shared helper and replaces it when the signed-in user changes.
 */
package io.rong.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norneren.mt.client.LemiApp;

public class MySQLiteHelper extends SQLiteOpenHelper {
	private static MySQLiteHelper instance;
	private static String DB = "friendlist.db";
	private static int version = 5;
	/**
	 * The user whose file the shared instance has open, for example "42_friendlist.db" for user
	 * "42".
	 */
	private static String myUserid;
	
	public static MySQLiteHelper getInstance(Context context) {
		String userid = LemiApp.getInstance().getMyUserid();
		// Null-safe comparison. If user "42" was cached and LemiApp now reports "7", the old
		// helper is closed and a new one opens the file for "7".
		if(instance == null || (userid == null ? myUserid != null : !userid.equals(myUserid))) {
			if(instance != null) {
				instance.close();
			}
			myUserid = userid;
			instance = new MySQLiteHelper(context);
		}
		return instance;
	}
	/**
	 * 方法描述：构造函数
	 * 
	 * @param context 上下文对象
	 */
	public MySQLiteHelper(Context context) {
		// The file name is built from the user id that LemiApp reports at construction time.
		super(context, LemiApp.getInstance().getMyUserid()+"_"+DB, null, version);	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String	createTableSql						= "CREATE TABLE IF NOT EXISTS friendlist(_id INTEGER PRIMARY KEY AUTOINCREMENT,mid TEXT,userid TEXT,username TEXT, portrait TEXT,status TEXT,myuserid TEXT,time TEXT)";
		db.execSQL(createTableSql);
		createTableSql						= "CREATE TABLE IF NOT EXISTS grouplist(_id INTEGER PRIMARY KEY AUTOINCREMENT,groupid TEXT,groupname TEXT,grouptype TEXT,portrait TEXT,status TEXT,myuserid TEXT,time TEXT)";/* 第二个数据表 */
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change drops both tables and recreates them empty, so stored friends and
		// groups are lost.
		db.execSQL("DROP TABLE IF EXISTS friendlist "); 									/* 第一个数据表 */
		db.execSQL("DROP TABLE IF EXISTS grouplist "); 										/* 第二个数据表 */
		onCreate(db);
	}
}
