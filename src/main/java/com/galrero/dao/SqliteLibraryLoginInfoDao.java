/*
 * Reads and writes catalogue sign-ins in the login_info table through the shared OpdsDbHelper,
 * keeping one row per uuid as insertOrUpdate writes them. Instances can be made directly or
 * through getInstance, which keeps a single one. Both ways use the same helper, so both reach the
 * same database.
 */
package com.galrero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.dao.OPDSDbDescription.T_LibraryLoginInfo;
import com.galrero.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogues' sign-ins (opds.sqlite3, login_info).
 */
public class SqliteLibraryLoginInfoDao {

	private static SqliteLibraryLoginInfoDao instance;
	private final OpdsDbHelper helper;

	public SqliteLibraryLoginInfoDao(Context context) {
		helper = OpdsDbHelper.getInstance(context);
	}

	public synchronized static SqliteLibraryLoginInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteLibraryLoginInfoDao(context);
		}
		return instance;
	}

	public List<OpdsLoginInfo> getAll() {
		List<OpdsLoginInfo> list = new ArrayList<OpdsLoginInfo>();
		Cursor c = helper.getReadableDatabase().query(T_LibraryLoginInfo.TABLE_NAME, T_LibraryLoginInfo.COLUMNS,
				null, null, null, null, null);
		while (c.moveToNext()) {
			// Columns are read by their position in T_LibraryLoginInfo.COLUMNS. Index 2 is passed
			// as username, 3 as password, 1 as mainUrl and 0 as uuid, to match the constructor's
			// order (username, password, mainUrl, uuid).
			list.add(new OpdsLoginInfo(c.getString(2), c.getString(3), c.getString(1), c.getString(0)));
		}
		c.close();
		return list;
	}

	public OpdsLoginInfo get(String uuid) {
		OpdsLoginInfo info = null;
		Cursor c = helper.getReadableDatabase().query(T_LibraryLoginInfo.TABLE_NAME, T_LibraryLoginInfo.COLUMNS,
				T_LibraryLoginInfo.UUID + "=?", new String[] { uuid }, null, null, null);
		// moveToFirst is false when no row has the uuid, and null is then returned.
		if (c.moveToFirst()) {
			info = new OpdsLoginInfo(c.getString(2), c.getString(3), c.getString(1), c.getString(0));
		}
		c.close();
		return info;
	}

	public void insertOrUpdate(OpdsLoginInfo info) {
		ContentValues values = new ContentValues();
		values.put(T_LibraryLoginInfo.UUID, info.getUuid());
		values.put(T_LibraryLoginInfo.MAIN, info.getMainUrl());
		values.put(T_LibraryLoginInfo.USERNAME, info.getUsername());
		values.put(T_LibraryLoginInfo.PASSWORD, info.getPassword());
		SQLiteDatabase db = helper.getWritableDatabase();
		// The row is updated first and inserted only when none changed, so a second sign-in saved
		// for the same catalogue replaces the first instead of adding a row.
		if (db.update(T_LibraryLoginInfo.TABLE_NAME, values, T_LibraryLoginInfo.UUID + "=?", new String[] { info.getUuid() }) == 0) {
			db.insert(T_LibraryLoginInfo.TABLE_NAME, null, values);
		}
	}

	public boolean delete(String uuid) {
		return helper.getWritableDatabase().delete(T_LibraryLoginInfo.TABLE_NAME, T_LibraryLoginInfo.UUID + "=?",
				new String[] { uuid }) > 0;
	}

	/** The database is the application's (OpdsDbHelper), shared by every screen: it stays open. */
	public void close() {
	}
}
