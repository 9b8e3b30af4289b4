/*
 * Stores each book as one t_books row whose _id is the ssid. Rows are read through a RowMapper and
 * written from the ContentValues that values builds. get runs the single-row query that exist also
 * relies on, and every cursor is closed in a finally block.
 */
package com.elnoren.other.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;

/**
 * t_books over the shelf database.
 */
public class SqliteBookDao implements IBookDao {

	/** A row holding t_books' columns; missing columns are left at their defaults. */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) {
			Book book = new Book();
			book.ssid = c.getInt(c.getColumnIndexOrThrow("_id"));
			book.bookType = getInt(c, "bookType");
			book.bookPath = getString(c, "bookPath");
			book.title = getString(c, "title");
			book.author = getString(c, "author");
			book.publisher = getString(c, "publisher");
			book.publishdate = getString(c, "publishdate");
			book.pageNum = getInt(c, "pageNum");
			book.startPage = getInt(c, "startPage");
			return book;
		}
	};

	/**
	 * Returns 0 when the cursor lacks the column, so a mapper can read queries that select only
	 * some of t_books' columns.
	 */
	static int getInt(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? 0 : c.getInt(i);
	}

	/**
	 * Same lookup as getInt, giving null for an absent column.
	 */
	static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? null : c.getString(i);
	}

	/**
	 * Includes _id, so an insert sets the row key to the ssid; update rewrites every listed
	 * column, null fields included.
	 */
	static ContentValues values(Book book) {
		ContentValues v = new ContentValues();
		v.put("_id", book.ssid);
		v.put("bookType", book.bookType);
		v.put("bookPath", book.bookPath);
		v.put("title", book.title);
		v.put("author", book.author);
		v.put("subject", book.subject);
		v.put("publisher", book.publisher);
		v.put("publishdate", book.publishdate);
		v.put("pageNum", book.pageNum);
		v.put("startPage", book.startPage);
		return v;
	}

	private final DbHelper dbHelper;

	@Inject
	public SqliteBookDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public boolean exist(int ssid) {
		return get(ssid, BOOK_INFO_MAPPER) != null;
	}

	@Override
	public void insertIfNotExist(Book book) {
		// CONFLICT_IGNORE leaves an existing row with the same _id untouched, so the book's stored
		// details are not overwritten.
		dbHelper.getWritableDatabase().insertWithOnConflict("t_books", null, values(book), SQLiteDatabase.CONFLICT_IGNORE);
	}

	@Override
	public <T> T get(int ssid, RowMapper<T> mapper) {
		Cursor c = dbHelper.getReadableDatabase().query("t_books", null, "_id=?", new String[] { String.valueOf(ssid) }, null, null, null);
		try {
			// Only the first row is mapped; no row gives null.
			return c.moveToFirst() ? mapper.mapRow(c) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public boolean delete(int ssid) {
		return dbHelper.getWritableDatabase().delete("t_books", "_id=?", new String[] { String.valueOf(ssid) }) > 0;
	}

	@Override
	public void update(Book book) {
		dbHelper.getWritableDatabase().update("t_books", values(book), "_id=?", new String[] { String.valueOf(book.ssid) });
	}
}
