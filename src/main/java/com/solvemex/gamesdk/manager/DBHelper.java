/*
 * Defines the SQLite schema for the order store: one table with an auto-increment id, the order
 * text and an order id. A new database at version 2 gets the table directly, and a version 1
 * database gets the orderid column added.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * 版本记录: int version 
	 * <br>2 : 添加订单字段 : orderid
	 */
	private final static int version = 2;
	public final static String tb_orders = "tb_orders";
	public final static String field_id = "id"; // INTEGER PRIMARY KEY AUTOINCREMENT
	public final static String field_order = "order_str";
	public final static String field_orderid = "orderid";
	
	/**
	 * Opens at the current schema version with the default cursor factory; name is the database
	 * file name.
	 */
	public DBHelper(Context context,String name) {
		this(context, name,null, version);
	}
	
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(" CREATE TABLE IF NOT EXISTS ")
				.append(tb_orders).append(" (")
				.append(" " + field_id +" integer PRIMARY KEY AUTOINCREMENT,")
				.append(" " + field_order + " text,")
				.append(" " + field_orderid + " text UNIQUE" )
				.append(" );");
		String sql = stringBuilder.toString();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 is handled, and the added column lacks the UNIQUE
		// constraint that onCreate declares, so duplicate orderid values are refused only in
		// tables created by onCreate.
		if (oldVersion == 1) {
			// 从版本1升级到版本2 , 需添加 orderid 字段
			db.execSQL("alter table "+ tb_orders +" add orderid text");
		}
	}

}
