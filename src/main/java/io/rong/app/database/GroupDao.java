/*
 * Stores the signed-in user's group list in the SQLite table "grouplist" and reads it back as
 * GroupInfos, Group or RoomBean objects. Rows are keyed by the pair (groupid, myuserid), so one
 * file can hold groups for several users. Every method fetches a database from its MySQLiteHelper
 * and keeps it in the shared db field. The exception is insertOrReplaceInTransaction, which
 * expects beginTransaction to have set db first and endTransaction to commit afterwards. Writes
 * are synchronized, but reads are not.
 */
package io.rong.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.norneren.mt.client.service.RoomBean;

import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for the grouplist table created in MySQLiteHelper.onCreate.
 */
public class GroupDao {
	
	/**
     * 构造函数
     * @param ctx 数据库上下文
     */
	public GroupDao(Context ctx){
		// Builds its own helper rather than using MySQLiteHelper.getInstance. The file it opens is
		// therefore fixed by whichever user id LemiApp reports at construction time.
		sqliteHelper =	new MySQLiteHelper(ctx);
		context =  ctx;
	}
	
	/**
	 * Returns whichever database the most recent call assigned, or null if no method has run yet.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Must be called before insertOrReplaceInTransaction, which relies on db being the writable
	 * database opened here.
	 */
	public void beginTransaction() {
		db = sqliteHelper.getWritableDatabase();
		db.beginTransaction();
	}
	
	/**
	 * Marks everything since beginTransaction as successful before ending it, so the batch commits
	 * as a unit.
	 */
	public void endTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 一个事务，多条sql语句的插入
	 */
	public synchronized boolean insertOrReplaceInTransaction(GroupInfos transaction) {
		// Same insert-or-update logic as insertOrReplace. It does not open a database itself, so a
		// batch of calls shares the transaction begun in beginTransaction.
		boolean flag				= true;
		// The (groupid, myuserid) pair decides between insert and update; the schema puts no
		// unique constraint on it.
		boolean isHas						= isExistGroup(transaction.getGroupid(),transaction.getMyUserid());
		if(!isHas) { 				// 如果数据库中没有此项，则用insert
			String status;
			// A new row never gets a null status; it defaults to "0".
			if(transaction.getStatus() == null){
				status = "0";
			}else{
				status = transaction.getStatus();
			}
			ContentValues values	= new ContentValues();
			values.put("groupid", transaction.getGroupid());
			values.put("groupname", transaction.getGroupname());
			values.put("grouptype", transaction.getGrouptype());
			values.put("portrait", transaction.getPortrait());
			values.put("status", status);
			values.put("myuserid", transaction.getMyUserid());
			values.put("time", transaction.getTime());
			
			// SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
			// counts as success.
			long rowid			= db.insert(TABLE_NAME, null, values);
			flag				= rowid > 0 ? true : false;
		} else {
			ContentValues values	= new ContentValues();
			values.put("groupid", transaction.getGroupid());
			values.put("groupname", transaction.getGroupname());
			values.put("grouptype", transaction.getGrouptype());
			values.put("portrait", transaction.getPortrait());
			// When updating an existing row, a null status leaves the stored status untouched. For
			// example, a refresh that brings only a new name keeps a row's status of "2".
			if(transaction.getStatus() != null){
			values.put("status", transaction.getStatus());
			}
			values.put("myuserid", transaction.getMyUserid());
			values.put("time", transaction.getTime());
			
			String where 		= " groupid=? and myuserid=? ";
			String [] args 		= {transaction.getGroupid(),transaction.getMyUserid()};
			// update returns the number of rows changed, so the result is true when at least one
			// row with this pair was rewritten.
			long rowid			= db.update(TABLE_NAME, values, where, args);
			flag				= rowid > 0 ? true : false;
		}
		
		return flag;
	}
	
