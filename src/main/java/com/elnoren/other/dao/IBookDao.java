/*
 * Reads and writes book rows keyed by ssid; get hands the found row to the caller's mapper.
 */
package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

/**
 * The books (t_books), by ssid.
 */
public interface IBookDao {
	boolean exist(int ssid);

	void insertIfNotExist(Book book);

	<T> T get(int ssid, RowMapper<T> mapper);

	boolean delete(int ssid);

	void update(Book book);
}
