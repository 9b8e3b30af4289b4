/*
 * Each request's code, from the URI matcher, picks between the whole shelf and one row; where and
 * args then add the row's id as the first condition and first argument. Queries read the join, and
 * insert, delete and update write t_shelf alone, all on the writable database.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.util.ConstantModule;

/**
 * Provider model for the shelf: t_shelf joined with t_books on _id. "shelf/books" lists every
 * shelf row and "shelf/book/#" one of them; the rows carry the book's columns with completed,
 * classify, insertTime and updateTime of the shelf. Writes change t_shelf.
 */
public class ShlefProviderModel extends SqliteProviderModel {
	public static final Uri ALL_BOOKS_URI = ConstantModule.ShlefProviderModel_ALL_BOOKS_URI;

	private static final int ALL_BOOKS = 1;
	private static final int BOOK_BY_ID = 2;
	/**
	 * Used when the caller gives no projection; the qualified names take insertTime and updateTime
	 * from t_shelf, the shelf's own times.
	 */
	private static final String[] COLUMNS = { "t_books.*", "completed", "classify", "t_shelf.insertTime", "t_shelf.updateTime" };

	@Override
	public void createUriMap() {
		getUriMatcher().addURI(ConstantModule.provider_package_name, "shelf/books", ALL_BOOKS);
		getUriMatcher().addURI(ConstantModule.provider_package_name, "shelf/book/#", BOOK_BY_ID);
	}

	/**
	 * The caller's selection is wrapped in parentheses so its own "or" cannot escape the id test:
	 * shelf/book/7 with "classify=?" becomes "t_shelf._id=? and (classify=?)".
	 */
	private static String where(int code, Uri uri, String selection) {
		if (code != BOOK_BY_ID) {
			return selection;
		}
		String sel = "t_shelf._id=?";
		return selection == null || selection.length() == 0 ? sel : sel + " and (" + selection + ")";
	}

	/** The selection's arguments, after the book's id for a /book/N uri. */
	private static String[] args(int code, Uri uri, String[] selectionArgs) {
		if (code != BOOK_BY_ID) {
			return selectionArgs;
		}
		// The id comes first to match the first placeholder of where: shelf/book/7 with arguments
		// ["2"] gives ["7", "2"], and null arguments give ["7"].
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	@Override
	public Cursor onQuery(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("t_shelf JOIN t_books ON t_shelf._id=t_books._id");
		// No grouping or having; the sort order is passed through, null leaving the row order to
		// SQLite.
		return builder.query(getDatabase(), projection == null ? COLUMNS : projection, where(code, uri, selection), args(code, uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri onInsert(int code, Uri uri, ContentValues values) {
		if (code != ALL_BOOKS) {
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		// insertOrThrow throws SQLException instead of returning -1, so the URI built from rowId
		// always names a real row.
		long rowId = getDatabase().insertOrThrow("t_shelf", null, values);
		return Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI, String.valueOf(rowId));
	}

	@Override
	public int onDelete(int code, Uri uri, String selection, String[] selectionArgs) {
		// On shelf/books with a null selection SQLite deletes every shelf row; update below acts
		// on all rows the same way.
		return getDatabase().delete("t_shelf", where(code, uri, selection), args(code, uri, selectionArgs));
	}

	@Override
	public int onUpdate(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase().update("t_shelf", values, where(code, uri, selection), args(code, uri, selectionArgs));
	}
}
