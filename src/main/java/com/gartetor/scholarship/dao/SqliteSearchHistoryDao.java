/*
 * Stores search history rows (keyword, channel, count, searchTime) in the "search_history" SQLite
 * table through the shared ScholarshipDbAdapter. getInstance lazily builds one instance, and its
 * constructor creates the table before any other method can run. Insert, update and delete are
 * synchronized and return true only when the database reported a new row id or at least one
 * affected row. The two get methods return lists sorted newest first, and null when the database
 * is not open. exist and update both identify a row by channel plus keyword, so a caller can check
 * exist and then choose update or insert.
 */
package com.gartetor.scholarship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.document.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史
 *
 */
public class SqliteSearchHistoryDao {

	private ScholarshipDbAdapter mDbAdapter;
	private static SqliteSearchHistoryDao mInstance;

	/**
	 * Synchronized so two threads cannot each build an instance; the application context is kept
	 * because the singleton lives for the whole process.
	 */
	public static synchronized SqliteSearchHistoryDao getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new SqliteSearchHistoryDao(mContext.getApplicationContext());
		}
		return mInstance;
	}
	
	private SqliteSearchHistoryDao(Context mContext) {
		mDbAdapter = ScholarshipDbAdapter.getInstance(mContext);
		SQLiteDatabase mDatabase = mDbAdapter.getWritableDatabase();
		// A failure while creating the table is only printed, so the instance is still returned
		// and later queries may fail instead.
		try {
			mDbAdapter.createSearchHistoryTable(mDatabase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean insert(SearchHistory item) {
		boolean success = false;
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		if (database.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("keyword", item.getKeyword());
			initialValues.put("channel", item.getChannel());
			initialValues.put("count", item.getCount());
			initialValues.put("searchTime", item.getSearchTime());
			// insert returns the new row id, or -1 on failure, so the check below treats -1 as
			// false.
			long rows = database.insert("search_history", null, initialValues);
			if (rows > 0) {
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * Clears the whole table; an already empty table also yields false, since no rows were
	 * removed.
	 */
	public synchronized boolean delete() {
		SQLiteDatabase sd = mDbAdapter.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		int rows = sd.delete("search_history", null, null);
		return rows > 0;
	}

	/**
	 * Removes every keyword of one channel, binding the channel as a string argument.
	 */
	public synchronized boolean delete(long channel) {
		boolean success = false;
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		if (database.isOpen()) {
			String where = "channel = ?";
			int rows = database.delete("search_history", where,
					new String[] {String.valueOf(channel)});
			if (rows > 0) {
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * Removes only the keyword within the given channel; the same keyword in other channels stays.
	 */
	public synchronized boolean delete(long channel , String keyword) {
		boolean success = false;
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		if (database.isOpen()) {
			String where = "channel = ? and keyword=?";
			int rows = database.delete("search_history", where,
					new String[] {String.valueOf(channel),keyword});
			if (rows > 0) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Removes the keyword from every channel at once.
	 */
	public synchronized boolean delete(String keyword) {
		boolean success = false;
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		if (database.isOpen()) {
			String where = "keyword = ?";
			int rows = database.delete("search_history", where,
					new String[] {keyword});
			if (rows > 0) {
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * Overwrites all four columns of the matching row; false means no row matched, for example
	 * when the keyword was never inserted for that channel.
	 */
	public synchronized boolean update(SearchHistory sHistory) {
		boolean success = false;
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		if (database.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("keyword", sHistory.getKeyword());
			initialValues.put("channel", sHistory.getChannel());
			initialValues.put("count", sHistory.getCount());
			initialValues.put("searchTime", sHistory.getSearchTime());
			// Matches on channel and keyword, so the same keyword in another channel is left alone.
			String where = "channel = ? and keyword = ?";
			int rows = database.update("search_history", initialValues, where,
					new String[] {String.valueOf(sHistory.getChannel()), sHistory.getKeyword()});
			if (rows > 0) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * An empty table gives an empty list, not null; null comes only from a closed database or a
	 * null cursor.
	 */
	public List<SearchHistory> get() {
		List<SearchHistory> sHistorys = null;
		SQLiteDatabase database = mDbAdapter.getReadableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database.query("search_history",
					null, null, null, null, null, "searchTime desc");
			if (cursor != null) {
				sHistorys = new ArrayList<SearchHistory>();
				while (cursor.moveToNext()) {
					SearchHistory history = getSearchHistoryFromCursor(cursor);
					sHistorys.add(history);
				}
				cursor.close();
			}
		}
		return sHistorys;
	}

	/**
	 * Same as get() but limited to one channel, still ordered by searchTime descending.
	 */
	public List<SearchHistory> get(int channel) {
		List<SearchHistory> sHistorys = null;
		SQLiteDatabase database = mDbAdapter.getReadableDatabase();
		if (database.isOpen()) {
			String where = "channel = ?";
			Cursor cursor = database.query("search_history",
					null, where, new String[]{String.valueOf(channel)}, null, null, "searchTime desc");
			if (cursor != null) {
				sHistorys = new ArrayList<SearchHistory>();
				while (cursor.moveToNext()) {
					SearchHistory history = getSearchHistoryFromCursor(cursor);
					sHistorys.add(history);
				}
				cursor.close();
			}
		}
		return sHistorys;
	}

	/**
	 * Columns are looked up by name, so this works for any query that returns these four columns,
	 * as the null projection in get does.
	 */
	public SearchHistory getSearchHistoryFromCursor(Cursor cursor){
		SearchHistory history = new SearchHistory();
		history.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
		history.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
		history.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		history.setSearchTime(cursor.getLong(cursor.getColumnIndex("searchTime")));
		return history;
	}

	/**
	 * Not synchronized and uses the readable database; true when at least one row has this channel
	 * and keyword.
	 */
	public boolean exist(SearchHistory sHistory) {
		SQLiteDatabase sd = mDbAdapter.getReadableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		String where = "channel = ? and keyword = ?";
		Cursor cursor = sd.query("search_history", null, where,
				new String[]{String.valueOf(sHistory.getChannel()) ,sHistory.getKeyword()}, null, null, null);
		if (cursor == null) {
			return false;
		}
		int count = cursor.getCount();
		cursor.close();
		if (count > 0)
			return true;
		else
			return false;

	}
}
