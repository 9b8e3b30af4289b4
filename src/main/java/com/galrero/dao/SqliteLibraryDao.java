/*
 * Reads and writes catalogue rows through the shared OpdsDbHelper. Every read goes through query,
 * which turns each cursor row into an OpdsLibraryInfo, and every write builds its columns with
 * values. get returns the first row with the uuid, or null when there is none.
 */
package com.galrero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.dao.OPDSDbDescription.T_Libraries;
import com.galrero.document.OpdsLibraryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The OPDS catalogues the app knows (opds.sqlite3, libraries), keyed by uuid.
 */
public class SqliteLibraryDao {

	private final OpdsDbHelper helper;

	public SqliteLibraryDao(Context context) {
		helper = OpdsDbHelper.getInstance(context);
	}

	public OpdsLibraryInfo get(String uuid) {
		List<OpdsLibraryInfo> list = query(T_Libraries.UUID + "=?", new String[] { uuid });
		return list.isEmpty() ? null : list.get(0);
	}

	/** In their order, then as they were added. */
	public List<OpdsLibraryInfo> getAll() {
		return query(null, null);
	}

	private List<OpdsLibraryInfo> query(String selection, String[] args) {
		List<OpdsLibraryInfo> list = new ArrayList<OpdsLibraryInfo>();
		// The order column holds text (values writes String.valueOf), so it is cast to INTEGER to
		// sort by number: "10" comes after "9", not before "2". rowid then breaks ties in the
		// order rows were added.
		Cursor c = helper.getReadableDatabase().query(T_Libraries.TABLE_NAME,
				new String[] { T_Libraries.TITLE, T_Libraries.SUMMARY, T_Libraries.MAIN, T_Libraries.UUID,
						T_Libraries.SEARCHURL, T_Libraries.ORDER },
				selection, args, null, null, "CAST(" + T_Libraries.ORDER + " AS INTEGER), rowid");
		while (c.moveToNext()) {
			// Cursor indexes follow the projection above: title, summary, main, uuid, searchurl,
			// order.
			list.add(new OpdsLibraryInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getInt(5)));
		}
		c.close();
		return list;
	}

	private static ContentValues values(OpdsLibraryInfo info) {
		ContentValues values = new ContentValues();
		values.put(T_Libraries.UUID, info.getUuid());
		values.put(T_Libraries.TITLE, info.getTitle());
		values.put(T_Libraries.SUMMARY, info.getSummary());
		values.put(T_Libraries.MAIN, info.getMainUrl());
		values.put(T_Libraries.SEARCHURL, info.getSearchUrl());
		values.put(T_Libraries.ORDER, String.valueOf(info.getOrder()));
		return values;
	}

	/** Writes the row of the library's uuid (its summary and search URL among the rest). */
	public void update(OpdsLibraryInfo info) {
		helper.getWritableDatabase().update(T_Libraries.TABLE_NAME, values(info), T_Libraries.UUID + "=?",
				new String[] { info.getUuid() });
	}

	public void insertOrUpdate(OpdsLibraryInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The row is updated first, and a new one is inserted only when no row had the uuid
		// (update count 0), so saving a new catalogue twice leaves one row, not two.
		if (db.update(T_Libraries.TABLE_NAME, values(info), T_Libraries.UUID + "=?", new String[] { info.getUuid() }) == 0) {
			db.insert(T_Libraries.TABLE_NAME, null, values(info));
		}
	}

	public boolean delete(String uuid) {
		// True only when at least one row had that uuid.
		return helper.getWritableDatabase().delete(T_Libraries.TABLE_NAME, T_Libraries.UUID + "=?", new String[] { uuid }) > 0;
	}

	/** The database is the application's (OpdsDbHelper), shared by every screen: it stays open. */
	public void close() {
	}
}
