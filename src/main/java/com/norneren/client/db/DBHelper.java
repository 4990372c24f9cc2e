/*
 * Creates and upgrades the app's SQLite database, and can seed it by copying a bundled raw
 * resource into the package's databases directory. initDB works on the file path directly and
 * copies only when no file exists there yet, so it has to run before any DBHelper instance opens
 * the database; otherwise the file created by that open makes it skip the copy. onCreate builds
 * the info and city tables. onUpgrade adds the chat, room, push, upload and media tables, and
 * every statement uses IF NOT EXISTS, so rerunning it on an existing schema changes nothing.
 */
package com.norneren.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.norneren.client.util.LogUtil;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lemi.db";

	/**
	 * When an opened file reports a lower version than this, SQLiteOpenHelper calls onUpgrade
	 * before handing out the database.
	 */
	private static final int DATABASE_VERSION = 8;

	/**
	 * Chunk size in bytes for each read while copying the bundled database.
	 */
	private static final int BUFFER_SIZE = 400000;
	
    public static final String PACKAGE_NAME = "com.teltaria.mxteacher.gardener";

	/**
	 * Environment.getDataDirectory() normally yields /data, so this builds a path of the form
	 * /data/data/<package>.
	 */
	public static final String DB_PATH = "/data"+ Environment.getDataDirectory().getAbsolutePath()+ "/"+ PACKAGE_NAME;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS info(_id VARCHAR PRIMARY KEY )");
		
		//city db
		db.execSQL("CREATE TABLE IF NOT EXISTS city(_id VARCHAR PRIMARY KEY,pid varchar,fname varchar )");
		db.execSQL("CREATE index IF NOT EXISTS icity on city (_id,pid)");
		
		LogUtil.d("lemi", "db oncreate");
		

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is dropped or altered: each table and index is created only if absent, so
		// existing rows survive any version jump whatever oldVersion is. The pushremind,
		// uploadfiles and mediafiles tables are created only here, not in onCreate or
		// DBManager.init.
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms(_id INTEGER PRIMARY KEY autoincrement,roomid varchar,name varchar,desc varchar)");
		db.execSQL("CREATE index IF NOT EXISTS iroom on rooms (_id,roomid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY autoincrement, jid varchar, name varchar," +
				"text varchar, inout INTEGER, type INTEGER, path varchar, more varchar, date varchar, roomid varchar, messageId varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessage on message (_id,jid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS messages(_id INTEGER PRIMARY KEY autoincrement, msgid varchar, mtype varchar," +
				"roomid varchar, fid varchar, ftype varchar, fnick varchar, body varchar, mime varchar, mtime varchar, ex1 varchar, ex2 varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessages on messages (_id,msgid,roomid,mtime)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pushremind (_id INTEGER PRIMARY KEY,type varchar,state varchar,bid varchar,cid varchar,tid varchar,time varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadfiles (_id INTEGER PRIMARY KEY,name varchar,url varchar,path varchar,cid varchar,time varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mediafiles (_id INTEGER PRIMARY KEY,name varchar,type INTEGER,path varchar,cid varchar,time varchar)");

	}
	
	private static void initPath(String path) {
		try {
			File f = new File(path);
			// mkdir creates only the last directory, so this succeeds only when DB_PATH itself
			// already exists; any failure is logged, not thrown.
			if (!f.exists())
				f.mkdir();
		} catch (Exception e) {
			LogUtil.d("lemi", "create db path", e);
		}
	}

	public static void initDB(Context context){
		LogUtil.d("lemi", "dbpath="+DB_PATH);
		String file = DB_PATH+ "/databases/" + DATABASE_NAME;
		initPath(DB_PATH + "/databases/");
		try {
			// An existing file, even an empty one, is kept as is, so the bundled copy is written
			// at most once per install.
			if (!(new File(file)).exists()) {
				// read the bundled database from the raw resources
				InputStream myInput;
				myInput = context.getResources().openRawResource(R.raw.lemi);
				// open db
				FileOutputStream myOutput = new FileOutputStream(file);
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[BUFFER_SIZE];
				int length;
				// read returns -1 at end of stream, which ends the loop, and each pass writes only
				// the bytes actually read.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.close();
				// Close the streams
				myInput.close();
				LogUtil.d("lemi", "init db succ");
			}

		} catch (FileNotFoundException e) {
			LogUtil.d("Database", "File not found");
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("Database", "IO exception");
			LogUtil.d("mx", e);
		}
		LogUtil.d("lemi", "db inited");
	}
	
}
