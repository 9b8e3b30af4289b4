/*
 * Describes the tables of opds.sqlite3. Each T_Base subclass names its table and gives parallel
 * COLUMNS and TYPES arrays, where TYPES[i] is the SQL type of COLUMNS[i]. Each type starts with a
 * space so it can be appended directly after the column name.
 */
package com.gartetor.scholarship.dao;

import android.provider.BaseColumns;

public class OPDSDbDescription {
	public static final int CURRENT_VERSION = 1;

	public static final String DBName = "opds.sqlite3";
	private OPDSDbDescription() {
	}

	/**
	 * Nested subclasses here can still call this private constructor, but no class outside
	 * OPDSDbDescription can extend T_Base.
	 */
	public static abstract class T_Base implements BaseColumns {
		private T_Base() {
			// Intentionally left blank
		}

		public abstract String getTableName();

		public abstract String[] getColumns();

		public abstract String[] getTypes();
	}

	public static final class T_Libraries extends T_Base {
		public T_Libraries() {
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

		public static final String TABLE_NAME = "libraries";
		public static final String UUID = "uuid";
		public static final String TITLE = "title";
		public static final String SUMMARY = "summary";
		public static final String MAIN = "main";
		public static final String SEARCH = "search";
		/**
		 * The column is stored as morder because order is an SQL keyword and cannot be used
		 * unquoted as a column name.
		 */
		public static final String ORDER = "morder";

		public static final String SEARCHURL = "searchUrl";

		/**
		 * SEARCHURL comes before ORDER here, unlike the declaration order. TYPES must keep the
		 * same length as COLUMNS.
		 */
		public static final String[] COLUMNS = new String[] { UUID, TITLE,
				SUMMARY,

				MAIN, SEARCH, SEARCHURL, ORDER, };
		public static final String[] TYPES = new String[] { " text", " text",
				" text",

				" text", " text", " text", " text",

		};
	}
	public static final class T_LibraryLoginInfo extends T_Base {
		public T_LibraryLoginInfo() {
		}
		public static final String TABLE_NAME = "login_info";
		public static final String UUID = "uuid";
		public static final String MAIN = "main";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		/**
		 * Unlike the arrays in T_Libraries, these are not final, so the references can be replaced
		 * at run time.
		 */
		public static String[] COLUMNS = new String[] { UUID, MAIN, USERNAME,
				PASSWORD };

		public static String[] TYPES = new String[] { " text", " text", " text",
				" text" };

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
