/*
 * Serves the t_books table through two content URIs under the configured provider authority: the
 * whole collection, and a single row addressed by a numeric id. Each of onQuery, onInsert,
 * onDelete and onUpdate dispatches on the matched code and throws IllegalArgumentException for any
 * code it does not handle. Insert therefore works only on the collection URI.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.util.ConstantModule;

public class BooksProviderModel extends SqliteProviderModel {
	private static final String PACKAGE_NAME = ConstantModule.provider_package_name;

	private static final int ALL_BOOKS = 1;
	private static final int BOOK_BY_ID = 2;
	
	public BooksProviderModel(){}
	
	@Override
	public void createUriMap() {
		UriMatcher uriMatcher = getUriMatcher();
		uriMatcher.addURI(PACKAGE_NAME, "books", ALL_BOOKS);
		// The # wildcard matches only digits, so the last path segment used as _id below is
		// numeric.
		uriMatcher.addURI(PACKAGE_NAME, "book/#", BOOK_BY_ID);
	}

	@Override
	public Cursor onQuery(int code, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		switch(code){
			case ALL_BOOKS:
				c = getDatabase().query("t_books", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case BOOK_BY_ID:
				// The id clause comes first and the caller's selection is ANDed after it, so
				// selectionArgs bind only to placeholders in the caller's selection.
				String sel = "_id=" + uri.getLastPathSegment();
				if(!TextUtils.isEmpty(selection)){
					sel += " and " + selection;
				}
				c = getDatabase().query("t_books", projection, sel, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return c;
	}

	@Override
	public Uri onInsert(int code, Uri uri, ContentValues values) {
		switch(code){
			case ALL_BOOKS:
				// Naming _id as the null column lets empty values still insert a row, and SQLite
				// assigns the next rowid. A failed insert throws instead of returning -1.
				long rowId = getDatabase().insertOrThrow("t_books", "_id", values);
				return Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, "/"+rowId);
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public int onDelete(int code, Uri uri, String selection,
			String[] selectionArgs) {
		int rows = 0;
		
		switch(code){
			case ALL_BOOKS:
				rows = getDatabase().delete("t_books", selection, selectionArgs);
				break;
			case BOOK_BY_ID:
				// A single-row delete discards the caller's selection and arguments and deletes by
				// id alone.
				selection = "_id=?";
				rows = getDatabase().delete("t_books", selection, new String[]{uri.getLastPathSegment()});
				break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		
		return rows;
	}

	@Override
	public int onUpdate(int code, Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		
		int rows = 0;
		
		switch(code){
			case ALL_BOOKS:
				rows = getDatabase().update("t_books", values, selection, selectionArgs);
				break;
			case BOOK_BY_ID:
				String sel = "_id=" + uri.getLastPathSegment();
				if(!TextUtils.isEmpty(selection)){
					// Here the caller's selection goes before the id clause, the reverse of the
					// query case. Both forms return the number of rows matched.
					sel = selection + " and " + sel;
				}
				rows = getDatabase().update("t_books", values, sel, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		
		return rows;
	}

}
