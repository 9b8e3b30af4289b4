package com.galrero.dao;

import android.content.Context;
import android.database.Cursor;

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
			list.add(new OpdsLoginInfo(c.getString(2), c.getString(3), c.getString(1), c.getString(0)));
		}
		c.close();
		return list;
	}

	public void close() {
		helper.close();
	}
}
