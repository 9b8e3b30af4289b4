/*
 * Creates the schema on first open: books, shelf entries, classifications and recent reading
 * positions, with each classification name unique.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/***
	 * 书籍表 t_books
	 * 书架表 t_shelf 
	 * 分类表 t_classifys
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE t_books("
				+ "_id INTEGER PRIMARY KEY,"
				+ "bookType INTEGER NOT NULL DEFAULT 0,"
				+ "bookPath TEXT,"
				+ "title TEXT,"
				+ "author TEXT,"
				+ "subject TEXT,"
				+ "publisher TEXT,"
				+ "publishdate TEXT,"
				+ "pageNum INTEGER NOT NULL DEFAULT 0,"
				+ "startPage INTEGER NOT NULL DEFAULT 0"
				+ ")";
		db.execSQL(sql);
		// completed defaults to 0, but insertTime and updateTime have no default, so every shelf
		// insert must supply both.
		sql = "CREATE TABLE t_shelf("
				+ "_id INTEGER PRIMARY KEY,"
				+ "completed INTEGER NOT NULL DEFAULT 0,"
				+ "classify TEXT,"
				+ "orderBy INTEGER NOT NULL DEFAULT 0,"
				+ "insertTime INTEGER NOT NULL,"
				+ "updateTime INTEGER NOT NULL"
				+ ")";
		db.execSQL(sql);
		// The key here is uuid, while _id is an ordinary column defaulting to 0, so many
		// classification rows may share an _id.
		sql = "CREATE TABLE t_classifys("
				+ "_id INTEGER NOT NULL DEFAULT 0,"
				+ "uuid TEXT PRIMARY KEY,"
				+ "name TEXT NOT NULL,"
				+ "orderBy INTEGER NOT NULL DEFAULT 0,"
				+ "insertTime INTEGER NOT NULL,"
				+ "updateTime INTEGER NOT NULL"
				+ ")";
		db.execSQL(sql);
		// One row per ssid, so a second plain insert for the same book fails on the primary key.
		sql = "CREATE TABLE t_recent("
				+ "ssid INTEGER PRIMARY KEY,"
				+ "pageType INTEGER NOT NULL DEFAULT 0,"
				+ "pageNo INTEGER NOT NULL DEFAULT 0,"
				+ "fromType INTEGER NOT NULL DEFAULT 0,"
				+ "extInfo TEXT,"
				+ "insertTime INTEGER NOT NULL,"
				+ "updateTime INTEGER NOT NULL"
				+ ")";
		db.execSQL(sql);
		// Inserting a classification whose name already exists fails with a constraint error.
		sql = "CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)";
		db.execSQL(sql);
	}

	/**
	 * No migration runs, so a version increase keeps the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The empty body replaces the default downgrade, which throws, so opening with a lower version
	 * keeps the database as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
