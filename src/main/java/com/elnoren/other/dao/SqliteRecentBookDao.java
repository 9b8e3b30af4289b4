/*
 * Reads and removes the last-read page that t_recent keeps per book; rows are matched on its ssid
 * column rather than on _id.
 */
package com.elnoren.other.dao;

import android.database.Cursor;

import com.elnoren.bookshelf.dao.DbHelper;
import com.google.inject.Inject;

/**
 * t_recent over the shelf database.
 */
public class SqliteRecentBookDao implements IRecentBookDao {

	private final DbHelper dbHelper;

	@Inject
	public SqliteRecentBookDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public int getPageNo(int ssid) {
		Cursor c = dbHelper.getReadableDatabase().query("t_recent", new String[] { "pageNo" }, "ssid=?", new String[] { String.valueOf(ssid) }, null, null, null);
		try {
			// Without a row the result is 0, the same value a stored pageNo of 0 would give.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	@Override
	public boolean delete(int ssid) {
		return dbHelper.getWritableDatabase().delete("t_recent", "ssid=?", new String[] { String.valueOf(ssid) }) > 0;
	}
}
