/*
 * One shared helper for the OPDS database. getInstance creates it on first use from the
 * application context, so it outlives any activity. onCreate builds the libraries and login_info
 * tables from their descriptions the first time the database is opened.
 */
package com.galrero.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.scholarship.dao.OPDSDbDescription;

/**
 * opds.sqlite3, with the tables that OPDSDbDescription describes.
 */
class OpdsDbHelper extends SQLiteOpenHelper {

	private static OpdsDbHelper instance;

	private OpdsDbHelper(Context context) {
		super(context, OPDSDbDescription.DBName, null, OPDSDbDescription.CURRENT_VERSION);
	}

	static synchronized OpdsDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new OpdsDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		create(db, new OPDSDbDescription.T_Libraries());
		create(db, new OPDSDbDescription.T_LibraryLoginInfo());
	}

	/**
	 * Each column name is followed directly by the type at the same index, and the pairs are
	 * joined with commas, so each type string needs its own leading space: columns {uuid} and
	 * types {" TEXT"} give "CREATE TABLE IF NOT EXISTS t(uuid TEXT)".
	 */
	private void create(SQLiteDatabase db, OPDSDbDescription.T_Base table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append("(");
		for (int i = 0; i < table.getColumns().length; i++) {
			sql.append(i == 0 ? "" : ",").append(table.getColumns()[i]).append(table.getTypes()[i]);
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
