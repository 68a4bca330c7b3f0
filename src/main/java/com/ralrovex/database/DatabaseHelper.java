/*
 * Builds the app's local SQLite schema: a contact list with a reply flag, one latest-message row
 * per phone number, a log of every message, and three tables for categories, their packages and
 * each package's content lines. SQLiteOpenHelper runs onCreate when the database file is first
 * made, and onUpgrade makes no change. The tables are linked only by equal values in the
 * _phone_number, group_id and packet_id columns.
 */
package com.ralrovex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME="smart_msg_db";
	private static final int DATABASE_VERSION=1;
	//白名单表
	private static final String WHITE_LIST="white_list";
	//记录表
	private static final String REPLY_RECORD="reply_record";
	//消息内容表
	private static final String MSG_DETAIL ="msg_detail";
	//礼花信息表
	private static final String GALA_LIST="gala_list";
	//礼花礼包信息表
	private static final String GALA_PACKAGE_LIST="libs_package_list";
	//礼包内容表
	private static final String PACKAGE_DETAIL="package_detail";
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _phone_number is the key, so each number appears at most once; reply_state holds the 0
		// or 1 that DatabaseManager writes.
		String createWhiteList="CREATE TABLE IF NOT EXISTS "+WHITE_LIST+"(_phone_number VARCHAR PRIMARY KEY, name VARCHAR, reply_state INTEGER)";
		String createReplyRecord="CREATE TABLE IF NOT EXISTS "+REPLY_RECORD+" (_phone_number VARCHAR PRIMARY KEY, name VARCHAR, recent_msg_content VARCHAR, recent_time DATETIME DEFAULT (datetime('now','localtime')))";
		// AUTOINCREMENT makes SQLite track the last _id in sqlite_sequence, which
		// DatabaseManager.emptyTable resets for this table.
		String createMsgDetail="CREATE TABLE IF NOT EXISTS "+MSG_DETAIL+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, _phone_number VARCHAR, type INTEGER, content VARCHAR, current_time DATETIME DEFAULT(datetime('now','localtime')))";
		String createGalaList="CREATE TABLE IF NOT EXISTS "+GALA_LIST+" (group_id INTEGER PRIMARY KEY, group_title VARCHAR, icon_url VARCHAR, update_state INTEGER)";
		// The stored table name is libs_package_list; createDate has no default and
		// DatabaseManager's inserts leave it NULL.
		String createGalaPacketList="CREATE TABLE IF NOT EXISTS "+GALA_PACKAGE_LIST+" (packet_id INTEGER PRIMARY KEY, createDate VARCHAR, fileIconUrl VARCHAR, file_name VARCHAR, group_id INTEGER, import_state INTEGER)";
		String createPacketDetail="CREATE TABLE IF NOT EXISTS "+PACKAGE_DETAIL+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, packet_id INTEGER, content VARCHAR)";
		db.execSQL(createWhiteList);
		db.execSQL(createReplyRecord);
		db.execSQL(createMsgDetail);
		db.execSQL(createGalaList);
		db.execSQL(createGalaPacketList);
		db.execSQL(createPacketDetail);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
