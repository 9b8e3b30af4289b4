/*
 * Describes the scholarship database tables as constants. Each T_ class gives a table name, its
 * column names and, index for index, an SQL type suffix. These appear both as static arrays and
 * through the T_Base getters, so code holding only a T_Base can build a table definition
 * generically. The outer class and T_Base have private constructors, so only classes nested in
 * this file can extend T_Base.
 */
package com.gartetor.scholarship.dao;

import android.provider.BaseColumns;

/**
 * The tables of scholarship.sqlite3 (ScholarshipDbAdapter).
 */
public class ScholarshipDbDescription {

	private ScholarshipDbDescription() {
	}

	/**
	 * Implementing BaseColumns gives each table class the _ID and _COUNT name constants as well.
	 * Neither appears in any COLUMNS array.
	 */
	public static abstract class T_Base implements BaseColumns {
		private T_Base() {
		}

		public abstract String getTableName();

		public abstract String[] getColumns();

		public abstract String[] getTypes();
	}

	public static final class T_SearchHistory extends T_Base {
		public static final String TABLE_NAME = "search_history";
		public static final String KEYWORD = "keyword";
		public static final String CHANNEL = "channel";
		public static final String COUNT = "count";
		public static final String SEARCH_TIME = "searchTime";
		public static final String[] COLUMNS = new String[] { KEYWORD, CHANNEL, COUNT, SEARCH_TIME };
		/**
		 * Each type begins with a space so it can be appended straight after its column name.
		 * TYPES must keep the same length and order as COLUMNS, or a column gets the wrong type.
		 */
		public static final String[] TYPES = new String[] { " text", " integer", " integer", " integer" };

		public T_SearchHistory() {
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}

	/**
	 * One table per user, "favorite" + user name.
	 */
	public static final class T_favorite extends T_Base {
		public static final String NEWS_ID = "newsId";
		public static final String TITLE = "title";
		public static final String AUTHOR = "author";
		public static final String ISBN = "isbn";
		public static final String PUB_DATA = "pubData";
		public static final String DETAIL_URL = "detailUrl";
		public static final String ABSTRACTS = "abstracts";
		public static final String COVER = "cover";
		public static final String ARTICLE = "article";
		public static final String RESOURCE_TYPE = "resourceType";
		public static final String OWNER = "owner";
		public static final String INSERT_TIME = "insertTime";
		public static final String[] COLUMNS = new String[] { NEWS_ID, TITLE, AUTHOR, ISBN, PUB_DATA,
				DETAIL_URL, ABSTRACTS, COVER, ARTICLE, RESOURCE_TYPE, OWNER, INSERT_TIME };
		/**
		 * newsId is the primary key. That is what makes SqliteFavoriteDao's CONFLICT_REPLACE
		 * insert overwrite an existing favourite with the same newsId.
		 */
		public static final String[] TYPES = new String[] { " text primary key", " text", " text",
				" text", " text", " text", " text", " text", " text", " integer", " text", " integer" };

		public T_favorite() {
		}

		@Override
		public String getTableName() {
			// There is no TABLE_NAME constant here, and the value returned is only a prefix.
			// SqliteFavoriteDao appends the user name, so user "u1" gets the table "favoriteu1".
			return "favorite";
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}

	public static final class T_BookDownloadAssist extends T_Base {
		public static final String TABLE_NAME = "book_download_assist";
		public static final String SSID = "ssid";
		public static final String DX_NUMBER = "dxNumber";
		public static final String UNITID = "unitid";
		public static final String[] COLUMNS = new String[] { SSID, DX_NUMBER, UNITID };
		/**
		 * ssid is the primary key, so the table holds at most one row per ssid.
		 */
		public static final String[] TYPES = new String[] { " text primary key", " text", " text" };

		public T_BookDownloadAssist() {
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}
}
