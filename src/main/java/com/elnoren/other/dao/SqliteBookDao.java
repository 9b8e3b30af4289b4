package com.elnoren.other.dao;

import android.content.ContentValues;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;

public class SqliteBookDao implements IBookDao {

	private final DbHelper helper;

	@Inject
	public SqliteBookDao(DbHelper helper) {
		this.helper = helper;
	}

	@Override
	public void update(Book book) {
		helper.getWritableDatabase().update("t_books", values(book), "_id=?",
				new String[] { String.valueOf(book.ssid) });
	}

	/** A t_books row of the book. */
	static ContentValues values(Book book) {
		ContentValues values = new ContentValues();
		values.put("_id", book.ssid);
		values.put("bookType", book.bookType);
		values.put("bookPath", book.getBookPath());
		values.put("title", book.title);
		values.put("author", book.author);
		values.put("subject", book.subject);
		values.put("publisher", book.publisher);
		values.put("publishdate", book.publishdate);
		values.put("pageNum", book.pageNum);
		return values;
	}
}
