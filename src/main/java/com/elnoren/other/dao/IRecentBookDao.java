package com.elnoren.other.dao;

/**
 * Where each book was last read (t_recent, written by the reader).
 */
public interface IRecentBookDao {
	/** The page last read, or 0 when the book was never opened. */
	int getPageNo(int ssid);

	boolean delete(int ssid);
}
