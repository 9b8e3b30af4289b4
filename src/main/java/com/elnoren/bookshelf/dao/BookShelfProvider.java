package com.elnoren.bookshelf.dao;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.core.dao.SqliteProviderModel;

import roboguice.RoboGuice;

/**
 * The content provider on ConstantModule.provider_package_name ("com.galrero.dao"): it hands each
 * request to the model that knows its URI (BooksProviderModel for books/, ShlefProviderModel for
 * shelf/), over the app's shelf database. Other apps may read it too.
 */
public class BookShelfProvider extends ContentProvider {
	private SqliteProviderModel[] models;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The models are made on the first request, once the application holds the database. */
	private synchronized SqliteProviderModel[] models() {
		if (models == null) {
			DbHelper dbHelper = RoboGuice.getOrCreateBaseApplicationInjector((Application) getContext().getApplicationContext()).getInstance(DbHelper.class);
			models = new SqliteProviderModel[] { new BooksProviderModel(), new ShlefProviderModel() };
			for (SqliteProviderModel model : models) {
				model.setDbHelper(dbHelper);
				model.createUriMap();
			}
		}
		return models;
	}

	private SqliteProviderModel model(Uri uri) {
		for (SqliteProviderModel model : models()) {
			if (model.getUriMatcher().match(uri) != -1) {
				return model;
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SqliteProviderModel model = model(uri);
		Cursor cursor = model.onQuery(model.getUriMatcher().match(uri), uri, projection, selection, selectionArgs, sortOrder);
		// The shelf's adapter requeries its rows when SqliteShelfDao tells of a book's new download state.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SqliteProviderModel model = model(uri);
		return model.onInsert(model.getUriMatcher().match(uri), uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqliteProviderModel model = model(uri);
		return model.onDelete(model.getUriMatcher().match(uri), uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SqliteProviderModel model = model(uri);
		return model.onUpdate(model.getUriMatcher().match(uri), uri, values, selection, selectionArgs);
	}
}
