package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

/**
 * The books' details (t_books).
 */
public interface IBookDao {

	void update(Book book);
}
