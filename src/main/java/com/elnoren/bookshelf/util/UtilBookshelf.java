package com.elnoren.bookshelf.util;

import com.elnoren.other.document.Book;
import com.elnoren.util.Util;

import java.io.File;

/**
 * Helpers of the shelf screen.
 */
public class UtilBookshelf {

	/**
	 * The keyword without LIKE's wildcards (% and _), trimmed, so that it matches only as typed;
	 * null stays null.
	 */
	public static String safeSqlLike(String kw) {
		return kw == null ? null : kw.replace("%", "").replace("_", "").trim();
	}

	public static File getBookFile(Book book) {
		return Util.getBookFile(book);
	}
}
