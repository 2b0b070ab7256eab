/*
 * Stores order strings in a SQLite database, opened through DBHelper, whose file name includes the
 * current user's id, and lets callers insert, list and delete them. The constructor opens the
 * database once. When no user is set, db stays null and every method does nothing, returning -1 or
 * null where it has a result.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.OrderLose;

import java.util.ArrayList;

/**
 * 通过userid区分数据库名字
 * 防止不同账号之间数据共享
 */
public class DBManager3 {
	
	public static final String db_name = "order_";
	private SQLiteDatabase db;
	private DBHelper helper;
	public DBManager3(Context context) {
		if ( UserDeclare.getUser(context) == null) {
			return;
		}
		// For a user id of 42 this opens "order_42.db", and getWritableDatabase runs onCreate or
		// onUpgrade as needed.
		helper = new DBHelper(context, db_name+ UserDeclare.getUser(context).getUserid() +".db");
		db = helper.getWritableDatabase();
	}
	
	public void addOrder(String order , String orderid) throws Exception {
		if (order == null)
			return;
		if (db == null)
			return;
		// 开启事务
		db.beginTransaction();
		try {
			// A null id lets AUTOINCREMENT choose it, and the positional VALUES relies on the
			// column order id, order_str, orderid. If the insert throws, endTransaction runs
			// without setTransactionSuccessful, rolls back and lets the exception reach the
			// caller.
			db.execSQL("INSERT INTO tb_orders VALUES(null, ?, ?)", new Object[] { order , orderid});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		System.out.println("数据库存储了一个：" + order);
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		if (db == null) {
			return;
		}
		db.delete(DBHelper.tb_orders, null, null);
	}
	
	/**
	 * 删除指定记录
	 * 
	 * @param id
	 */
	public int deleteById(String id) {
		if (db == null) {
			return -1;
		}
		String[] args={ String.valueOf(id) };
		int deletecount = db.delete(DBHelper.tb_orders, DBHelper.field_id+"=?", args);
		return deletecount;
		
	}
	
	/**
	 * 删除指定记录
	 * @param orderid
	 */
	public int deleteByOrderid(String orderid) {
		if (db == null) {
			return -1;
		}
		String[] args={ String.valueOf(orderid) };
		int deletecount = db.delete(DBHelper.tb_orders, DBHelper.field_orderid+"=?", args);
		return deletecount;
		
	}

	/**
	 * --- 查询方法 ---
	 */
	public ArrayList<OrderLose> queryOrders() {
		// Returns null, not an empty list, both without a database and for an empty table. Only id
		// and order_str are read, never orderid.
		ArrayList<OrderLose> orders = null;
		if (db == null) {
			return orders;
		}
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append("SELECT * FROM tb_orders");
		System.out.println(mBuilder.toString());

		Cursor cursor = db.rawQuery(mBuilder.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			orders = new ArrayList<OrderLose>();
			while (cursor.moveToNext()) {
				OrderLose lose = new OrderLose();
				lose.id = cursor.getString(cursor.getColumnIndex(DBHelper.field_id));
				lose.order = cursor.getString(cursor.getColumnIndex(DBHelper.field_order));
				System.out.println("lose.id : " + lose.id);
				System.out.println("lose.order : " + lose.order);
				orders.add(lose);
			}
		}
		if (cursor != null) cursor.close();
		return orders;
	}
	
	// 关闭数据库连接
	public void closeDB() {
		if (db != null) {
			db.close();
		}
	}
}
