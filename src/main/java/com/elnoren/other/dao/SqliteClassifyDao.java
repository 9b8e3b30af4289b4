package com.elnoren.other.dao;

import android.database.Cursor;

import com.elnoren.bookshelf.dao.DbHelper;
import com.google.inject.Inject;

public class SqliteClassifyDao implements IClassifyDao {

	private final DbHelper helper;

	@Inject
	public SqliteClassifyDao(DbHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean isExist(String uuid) {
		Cursor c = helper.getReadableDatabase().query("t_classifys", new String[] { "uuid" }, "uuid=?",
				new String[] { uuid }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
