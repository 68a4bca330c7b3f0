/*
 * Wraps the reads and writes on the app's SQLite tables: the contact list and its reply flags, the
 * latest-message record and full message log per phone number, and the category, package and
 * package-content tables. Every method except closeDB opens the database through DatabaseHelper,
 * does its work and closes it before returning, keeping the handle in the db field that closeDB
 * also uses. The list inserts and addHistoryList run in one transaction that commits only if every
 * statement succeeds; on an exception the stack trace is printed and nothing is written. Queries
 * copy cursor rows into entity objects, and category and package queries attach icons from the
 * cache.
 */
package com.ralrovex.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrovex.custom_entity.GalaCategory;
import com.ralrovex.custom_entity.GalaPackageInfo;
import com.ralrovex.custom_entity.MsgEntity;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.database.DatabaseHelper;

import java.util.ArrayList;

/*数据库处理类
 *
 * */
public class DatabaseManager {
	/**
	 * Holds the handle opened by the latest method call; closeDB closes whichever handle that is.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	//构造函数
	public DatabaseManager(Context ctx){
		dbHelper=new DatabaseHelper(ctx);
	}
	//更新白名单数据
	public void insertContent(ArrayList<PersonAttribute> filtedContact){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			// The old list is cleared inside the same transaction, so if any insert fails the
			// delete is rolled back too and the previous list remains. Every new row starts with
			// reply_state 0.
			db.execSQL("DELETE FROM white_list");
			//更新白名单数据
			for(PersonAttribute singal:filtedContact){
				 // REPLACE keeps one row per phone number: if the input holds the same number
				 // twice, the later entry wins.
				 db.execSQL("REPLACE INTO white_list VALUES(?, ?, ?)", new Object[]{
						singal.getPhoneNumber(),
						singal.getUsrName(),
						Integer.valueOf(0)
				});
				 
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	//设置白名单回复状态为未回复
	public void setReplyState(){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		// Resets every contact to 0; updateWhite_list sets a single number to 1.
		String sql="UPDATE white_list SET reply_state=0";
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	//删除数据
	public void deleteItem(String phoneNum){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		String sql="DELETE FROM white_list WHERE _phone_number=?";
		db.execSQL(sql, new Object[]{phoneNum});
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	//更改白名单回复状态为已回复
	public void updateWhite_list(String phone){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv=new ContentValues();
		cv.put("reply_state", 1);
		String[] whereValus=new String[]{phone};
		db.update("white_list", cv, "_phone_number=?", whereValus);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	//查询白名单数据
	public ArrayList<PersonAttribute> query(){
		db=dbHelper.getWritableDatabase();
		ArrayList<PersonAttribute> whiteList=new ArrayList<PersonAttribute>();
		Cursor myCursor=db.rawQuery("SELECT * FROM white_list", null);
		while(myCursor.moveToNext()){
			PersonAttribute personAttr=new PersonAttribute();
			personAttr.setUsrName(myCursor.getString(myCursor.getColumnIndex("name")));
			personAttr.setPhoneNumber(myCursor.getString(myCursor.getColumnIndex("_phone_number")));
			
			personAttr.setState((myCursor.getInt(myCursor.getColumnIndex("reply_state"))));
			whiteList.add(personAttr);
		}
		myCursor.close();
		db.close();
		// An empty table yields null rather than an empty list, so callers must check for null.
		if(whiteList.size()>0){
			return whiteList;
		}else{
			return null;
		}
		
	}
	//查询回复记录
	public ArrayList<MsgEntity> getReplyRecord(){
		db=dbHelper.getWritableDatabase();
		ArrayList<MsgEntity> recordList=new ArrayList<MsgEntity>();
		MsgEntity recordItem;
		//按照时间倒序排列
		Cursor recordCursor=db.rawQuery("SELECT * FROM reply_record ORDER BY recent_time DESC", null);
		while(recordCursor.moveToNext()){
			recordItem=new MsgEntity();
			recordItem.setUserID(recordCursor.getString(recordCursor.getColumnIndex("_phone_number")));
			recordItem.setUsrName(recordCursor.getString(recordCursor.getColumnIndex("name")));
			recordItem.setMsgContent(recordCursor.getString(recordCursor.getColumnIndex("recent_msg_content")));
			// recent_time is read as the stored local-time text such as 2000-01-02 03:04:05, a
			// layout that sorts correctly as a string in the descending order above.
			recordItem.setDate(recordCursor.getString(recordCursor.getColumnIndex("recent_time")));
			recordList.add(recordItem);
		}
		recordCursor.close();
		db.close();
		
		return recordList;
	}
	//查询某条num对话内容
	public ArrayList<MsgEntity> getDialogContent(String number){
		db=dbHelper.getWritableDatabase();
		ArrayList<MsgEntity> dialogContent=new ArrayList<MsgEntity>();
		MsgEntity dialogItem;
		// No ORDER BY is given, so the list order is whatever SQLite returns.
		Cursor dialogCursor=db.rawQuery("SELECT * FROM msg_detail where _phone_number=?", new String[]{number});
		while(dialogCursor.moveToNext()){
			dialogItem=new MsgEntity();
			dialogItem.setMsgContent(dialogCursor.getString(dialogCursor.getColumnIndex("content")));
			dialogItem.setType(dialogCursor.getInt(dialogCursor.getColumnIndex("type")));
			dialogItem.setUserID(dialogCursor.getString(dialogCursor.getColumnIndex("_phone_number")));
			dialogContent.add(dialogItem);
		}
		dialogCursor.close();
		db.close();
		return dialogContent;
	}
	//更新回复记录和保存回复内容
	public void addHistoryList(MsgEntity historyItem,int TYPE){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			// A time is given explicitly; like the column's default it is local time.
			String updateHistorySql="REPLACE INTO reply_record VALUES(?,?,?,datetime('now','localtime'))";
			// REPLACE overwrites the number's earlier row, so reply_record keeps only the latest
			// message per contact, while the insert below appends to the full log; both commit or
			// neither does.
			db.execSQL(updateHistorySql,new Object[]{
				historyItem.getUserID(),
				historyItem.getUsrName(),
				historyItem.getMsgContent()
			});
			// type stores TYPE as given; SendMessage passes 4 for messages it sends.
			db.execSQL("INSERT INTO msg_detail(_phone_number,type,content,current_time) VALUES(?, ?, ?, datetime('now','localtime'))", new Object[]{
				historyItem.getUserID(),
				TYPE,
				historyItem.getMsgContent()
			});
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
		
	}
	//插入礼花信息数据
	public void insertGalaList(ArrayList<GalaCategory> list){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for(GalaCategory item:list){
				 db.execSQL("REPLACE INTO gala_list VALUES(?, ?, ?, ?)", new Object[]{
						item.getGroupID(),
						item.getGroupTitle(),
						item.getIconUrl(),
						item.getUpdate_state()
				});
				 
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	//查询礼包更新状态
	public Integer getUpdateState(Integer GROUP_ID){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		Integer state=0;
		// GROUP_ID is joined into the SQL text; a null Integer becomes the word null, which
		// matches no row, so state stays 0.
		Cursor cr=db.rawQuery("SELECT update_state FROM gala_list WHERE group_id = "+GROUP_ID, null);
		if(cr.moveToNext()){
			state=cr.getInt(cr.getColumnIndex("update_state"));
		}
		cr.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return state;
	}
	//改变礼包更新状态
	public void changeUpdateState(Integer GROUP_ID, Integer stateValue){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		// If no row has this group_id the statement changes nothing and raises no error.
		String sql="UPDATE gala_list SET update_state= "+stateValue+ " WHERE group_id = " +GROUP_ID;
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	//查询礼花信息数据
	public ArrayList<GalaCategory> queryGalaList(){
		ArrayList<GalaCategory> list=new ArrayList<GalaCategory>();
		GalaCategory listItem;
		db=dbHelper.getWritableDatabase();
		Cursor mCursor=db.rawQuery("SELECT * FROM gala_list", null);
		//查询缓存图片
		CacheManager cacheM=new CacheManager();
		while(mCursor.moveToNext()){
			listItem=new GalaCategory();
			listItem.setGroupID(mCursor.getInt(mCursor.getColumnIndex("group_id")));
			listItem.setGroupTitle(mCursor.getString(mCursor.getColumnIndex("group_title")));
			listItem.setIconUrl(mCursor.getString(mCursor.getColumnIndex("icon_url")));
			// The icon bitmap is looked up in CacheManager by the stored URL, not fetched from the
			// network.
			listItem.setGalaIcon(cacheM.getImage(mCursor.getString(mCursor.getColumnIndex("icon_url"))));
			list.add(listItem);
		}
		mCursor.close();
		db.close();
		return list;
	}
	
	
	//插入礼包信息列表数据
	public void insertGalaPacketList(ArrayList<GalaPackageInfo> list){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for(GalaPackageInfo item:list){
				 // createDate is not listed, so it is stored as NULL; because REPLACE deletes and
				 // reinserts a row with the same packet_id, any earlier createDate is lost as
				 // well.
				 db.execSQL("REPLACE INTO libs_package_list(packet_id, fileIconUrl, file_name, group_id, import_state) VALUES(?, ? , ?, ?, ?)", new Object[]{
						item.getFileID(),
						item.getFileIconUrl(),						
						item.getFileName(),						
						item.getGroupID(),
						item.getImportState()
				});
				 
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	//查询礼包导入状态
	public Integer getImportState(Integer PACKET_ID){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		// Stays 0 when the packet is not in the table.
		Integer state=0;
		Cursor cr=db.rawQuery("SELECT import_state FROM libs_package_list WHERE packet_id = "+PACKET_ID, null);
		if(cr.moveToNext()){
			state=cr.getInt(cr.getColumnIndex("import_state"));
		}
		db.setTransactionSuccessful();
		cr.close();
		db.endTransaction();
		db.close();
		return state;
	}
	//改变礼包导入状态
	public void changeImportState(Integer PACKET_ID, Integer stateValue){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		String sql="UPDATE libs_package_list SET import_state="+stateValue+" WHERE packet_id = " +PACKET_ID;
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	//查询礼包列表数据
	public ArrayList<GalaPackageInfo> getPacketList(Integer GROUP_ID){
		ArrayList<GalaPackageInfo> list=new ArrayList<GalaPackageInfo>();
		GalaPackageInfo listItem;
		db=dbHelper.getWritableDatabase();
		// Only the id, icon URL and file name are read, so group and import state are not set on
		// the returned objects.
		Cursor mCursor=db.rawQuery("SELECT packet_id,fileIconUrl,file_name FROM libs_package_list WHERE group_id="+GROUP_ID, null);
		//查询缓存图片
		CacheManager cacheM=new CacheManager();
		while(mCursor.moveToNext()){
			listItem=new GalaPackageInfo();
			listItem.setFileID(mCursor.getInt(mCursor.getColumnIndex("packet_id")));
			String iconUrl=mCursor.getString(mCursor.getColumnIndex("fileIconUrl"));
			listItem.setFileIconUrl(iconUrl);
			listItem.setFileName(mCursor.getString(mCursor.getColumnIndex("file_name")));
			listItem.setPackageIcon(cacheM.getImage(iconUrl));
			list.add(listItem);
		}
		mCursor.close();
		db.close();
		return list;
	}
	//插入礼包内容
	public void insertDetailContent(Integer packetID,ArrayList<String> dataList){
		db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			// Each string becomes its own row with a new _id; calling again for the same packet
			// adds the lines a second time rather than replacing them.
			for(String item:dataList){
				ContentValues cv=new ContentValues();
				cv.put("packet_id", packetID);
				cv.put("content", item);			
				db.insert("package_detail", null, cv);
				 
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
	//查询礼包内容数据
	public ArrayList<String> queryDetailContent(Integer packetID,Context ctx){
		ArrayList<String> list=new ArrayList<String>();
		String listItem;
		db=dbHelper.getWritableDatabase();
		String sql="SELECT * FROM package_detail WHERE packet_id = "+packetID;
		Cursor mCursor=db.rawQuery(sql, null);
		while(mCursor.moveToNext()){
			listItem=mCursor.getString(mCursor.getColumnIndex("content"));
			list.add(listItem);
		}
		mCursor.close();
		db.close();
		return list;
	}
	//清空表中所有数据
	public void emptyTable(String tableName){
		db=dbHelper.getWritableDatabase();
		String sql="DELETE FROM "+tableName;
		// Only msg_detail has its counter reset, so after it is emptied new messages start again
		// at _id 1. tableName is joined into the SQL text and must be an exact table name.
		if(tableName.equals("msg_detail")){
			//execSQL只执行一条语句，自增序号单独重置
			db.execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name=?", new Object[]{tableName});
		}
		db.execSQL(sql);
		closeDB();
	}
	//关闭数据库
	public void closeDB(){
		// If the last stored handle is already closed, nothing happens.
		if(db.isOpen()){
			db.close();
		}
	}
}
