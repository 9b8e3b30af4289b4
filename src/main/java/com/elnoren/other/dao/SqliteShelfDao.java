package com.elnoren.other.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;

public class SqliteShelfDao implements IShelfDao {

	private final DbHelper helper;

	@Inject
	public SqliteShelfDao(DbHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean isExist(int ssid) {
		Cursor c = helper.getReadableDatabase().query("t_shelf", new String[] { "_id" }, "_id=?",
				new String[] { String.valueOf(ssid) }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Puts the book on the shelf: its details into t_books (replacing an older row of the same
	 * id) and its shelf row, both in one transaction.
	 */
	@Override
	public void insert(Book book) {
		long now = System.currentTimeMillis();
		ContentValues shelf = new ContentValues();
		shelf.put("_id", book.ssid);
		shelf.put("completed", book.completed);
		shelf.put("classify", book.classify);
		shelf.put("insertTime", now);
		shelf.put("updateTime", now);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.insertWithOnConflict("t_books", null, SqliteBookDao.values(book), SQLiteDatabase.CONFLICT_REPLACE);
			db.insertOrThrow("t_shelf", null, shelf);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