	/**
	 * 插入相关数据
	 */
	public synchronized boolean insertOrReplace(GroupInfos transaction) {
		boolean flag				= true;
		// Opens the writable database on each call, so every insert or update commits on its own,
		// outside any batch.
		db    						= sqliteHelper.getWritableDatabase();
		boolean isHas						= isExistGroup(transaction.getGroupid(),transaction.getMyUserid());
		if(!isHas) { 				// 如果数据库中没有此项，则用insert
			String status;
			if(transaction.getStatus() == null){
				status = "0";
			}else{
				status = transaction.getStatus();
			}
			ContentValues values	= new ContentValues();
			values.put("groupid", transaction.getGroupid());
			values.put("groupname", transaction.getGroupname());
			values.put("grouptype", transaction.getGrouptype());
			values.put("portrait", transaction.getPortrait());
			values.put("status", status);
			values.put("myuserid", transaction.getMyUserid());
			values.put("time", transaction.getTime());
			
			long rowid			= db.insert(TABLE_NAME, null, values);
			flag				= rowid > 0 ? true : false;
		} else {
			ContentValues values	= new ContentValues();
			values.put("groupid", transaction.getGroupid());
			values.put("groupname", transaction.getGroupname());
			values.put("grouptype", transaction.getGrouptype());
			values.put("portrait", transaction.getPortrait());
			if(transaction.getStatus() != null){
			values.put("status", transaction.getStatus());
			}
			values.put("myuserid", transaction.getMyUserid());
			values.put("time", transaction.getTime());
			
			String where 		= " groupid=? and myuserid=? ";
			String [] args 		= {transaction.getGroupid(),transaction.getMyUserid()};
			long rowid			= db.update(TABLE_NAME, values, where, args);
			flag				= rowid > 0 ? true : false;
		}
		
		return flag;
	}

	/**
	 * 更新相关数据
	 */
	public synchronized long update(GroupInfos transaction) {
		// Unlike the insertOrReplace paths, this writes status even when it is null, which stores
		// NULL in the column. Returns the number of rows changed, 0 when no row has this pair.
		db    					= sqliteHelper.getWritableDatabase();
		ContentValues values		= new ContentValues();
		values.put("groupid", transaction.getGroupid());
		values.put("groupname", transaction.getGroupname());
		values.put("grouptype", transaction.getGrouptype());
		values.put("portrait", transaction.getPortrait());
		values.put("status", transaction.getStatus());
		values.put("myuserid", transaction.getMyUserid());
		values.put("time", transaction.getTime());
		
		String where 		= " groupid=? and myuserid=? ";
		String [] args 		= {transaction.getGroupid(),transaction.getMyUserid()};
		return db.update(TABLE_NAME, values, where, args);
	}
	
	public synchronized long updateStatus(String groupId,String myuserid,String status) {
		// Touches only the status column and returns the count of matched rows.
		db    					= sqliteHelper.getWritableDatabase();
		ContentValues values		= new ContentValues();
		values.put("status", status);
		
		String where 		    = " groupid=? and myuserid=? ";
		String [] args 			= {groupId,myuserid};
		return db.update(TABLE_NAME, values, where, args);
	}
	
	//判断群组是否存在
		public boolean isExistGroup(String groupId, String myuserid) {
	        // True when at least one row exists for this group and user, and false when the cursor
	        // is null or empty.
	        Cursor cursor ;
	        db = sqliteHelper.getReadableDatabase();
	        String sql = "select * from "+TABLE_NAME + " where "+ KEY_GROUPID+" = ? and "+KEY_MYUSERID+" = ?";
	        // null 值按字符串 "null" 匹配
	        String [] args 			= {String.valueOf(groupId),String.valueOf(myuserid)};
	        cursor = db.rawQuery(sql, args);
	        boolean isExist =true;
	        if(cursor == null || (cursor!= null && cursor.getCount() == 0))
	        	isExist = false;
	        if(cursor != null)
	        	cursor.close();
	        return isExist;
	    }  
	    
