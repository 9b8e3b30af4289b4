/*
 * Reads and writes one user's favourites in a table named "favorite" plus the user name.
 * getInstance keeps one DAO per user name in a static map. The constructor has
 * ScholarshipDbAdapter create that user's table before any query, so later calls can assume it
 * exists. Every method works on the shared writable database and closes its cursor before
 * returning.
 */
package com.gartetor.scholarship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.dao.ScholarshipDbDescription.T_favorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's favourites, in the table "favorite" + user name of scholarship.sqlite3.
 */
public class SqliteFavoriteDao {

	/**
	 * Keyed by user name; nothing in this class removes an entry. It is only read and written
	 * inside the synchronized getInstance.
	 */
	private static final Map<String, SqliteFavoriteDao> instances = new HashMap<String, SqliteFavoriteDao>();
	private final SQLiteDatabase db;
	private final String table;

	private SqliteFavoriteDao(Context context, String username) {
		ScholarshipDbAdapter adapter = ScholarshipDbAdapter.getInstance(context);
		db = adapter.getWritableDatabase();
		adapter.createFavoriteTable(db, username);
		// Every query below uses this string. The user name is joined in as is, so together with
		// the prefix it must form a valid table name.
		table = "favorite" + username;
	}

	/**
	 * Calling getInstance(ctx, "u1") twice returns the same object, both using table "favoriteu1".
	 * A different user name creates a second DAO with its own table.
	 */
	public synchronized static SqliteFavoriteDao getInstance(Context context, String username) {
		SqliteFavoriteDao dao = instances.get(username);
		if (dao == null) {
			dao = new SqliteFavoriteDao(context, username);
			instances.put(username, dao);
		}
		return dao;
	}

	public boolean insertOrUpdate(RssFavoriteInfo info) {
		ContentValues values = new ContentValues();
		values.put(T_favorite.NEWS_ID, info.getNewsId());
		values.put(T_favorite.TITLE, info.getTitle());
		values.put(T_favorite.AUTHOR, info.getAuthor());
		values.put(T_favorite.ISBN, info.getIsbn());
		values.put(T_favorite.PUB_DATA, info.getPubData());
		values.put(T_favorite.DETAIL_URL, info.getDetailUrl());
		values.put(T_favorite.ABSTRACTS, info.getAbstracts());
		values.put(T_favorite.COVER, info.getCover());
		values.put(T_favorite.ARTICLE, info.getArticle());
		values.put(T_favorite.RESOURCE_TYPE, info.getResourceType());
		values.put(T_favorite.OWNER, info.getOwner());
		values.put(T_favorite.INSERT_TIME, info.getInsertTime());
		// With newsId as the primary key, re-saving a favourite replaces its row instead of
		// failing. SQLite's replace deletes the old row and inserts a new one with a fresh rowid,
		// so the favourite moves to the front of getAll. The -1 error result maps to false.
		return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public boolean delete(String newsId) {
		// Returns true only when a row was removed; an unknown newsId gives false.
		return db.delete(table, T_favorite.NEWS_ID + "=?", new String[] { newsId }) > 0;
	}

	public boolean exist(String newsId) {
		Cursor c = db.query(table, new String[] { T_favorite.NEWS_ID }, T_favorite.NEWS_ID + "=?",
				new String[] { newsId }, null, null, null);
		// Since newsId is the primary key, this count is 0 or 1.
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}
	public int getCount() {
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		// count(*) always returns one row; the moveToFirst check only falls back to 0.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * Every favourite, the latest added first.
	 */
	public List<RssFavoriteInfo> getAll() {
		List<RssFavoriteInfo> list = new ArrayList<RssFavoriteInfo>();
		// The order comes from rowid, not insertTime. Later inserts get larger rowids, so they
		// come first whatever insertTime holds.
		Cursor c = db.query(table, T_favorite.COLUMNS, null, null, null, null, "rowid desc");
		while (c.moveToNext()) {
			RssFavoriteInfo info = new RssFavoriteInfo();
			// Columns are found by name, so the order of T_favorite.COLUMNS does not matter here.
			info.setNewsId(c.getString(c.getColumnIndex(T_favorite.NEWS_ID)));
			info.setTitle(c.getString(c.getColumnIndex(T_favorite.TITLE)));
			info.setAuthor(c.getString(c.getColumnIndex(T_favorite.AUTHOR)));
			info.setIsbn(c.getString(c.getColumnIndex(T_favorite.ISBN)));
			info.setPubData(c.getString(c.getColumnIndex(T_favorite.PUB_DATA)));
			info.setDetailUrl(c.getString(c.getColumnIndex(T_favorite.DETAIL_URL)));
			info.setAbstracts(c.getString(c.getColumnIndex(T_favorite.ABSTRACTS)));
			info.setCover(c.getString(c.getColumnIndex(T_favorite.COVER)));
			info.setArticle(c.getString(c.getColumnIndex(T_favorite.ARTICLE)));
			info.setResourceType(c.getInt(c.getColumnIndex(T_favorite.RESOURCE_TYPE)));
			info.setOwner(c.getString(c.getColumnIndex(T_favorite.OWNER)));
			info.setInsertTime(c.getInt(c.getColumnIndex(T_favorite.INSERT_TIME)));
			list.add(info);
		}
		c.close();
		return list;
	}
}
