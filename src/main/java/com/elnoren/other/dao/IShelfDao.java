package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

/**
 * The books on the shelf (t_shelf, with their details in t_books).
 */
public interface IShelfDao {

	boolean isExist(int ssid);

	void insert(Book book);
}
