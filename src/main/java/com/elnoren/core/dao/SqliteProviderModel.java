package com.elnoren.core.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table's part of a content provider: it names the URIs it answers in createUriMap and
 * serves the requests that match them, with the codes it gave.
 */
public abstract class SqliteProviderModel {
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper dbHelper;

	public UriMatcher getUriMatcher() {
		return uriMatcher;
	}

	public SQLiteDatabase getDatabase() {
		return dbHelper.getWritableDatabase();
	}

	public void setDbHelper(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public abstract void createUriMap();

	public abstract Cursor onQuery(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	public abstract Uri onInsert(int code, Uri uri, ContentValues values);

	public abstract int onDelete(int code, Uri uri, String selection, String[] selectionArgs);

	public abstract int onUpdate(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
