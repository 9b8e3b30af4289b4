/*
 * Looks up shelf categories in t_classifys by uuid; isExist is simply get's null check.
 */
package com.elnoren.other.dao;

import android.database.Cursor;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.document.Classify;
import com.google.inject.Inject;

/**
 * t_classifys over the shelf database.
 */
public class SqliteClassifyDao implements IClassifyDao {

	private final DbHelper dbHelper;

	@Inject
	public SqliteClassifyDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public Classify get(String uuid) {
		// Only the uuid column is selected, so the Classify returned carries nothing but the uuid
		// that was asked for.
		Cursor c = dbHelper.getReadableDatabase().query("t_classifys", new String[] { "uuid" }, "uuid=?", new String[] { uuid }, null, null, null);
		try {
			// An empty cursor means the category is unknown, so null is returned.
			if (!c.moveToFirst()) {
				return null;
			}
			Classify classify = new Classify();
			classify.uuid = c.getString(0);
			return classify;
		} finally {
			c.close();
		}
	}

	@Override
	public boolean isExist(String uuid) {
		return get(uuid) != null;
	}
}
