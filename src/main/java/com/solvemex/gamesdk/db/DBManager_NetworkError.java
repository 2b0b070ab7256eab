/*
 * Stores at most ten network-error records in the networkerror.db database and reads them back as
 * NetworkError objects. The constructor opens a writable database at once, so every other method
 * works on that one connection until closeDB closes it, and each method checks db for null before
 * using it.
 */
package com.solvemex.gamesdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.util.Print;

import java.util.ArrayList;

public class DBManager_NetworkError {

	public static final String db_name = "networkerror";
	
	private SQLiteDatabase db;
	private DBHelper_NetworkError helper;
	
	public DBManager_NetworkError(Context context) {
		helper = new DBHelper_NetworkError(context, DBManager_NetworkError.db_name + ".db");
		db = helper.getWritableDatabase();
	}
	
	/***
	 * <br/>desc : 存储一条记录，已有10条及以上时不再存储
	 * @param o
	 */
	public void add(NetworkError o) throws Exception{
		if(o != null && db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM " + DBHelper_NetworkError.tb_networkerrors);
			System.out.println(sql.toString());
			Cursor c = db.rawQuery(sql.toString(), null);
			// The cap is counted by loading every row: with 10 rows already stored, getCount() is
			// 10 and the new record is dropped without any error.
			if(c.getCount() >= 10) {
				Print.out("c.getCount(): " + c.getCount());
				c.close();
				return;
			}
			c.close();
			db.beginTransaction();
			try {
				String[] values = new String[]{
						o.ntime, o.naction,
						o.ncode, o.nstatus,
				};			
				// Values bind by position to the four text columns; null for the id lets
				// AUTOINCREMENT assign the next number.
				db.execSQL("INSERT INTO " + DBHelper_NetworkError.tb_networkerrors + " VALUES(null, ?, ?, ?, ?)", values);
			
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			System.out.println("数据库存储了一个：" + o);
		}		
	}
	
	public int deleteAll() {
		int delNum = 0;
		if(db != null) {
			delNum = db.delete(DBHelper_NetworkError.tb_networkerrors, null, null);
		}
		return delNum;
	}
	
	public int deleteById(String id) {
		// -1 tells the caller that no database was open, while 0 means that no row had that id.
		int delNum = -1;
		if(db != null) {
			String[] values = new String[]{
					String.valueOf(id)
			};
			delNum = db.delete(DBHelper_NetworkError.tb_networkerrors, DBHelper_NetworkError.field_id + "=?", values);
		}
		return delNum;
	}
	
	public ArrayList<NetworkError> queryOrders() {
		ArrayList<NetworkError> list = null;
		if(db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM " + DBHelper_NetworkError.tb_networkerrors);
			System.out.println(sql.toString());
			Cursor c = db.rawQuery(sql.toString(), null);
			// An empty table yields null rather than an empty list, so callers must handle null.
			if(c != null && c.getCount() > 0) {
				list = new ArrayList<NetworkError>();
				while(c.moveToNext()) {
					NetworkError e = new NetworkError();
					// Columns are looked up by name, so this read does not depend on column order,
					// unlike the insert in add.
					e.nid = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_id));
					e.ntime = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_time));
					e.naction = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_action));
					e.ncode = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_code));
					e.nstatus = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_status));
					System.out.println("lose : " + e.toString());
					list.add(e);
				}
			}
			if(c != null) c.close();
		}
		return list;
	}	
	
	public void closeDB() {
		if(db != null) {
			db.close();
		}
	}
}