	    //判断群组类型是否为0
		public boolean isClassGroup(String groupId, String myuserid) {
	        // Compares grouptype with the text "0", so it is false both for other types and when
	        // the group is not stored at all.
	        Cursor cursor ;
	        db = sqliteHelper.getReadableDatabase();
	        String sql = "select * from "+TABLE_NAME + " where "+ KEY_GROUPID+" = ? and "+KEY_MYUSERID+" = ? and " +KEY_GROUPTYPE+" = ?";
	        String [] args 			= {groupId,myuserid,"0"};
	        cursor = db.rawQuery(sql, args);
	        boolean isExist =true;
	        if(cursor == null || (cursor!= null && cursor.getCount() == 0))
	        	isExist = false;
	        if(cursor != null)
	        	cursor.close();
	        return isExist;
	    }  
	    
	  //判断群组状态是否为1
		public boolean hasDelFromConversation(String groupId, String myuserid) {
	        // True only when a row for this group and user has status "1".
	        Cursor cursor ;
	        db = sqliteHelper.getReadableDatabase();
	        String sql = "select * from "+TABLE_NAME + " where "+ KEY_GROUPID+" = ? and "+KEY_MYUSERID+" = ? and " +KEY_STATUS+" = ?";
	        String [] args 			= {groupId,myuserid,"1"};
	        cursor = db.rawQuery(sql, args);
	        boolean isExist =true;
	        if(cursor == null || (cursor!= null && cursor.getCount() == 0))
	        	isExist = false;
	        if(cursor != null)
	        	cursor.close();
	        return isExist;
	    }   
	/**
     * 查询所有数据
     */
    public ArrayList<GroupInfos> query() {
    	// Returns rows for every user in the file, not just the current one.
    	db										= sqliteHelper.getReadableDatabase();
    	ArrayList<GroupInfos> infos				= new ArrayList<GroupInfos>();
        Cursor cursor 						= db.rawQuery("select * from "+TABLE_NAME, null);
        if(cursor == null || (cursor!= null && cursor.getCount() == 0)){
        } else {
	        while (cursor.moveToNext()) {
	        	GroupInfos user			= new GroupInfos();
	        	// Columns are looked up by name, so the result does not depend on the column order
	        	// in the CREATE statement.
	        	user.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
	        	user.setGroupid(cursor.getString(cursor.getColumnIndex(KEY_GROUPID)));
	        	user.setGroupname(cursor.getString(cursor.getColumnIndex(KEY_GROUPNAME)));
	        	user.setGrouptype(cursor.getString(cursor.getColumnIndex(KEY_GROUPTYPE)));
	        	user.setPortrait(cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)));
	        	user.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
	        	user.setMyUserid(cursor.getString(cursor.getColumnIndex(KEY_MYUSERID)));
	        	user.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
	        	
	        	infos.add(user);
	        }
	        cursor.close();
        }
        return infos;
    }
    
    /**
     * 查询当前用户的所有群组
     */
    public List<Group> queryAllGroupData(String myuserId){
    	// Converts this user's rows into Group objects keyed by group id.
    	db										= sqliteHelper.getReadableDatabase();
    	List<Group> infos					    = new ArrayList<Group>();
    	String sql		= "select * from "+TABLE_NAME+" where "+ KEY_MYUSERID+" =? ";
    	String[]  columns		= {myuserId};
        Cursor cursor 					        = db.rawQuery(sql, columns);
        if(cursor == null || (cursor!= null && cursor.getCount() == 0)){
        } else {
	        while (cursor.moveToNext()) {
	        	String groupId =  cursor.getString(cursor.getColumnIndex(KEY_GROUPID));
	        	String groupName =  cursor.getString(cursor.getColumnIndex(KEY_GROUPNAME));
	        	String portrait = cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)); //头像
	        	// A null portrait falls back to a fixed default photo URL; an empty string is
	        	// parsed as it is.
	        	if(portrait==null)
	        		portrait = "http://www.app-host.example/pres/photo.png";
	        	Uri portraitUri = Uri.parse(portrait) ;
	        	// Rows lacking a group id or name are skipped, so the list can be shorter than the
	        	// matching row count.
	        	if(!TextUtils.isEmpty(groupId)&&!TextUtils.isEmpty(groupName)){
	        	Group info =new Group(groupId, groupName, portraitUri);
	        	infos.add(info);
	        	}
	        }
	        cursor.close();
        }
        return infos;
    }
    
    /**
     * 查询状态为2或3的群组
     */
    public List<Group> queryConversationGroupData(String myuserId){
    	db										= sqliteHelper.getReadableDatabase();
    	List<Group> infos					    = new ArrayList<Group>();
    	// The parentheses keep the status alternatives inside the user filter. For user "42", this
    	// returns rows with myuserid "42" whose status is "2" or "3".
    	String sql		= "select * from "+TABLE_NAME+" where "+ KEY_MYUSERID+" =? and ("+ KEY_STATUS+" =? or "+ KEY_STATUS+" =?) ";
    	String[]  columns		= {myuserId,"2","3"};
        Cursor cursor 					        = db.rawQuery(sql, columns);
        if(cursor == null || (cursor!= null && cursor.getCount() == 0)){
        } else {
	        while (cursor.moveToNext()) {
	        	String groupId =  cursor.getString(cursor.getColumnIndex(KEY_GROUPID));
	        	String groupName =  cursor.getString(cursor.getColumnIndex(KEY_GROUPNAME));
	        	String portrait = cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)); //头像
	        	if(portrait==null)
	        		portrait = "http://www.app-host.example/pres/photo.png";
	        	Uri portraitUri = Uri.parse(portrait) ;
	        	if(!TextUtils.isEmpty(groupId)&&!TextUtils.isEmpty(groupName)){
	        	Group info =new Group(groupId, groupName, portraitUri);
	        	infos.add(info);
	        	}
	        }
	        cursor.close();
        }
        return infos;
    }
    
	/**
     * 查询当前用户的所有数据
     */
    public List<GroupInfos> query(String myuserid) {
    	
    	// Returns full GroupInfos, including _id and status, for the given user only.
    	db										= sqliteHelper.getReadableDatabase();
    	ArrayList<GroupInfos> infos				= new ArrayList<GroupInfos>();
    	String[]  columns										= {myuserid};
        Cursor cursor 						= db.rawQuery("select * from "+TABLE_NAME+" where myuserid=?", columns);
        if(cursor == null || (cursor!= null && cursor.getCount() == 0)){
        } else {
	        while (cursor.moveToNext()) {
	        	GroupInfos item			= new GroupInfos();
	        	item.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
	        	item.setGroupid(cursor.getString(cursor.getColumnIndex(KEY_GROUPID)));
	        	item.setGroupname(cursor.getString(cursor.getColumnIndex(KEY_GROUPNAME)));
	        	item.setGrouptype(cursor.getString(cursor.getColumnIndex(KEY_GROUPTYPE)));
	        	item.setPortrait(cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)));
	        	item.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
	        	item.setMyUserid(cursor.getString(cursor.getColumnIndex(KEY_MYUSERID)));
	        	item.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
	        	
	        	infos.add(item);
	        }
	        cursor.close();
        }
        return infos;
    }
    
  //查询登录用户所有组的资料
    public List<RoomBean> queryForRooms(String myuserid) {
    	// Only four columns are copied, and the group id becomes the RoomBean id.
    	db										= sqliteHelper.getReadableDatabase();
    	ArrayList<RoomBean> infos				= new ArrayList<RoomBean>();
    	String[]  columns										= {myuserid};
        Cursor cursor 						= db.rawQuery("select * from "+TABLE_NAME+" where myuserid=?", columns);
        if(cursor == null || (cursor!= null && cursor.getCount() == 0)){
        } else {
	        while (cursor.moveToNext()) {
	        	RoomBean item			= new RoomBean();
	        	item.setId(cursor.getString(cursor.getColumnIndex(KEY_GROUPID)));
	        	item.setName(cursor.getString(cursor.getColumnIndex(KEY_GROUPNAME)));
	        	item.setGrouptype(cursor.getString(cursor.getColumnIndex(KEY_GROUPTYPE)));
	        	item.setPhotourl(cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)));
	        	
	        	infos.add(item);
	        }
	        cursor.close();
        }
        return infos;
    }
    //查询登录用户指定群组的资料
    public GroupInfos queryGroupInfos(String groupid,String myuserid) {
    	// Never returns null. When no row matches, the caller gets an empty GroupInfos with unset
    	// fields.
    	db										= sqliteHelper.getReadableDatabase();
    	GroupInfos infos			            = new GroupInfos();
    	String sql		= "select * from "+TABLE_NAME+" where "+ KEY_GROUPID+" =? and "+KEY_MYUSERID+" =?";
    	String[]  columns		= {groupid,myuserid};
        Cursor cursor 					        = db.rawQuery(sql, columns);
        if(cursor == null || (cursor!= null && cursor.getCount() == 0)){
        } else {
	        // Only the first matching row is read, even if several rows share the pair.
	        if (cursor.moveToNext()) {
		        infos.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		    	infos.setGroupid(cursor.getString(cursor.getColumnIndex(KEY_GROUPID)));
		    	infos.setGroupname(cursor.getString(cursor.getColumnIndex(KEY_GROUPNAME)));
		    	infos.setGrouptype(cursor.getString(cursor.getColumnIndex(KEY_GROUPTYPE)));
		    	infos.setPortrait(cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)));
		    	infos.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
		    	infos.setMyUserid(cursor.getString(cursor.getColumnIndex(KEY_MYUSERID)));
		    	infos.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
	        }
	        cursor.close();
        }
        return infos;
    }
   
    /**
     * 删除指定群组数据
     */
    public synchronized boolean delGroupInfos(String groupid,String myuserid) {
    	// Returns true when at least one row was removed.
    	db								= sqliteHelper.getWritableDatabase();
    	String where 				    = " groupid=? and myuserid=? ";
		String [] args 			= {groupid,myuserid};
    	int rt 						= db.delete(TABLE_NAME, where, args);
    	return rt > 0;
    }
    
    /**
	 * 删除当前登录用户所有群组数据
	 */
	public synchronized boolean delAll(String myuserid) {
		// Removes every group row for this user and returns false when there were none.
		db    							= sqliteHelper.getWritableDatabase();
		
		String where 		    = " myuserid=? ";
		String [] args 			= {myuserid};
		int rowid					= db.delete(TABLE_NAME, where, args);
		return rowid > 0;
	}
	
	/**
	 * 方法描述：关闭数据库
	 */
	public void close() {
		// Closes the database last assigned to db; later calls reopen one through the helper.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
    
    /**
     * Shared by all methods and reassigned by each of them, so it always refers to the most
     * recently opened database.
     */
    private SQLiteDatabase db;
    private Context context ;
    private MySQLiteHelper sqliteHelper;
    /**
     * These names must match the grouplist columns in MySQLiteHelper.onCreate.
     */
    private final String TABLE_NAME = "grouplist";	
	private final String KEY_ID 	= "_id";
	private final String KEY_GROUPID = "groupid";
	private final String KEY_GROUPNAME = "groupname";
	private final String KEY_GROUPTYPE = "grouptype";
	private final String KEY_PORTRAIT = "portrait";
	private final String KEY_STATUS = "status";
	private final String KEY_MYUSERID = "myuserid";
	private final String KEY_TIME = "time";
}
