/*
 * Keeps the shelf as t_shelf rows joined on _id to the t_books rows that hold each book's details.
 * Reads join both tables and map through BOOK_INFO_MAPPER or a caller's mapper. Writes go to
 * t_books first, then t_shelf. updateTime orders the shelf, and only updateCompletedFlag notifies
 * observers of a change.
 */
package com.elnoren.other.dao;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.bookshelf.dao.ShlefProviderModel;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * t_shelf over the shelf database; a shelf row shares its _id (the ssid) with its book's row.
 */
public class SqliteShelfDao implements IShelfDao {

	/** A row of the shelf joined with its book (ShlefProviderModel's shelf URIs). */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) {
			// Reuses the book mapper for the t_books columns, then adds the two shelf columns the
			// join selects.
			Book book = SqliteBookDao.BOOK_INFO_MAPPER.mapRow(c);
			book.completed = SqliteBookDao.getInt(c, "completed");
			book.classify = SqliteBookDao.getString(c, "classify");
			return book;
		}
	};

	private final DbHelper dbHelper;
	private final ContentResolver resolver;

	@Inject
	public SqliteShelfDao(DbHelper dbHelper, Application application) {
		this.dbHelper = dbHelper;
		// Kept from the Application so updates can notify observers of the shelf URI.
		this.resolver = application.getContentResolver();
	}

	private static String[] id(int ssid) {
		return new String[] { String.valueOf(ssid) };
	}

	@Override
	public boolean isExist(int ssid) {
		Cursor c = dbHelper.getReadableDatabase().query("t_shelf", new String[] { "_id" }, "_id=?", id(ssid), null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	@Override
	public <T> T get(int ssid, RowMapper<T> mapper) {
		// An inner join, so a shelf row whose t_books row is missing is not found and null is
		// returned.
		Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT t_books.*, completed, classify FROM t_shelf JOIN t_books ON t_shelf._id=t_books._id"
				+ " WHERE t_shelf._id=?", id(ssid));
		try {
			return c.moveToFirst() ? mapper.mapRow(c) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public void insert(Book book) {
		insert(book, System.currentTimeMillis());
	}

	@Override
	public void insertShelfAddBook(Book book) {
		// Time 0 sorts this entry after every book in newest-first order, since real inserts use
		// the current millisecond clock.
		insert(book, 0);
	}

	private void insert(Book book, long time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// CONFLICT_REPLACE on both tables makes reinserting an ssid overwrite its details and
		// reset both of its shelf times to the given time.
		db.insertWithOnConflict("t_books", null, SqliteBookDao.values(book), SQLiteDatabase.CONFLICT_REPLACE);
		ContentValues v = new ContentValues();
		v.put("_id", book.ssid);
		v.put("completed", book.completed);
		v.put("classify", book.classify);
		v.put("insertTime", time);
		v.put("updateTime", time);
		db.insertWithOnConflict("t_shelf", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public List<Book> getAllshelfbooks() {
		List<Book> books = new ArrayList<Book>();
		// Rows with a negative bookType are left out; ordering by updateTime DESC puts the most
		// recently touched book first.
		Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT t_books.*, completed, classify FROM t_shelf JOIN t_books ON t_shelf._id=t_books._id"
				+ " WHERE bookType>=0 ORDER BY t_shelf.updateTime DESC", null);
		try {
			while (c.moveToNext()) {
				books.add(BOOK_INFO_MAPPER.mapRow(c));
			}
		} finally {
			c.close();
		}
		return books;
	}

	@Override
	public boolean delete(int ssid) {
		// Removes only the shelf row; the t_books row stays.
		return dbHelper.getWritableDatabase().delete("t_shelf", "_id=?", id(ssid)) > 0;
	}

	@Override
	public void updateLastestTime(int ssid) {
		ContentValues v = new ContentValues();
		// Moves the book to the top of getAllshelfbooks' order.
		v.put("updateTime", System.currentTimeMillis());
		dbHelper.getWritableDatabase().update("t_shelf", v, "_id=?", id(ssid));
	}

	@Override
	public void updateCompletedFlag(int ssid, int completed) {
		ContentValues v = new ContentValues();
		v.put("completed", completed);
		dbHelper.getWritableDatabase().update("t_shelf", v, "_id=?", id(ssid));
		// The shelf's rows follow the book's download state.
		resolver.notifyChange(ShlefProviderModel.ALL_BOOKS_URI, null);
	}
}
