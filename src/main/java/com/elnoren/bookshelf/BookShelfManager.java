package com.elnoren.bookshelf;

/**
 * Holds the application's BookShelfActionCallBack for the bookshelf.
 */
public class BookShelfManager {

	private static BookShelfManager instance;
	private BookShelfActionCallBack callBack;

	private BookShelfManager() {
	}

	public synchronized static BookShelfManager getInstance() {
		if (instance == null) {
			instance = new BookShelfManager();
		}
		return instance;
	}

	public void setCallBack(BookShelfActionCallBack callBack) {
		this.callBack = callBack;
	}
}
