/*
 * Keeps the download signing values of each book, one row per ssid, in the scholarship database.
 * getInstance makes one DAO, which opens the writable database once and creates the table. After
 * that, get reads a row back and insertOrUpdate writes it or replaces it.
 */
package com.galrero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.dao.ScholarshipDbAdapter;
import com.gartetor.scholarship.dao.ScholarshipDbDescription.T_BookDownloadAssist;
import com.galrero.document.BookDownloadAssistInfo;

/**
 * What each downloaded book's link is signed with, by ssid (scholarship.sqlite3).
 */
public class SqliteBookDownloadAssistDao {

	private static SqliteBookDownloadAssistDao instance;
	private final SQLiteDatabase db;

	/**
	 * The table is created in the constructor, so it is there before the first query made through
	 * this instance.
	 */
	private SqliteBookDownloadAssistDao(Context context) {
		ScholarshipDbAdapter adapter = ScholarshipDbAdapter.getInstance(context);
		db = adapter.getWritableDatabase();
		adapter.createBookDownloadAssistTable(db);
	}

	public synchronized static SqliteBookDownloadAssistDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteBookDownloadAssistDao(context);
		}
		return instance;
	}

	public BookDownloadAssistInfo get(String ssid) {
		Cursor c = db.query(T_BookDownloadAssist.TABLE_NAME, T_BookDownloadAssist.COLUMNS,
				T_BookDownloadAssist.SSID + "=?", new String[] { ssid }, null, null, null);
		BookDownloadAssistInfo info = null;
		if (c.moveToFirst()) {
			info = new BookDownloadAssistInfo();
			// Columns are read by position, so T_BookDownloadAssist.COLUMNS must list ssid,
			// dxNumber and unitid in that order.
			info.setSsid(c.getString(0));
			info.setDxNumber(c.getString(1));
			info.setUnitid(c.getString(2));
		}
		c.close();
		return info;
	}

	public boolean insertOrUpdate(BookDownloadAssistInfo info) {
		ContentValues values = new ContentValues();
		values.put(T_BookDownloadAssist.SSID, info.getSsid());
		values.put(T_BookDownloadAssist.DX_NUMBER, info.getDxNumber());
		values.put(T_BookDownloadAssist.UNITID, info.getUnitid());
		// When the row conflicts with a constraint, the old row is replaced instead of the write
		// failing. Only a result of -1, a failed insert, gives false.
		return db.insertWithOnConflict(T_BookDownloadAssist.TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}
}
