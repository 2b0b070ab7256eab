/*
 * Defines the SQLite schema for a local log of network errors: one table with an auto-incrementing
 * integer id and four text columns for time, action, code and status. The column-name constants
 * are shared with the manager class that reads and writes rows. The database stays at version 1,
 * and its upgrade step does nothing.
 */
package com.solvemex.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***********************************************
 * @desc :  网络异常日志
 **********************************************/
public class DBHelper_NetworkError extends SQLiteOpenHelper {
	
	public static final String tb_networkerrors = "tb_networkerrors";
	
	public static final String field_id = "nid";
	public static final String field_time = "ntime";
	public static final String field_action = "naction";
	public static final String field_code = "ncode";
	public static final String field_status = "nstatus";	
	
	private static final int version = 1;
	
	public DBHelper_NetworkError(Context context, String name) {
		this(context, name, null, version);
	}

	public DBHelper_NetworkError(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}	
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here must match the positional INSERT in the manager, which passes null for
		// the id and then time, action, code and status.
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS " + tb_networkerrors + " (")//表名
		.append(" "+field_id+" integer PRIMARY KEY AUTOINCREMENT,")//1 id
		.append(" "+field_time+" text,")//2
		.append(" "+field_action+" text,")//3
		.append(" "+field_code+" text,")//4
		.append(" "+field_status+" text")//5
		.append(" );");		
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
