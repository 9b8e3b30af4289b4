package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

import java.util.List;

/**
 * The shelf (t_shelf, with its books in t_books), by ssid.
 */
public interface IShelfDao {
	boolean isExist(int ssid);

	/** The shelf row of the ssid joined with its book, mapped by the mapper; null when none. */
	<T> T get(int ssid, RowMapper<T> mapper);

	/** Puts the book on the shelf, and its details in t_books; an earlier row is replaced. */
	void insert(Book book);

	/** Puts the placeholder "add" entry on the shelf, older than every book. */
	void insertShelfAddBook(Book book);

	/** The real books on the shelf (book type 0 or more), newest first. */
	List<Book> getAllshelfbooks();

	boolean delete(int ssid);

	void updateLastestTime(int ssid);

	void updateCompletedFlag(int ssid, int completed);
}
