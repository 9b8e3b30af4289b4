/*
 * Opens scholarship.sqlite3 through a lazily created SQLiteOpenHelper held by a single shared
 * instance. The constructor opens a writable database at once, so the first getInstance creates
 * the file and, through onCreate, the search_history table. The favorite and book-download tables
 * are created only when their create methods are called with a database. CREATE statements are
 * built from the column and type arrays of ScholarshipDbDescription table classes. Upgrades and
 * downgrades only add described columns that a table lacks.
 */
package com.gartetor.scholarship.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class ScholarshipDbAdapter {
	private DatabaseHelper mDBHelper = null;
	private Context mContext = null;
	private static ScholarshipDbAdapter mInstance;

	private ScholarshipDbAdapter(Context mContext) {
		this.mContext = mContext;
		getWritableDatabase();
	}

	public synchronized static ScholarshipDbAdapter getInstance(Context context) {
		if (mInstance == null) {
			// Keeping only the application context means the instance does not hold on to the
			// caller that first asked for it.
			mInstance = new ScholarshipDbAdapter(context.getApplicationContext());
		}
		return mInstance;
	}

	public void close() {

	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Every helper built in this class uses version 1, so onUpgrade or onDowngrade runs only
		 * for a file stored under another version.
		 */
		public DatabaseHelper(Context context, String name) {
			this(context, name, 1);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createSearchHistoryTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (isContainsTable(db, "search_history")) {
				alterTable(db, new ScholarshipDbDescription.T_SearchHistory(), null);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Sending downgrades to onUpgrade replaces the SQLiteOpenHelper default, which throws,
			// with the same pass that adds missing columns.
			onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	public void createSearchHistoryTable(SQLiteDatabase db){
		db.execSQL(createTable("search_history",
				getCreateSql(new ScholarshipDbDescription.T_SearchHistory())));
	}
	/**
	 * The username is appended unquoted, so "reader" gives the table favoritereader, and the name
	 * must form a valid SQL identifier.
	 */
	public void createFavoriteTable(SQLiteDatabase db,String username) {
		db.execSQL(createTable(
				"favorite" + username,
				getCreateSql(new ScholarshipDbDescription.T_favorite())));
	}

	/**
	 * IF NOT EXISTS makes repeated calls do nothing, so an existing table keeps its old columns.
	 */
	private String createTable(String tableName, String columns) {
		StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName).append("(").append(columns).append(")");
		return sb.toString();
	}

	public void createBookDownloadAssistTable(SQLiteDatabase db) {
		StringBuffer createBookDownloadAssistSql = new StringBuffer(
				"CREATE TABLE IF NOT EXISTS ");
		createBookDownloadAssistSql
				.append(ScholarshipDbDescription.T_BookDownloadAssist.TABLE_NAME)
				.append("(")
				.append(getCreateSql(new ScholarshipDbDescription.T_BookDownloadAssist()))
				.append(")");
		db.execSQL(createBookDownloadAssistSql.toString());
	}

	/**
	 * Pairs columns[i] with types[i], so {uuid, title} with {" text", " text"} gives "uuid
	 * text,title text". The types array must be at least as long as the columns array.
	 */
	private String getCreateSql(ScholarshipDbDescription.T_Base table) {
		StringBuffer sbCreate = new StringBuffer();
		String[] columns = table.getColumns();
		String[] types = table.getTypes();
		if (columns != null && types != null && columns.length > 0
				&& types.length > 0) {
			sbCreate.append(columns[0]).append(types[0]);
			for (int i = 1; i < columns.length; i++) {
				sbCreate.append(",").append(columns[i]).append(types[i]);
			}
		}
		return sbCreate.toString();
	}

	private boolean isContainsTable(SQLiteDatabase db, String tbName) {
		String sql = "select name from sqlite_master where type='table' and name = '"
				+ tbName + "'";
		Cursor cursor = db.rawQuery(sql, null);
		boolean contain = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				contain = true;
			} else {
				contain = false;
			}
			cursor.close();
		}
		return contain;
	}

	// 为表补上缺少的列
	private void alterTable(SQLiteDatabase db, ScholarshipDbDescription.T_Base table,
			String tbName) {
		if (tbName == null) {
			tbName = table.getTableName();
		}
		Cursor cursor = null;
		try {
			String sql = "pragma table_info (" + tbName + ")";
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			StringBuffer sBuffer = new StringBuffer(" ADD ");
			String[] oValues = new String[cursor.getCount()];
			int idx = 0;
			while (cursor.moveToNext()) {
				oValues[idx] = cursor.getString(cursor
						.getColumnIndex("name"));
				idx++;
			}
			cursor.close();

			String[] cValues = table.getColumns();
			String[] cTypes = table.getTypes();
			for (int j = 0; j < cValues.length; j++) {
				String column = cValues[j];
				// Cuts the buffer back to the five characters of " ADD ", so each missing column
				// gets its own statement, such as "ALTER TABLE search_history ADD col text".
				sBuffer.setLength(5);
				boolean has = false;
				for (int m = 0; m < oValues.length; m++) {
					String oValue = oValues[m];
					if (oValue.equals(column)) {
						has = true;
						break;
					}
				}
				if (!has) {
					sBuffer.append(column).append(cTypes[j]);
					db.execSQL("ALTER TABLE " + tbName + sBuffer.toString());
				}
			}
		}
	}

	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext,
					"scholarship.sqlite3");
		}
		// open and getWritableDatabase behave the same way, and the helper reuses its open
		// database on later calls.
		return mDBHelper.getWritableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext,
					"scholarship.sqlite3");
		}
		return mDBHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext,
					"scholarship.sqlite3");
		}
		return mDBHelper.getReadableDatabase();
	}
}
